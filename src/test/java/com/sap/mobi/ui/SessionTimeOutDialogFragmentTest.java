package com.sap.mobi.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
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
import static org.junit.Assert.assertTrue;

/** A session that the server ended is met with the session timeout dialog; reconnect logs in again. */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeOutDialogFragmentTest {

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
	}

	@Test
	public void refreshAfterTheSessionEndedOffersReconnect() throws Exception {
		int port = BiServer.start(0);
		HomeActionBarActivity home = ServerLogin.logIn(port, "demo", "demo");
		String ended = String.join(";", ServiceConnector.getCookies());
		HttpURLConnection logoff = (HttpURLConnection) new URL("http://localhost:" + port
				+ "/MobileBIService/MessageHandlerServlet").openConnection();
		logoff.setDoOutput(true);
		logoff.setRequestProperty("Cookie", ended);
		logoff.getOutputStream().write("message=LogoffMessage".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, logoff.getResponseCode());

		pullToRefresh((SwipeRefreshLayout) home.findViewById(R.id.home_swipe_view));
		assertTrue(ServerLogin.await(() -> home.getSupportFragmentManager().findFragmentByTag("Session Timeout") != null));
		SessionTimeOutDialogFragment timeout = (SessionTimeOutDialogFragment) home.getSupportFragmentManager()
				.findFragmentByTag("Session Timeout");
		ListView choices = (ListView) timeout.getDialog().findViewById(R.id.session_timeout_dialog_list);
		assertEquals(3, choices.getAdapter().getCount());
		choices.performItemClick(null, 0, 0);

		assertNotNull(ServerLogin.dialogTexts().toString(), ServerLogin.nextStarted(HomeActionBarActivity.class));
		assertTrue(!ServiceConnector.getCookies().isEmpty() && !ended.equals(String.join(";", ServiceConnector.getCookies())));
	}

	/** What the list's pull-down gesture ends with: its refresh listener called. */
	private static void pullToRefresh(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}
}
