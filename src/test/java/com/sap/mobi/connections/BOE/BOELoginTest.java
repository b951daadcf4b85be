package com.sap.mobi.connections.BOE;

import android.widget.ListView;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.ManageConnectionListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/** Job 20: a BOE connection to the replacement BI server logs in from the connection list. */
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
}
