/*
 * Keeps the app-password settings in the AppPassword table of the SQLCipher database, which is
 * reached through the application's MobiDbHelper. The constructor opens the writable database, and
 * every other instance method then queries or updates it. Readers take the first row and fall back
 * to a default when the query fails or returns no rows. Writers update every row and never insert
 * one, so nothing is stored until a row exists. Flags are kept as the strings "true" and "false",
 * and the timeout column holds an index into PWDTIMEOUT.
 */
package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.CryptoUtils;
import com.sap.mobi.utils.Utility;

import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class AppPasswordAdapter {

    public static final int APP_PWD_DEFAULT_TIMEOUT = 2;
    public static final int APP_PWD_EXIT_TIMEOUT = 5;
    public static final int APP_PWD_RETRIES = 10;
    public static final int APP_PWD_LENGTH = 8;
    public static final int APP_PWD_NO_RESET_OPTION = 3;

    /**
     * Lookup table indexed by the stored timeout location; valid indexes are 0 to 4, and anything
     * else makes getAcutalPwdTimeout throw ArrayIndexOutOfBoundsException.
     */
    private static final int PWDTIMEOUT[] = {0, 1, 5, 15,60};
    private SQLiteDatabase database;
    private MobiDbHelper dbHelper;
    private Context context;
    private static String TAG = "AppPasswordAdapter";
    private CryptoFile cyrptoFile = null;
    /**
     * Static, so it is assigned by each constructor call and shared with the static hashAppPwd.
     */
    private static SDMLogger sdmLogger;

    public AppPasswordAdapter(Context context) {
        this.context = context;
        sdmLogger = SDMLogger.getInstance(context);
        this.cyrptoFile = new CryptoFile(context.getApplicationContext());
        open();
    }

    /**
     * Hashes the password and returns the digest as a hex string,
     * or an empty string if no digest could be created.
     */
    public static String hashAppPwd(Context context, char[] clear) {
        // Any exception from digesting or hex-encoding is logged, and the empty string is
        // returned.
        String hash = "";
        try {
            byte[] result = CryptoUtils.createDigest(Utility.toBytes(clear));
            if (result == null) {
                hash = "";
            } else {
                hash = CryptoFile.toHex(result);
            }
        } catch (Exception e) {
            sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        return hash;
    }

    /**
     * The application context must be a MobiContext, or the cast throws ClassCastException.
     */
    private AppPasswordAdapter open() {
        this.dbHelper = ((MobiContext) this.context.getApplicationContext()).getMobiDbHelper();
        this.database = dbHelper.getMyWritableDatabase();
        return this;
    }

    /**
     * Just a simple check to ensure the AppPassword table is accessible.
     */
    public boolean appPwdTableExists() {
       int count = 0;
        try {
            // COUNT(*) yields exactly one row even for an empty table, so this returns true
            // whenever the table exists. A missing table raises SQLiteException, which is logged,
            // and count stays 0, giving false.
            Cursor c = database.rawQuery("SELECT COUNT(*) FROM AppPassword", null);
            if(c != null){
                count = c.getCount();
                c.close();
            }
        }catch (SQLiteException sqlEx){
            sdmLogger.e(TAG, sqlEx.getLocalizedMessage());
        }
        return count>0? true : false;
    }


    /**
     * Closes the helper before the database; the adapter has no reopen path afterwards.
     */
    public void close() {
        dbHelper.close();
        database.close();
    }
    
    /**
     * Maps a stored index to its value, for example the default index 2 gives PWDTIMEOUT[2] = 5.
     */
    public int getAcutalPwdTimeout(int loc){
        return PWDTIMEOUT[loc];
    }

    /**
     * Returns the stored index, not the resolved value; it is 2 when there is no row or the query
     * fails.
     */
    public int getAppPwdTimeout() {
        int timeout = APP_PWD_DEFAULT_TIMEOUT;
        try {
            Cursor c = database.rawQuery("SELECT appPwdTimeout FROM AppPassword", null);
            if(c != null){
                if(c.getCount() >0) {
                    c.moveToFirst();
                    timeout = c.getInt(0);
                }
                c.close();
            }
        }catch (SQLiteException sqlEx){
            sdmLogger.e(TAG, sqlEx.getLocalizedMessage());
        }
        return timeout;
    }

    /**
     * Returns the appPwd column as stored, which updateAppPwd fills with the encrypted form. It
     * returns an empty string when there is no row or on error.
     */
    public String getHashAppPwd() {
        String hashAppPwd = "";
        try {
            Cursor c = database.rawQuery("SELECT appPwd FROM AppPassword", null);
            if(c != null) {
                if(c.getCount() >0) {
                    c.moveToFirst();
                    hashAppPwd = c.getString(0);
                }
                c.close();
            }
        } catch (SQLiteException sqlEx) {
            sdmLogger.e(TAG, sqlEx.getLocalizedMessage());
        }
        return hashAppPwd;
    }

    /**
     * True when either flag equals the exact string "true"; any other text counts as disabled.
     */
    public boolean isAppPwdEnabled() {
        boolean enabled = false;
        boolean enablingServer = false;
        boolean enablingClient = false;
        try {
            Cursor c = database.rawQuery("SELECT appPwdClient,appPwdServer FROM AppPassword", null);
            if(c != null) {
                if(c.getCount() >0 ){
                    c.moveToFirst();
                    enablingClient = c.getString(0).equals("true")?true : false;
                    enablingServer = c.getString(1).equals("true")?true : false;
                    enabled = enablingClient || enablingServer;
                }
                c.close();
            }
        } catch (SQLiteException sqlEx) {
            sdmLogger.e(TAG, sqlEx.getLocalizedMessage());
        }
        return enabled;
    }
    
    public boolean isAppPwdEnabledClient() {
        boolean enablingClient = false;
        try {
            Cursor c = database.rawQuery("SELECT appPwdClient FROM AppPassword", null);
            if(c != null) {
                if(c.getCount() >0 ){
                    c.moveToFirst();
                    enablingClient = c.getString(0).equals("true")?true : false;
                }
                c.close();
            }
        } catch (SQLiteException sqlEx) {
            sdmLogger.e(TAG, sqlEx.getLocalizedMessage());
        }
        return enablingClient;
    }
    
    public boolean isAppPwdEnabledServer() {
        boolean enablingServer = false;
        try {
            Cursor c = database.rawQuery("SELECT appPwdServer FROM AppPassword", null);
            if(c != null) {
                if(c.getCount() >0 ){
                    c.moveToFirst();
                    enablingServer = c.getString(0).equals("true")?true : false;
                }
                c.close();
            }
        } catch (SQLiteException sqlEx) {
            sdmLogger.e(TAG, sqlEx.getLocalizedMessage());
        }
        return enablingServer;
    }

    /**
     * Clears both flags and restores the timeout index to the default, but leaves the appPwd
     * column untouched.
     */
    public void resetAll() {
        ContentValues updateValues = new ContentValues();
        updateValues.put("appPwdClient", "false");
        updateValues.put("appPwdServer", "false");
        updateValues.put("appPwdTimeout", APP_PWD_DEFAULT_TIMEOUT);
        database.update("AppPassword", updateValues, null, null);
    }

    public void updateAppPwd(char[] newPwd) {
        ContentValues values = new ContentValues();
        try {
            // The password's own hash is passed as the second argument to encryptInformation
            // alongside the clear characters.
            String encAppPwd = cyrptoFile.encryptInformation(newPwd, hashAppPwd(this.context, newPwd));
            values.put("appPwd", encAppPwd);
        } catch (Exception e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
            // On failure the method returns before updating, so the previously stored value is
            // kept.
            return;
        }
        // A null where clause updates all rows; with an empty table this changes nothing.
        database.update("AppPassword", values, null, null);
    }

    public void updatePwdEnable(boolean enb) {
        ContentValues values = new ContentValues();
        values.put("appPwdClient", enb ? "true" : "false");
        values.put("appPwdServer", enb ? "true" : "false");
        database.update("AppPassword", values, null, null);
    }
    
    public void updatePwdEnableClient(boolean enb) {
        ContentValues values = new ContentValues();
        values.put("appPwdClient", enb ? "true" : "false");
        database.update("AppPassword", values, null, null);
    }
    
    public void updatePwdEnableServer(boolean enb) {
        ContentValues values = new ContentValues();
        values.put("appPwdServer", enb ? "true" : "false");
        database.update("AppPassword", values, null, null);
    }

    /**
     * Stores the location index, which getAcutalPwdTimeout can only resolve when it is in the
     * range 0 to 4.
     */
    public void updateTimeOut(int newTimeoutLoc) {
        ContentValues values = new ContentValues();
        values.put("appPwdTimeout", newTimeoutLoc);
        database.update("AppPassword", values, null, null);
    }

}
