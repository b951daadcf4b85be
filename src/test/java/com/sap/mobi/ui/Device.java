package com.sap.mobi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What a device and its user give the app in the start tests: its id and provider, time, taps. */
final class Device {

	private Device() {
	}

	/** The device id (the app keys its storage with it) and the content provider, created with the process. */
	static void boot() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
		RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient("com.sap.mobi.docsprovider").close();
	}

	/** The next activity the app starts, running the main looper while the app's threads work (up to 10 s). */
	static Intent nextStarted(Class<? extends Activity> expected) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				assertEquals(expected.getName(), next.getComponent().getClassName());
				return next;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nothing started, expected " + expected.getName());
	}

	/** Starts the activity that the intent names, as Android would, and shows it. */
	static <T extends Activity> T show(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
