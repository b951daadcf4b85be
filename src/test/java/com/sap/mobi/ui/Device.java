package com.sap.mobi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What a device and its user give the app in the start tests: its id and provider, time, taps. */
final class Device {

	private static final List<ActivityController<?>> shown = new ArrayList<ActivityController<?>>();

	private Device() {
	}

	/** The device id (the app keys its storage with it) and the content provider, created with the process. */
	static void boot() {
		shown.clear();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
		RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient("com.sap.mobi.docsprovider").close();
	}

	/**
	 * The next activity the app starts, running the main looper while the app's threads work (up to
	 * 30 s); the activities that finished meanwhile are destroyed, as Android does. Activity.class
	 * takes any.
	 */
	static Intent nextStarted(Class<? extends Activity> expected) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				if (expected != Activity.class) {
					assertEquals(expected.getName(), next.getComponent().getClassName());
				}
				for (ActivityController<?> controller : new ArrayList<ActivityController<?>>(shown)) {
					if (controller.get().isFinishing()) {
						controller.pause().stop().destroy();
						shown.remove(controller);
					}
				}
				return next;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("nothing started, expected " + expected.getName());
	}

	/** Starts the activity that the intent names, as Android would, and shows it. */
	static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shown.add(controller);
		return controller;
	}

	static <T extends Activity> T show(Class<T> type, Intent intent) {
		return open(type, intent).get();
	}
}
