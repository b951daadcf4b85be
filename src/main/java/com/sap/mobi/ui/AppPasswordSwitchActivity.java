/*
 * Acts as the screen shown when returning to the app. When a password is enabled and a hash is
 * stored, it shows a password field and accepts an entry only if the data vault unlocks with it.
 * On success it restarts the intent held in MobiContext and clears its pause and background flags,
 * and repeated failures escalate up to wiping app data. Otherwise it shows the splash for about
 * 2.5 seconds and opens HomeActivity. The lifecycle callbacks keep the "application_background"
 * preference and MobiContext flags current, and onDestroy releases the splash bitmaps.
 */
package com.sap.mobi.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.DataVaultHelper;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.Arrays;

/**
 * Switch activity that asks for the app password before returning to the application.
 * 
 */

public class AppPasswordSwitchActivity extends FragmentActivity {

	/**
	 * Assigned in onCreate and shared by all instances together with sdmLogger.
	 */
	private static String TAG;
	private static SDMLogger sdmLogger;

	private EditText enteredPwd;

	/**
	 * Counts failed unlock attempts for this instance and drives the escalation in
	 * checkAppPassword.
	 */
	private int numTries = 0;

	ImageView splashImage = null;
	FrameLayout splashLayout = null;

	/**
	 * Checks the app password entered by the user by unlocking the data vault with it.
	 * 
	 * @param appPwd	String containing the stored hash of the app password.
	 */
	private void checkAppPassword(String appPwd) {
		// Accept or reject depends only on unlockVault called with the typed characters.
		CryptoFile cryptoFile = new CryptoFile(getApplicationContext());
		char[] encryptedText = new char[enteredPwd.getText().length()];
		enteredPwd.getText().getChars(0, enteredPwd.getText().length(),
				encryptedText, 0);

		try {
			cryptoFile.decryptInformation(encryptedText,
					appPwd);
		} catch (Exception e) {
			sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
		// Clear the copied password characters
		if (encryptedText.length > 0) {
			Arrays.fill(encryptedText, '0');
		}
		
		if (DataVaultHelper.getInstance(getApplicationContext()).unlockVault(
				Utility.fetchCharArrayFromText(enteredPwd))) {
			// On success the vault timeout is set to the maximum, the pending intent (if any) is
			// started, the typed password is stored in MobiContext, and the activity finishes.
			DataVaultHelper.getInstance(this.getApplicationContext())
					.setPasswordTimeout(Integer.MAX_VALUE);
			Intent intent = ((MobiContext)this.getApplicationContext())
					.getIntent();
			if (intent != null) {
				startActivity(intent);
			}
			((MobiContext)this.getApplicationContext()).setAppPwd(Utility
					.fetchCharArrayFromText(enteredPwd));
			((MobiContext)this.getApplicationContext()).setBackPressed(false);
			((MobiContext)this.getApplicationContext())
					.setSwitchActivityShown(false);
			((MobiContext)this.getApplicationContext()).setPaused(false);
			((MobiContext)this.getApplicationContext())
					.setAppInBackgroundFromSplash(false);
		} else {
			enteredPwd.setText("");
			// Attempts 1–3 only flag the field; 4–8 show AppPwdInvalidDialogFragment with the
			// count; 9 shows OfflineAlertDialogFragment; each returns without finishing. The tenth
			// failure wipes app data and opens Home as a new task with the stack cleared.
			numTries++;
			if (numTries < 10) {
				if (numTries <= 3) {
					enteredPwd
							.setBackgroundResource(R.drawable.textfield_error_focused);
				} else if (numTries == 9) {
					OfflineAlertDialogFragment offlineDialog = new OfflineAlertDialogFragment(
							54);

					offlineDialog.show(getSupportFragmentManager(),
							"app_pwd_dialog");
				} else {
					AppPwdInvalidDialogFragment invalidPwdDialog = new AppPwdInvalidDialogFragment(
							numTries);

					invalidPwdDialog.show(getSupportFragmentManager(),
							"app_pwd_dialog");
				}
				// Stay on this screen for another attempt
				return;
			} else {
				Utility.clearAppData(getApplicationContext());
				Intent intentHome = new Intent(this, HomeActivity.class);
				intentHome
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentHome);
			}
		}
		// Reached only after a successful unlock or after the wipe.
		finish();
	}

	/**
	 * Unbinds the drawable elements from the respective views
	 * 
	 * @param view
	 *            View for which the drawable binding needs to be removed
	 */
	private void unBindDrawables(View view) {
		// Recycles bitmap backgrounds, detaches drawable callbacks, recurses into children and
		// then removes them; AdapterView subclasses throw UnsupportedOperationException from
		// removeAllViews, which is logged.
		if (view.getBackground() != null) {
			if (view.getBackground() instanceof BitmapDrawable) {
				((BitmapDrawable) view.getBackground()).getBitmap().recycle();

			}
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unBindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try {
				((ViewGroup) view).removeAllViews();
			} catch (UnsupportedOperationException e) {
				sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
			}
		}
	}

