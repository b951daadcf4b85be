/*
 * Drives the settings screens of a sample home with no connection: each test opens home, clicks
 * the settings menu item, builds the activity whose intent was started and then the page chosen
 * from its list. Dialogs are found by fragment tag once the main looper has been idled, and the
 * app password dialog is answered through enter, one entry per call in the order the app asks.
 * Results are checked against the app password adapter, the default shared preferences, the
 * dashboard settings and the files in the app's files directory. Tests under the large qualifier
 * reach a multi-pane activity in which a row's page replaces the one shown beside the list.
 */
package com.sap.mobi.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.utils.UIUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens, opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The application, cast to the app's context type, against which adapters and preferences are
	 * read; set in setUp after startApp.
	 */
	private MobiContext app;

	@Before
	public void setUp() throws Exception {
		ServerLogin.startApp();
		app = (MobiContext) RuntimeEnvironment.getApplication();
	}

	/** Opens the settings from the home menu and the given page from the list. */
	private FragmentActivity openPage(int rowId) {
		// The sample home extra gives a home screen without logging in, from which the settings
		// menu can be clicked.
		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class,
				new Intent(app, HomeActionBarActivity.class).putExtra("is_sample_home", true)).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_settings);
		// The activity is never started by the framework here: its intent is taken and built by
		// hand, and so is each activity after it.
		Intent toList = shadowOf(home).getNextStartedActivity();
		FragmentActivity list = (FragmentActivity) Robolectric
				.buildActivity(classOf(toList), toList).setup().get();
		// Tapping a row starts a details activity; the next started intent is the one the tap
		// produced.
		list.findViewById(rowId).performClick();
		Intent toDetails = shadowOf(list).getNextStartedActivity();
		FragmentActivity details = (FragmentActivity) Robolectric.buildActivity(classOf(toDetails), toDetails)
				.setup().get();
		// Idled after setup so that fragments and dialogs posted while the page starts exist
		// before the test looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		return details;
	}

	/**
	 * The cast is unchecked because the class is loaded from a name; only activity classes are
	 * named by these intents.
	 */
	@SuppressWarnings("unchecked")
	private static Class<? extends android.app.Activity> classOf(Intent intent) {
		try {
			return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// Wrapped as an AssertionError so that callers need no checked exception and a missing
			// class fails the test.
			throw new AssertionError(e);
		}
	}

	private static Dialog dialog(FragmentActivity activity, String tag) {
		// Idling first commits pending fragment transactions; without it the tag may not yet be
		// found and the cast below throws on null.
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static void enter(FragmentActivity activity, String text) {
		// Each call answers the app password dialog once: type the text and press its positive
		// button.
		Dialog d = dialog(activity, "app_pwd_dialog");
		((EditText) d.findViewById(R.id.ap_app_pwd_text)).setText(text);
		d.findViewById(R.id.ap_app_pwd_pos).performClick();
		// Idled so that the next prompt, or the stored result, is in place before the next call or
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appPasswordEnabledChangedAndDisabledFromGeneralSettings() {
		FragmentActivity general = openPage(R.id.cl_general_settings_layout);
		CheckBox enable = (CheckBox) general.findViewById(R.id.esb_enable_app_pwd_toggle);
		// Ticking the toggle asks for a new password, then asks again to confirm it, hence two
		// entries.
		enable.performClick();
		enter(general, "secret12");
		enter(general, "secret12");
		assertTrue(new AppPasswordAdapter(app).isAppPwdEnabled());
		assertTrue(general.findViewById(R.id.esb_apppwd_layout).isShown());

		// A longer timeout lowers security: it is stored only once confirmed.
		TextView timeout = (TextView) general.findViewById(R.id.esb_apppwdtimeout);
		timeout.performClick();
		// Option 4 differs from the stored timeout and asks for a confirmation under the security
		// lowered tag; only after pressing its positive button are 4 and the label "After 1 hour"
		// expected.
		ListView options = (ListView) dialog(general, "app_pwd_timeout_options").findViewById(R.id.connections_list);
		shadowOf(options).performItemClick(4);
		dialog(general, "app_pwd_security_lowered").findViewById(R.id.pos).performClick();
		assertEquals(4, new AppPasswordAdapter(app).getAppPwdTimeout());
		assertEquals("After 1 hour", timeout.getText().toString());

		// Changing the password asks for the current one, then the new one twice.
		general.findViewById(R.id.esb_change_cmd).performClick();
		enter(general, "secret12");
		enter(general, "newpass99");
		enter(general, "newpass99");

		// Unticking asks for the password once more; the new one must be accepted for the app
		// password to end up off.
		enable.performClick();
		enter(general, "newpass99");
		assertFalse(new AppPasswordAdapter(app).isAppPwdEnabled());
	}

	@Test
	public void appPasswordRejectsShortMismatchedAndWrongEntries() {
		FragmentActivity general = openPage(R.id.cl_general_settings_layout);
		CheckBox enable = (CheckBox) general.findViewById(R.id.esb_enable_app_pwd_toggle);
		enable.performClick();
		// Expected to be refused as too short, leaving the first prompt open, so the next entry is
		// taken as the first.
		enter(general, "short");
		enter(general, "secret12");
		// A confirmation that does not match leaves the password off; the test then expects one
		// more matching entry to be enough, so the first entry is kept.
		enter(general, "secret13");
		assertFalse(new AppPasswordAdapter(app).isAppPwdEnabled());
		enter(general, "secret12");
		assertTrue(new AppPasswordAdapter(app).isAppPwdEnabled());

		// A shorter timeout raises security: it is kept without a question.
		((TextView) general.findViewById(R.id.esb_apppwdtimeout)).performClick();
		// Option 0 is stored at once, with no confirmation dialog pressed in between.
		shadowOf((ListView) dialog(general, "app_pwd_timeout_options").findViewById(R.id.connections_list))
				.performItemClick(0);
		assertEquals(0, new AppPasswordAdapter(app).getAppPwdTimeout());

		enable.performClick();
		// A wrong password when turning the app password off keeps it on and leaves the dialog
		// showing for another try.
		enter(general, "secret13");
		assertTrue(new AppPasswordAdapter(app).isAppPwdEnabled());
		assertTrue(dialog(general, "app_pwd_dialog").isShowing());
	}

	@Test
	public void resetWipesTheAppAndStartsAgain() {
		FragmentActivity general = openPage(R.id.cl_general_settings_layout);
		general.findViewById(R.id.esb_enable_app_pwd_toggle).performClick();
		enter(general, "secret12");
		enter(general, "secret12");
		// A preference set outside the app password, so the reset can be seen to clear the default
		// preferences as well.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("theme", 1).commit();

		general.findViewById(R.id.esb_reset_cmd).performClick();
		// The reset's confirmation is found under the app password dialog's tag and accepted with
		// its positive button.
		dialog(general, "app_pwd_dialog").findViewById(R.id.pos).performClick();
		// After the wipe the settings page finishes and the app starts again from HomeActivity,
		// with the app password off and the theme back to the default of 0.
		assertTrue(general.isFinishing());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(general).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new AppPasswordAdapter(app).isAppPwdEnabled());
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("theme", 0));
	}

	@Test
	public void theSettingsListTurnedShowsOneList() {
		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class,
				new Intent(app, HomeActionBarActivity.class).putExtra("is_sample_home", true)).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_settings);
		Intent toList = shadowOf(home).getNextStartedActivity();
		ActivityController<? extends android.app.Activity> list = Robolectric.buildActivity(classOf(toList), toList).setup();
		// Recreating stands in for turning the device; the list activity must restore with a
		// single list fragment, not one restored and one added again.
		list.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		int lists = 0;
		// Counts every fragment of that type, so a duplicate list after recreation fails the test.
		for (Fragment shown : ((FragmentActivity) list.get()).getSupportFragmentManager().getFragments()) {
			lists += shown instanceof SettingsListFragment ? 1 : 0;
		}
		assertEquals(1, lists);
	}

	/** A settings page turned still goes home from the app icon of its title bar. */
	@Test
	public void aTurnedSettingsPageGoesHomeFromTheAppIcon() {
		// Option 0 is passed as the extra the details activity reads; it is built directly,
		// without going through the list.
		Intent toDetails = new Intent(app, SettingsSinglePaneDetailsActivity.class).putExtra("option", 0);
		ActivityController<SettingsSinglePaneDetailsActivity> details = Robolectric
				.buildActivity(SettingsSinglePaneDetailsActivity.class, toDetails).setup();
		details.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// The app icon is looked up in the window, where the title bar holding it lives, and must
		// start the home activity even after recreation.
		details.get().getWindow().findViewById(R.id.ctb_appIcon).performClick();
		assertEquals(HomeActionBarActivity.class.getName(),
				shadowOf(details.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** A settings page given a new intent with an error shows the error. */
	@Test
	public void aSettingsPageShowsTheErrorOfANewIntent() {
		ActivityController<SettingsSinglePaneDetailsActivity> details = Robolectric.buildActivity(
				SettingsSinglePaneDetailsActivity.class, new Intent(app, SettingsSinglePaneDetailsActivity.class)).setup();
		// An error message arriving in a new intent, not only in the first one, must open the
		// dialog tagged "err_dlg".
		details.newIntent(new Intent().putExtra("supErrMsg", "Server not reached"));
		assertTrue(dialog(details.get(), "err_dlg").isShowing());
	}

	/** Opens the settings from the home menu of a tablet: the list and the general page side by side. */
	private FragmentActivity openOnTablet() {
		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class,
				new Intent(app, HomeActionBarActivity.class).putExtra("is_sample_home", true)).setup().get();
		shadowOf(home).clickMenuItem(R.id.menu_settings);
		Intent toSettings = shadowOf(home).getNextStartedActivity();
		// Under the large qualifier the settings menu starts the multi-pane activity, in which
		// list and page share one screen.
		assertEquals(SettingsMultiPaneActivity.class.getName(), toSettings.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsMultiPaneActivity.class, toSettings).setup().get();
	}

	private static void select(FragmentActivity settings, int rowId) {
		settings.findViewById(rowId).performClick();
		// Idled so that the page replaced in the detail pane is in the view tree before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletShowsListAndPageSideBySide() {
		FragmentActivity settings = openOnTablet();
		// With no row chosen, the general page is already shown beside the list.
		assertTrue(settings.findViewById(R.id.esb_enable_app_pwd_toggle).isShown());
		select(settings, R.id.cl_logs_layout);
		assertTrue(settings.findViewById(R.id.enable_log_toggle).isShown());
		assertTrue(settings.findViewById(R.id.cl_general_settings_layout).isShown());
		select(settings, R.id.cl_about);
		assertTrue(settings.findViewById(R.id.txt_build_num).isShown());
		// Choosing About removes the logs page from the view tree, so its toggle is no longer
		// found at all.
		assertEquals(null, settings.findViewById(R.id.enable_log_toggle));
	}

	/**
	 * Answers a settings choice dialog tagged "dialog": ticks the item at the position given and
	 * presses done.
	 */
	private static void choose(FragmentActivity activity, int position) {
		Dialog d = dialog(activity, "dialog");
		ListView list = (ListView) d.findViewById(R.id.xc_settings_list);
		list.setItemChecked(position, true);
		d.findViewById(R.id.xcsettings_done).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "large")
	public void storageLimitsAndAutoUpdateAreKept() {
		// Gives the device telephony before the page opens, while the auto-update choice below is
		// the one for wifi and cellular data.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		FragmentActivity general = openOnTablet();
		Button personalViews = (Button) general.findViewById(R.id.esb_change_storage);
		assertEquals("None", personalViews.getText().toString());
		personalViews.performClick();
		// Position 2 shows as "25 MB" and is stored as 25 under the personal view limit key, whose
		// default before any choice reads "None".
		choose(general, 2);
		assertEquals("25 MB", personalViews.getText().toString());
		assertEquals(25, PreferenceManager.getDefaultSharedPreferences(app).getInt("personalview_dataset_limit", -1));

		Switch autoUpdate = (Switch) general.findViewById(R.id.bi_auto_update_toggle);
		View networks = general.findViewById(R.id.bi_auto_update_additional_layout);
		// The network choices stay hidden until auto update is switched on.
		assertFalse(networks.isShown());
		autoUpdate.performClick();
		assertTrue(networks.isShown());
		general.findViewById(R.id.tick_bi_auto_update_wifi_cellular).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("bi_auto_update", false));
		assertEquals("bi_auto_update_wifi_cellular_data",
				PreferenceManager.getDefaultSharedPreferences(app).getString("bi_auto_update_wifi", null));

		// Same activity: choosing the dashboard row replaces the general page in the detail pane.
		FragmentActivity dashboards = general;
		select(dashboards, R.id.cl_dashboard);
		Button dataSet = (Button) dashboards.findViewById(R.id.esb_change_offline_data_set);
		Button sdk = (Button) dashboards.findViewById(R.id.esb_change_sdk_offline);
		assertEquals("100", dataSet.getText().toString());
		dataSet.performClick();
		// Position 4 of the data set choices turns "100" into "500", and position 0 of the SDK
		// storage choices shows "10 MB"; both are read back as numbers from the dashboard
		// settings.
		choose(dashboards, 4);
		sdk.performClick();
		choose(dashboards, 0);
		assertEquals("500", dataSet.getText().toString());
		assertEquals("10 MB", sdk.getText().toString());
		assertEquals(500, UIUtility.getDashboardSetting("xcoffline_dataset_limit", app));
		assertEquals(10, UIUtility.getDashboardSetting("xcsdk_storage_limit", app));
	}

	@Test
	public void graphiteThemeIsChosenAndShownAgain() {
		FragmentActivity viewing = openPage(R.id.cl_viewing_options_layout);
		// Ticking graphite unticks the other theme; opening the page again checks that the choice
		// was kept and shown again.
		viewing.findViewById(R.id.g_tick).performClick();
		assertFalse(((CheckBox) viewing.findViewById(R.id.i_tick)).isChecked());
		FragmentActivity again = openPage(R.id.cl_viewing_options_layout);
		assertTrue(((CheckBox) again.findViewById(R.id.g_tick)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.i_tick)).isChecked());
	}

	@Test
	public void logsAreWrittenViewedSentAndCleared() {
		FragmentActivity logs = openPage(R.id.cl_logs_layout);
		logs.findViewById(R.id.logger_viewthelogs).performClick();
		// Viewing the logs before logging is on leaves the send and clear buttons hidden; turning
		// logging on shows them.
		assertFalse(logs.findViewById(R.id.sendclearlog_group).isShown());
		logs.findViewById(R.id.enable_log_toggle).performClick();
		assertTrue(logs.findViewById(R.id.sendclearlog_group).isShown());

		// The page is opened again so that, with logging now on, its start is written to the log
		// that is viewed next.
		logs = openPage(R.id.cl_logs_layout);
		logs.findViewById(R.id.logger_viewthelogs).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		String text = ((TextView) shown.findViewById(R.id.txt_fill_view_log)).getText().toString();
		assertTrue(text, text.contains("SettingsDetailFragment started"));

		shown.findViewById(R.id.EmailButton).performClick();
		Intent chooser = shadowOf(logs).getNextStartedActivity();
		// The share goes through a chooser; the real send intent is the one wrapped inside it,
		// carrying the log files as streams served by the app's file provider.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.sap.mobi.fileprovider/shared/mobilogger", files.get(0).toString());

		logs.findViewById(R.id.logger_clearlog).performClick();
		// Clearing asks for confirmation first; only after it is accepted must the first log file
		// be gone.
		dialog(logs, "dialog").findViewById(R.id.pos).performClick();
		assertFalse(new File(app.getFilesDir(), "shared/mobilogger1").exists());
	}

	@Test
	public void logsAreStillWrittenWhenOnlyTheSecondLogFileIsLeft() throws Exception {
		openPage(R.id.cl_logs_layout).findViewById(R.id.enable_log_toggle).performClick();
		File second = new File(app.getFilesDir(), "shared/mobilogger2");
		// Only the second log file is left, holding an earlier line; opening the page again must
		// append its start entry to that file.
		new File(app.getFilesDir(), "shared/mobilogger1").delete();
		Files.write(second.toPath(), "earlier entries\r\n".getBytes(StandardCharsets.UTF_8));

		openPage(R.id.cl_logs_layout);
		String text = new String(Files.readAllBytes(second.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("SettingsDetailFragment started"));
	}

	@Test
	public void aboutShowsBuildAndLegalTextAndQuickHintsOpen() {
		FragmentActivity about = openPage(R.id.cl_about);
		// The build number is expected as some text followed by more text in parentheses.
		assertTrue(((TextView) about.findViewById(R.id.txt_build_num)).getText().toString().matches(".+ \\(.+\\)"));
		about.findViewById(R.id.show_legal_button).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		FragmentActivity hints = openPage(R.id.cl_quick_hints_layout);
		hints.findViewById(R.id.quickref_launchbutton).performClick();
		Intent quickRef = shadowOf(hints).getNextStartedActivity();
		assertEquals(QuickRefActivity.class.getName(), quickRef.getComponent().getClassName());
		// The quick reference is started with its From extra set to true; building it with setup
		// checks it starts from that intent.
		assertTrue(quickRef.getBooleanExtra("From", false));
		Robolectric.buildActivity(QuickRefActivity.class, quickRef).setup();
	}
}
