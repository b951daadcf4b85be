package com.sap.mobi.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Handles first launch and version change: storage migration, key setup, log moves and preference
 * resets. getInstance must run before any static method, because they all read mContext.
 */
public class ApplicationUpdate {

    private static ApplicationUpdate appUpdateInstance = null;

    private static Context mContext;

    private String baseVersion;

    /**
     * Constructs the {@link ApplicationUpdate} object with the context
     * 
     * <p>
     * Objective: Constructs the {@link ApplicationUpdate} object with the
     * context
     * </p>
     * 
     * @param context
     *            current context
     */
    private ApplicationUpdate(Context context) {
        mContext = context;
    }

    /**
     * This method copies the file to the new location if it exists and then
     * deletes it.
     * <p>
     * Objective: This method copies the file to the new location if it exists
     * and then deletes it
     * </p>
     * 
     * @param dbPath
     *            fromPath of the file
     * @param copyToLocation
     *            toPath of the file
     */
    private static void checkAndUpgradeLogfilePaths(String dbPath,
            String copyToLocation) {
        // The source is deleted only when the copy has the same length as the source, because
        // createDBCopy reports no result.
        File file = new File(dbPath);
        if (file.exists()) {
            createDBCopy(dbPath, copyToLocation);
            if (new File(copyToLocation).length() == file.length()) {
                file.delete();
            }
        }
    }

