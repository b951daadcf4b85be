/*
 * Tests BOE logins against the BI server that BiServer.start(0) starts on a free port for each
 * test, after ServerLogin.startApp has run the app's first start. The cases cover a successful
 * login that lists categories and documents, an app password that the server asks for, and single
 * sign-on through a connection imported from the server. They also cover a wrong password and a
 * port with no server. Failures are checked through the texts of the dialogs shown and through the
 * app holding no current connection, and those texts also serve as assertion messages.
 */
package com.sap.mobi.connections.BOE;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.ui.ConnectionDetailsActivity;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.ImportConnectionActivity;
import com.sap.mobi.ui.ManageConnectionListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
 * A BOE connection to the replacement BI server logs in from the connection list; an app password
 * the server asks for; single sign-on with an SSO2 cookie; and the login's errors.
 */
@RunWith(RobolectricTestRunner.class)
public class BOELoginTest {

	/**
	 * Port of this test's server, set anew before each test.
	 */
	private int port;

	@Before
	public void setUp() throws Exception {
		// startApp runs before the server starts, so that the login begins from a fresh app state.
		ServerLogin.startApp();
		port = BiServer.start(0);
	}

	@Test
	public void loginListsTheServersCategoriesAndDocuments() throws Exception {
		HomeActionBarActivity home = ServerLogin.logIn(port, "demo", "demo");
		// rows builds each row from the list's adapter, so documents count even when their rows
		// are not laid out on screen.
		List<String> documents = ServerLogin.rows((ListView) home.findViewById(R.id.mainlv));
		assertTrue(documents.toString(), documents.contains("Sales by Region"));
		assertTrue(documents.toString(), documents.contains("Headcount"));
		List<String> categories = ServerLogin.rows((ListView) home.findViewById(R.id.categorylv));
		assertTrue(categories.toString(), categories.contains("Finance"));
	}

