/*
 * Starts the app from sapbi links, in a new process per test with a booted device, and follows
 * each link to the screen or stored change it leads to. startFrom walks launcher or link through
 * the splash, the help on first start and the home screen, and returns the home screen. Tests that
 * need a server start BiServer and use the port it returns; ServerLogin adds connections and logs
 * in. The results are checked on the started intents, on the dialogs found by their tags, on the
 * connections read back through ConnectionDbAdapter, and on raw listing requests that probe
 * whether a session cookie still works.
 */
package com.sap.mobi.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.ServiceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import biserver.BiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app started from a sapbi link: open a document, add, change or delete a connection. */
@RunWith(NewProcess.class)
public class LinkAtStartTest {

	@Before
	public void setUp() {
		Device.boot();
	}

	/**
	 * The app opened from the launcher (link null) or from the link: through the splash (and the help
	 * on first start) to the home screen.
	 */
	private static HomeActionBarActivity startFrom(String link) throws Exception {
		// The launcher case sends ACTION_MAIN, a link sends ACTION_VIEW with its parsed URI; both
		// go through HomeStartUpActivity and then the splash.
		Device.show(HomeStartUpActivity.class, link == null ? new Intent(Intent.ACTION_MAIN)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		Device.show(SplashActivity.class, Device.nextStarted(SplashActivity.class));
		// Any activity is accepted here, because the splash goes to the help screen only on first
		// start and otherwise straight to HomeActivity.
		Intent next = Device.nextStarted(Activity.class);
		if (next.getComponent().getClassName().equals(QuickRefActivity.class.getName())) {
			Device.show(QuickRefActivity.class, next).findViewById(R.id.button1).performClick();
			next = Device.nextStarted(HomeActivity.class);
		}
		Device.show(HomeActivity.class, next);
		// The home screen is returned so that tests can find the dialogs a link opens on it.
		return Device.show(HomeActionBarActivity.class, Device.nextStarted(HomeActionBarActivity.class));
	}

	@Test
	public void openDocumentLinkOfAnUnknownConnectionAddsItLogsInAndOpensTheDocument() throws Exception {
		Intent report = addFromLink("&Type=webi&iDocID=W1");
		// The link carries only the id, so the name comes from the replacement server's listing of
		// W1.
		assertEquals("W1", report.getStringExtra("docIdSelected"));
		assertEquals("Sales by Region", report.getStringExtra("docNameSelected"));
	}

	/** An instance link to a document in no listing (so not in the local tables) opens the instance screen. */
	@Test
	public void instanceLinkOfADocumentInNoListingOpensTheInstanceScreen() throws Exception {
		// isInstance=Y in the link is what must turn into the isInstanceDocument extra.
		Intent report = addFromLink("&Type=webi&iDocID=L1&isInstance=Y");
		assertEquals("L1", report.getStringExtra("docIdSelected"));
		assertTrue(report.getBooleanExtra("isInstanceDocument", false));
	}

	/** A link of an unknown connection: the connection is added from it, logs in, and the document screen starts. */
	private static Intent addFromLink(String document) throws Exception {
		// Each test starts its own server, and the link's server_url is built from the port it
		// returns; %3A is the encoded colon.
		int port = BiServer.start(0);
		startFrom("sapbi://opendoc/?connection_name=Sales&server_url=localhost%3A" + port
				+ "&cms=cms1&ConnectionType=BOEConnection" + document);
		ConnectionDetailsActivity details = Device.show(ConnectionDetailsActivity.class,
				Device.nextStarted(ConnectionDetailsActivity.class));
		// Idling lets the details screen fill its fields from the link before the name is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sales", ((EditText) details.findViewById(R.id.amc_connname)).getText().toString());
		((EditText) details.findViewById(R.id.amc_username)).setText("demo");
		((EditText) details.findViewById(R.id.amc_pwd)).setText("demo");
		((Switch) details.findViewById(R.id.cl_save_password)).setChecked(true);
		// With credentials typed and the password kept, the menu's save adds the connection and
		// logs in; the report holder for the link's document is expected to start next.
		shadowOf(details).clickMenuItem(R.id.menu_save);
		return Device.nextStarted(MobiReportHolder.class);
	}

	@Test
	public void openDocumentLinkOfTheConnectionInUseOpensTheDocumentAtOnceWithItsPrompts() throws Exception {
		int port = BiServer.start(0);
		startFrom(null);
		// Logging in first makes Local the connection in use, so a link naming Local needs no new
		// login.
		ServerLogin.logIn(port, "demo", "demo");
		// The prompt value decodes to [Country]=[France],[Spain]; the test expects France and
		// Spain as the selected values stored for W2.
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sapbi://opendoc/"
				+ "?connection_name=Local&Type=webi&iDocID=W2&prompt=%5BCountry%5D%3D%5BFrance%5D%2C%5BSpain%5D")));
		Intent report = Device.nextStarted(MobiReportHolder.class);
		assertEquals("W2", report.getStringExtra("docIdSelected"));
		assertTrue(report.getBooleanExtra("isOpenDocWithPrompts", false));
		assertEquals(Arrays.asList("France", "Spain"),
				MobiDbUtility.getPrompts().get("W2").get(0).getSelectedValues());
		// a link's options don't carry over to the next link
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sapbi://opendoc/"
				+ "?connection_name=Local&Type=webi&iDocID=W1&isRefresh=Y")));
		// isRefresh=Y must give isRefreshRequired; the next link without it must come out false,
		// so options are read per link.
		assertTrue(Device.nextStarted(MobiReportHolder.class).getBooleanExtra("isRefreshRequired", false));
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sapbi://opendoc/"
				+ "?connection_name=Local&Type=webi&iDocID=W1")));
		assertFalse(Device.nextStarted(MobiReportHolder.class).getBooleanExtra("isRefreshRequired", false));
	}

	@Test
	public void openDocumentLinkOfAnotherConnectionLogsOffTheOneInUse() throws Exception {
		int port = BiServer.start(0);
		startFrom(null);
		ServerLogin.logIn(port, "demo", "demo");
		MobiContext app = (MobiContext) RuntimeEnvironment.getApplication();
		// The cookies are copied before the link is opened, so the old session can still be probed
		// after the switch.
		List<String> session = new ArrayList<String>(ServiceConnector.getCookies());
		assertTrue(listing(port, session).contains("status=\"success\""));
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("sapbi://opendoc/"
				+ "?connection_name=Sales&server_url=localhost%3A" + port + "&cms=cms1&ConnectionType=BOEConnection&Type=webi"
				+ "&iDocID=W1")));
		assertNull(app.getConnDtl());
		// The same cookies now get an answer containing MOB00931 instead of the earlier success.
		assertTrue(listing(port, session).contains("MOB00931"));
		// The connection that was logged off stays in the previous-connection map, with its full
		// http URL.
		assertEquals("http://localhost:" + port, app.getPrevConnDetailsMap().get("server_url"));
		Device.show(HomeActionBarActivity.class, Device.nextStarted(HomeActionBarActivity.class));
		// the link's connection is not stored: the user adds it
		Intent details = Device.nextStarted(ConnectionDetailsActivity.class);
		assertEquals("Sales", ((BaseConnection) details.getParcelableExtra("connobject")).getName());
	}

	/** Working offline, no login opens the document of a stored connection's link, nor does the next login. */
	@Test
	public void openDocumentLinkWhileWorkingOfflineIsNotOpenedByTheNextLogin() throws Exception {
		int port = BiServer.start(0);
		startFrom(null);
		ManageConnectionListActivity list = ServerLogin.addConnection(port, "demo", "demo");
		// Consumed so that the later nextStarted sees only what the login starts.
		Device.nextStarted(ConnectionDetailsActivity.class); // the one the list opened to add it
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit writes at once, so the link's start already sees the app working offline.
		preferences.edit().putBoolean("work_offline", true).commit();
		startFrom("sapbi://opendoc/?connection_name=Local&server_url=localhost%3A" + port
				+ "&cms=localhost&Type=webi&iDocID=W1");
		preferences.edit().putBoolean("work_offline", false).commit();
		// Back online, tapping the stored connection logs in; the test expects the home screen
		// from that login, not the link's document.
		ServerLogin.tapConnection(list);
		Device.nextStarted(HomeActionBarActivity.class);
	}

	@Test
	public void modifyConnectionLinkChangesTheStoredConnectionOnceSaved() throws Exception {
		startFrom(null);
		// Only a stored connection is needed, so no server is started for port 8080.
		ServerLogin.addConnection(8080, "demo", null);
		// The _Prev values pick the stored connection by name, server URL and CMS; the _New values
		// are what it is to become.
		startFrom("sapbi://modifyconnection/?ConnectionName_Prev=Local&ServerUrl_Prev=http%3A%2F%2Flocalhost%3A8080"
				+ "&CMS_Prev=localhost&ServerUrl_New=http%3A%2F%2Fbi.example.com%3A8080&CMS_New=cms2");
		ConnectionDetailsActivity details = Device.show(ConnectionDetailsActivity.class,
				Device.nextStarted(ConnectionDetailsActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		// The screen must show the new CMS before saving, and the stored connection is read back
		// only after the save.
		assertEquals("cms2", ((EditText) details.findViewById(R.id.amc_cms)).getText().toString());
		shadowOf(details).clickMenuItem(R.id.menu_save);
		BaseConnection stored = storedConnections().get(0);
		assertEquals("Local", stored.getName());
		assertEquals("cms2", ((BOEConnection) stored).getCms());
		assertEquals("http://bi.example.com:8080", ((BOEConnection) stored).getMobServer());
	}

	@Test
	public void deleteConnectionLinkDeletesItOnceConfirmedAndRestartsTheApp() throws Exception {
		startFrom(null);
		ServerLogin.addConnection(8080, "demo", null);
		HomeActionBarActivity home = startFrom(
				"sapbi://deleteconnection/?connection_name=Local&server_url=localhost%3A8080&cms=localhost");
		shadowOf(Looper.getMainLooper()).idle();
		// The deletion link shows its confirmation on the home screen under the tag "dialog".
		DialogFragment confirmation = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
		// Kept so it can be put back whatever the click does.
		SecurityManager device = System.getSecurityManager();
		// the app ends its process after the delete; the alarm it set starts it again
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// Turning the exit into an exception lets the test go on after the app's exit
				// call.
				throw new SecurityException("process ends");
			}

			// Letting every other check pass keeps the app and the restore in the finally block
			// from being stopped by this manager.
			@Override
			public void checkPermission(Permission permission) {
			}
		});
		try {
			confirmation.getDialog().findViewById(R.id.pos).performClick();
			fail("the app went on");
		} catch (SecurityException ended) {
			// the process ended
		} finally {
			System.setSecurityManager(device);
		}
		// The helper returns null when no connection is stored, so null means the delete happened.
		assertNull("no connection stored", storedConnections());
		AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm's intent must target HomeStartUpActivity, the start that brings
		// the app back.
		assertEquals(HomeStartUpActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void appSecurityPolicyLinkRequiringAnAppPasswordHasTheUserSetOneThatTheAppThenAsksFor() throws Exception {
		startFrom(null);
		ServerLogin.addConnection(8080, "demo", null);
		String link = "sapbi://modifyappsecpolicy/?connection_name=Local"
				+ "&server_url=localhost%3A8080&cms=localhost&offlineStorage.appPwd=true";
		// declined, the policy is not kept
		HomeActionBarActivity home = startFrom(link);
		shadowOf(Looper.getMainLooper()).idle();
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("app_pwd_dialog")).getDialog()
				.findViewById(R.id.ap_app_pwd_neg).performClick();
		// After the decline the stored connection has no value under offlineStorage.appPwd.
		assertNull(storedConnections().get(0).getServerSettings().get("offlineStorage.appPwd"));

		home = startFrom(link);
		// The first round presses the positive button without typing, the next two type the same
		// password; the dialog is looked up by tag again each round after idling.
		for (String typed : new String[] { null, "secret123", "secret123" }) {
			shadowOf(Looper.getMainLooper()).idle();
			DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("app_pwd_dialog");
			if (typed != null) {
				((EditText) dialog.getDialog().findViewById(R.id.ap_app_pwd_text)).setText(typed);
			}
			dialog.getDialog().findViewById(R.id.ap_app_pwd_pos).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true", storedConnections().get(0).getServerSettings().get("offlineStorage.appPwd"));

		// A new launcher start must now show the splash's app-password field, and the password set
		// above must lead on to HomeActivity.
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN));
		SplashActivity splash = Device.show(SplashActivity.class, Device.nextStarted(SplashActivity.class));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.apppwd_layout).getVisibility());
		((EditText) splash.findViewById(R.id.apppwd_text)).setText("secret123");
		splash.findViewById(R.id.login).performClick();
		Device.nextStarted(HomeActivity.class);
	}

	/** The server's document listing for a session cookie, as the app asks for it. */
	private static String listing(int port, List<String> cookies) throws IOException {
		// The probe posts a documents-listing message, as the app asks for it, so the answer shows
		// whether the session in the cookies is still accepted.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port
				+ "/MobileBIService/MessageHandlerServlet").openConnection();
		connection.setDoOutput(true);
		// Several cookies go in one header joined by semicolons.
		connection.setRequestProperty("Cookie", String.join(";", cookies));
		connection.getOutputStream().write("message=GetMobileDocumentsMessage&data=%3Crequest%2F%3E"
				.getBytes(StandardCharsets.UTF_8));
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The stored connections, null for none. */
	private static List<BaseConnection> storedConnections() {
		ConnectionDbAdapter adapter = new ConnectionDbAdapter(RuntimeEnvironment.getApplication());
		List<BaseConnection> connections = adapter.fetchAllConnections();
		// The adapter is closed once its connections have been fetched.
		adapter.close();
		return connections;
	}
}
