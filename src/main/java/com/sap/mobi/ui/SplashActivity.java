/*
 * Shows the launch screen with its version and build labels, then gates entry to the app behind an
 * optional app password before moving on to the next screen. onCreate locks the data vault and
 * prunes old sample data. It then either unlocks the vault with the device's ANDROID_ID and starts
 * a 2.5-second timer thread, or shows a password field whose Enter key and login button call
 * checkAppPassword. A correct password turns a default setup into a user-set one, upgrades the
 * database when flagged, and hands off to showQuickHints; a wrong one goes to
 * invalidPasswordEntered, which counts tries and clears app data on the tenth. Both paths choose
 * HomeActivity, QuickRefActivity or a background decryption run from the "display_help" and
 * "cipherdone" preferences and the database helper's upgrade flag. The decryption thread posts to
 * mHandler, which drives the "CipherDoc_Update" progress dialog and opens QuickRefActivity when it
 * finishes.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.DataVaultHelper;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.providers.MobiDbHelper;
import com.sap.mobi.threads.WebiDbDecryptionThread;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.PRNGFixes;
import com.sap.mobi.utils.TTLManager;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * Splash screen activity .
 */

public class SplashActivity extends FragmentActivity {

    /* Thread that decrypts the Webi documents */
    private WebiDbDecryptionThread mDecryptThread;

    /**
     * Background view that onConfigurationChanged and onCreate swap between the landscape and
     * portrait splash drawables; onDestroy clears it and sets it to null.
     */
    ImageView mSplashImage = null;
    /**
     * Root layout whose whole view tree unBindDrawables walks in onDestroy.
     */
    FrameLayout mSplashLayout = null;
    /**
     * Created in onCreate on the main thread, so messages from the decryption thread are handled
     * on the UI thread and can touch the dialog and start activities.
     */
    private Handler mHandler;
    /**
     * One-based index of the next upgraded document shown in the progress text. It is static, so
     * it survives a recreated activity until a what == 3 message resets it to 1.
     */
    private static int DOC_NUMBER = 1;
    /**
     * Total document count, as a string, taken from the what == 1 message and reused in every
     * later what == 2 progress message.
     */
    private String mnumber_of_docs;
    /**
     * Rebuilt in each onCreate from the package and class name; shared by every log call here,
     * including those from the timer thread.
     */
    private static String TAG;

    private static SDMLogger sdmLogger;

    private EditText mEnteredPwd;
    /**
     * Progress dialog added by showProgessDialog and looked up again by tag in mHandler, so it can
     * be found even after the fragment manager has recreated it.
     */
    CustomProgressDialogFragment mProgressDialog;

    /**
     * Dismisses only when the dialog exists and is visible; allowing state loss keeps the call
     * from throwing if it arrives after the activity state is saved.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isVisible()) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Back is ignored unless this is the only activity counted in the app; in that case the
     * splash-shown flag is cleared before the default back handling runs.
     */
    @Override
    public void onBackPressed() {

        if (Utility.getNumActivties(getApplicationContext()) == 1) {
            ((MobiContext) getApplicationContext()).setSplashShown(false);
            super.onBackPressed();
        }
    }

