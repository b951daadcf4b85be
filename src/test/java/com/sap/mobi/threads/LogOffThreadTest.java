/*
 * Logs in to a BiServer started on a free port, then logs out in one of two ways: by confirming
 * the home screen's logout dialog, or by removing the app's task, which ClearServiceActivity
 * handles. Each test copies the session cookies right after login and replays them through
 * listing. The server's answer to those cookies shows whether the session is still open. setUp
 * starts the app and the server before each test, and both tests and listing share the port.
 */
package com.sap.mobi.threads;

import android.content.Intent;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.LogOutConfirmationDialog;
import com.sap.mobi.utils.ClearServiceActivity;
import com.sap.mobi.utils.ServiceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out from the home screen, or by removing the app's task; the server closes the session. */
@RunWith(RobolectricTestRunner.class)
public class LogOffThreadTest {

	/**
	 * The port BiServer picked when started with 0; logIn and listing both use it.
	 */
	private int port;

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
		port = BiServer.start(0);
	}

	@Test
	public void logoutClosesTheSessionAndLeavesTheConnection() throws Exception {
		HomeActionBarActivity home = ServerLogin.logIn(port, "demo", "demo");
		// A copy, because logout empties ServiceConnector's cookies, as the check below shows.
		List<String> session = new ArrayList<>(ServiceConnector.getCookies());
		// With a live session the server answers the listing with status="success".
		assertTrue(listing(session).contains("status=\"success\""));

		shadowOf(home).clickMenuItem(R.id.menu_logout);
		ServerLogin.idle();
		LogOutConfirmationDialog confirm = (LogOutConfirmationDialog) home.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		// The positive button confirms the logout.
		confirm.getDialog().findViewById(R.id.pos).performClick();

		Intent next = ServerLogin.nextStarted(HomeActionBarActivity.class);
		assertNotNull(next);
		// Logout starts the home screen again with is_logoff set, and drops the connection from
		// the app context.
		assertTrue(next.getBooleanExtra("is_logoff", false));
		assertNull(((MobiContext) RuntimeEnvironment.getApplication()).getConnDtl());
		assertTrue(ServiceConnector.getCookies().isEmpty());
		// the logoff is posted after the handler is told, so the server may see it a little later
		assertTrue(ServerLogin.await(() -> listing(session).contains("MOB00931")));
		// one home: Back leaves it
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void removingTheTaskLogsOff() throws Exception {
		HomeActionBarActivity home = ServerLogin.logIn(port, "demo", "demo");
		List<String> session = new ArrayList<>(ServiceConnector.getCookies());
		// Login started ClearServiceActivity; its intent is used to build the same service here.
		Intent service = shadowOf(home).getNextStartedService();
		assertEquals(ClearServiceActivity.class.getName(), service.getComponent().getClassName());

		// The service is created and started as the system would do it, then told its task was
		// removed.
		Robolectric.buildService(ClearServiceActivity.class, service).create().startCommand(0, 1).get()
				.onTaskRemoved(home.getIntent());
		// The logoff is asynchronous, so the test waits until the old cookies get an answer
		// containing MOB00931.
		assertTrue(ServerLogin.await(() -> listing(session).contains("MOB00931")));
	}

	/** The server's listing for a session cookie, as the app sends it. */
	private String listing(List<String> cookies) {
		// Posts the GetMobileDocumentsMessage with an empty request element, sending the cookies
		// joined with ";".
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port
					+ "/MobileBIService/MessageHandlerServlet").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Cookie", String.join(";", cookies));
			c.getOutputStream().write("message=GetMobileDocumentsMessage&data=%3Crequest%2F%3E"
					.getBytes(StandardCharsets.UTF_8));
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			// An IOException is rethrown unchecked, so that the await lambdas can call listing.
			throw new AssertionError(e);
		}
	}
}
