/*
 * Logs in through a connection to a local BiServer and answers the basic authentication dialog
 * raised during the login, expecting the home screen to start afterwards. The dialog is found by
 * the basic_auth string as its fragment tag, filled with the same user and password the connection
 * holds, and confirmed.
 */
package com.sap.mobi.ui;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A proxy in front of the server asks for HTTP basic authentication during the login. */
@RunWith(RobolectricTestRunner.class)
public class BasicAuthDialogFragmentTest {

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
	}

	@Test
	public void basicCredentialsTypedAtTheChallengeLogIn() throws Exception {
		ManageConnectionListActivity list = ServerLogin.addConnection(BiServer.start(0), "erin", "gateway");
		ServerLogin.tapConnection(list);
		String tag = list.getString(R.string.basic_auth);
		// On timeout the message lists ServerLogin.dialogTexts, showing which dialogs came up
		// instead.
		assertTrue(ServerLogin.dialogTexts().toString(),
				ServerLogin.await(() -> list.getSupportFragmentManager().findFragmentByTag(tag) != null));
		DialogFragment challenge = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag(tag);
		((EditText) challenge.getDialog().findViewById(R.id.username)).setText("erin");
		((EditText) challenge.getDialog().findViewById(R.id.password)).setText("gateway");
		challenge.getDialog().findViewById(R.id.pos).performClick();
		assertNotNull(ServerLogin.dialogTexts().toString(), ServerLogin.nextStarted(HomeActionBarActivity.class));
	}
}
