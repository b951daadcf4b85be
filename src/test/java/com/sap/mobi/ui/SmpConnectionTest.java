package com.sap.mobi.ui;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.ConnectionTypeAdaptor;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.SMP.SMPConnection;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.providers.MobiDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SMP connections made on the connection screen register with the mobile platform server (the
 * replacement in stubs/server), log in through it from the connection list, and deregister.
 */
@RunWith(RobolectricTestRunner.class)
public class SmpConnectionTest {

	private MobiContext app;
	private String server;

	/**
	 * The app's database helper lives as long as its process, and a test sandbox outlives one test:
	 * each test here starts on an empty database and leaves one.
	 */
	@After
	public void freshDatabase() throws Exception {
		Field instance = MobiDbHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			((MobiDbHelper) instance.get(null)).close();
			instance.set(null, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		freshDatabase();
		app = (MobiContext) RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		app.getContentResolver().acquireContentProviderClient("com.sap.mobi.docsprovider").close();
		Robolectric.buildActivity(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		app.setSplashShown(true);
		server = "http://localhost:" + biserver.BiServer.start(0);
	}

	/** Runs the main looper until the condition holds, for at most 20 s of the app's threads. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static void type(ConnectionDetailsActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The connection screen as "add" in the connection list opens it, with the SMP type chosen and filled. */
	private ConnectionDetailsActivity fillNewSmpConnection(String serverUrl, String proxy) {
		ManageConnectionListActivity list = Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get();
		list.findViewById(R.id.conn_add).performClick();
		Intent toDetails = shadowOf(list).getNextStartedActivityForResult().intent;
		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class, toDetails)
				.setup().get();
		Spinner types = (Spinner) details.findViewById(R.id.conn_type_spinner);
		types.setSelection(((ConnectionTypeAdaptor) types.getAdapter()).getSelectedPosition(4098));
		shadowOf(Looper.getMainLooper()).idle();
		type(details, R.id.smp_connname, "Mobile");
		type(details, R.id.smp_sup_server, serverUrl);
		type(details, R.id.smp_proxy, proxy);
		type(details, R.id.smp_security_conf, "SSO");
		type(details, R.id.smp_user, "demo");
		type(details, R.id.smp_password, "demo");
		((Switch) details.findViewById(R.id.smp_save_password)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		((ConfirmationSaveDialogFragment) details.getSupportFragmentManager()
				.findFragmentByTag(details.getString(R.string.save_password))).getDialog().findViewById(R.id.pos)
				.performClick();
		return details;
	}

	private SMPConnection stored() {
		ConnectionDbAdapter db = new ConnectionDbAdapter(app);
		SMPConnection connection = (SMPConnection) db.fetchAllConnections().get(0);
		db.close();
		return connection;
	}

	@Test
	public void smpConnectionRegistersAndDeregisters() throws Exception {
		final ConnectionDetailsActivity details = fillNewSmpConnection(server, "BI");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		waitFor(details::isFinishing);

		SMPConnection registered = stored();
		assertTrue(registered.isRegistered());
		assertNotNull(registered.getAppConnId());

		final ConnectionDetailsActivity edit = Robolectric.buildActivity(ConnectionDetailsActivity.class,
				new Intent(app, ConnectionDetailsActivity.class).putExtra("id", registered.getId())).setup().get();
		assertEquals(app.getString(R.string.sup_deregister), edit.menuOptions.findItem(R.id.menu_save).getTitle());
		shadowOf(edit).clickMenuItem(R.id.menu_save);
		waitFor(edit::isFinishing);

		assertFalse(stored().isRegistered());
		assertEquals("the server forgot the connection", 403, endpointsStatus(registered.getAppConnId()));
	}

	@Test
	public void loginThroughSmpListsTheServersDocumentsAtHome() throws Exception {
		final ConnectionDetailsActivity details = fillNewSmpConnection(server, "BI");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		waitFor(details::isFinishing);

		tapStoredConnection();
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
				&& HomeActionBarActivity.class.getName().equals(started[0].getComponent().getClassName()));

		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class, started[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView documents = (ListView) home.findViewById(R.id.mainlv);
		assertTrue("server documents listed", documents.getAdapter().getCount() > 0);
	}

	@Test
	public void refusedRegistrationSavesTheConnectionUnregisteredWithTheServersAnswer() throws Exception {
		final ConnectionDetailsActivity details = fillNewSmpConnection(server + "/mobile", "BI");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		waitFor(() -> shadowOf(details).getResultCode() == 23);

		assertTrue(shadowOf(details).getResultIntent().getStringExtra("supErrMsg"), shadowOf(details)
				.getResultIntent().getStringExtra("supErrMsg").endsWith("404"));
		assertFalse(stored().isRegistered());
	}

	@Test
	public void loginStopsWhenTheServerHasNoEndpointOfTheProxyName() throws Exception {
		final ConnectionDetailsActivity details = fillNewSmpConnection(server, "Sales");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		waitFor(details::isFinishing);

		final ManageConnectionListActivity list = tapStoredConnection();
		waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("frag") != null);

		ErrorDialogFragment error = (ErrorDialogFragment) list.getSupportFragmentManager().findFragmentByTag("frag");
		assertEquals(app.getString(R.string.endpoint_error),
				((TextView) error.getDialog().findViewById(R.id.error_text)).getText().toString());
		assertNull(app.getConnDtl());
	}

	/** The connection list, its first connection tapped to log in. */
	private ManageConnectionListActivity tapStoredConnection() {
		ManageConnectionListActivity list = Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get();
		ListView connections = (ListView) list.findViewById(R.id.connections_list);
		connections.performItemClick(connections.getChildAt(0), 0, 0);
		return list;
	}

	/** The status of an endpoint list request for an application connection id, as the server answers it. */
	private int endpointsStatus(String appConnId) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(server + "/odata/applications/v1/MobiApp/Endpoints")
				.openConnection();
		http.setRequestProperty("X-SUP-APPCID", appConnId);
		return http.getResponseCode();
	}
}
