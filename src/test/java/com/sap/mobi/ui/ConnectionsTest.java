package com.sap.mobi.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.LUMIRA.PhotonConnection;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import biserver.BiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connection jobs, from the home menu's connection list. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

	private MobiContext app;

	@Before
	public void setUp() {
		app = FreshProcess.start();
	}

	private ManageConnectionListActivity openList() {
		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class,
				new Intent(app, HomeActionBarActivity.class).putExtra("is_sample_home", true)).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_connections);
		return Robolectric.buildActivity(ManageConnectionListActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
	}

	/** The details screen that the list's add button opens. */
	private ConnectionDetailsActivity add(ManageConnectionListActivity list) {
		list.findViewById(R.id.conn_add).performClick();
		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return details;
	}

	private static void type(ConnectionDetailsActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Turns the save password switch on and confirms. */
	private static void savePassword(ConnectionDetailsActivity details, int switchId) {
		details.findViewById(switchId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment) details
				.getSupportFragmentManager().findFragmentByTag(details.getString(R.string.save_password));
		confirm.getDialog().findViewById(R.id.pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private BaseConnection stored(String name) {
		ConnectionDbAdapter db = new ConnectionDbAdapter(app);
		List<BaseConnection> all = db.fetchAllConnections();
		db.close();
		for (BaseConnection connection : all) {
			if (connection.getName().equals(name)) {
				return connection;
			}
		}
		return null;
	}

	@Test
	public void boeConnectionKeepsAuthenticationSavedPasswordAndDefault() throws Exception {
		int port = BiServer.start(0);
		ManageConnectionListActivity list = openList();
		ConnectionDetailsActivity details = add(list);
		type(details, R.id.amc_connname, "Sales");
		type(details, R.id.amc_mobile_server_url, "http://localhost:" + port);
		type(details, R.id.amc_cms, "cms1");
		type(details, R.id.amc_username, "bob");
		type(details, R.id.amc_pwd, "builder");
		((Spinner) details.findViewById(R.id.amc_authtype)).setSelection(1);
		savePassword(details, R.id.cl_save_password);
		details.findViewById(R.id.cl_default).performClick();
		shadowOf(details).clickMenuItem(R.id.menu_save);
		assertTrue(details.isFinishing());

		BOEConnection sales = (BOEConnection) stored("Sales");
		assertEquals("secLDAP", sales.getAuthentication());
		assertTrue(sales.isSavePassword());
		ConnectionDbAdapter db = new ConnectionDbAdapter(app);
		assertEquals(sales.getId(), db.getDefaultConnection());
		db.close();
	}

	@Test
	public void savedConnectionsAreListedAndPickingOneLogsIn() throws Exception {
		int port = BiServer.start(0);
		ManageConnectionListActivity list = openList();
		ConnectionDetailsActivity details = add(list);
		type(details, R.id.amc_connname, "Finance");
		type(details, R.id.amc_mobile_server_url, "http://localhost:" + port);
		type(details, R.id.amc_cms, "cms1");
		type(details, R.id.amc_username, "alice");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		details = add(list);
		type(details, R.id.amc_connname, "Sales");
		type(details, R.id.amc_mobile_server_url, "http://localhost:" + port);
		type(details, R.id.amc_cms, "cms1");
		type(details, R.id.amc_username, "alice");
		type(details, R.id.amc_pwd, "wonderland");
		savePassword(details, R.id.cl_save_password);
		shadowOf(details).clickMenuItem(R.id.menu_save);

		list = openList();
		ListView connections = (ListView) list.findViewById(R.id.connections_list);
		assertEquals("2 " + list.getString(R.string.saved_connections),
				((TextView) list.findViewById(R.id.conn_sub_header_text)).getText().toString());
		shadowOf(connections).populateItems();
		shadowOf(connections).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(list.getSupportFragmentManager().findFragmentByTag("dialog"));

		// The stored password and authentication get through the server's logon.
		shadowOf(connections).performItemClick(1);
		for (int i = 0; i < 200 && stored("Sales").getLastLoginTime() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertNotNull(stored("Sales").getLastLoginTime());
		assertEquals("Sales", app.getConnDtl().getName());
	}

	@Test
	public void addingOffersTheDeclaredTypesEachWithItsOwnForm() {
		ConnectionDetailsActivity details = add(openList());
		Spinner types = (Spinner) details.findViewById(R.id.conn_type_spinner);
		assertEquals(5, types.getAdapter().getCount());
		assertTrue(details.getSupportFragmentManager().findFragmentByTag("connection") instanceof BOEConnectionFragment);
		String[] forms = { "BOEConnectionFragment", "SMPConnectionFragment", "SMPCloudConnectionFragment",
				"SUPConnectionFragment", "HavanaPhotonFragment" };
		for (int i = forms.length - 1; i >= 0; i--) {
			types.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = details.getSupportFragmentManager().findFragmentByTag("connection");
			assertEquals(forms[i], shown.getClass().getSimpleName());
			assertTrue(shown.getView().isShown());
		}
	}

	/** The details screen of a new connection of the type at the given place in the type list. */
	private ConnectionDetailsActivity addOfType(ManageConnectionListActivity list, int position) {
		ConnectionDetailsActivity details = add(list);
		((Spinner) details.findViewById(R.id.conn_type_spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return details;
	}

	@Test
	public void smpConnectionIsKeptWhenItsServerCannotRegisterIt() throws Exception {
		int port = BiServer.start(0);
		ManageConnectionListActivity list = openList();
		ConnectionDetailsActivity details = addOfType(list, 1);
		assertEquals(details.getString(R.string.smp_connection),
				((EditText) details.findViewById(R.id.smp_connname)).getText().toString());
		type(details, R.id.smp_sup_server, "http://localhost:" + port);
		type(details, R.id.smp_proxy, "bi");
		type(details, R.id.smp_security_conf, "default");
		type(details, R.id.smp_user, "alice");
		type(details, R.id.smp_password, "wonderland");
		savePassword(details, R.id.smp_save_password);
		shadowOf(details).clickMenuItem(R.id.menu_save);
		for (int i = 0; i < 100 && !details.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(details.isFinishing());
		assertEquals(23, shadowOf(details).getResultCode());
		assertNotNull(shadowOf(details).getResultIntent().getStringExtra("supErrMsg"));
		com.sap.mobi.connections.SMP.SMPConnection smp = (com.sap.mobi.connections.SMP.SMPConnection) stored(
				details.getString(R.string.smp_connection));
		assertEquals("http://localhost:" + port, smp.getSupServer());
		assertEquals(false, smp.isRegistered());
	}

	/** The password of a stored connection in clear, as the login messages decrypt it. */
	private String password(BaseConnection connection) throws Exception {
		ConnectionDbAdapter db = new ConnectionDbAdapter(app);
		String seed = db.getSeed(connection.getId());
		db.close();
		return new String(new CryptoFile(app).decryptData(Utility.toCharArray(seed), connection.getPwd()));
	}

	@Test
	public void lumiraConnectionKeepsItsServerUserAndSavedPassword() throws Exception {
		ManageConnectionListActivity list = openList();
		ConnectionDetailsActivity details = addOfType(list, 4);
		assertEquals("", ((EditText) details.findViewById(R.id.amc_pwd)).getText().toString());
		type(details, R.id.amc_connname, "Stories");
		type(details, R.id.amc_mobile_server_url, "http://localhost:4300");
		type(details, R.id.amc_username, "alice");
		type(details, R.id.amc_pwd, "wonderland");
		savePassword(details, R.id.amc_rempwd);
		shadowOf(details).clickMenuItem(R.id.menu_save);
		assertTrue(details.isFinishing());

		PhotonConnection stories = (PhotonConnection) stored("Stories");
		assertEquals(4, stories.getType());
		assertEquals("http://localhost:4300", stories.getMobServer());
		assertEquals("alice", stories.getUserName());
		assertEquals("wonderland", password(stories));
	}
}
