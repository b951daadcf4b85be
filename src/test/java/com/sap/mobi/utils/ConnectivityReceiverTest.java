/*
 * Drives the connectivity receiver by changing the shadow's active network and broadcasting
 * CONNECTIVITY_ACTION, then checks the "work_offline" preference and which activity was started.
 * With "display_network_notifications" on, each change starts MobiActivity with a connectionState
 * extra (0 when the network goes, 1 when it returns), and its "network" dialog is confirmed. With
 * it off, losing the network starts HomeActivity directly. When the user chose offline by hand,
 * returning network leaves the app offline.
 */
package com.sap.mobi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import biserver.BiServer;

import com.sap.mobi.MobiActivity;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app goes offline when the network goes, with or without the network popup. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

	/**
	 * The default preferences, read in setUp after the app has started; they hold the flags the
	 * receiver reads and writes.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The network goes or comes back, as the device broadcasts it. */
	private static void network(boolean up) {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network means no network. Otherwise the network is a connected Wi-Fi one.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED)
				: null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the main looper so the receiver and whatever it posts have finished before the test
		// asserts.
		ServerLogin.idle();
	}

	/** Opens the popup that the receiver started and taps OK. */
	private static void confirmPopup(int expectedState) throws InterruptedException {
		Intent popup = ServerLogin.nextStarted(MobiActivity.class);
		// The default -1 makes a missing extra fail the comparison instead of matching 0.
		assertEquals(expectedState, popup.getIntExtra("connectionState", -1));
		MobiActivity activity = Robolectric.buildActivity(MobiActivity.class, popup).setup().get();
		ServerLogin.idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("network")).getDialog();
		// The positive button is the confirmation that applies the change the popup offers.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ServerLogin.idle();
	}

	@Test
	public void networkPopupTakesTheAppOfflineAndBackOnline() throws Exception {
		ServerLogin.logIn(BiServer.start(0), "demo", "demo");
		prefs.edit().putBoolean("display_network_notifications", true).commit();

		network(false);
		confirmPopup(0);
		assertTrue(prefs.getBoolean("work_offline", false));

		network(true);
		confirmPopup(1);
		assertFalse(prefs.getBoolean("work_offline", true));
		// the listing is read again from the server, and the home screen shows it
		assertNotNull(ServerLogin.nextStarted(HomeActionBarActivity.class));
	}

	@Test
	public void withoutThePopupTheLostNetworkOpensTheHomeOffline() throws Exception {
		ServerLogin.logIn(BiServer.start(0), "demo", "demo");
		network(false);
		assertTrue(prefs.getBoolean("work_offline", false));
		assertNotNull(ServerLogin.nextStarted(HomeActivity.class));
		network(true);
		assertFalse(prefs.getBoolean("work_offline", true));
	}

	/**
	 * Runs without logging in. Both flags are set, so neither direction of the network change may
	 * clear work_offline or start an activity.
	 */
	@Test
	public void offlineChosenByTheUserStaysWhenTheNetworkReturns() {
		// what the settings' work offline toggle stores
		prefs.edit().putBoolean("work_offline", true).putBoolean("manual_work_offline", true).commit();
		network(false);
		network(true);
		assertTrue(prefs.getBoolean("work_offline", false));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
