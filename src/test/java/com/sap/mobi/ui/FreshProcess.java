package com.sap.mobi.ui;

import android.content.Intent;
import android.provider.Settings;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.ApplicationUpdate;
import com.sap.mobi.data.DataVaultHelper;
import com.sap.mobi.providers.MobiDbHelper;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's first start in a new process. Robolectric gives each test a new application and data
 * folder but keeps the static fields of the app's classes, so the singletons that hold the last
 * test's context and open database (another test's files) are dropped first, as a new process
 * would have them.
 */
final class FreshProcess {

	private FreshProcess() {
	}

	private static void end() {
		MobiDbHelper helper = ReflectionHelpers.getStaticField(MobiDbHelper.class, "mInstance");
		if (helper != null) {
			helper.close();
		}
		ReflectionHelpers.setStaticField(MobiDbHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(MobiDbHelper.class, "myReadableDb", null);
		ReflectionHelpers.setStaticField(ApplicationUpdate.class, "appUpdateInstance", null);
		ReflectionHelpers.setStaticField(DataVaultHelper.class, "dataVault", null);
		ReflectionHelpers.setStaticField(DefaultSettingsParser.class, "instance", null);
		ReflectionHelpers.setStaticField(Utility.class, "appPassword", null);
	}

	static MobiContext start() {
		end();
		MobiContext app = (MobiContext) RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		app.getContentResolver().acquireContentProviderClient("com.sap.mobi.docsprovider").close();
		Robolectric.buildActivity(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		app.setSplashShown(true);
		return app;
	}
}
