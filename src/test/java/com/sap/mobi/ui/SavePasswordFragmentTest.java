/*
 * Starts the app before each test, then adds a connection with no saved password against a freshly
 * started local BI server, taps it and takes the password dialog from the fragment tagged
 * "dialog". One test types a password and confirms it, expecting the home activity to start. The
 * other presses back on the dialog and counts the started intents that target the connection list,
 * which must come to exactly one.
 */
package com.sap.mobi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import biserver.BiServer;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A connection saved without its password asks for it at login, then logs in. */
@RunWith(RobolectricTestRunner.class)
public class SavePasswordFragmentTest {

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
	}

	/** A connection without a saved password is tapped: the dialog that asks for it. */
	private static Dialog passwordAskedAtLogin() throws Exception {
		// The null password is what makes the tap ask for one instead of logging in at once.
		ManageConnectionListActivity list = ServerLogin.addConnection(BiServer.start(0), "alice", null);
		ServerLogin.tapConnection(list);
		// Lets the work queued by the tap run, so the dialog fragment has been added before it is
		// looked up by its tag.
		ServerLogin.idle();
		return ((SavePasswordFragment) list.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	@Test
	public void passwordTypedAtLoginLogsIn() throws Exception {
		Dialog asked = passwordAskedAtLogin();
		((EditText) asked.findViewById(R.id.etPwd)).setText("wonderland");
		asked.findViewById(R.id.sp_pos).performClick();
		// The failure message lists the texts of the dialogs shown, so an error dialog tells why
		// home did not start.
		assertNotNull(ServerLogin.dialogTexts().toString(), ServerLogin.nextStarted(HomeActionBarActivity.class));
	}

	@Test
	public void backOnThePasswordDialogOpensTheConnectionListOnce() throws Exception {
		Dialog asked = passwordAskedAtLogin();
		// Drains every intent started before back is pressed, so the count below sees only those
		// that the back key causes.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// A whole key press, down then up, is sent to the dialog.
		asked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		asked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ServerLogin.idle();
		int lists = 0;
		// Counts rather than checking only the first intent, so both a second start of the list
		// and no start at all fail the test.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			lists += ManageConnectionListActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
		}
		assertEquals(1, lists);
	}
}
