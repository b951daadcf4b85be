/*
 * Two-pane settings screen with a SettingsListFragment in the left container and a
 * SettingsDetailFragment in the right one, both built with the same "option" argument. The list
 * fragment calls back into settinglistSelected, which swaps in a new detail fragment and records
 * the option in dtlState. dtlState is saved with the instance state, restored in onCreate, and
 * reused on configuration change to rebuild both panes. onPause and onStop stamp the password
 * timeout on MobiContext and mark the app as backgrounded in the default shared preferences;
 * onResume clears that mark.
 */
package com.sap.mobi.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

public class SettingsMultiPaneActivity extends FragmentActivity implements
		SettingsListFragment.ListSelectionInterface {
	private SDMLogger sdmLogger;
	private FragmentManager fm = null;
	private FrameLayout listLayout = null;
	private FrameLayout dtlLayout = null;
	private SettingsListFragment settinglistFrag;
	private SettingsDetailFragment settingdtlFrag;

	/**
	 * Option number of the detail currently shown (0 to 5, as sent by SettingsListFragment);
	 * written by settinglistSelected and read by onSaveInstanceState and onConfigurationChanged.
	 */
	private int dtlState = 0;
	private String TAG = null;
	/**
	 * Taken from the "issapbi" intent extra; when true, leaving by back also clears the matching
	 * flag on MobiContext.
	 */
	private boolean isSapBIURL = false;

	/**
	 * change the padding of layout based on orientation
	 */
	private void changePadding(Configuration newConfig) {
		View rootLayout = findViewById(R.id.sml_layout_outer);
		View leftShadow = findViewById(R.id.leftSettingsShadow);
		View rightShadow = findViewById(R.id.rightSettingsShadow);

		// Landscape gets 98 pixels of padding on both sides (setPadding takes pixels) with the
		// side shadows shown; portrait gets no padding and removes the shadows. Other orientation
		// values leave the layout unchanged, and views missing from the current layout are
		// skipped.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (rootLayout != null) {
				rootLayout.setPadding(98, 0, 98, 0);
				if (leftShadow != null && rightShadow != null) {
					leftShadow.setVisibility(View.VISIBLE);
					rightShadow.setVisibility(View.VISIBLE);
				}
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (rootLayout != null) {
				rootLayout.setPadding(0, 0, 0, 0);
				if (leftShadow != null && rightShadow != null) {
					leftShadow.setVisibility(View.GONE);
					rightShadow.setVisibility(View.GONE);
				}
			}
		}
	}

	private void showErrorDialog(String errMsg) {
		FragmentTransaction tranx = getSupportFragmentManager()
				.beginTransaction();
		ErrorDialogFragment dialog = new ErrorDialogFragment(
				getApplicationContext(), errMsg);
		tranx.add(dialog, "err_dlg");
		// commitAllowingStateLoss lets the dialog be added even after the activity's state was
		// saved, as can happen when a new intent arrives, where commit would throw.
		tranx.commitAllowingStateLoss();
	}

	private void updateSettingsDetails() {
		// Looks up whichever detail fragment sits in the right pane and asks it to reload its
		// data; nothing happens if the pane is empty.
		SettingsDetailFragment detailFrag = (SettingsDetailFragment) getSupportFragmentManager()
				.findFragmentById(dtlLayout.getId());
		if (detailFrag != null) {
			detailFrag.fillData(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Clears shared flags on MobiContext before leaving the screen.
		if (isSapBIURL) {
			/* reset flag sap bi url */
			((MobiContext) SettingsMultiPaneActivity.this
					.getApplicationContext()).setSapBiURL(false);
		}
		((MobiContext) getApplicationContext()).setClicked(false);
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changePadding(newConfig);

		// Both panes are rebuilt from dtlState, so after a rotation while About (5) is shown, the
		// list highlights About again and the detail shows About; changePadding runs first to suit
		// the new orientation.
		Bundle detailsDataBundle = new Bundle();
		int option = dtlState;

		// recreate the list and detail fragments for the current option
		detailsDataBundle.putInt("option", option);

		settinglistFrag = new SettingsListFragment();
		settingdtlFrag = new SettingsDetailFragment();

		settinglistFrag.setArguments(detailsDataBundle);
		settingdtlFrag.setArguments(detailsDataBundle);

		FragmentTransaction fragmentTransaction = fm.beginTransaction();

		fragmentTransaction.replace(listLayout.getId(), settinglistFrag);
		fragmentTransaction.replace(dtlLayout.getId(), settingdtlFrag);
		fragmentTransaction.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/* Splash Screen implementation */
		UIUtility.showSplashActivity(this);
		// The splash check runs before super.onCreate.
		super.onCreate(savedInstanceState);

		TAG = getPackageName() + "." + this.getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(this);
		sdmLogger.i(TAG, "SettingsMultiPaneActivity started");

		UIUtility.isHoneycombTablet(getApplicationContext());

		setContentView(R.layout.settings_home_layout);
		changePadding(getResources().getConfiguration());
		final Intent intent = getIntent();
		Boolean isAddConn = intent.getBooleanExtra("is_add_conn", false);

		fm = getSupportFragmentManager();

		getActionBar().setDisplayHomeAsUpEnabled(true);

		listLayout = (FrameLayout) findViewById(R.id.sml_settingslist);
		dtlLayout = (FrameLayout) findViewById(R.id.sml_settingsdetail);
		// Starts at option 0 unless a saved state carries one; dtlState is restored too, so later
		// saves and rotations keep that option.
		int option = 0;
		isSapBIURL = intent.getBooleanExtra("issapbi", false);
		if (savedInstanceState != null) {
			option = savedInstanceState.getInt("option");
			dtlState = option;
		}
		Bundle detailsDataBundle = new Bundle();
		detailsDataBundle.putInt("option", option);
		// Both fragments receive the same bundle, including the is_add_conn extra.
		detailsDataBundle.putBoolean("is_add_conn", isAddConn);
		settinglistFrag = new SettingsListFragment();
		settingdtlFrag = new SettingsDetailFragment();
		settinglistFrag.setArguments(detailsDataBundle);
		settingdtlFrag.setArguments(detailsDataBundle);

		FragmentTransaction fragmentTransaction = fm.beginTransaction();

		// replace rather than add, so fragments the framework restored into these containers are
		// swapped for the new pair.
		fragmentTransaction.replace(listLayout.getId(), settinglistFrag);
		fragmentTransaction.replace(dtlLayout.getId(), settingdtlFrag);

		fragmentTransaction.commit();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A "supErrMsg" extra shows an error dialog, and an empty message is replaced by the
		// mob08008 string resource; the detail pane is reloaded whether or not an error came.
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
		updateSettingsDetails();

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Up navigation returns to HomeActionBarActivity, clearing the activities above it, and
		// finishes this one.
		if (item.getItemId() == android.R.id.home) {
			Intent upIntent = new Intent(this, HomeActionBarActivity.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// no transition animation on Android P and later
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				upIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}
			startActivity(upIntent);
			finish();
		}
		// disable the item briefly to ignore repeated taps
		item.setEnabled(false);
		Runnable enableItem = new Runnable() {
			@Override
			public void run() {
				item.setEnabled(true);
			}
		};
		// Every item, not only home, is disabled and re-enabled 1000 ms later through a Handler on
		// the current thread's looper.
		new Handler().postDelayed(enableItem, 1000);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * mobi application background saving pause time for application background.
	 * We are setting the autologin timeout on onpause
	 */

	@Override
	protected void onPause() {
		super.onPause();
		MobiContext context = (MobiContext) getApplicationContext();
		// set the saved timeout stamp to the current time
		long currentTime = System.currentTimeMillis();
		// Stores the current time as the password timeout stamp on MobiContext, then sets
		// application_background; commit writes synchronously before onPause returns.
		context.setPwdTimeout(currentTime);
		Utility.isAppInBackground(getApplicationContext());

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("application_background", true);
		editor.commit();

	}

	/**
	 * sets the action bar title
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final android.app.ActionBar actionBar = getActionBar();
		// Sets the title each time the menu is prepared; returning true keeps the menu displayed.
		actionBar.setTitle(getResources().getString(R.string.ctb_app_settings));
		return true;
	}

	@Override
	protected void onRestart() {
		/* Splash Screen implementation */
		UIUtility.showSplashActivityOnSwitch(this);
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
		// Clears the background flag set by onPause or onStop and resets mobi_reportholder.
		editor.putBoolean("application_background", false);
		editor.putBoolean("mobi_reportholder", false);
		editor.commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same "option" key that onCreate reads back.
		outState.putInt("option", dtlState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * mobi application background saving Stop time for application background
	 */

	@Override
	protected void onStop() {
		super.onStop();

		if (getApplicationContext() != null) {
			// When MobiContext reports paused, onStop does nothing more; otherwise it repeats
			// onPause's timestamp and background flag.
			if (((MobiContext) getApplicationContext()).isPaused()) {
				return;
			}
			MobiContext context = (MobiContext) getApplicationContext();
			// set the saved timeout stamp to the current time
			long currentTime = System.currentTimeMillis();
			context.setPwdTimeout(currentTime);

			Utility.isAppInBackground(getApplicationContext());

			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("application_background", true);
			editor.commit();

		}

	}

	@Override
	public void settinglistSelected(int option) {
		// Records the option first so that a later save or rotation restores it.
		dtlState = option;

		SettingsDetailFragment detailsFrag = new SettingsDetailFragment();
		Bundle detailsDataBundle = new Bundle();
		detailsDataBundle.putInt("option", option);
		detailsFrag.setArguments(detailsDataBundle);

		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// settingdtlFrag's id is the id of the container it was placed in, so this replaces
		// whatever occupies the right pane; the field then points at the new fragment so the next
		// selection targets it. E.g. option 1 fades in viewing options.
		fragmentTransaction.replace(settingdtlFrag.getId(), detailsFrag);
		settingdtlFrag = detailsFrag;
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.commit();
	}

}
