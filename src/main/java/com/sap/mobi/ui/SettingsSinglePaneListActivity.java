/*
 * Shows the settings list in a single pane. onCreate places a SettingsListFragment in the layout's
 * frame, and each choice the fragment reports through settinglistSelected opens
 * SettingsSinglePaneDetailsActivity. The lifecycle methods share app-wide state with other screens
 * through the default SharedPreferences flag "application_background" and through the
 * password-timeout time stored on MobiContext. The flag is set true on pause, or on stop when
 * MobiContext is not paused, and false on resume.
 */
package com.sap.mobi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

/**
 * This class displays the settings screen.
 */
public class SettingsSinglePaneListActivity extends FragmentActivity implements
		SettingsListFragment.ListSelectionInterface {

	private FrameLayout contentPane = null;
	private FragmentManager fm = null;
	private SettingsListFragment settingListFrag;
	private Window window;
	private boolean customTitleSupported;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so it comes ahead of any fragment restoration the superclass
		// performs.
		UIUtility.showSplashActivity(this);
		super.onCreate(savedInstanceState);

		// Phones are locked to portrait; only devices UIUtility reports as Honeycomb tablets may
		// rotate.
		if (!UIUtility.isHoneycombTablet(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		window = this.getWindow();
		// Android requires requestFeature before setContentView and throws otherwise; its result
		// decides whether the custom title views below are set up.
		customTitleSupported = window.requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settingslist_fragment_layout);
		
		if (customTitleSupported) {
			window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.settings_customtitlebar);
			TextView viewName = (TextView) window.findViewById(R.id.ctb_settingText);
			viewName.setText(R.string.ctb_settings);
		}

		// The flag is copied unchanged from the launching intent into the fragment's arguments and
		// defaults to false.
		Boolean isAddConn = getIntent().getBooleanExtra("is_add_conn", false);

		contentPane = (FrameLayout) findViewById(R.id.sml_settingslist);
		fm = getSupportFragmentManager();

		Bundle args = new Bundle();
		args.putBoolean("is_add_conn", isAddConn);

		// After a configuration change the fragment manager restores the fragment under
		// "list_tag". Creating one only when none is found keeps a second list fragment from being
		// added to the pane.
		settingListFrag = (SettingsListFragment) fm.findFragmentByTag("list_tag");
		if (settingListFrag == null) {
			FragmentTransaction ft = fm.beginTransaction();
			settingListFrag = new SettingsListFragment();
			settingListFrag.setArguments(args);
			ft.add(contentPane.getId(), settingListFrag, "list_tag");
			ft.commit();
		}
		
		ImageView appIcon = (ImageView) window.findViewById(R.id.ctb_appIcon);
		appIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Finishing after the start keeps this screen out of the back stack once home
					// is opened.
					Intent appInfo = new Intent(SettingsSinglePaneListActivity.this, HomeActionBarActivity.class);
					SettingsSinglePaneListActivity.this.startActivity(appInfo);
					SettingsSinglePaneListActivity.this.finish();
			}
		});
				

	}

	@Override
	protected void onPause() {
		// Stores the current time as the password-timeout base and marks the app as backgrounded.
		// commit writes the preference synchronously.
		super.onPause();
		((MobiContext) getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
		Utility.isAppInBackground(getApplicationContext());		
		SharedPreferences.Editor appEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		appEditor.putBoolean("application_background", true);
		appEditor.commit();
	}

	@Override
	protected void onRestart() {
		UIUtility.showSplashActivityOnSwitch(SettingsSinglePaneListActivity.this);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground also clears the report-holder flag along with the
		// background flag.
		UIUtility.showSplashActivityOnSwitch(SettingsSinglePaneListActivity.this);
		SharedPreferences.Editor appEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		appEditor.putBoolean("application_background", false);
		appEditor.putBoolean("mobi_reportholder", false);
		appEditor.commit();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Repeats the onPause bookkeeping only when MobiContext does not report a paused state.
		if (getApplicationContext() != null && !((MobiContext) getApplicationContext()).isPaused()) {
			((MobiContext) getApplicationContext()).setPwdTimeout(System.currentTimeMillis());
			Utility.isAppInBackground(getApplicationContext());
			SharedPreferences.Editor appEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			appEditor.putBoolean("application_background", true);
			appEditor.commit();
		}
	}

	@Override
	public void settinglistSelected(int option) {
		// The option from the list fragment is forwarded unchanged under the "option" extra.
		Intent intentToLaunch = new Intent(SettingsSinglePaneListActivity.this, SettingsSinglePaneDetailsActivity.class);
		intentToLaunch.putExtra("option", option);
		SettingsSinglePaneListActivity.this.startActivity(intentToLaunch);
	}

}
