/*
 * Wraps one named vault, SAPBI_VAULT, behind static state shared by all callers. createVault
 * always creates the vault and sets its password policy; getInstance opens the existing vault only
 * while no helper exists yet. One of these must run before any instance method, because those
 * methods use the static vault handle and logger. Each wrapper catches DataVaultException, logs
 * its message and returns a fallback value instead of throwing.
 */
package com.sap.mobi.data;

import android.content.Context;

import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.Utility;
import com.sybase.persistence.DataVault;
import com.sybase.persistence.DataVaultException;
import com.sybase.persistence.PrivateDataVault;

public class DataVaultHelper {
    /**
     * Replaced by each createVault call; getInstance sets it only while dataVault is null.
     */
    private static PrivateDataVault vaultSample;
    private static Context mContext;
    private static SDMLogger sdmLogger = null;
    private static DataVaultHelper dataVault = null;
    private static String TAG = "StorageClass";

    public static void createVault(Context context) {
        mContext = context;
        dataVault = new DataVaultHelper();
        sdmLogger = SDMLogger.getInstance(mContext);
        PrivateDataVault.init(mContext);
        // The vault is created with a null password, and the policy then allows default passwords
        // and sets a retry limit of 20.
        vaultSample = PrivateDataVault.createVault("SAPBI_VAULT", null);
        // set the password policy
        DataVault.DVPasswordPolicy privatePolicy = new DataVault.DVPasswordPolicy();
        privatePolicy.setIsDefaultPasswordAllowed(true);
        privatePolicy.setRetryLimit(20);
        vaultSample.setPasswordPolicy(privatePolicy);
    }

    public static void deleteVault() {
        try {
            PrivateDataVault.deleteVault("SAPBI_VAULT");
        } catch (DataVaultException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
        }
    }
    
    /**
     * After a first call or a createVault call, this returns the existing object and ignores the
     * new context.
     */
    public static DataVaultHelper getInstance(Context context) {
        if(dataVault == null) {
            mContext = context;
            dataVault = new DataVaultHelper();
            sdmLogger = SDMLogger.getInstance(mContext);
            PrivateDataVault.init(mContext);
            vaultSample = PrivateDataVault.getVault("SAPBI_VAULT");
        }
        return dataVault;
    }

    public void changePassword(char[] oldPassword, char[] newPassword) {
        try {
            // An empty old password is passed as null, and otherwise an empty new password is; for
            // example, an empty old password with abc as the new one calls modifyPassword(null,
            // abc).
            if (Utility.isEmptyCharArray(oldPassword)) {
                vaultSample.modifyPassword(null, newPassword);
            } else {
                if (Utility.isEmptyCharArray(newPassword))
                    vaultSample.modifyPassword(oldPassword, null);
                else
                    vaultSample.modifyPassword(oldPassword, newPassword);
            }
        } catch (DataVaultException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
        }

    }

    public void deleteKey(String key) {
        try {
            vaultSample.deleteValue(key);
        } catch (DataVaultException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
        }
    }

    public String getKey(String skey) {
        String value = null;
        try {
            value = vaultSample.getString(skey);
        } catch (DataVaultException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
        }
        // null when the read fails.
        return value;
    }

    public int getPasswordTimeout() {
        // 0 is returned when the query fails.
        int timeout = 0;
        try {
            timeout = vaultSample.getLockTimeout();
        } catch (DataVaultException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
        }
        return timeout;
    }

    public boolean isLocked() {
        // Starts true, so a failed query reports the vault as locked.
        boolean islocked = true;
        try {
            islocked = vaultSample.isLocked();
        } catch (DataVaultException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
        }
        return islocked;
    }

    public void lockVault() {
        try {
            vaultSample.lock();
        } catch (DataVaultException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
        }

    }

    public void setKey(String key, String value) {
        try {
            vaultSample.setString(key, value);
        } catch (DataVaultException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
        }
    }

    public void setPasswordTimeout(int value) {
        try {
            // The timeout is reset before each new setting, and Integer.MAX_VALUE is stored as 0.
            vaultSample.resetLockTimeout();
            // 0 locks immediately, Integer.MAX_VALUE disables the timeout
            if (value == 0) {
                vaultSample.lock();
            } else {
                if (value == Integer.MAX_VALUE) {
                    vaultSample.setLockTimeout(0);
                } else {
                    vaultSample.setLockTimeout(value);
                }
            }
        } catch (DataVaultException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
        }

    }

    public boolean unlockVault(char[] password) {
        try {
            if (Utility.isEmptyCharArray(password)) {
                vaultSample.unlock(null);

            } else {
                vaultSample.unlock(password);
            }
            // Returns true only when unlock throws no DataVaultException; an empty password is
            // passed as null.
            return true;
        } catch (DataVaultException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
            return false;
        }
    }

}
