package com.sap.mobi.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.Switch;

import com.sap.mobi.R;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.utils.Utility;

import biserver.BiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Documents stored on the device, after a login as demo to the replacement BI
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class OfflineDocumentsTest {

	private HomeActionBarActivity home;

	@Before
	public void logIn() throws Exception {
		home = Home.logIn(BiServer.start(0));
	}

	/** A report and a PDF are added to the device; only they show among the downloaded. */
	@Test
	public void aReportAndAPdfAreStoredOnTheDevice() {
		Home.download(home, "Sales by Region", "W1");
		Home.download(home, "Price List", "P1");
		assertTrue(new File(Utility.getOfflinePath(home) + "W1").exists());
		assertTrue(new File(Utility.getOfflinePath(home) + "P1.encr").exists());
		assertTrue(Home.quickActions(home, "Sales by Region").contains("Remove from device"));

		Home.sortBy(home, "Show only downloaded");
		home = Home.open(Home.started(HomeActionBarActivity.class));
		assertEquals(Arrays.asList("TODAY", "Price List", "Sales by Region"), Home.rows(home));
	}

	/** When the server has a newer copy, the listing flags it and Update fetches it. */
	@Test
	public void aNewerServerCopyIsFetchedByUpdate() {
		Home.download(home, "Sales by Region", "W1");
		double current = offline("W1").getUpdateAt();
		makeOlder("W1");
		home = Home.pullToRefresh(home);
		assertEquals("1", offline("W1").getUpdateFlag());

		Home.quickAction(home, "Sales by Region", "Update");
		Home.waitFor("the update", () -> offline("W1").getUpdateFlag() == null);
		assertEquals(current, offline("W1").getUpdateAt(), 0);
	}

	/** The alerts panel lists the updates, updates them all, then is cleared. */
	@Test
	public void theAlertsPanelUpdatesAllThenClears() {
		Home.download(home, "Sales by Region", "W1");
		Home.download(home, "Price List", "P1");
		makeOlder("W1");
		makeOlder("P1");
		home = Home.pullToRefresh(home);
		assertEquals(Arrays.asList("2 updates available", "Clear all", "Update all"), panel().subList(0, 3));
		assertTrue(panel().containsAll(Arrays.asList("Sales by Region", "Price List")));

		Home.tap(home.findViewById(R.id.notifications_list_available), "Update all");
		Home.waitFor("both updates", () -> offline("W1").getUpdateFlag() == null && offline("P1").getUpdateFlag() == null);
		assertEquals("2 documents updated", panel().get(0));
		Home.tap(home.findViewById(R.id.notifications_list_available), "Clear");
		assertEquals(Arrays.asList("No notifications"), panel());
	}

	/** With auto update on and the device on Wi-Fi, the listing updates a newer copy itself. */
	@Test
	public void onWifiTheListingUpdatesANewerCopyItself() {
		ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Home.download(home, "Sales by Region", "W1");
		((Switch) home.findViewById(R.id.autoupdate_switch)).setChecked(true);
		makeOlder("W1");

		home = Home.pullToRefresh(home);
		Home.waitFor("the automatic update", () -> offline("W1").getUpdateFlag() == null);
		assertTrue(offline("W1").getUpdateAt() > 1000);
	}

	/** A downloaded document is removed from the device after the confirmation. */
	@Test
	public void aRemovedDocumentLeavesTheDevice() {
		Home.download(home, "Sales by Region", "W1");
		Home.quickAction(home, "Sales by Region", "Remove from device");
		Home.tap(Home.dialog(home, home.getString(R.string.delete_document)), "OK");

		home = Home.open(Home.started(HomeActionBarActivity.class));
		assertFalse(MobiDbUtility.idDocDownloaded(home, "W1"));
		assertFalse(new File(Utility.getOfflinePath(home) + "W1").exists());
		assertTrue(Home.quickActions(home, "Sales by Region").contains("Add to device"));
	}

	/** A document downloaded longer ago than its time to live is removed when the home opens again. */
	@Test
	public void anExpiredDocumentIsRemovedWhenTheHomeOpens() {
		Home.download(home, "Sales by Region", "W1");
		assertEquals(30, offline("W1").getTtlInfo());
		new OfflineDocsTableAdapter(home).updateOfflineDoc("W1", new SimpleDateFormat("hh:mm, d/MM/yyyy",
				Locale.getDefault()).format(System.currentTimeMillis() - 31 * 24 * 3600 * 1000L), "downloadedAt");

		Robolectric.buildActivity(HomeActionBarActivity.class, home.getIntent()).setup();
		assertNull(offline("W1"));
		Home.started(HomeActionBarActivity.class);
	}

	/** The texts of the alerts panel, the drawer at the end of the home screen (opened first). */
	private List<String> panel() {
		home.getmDrawerLayout().openDrawer(Gravity.END);
		Home.idle();
		return Home.texts(home.findViewById(R.id.notifications_list_available));
	}

	private static DocumentDetail offline(String id) {
		return MobiDbUtility.readOfflineDocsByDocId(Home.app(), id);
	}

	/** The device's copy as if downloaded long ago: the server's copy is newer. */
	private static void makeOlder(String id) {
		new OfflineDocsTableAdapter(Home.app()).updateOfflineDoc(id, 1000.0, "updatedAt");
	}
}