    /**
     * Handles rotation without recreating the activity: it reapplies the splash drawable for the
     * new orientation and keeps the red error background on the password field while any failed
     * tries are on record.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /** Show orientation specific images depending on device orientation. */

        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.mSplashImage.setBackgroundResource(R.drawable.splashscreen_landscape);
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.mSplashImage.setBackgroundResource(R.drawable.splashscreen_portrait);
        }

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int num_tries = mPrefs.getInt("num_tries", 0);
        if (num_tries != 0) {
            mEnteredPwd.setBackgroundResource(R.drawable.textfield_error_focused);
        }

    }

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The no-title feature has to be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; only a device that UIUtility reports as a Honeycomb
        // tablet may rotate.
        if (!UIUtility.isHoneycombTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        TAG = getPackageName() + "." + this.getClass().getName() + " :::: ";
        sdmLogger = SDMLogger.getInstance(getApplicationContext());
        sdmLogger.i(TAG, "Splash Activity started");
        setContentView(R.layout.splashscreen);
        TextView mVersion = (TextView) findViewById(R.id.version);

        TextView mBuild = (TextView) findViewById(R.id.build);

        mSplashLayout = (FrameLayout) findViewById(R.id.splashlayout);

        mSplashImage = (ImageView) findViewById(R.id.ImageView01);
        sdmLogger.i(TAG, getResources().getString(R.string.versionNumber));
        sdmLogger.i(TAG, getResources().getString(R.string.buildNumber));
        // Applied before any vault or crypto work later in this method.
        PRNGFixes.apply();

        ((MobiContext) getApplicationContext()).setSplashShown(true);

        // Lock the vault,on restarting the application

        DataVaultHelper.getInstance((MobiContext) getApplicationContext()).lockVault();

        ((MobiContext) getApplicationContext()).setSwitchActivityShown(true);

        mVersion.setText(getResources().getString(R.string.version) + " "
                + getResources().getString(R.string.versionNumber));

        // One preferences instance and editor are shared by the handler, the timer thread and the
        // asset cleanup below, so their commits all go to the same default preferences.
        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final SharedPreferences.Editor prefsEditor = mPrefs.edit();

        // A set "is_mail" flag causes a single asset deletion; the flag is cleared right away so
        // later launches skip it.
        if (mPrefs.getBoolean("is_mail", false)) {
            UIUtility.deleteAssets(getApplicationContext());
            prefsEditor.putBoolean("is_mail", false);
            prefsEditor.commit();
        }

        // Three message codes come from the decryption thread: 1 carries the document count and
        // marks the run "partial", 2 advances the per-document progress, and 3 marks it
        // "completed" and moves on.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Completion: reset the counter for a later run, close the dialog, and persist
                // "completed" so the next launch no longer restarts decryption.
                if (msg.what == 3) {
                    DOC_NUMBER = 1;
                    dismissProgressDialog();
                    prefsEditor.putString("cipherdone", "completed");
                    prefsEditor.commit();
                    final Intent projectIntent = new Intent(SplashActivity.this, QuickRefActivity.class);
                    SplashActivity.this.startActivity(projectIntent);
                    finish();
                } else if (msg.what == 1) {
                    prefsEditor.putString("cipherdone", "partial");
                    prefsEditor.commit();
                    mnumber_of_docs = (String) msg.obj;
                    mProgressDialog = (CustomProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(
                            "CipherDoc_Update");
                    if (null != mProgressDialog) {
                        mProgressDialog.updateStepMessage(getResources().getString(R.string.splash_docs_to_be_upgraded,
                                mnumber_of_docs));
                    }
                } else if (msg.what == 2) {
                    mProgressDialog = (CustomProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(
                            "CipherDoc_Update");
                    if (null != mProgressDialog) {
                        mProgressDialog.updateStepMessage(getResources().getString(
                                R.string.splash_number_of_docs_upgraded, String.valueOf(DOC_NUMBER), mnumber_of_docs));
                    }
                    DOC_NUMBER++;
                }
            }
        };

        // Once updateSampleData has removed the old samples it sets "update_offline", so the
        // cleanup runs at most once per install.
        Boolean isUpdateAssetsNotReq = mPrefs.getBoolean("update_offline", false);
        if (!isUpdateAssetsNotReq) {
            updateSampleData(mPrefs, isUpdateAssetsNotReq);
        }

        final Boolean displayHelp = mPrefs.getBoolean("display_help", false);

        // Picks the initial splash drawable; later rotations are handled in
        // onConfigurationChanged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.mSplashImage.setBackgroundResource(R.drawable.splashscreen_landscape);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.mSplashImage.setBackgroundResource(R.drawable.splashscreen_portrait);
        }

        // The build label is the first line of the version.txt asset, or the buildNumber string if
        // that asset is empty. The first line of changelist.txt, or the changeListNumber string,
        // is then appended in parentheses.
        try {
            final StringBuilder mVersionMessage = new StringBuilder();
            final AssetManager mAssetManager = getResources().getAssets();
            final InputStream mBuildNumber = mAssetManager.open("version.txt");
            // available() returning 0 is treated as an empty asset, so the string resource
            // fallback is used.
            if (mBuildNumber.available() != 0) {
                final BufferedReader mBuildReader = new BufferedReader(new InputStreamReader(mBuildNumber, "UTF-8"));
                final String mBuildText = mBuildReader.readLine();

                // A file that has content but no line leaves the build label unset.
                if (mBuildText != null) {
                    mVersionMessage.append(getResources().getString(R.string.build)).append(" ")
                    .append(mBuildText.trim());
                    mBuild.setText(mVersionMessage.toString());
                }
            } else {
                mVersionMessage.append(getResources().getString(R.string.build)).append(" ")
                .append(getResources().getString(R.string.buildNumber));
                mBuild.setText(mVersionMessage.toString());
            }
            mBuildNumber.close();

            final StringBuilder mChangeListNo = new StringBuilder();
            final InputStream mChangeNoFile = mAssetManager.open("changelist.txt");

            if (mChangeNoFile.available() != 0) {
                final BufferedReader mReader = new BufferedReader(new InputStreamReader(mChangeNoFile, "UTF-8"));

                final String mChangeNo = mReader.readLine();
                if (mChangeNo != null) {
                    mChangeListNo.append(" ").append("(").append(mChangeNo.trim()).append(")");
                    mBuild.append(mChangeListNo.toString());
                }
            } else {
                mChangeListNo.append(" ").append("(").append(getResources().getString(R.string.changeListNumber))
                .append(")");
                mBuild.append(mChangeListNo.toString());
            }
            mChangeNoFile.close();
        } catch (final FileNotFoundException e) {
            sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            final StringBuilder mBuilds = new StringBuilder();
            mBuilds.append(getResources().getString(R.string.build)).append(" ")
            .append(getResources().getString(R.string.buildNumber)).append(" ").append("(")
            .append(getResources().getString(R.string.changeListNumber)).append(")");
            mBuild.setText(mBuilds.toString());
        } catch (final IOException e) {
            sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            final StringBuilder mBuilds = new StringBuilder();
            mBuilds.append(getResources().getString(R.string.build)).append(" ")
            .append(getResources().getString(R.string.buildNumber)).append(" ").append("(")
            .append(getResources().getString(R.string.changeListNumber)).append(")");
            mBuild.setText(mBuilds.toString());
        }

        // SDK version 8 is not supported.
        // need to show message and quit.
        if (Constants.sdkVersion == Build.VERSION_CODES.FROYO) {
            // On that platform level the only path is this dialog, whose OK button finishes the
            // activity; no password screen or timer is set up.
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getApplicationInfo().loadLabel(getPackageManager()));
            alert.setMessage(getResources().getString(R.string.osdeprecated));
            alert.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            final AlertDialog alertDialog = alert.create();
            alertDialog.show();
        } else {
            // Decides which password flow runs: false means no password has yet been confirmed
            // through checkAppPassword, true means the user's own password guards the vault.
            Boolean isAppPwdSetByUser = mPrefs.getBoolean("PasswordSetByUser", false);

            // Holds the splash for 25 sleeps of 100 ms (2500 ms), then picks the next screen.
            // Because the choice is made in finally, an interrupt cuts the wait short but still
            // moves on.
            final Thread mTimerLoading = new Thread() {
                @Override
                public void run() {
                    try {
                        int mWaited = 0;
                        while (mWaited < 2500) {
                            sleep(100);
                            mWaited += 100;
                        }
                    } catch (final InterruptedException e) {
                        sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    } finally {

                        // The routing matches showQuickHints: help enabled with no pending upgrade
                        // or partial run goes to HomeActivity, a pending upgrade or partial run
                        // starts decryption, and anything else opens QuickRefActivity.
                        final String cipherdone = mPrefs.getString("cipherdone", null);
                        if (displayHelp && !((MobiContext) getApplicationContext()).getMobiDbHelper().isUpgrade()
                                && ((cipherdone == null) || !cipherdone.equals("partial"))) {
                            final Intent homeactivity = new Intent(SplashActivity.this, HomeActivity.class);
                            startActivity(homeactivity);
                            finish();
                        } else {
                            if (((MobiContext) getApplicationContext()).getMobiDbHelper().isUpgrade()
                                    || (cipherdone != null && cipherdone.equals("partial"))) {
                                // Nothing here finishes the activity; the handler's what == 3
                                // branch does that once decryption ends.
                                mDecryptThread = new WebiDbDecryptionThread(mHandler,
                                        (MobiContext) getApplicationContext());

                                mDecryptThread.start();
                                showProgessDialog(getResources().getString(R.string.splash_upgrade_docs));
                            } else {
                                final Intent projectIntent = new Intent(SplashActivity.this, QuickRefActivity.class);
                                startActivity(projectIntent);
                                finish();
                            }
                        }
                    }

                }
            };

            // Default setup: the vault is opened without a password and given the largest timeout,
            // stored hashes and keys are cleared, and the device ANDROID_ID becomes the in-memory
            // app password.
            if (isAppPwdSetByUser == false) {

                // Unlock the vault without a password

                DataVaultHelper.getInstance(getApplicationContext()).unlockVault(null);
                DataVaultHelper.getInstance(getApplicationContext()).setPasswordTimeout(Integer.MAX_VALUE);
                Utility.deleteUserEnteredPassHash();

                DataVaultHelper.getInstance(getApplicationContext()).setKey("AppPasswordKey", null);
                DataVaultHelper.getInstance(getApplicationContext()).setKey("AppPassword", null);
                ((MobiContext) getApplicationContext()).setAppPwd(Settings.Secure.getString(
                        getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID).toCharArray());

                /*
                 * Re-encrypt the passphrase if a random key was generated but no UUID is stored
                 */

                final Boolean keyExists = mPrefs.getBoolean("RandomKeyGenerated", false);
                // Re-encryption runs only when a random key was generated earlier but no UUID can
                // be read back.
                final String uuid = Utility.getUUID(getApplicationContext());
                if (keyExists && uuid == null) {
                    Utility.reEncryptPassPhrase(getApplicationContext());
                }
                final AppPasswordAdapter pwdAdapter = new AppPasswordAdapter(getApplicationContext());

                // The stored hash is taken from the database helper when it flags a required app
                // password, and from AppPasswordAdapter otherwise; validateAppPassword follows the
                // same split.
                boolean isAppPwdRequired = ((MobiContext) getApplicationContext()).getMobiDbHelper().isAppPwdRequired();

                String appPassword;
                if (isAppPwdRequired) {
                    appPassword = ((MobiContext) getApplicationContext()).getMobiDbHelper().getHashAppPwd(null);
                } else {
                    appPassword = pwdAdapter.getHashAppPwd();
                }

                // Captured by the listeners below and passed to checkAppPassword as the stored
                // value for comparison.
                final char[] appPwd = appPassword.toCharArray();

                // With the PIN disabled, or no stored hash (length 0), the password field is
                // hidden and the timer moves on by itself.
                if (!pwdAdapter.isAppPwdEnabled() || appPwd.length == 0) {
                    (findViewById(R.id.apppwd_layout)).setVisibility(View.GONE);
                    mTimerLoading.start();
                } else {

                    // Clear the activity paused flag.
                    ((MobiContext) getApplicationContext()).setPaused(false);
                    ((LinearLayout) findViewById(R.id.apppwd_layout)).setVisibility(View.VISIBLE);

                    mEnteredPwd = (EditText) findViewById(R.id.apppwd_text);
                    final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Opens the soft keyboard so the PIN can be typed at once.
                    manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    mEnteredPwd.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Only the key-down of Enter triggers a check, so one press is not
                            // handled twice; returning true consumes Enter so the field gets no
                            // newline.
                            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                                checkAppPassword(appPwd, false);
                                return true;
                            }
                            return false;
                        }
                    });
                    // The login button runs the same check as Enter.
                    final Button mLoginView = (Button) findViewById(R.id.login);
                    mLoginView.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View arg0) {
                            checkAppPassword(appPwd, false);
                        }
                    });
                }

            } else {
                // Clear the activity paused flag.
                ((MobiContext) getApplicationContext()).setPaused(false);
                ((LinearLayout) findViewById(R.id.apppwd_layout)).setVisibility(View.VISIBLE);
                // User-set password: no stored value is passed, because validateAppPassword checks
                // the input through Utility.validatePasswordForCipheyKey instead.
                mEnteredPwd = (EditText) findViewById(R.id.apppwd_text);
                final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                mEnteredPwd.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            checkAppPassword(null, true);
                            return true;
                        }
                        return false;
                    }
                });
                final Button mLoginView = (Button) findViewById(R.id.login);
                mLoginView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View arg0) {
                        checkAppPassword(null, true);
                    }
                });
            }

        }
    }

    /**
     * Clears the switch-activity flag, then releases the splash bitmaps before the superclass
     * teardown. System.gc() is only a hint to the runtime.
     */
    @Override
    protected void onDestroy() {
        ((MobiContext) getApplicationContext()).setSwitchActivityShown(false);
        /** Unbind Drawables of UI elements */
        if (mSplashImage != null) {
            mSplashImage.setImageDrawable(null);
        }
        unBindDrawables(mSplashLayout);
        mSplashImage = null;
        mSplashLayout = null;
        System.gc();

        super.onDestroy();

    }

    /** UnBind drawables of UI */
    private void unBindDrawables(View view) {

        // Only BitmapDrawable backgrounds are removed; other backgrounds stay. Children are
        // handled depth-first before their parent group is emptied.
        if (view.getBackground() != null) {
            if (view.getBackground() instanceof BitmapDrawable) {
                view.setBackgroundDrawable(null);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unBindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // Some ViewGroups, such as AdapterView, throw UnsupportedOperationException from
            // removeAllViews; this is logged and the unbinding goes on.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (final UnsupportedOperationException e) {
                sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
    }

    /**
     * This method shows a non-cancelable progress dialog with a message.
     *
     * @param message
     *            The message to be displayed
     */
    public void showProgessDialog(String message) {
        // Marks that a background run is in progress before the dialog appears.
        Utility.setRunningRequired(true);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The "CipherDoc_Update" tag is the key mHandler uses to find this dialog. Committing with
        // state loss allowed lets this run even if the activity has already saved its state.
        mProgressDialog = new CustomProgressDialogFragment(message);
        mProgressDialog.setAction(86);
        ft.add(mProgressDialog, "CipherDoc_Update");
        ft.commitAllowingStateLoss();
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCancelBtnShowState(false);

    }

    /**
     * Validates the entered app password and continues the launch when it matches.
     */

    private void checkAppPassword(char[] appPwd, boolean isAppPwdSetByUser) {

        // Flow: validate, then on success store the entered password, reset the try count, promote
        // a default setup to a user-set one, run any pending database upgrade, route onward, and
        // finally wipe the array; on failure record the wrong try.
        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        final boolean appPwdMatched = validateAppPassword(appPwd, isAppPwdSetByUser);

        if (appPwdMatched) {
            Utility.deleteUserEnteredPassHash();
            DataVaultHelper.getInstance(getApplicationContext()).setKey("AppPasswordKey", null);
            DataVaultHelper.getInstance(getApplicationContext()).setKey("AppPassword", null);
            // The password is read from the field again instead of reusing the validated copy; the
            // resulting array is wiped by Utility.cleanPwd at the end.
            final char[] appPwdNew = Utility.fetchCharArrayFromText(mEnteredPwd);
            ((MobiContext) getApplicationContext()).setAppPwd(appPwdNew);
            // The key is fetched before the vault password changes below; in the default case it
            // is then passed to Utility.encryptCipherKey.
            final String uuid = Utility.fetchMobidbKey(getApplicationContext());

            // On successful login reset the number of tries to zero
            // in
            // preferences.

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("num_tries", 0);
            editor.commit();

            /*
             * On entering a App PIN successfully in the default case, set the App Password in the vault.
             */
            if (isAppPwdSetByUser == false) {

                // Moves the vault from no password to the entered one, and records
                // "PasswordSetByUser" so later launches take the user-set branch of onCreate.
                DataVaultHelper.getInstance(getApplicationContext()).changePassword(null, appPwdNew);

                final SharedPreferences.Editor ed = mPrefs.edit();
                ed.putBoolean("PasswordSetByUser", true);
                ed.commit();

                Utility.encryptCipherKey(getApplicationContext(), uuid);
            }

            /* If db upgrade required, run the upgrade */
            if (((MobiContext) getApplicationContext()).getMobiDbHelper().isAppPwdRequired()) {
                ((MobiContext) getApplicationContext()).getMobiDbHelper().upgradeDatabase(appPwdNew);
                ((MobiContext) getApplicationContext()).getMobiDbHelper().setAppPwdRequired(false);
            }

            // In the default case, help-enabled routing also starts decryption, because
            // isAppPwdSetByUser is false.
            showQuickHints(mPrefs, isAppPwdSetByUser);
            final TTLManager ttlmgr = new TTLManager(getApplicationContext());
            // If expired documents were removed and a connection activity is alive, that activity
            // opens HomeActionBarActivity with "is_sample_home" false.
            boolean docDeleted = ttlmgr.removeExpiredDocument();
            if (docDeleted && ((MobiContext) getApplicationContext()).getConnectionActivity() != null) {
                final Intent homeIntent = new Intent(SplashActivity.this, HomeActionBarActivity.class);
                homeIntent.putExtra("is_sample_home", false);
                ((MobiContext) getApplicationContext()).getConnectionActivity().startActivity(homeIntent);
            }

            Utility.cleanPwd(appPwdNew);

        } else {
            invalidPasswordEntered(mPrefs);
        }
    }

    /** Starts the document decryption or, if not needed, the given activity. */
    private void decryptWebiDocsOrStartActivity(boolean decrypt, Intent intent) {
        // When decrypt is true the intent is not used. The handler later opens QuickRefActivity
        // and finishes, so decryption always ends on that screen.
        if (decrypt) {
            mDecryptThread = new WebiDbDecryptionThread(mHandler, (MobiContext) getApplicationContext());
            mDecryptThread.start();
            showProgessDialog(getResources().getString(R.string.splash_upgrade_docs));
        } else {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Children are deleted first, because File.delete does not remove a directory that still has
     * contents; delete results are not checked.
     */
    private void deleteFiles(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    /**
     * Clears the field and saves the incremented count before choosing feedback, so the count
     * survives a restart.
     */
    private void invalidPasswordEntered(SharedPreferences mPrefs) {
        mEnteredPwd.setText("");

        /* If the user enters Wrong password - count the number of wrong tries upto 10 */

        int num_tries = mPrefs.getInt("num_tries", 0);
        num_tries = num_tries + 1;
        SharedPreferences.Editor editor2 = mPrefs.edit();
        editor2.putInt("num_tries", num_tries);
        editor2.commit();

        /*
         * Highlight the field for the first three wrong tries, show a dialog after that and clear the app data on
         * the tenth.
         */
        if (num_tries < 10) {

            // For example, tries 1 to 3 only highlight the field; tries 4 to 8 show
            // AppPwdInvalidDialogFragment with the count; try 9 shows OfflineAlertDialogFragment;
            // try 10 and above falls to the else branch.
            if (num_tries <= 3) {
                mEnteredPwd.setBackgroundResource(R.drawable.textfield_error_focused);
            } else if (num_tries == 9) {
                final OfflineAlertDialogFragment alertDialog = new OfflineAlertDialogFragment(54);
                alertDialog.show(getSupportFragmentManager(), "app_pwd_dialog");
            } else {
                final AppPwdInvalidDialogFragment passwordDialog = new AppPwdInvalidDialogFragment(num_tries);
                passwordDialog.show(getSupportFragmentManager(), "app_pwd_dialog");
            }
        } else {
            // Clears all app data and restarts at HomeActivity as the root of a new task.
            Utility.clearAppData(getApplicationContext());
            final Intent mIntent = new Intent(SplashActivity.this, HomeActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
            this.finish();
        }
    }

    /**
     * Uses the same preference and upgrade checks as the timer thread. In the help branch
     * decryption starts only in the default case; otherwise decryption runs only for a pending
     * upgrade or a "partial" run.
     */
    private void showQuickHints(SharedPreferences mPrefs, boolean isAppPwdSetByUser) {
        final String cipherdone = mPrefs.getString("cipherdone", null);
        final boolean displayHelp = mPrefs.getBoolean("display_help", false);
        // Opens the writable database before the upgrade flag is read below.
        MobiDbHelper.getInstance((MobiContext) getApplicationContext()).getMyWritableDatabase();
        if (displayHelp && !((MobiContext) getApplicationContext()).getMobiDbHelper().isUpgrade()
                && (cipherdone == null || !cipherdone.equals("partial"))) {
            decryptWebiDocsOrStartActivity(!isAppPwdSetByUser, new Intent(this, HomeActivity.class));
        } else {
            decryptWebiDocsOrStartActivity(((MobiContext) getApplicationContext()).getMobiDbHelper().isUpgrade()
                    || (cipherdone != null && cipherdone.equals("partial")),
                    new Intent(this, QuickRefActivity.class));
        }
    }

    /** Removes the old sample documents once after an update. */
    private void updateSampleData(SharedPreferences mPrefs, boolean isUpdateAssetsNotReq) {
        // Works only when a "sample" directory exists under the app database path. Samples are
        // removed only when the installed versionCode is above 7; if the package lookup fails,
        // versionCode stays 0 and nothing is deleted.
        if (new File(Utility.getDatabasePath(getApplicationContext()) + "/sample").exists()) {
            final File sampleDir = new File(getDatabasePath("MobiSampleDocument1").getParent() + "//sample");
            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                sdmLogger.e(TAG, "e=" + e);
            }
            // The caller passes this flag only when it is false, so in practice the versionCode
            // test alone decides.
            if (versionCode > 7 && !isUpdateAssetsNotReq) {
                final String sample1 = sampleDir.getAbsolutePath() + "/MobiSampleDocument1";
                final String sample2 = sampleDir.getAbsolutePath() + "/MobiSampleDocument2";
                final String sample3 = sampleDir.getAbsolutePath() + "/MobiSampleDocument3";
                // The three sample databases are deleted by name through the Context API. The flag
                // is then saved, and the whole sample directory is removed recursively.
                deleteDatabase(sample1);
                deleteDatabase(sample2);
                deleteDatabase(sample3);
                final SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("update_offline", true);
                editor.commit();
                final String samplePath = sampleDir.getAbsolutePath();
                deleteFiles(new File(samplePath));
            }
        }
    }

    /**
     * In the user-set case the check goes to Utility.validatePasswordForCipheyKey. Otherwise a
     * hash is derived from the input and compared with the hash of the stored value, and any
     * failure gives false.
     */
    private boolean validateAppPassword(char[] appPwd, boolean isAppPwdSetByUser) {

        if (isAppPwdSetByUser) {

            final char[] pwd = Utility.fetchCharArrayFromText(mEnteredPwd);

            return Utility.validatePasswordForCipheyKey(pwd, getApplicationContext());

        }
        // Copies the input straight from the Editable into a char array, so the decrypt path does
        // not need the password as a String.
        final char[] enteredPwd = new char[mEnteredPwd.getText().length()];
        mEnteredPwd.getText().getChars(0, mEnteredPwd.getText().length(), enteredPwd, 0);
        final boolean isAppPwdRequired = ((MobiContext) getApplicationContext()).getMobiDbHelper().isAppPwdRequired();
        String pwdSHA256 = null;
        if (isAppPwdRequired) {
            // This path does pass the input as a String to the database helper to get its hash.
            pwdSHA256 = ((MobiContext) getApplicationContext()).getMobiDbHelper().getHashAppPwd(
                    mEnteredPwd.getText().toString());
        } else {
            final CryptoFile cryptoFile = new CryptoFile(getApplicationContext());
            try {
                // A decryption exception is logged and leaves pwdSHA256 null, which makes the
                // method return false.
                pwdSHA256 = cryptoFile.decryptInformation(enteredPwd, Utility.convertToString(appPwd));
            } catch (final Exception e) {
                sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        // Wipe the entered password from memory
        if (enteredPwd.length > 0) {
            // Overwrites the copied characters once they are no longer needed.
            Arrays.fill(enteredPwd, '0');
        }
        // A match requires a non-null derived value equal to the AppPasswordAdapter hash of the
        // stored value.
        return pwdSHA256 != null && pwdSHA256.equals(AppPasswordAdapter.hashAppPwd(getApplicationContext(), appPwd));
    }
}
