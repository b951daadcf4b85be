/*
 * Tests logins to a visual analysis connection on the BI server. The first test creates the
 * connection on the details screen, with its type chosen in the spinner and no password. Each tap
 * on it then asks for the password in a SavePasswordFragment: a wrong one shows the login's error,
 * and the right one opens a home screen that lists documents and stories. The second test builds
 * the connection in code and posts through ServiceConnector with one stored cookie. It expects the
 * server's response to have a body.
 */
package com.sap.mobi.connections.LUMIRA;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.biviewer.ConnectionTypeAdaptor;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.ui.ConnectionDetailsActivity;
import com.sap.mobi.ui.ManageConnectionListActivity;
import com.sap.mobi.ui.SavePasswordFragment;
import com.sap.mobi.utils.ServiceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A visual analysis (Lumira) server connection logs on with basic authentication and lists the user's documents, its stories too. */
@RunWith(RobolectricTestRunner.class)
public class PhotonLoginTest {

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
	}

	@Test
	public void storyServerConnectionLogsOn() throws Exception {
		// Each test starts its own server and uses the port it returns.
		int port = BiServer.start(0);
		ManageConnectionListActivity list = Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get();
		list.findViewById(R.id.conn_add).performClick();
		Intent toDetails = shadowOf(list).getNextStartedActivityForResult().intent;
		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class, toDetails)
				.setup().get();
		Spinner type = (Spinner) details.findViewById(R.id.conn_type_spinner);
		// The spinner's adapter gives the row for a connection type, so the test does not depend
		// on the order of the rows.
		type.setSelection(((ConnectionTypeAdaptor) type.getAdapter()).getSelectedPosition(4));
		// The looper runs once, so that anything posted by the selection is done before the fields
		// are typed.
		ServerLogin.idle();
		((EditText) details.findViewById(R.id.amc_connname)).setText("Stories");
		((EditText) details.findViewById(R.id.amc_mobile_server_url)).setText("http://localhost:" + port);
		((EditText) details.findViewById(R.id.amc_username)).setText("alice");
		// No password is typed on this screen, so each logon has to ask for it.
		shadowOf(details).clickMenuItem(R.id.menu_save);
		ServerLogin.idle();

		// a wrong password first: refused with the login's error, and the user taps the connection again
		logOn("rabbit");
		// The expected error is read from the app's resources and must show up in a dialog within
		// 30 s.
		final String refused = RuntimeEnvironment.getApplication().getString(R.string.mob06031);
		assertTrue(ServerLogin.dialogTexts().toString(), ServerLogin.await(() -> ServerLogin.dialogTexts().contains(refused)));
		// logOn builds a new connection list for each attempt, as a user who comes back to the
		// list and taps again.
		logOn("wonderland");
		ListView documents = (ListView) ServerLogin.openHome().findViewById(R.id.mainlv);
		assertTrue(ServerLogin.rows(documents).containsAll(Arrays.asList("Sales by Region", "Sales Dashboard", "Product Story")));
	}

	/** A stored cookie with no attributes after it ("JSESSIONID=abc", no ';') goes out whole and the logon is answered. */
	@Test
	public void storedCookieWithoutAttributesIsSentWhole() throws Exception {
		PhotonConnection connection = new PhotonConnection();
		connection.setMobServer("http://localhost:" + BiServer.start(0));
		connection.setUserName("alice");
		connection.setUserEnteredPwd("wonderland".toCharArray());
		MobiContext app = (MobiContext) RuntimeEnvironment.getApplication();
		app.setConnDtl(connection);
		ServiceConnector connector = ServiceConnector.getInstance(app, true);
		// The cookie list is replaced by one entry with no ';', which is the case this test
		// covers.
		connector.setCookie(new ArrayList<String>(Arrays.asList("JSESSIONID=abc")));
		connector.postDataToLumiraServer(10000);
		// The response message is the failure text when no input stream came back.
		assertNotNull(connector.getServerResponse().getMessage(), connector.getServerResponse().getInputStream());
	}

	private static void logOn(String password) {
		// Only one looper run follows the tap, so the password dialog tagged "dialog" must be
		// shown within that tenth of a second; there is no waiting loop here.
		ManageConnectionListActivity list = Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get();
		ServerLogin.tapConnection(list);
		ServerLogin.idle();
		Dialog asked = ((SavePasswordFragment) list.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
		((EditText) asked.findViewById(R.id.etPwd)).setText(password);
		asked.findViewById(R.id.sp_pos).performClick();
	}
}