	/**
	 * The empty override means the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
		// Back is disabled for App password activity
	}

	@Override
	public void onConfigurationChanged(final Configuration curConfig) {
		super.onConfigurationChanged(curConfig);
		// Checks the orientation of the screen
		if (curConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			splashImage
					.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.splashscreen_landscape));
		}
		// Checks the orientation of the screen
		if (curConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			splashImage
					.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.splashscreen_portrait));
		}
		// Re-applies the error background after a failed attempt, so the hint survives an
		// orientation switch.
		if (numTries != 0) {
			enteredPwd
					.setBackgroundResource(R.drawable.textfield_error_focused);
		}

	}

	/**
	 * Method called when the activity is first created.
	 * 
	 * @param savedInstanceState	Bundle containing any saved state of the application
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		TAG = getPackageName()
				+ "." + this.getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(getApplicationContext());
		sdmLogger.i(TAG, "AppPasswordSwitchActivity started");
		setContentView(R.layout.app_pwd_switch_layout);
		splashLayout = (FrameLayout) findViewById(R.id.apsl_splashlayout);
		splashImage = (ImageView) findViewById(R.id.apsl_ImageView01);

		// Checks the orientation of the screen
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			splashImage
					.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.splashscreen_landscape));
		}
		
		// Checks the orientation of the screen
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			splashImage
					.setImageBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.splashscreen_portrait));
		}
		final AppPasswordAdapter appPwdAdapter = new AppPasswordAdapter(
				this.getApplicationContext());
		final String appPwdHash = appPwdAdapter.getHashAppPwd();
		boolean isAppPwdEnabled = appPwdAdapter.isAppPwdEnabled();
		// Enable App Password on respective screen
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		// A set "is_mail" flag causes one asset deletion and is then cleared.
		if (preferences.getBoolean("is_mail", false)) {
			UIUtility.deleteAssets(this.getApplicationContext());
			editor.putBoolean("is_mail", false);
			editor.commit();
		}
		// The lock path needs both the enabled flag and a non-empty hash; otherwise the splash
		// path runs.
		if (isAppPwdEnabled && appPwdHash.length() != 0) {
			LinearLayout apLayout = (LinearLayout) findViewById(R.id.apppwd_layout);
			apLayout.setVisibility(View.VISIBLE);
			enteredPwd = (EditText) findViewById(R.id.apppwd_text);
			enteredPwd.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key-down Enter triggers a check, so the matching key-up does not
					// check a second time.
					if ((keyCode == KeyEvent.KEYCODE_ENTER)
							&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
						checkAppPassword(appPwdHash);
						return true;
					}
					return false;
				}
			});
			Button loginButton = (Button) findViewById(R.id.login);
			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					checkAppPassword(appPwdHash);
				}
			});
		} else {
			findViewById(R.id.apppwd_layout).setVisibility(View.GONE);
			// Sleeps in 100 ms steps until 2500 ms (25 steps); an interrupt stops the wait early,
			// and finally still starts HomeActivity and finishes.
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						int waited = 0;
						// Show the splash screen for a while before going home
						while (waited < 2500) {
							try {
								Thread.sleep(100);
								waited += 100;
							} catch (InterruptedException e) {
								sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
								break;
							}
						}

					} finally {

						Intent intent = new Intent(AppPasswordSwitchActivity.this,
								HomeActivity.class);
						
						startActivity(intent);
						finish();
					}
				}
			};
			thread.start();
		}
	}

	@Override
	protected void onDestroy() {
		((MobiContext)this.getApplicationContext()).setIntent(null);
		if (splashImage != null) {
			// Recycles the background bitmap only when it has not already been recycled.
			if (splashImage.getBackground() != null && !((BitmapDrawable) splashImage.getBackground()).getBitmap().isRecycled()) {
				((BitmapDrawable) splashImage.getBackground()).getBitmap()
						.recycle();
				splashImage.setImageBitmap(null);
				splashImage.getBackground().setCallback(null);
			}
		}
		unBindDrawables(splashLayout);
		splashImage = null;
		splashLayout = null;
		System.gc();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	    Utility.isAppInBackground(getApplicationContext());
	    // While the lock screen is marked as shown, pausing also records that the app went to
	    // background from the splash.
	    if (((MobiContext)this.getApplicationContext()).isSwitchActivityShown()){
	    	((MobiContext)this.getApplicationContext()).setAppInBackgroundFromSplash(true);
	    }

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
		editor.putBoolean("application_background", true);
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		UIUtility.showSplashActivityOnSwitch(this);

	    if (Utility.shouldShowCCSL(getApplicationContext(), this)){
	    	UIUtility.showCCSLDialog(this);
	    }

		// Resuming clears both the background marker and "mobi_reportholder".
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
		editor.putBoolean("application_background", false);
		editor.putBoolean("mobi_reportholder", false);
		editor.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (this.getApplicationContext() != null) {
			// Writes the background marker only while MobiContext is not flagged as paused.
			if (!((MobiContext)this.getApplicationContext()).isPaused()) {
				Utility.isAppInBackground(getApplicationContext());
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(this.getApplicationContext()).edit();
				editor.putBoolean("application_background", true);
				editor.commit();
			}
		}
	}

}
