package com.sap.mobi.ui;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.providers.ConnectionDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A BOE connection added from the home screen is stored and listed again later. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionDetailsActivityTest {

	/**
	 * What a device gives the app before it starts: an id, which the app keys its storage with, and
	 * its content provider, created with the process.
	 */
	@Before
	public void setUpDevice() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
		RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient("com.sap.mobi.docsprovider").close();
	}

	private static void type(ConnectionDetailsActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void boeConnectionCreatedFromHomeIsListedAfterRestart() {
		MobiContext app = (MobiContext) RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// a first start has no connections; an earlier test in this JVM may have left some in the
		// database that the app's static helper keeps open
		ConnectionDbAdapter saved = new ConnectionDbAdapter(app);
		for (long id : saved.getConnectionIds()) {
			saved.deleteConnection(id);
		}
		app.setSplashShown(true);
		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class,
				new Intent(app, HomeActionBarActivity.class).putExtra("is_sample_home", true)).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_connections);
		Intent toList = shadowOf(home).getNextStartedActivity();
		ManageConnectionListActivity list = Robolectric.buildActivity(ManageConnectionListActivity.class, toList)
				.setup().get();
		list.findViewById(R.id.conn_add).performClick();
		Intent toDetails = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(ConnectionDetailsActivity.class.getName(), toDetails.getComponent().getClassName());

		ConnectionDetailsActivity details = Robolectric.buildActivity(ConnectionDetailsActivity.class, toDetails)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		type(details, R.id.amc_connname, "Sales");
		type(details, R.id.amc_mobile_server_url, "http://localhost:8080/MobileBIService");
		type(details, R.id.amc_cms, "cms1");
		type(details, R.id.amc_username, "alice");
		shadowOf(details).clickMenuItem(R.id.menu_save);
		assertTrue(details.isFinishing());

		// The app starts again: nothing in memory, the connection list read from the database.
		app.setConnDtl(null);
		app.getMobiDbHelper().close();
		ListView connections = (ListView) Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get()
				.findViewById(R.id.connections_list);
		assertEquals(1, connections.getAdapter().getCount());
		BaseConnection stored = (BaseConnection) connections.getAdapter().getItem(0);
		assertEquals("Sales", stored.getName());
		assertEquals(1, stored.getType());
	}
}
