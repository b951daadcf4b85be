/*
 * Drives the app's start under Robolectric by building each screen from the intent the previous
 * one started, and checks that the home screen acts on a sapbi link parsed before it opens. The
 * setUpDevice step runs before each test, so the id and the content provider exist before any
 * activity is built. The nextStarted helper is shared by both tests: it turns the main looper and
 * sleeps in turns, so that the splash's own thread can fire between looper turns.
 */
package com.sap.mobi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path to the home screen, and the home screen's dispatch of a sapbi link. */
@RunWith(RobolectricTestRunner.class)
public class HomeActionBarActivityTest {

	/**
	 * What a device gives the app before it starts: an id, which the app keys its storage with, and
	 * its content provider, created with the process.
	 */
	@Before
	public void setUpDevice() {
		// The id must be in place before any activity is built, since the app keys its storage
		// with it when it starts.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// Acquiring a client and closing it at once only serves to create the provider, as process
		// start would; the client itself is not kept.
		RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient("com.sap.mobi.docsprovider").close();
	}

	/** The next activity the app starts, waiting out the splash timer (a thread of 2.5 s). */
	private static Intent nextStarted(Class<? extends Activity> expected) throws InterruptedException {
		// 100 rounds of 100 ms of looper time plus 100 ms of real sleep give up after about 20 s,
		// well past the splash's 2.5 s thread.
		for (int i = 0; i < 100; i++) {
			// Idling for a span advances the main looper's clock so delayed posts run; the sleep
			// further down gives real threads wall time to post theirs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// Intents without a component are consumed and skipped, but the first one with a
				// component must be the expected class, or the test fails here rather than
				// searching on.
				assertEquals(expected.getName(), next.getComponent().getClassName());
				return next;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nothing started, expected " + expected.getName());
	}

	@Test
	public void launcherLeadsThroughSplashAndHelpToTheSampleHome() throws Exception {
		// Every later screen is built from the intent its predecessor started, so the chain
		// follows the app's own navigation rather than a fixed order.
		Robolectric.buildActivity(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Intent next = nextStarted(SplashActivity.class);
		Robolectric.buildActivity(SplashActivity.class, next).setup();
		next = nextStarted(QuickRefActivity.class);
		QuickRefActivity help = Robolectric.buildActivity(QuickRefActivity.class, next).setup().get();
		// The help screen's button is what sends the first start on to HomeActivity.
		help.findViewById(R.id.button1).performClick();
		next = nextStarted(HomeActivity.class);
		Robolectric.buildActivity(HomeActivity.class, next).setup();
		next = nextStarted(HomeActionBarActivity.class);
		assertTrue(next.getBooleanExtra("is_sample_home", false));

		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class, next).setup().get();
		// The list is only filled once the looper has run what the activity posted during setup.
		shadowOf(Looper.getMainLooper()).idle();
		ListView documents = (ListView) home.findViewById(R.id.mainlv);
		assertTrue("sample documents listed", documents.getAdapter().getCount() > 0);
	}

	@Test
	public void addConnectionLinkOpensThePrefilledConnection() throws Exception {
		MobiContext app = (MobiContext) RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Draining every started intent means the later nextStarted sees only what the home screen
		// starts.
		while (shadowOf(app).getNextStartedActivity() != null) {
			// the launcher's own next screen is not followed here
		}
		// These flags, together with the parse, give the home screen the state the start path
		// leaves behind a link; the home screen then starts the details screen with the parsed
		// connection.
		app.setSplashShown(true);
		HomeStartUpActivity.getCustomURL().parseURL("sapbi://addconnection/?connection_name=Sales"
				+ "&server_url=localhost%3A8080&cms=cms1&ConnectionType=BOEConnection", app);
		app.setSapBiURL(true);

		Robolectric.buildActivity(HomeActionBarActivity.class,
				new Intent(app, HomeActionBarActivity.class).putExtra("is_sample_home", true)).setup();
		Intent details = nextStarted(ConnectionDetailsActivity.class);
		BaseConnection prefilled = details.getParcelableExtra("connobject");
		assertNotNull(prefilled);
		assertEquals("Sales", prefilled.getName());
		assertEquals(1, prefilled.getType());
	}
}
