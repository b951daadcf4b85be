/*
 * Tests connection management through the screens: the home menu opens
 * ManageConnectionListActivity, whose add and edit buttons start ConnectionDetailsActivity for a
 * result, and each started screen is built here from the captured intent. What was saved is
 * checked by reading it back with ConnectionDbAdapter, and a saved password is decrypted with the
 * seed stored for that connection. The field toDetails keeps the last add request so addBoe can
 * return its result to the list, which lets one list add several connections in a row. Links given
 * to HomeStartUpActivity are followed by building the sample home, which then shows the
 * confirmation or starts the details screen they call for.
 */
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
import com.sap.mobi.ServerLogin;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionOperationsController;
import com.sap.mobi.connections.LUMIRA.PhotonConnection;
import com.sap.mobi.connections.SUP.SUPConnection;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import biserver.BiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connections, from the home menu's connection list. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

	/**
	 * The running application as MobiContext; the tests read the connection chosen for a logon
	 * from it with getConnDtl.
	 */
	private MobiContext app;
	/** The intent of the last details screen that the list opened. */
	private Intent toDetails;

	/**
	 * Prepares the app with ServerLogin.startApp before each test; app is read only afterwards.
	 */
	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
		app = (MobiContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Each call builds a fresh sample home and list, so the list reads the stored connections
	 * again and shows what earlier steps saved.
	 */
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
		// The add button starts the details screen for a result; its intent is kept in toDetails
		// so addBoe can answer that request later.
		toDetails = shadowOf(list).getNextStartedActivityForResult().intent;
		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class, toDetails)
				.setup().get();
		// Idling lets the form fragment of the default type attach before fields are typed.
		shadowOf(Looper.getMainLooper()).idle();
		return details;
	}

	private static void type(ConnectionDetailsActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Turns the save password switch on and confirms. */
	private static void savePassword(ConnectionDetailsActivity details, int switchId) {
		// The switch raises a confirmation tagged with the save_password string; the idle before
		// the lookup lets it show, and the idle after lets the confirm click take effect.
		details.findViewById(switchId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment) details
				.getSupportFragmentManager().findFragmentByTag(details.getString(R.string.save_password));
		confirm.getDialog().findViewById(R.id.pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private BaseConnection stored(String name) {
		// Reads every stored connection and returns the first whose name matches exactly, or null,
		// which the rename and delete tests assert on; the adapter is closed before the search.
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
	public void boeConnectionKeepsAuthenticationAndSavedPassword() throws Exception {
		ManageConnectionListActivity list = openList();
		ConnectionDetailsActivity details = add(list);
		type(details, R.id.amc_connname, "Sales");
		type(details, R.id.amc_mobile_server_url, "http://localhost:8080");
		type(details, R.id.amc_cms, "cms1");
		type(details, R.id.amc_username, "bob");
		type(details, R.id.amc_pwd, "builder");
		((Spinner) details.findViewById(R.id.amc_authtype)).setSelection(1);
		savePassword(details, R.id.cl_save_password);
		shadowOf(details).clickMenuItem(R.id.menu_save);
		assertTrue(details.isFinishing());

		BOEConnection sales = (BOEConnection) stored("Sales");
		// Position 1 of the authentication spinner is stored as secLDAP, and the confirmed switch
		// stores the typed password encrypted.
		assertEquals("secLDAP", sales.getAuthentication());
		assertTrue(sales.isSavePassword());
		assertEquals("builder", password(sales));
	}

	@Test
	public void savedConnectionsAreListedAndOneWithoutSavedPasswordAsksForIt() {
		ManageConnectionListActivity list = openList();
		// The header counts the stored connections: 0 with the plural string, 1 with the singular
		// and 2 with the plural again.
		assertEquals("0 " + list.getString(R.string.saved_connections),
				((TextView) list.findViewById(R.id.conn_sub_header_text)).getText().toString());
		addBoe(list, "Sales", "localhost:8080", "alice", "wonderland");
		assertEquals("1 " + list.getString(R.string.saved_connection),
				((TextView) list.findViewById(R.id.conn_sub_header_text)).getText().toString());
		// A null password skips both the field and the save switch, so Finance is stored without
		// one.
		addBoe(list, "Finance", "localhost:8080", "alice", null);

		list = openList();
		ListView connections = (ListView) list.findViewById(R.id.connections_list);
		assertEquals("2 " + list.getString(R.string.saved_connections),
				((TextView) list.findViewById(R.id.conn_sub_header_text)).getText().toString());
		// Here Finance, added second, is row 1 of the list.
		assertEquals("Finance", ((BaseConnection) connections.getAdapter().getItem(1)).getName());
		shadowOf(connections).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a connection with no saved password asks for it in a SavePasswordFragment and
		// leaves getConnDtl null while asking.
		assertTrue(list.getSupportFragmentManager().findFragmentByTag("dialog") instanceof SavePasswordFragment);
		assertEquals(null, app.getConnDtl());
	}

	@Test
	public void addingOffersTheDeclaredTypesEachWithItsOwnForm() {
		ConnectionDetailsActivity details = add(openList());
		Spinner types = (Spinner) details.findViewById(R.id.conn_type_spinner);
		// Five connection types are offered and the form starts on BOE.
		assertEquals(5, types.getAdapter().getCount());
		assertTrue(details.getSupportFragmentManager().findFragmentByTag("connection") instanceof BOEConnectionFragment);
		String[] forms = { "BOEConnectionFragment", "SMPConnectionFragment", "SMPCloudConnectionFragment",
				"SUPConnectionFragment", "HavanaPhotonFragment" };
		// Walking from the last type down makes every selection a change, including the final one
		// back to BOE at position 0, so each step swaps the fragment tagged connection.
		for (int i = forms.length - 1; i >= 0; i--) {
			types.setSelection(i);
			shadowOf(Looper.getMainLooper()).idle();
			Fragment shown = details.getSupportFragmentManager().findFragmentByTag("connection");
			assertEquals(forms[i], shown.getClass().getSimpleName());
			// isShown checks the form is visible, not only attached.
			assertTrue(shown.getView().isShown());
		}
	}

	/** The details screen of a new connection of the type at the given place in the type list. */
	private ConnectionDetailsActivity addOfType(ManageConnectionListActivity list, int position) {
		// Positions follow the forms list of addingOffersTheDeclaredTypesEachWithItsOwnForm: 3 is
		// the SUP form and 4 the HavanaPhoton form; the idle lets the fragment swap.
		ConnectionDetailsActivity details = add(list);
		((Spinner) details.findViewById(R.id.conn_type_spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return details;
	}

	/** The password of a stored connection in clear, as the login messages decrypt it. */
	private String password(BaseConnection connection) throws Exception {
		ConnectionDbAdapter db = new ConnectionDbAdapter(app);
		// Each connection has its own seed in the database; decryptData with that seed turns the
		// stored pwd back into the typed text.
		String seed = db.getSeed(connection.getId());
		db.close();
		return new String(new CryptoFile(app).decryptData(Utility.toCharArray(seed), connection.getPwd()));
	}

	@Test
	public void lumiraConnectionKeepsItsServerUserAndSavedPassword() throws Exception {
		ManageConnectionListActivity list = openList();
		ConnectionDetailsActivity details = addOfType(list, 4);
		// The Lumira form starts with an empty password field.
		assertEquals("", ((EditText) details.findViewById(R.id.amc_pwd)).getText().toString());
		type(details, R.id.amc_connname, "Stories");
		type(details, R.id.amc_mobile_server_url, "http://localhost:4300");
		type(details, R.id.amc_username, "alice");
		type(details, R.id.amc_pwd, "wonderland");
		// The Lumira form's save password switch has its own id, amc_rempwd, unlike the BOE form's
		// cl_save_password.
		savePassword(details, R.id.amc_rempwd);
		shadowOf(details).clickMenuItem(R.id.menu_save);
		assertTrue(details.isFinishing());

		PhotonConnection stories = (PhotonConnection) stored("Stories");
		// The Lumira type is stored as type 4 and read back as a PhotonConnection with server,
		// user and password as typed.
		assertEquals(4, stories.getType());
		assertEquals("http://localhost:4300", stories.getMobServer());
		assertEquals("alice", stories.getUserName());
		assertEquals("wonderland", password(stories));
	}

	@Test
	public void legacySupConnectionIsSavedButRefusedAtLogon() {
		ManageConnectionListActivity list = openList();
		ConnectionDetailsActivity details = addOfType(list, 3);
		// The SUP form fills in its name with the sup_connection string.
		assertEquals(details.getString(R.string.sup_connection),
				((EditText) details.findViewById(R.id.sup_connname)).getText().toString());
		type(details, R.id.ac_sup_server, "http://localhost:5001");
		type(details, R.id.ac_port, "5001");
		type(details, R.id.ac_farm_id, "farm");
		type(details, R.id.ac_security_conf, "default");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		// Without a user the save is refused with the save_error_string toast.
		assertEquals(details.getString(R.string.save_error_string), ShadowToast.getTextOfLatestToast());

		// Register with a user; the password, not saved, is asked for in a dialog.
		type(details, R.id.ac_user, "alice");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		// With a user the save goes on to a SavePasswordFragment asking for the password; the idle
		// lets it show.
		shadowOf(Looper.getMainLooper()).idle();
		SavePasswordFragment asked = (SavePasswordFragment) details.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		((EditText) asked.getDialog().findViewById(R.id.etPwd)).setText("wonderland");
		asked.getDialog().findViewById(R.id.sp_pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming removes the dialog and finishes the details screen.
		assertEquals(null, details.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertTrue(details.isFinishing());

		// The SUP connection is the only one stored, so row 0 reopens it with server, port, farm
		// id and user as saved.
		details = edit(openList(), 0);
		assertEquals("http://localhost:5001", ((EditText) details.findViewById(R.id.ac_sup_server)).getText().toString());
		assertEquals("5001", ((EditText) details.findViewById(R.id.ac_port)).getText().toString());
		assertEquals("farm", ((EditText) details.findViewById(R.id.ac_farm_id)).getText().toString());
		assertEquals("alice", ((EditText) details.findViewById(R.id.ac_user)).getText().toString());

		// Listed, but a legacy connection no longer logs on.
		list = openList();
		// Tapping it on the list raises the err_dlg dialog with the sup_imo_deprecated text
		// instead of choosing it, so getConnDtl stays null.
		shadowOf((ListView) list.findViewById(R.id.connections_list)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.app.DialogFragment error = (android.support.v4.app.DialogFragment) list
				.getSupportFragmentManager().findFragmentByTag("err_dlg");
		assertEquals(list.getString(R.string.sup_imo_deprecated),
				((TextView) error.getDialog().findViewById(R.id.error_text)).getText().toString());
		assertEquals(null, app.getConnDtl());
	}

	/** Adds a BOE connection through the list's add button, with the password saved when given. */
	private void addBoe(ManageConnectionListActivity list, String name, String server, String user, String pwd) {
		ConnectionDetailsActivity details = add(list);
		type(details, R.id.amc_connname, name);
		type(details, R.id.amc_mobile_server_url, server);
		type(details, R.id.amc_cms, "cms1");
		type(details, R.id.amc_username, user);
		// Without a password nothing is typed and the switch stays off.
		if (pwd != null) {
			type(details, R.id.amc_pwd, pwd);
			savePassword(details, R.id.cl_save_password);
		}
		shadowOf(details).clickMenuItem(R.id.menu_save);
		// Hands the list a result for the stored add request, as the system would when the details
		// screen closes; RESULT_CANCELED is passed whatever the save did.
		shadowOf(list).receiveResult(toDetails, android.app.Activity.RESULT_CANCELED, null);
	}

	/** The details screen that the edit icon of the row at the given place opens. */
	private ConnectionDetailsActivity edit(ManageConnectionListActivity list, int row) {
		ListView connections = (ListView) list.findViewById(R.id.connections_list);
		// populateItems lays out the rows so getChildAt finds row views and their editconn icons.
		shadowOf(connections).populateItems();
		connections.getChildAt(row).findViewById(R.id.editconn).performClick();
		// The edit icon starts the details screen for a result, built here from that intent; the
		// idle lets its form fill from the stored connection.
		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return details;
	}

	@Test
	public void editedConnectionIsRenamedAndKeepsItsPassword() throws Exception {
		ManageConnectionListActivity list = openList();
		addBoe(list, "Sales", "localhost:8080", "alice", "wonderland");
		addBoe(list, "Finance", "localhost:8080", "alice", null);
		list = openList();
		ConnectionDetailsActivity details = edit(list, 0);
		assertEquals("https://localhost:8080",
				((EditText) details.findViewById(R.id.amc_mobile_server_url)).getText().toString());
		// A saved password shows as eight asterisks, not in clear.
		assertEquals("********", ((EditText) details.findViewById(R.id.amc_pwd)).getText().toString());
		// The type of an existing connection cannot be changed.
		assertEquals(false, ((Spinner) details.findViewById(R.id.conn_type_spinner)).isEnabled());

		// The name of another connection is refused.
		type(details, R.id.amc_connname, "Finance");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		// A name another stored connection holds is refused with the cnx_name_already_exists
		// toast; a new name then saves.
		assertEquals(details.getString(R.string.cnx_name_already_exists), ShadowToast.getTextOfLatestToast());
		type(details, R.id.amc_connname, "Sales EMEA");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		assertTrue(details.isFinishing());

		list = openList();
		assertEquals("Sales EMEA", ((BaseConnection) ((ListView) list.findViewById(R.id.connections_list))
				.getAdapter().getItem(0)).getName());
		// The rename replaces Sales rather than adding a copy, and the password saved under the
		// old name decrypts the same under the new.
		assertEquals(null, stored("Sales"));
		assertEquals("wonderland", password(stored("Sales EMEA")));
	}

	private static android.app.Dialog dialog(android.support.v4.app.FragmentActivity activity) {
		// Idles, then returns the dialog of the fragment tagged dialog, which callers use for the
		// confirmations.
		shadowOf(Looper.getMainLooper()).idle();
		return ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("dialog")).getDialog();
	}

	@Test
	public void connectionIsDeletedFromItsScreenAndAllOnlyAfterConfirming() {
		ManageConnectionListActivity list = openList();
		addBoe(list, "Sales", "localhost:8080", "alice", null);
		addBoe(list, "Finance", "localhost:8080", "alice", null);
		ConnectionDetailsActivity details = edit(openList(), 0);
		shadowOf(details).clickMenuItem(R.id.menu_delete);
		android.app.Dialog confirm = dialog(details);
		// The confirmation names the connection being deleted.
		assertEquals("Delete the connection Sales?",
				((TextView) confirm.findViewById(R.id.body_text)).getText().toString());
		confirm.findViewById(R.id.pos).performClick();
		assertTrue(details.isFinishing());
		assertEquals(null, stored("Sales"));
		assertEquals(1, ((ListView) openList().findViewById(R.id.connections_list)).getAdapter().getCount());
		// The first list, reused, opens a new connection's screen, where the delete item is
		// hidden.
		assertEquals(false, add(list).menuOptions.findItem(R.id.menu_delete).isVisible());

		// A sapbi link deletes all connections once confirmed (then the app starts again).
		Robolectric.buildActivity(HomeStartUpActivity.class, new Intent(Intent.ACTION_VIEW,
				android.net.Uri.parse("sapbi://deleteconnection?ConnectionType=ALL"))).setup();
		// The sapbi deleteconnection link given to HomeStartUpActivity is acted on by the home
		// built next, which asks with the confirm_delete_all_connection text.
		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class,
				new Intent(app, HomeActionBarActivity.class).putExtra("is_sample_home", true)).setup().get();
		confirm = dialog(home);
		assertEquals(home.getString(R.string.confirm_delete_all_connection),
				((TextView) confirm.findViewById(R.id.body_text)).getText().toString());
		// Declining leaves Finance stored.
		confirm.findViewById(R.id.neg).performClick();
		assertNotNull(stored("Finance"));
	}

	@Test
	public void theDeleteConfirmationTurnedWithItsScreenClosesAndDeletesNothing() {
		ManageConnectionListActivity list = openList();
		addBoe(list, "Sales", "localhost:8080", "alice", null);
		list = openList();
		ListView connections = (ListView) list.findViewById(R.id.connections_list);
		shadowOf(connections).populateItems();
		connections.getChildAt(0).findViewById(R.id.editconn).performClick();
		ActivityController<ConnectionDetailsActivity> details = Robolectric.buildActivity(ConnectionDetailsActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup();
		shadowOf(details.get()).clickMenuItem(R.id.menu_delete);
		assertNotNull(dialog(details.get()));
		// Recreating the screen while the confirmation shows drops the dialog instead of restoring
		// it, and Sales stays stored.
		details.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, details.get().getSupportFragmentManager().findFragmentByTag("dialog"));
		assertNotNull(stored("Sales"));
	}

	@Test
	public void aRegisteredLegacySupConnectionIsDeletedFromItsScreen() {
		// kept from an earlier version, which registered it with its server
		SUPConnection legacy = new SUPConnection();
		// Builds a registered SUP connection with a saved password and stores it through
		// ConnectionOperationsController, bypassing the form.
		legacy.setType(4097);
		legacy.setName("Legacy");
		legacy.setSupServer("http://localhost:5001");
		legacy.setPort(5001);
		legacy.setUserName("alice");
		legacy.setSavePassword(true);
		legacy.setRegistered(true);
		legacy.setUserEnteredPwd("wonderland".toCharArray());
		new ConnectionOperationsController(app).saveConnection(legacy, true);

		ConnectionDetailsActivity details = edit(openList(), 0);
		shadowOf(details).clickMenuItem(R.id.menu_delete);
		dialog(details).findViewById(R.id.pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ConnectionDbAdapter db = new ConnectionDbAdapter(app);
		// After the confirmed delete no connection is left in the database.
		assertEquals(0, db.getConnectionsCount());
		db.close();
	}

	@Test
	public void sharedLinkAddsTheSameConnectionElsewhere() {
		ManageConnectionListActivity list = openList();
		ConnectionDetailsActivity details = add(list);
		type(details, R.id.amc_connname, "Sales & Co");
		type(details, R.id.amc_mobile_server_url, "http://localhost:8080");
		type(details, R.id.amc_cms, "cms1:6400");
		type(details, R.id.amc_username, "bob");
		((Spinner) details.findViewById(R.id.amc_authtype)).setSelection(1);
		shadowOf(details).clickMenuItem(R.id.menu_save);
		details = edit(openList(), 0);
		// Clearing earlier starts makes the next started activity the one the share item opens,
		// whose EXTRA_INTENT holds the send intent.
		shadowOf(app).clearNextStartedActivities();
		shadowOf(details).clickMenuItem(R.id.menu_share);
		Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String link = send.getStringExtra(Intent.EXTRA_TEXT);
		// The link encodes the values as a URL query, & as %26, spaces as +, : and / as %3A and
		// %2F; only the prefix is compared because a timestamp ends it.
		assertTrue(link, link.startsWith("http://sapbi/addconnection/?authType=secLDAP&connection_name=Sales+%26+Co"
				+ "&server_url=http%3A%2F%2Flocalhost%3A8080&ConnectionType=BOEConnection&cms=cms1%3A6400&timestamp="));

		// Opened on another device, the link fills in a new connection: all but the user.
		Robolectric.buildActivity(HomeStartUpActivity.class,
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup();
		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class,
				new Intent(app, HomeActionBarActivity.class).putExtra("is_sample_home", true)).setup().get();
		// Following the link, the home starts a details screen whose connobject carries name,
		// server, CMS and authentication but id 0, as for a new connection.
		BOEConnection added = shadowOf(home).getNextStartedActivity().getParcelableExtra("connobject");
		assertEquals("Sales & Co", added.getName());
		assertEquals("http://localhost:8080", added.getMobServer());
		assertEquals("cms1:6400", added.getCms());
		assertEquals("secLDAP", added.getAuthentication());
		assertEquals(0, added.getId());
	}

	@Test
	public void sharedLumiraLinkOpensTheLumiraAddScreenFilledIn() {
		ConnectionDetailsActivity details = addOfType(openList(), 4);
		type(details, R.id.amc_connname, "Stories & Co");
		type(details, R.id.amc_mobile_server_url, "http://localhost:4300");
		type(details, R.id.amc_username, "alice");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		details = edit(openList(), 0);
		shadowOf(app).clearNextStartedActivities();
		shadowOf(details).clickMenuItem(R.id.menu_share);
		String link = shadowOf(details).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
				.getStringExtra(Intent.EXTRA_TEXT);
		// A Lumira link uses its own parameter names, DisplayName and BOBJ_SERVER_URL, with the
		// same encoding and trailing timestamp.
		assertTrue(link, link.startsWith("http://sapbi/addconnection/?ConnectionType=PhotonConnection"
				+ "&DisplayName=Stories+%26+Co&BOBJ_SERVER_URL=http%3A%2F%2Flocalhost%3A4300&timestamp="));

		Robolectric.buildActivity(HomeStartUpActivity.class,
				new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup();
		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class,
				new Intent(app, HomeActionBarActivity.class).putExtra("is_sample_home", true)).setup().get();
		ConnectionDetailsActivity added = Robolectric.buildActivity(ConnectionDetailsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(added.getSupportFragmentManager().findFragmentByTag("connection") instanceof HavanaPhotonFragment);
		assertEquals("Stories & Co", ((EditText) added.findViewById(R.id.amc_connname)).getText().toString());
		assertEquals("http://localhost:4300",
				((EditText) added.findViewById(R.id.amc_mobile_server_url)).getText().toString());
		// The link opens the Lumira form filled with name and server, leaving the user empty.
		assertEquals("", ((EditText) added.findViewById(R.id.amc_username)).getText().toString());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void onATabletTheConnectionListIsADialogThatAddsAndLogsIn() throws Exception {
		// On the xlarge-land configuration the menu shows the connection list as a
		// ConnectionsListDialogFragment on the home screen, which starts the details screen
		// itself.
		int port = BiServer.start(0);
		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class,
				new Intent(app, HomeActionBarActivity.class).putExtra("is_sample_home", true)).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_connections);
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog connections = ((ConnectionsListDialogFragment) home.getSupportFragmentManager()
				.findFragmentByTag("connections")).getDialog();
		connections.findViewById(R.id.conn_add).performClick();
		toDetails = shadowOf(home).getNextStartedActivityForResult().intent;
		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class, toDetails)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		type(details, R.id.amc_connname, "Local");
		type(details, R.id.amc_mobile_server_url, "http://localhost:" + port);
		type(details, R.id.amc_cms, "localhost");
		type(details, R.id.amc_username, "demo");
		type(details, R.id.amc_pwd, "demo");
		savePassword(details, R.id.cl_save_password);
		shadowOf(details).clickMenuItem(R.id.menu_save);
		// The details screen's own result code goes back to the home, after which the dialog's
		// list shows the new connection.
		shadowOf(home).receiveResult(toDetails, shadowOf(details).getResultCode(), null);

		ListView rows = (ListView) connections.findViewById(R.id.connections_list);
		assertEquals("Local", ((BaseConnection) rows.getAdapter().getItem(0)).getName());
		shadowOf(rows).performItemClick(0);
		// Tapping the row logs on to the local BiServer as demo with the saved password, and the
		// home then opened lists its documents.
		assertTrue(ServerLogin.rows((ListView) ServerLogin.openHome().findViewById(R.id.mainlv)).contains("Sales by Region"));
	}

	@Test
	public void connectionsAreImportedFromTheServersList() throws Exception {
		int port = BiServer.start(0);
		// ServerLogin.importFrom opens the import screen from the list against the BiServer on
		// port; three connections are offered, row 1 with the shown name.
		ImportConnectionActivity importing = ServerLogin.importFrom(openList(), port);
		ListView offered = (ListView) importing.findViewById(R.id.amc_import_conns_list);
		assertEquals(3, offered.getAdapter().getCount());
		assertEquals("Local BI platform (LDAP)", offered.getAdapter().getItem(1));

		shadowOf(offered).performItemClick(1);
		Intent toImported = shadowOf(importing).getNextStartedActivityForResult().intent;
		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class, toImported)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The imported connection's form arrives with the server's URL filled in; only the user is
		// typed.
		assertEquals("http://localhost:" + port,
				((EditText) details.findViewById(R.id.amc_mobile_server_url)).getText().toString());
		type(details, R.id.amc_username, "bob");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		assertTrue(details.isFinishing());
		// the saved connection closes the import screen too
		shadowOf(importing).receiveResult(toImported, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		assertTrue(importing.isFinishing());
		BOEConnection imported = (BOEConnection) stored("Local BI platform (LDAP)");
		// The stored connection keeps the offered CMS and LDAP authentication with the typed user.
		assertEquals("localhost:6400", imported.getCms());
		assertEquals("secLDAP", imported.getAuthentication());
		assertEquals("bob", imported.getUserName());
	}

	/** The texts of the list's default marks, row by row ("" where none shows). */
	private static String defaultMarks(ManageConnectionListActivity list) {
		// Builds one entry per laid-out row: the defaultconn text when visible, else empty, each
		// followed by a bar; with two rows and only the second default the result is |M| where M
		// is the mark text.
		ListView connections = (ListView) list.findViewById(R.id.connections_list);
		shadowOf(connections).populateItems();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < connections.getChildCount(); i++) {
			TextView mark = (TextView) connections.getChildAt(i).findViewById(R.id.defaultconn);
			marks.append(mark.getVisibility() == android.view.View.VISIBLE ? mark.getText() : "").append('|');
		}
		return marks.toString();
	}

	@Test
	public void onlyOneConnectionIsTheDefault() {
		ManageConnectionListActivity list = openList();
		// A new connection is not the default by itself, even while none is.
		ConnectionDetailsActivity details = addOfType(list, 4);
		type(details, R.id.amc_connname, "Drafts");
		type(details, R.id.amc_mobile_server_url, "http://localhost:4300");
		type(details, R.id.amc_username, "alice");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		// The result | is one unmarked row, Drafts.
		assertEquals("|", defaultMarks(openList()));

		details = add(list);
		type(details, R.id.amc_connname, "Sales");
		type(details, R.id.amc_mobile_server_url, "localhost:8080");
		type(details, R.id.amc_cms, "cms1");
		type(details, R.id.amc_username, "alice");
		// cl_default on the BOE form makes Sales, the second row, the default.
		details.findViewById(R.id.cl_default).performClick();
		shadowOf(details).clickMenuItem(R.id.menu_save);
		String mark = list.getString(R.string.is_default_conn);
		assertEquals("|" + mark + "|", defaultMarks(openList()));

		details = addOfType(list, 4);
		type(details, R.id.amc_connname, "Stories");
		type(details, R.id.amc_mobile_server_url, "http://localhost:4300");
		type(details, R.id.amc_username, "alice");
		// amc_defcnx on the Lumira form makes Stories the default and takes the mark from Sales,
		// leaving a single mark.
		details.findViewById(R.id.amc_defcnx).performClick();
		shadowOf(details).clickMenuItem(R.id.menu_save);
		assertEquals("||" + mark + "|", defaultMarks(openList()));

		details = edit(openList(), 2);
		assertTrue(((Switch) details.findViewById(R.id.amc_defcnx)).isChecked());
		// Unchecking it while editing leaves no default at all.
		details.findViewById(R.id.amc_defcnx).performClick();
		shadowOf(details).clickMenuItem(R.id.menu_save);
		assertEquals("|||", defaultMarks(openList()));
	}

	@Test
	public void singleSignOnConnectionFromALinkNeedsNoUser() {
		// The addconnection link carries isSSO=true and an SSOType, which the home built next
		// turns into a details screen.
		Robolectric.buildActivity(HomeStartUpActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(
				"sapbi://addconnection?ConnectionType=BOEConnection&connection_name=Portal&server_url=http%3A%2F%2F"
						+ "localhost%3A8080&cms=cms1&authType=secEnterprise&isSSO=true&SSOType=SSO2COOKIE_QueryString")))
				.setup();
		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class,
				new Intent(app, HomeActionBarActivity.class).putExtra("is_sample_home", true)).setup().get();
		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// For this single sign-on connection the user field is hidden, the server fixed and
		// authentication at logon ticked, so it saves without a user.
		assertEquals(false, details.findViewById(R.id.amc_username).isShown());
		assertEquals(false, details.findViewById(R.id.amc_mobile_server_url).isEnabled());
		assertTrue(((android.widget.CheckBox) details.findViewById(R.id.sso_authenticate_at_logon_tick)).isChecked());
		shadowOf(details).clickMenuItem(R.id.menu_save);
		assertTrue(details.isFinishing());
		BaseConnection portal = stored("Portal");
		// The stored connection keeps the SSO flag and type from the link and an empty user name.
		assertTrue(portal.isSSO());
		assertEquals("SSO2COOKIE_QueryString", portal.getSsoType());
		assertEquals("", portal.getUserName());
	}
}
