/*
 * Runs the connection screen against a local BI server that also answers as the mobile platform
 * server, started on a fresh port before each test. registerNewSmpConnection fills the SMP form,
 * confirms saving the password and taps save, which registers with the server and stores the
 * connection. Tests then read the stored connection back, ask the server for its endpoints with
 * the application connection id, log in from the connection list or deregister. A refused
 * registration is checked through the activity's result code and error extra rather than through
 * its finishing.
 */
package com.sap.mobi.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.biviewer.ConnectionTypeAdaptor;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.providers.ConnectionDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SMP connections made on the connection screen register with the mobile platform
 * server (the replacement in stubs/server), log in through it from the connection list, and
 * deregister.
 */
@RunWith(RobolectricTestRunner.class)
public class SmpConnectionTest {

	private MobiContext app;
	private String server;

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
		app = (MobiContext) RuntimeEnvironment.getApplication();
		// The base URL of the server, to which paths such as "/mobile" are appended to get a
		// server that refuses registration.
		server = "http://localhost:" + biserver.BiServer.start(0);
	}

	private static void type(ConnectionDetailsActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The connection screen as "add" in the connection list opens it, with the SMP type chosen and
	 * filled (user demo, password saved), and register tapped.
	 */
	private ConnectionDetailsActivity registerNewSmpConnection(String serverUrl, String proxy) {
		ManageConnectionListActivity list = Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get();
		list.findViewById(R.id.conn_add).performClick();
		// The add button starts the details screen for a result, so its intent is taken from the
		// started activities for result.
		Intent toDetails = shadowOf(list).getNextStartedActivityForResult().intent;
		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class, toDetails)
				.setup().get();
		Spinner types = (Spinner) details.findViewById(R.id.conn_type_spinner);
		// The adapter maps the type code 4098 to its spinner position; idling after the selection
		// lets the SMP fields be shown before they are typed into.
		types.setSelection(((ConnectionTypeAdaptor) types.getAdapter()).getSelectedPosition(4098));
		ServerLogin.idle();
		type(details, R.id.smp_connname, "Mobile");
		type(details, R.id.smp_sup_server, serverUrl);
		type(details, R.id.smp_proxy, proxy);
		type(details, R.id.smp_security_conf, "SSO");
		type(details, R.id.smp_user, "demo");
		type(details, R.id.smp_password, "demo");
		((Switch) details.findViewById(R.id.smp_save_password)).setChecked(true);
		// Turning on the saved password opens a confirmation, tagged with the save password
		// string, whose positive button must be pressed for the password to be stored.
		ServerLogin.idle();
		((ConfirmationSaveDialogFragment) details.getSupportFragmentManager()
				.findFragmentByTag(details.getString(R.string.save_password))).getDialog().findViewById(R.id.pos)
				.performClick();
		// Save starts registration; callers wait for its outcome, since it does not come back
		// before this returns.
		shadowOf(details).clickMenuItem(R.id.menu_save);
		return details;
	}

	private SMPConnection stored() {
		ConnectionDbAdapter db = new ConnectionDbAdapter(app);
		// Each test adds one connection, so the first one fetched is taken as it, and the adapter
		// is closed before returning.
		SMPConnection connection = (SMPConnection) db.fetchAllConnections().get(0);
		db.close();
		return connection;
	}

	@Test
	public void smpConnectionRegistersAndDeregisters() throws Exception {
		ConnectionDetailsActivity details = registerNewSmpConnection(server, "BI");
		// Registration that succeeds finishes the details screen.
		assertTrue(ServerLogin.await(details::isFinishing));

		SMPConnection registered = stored();
		assertTrue(registered.isRegistered());
		assertNotNull(registered.getAppConnId());
		// With the id given at registration the server lists the endpoints with 200; after
		// deregistration the same request gets 403.
		assertEquals(200, endpointsStatus(registered.getAppConnId()));

		ConnectionDetailsActivity edit = Robolectric.buildActivity(ConnectionDetailsActivity.class,
				new Intent(app, ConnectionDetailsActivity.class).putExtra("id", registered.getId())).setup().get();
		// For a registered connection the save menu item reads deregister, and pressing it
		// deregisters.
		assertEquals(app.getString(R.string.sup_deregister), edit.menuOptions.findItem(R.id.menu_save).getTitle());
		shadowOf(edit).clickMenuItem(R.id.menu_save);
		assertTrue(ServerLogin.await(edit::isFinishing));

		assertFalse(stored().isRegistered());
		assertEquals("the server forgot the connection", 403, endpointsStatus(registered.getAppConnId()));
	}

	@Test
	public void loginThroughSmpListsTheServersDocumentsAtHome() throws Exception {
		ConnectionDetailsActivity details = registerNewSmpConnection(server, "BI");
		assertTrue(ServerLogin.await(details::isFinishing));

		// Tapping the stored connection logs in through the mobile platform server; home must then
		// list the document the server holds.
		ServerLogin.tapConnection(Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get());
		List<String> documents = ServerLogin.rows((ListView) ServerLogin.openHome().findViewById(R.id.mainlv));
		assertTrue(documents.toString(), documents.contains("Sales by Region"));
	}

	@Test
	public void refusedRegistrationSavesTheConnectionUnregisteredWithTheServersAnswer() throws Exception {
		final ConnectionDetailsActivity details = registerNewSmpConnection(server + "/mobile", "BI");
		// A refused registration gives result code 23, with the server's answer, ending in 404, in
		// the supErrMsg extra, and the connection is still stored, marked unregistered.
		assertTrue(ServerLogin.await(() -> shadowOf(details).getResultCode() == 23));

		String answer = shadowOf(details).getResultIntent().getStringExtra("supErrMsg");
		assertTrue(answer, answer.endsWith("404"));
		assertFalse(stored().isRegistered());
	}

	@Test
	public void loginStopsWhenTheServerHasNoEndpointOfTheProxyName() throws Exception {
		// The proxy name "Sales" matches no endpoint on the server, so login must stop with the
		// endpoint error and leave no connection details set.
		ConnectionDetailsActivity details = registerNewSmpConnection(server, "Sales");
		assertTrue(ServerLogin.await(details::isFinishing));

		ServerLogin.tapConnection(Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get());
		final String endpointError = app.getString(R.string.endpoint_error);
		assertTrue(ServerLogin.dialogTexts().toString(),
				ServerLogin.await(() -> ServerLogin.dialogTexts().contains(endpointError)));
		assertNull(app.getConnDtl());
	}

	/** The status of an endpoint list request for an application connection id, as the server answers it. */
	private int endpointsStatus(String appConnId) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server + "/odata/applications/v1/MobiApp/Endpoints")
				.openConnection();
		// The application connection id goes in this header; reading the response code sends the
		// request as a GET with no body.
		http.setRequestProperty("X-SUP-APPCID", appConnId);
		return http.getResponseCode();
	}
}
