/*
 * Tests open dashboards under Robolectric, read the URL the web view last loaded through
 * loadedUrl, and find the XcelsiusViewer in the view tree with viewer. They then act as the
 * dashboard's script by passing JSON command lists to XCViewerAPI.setCMDResult. They check the
 * reply the app loads back as a javascript: URL, the activity it starts next, the dialog it shows,
 * or the request it sends. Command lists begin with loadComplete under id "1", and the command
 * under test follows under a later id. One test runs its own HTTP server on the loopback address
 * to inspect the headers of a query.
 */
package com.sap.mobi.viewer.xcelsius;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.HomeDocuments;
import com.sap.mobi.viewer.ShadowPostingWebView;
import com.sap.mobi.viewer.pdf.PdfViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A dashboard tapped on the home screen is fetched from the server, unzipped and shown; its
 * links open other documents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class XCDViewerActivityTest {

	@Test
	public void aDashboardTappedOnTheHomeScreenIsFetchedAndShown() throws Exception {
		XCDViewerActivity viewer = HomeDocuments.open(HomeDocuments.logIn(), "Sales Dashboard", XCDViewerActivity.class);
		String url = loadedUrl(viewer);

		File page = new File(Utility.getCachePath(viewer) + "X1/dashboard.html");
		// The page is the unzipped dashboard.html under the cache directory of X1. Its fragment
		// carries the viewer parameters, starting with viewerType and connectionState.
		assertTrue(url, url.startsWith("file://" + page.getPath() + "#viewerType=android&connectionState=online"));
		// FlashVar is URL-encoded once more, so "Year%3D2024%26Region%3DAll" stands for
		// "Year=2024&Region=All" as a single parameter value.
		assertTrue(url, url.contains("&FlashVar=Year%3D2024%26Region%3DAll&"));
		assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("<h1>Sales Dashboard</h1>"));
	}

	@Test
	public void aDashboardIsLaidOutAtTheCanvasSizeTheServerLists() throws Exception {
		XCDViewerActivity viewer = HomeDocuments.open(HomeDocuments.logIn(), "Support Dashboard", XCDViewerActivity.class);
		loadedUrl(viewer);
		// Both canvas sizes must be the 800 by 600 the server lists for this dashboard, once the
		// page has loaded.
		assertEquals(800, viewer(viewer).getCanvasWidth(null));
		assertEquals(600, viewer(viewer).getCanvasHeight(null));
	}

	@Test
	public void aDashboardsLinkOpensTheLinkedDocument() throws Exception {
		XCDViewerActivity viewer = HomeDocuments.open(HomeDocuments.logIn(), "Sales Dashboard", XCDViewerActivity.class);
		// The regex keeps only the scheme, host and port that follow "WS_URL=" in the loaded URL,
		// so the link below points at the same server.
		String base = loadedUrl(viewer).replaceAll(".*WS_URL=(http://[^/]+)/.*", "$1");

		// the dashboard's script, once loaded, asks the app to open a link
		XCViewerAPI api = viewer(viewer).xcViewAPI;
		api.setCMDResult("[{\"name\":\"loadComplete\",\"id\":\"1\",\"args\":[]}]");
		api.setCMDResult("[{\"name\":\"openURL\",\"id\":\"2\",\"args\":[\"" + base
				+ "/BOE/OpenDocument/opendoc/openDocument.jsp?sIDType=CUID&iDocID=P2\"]}]");

		// The app resolves P2 and starts the PDF viewer, filling in the document's name "Phone
		// List" as well as its id.
		Intent next = ServerLogin.nextStarted(PdfViewerActivity.class);
		assertNotNull("the link opened no PDF viewer", next);
		assertEquals("P2", next.getStringExtra("docIdSelected"));
		assertEquals("Phone List", next.getStringExtra("docNameSelected"));
	}

	@Test
	public void aLinkToADashboardTheServerDoesNotHoldShowsTheServersMessage() throws Exception {
		XCDViewerActivity viewer = HomeDocuments.open(HomeDocuments.logIn(), "Sales Dashboard", XCDViewerActivity.class);
		String base = loadedUrl(viewer).replaceAll(".*WS_URL=(http://[^/]+)/.*", "$1");

		XCViewerAPI api = viewer(viewer).xcViewAPI;
		api.setCMDResult("[{\"name\":\"loadComplete\",\"id\":\"1\",\"args\":[]}]");
		api.setCMDResult("[{\"name\":\"openURL\",\"id\":\"2\",\"args\":[\"" + base
				+ "/BOE/OpenDocument/opendoc/openDocument.jsp?sIDType=CUID&iDocID=X9&sType=xcelsius\"]}]");

		// await is wrapped in assertTrue so that a timeout fails the test instead of passing on.
		assertTrue(ServerLogin.await(() -> viewer.getSupportFragmentManager().findFragmentByTag("err_dlg") != null));
		assertTrue(ServerLogin.dialogTexts().toString(),
				ServerLogin.dialogTexts().contains("The document X9 does not exist on this server."));
	}

	/** The dashboard of a link is kept on the device; the menu, built once it shows, offers no "add" then. */
	@Test
	public void aDashboardLinkOpensTheDashboardAndKeepsItOnTheDevice() throws Exception {
		HomeDocuments.logIn();
		// The sapbi link starts a chain in which each activity starts the next. Robolectric only
		// records a started intent, so each one is built here from the intent that
		// ServerLogin.nextStarted returns.
		Robolectric.buildActivity(HomeStartUpActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("sapbi://opendoc/?connection_name=Local&Type=xcelsius&iDocID=X2"))).setup();
		Robolectric.buildActivity(HomeActionBarActivity.class, ServerLogin.nextStarted(HomeActionBarActivity.class)).setup();
		XCDViewerActivity viewer = Robolectric.buildActivity(XCDViewerActivity.class,
				ServerLogin.nextStarted(XCDViewerActivity.class)).setup().get();
		// The dashboard of a link is loaded from its own X2 folder.
		assertTrue(loadedUrl(viewer), loadedUrl(viewer).contains("/X2/dashboard.html#"));
		// Keeping the dashboard on the device happens in the background, so the database record is
		// polled for.
		assertTrue(ServerLogin.await(() -> MobiDbUtility.idDocDownloaded(viewer, "X2")));

		// A fresh menu is built after the download, so the addhome item reflects a dashboard
		// already kept on the device.
		Menu menu = new RoboMenu(viewer);
		viewer.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.addhome_report).isVisible());
	}

	/** A dashboard's local data, saved under a key holding '/', is deleted and can't be loaded again. */
	@Test
	public void aDashboardsLocalDataIsSavedAndDeleted() throws Exception {
		XCDViewerActivity viewer = HomeDocuments.open(HomeDocuments.logIn(), "Sales Dashboard", XCDViewerActivity.class);
		WebView web = HomeDocuments.webView(viewer);
		XCViewerAPI api = viewer(viewer).xcViewAPI;
		api.setCMDResult("[{\"name\":\"loadComplete\",\"id\":\"1\",\"args\":[]}]");
		// The key "targets/north" holds a '/', and a successful save is answered with the success
		// callback for id "2" and 'true'.
		api.setCMDResult("[{\"name\":\"saveLocalData\",\"id\":\"2\",\"args\":[\"targets/north\",\"Q1=120\"]}]");
		ServerLogin.idle();
		assertEquals("javascript:xcelsius.runtime.ViewerAPI._internal_commandSuccessCallback(\"2\",'true')",
				shadowOf(web).getLastLoadedUrl());

		api.setCMDResult("[{\"name\":\"deleteLocalData\",\"id\":\"3\",\"args\":[\"targets/north\"]}]");
		ServerLogin.idle();
		assertEquals("javascript:xcelsius.runtime.ViewerAPI._internal_commandSuccessCallback(\"3\",'true')",
				shadowOf(web).getLastLoadedUrl());
		api.setCMDResult("[{\"name\":\"loadLocalData\",\"id\":\"4\",\"args\":[\"targets/north\"]}]");
		// After the delete, loading the same key must fail, and it is answered with the failed
		// callback for id "4".
		ServerLogin.idle();
		assertEquals("javascript:xcelsius.runtime.ViewerAPI._internal_commandFailedCallback(\"4\")",
				shadowOf(web).getLastLoadedUrl());
	}

	/** The dashboard's script calls the app at an xc-call address, which the app answers and the view does not load; the view loads other pages. */
	@Test
	public void aCallOfTheDashboardsScriptIsAnsweredAndNotLoaded() throws Exception {
		XCDViewerActivity viewer = HomeDocuments.open(HomeDocuments.logIn(), "Sales Dashboard", XCDViewerActivity.class);
		WebView web = HomeDocuments.webView(viewer);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the web view does not load the xc-call address. Instead the app
		// asks the script for the pending commands of the dashboard named by dashboardUID, here
		// "d1", and the answer comes back through setCMDResult.
		assertTrue(client.shouldOverrideUrlLoading(web, "xc-call:commandAdded?dashboardUID=d1"));
		ServerLogin.idle();
		assertEquals("javascript:XcelsiusAndroid.setCMDResult(xcelsius.runtime.ViewerAPI.getCurrentViewer(\"d1\")"
				+ "._internal_getCommandsToExecute())", shadowOf(web).getLastLoadedUrl());
		// False leaves an ordinary page to the web view itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "file:///android_asset/help.html"));
	}

	/** A query of the dashboard to a data source on another host goes there without the server's session cookies. */
	@Test
	public void aQueryToAnotherHostCarriesNoSessionCookie() throws Exception {
		XCDViewerActivity viewer = HomeDocuments.open(HomeDocuments.logIn(), "Sales Dashboard", XCDViewerActivity.class);
		HomeDocuments.webView(viewer);
		final List<String> cookies = new ArrayList<>();
		// Port 0 lets the system pick a free port; getAddress().getPort() gives the port it chose.
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/rates", exchange -> {
			// get returns null when there is no Cookie header, and String.valueOf turns that into
			// "null", which is the value asserted at the end.
			cookies.add(String.valueOf(exchange.getRequestHeaders().get("Cookie")));
			// A length of -1 sends the 200 status with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		other.start();
		try {
			XCViewerAPI api = viewer(viewer).xcViewAPI;
			api.setCMDResult("[{\"name\":\"loadComplete\",\"id\":\"1\",\"args\":[]}]");
			api.setCMDResult("[{\"name\":\"runQuery\",\"id\":\"2\",\"args\":[\"http://127.0.0.1:"
					+ other.getAddress().getPort() + "/rates\",[],\"{}\",\"rates\"]}]");
			assertTrue(ServerLogin.await(() -> !cookies.isEmpty()));
		} finally {
			// The server is stopped in finally, so it is freed even when the wait times out.
			other.stop(0);
		}
		assertEquals("null", cookies.get(0));
	}

	private static XcelsiusViewer viewer(XCDViewerActivity activity) {
		return (XcelsiusViewer) HomeDocuments.find(activity.getWindow().getDecorView(), XcelsiusViewer.class);
	}

	/** The page that the dashboard's web view loads, once the app's threads have fetched and unzipped it. */
	private static String loadedUrl(XCDViewerActivity activity) throws InterruptedException {
		return shadowOf(HomeDocuments.webView(activity)).getLastLoadedUrl();
	}

}
