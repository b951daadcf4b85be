package com.sap.mobi.ui;

import android.content.Intent;
import android.os.Looper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.sap.mobi.R;
import com.sap.mobi.providers.AppPasswordAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(NewProcess.class)
public class AppPasswordStartTest {

	@Before
	public void setUp() {
		Device.boot();
	}

	/** First start up to the help, then the user sets an app password in the settings. */
	private static void firstStartWithAppPassword(String password) throws Exception {
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN));
		Device.show(SplashActivity.class, Device.nextStarted(SplashActivity.class));
		Device.show(QuickRefActivity.class, Device.nextStarted(QuickRefActivity.class)).findViewById(R.id.button1)
				.performClick();
		Device.nextStarted(HomeActivity.class);
		SettingsSinglePaneDetailsActivity settings = Device.show(SettingsSinglePaneDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsSinglePaneDetailsActivity.class)
						.putExtra("option", 0));
		settings.findViewById(R.id.esb_enable_app_pwd_toggle).performClick();
		for (int step = 0; step < 2; step++) {
			shadowOf(Looper.getMainLooper()).idle();
			DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager()
					.findFragmentByTag("app_pwd_dialog");
			((EditText) dialog.getDialog().findViewById(R.id.ap_app_pwd_text)).setText(password);
			dialog.getDialog().findViewById(R.id.ap_app_pwd_pos).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app started again: the splash, asking for the app password. */
	private static SplashActivity restart() throws Exception {
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN));
		SplashActivity splash = Device.show(SplashActivity.class, Device.nextStarted(SplashActivity.class));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.apppwd_layout).getVisibility());
		return splash;
	}

	private static void enter(SplashActivity splash, String password) {
		((EditText) splash.findViewById(R.id.apppwd_text)).setText(password);
		splash.findViewById(R.id.login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rightPasswordAtStartOpensHomeAndResetsTheCount() throws Exception {
		firstStartWithAppPassword("secret123");
		SplashActivity splash = restart();
		enter(splash, "secret12");
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(1, prefs().getInt("num_tries", 0));
		enter(splash, "secret123");
		Device.nextStarted(HomeActivity.class);
		assertEquals(0, prefs().getInt("num_tries", 0));
	}

	@Test
	public void wrongPasswordsWarnAndTheTenthWipesTheApp() throws Exception {
		firstStartWithAppPassword("secret123");
		SplashActivity splash = restart();
		for (int tries = 1; tries <= 9; tries++) {
			enter(splash, "wrong" + tries);
			assertNull(shadowOf(splash).getNextStartedActivity());
			Fragment warning = splash.getSupportFragmentManager().findFragmentByTag("app_pwd_dialog");
			if (tries <= 3) {
				assertNull(warning);
			} else {
				assertTrue(warning instanceof AppPwdInvalidDialogFragment || tries == 9);
				((DialogFragment) warning).dismiss();
			}
		}
		// a restart does not reset the count
		splash = restart();
		enter(splash, "wrong10");
		Device.nextStarted(HomeActivity.class);
		assertFalse(prefs().getBoolean("PasswordSetByUser", false));
		assertFalse(new AppPasswordAdapter(RuntimeEnvironment.getApplication()).isAppPwdEnabled());
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
