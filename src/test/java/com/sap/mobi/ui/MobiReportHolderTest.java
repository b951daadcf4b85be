package com.sap.mobi.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.maps.model.Marker;
import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.geo.GeoMapPopupFragment;
import com.sap.mobi.providers.MobiReportHolderSmallDeviceAdapter;

import biserver.BiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Webi reports in MobiReportHolder, opened from the home screen of a login to the replacement BI server. */
@RunWith(RobolectricTestRunner.class)
// the geo map's activity runs in a local activity manager
@Config(shadows = {LocalActivityHost.Parent.class, LocalActivityHost.NoSdkSandbox.class})
public class MobiReportHolderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A report opens with its table's cells. */
	@Test
	public void aReportOpensWithItsTable() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		assertEquals(Arrays.asList("Region|Product|Revenue|Units", "East|Laptop|103,000|68", "East|Phone|18,500|37"),
				Webi.rows(holder).subList(0, 3));
	}

	/** A document with a scheduled instance offers its latest instance, which opens with the instance's rows. */
	@Test
	@Config(qualifiers = "w400dp-h1600dp")
	public void theLatestInstanceOpensWithItsRows() throws Exception {
		HomeActionBarActivity home = Home.logIn(BiServer.start(0));
		Home.quickAction(home, "Quarterly Revenue", home.getString(R.string.view_instance));
		MobiReportHolder holder = Robolectric.buildActivity(MobiReportHolder.class, Home.started(MobiReportHolder.class)).setup().get();
		Webi.waitUntil(() -> !Webi.rows(holder).isEmpty());
		assertEquals(Arrays.asList("Quarter|Revenue|Orders", "Q1|212,000|410", "Q2|238,500|455", "Q3|249,900|468"),
				Webi.rows(holder));
	}

	/**
	 * On a downloaded document whose latest instance was viewed, a newer instance on the server
	 * shows in the alerts and "View latest instance" opens it with its rows.
	 */
	@Test
	@Config(qualifiers = "w400dp-h1600dp")
	public void aNewerInstanceReachesTheDownloadedDocument() throws Exception {
		Path source = Paths.get("stubs/server/data"), data = folder.getRoot().toPath().resolve("data");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, data.resolve(source.relativize(file).toString()));
			}
		}
		HomeActionBarActivity home = Home.logIn(BiServer.start(0, data.toFile()));
		Home.download(home, "Quarterly Revenue", "Q1");
		Home.quickAction(home, "Quarterly Revenue", home.getString(R.string.view_instance));
		MobiReportHolder stored = Robolectric.buildActivity(MobiReportHolder.class, Home.started(MobiReportHolder.class)).setup().get();
		Webi.waitUntil(() -> !Webi.rows(stored).isEmpty());

		Files.write(data.resolve("docs/Q1.8102.tsv"), "Quarter\tRevenue\tOrders\nQ4\t263400\t491\n".getBytes(StandardCharsets.UTF_8));
		Path list = data.resolve("documents.tsv");
		Files.write(list, new String(Files.readAllBytes(list), StandardCharsets.UTF_8).replace("\t8101\t", "\t8102\t")
				.getBytes(StandardCharsets.UTF_8));
		home = Home.pullToRefresh(home);
		home.getmDrawerLayout().openDrawer(Gravity.END);
		Home.idle();
		assertTrue(Home.texts(home.findViewById(R.id.notifications_list_available)).contains("Quarterly Revenue"));
		Home.quickAction(home, "Quarterly Revenue", home.getString(R.string.view_instance));
		MobiReportHolder latest = Robolectric.buildActivity(MobiReportHolder.class, Home.started(MobiReportHolder.class)).setup().get();
		Webi.waitUntil(() -> !Webi.rows(latest).isEmpty());
		assertEquals(Arrays.asList("Quarter|Revenue|Orders", "Q4|263,400|491"), Webi.rows(latest));
	}

	/** A tap on a drillable cell drills down to the next level for that member, a tap there drills up. */
	@Test
	public void aTapDrillsDownAndUp() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Webi.tap(holder, "West");
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("City"));
		assertEquals(Arrays.asList("City|Product|Revenue|Units", "Seattle|Phone|15,500|31", "Seattle|Laptop|39,000|26",
				"San Diego|Tablet|17,600|25", "San Diego|Phone|12,000|24"), Webi.rows(holder));
		Webi.tap(holder, "San Diego");
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("Region"));
		assertEquals(10, Webi.rows(holder).size());
	}

	/** The chart report shows the server's totals; a tap on a member's bar drills down for it. */
	@Test
	public void aChartShowsTotalsAndDrills() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Webi.find(holder.getWindow().getDecorView(), Spinner.class).setSelection(2);
		Webi.waitUntil(() -> chartData(holder).contains("East"));
		assertEquals("[[\"East\",\"143900\",\"143,900\"],[\"West\",\"84100\",\"84,100\"],[\"North\",\"92800\",\"92,800\"]]",
				chartData(holder));
		// the chart page's tap on the bar of West
		chartPage(holder).performDrillOnDocument("West", chartPart(holder));
		Webi.waitUntil(() -> chartData(holder).contains("Seattle"));
		assertEquals("[[\"Seattle\",\"54500\",\"54,500\"],[\"San Diego\",\"29600\",\"29,600\"]]", chartData(holder));
	}

	/** A tap on a cell that links to a document in no listing opens it, as the server names it. */
	@Test
	public void aCellLinkOpensTheLinkedDocument() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Webi.tap(holder, "Laptop");
		Intent intent = ServerLogin.nextStarted(MobiReportHolder.class);
		MobiReportHolder linked = Robolectric.buildActivity(MobiReportHolder.class, intent).setup().get();
		Webi.waitUntil(() -> !Webi.rows(linked).isEmpty());
		assertEquals(Arrays.asList("Product|Model|Price|Stock", "Laptop|Aero 14|1,299|84", "Laptop|Aero 16|1,599|41"),
				Webi.rows(linked).subList(0, 3));
		// a link to a document the server doesn't have: the server's whole answer, its link included
		Webi.tap(linked, "Aero 14");
		MobiReportHolder missing = Robolectric.buildActivity(MobiReportHolder.class,
				ServerLogin.nextStarted(MobiReportHolder.class)).setup().get();
		Webi.waitUntil(() -> Webi.shownTexts(missing).stream().anyMatch(text -> text.endsWith("iDocID=L0")));
		assertTrue(Webi.shownTexts(missing).toString(), Webi.shownTexts(missing).stream().anyMatch(text -> text.matches(
				"The link names no document of this server: http://localhost:\\d+/opendoc/openDocument.jsp\\?sIDType=CUID&iDocID=L0")));
	}

	/** The data that the shown chart page reads from the app's chart bridge, as the page asks for it. */
	private static String chartData(MobiReportHolder holder) {
		MobiReportHolderSmallDeviceAdapter page = chartPage(holder);
		return page == null ? "" : page.loadChartData(chartPart(holder));
	}

	/** The chart bridge of the shown chart page. */
	private static MobiReportHolderSmallDeviceAdapter chartPage(MobiReportHolder holder) {
		List<View> pages = Webi.all(holder.getWindow().getDecorView(), WebView.class);
		return pages.isEmpty() ? null : (MobiReportHolderSmallDeviceAdapter) shadowOf((WebView) pages.get(0))
				.getJavascriptInterface("makitConnecter");
	}

	/** The report part that the shown chart page names. */
	private static int chartPart(MobiReportHolder holder) {
		WebView page = (WebView) Webi.all(holder.getWindow().getDecorView(), WebView.class).get(0);
		Matcher part = Pattern.compile("standinShowPart\\(standinInt\\('(\\d+)'").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
		return part.find() ? Integer.parseInt(part.group(1)) : -1;
	}

	/** The report chosen in the action bar is shown, and its pages are turned or picked. */
	@Test
	public void switchReportAndPage() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Spinner reports = Webi.find(holder.getWindow().getDecorView(), Spinner.class);
		reports.setSelection(1);
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("Region|Revenue"));
		assertEquals(Arrays.asList("Region|Revenue|Units", "East|143,900|137", "West|84,100|106", "North|92,800|84"),
				Webi.rows(holder));
		holder.findViewById(R.id.next).performClick();
		Webi.frames(holder);
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("Product"));
		assertEquals("Laptop|214,000|142", Webi.rows(holder).get(1));
		// the page picker: a slide to its start
		holder.findViewById(R.id.report_page_number).performClick();
		SeekBar pages = Webi.shown(holder, SeekBar.class);
		long t = SystemClock.uptimeMillis();
		float y = pages.getHeight() / 2f;
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pages.getWidth() / 2f, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 0, y, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, y, 0));
		Webi.frames(holder);
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("Region"));
		assertEquals("East|143,900|137", Webi.rows(holder).get(1));
	}

	/** A sectioned report shows a section at a time; the sections menu picks another. */
	@Test
	public void navigateSections() throws Exception {
		MobiReportHolder holder = Webi.open("W2");
		Webi.find(holder.getWindow().getDecorView(), Spinner.class).setSelection(1);
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("Department"));
		assertEquals(Arrays.asList("Department|Headcount", "Sales|14", "Support|9", "Research|21"), Webi.rows(holder));
		shadowOf(holder).clickMenuItem(R.id.sections);
		Webi.choose(holder, "Spain");
		Webi.waitUntil(() -> Webi.rows(holder).size() == 3);
		assertEquals(Arrays.asList("Department|Headcount", "Sales|11", "Support|7"), Webi.rows(holder));
	}

	/** Refresh asks the server again and shows its data. */
	@Test
	public void refreshShowsTheServersData() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Webi.tap(holder, "West");
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("City"));
		// a drilled report asks before it refreshes
		shadowOf(holder).clickMenuItem(R.id.refresh_report);
		Webi.choose(holder, holder.getString(R.string.ok));
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("Region"));
		assertEquals("East|Laptop|103,000|68", Webi.rows(holder).get(1));
	}

	/** The document's information, and a share that carries its OpenDocument link. */
	@Test
	public void infoAndShare() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		shadowOf(holder).clickMenuItem(R.id.info_report);
		ServerLogin.idle();
		assertTrue(Webi.shownTexts(holder).toString(),
				Webi.shownTexts(holder).containsAll(Arrays.asList("Sales by Region", "alice", "Revenue and units by region, city and product")));
		shadowOf(holder).clickMenuItem(R.id.email);
		Intent[] chooser = new Intent[1];
		Webi.waitUntil(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			chooser[0] = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : chooser[0];
			return chooser[0] != null;
		});
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(String.valueOf(send.getCharSequenceExtra(Intent.EXTRA_TEXT)), String.valueOf(send.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains(
				"/opendoc/openDocument.jsp?iDocID=W1&sReportName=Sales+by+Region&sIDType=CUID"));
	}

	/** A report's map part puts a point per row on the map; a tap on a point shows that row's values. */
	@Test
	public void theMapPartShowsAPointPerRow() throws Exception {
		Webi.installMaps();
		MobiReportHolder holder = Webi.open("W4");
		holder.findViewById(R.id.next).performClick();
		Webi.frames(holder);
		Webi.waitUntil(() -> Webi.points(holder).size() == 5);
		assertEquals(5, Webi.points(holder).size());
		View pike = null;
		View loop = null;
		for (View point : Webi.points(holder)) {
			pike = ((Marker) point.getTag()).getPosition().latitude == 47.6062 ? point : pike;
			loop = ((Marker) point.getTag()).getPosition().latitude == 41.8781 ? point : loop;
		}
		pike.performClick();
		assertEquals(Arrays.asList("Pike Place", "Revenue", "39000", "Staff", "9"),
				ServerLogin.texts((View) pike.getParent(), new ArrayList<>()));
		// the next point's window shows its own values only
		loop.performClick();
		assertEquals(Arrays.asList("Loop", "Revenue", "72000", "Staff", "21"),
				ServerLogin.texts((View) loop.getParent(), new ArrayList<>()));
	}

	/** A map point that links to several reports pages through them, each page with its report's rows. */
	@Test
	public void aMapPointLinkingToSeveralReportsPagesThroughThem() throws Exception {
		GeoMapPopupFragment popup = mapPointLinkingTo("W1||W2||W3");
		popup.getDialog().findViewById(R.id.next).performClick();
		assertTrue(ServerLogin.await(() -> ServerLogin.dialogTexts().contains("France")));
		popup.getDialog().findViewById(R.id.next).performClick();
		assertTrue(ServerLogin.await(() -> ServerLogin.dialogTexts().contains("Operations")));
	}

	/** A linked report that the server does not have tells so when paged to. */
	@Test
	public void aMapPointLinkingToAMissingReportTellsSoOnItsPage() throws Exception {
		GeoMapPopupFragment popup = mapPointLinkingTo("W1||ZZ9");
		popup.getDialog().findViewById(R.id.next).performClick();
		assertTrue(ServerLogin.await(() -> ServerLogin.dialogTexts().stream().anyMatch(t -> t.contains("no document"))));
	}

	/** Opens W4 and the popup of a map point that links to the given reports, the first one's rows shown. */
	private static GeoMapPopupFragment mapPointLinkingTo(String docIds) throws Exception {
		MobiReportHolder holder = Webi.open("W4");
		GeoMapPopupFragment popup = GeoMapPopupFragment.newInstance("Links", "W4", docIds);
		popup.show(holder.getSupportFragmentManager(), "opening report");
		assertTrue(ServerLogin.await(() -> ServerLogin.dialogTexts().contains("103,000")));
		return popup;
	}
}
