package com.sap.mobi.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.utils.ServiceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A session that the server ended is met with the session timeout dialog; reconnect logs in again, log out logs out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeOutDialogFragmentTest {

	private HomeActionBarActivity home;

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
	}

	@Test
	public void refreshAfterTheSessionEndedOffersReconnect() throws Exception {
		String ended = endSession();
		ListView choices = timeoutChoices();
		assertEquals(3, choices.getAdapter().getCount());
		choices.performItemClick(null, 0, 0);

		assertNotNull(ServerLogin.dialogTexts().toString(), ServerLogin.nextStarted(HomeActionBarActivity.class));
		assertTrue(!ServiceConnector.getCookies().isEmpty() && !ended.equals(String.join(";", ServiceConnector.getCookies())));
	}

	/** The third choice, which logs out, reads Log out. */
	@Test
	public void theChoiceThatLogsOutReadsLogOut() throws Exception {
		endSession();
		ListView choices = timeoutChoices();
		assertEquals(home.getString(R.string.logout_title), choices.getAdapter().getItem(2));
		choices.performItemClick(null, 2, 2);
		assertNull(((MobiContext) home.getApplicationContext()).getConnDtl());
	}

	/** Logs in, then ends the session on the server; returns the ended session's cookies. */
	private String endSession() throws Exception {
		int port = BiServer.start(0);
		home = ServerLogin.logIn(port, "demo", "demo");
		String ended = String.join(";", ServiceConnector.getCookies());
		HttpURLConnection logoff = (HttpURLConnection) new URL("http://localhost:" + port
				+ "/MobileBIService/MessageHandlerServlet").openConnection();
		logoff.setDoOutput(true);
		logoff.setRequestProperty("Cookie", ended);
		logoff.getOutputStream().write("message=LogoffMessage".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, logoff.getResponseCode());
		return ended;
	}

	/** Pulls the home list to refresh and returns the choices of the session timeout dialog it meets. */
	private ListView timeoutChoices() throws Exception {
		pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.home_swipe_view));
		assertTrue(ServerLogin.await(() -> home.getSupportFragmentManager().findFragmentByTag("Session Timeout") != null));
		SessionTimeOutDialogFragment timeout = (SessionTimeOutDialogFragment) home.getSupportFragmentManager()
				.findFragmentByTag("Session Timeout");
		return (ListView) timeout.getDialog().findViewById(R.id.session_timeout_dialog_list);
	}

	/** What the list's pull-down gesture ends with: its refresh listener called. */
	private static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}
}
