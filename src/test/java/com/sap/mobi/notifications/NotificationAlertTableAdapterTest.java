/*
 * Checks that NotificationAlertTableAdapter files update alerts under the connection set on the
 * app context. setUp gives the device an id and runs the first-start upgrade, so that the keyed
 * database can open. The test then switches connections with connectTo and reads back what each
 * connection sees. Updating an alert changes its row in place, and a fetch returns only the
 * current connection's alerts. Deleting by connection id reports how many rows went, and an insert
 * with no connection returns -1.
 */
package com.sap.mobi.notifications;

import android.provider.Settings;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.data.ApplicationUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Update alerts: one per document, per connection, and gone with their connection. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAlertTableAdapterTest {

	private MobiContext app;

	/**
	 * Builds alerts that differ only in document id and type; the name follows the id, so "d1"
	 * gives "Report d1".
	 */
	private static NotificationAlert alert(String docId, String type) {
		NotificationAlert alert = new NotificationAlert();
		alert.setDocId(docId);
		alert.setDocName("Report " + docId);
		alert.setContentType(1);
		// Set as the double 1700000000.0; the fetch hands it back as the long 1700000000L.
		alert.setLastUpdated(1700000000.0);
		alert.setAlertType(type);
		return alert;
	}

	/**
	 * The adapter takes the connection from the app context, so the id set here decides which
	 * connection later inserts and fetches use.
	 */
	private void connectTo(long id) {
		BOEConnection connection = new BOEConnection();
		connection.setId(id);
		app.setConnDtl(connection);
	}

	@Before
	public void setUp() {
		app = (MobiContext) RuntimeEnvironment.getApplication();
		// A device has an id; the app keys its storage with it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// First start of the app, as HomeStartUpActivity does it: creates the vault that keys the database.
		ApplicationUpdate update = ApplicationUpdate.getInstance(app);
		if (update.isAppUpgradeRequired()) {
			update.performUpgrade();
		}
	}

	@Test
	public void alertsBelongToTheCurrentConnectionOnePerDocument() {
		connectTo(7);
		NotificationAlertTableAdapter alerts = new NotificationAlertTableAdapter(app);
		alerts.bulkinsertNotificationAlert(new ArrayList<NotificationAlert>(Arrays.asList(
				alert("d1", "alertUpdateRequired"), alert("d2", "alertUpdateRequired"))));
		alerts.updateSuccessfulAlert(alert("d1", "alertUpdated"));

		ArrayList<NotificationAlert> stored = alerts.fetchNotifications();
		// Still two rows, because updating d1 changed its type rather than adding a third alert.
		assertEquals(2, stored.size());
		assertEquals("d1", stored.get(0).getDocId());
		assertEquals("alertUpdated", stored.get(0).getAlertType());
		assertEquals(1700000000L, stored.get(0).getLastUpdated());

		connectTo(8);
		// Connection 8 sees none of connection 7's alerts.
		assertTrue(alerts.fetchNotifications().isEmpty());
		alerts.insertNotificationAlert(alert("d3", "alertUpdateRequired"));
		// Returns 2, for d1 and d2 of connection 7; d3 belongs to connection 8 and stays, so the
		// next fetch still finds one row.
		assertEquals(2, alerts.deleteAlertsForConnection(7));
		assertEquals(1, alerts.fetchNotifications().size());

		app.setConnDtl(null);
		// With no connection set, the insert is refused and returns -1.
		assertEquals(-1, alerts.insertNotificationAlert(alert("d4", "alertUpdateRequired")));
	}
}
