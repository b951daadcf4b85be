package com.sap.mobi.ui;

import android.app.Activity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a device gives an activity that a LocalActivityManager starts inside another one (the geo
 * map's host), which Robolectric lacks: a test class that shows a map names both in its class-level
 * @Config(shadows = ...) (a shadow of Activity must stand for every activity of its sandbox).
 */
final class LocalActivityHost {

	private LocalActivityHost() {
	}

	/** An activity's parent is the one it was attached to (Robolectric's own is only set by its tests). */
	@Implements(Activity.class)
	public static class Parent extends ShadowActivity {

		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** No activity belongs to an SDK sandbox here (the check asks a package service that Robolectric lacks). */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {

		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