    /**
     * This method will create a copy of the file.
     * <p>
     * Objective: This method will create a copy of the file
     * </p>
     * 
     * @param fromPath
     *            fromPath of the file
     * @param toPath
     *            toPath of the file
     */
    private static void createDBCopy(String fromPath, String toPath) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(toPath);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. A failed copy can leave a
            // partial target file.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (FileNotFoundException e) {
            SDMLogger.getInstance(mContext).e("ApplicationUpdate",
                    Arrays.toString(e.getStackTrace()));
        } catch (IOException e) {
            SDMLogger.getInstance(mContext).e("ApplicationUpdate",
                    Arrays.toString(e.getStackTrace()));
        } finally {
            Utility.closeStream(in);
            Utility.closeStream(out);
        }
    }

    /**
     * This method will return Application Update instance
     * <p>
     * Objective: This method will return Application Update instance
     * </p>
     * 
     * @param appContext
     *            context of the application
     */
    public static ApplicationUpdate getInstance(Context appContext) {
        if (appUpdateInstance == null) {
            appUpdateInstance = new ApplicationUpdate(appContext);
        }
        return appUpdateInstance;
    }

    private static void initialize() {
        SharedPreferences sharedpreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // A cipher key is generated only while "RandomKeyGenerated" is false or unset.
        boolean isKeyUpdated = sharedpreferences.getBoolean("RandomKeyGenerated", false);
        if (!isKeyUpdated) {
            Utility.generateCipherKey(mContext);
        }
    }

    /**
     * This method will check the version of Application
     * <p>
     * Objective :This method will check the version of Application
     * </p>
     * 
     * @return True/False depending on application upgrade required
     */
    public static boolean isAppUpgradeRequired() {

        // Returns true when no version is saved (first launch, or an empty string) or when the
        // saved version differs from the current one ignoring case. For example, saved "6.1"
        // against current "6.2" gives true. Any exception gives false.
        boolean isUpgradeRequired = false;
        try {
            SharedPreferences sharedpreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            // Get saved version name
            String oldVersion = sharedpreferences.getString("SAPBI_APP_VERSION",
                    null);
            // Get current version name
            String currentVersion = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 1).versionName;
            // check for first launch
            if (TextUtils.isEmpty(oldVersion)) {
                isUpgradeRequired = true;
            } else if (!(oldVersion.equalsIgnoreCase(currentVersion))) {
                isUpgradeRequired = true;
            }

        } catch (Exception e) {
            SDMLogger.getInstance(mContext).e("ApplicationUpdate",
                    Arrays.toString(e.getStackTrace()));
        }
        return isUpgradeRequired;

    }

    /**
     * To upgrade the logs, the old logs have to be migrated from old path to
     * new path
     * <p>
     * Objective : To upgrade the logs, the old logs have to be migrated from
     * old path to new path
     * </p>
     */
    private static void logsUpgrade() {
        File dir = new File(mContext.getFilesDir(), "shared");
        if (!dir.exists()) {
            // mkdir creates only the last directory level, under the existing files directory.
            dir.mkdir();
        }
        File destFile1 = new File(dir, "mobilogger1");
        File destFile2 = new File(dir, "mobilogger2");
        checkAndUpgradeLogfilePaths("/sdcard/mobilogger1.txt",
                destFile1.getPath());
        checkAndUpgradeLogfilePaths("/sdcard/mobilogger2.txt",
                destFile2.getPath());
        // The old path and the mobilogs path copy to the same target. FileOutputStream truncates,
        // so when both exist the mobilogs copy is what remains.
        checkAndUpgradeLogfilePaths("/sdcard/mobilogs/mobilogger1.txt",
                destFile1.getPath());
        checkAndUpgradeLogfilePaths("/sdcard/mobilogs/mobilogger2.txt",
                destFile2.getPath());
    }

    /**
     * Perform upgrade Activity upgrade needs to be done
     * <p>
     * Objective : Perform upgrade Activity upgrade needs to be done
     * </p>
     */
    public static void performUpgrade() {
        try {
            SharedPreferences sharedpreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor sharedpreferncesEditor = sharedpreferences.edit();
            String oldVersion = sharedpreferences.getString("SAPBI_APP_VERSION",
                    null);
            // Get current version name
            String currentVersion = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 1).versionName;
            // Migration runs only when no version is saved. The vault is created before initialize
            // and logsUpgrade run.
            if (TextUtils.isEmpty(oldVersion)) {
                vaultUpgrade();
                initialize();
                logsUpgrade();
                sharedpreferncesEditor.remove("is_log_upgraded");
            }
            // The EULA flag is reset on every call, not only on first launch.
            sharedpreferncesEditor
                    .putBoolean("isEulaCheck", false);

            // The version is written last. An exception earlier skips the commit, so the next
            // start is treated as an upgrade again.
            sharedpreferncesEditor.putString("SAPBI_APP_VERSION",
                    currentVersion);
            sharedpreferncesEditor.commit();

        } catch (Exception e) {
            SDMLogger.getInstance(mContext).e("ApplicationUpdate",
                    Arrays.toString(e.getStackTrace()));
        }

    }

    private static void vaultUpgrade() {

        try {
            DataVaultHelper.createVault(mContext);
            DataVaultHelper dataVault = DataVaultHelper.getInstance(mContext);
            SharedPreferences sharedpreferences = PreferenceManager
                    .getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor sharedpreferncesEditor = sharedpreferences.edit();
            String key = null;
            // Each of the four entries moves into the vault only when non-empty, and its
            // preference is removed afterwards.
            if (!TextUtils.isEmpty(sharedpreferences.getString(
                    "EncryptedPassphrase",
                    null))) {
                key = sharedpreferences.getString("EncryptedPassphrase",
                        null);
                dataVault.setKey("EncryptedPassphrase", key);
                sharedpreferncesEditor.remove("EncryptedPassphrase");
            }
            if (!TextUtils.isEmpty(sharedpreferences.getString("ciphersalt",
                    null))) {
                key = sharedpreferences.getString("ciphersalt", null);
                dataVault.setKey("ciphersalt", key);
                sharedpreferncesEditor.remove("ciphersalt");
            }
            if (!TextUtils.isEmpty(sharedpreferences.getString("cipherivparameter",
                    null))) {
                key = sharedpreferences.getString("cipherivparameter", null);
                dataVault.setKey("cipherivparameter", key);
                sharedpreferncesEditor.remove("cipherivparameter");
            }
            if (!TextUtils.isEmpty(sharedpreferences.getString("uuid",
                    null))) {
                key = sharedpreferences.getString("uuid", null);
                dataVault.setKey("uuid", key);
                sharedpreferncesEditor.remove("uuid");
            }
            if (!TextUtils.isEmpty(sharedpreferences.getString("is_sapbi_url",
                    null))) {
                sharedpreferncesEditor.remove("is_sapbi_url");
            }
            // getString throws ClassCastException when a key holds a non-string value. The catch
            // below then ends the migration, and later keys are left untouched.
            if (!TextUtils.isEmpty(sharedpreferences.getString("IsSyncRequired", null))) {
                sharedpreferncesEditor.remove("IsSyncRequired");
            }
            if (!TextUtils.isEmpty(sharedpreferences.getString("server_version", null))) {
                sharedpreferncesEditor.remove("server_version");
            }
            if (!TextUtils.isEmpty(sharedpreferences.getString("isDSinBackground", null))) {
                sharedpreferncesEditor.remove("isDSinBackground");
            }
            if (!TextUtils.isEmpty(sharedpreferences.getString("is_connected_receiver", null))) {
                sharedpreferncesEditor.remove("is_connected_receiver");
            }
            if (!TextUtils.isEmpty(sharedpreferences.getString("network_work_offline", null))) {
                sharedpreferncesEditor.remove("network_work_offline");
            }
            if (!TextUtils.isEmpty(sharedpreferences.getString("offline_logout", null))) {
                sharedpreferncesEditor.remove("offline_logout");
            }
            sharedpreferncesEditor.commit();
        } catch (Exception e) {
            SDMLogger.getInstance(mContext).e("ApplicationUpdate",
                    Arrays.toString(e.getStackTrace()));
        }
    }
}
