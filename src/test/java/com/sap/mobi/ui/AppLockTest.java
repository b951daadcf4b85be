/*
 * Tests the app password: a first start walks the start-up screens and turns it on in settings,
 * later starts ask for it on the splash, wrong tries are counted in the default preferences until
 * the tenth turns it off, and time in the background past a timeout locks the data vault. The
 * helpers chain: restart expects an asking splash, enter submits and idles the main looper, and
 * homeLeftFor fakes the process importance around advancing the looper clock.
 */
package com.sap.mobi.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.DataVaultHelper;
import com.sap.mobi.providers.AppPasswordAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app password asked at start and again after the app was left for its timeout.
 * The app's classes are instrumented so that their clock (System.currentTimeMillis) is the device's,
 * which the looper moves on.
 */
@RunWith(NewProcess.class)
@Config(instrumentedPackages = "com.sap.mobi")
public class AppLockTest {

	/**
	 * Runs before every test, so each one begins from the state Device.boot sets up rather than
	 * what an earlier test left.
	 */
	@Before
	public void setUp() {
		Device.boot();
	}

	/** First start up to the help, then the user sets an app password in the settings. */
	private static void firstStartWithAppPassword(String password) throws Exception {
		// Walks the first start: the launcher intent, then each screen built from the intent
		// Device.nextStarted returns for its class, until the quick reference's button1 leads on
		// to HomeActivity.
		Device.show(HomeStartUpActivity.class, new Intent(Intent.ACTION_MAIN));
		Device.show(SplashActivity.class, Device.nextStarted(SplashActivity.class));
		Device.show(QuickRefActivity.class, Device.nextStarted(QuickRefActivity.class)).findViewById(R.id.button1)
				.performClick();
		Device.nextStarted(HomeActivity.class);
		SettingsSinglePaneDetailsActivity settings = Device.show(SettingsSinglePaneDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsSinglePaneDetailsActivity.class)
						.putExtra("option", 0));
		// The toggle raises a dialog tagged app_pwd_dialog, which the loop fills and confirms
		// twice with the same password.
		settings.findViewById(R.id.esb_enable_app_pwd_toggle).performClick();
		for (int step = 0; step < 2; step++) {
			// Idling first lets the dialog's fragment transaction run, so findFragmentByTag sees
			// the dialog now showing.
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
		// Every caller gets a splash already asking for the password, since a set password makes
		// it show apppwd_layout.
		assertEquals(View.VISIBLE, splash.findViewById(R.id.apppwd_layout).getVisibility());
		return splash;
	}

	private static void enter(SplashActivity splash, String password) {
		((EditText) splash.findViewById(R.id.apppwd_text)).setText(password);
		splash.findViewById(R.id.login).performClick();
		// Idles so that dialogs or activities the check posts exist before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rightPasswordAtStartOpensHomeAndResetsTheCount() throws Exception {
		firstStartWithAppPassword("secret123");
		SplashActivity splash = restart();
		enter(splash, "secret12");
		// One wrong try leaves the splash in place and counts 1 in num_tries; the right password
		// then starts home and sets the count back to 0.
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
				// Tries 1 to 3 show no dialog, 4 to 8 the invalid password dialog and the ninth
				// the offline alert; each is dismissed so the next lookup finds a fresh one.
				assertTrue(tries == 9 ? warning instanceof OfflineAlertDialogFragment
						: warning instanceof AppPwdInvalidDialogFragment);
				((DialogFragment) warning).dismiss();
			}
		}
		// a restart does not reset the count
		splash = restart();
		// The count of 9 survived the restart, so this tenth wrong try opens home and leaves no
		// password set, by preference or by adapter.
		enter(splash, "wrong10");
		Device.nextStarted(HomeActivity.class);
		assertFalse(prefs().getBoolean("PasswordSetByUser", false));
		assertFalse(new AppPasswordAdapter(RuntimeEnvironment.getApplication()).isAppPwdEnabled());
	}

	/** The app unlocked at start and its home shown; then the user leaves it for the given minutes. */
	private static ActivityController<HomeActionBarActivity> homeLeftFor(int minutes) throws Exception {
		firstStartWithAppPassword("secret123");
		enter(restart(), "secret123");
		Device.show(HomeActivity.class, Device.nextStarted(HomeActivity.class));
		ActivityController<HomeActionBarActivity> home = Device.open(HomeActionBarActivity.class,
				Device.nextStarted(HomeActionBarActivity.class));
		// The process is reported as cached before home stops and as foreground only after the
		// clock moves on, so the app sees the given minutes pass in the background.
		setProcessImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
		home.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
		setProcessImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		home.restart().start().resume();
		return home;
	}

	private static void setProcessImportance(int importance) {
		// Replaces the shadow ActivityManager's process list with a single entry named after the
		// app's package, at the given importance.
		RunningAppProcessInfo process = new RunningAppProcessInfo();
		process.processName = RuntimeEnvironment.getApplication().getPackageName();
		process.importance = importance;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	@Test
	public void backAfterTheTimeoutTheAppIsLockedUntilThePasswordIsEntered() throws Exception {
		// Six minutes away locks the vault and starts the password screen; a wrong password keeps
		// it open, and the right one finishes it and unlocks.
		homeLeftFor(6);
		MobiContext app = (MobiContext) RuntimeEnvironment.getApplication();
		assertTrue(DataVaultHelper.getInstance(app).isLocked());
		AppPasswordSwitchActivity lock = Device.show(AppPasswordSwitchActivity.class,
				Device.nextStarted(AppPasswordSwitchActivity.class));
		((EditText) lock.findViewById(R.id.apppwd_text)).setText("wrong");
		lock.findViewById(R.id.login).performClick();
		assertFalse(lock.isFinishing());
		((EditText) lock.findViewById(R.id.apppwd_text)).setText("secret123");
		lock.findViewById(R.id.login).performClick();
		assertTrue(lock.isFinishing());
		assertFalse(DataVaultHelper.getInstance(app).isLocked());
		assertFalse(app.isPaused());
	}

	@Test
	public void backWithinTheTimeoutTheAppStaysOpen() throws Exception {
		// Four minutes away starts nothing and leaves the vault open, so together with the
		// six-minute test the timeout falls between four and six minutes.
		homeLeftFor(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(DataVaultHelper.getInstance(RuntimeEnvironment.getApplication()).isLocked());
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
