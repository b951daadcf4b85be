/*
 * Single-pane screen that shows one settings detail, chosen by the "option" intent extra, in a
 * SettingsDetailFragment tagged "detail_tag". A custom title bar shows the option's name from the
 * settings string array, and its app icon leads to HomeActionBarActivity, while back leads to
 * SettingsSinglePaneListActivity. A new intent may carry an error message to show, after which the
 * detail fragment is found by its tag and reloaded. Pause, stop and resume keep the
 * password-timeout stamp and the background flags in the default shared preferences.
 */
package com.sap.mobi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

public class SettingsSinglePaneDetailsActivity extends FragmentActivity {
	private FragmentManager fm = null;
	private FrameLayout detailPane = null;
	private SettingsDetailFragment settingdtlFrag;
	private String TAG = null;
	private SDMLogger sdmLogger;
	private Window window;
	/**
	 * customTitleSupported records whether the custom title feature was granted; isSapBIURL comes
	 * from the "issapbi" extra.
	 */
	private boolean customTitleSupported, isSapBIURL;

	private void showErrorDialog(String errMsg) {
		FragmentTransaction tranx = getSupportFragmentManager()
				.beginTransaction();
		ErrorDialogFragment dialog = new ErrorDialogFragment(
				getApplicationContext(), errMsg);
		tranx.add(dialog, "err_dlg");
		tranx.commitAllowingStateLoss();
	}

	private void updateSettingsDetails(boolean is_from_dlg) {
		// The fragment is found by the tag it was given when added in onCreate; if none is found,
		// nothing is reloaded.
		SettingsDetailFragment fg = (SettingsDetailFragment) getSupportFragmentManager()
				.findFragmentByTag("detail_tag");
		if (fg != null) {
			fg.fillData(true);
		}
	}

	@Override
	public void onBackPressed() {
		((MobiContext) getApplicationContext()).setClicked(false);
		if(isSapBIURL){
			((MobiContext) getApplicationContext()).setSapBiURL(false);	
		}
		// Back goes explicitly to the settings list screen and finishes this one, rather than
		// returning to whatever lies beneath it on the stack.
		Intent mainIntent = new Intent(SettingsSinglePaneDetailsActivity.this,
				SettingsSinglePaneListActivity.class);
		startActivity(mainIntent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		TAG = getPackageName() + "." + this.getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(this);
		sdmLogger.i(TAG, "SettingsSinglePaneDetailsActivity started");

		super.onCreate(savedInstanceState);
		window = getWindow();
		// requestFeature has to be called before content is set, which is why it precedes
		// setContentView.
		customTitleSupported = window
				.requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.settingsdetail_fragment_layout);

		final Intent intent = getIntent();
		// Defaults to option 0 when the extra is absent.
		int dtlOption = intent.getIntExtra("option", 0);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.settings_customtitlebar);

			TextView settingText = (TextView) getWindow().findViewById(
					(R.id.ctb_settingText));
			String[] optionsText = getResources().getStringArray(
					R.array.settings);
			// Indexes the settings string array by option, e.g. option 5 shows its sixth entry, so
			// the array needs an entry for every option sent.
			settingText.setText(optionsText[dtlOption]);
		}

		Boolean isAddConn = intent.getBooleanExtra("is_add_conn", false);
		isSapBIURL = intent.getBooleanExtra("issapbi", false);
		detailPane = (FrameLayout) findViewById(R.id.sml_settingsdetail);

		fm = getSupportFragmentManager();

		Bundle detailsDataBundle = new Bundle();

		detailsDataBundle.putInt("option", dtlOption);
		detailsDataBundle.putBoolean("is_add_conn", isAddConn);

		// Only on a fresh start: after recreation the fragment manager restores the fragment under
		// "detail_tag", and adding it again would stack a second one.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			settingdtlFrag = new SettingsDetailFragment();
			settingdtlFrag.setArguments(detailsDataBundle);
			fragmentTransaction.add(detailPane.getId(), settingdtlFrag,
					"detail_tag");
			fragmentTransaction.commit();
		}

			ImageView action_bar_icon = (ImageView) window
					.findViewById(R.id.ctb_appIcon);
			// The title-bar icon clears the flag and the custom URL, then opens the home screen
			// and finishes this one.
			action_bar_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// reset flag sap bi url
					((MobiContext) SettingsSinglePaneDetailsActivity.this
							.getApplicationContext()).setSapBiURL(false);
					HomeStartUpActivity.resetCustomURL();
					Intent intent = new Intent(
							SettingsSinglePaneDetailsActivity.this,
							HomeActionBarActivity.class);
					startActivity(intent);
					finish();
				}

			});

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// An empty message falls back to mob08008; afterwards the detail fragment is reloaded in
		// every case.
		if (intent != null && intent.getStringExtra("supErrMsg") != null) {
			String errMsg = intent.getStringExtra("supErrMsg");
			String errorMessage;
			if (errMsg != null) {

				if (errMsg.length() == 0) {
					errorMessage = getString(R.string.mob08008);
				} else {
					errorMessage = errMsg;
				}
				showErrorDialog(errorMessage);
			}
		}
		updateSettingsDetails(true);

	}

	/**
	 * Mobi application background saving pause time for application background.
	 * 
	 * We are setting the autologin timeout on onpause
	 */

	@Override
	protected void onPause() {
		super.onPause();

		MobiContext context = (MobiContext) getApplicationContext();
		// set the saved timeout stamp to the current time
		long currentTime = System.currentTimeMillis();
		// Stores the current time as the password timeout stamp and marks the app as backgrounded;
		// onResume clears the mark.
		context.setPwdTimeout(currentTime);
		Utility.isAppInBackground(getApplicationContext());

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("application_background", true);
		editor.commit();

	}

	@Override
	protected void onRestart() {
		/* Splash Screen implementation */

		UIUtility.showSplashActivityOnSwitch(this);
		// The splash check runs before super.onRestart.
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* Splash Screen implementation */

		UIUtility.showSplashActivityOnSwitch(this);

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Clears the background flag and resets mobi_reportholder.
		editor.putBoolean("application_background", false);
		editor.putBoolean("mobi_reportholder", false);
		editor.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
