package com.sap.mobi.connections.BOE;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.ManageConnectionListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: a BOE connection to the replacement BI server logs in from the connection list; job 25:
 * an app password the server asks for; and the login's errors.
 */
@RunWith(RobolectricTestRunner.class)
public class BOELoginTest {

	private int port;

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
		port = BiServer.start(0);
	}

	@Test
	public void loginListsTheServersCategoriesAndDocuments() throws Exception {
		HomeActionBarActivity home = ServerLogin.logIn(port, "demo", "demo");
		List<String> documents = ServerLogin.rows((ListView) home.findViewById(R.id.mainlv));
		assertTrue(documents.toString(), documents.contains("Sales by Region"));
		assertTrue(documents.toString(), documents.contains("Headcount"));
		List<String> categories = ServerLogin.rows((ListView) home.findViewById(R.id.categorylv));
		assertTrue(categories.toString(), categories.contains("Finance"));
	}

	/** Job 25: the server asks for an app password; the user sets one, and the login goes on. */
	@Test
	public void appPasswordAskedByTheServerIsSetBeforeTheHome() throws Exception {
		ManageConnectionListActivity list = ServerLogin.addConnection(port, "carol", "keystone");
		ServerLogin.tapConnection(list);
		for (String typed : new String[] {null, "lighthouse", "lighthouse"}) {
			assertTrue(ServerLogin.await(() -> list.getSupportFragmentManager().findFragmentByTag("app_pwd_dialog") != null));
			DialogFragment step = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("app_pwd_dialog");
			if (typed != null) {
				((EditText) step.getDialog().findViewById(R.id.ap_app_pwd_text)).setText(typed);
			}
			step.getDialog().findViewById(R.id.ap_app_pwd_pos).performClick();
			ServerLogin.idle();
		}
		assertNotNull(ServerLogin.dialogTexts().toString(), ServerLogin.nextStarted(HomeActionBarActivity.class));
		assertTrue(new AppPasswordAdapter(list).isAppPwdEnabledClient());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		ManageConnectionListActivity list = ServerLogin.addConnection(port, "demo", "wrong");
		ServerLogin.tapConnection(list);
		assertTrue(ServerLogin.dialogTexts().toString(), ServerLogin.await(
				() -> ServerLogin.dialogTexts().contains("Logon failed: the user name or the password is not valid (user demo).")));
		assertNull(((MobiContext) RuntimeEnvironment.getApplication()).getConnDtl());
		// back to the connection list, not to a home screen
		assertEquals(ManageConnectionListActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverThatDoesNotAnswerIsReported() throws Exception {
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		ManageConnectionListActivity list = ServerLogin.addConnection(closed, "demo", "demo");
		ServerLogin.tapConnection(list);
		String expected = list.getString(R.string.mob06031);
		assertTrue(ServerLogin.dialogTexts().toString(),
				ServerLogin.await(() -> ServerLogin.dialogTexts().contains(expected)));
		assertNull(((MobiContext) RuntimeEnvironment.getApplication()).getConnDtl());
	}
}