	/** The server asks for an app password; the user sets one, and the login goes on. */
	@Test
	public void appPasswordAskedByTheServerIsSetBeforeTheHome() throws Exception {
		ManageConnectionListActivity list = ServerLogin.addConnection(port, "carol", "keystone");
		ServerLogin.tapConnection(list);
		// The app password dialog is passed three times: first with nothing typed, then twice with
		// the same password. Each round waits up to 30 s for the dialog tagged app_pwd_dialog,
		// types the value when there is one, taps its positive button and runs the looper once.
		for (String typed : new String[] {null, "lighthouse", "lighthouse"}) {
			assertTrue(ServerLogin.await(() -> list.getSupportFragmentManager().findFragmentByTag("app_pwd_dialog") != null));
			DialogFragment step = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("app_pwd_dialog");
			if (typed != null) {
				((EditText) step.getDialog().findViewById(R.id.ap_app_pwd_text)).setText(typed);
			}
			step.getDialog().findViewById(R.id.ap_app_pwd_pos).performClick();
			ServerLogin.idle();
		}
		// The dialog texts are the failure message, so a refused login shows what the app said.
		assertNotNull(ServerLogin.dialogTexts().toString(), ServerLogin.nextStarted(HomeActionBarActivity.class));
		assertTrue(new AppPasswordAdapter(list).isAppPwdEnabledClient());

		// a logon to a connection whose server asks for none: carol's server still requires the app password
		ManageConnectionListActivity both = ServerLogin.addConnection("Demo", port, "demo", "demo");
		// Row 1 is the connection just added, which the name checked below confirms. The tap
		// raises a dialog tagged "dialog" whose positive button goes on with the logon.
		shadowOf((ListView) both.findViewById(R.id.connections_list)).performItemClick(1);
		ServerLogin.idle();
		((DialogFragment) both.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
				.findViewById(R.id.pos).performClick();
		assertNotNull(ServerLogin.dialogTexts().toString(), ServerLogin.nextStarted(HomeActionBarActivity.class));
		assertEquals("Demo", ((MobiContext) RuntimeEnvironment.getApplication()).getConnDtl().getName());
		// The flag is read through a new adapter on the first list, so it holds in the app's
		// stored state and not only on one screen.
		assertTrue(new AppPasswordAdapter(list).isAppPwdEnabledServer());
	}

	/**
	 * The server's single sign-on connection, imported with its password saved, asks its cookie query for an
	 * SSO2 cookie; without a user yet the query is refused and the app asks for one; the cookie then logs the user on.
	 */
	@Test
	public void singleSignOnLogsOnWithTheCookieOfTheConnectionsQuery() throws Exception {
		signOn(true);
	}

	/** Single sign-on without the password saved: the query takes the password that the user types. */
	@Test
	public void singleSignOnWithoutASavedPasswordQueriesWithTheTypedOne() throws Exception {
		signOn(false);
	}

	private void signOn(boolean savePassword) throws Exception {
		ImportConnectionActivity importing = ServerLogin.importFrom(
				Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get(), port);
		ListView offered = (ListView) importing.findViewById(R.id.amc_import_conns_list);
		assertNotNull(offered.getAdapter());
		// The third connection that the server offers, at index 2, is the single sign-on one.
		assertEquals("Local BI platform (single sign-on)", offered.getAdapter().getItem(2));
		shadowOf(offered).performItemClick(2);
		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class,
				shadowOf(importing).getNextStartedActivityForResult().intent).setup().get();
		ServerLogin.idle();
		// Turning the save switch on raises a confirmation dialog tagged with the save_password
		// string, and its positive button keeps the choice.
		if (savePassword) {
			((Switch) details.findViewById(R.id.sso_rempwd_toggle)).setChecked(true);
			ServerLogin.idle();
			((DialogFragment) details.getSupportFragmentManager().findFragmentByTag(details.getString(R.string.save_password)))
					.getDialog().findViewById(R.id.pos).performClick();
		}
		shadowOf(details).clickMenuItem(R.id.menu_save);

		ManageConnectionListActivity saved = Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get();
		ServerLogin.tapConnection(saved);
		// After the tap, the login runs on the app's threads and then asks for a user in a dialog
		// tagged "dialog", so this waits up to 30 s for it.
		assertTrue(ServerLogin.dialogTexts().toString(),
				ServerLogin.await(() -> saved.getSupportFragmentManager().findFragmentByTag("dialog") != null));
		DialogFragment ask = (DialogFragment) saved.getSupportFragmentManager().findFragmentByTag("dialog");
		((EditText) ask.getDialog().findViewById(R.id.etUsrNm)).setText("alice");
		((EditText) ask.getDialog().findViewById(R.id.etPwd)).setText("wonderland");
		// sp_pos submits the typed user and password, and openHome then waits for the home screen
		// and reads its listing.
		ask.getDialog().findViewById(R.id.sp_pos).performClick();
		List<String> documents = ServerLogin.rows((ListView) ServerLogin.openHome().findViewById(R.id.mainlv));
		assertTrue(documents + " " + ServerLogin.dialogTexts(), documents.contains("Sales by Region"));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		ManageConnectionListActivity list = ServerLogin.addConnection(port, "demo", "wrong");
		ServerLogin.tapConnection(list);
		// The check is polled because the server's answer arrives on the app's threads. The
		// expected text includes the user name.
		assertTrue(ServerLogin.dialogTexts().toString(), ServerLogin.await(
				() -> ServerLogin.dialogTexts().contains("Logon failed: the user name or the password is not valid (user demo).")));
		// No current connection is left after a refused login.
		assertNull(((MobiContext) RuntimeEnvironment.getApplication()).getConnDtl());
		// back to the connection list, not to a home screen
		assertEquals(ManageConnectionListActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverThatDoesNotAnswerIsReported() throws Exception {
		int closed;
		// ServerSocket(0) takes a free port, and leaving the try block closes it again. Unless
		// another process takes that port, nothing listens there when the app connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		ManageConnectionListActivity list = ServerLogin.addConnection(closed, "demo", "demo");
		ServerLogin.tapConnection(list);
		// The expected message is read from the app's resources, so the check follows the app's
		// wording.
		String expected = list.getString(R.string.mob06031);
		assertTrue(ServerLogin.dialogTexts().toString(),
				ServerLogin.await(() -> ServerLogin.dialogTexts().contains(expected)));
		assertNull(((MobiContext) RuntimeEnvironment.getApplication()).getConnDtl());
	}
}
