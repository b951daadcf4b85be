/*
 * Checks BaseLoginThread.handleChallenge on an empty anonymous subclass, with a main-looper
 * handler that keeps a copy of each message. A challenge carrying a server response leaves the
 * login running. "basic" stops it and posts one message with the login status and the dialog value
 * set before. With a key manager set, "cert" is not handled and is recorded as received.
 */
package com.sap.mobi.connections;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's authentication challenges during a login go to the login handler. */
@RunWith(RobolectricTestRunner.class)
public class BaseLoginThreadTest {

	@Test
	public void challengeStopsTheLoginAndReachesTheHandler() {
		final List<Message> received = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept, because the looper recycles the message once handleMessage
				// returns.
				received.add(Message.obtain(msg));
			}
		};
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();
		// The empty braces make an anonymous subclass of BaseLoginThread.
		BaseLoginThread login = new BaseLoginThread(activity, handler) {
		};
		login.setConnectionDialog(4);

		assertFalse(login.handleChallenge(null, "Server Response : 500"));
		assertTrue(login.isRunning());
		assertTrue(login.handleChallenge(null, "basic"));
		assertFalse(login.isRunning());
		// The handler's message is delivered only when the paused main looper runs, so nothing is
		// received before this line.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals(9, received.get(0).getData().getInt("loginstatus"));
		assertEquals(4, received.get(0).getData().getInt("loginconndialog"));

		// A certificate refused although one was presented fails the login instead.
		login.keyManager = new KeyManager() {
		};
		assertFalse(login.handleChallenge(null, "cert"));
		assertTrue(login.isCertAuthChallengeReceived());
	}
}
