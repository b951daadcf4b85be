/*
 * Reads and updates one vault's encrypted items, stored as rows of an Android content provider and
 * keyed by vault id. initialize sets up the shared cipher, digest and content resolver, and it
 * must run first, or checkContext throws. All instances share these objects, and calls here reach
 * them only under the one static lock. Each instance derives a retry key from its id when built
 * and a current encryption key on unlock. Item names and values are encrypted with AES-CFB, and
 * names are stored as hex ciphertext, so lookups match on the encrypted name. unlock tests a key
 * against a stored check value, counts failures, can delete the vault, and writes config entries
 * that later drive timeout locking.
 */
package com.sybase.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Data vault whose records are stored through the shared data vault content provider.
 */

class SharedDataVaultLegacy {
	/**
	 * Single static monitor that serializes provider access and use of the shared cipher and
	 * digest across all instances; it is taken again inside nested calls, which Java monitors
	 * allow.
	 */
	private static Object lockObject = new Object();

	/**
	 * Stays null until initialize runs; checkContext uses that null to reject calls made before
	 * initialization.
	 */
	private static Context context = null;
    /**
     * One mutable cipher shared by every instance; encrypt and decrypt re-init it on each call, so
     * it is only touched while lockObject is held.
     */
    private static Cipher aesCFBCipher = null;
    private static MessageDigest messageDigest = null;
    private static ContentResolver s_oContentResolver = null;
    private static final Uri DATA_PROVIDER_URI = DataProviderConstants.DATA_VAULT_CONTENT_URI;

    /**
     * Ciphertext read once in the constructor; isKeyValid decrypts this cached copy with a
     * candidate key and compares it with DataVault.passwordCheckBytes.
     */
    private byte[] encryptedPasswordCheckValue = null;
    private String dataVaultID = null;
	/**
	 * Null means locked: encrypt and decrypt throw LOCKED when given a null key, and getConfigLong
	 * returns its default.
	 */
	private SecretKey currentEncryptionKey = null;
	/**
	 * Derived only from the vault id, so it exists while the vault is locked; it protects the
	 * RetryCount, RetryLimit and CheckValue entries.
	 */
	private SecretKey retryKey = null;
    private boolean defaultPasscodeUsed = false;

	/**
	 * The vault must already exist in the provider: construction only reads its check value and
	 * never creates rows.
	 */
	SharedDataVaultLegacy(String dataVaultIDParam) {
		if (dataVaultIDParam == null || dataVaultIDParam.length() == 0) {
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
		}
		synchronized (lockObject) {
			checkContext();
			dataVaultID = dataVaultIDParam;
			// Both password and salt passed here are non-empty, so getAESKeyForVault uses them as
			// given rather than the auto-computed defaults.
			retryKey = getAESKeyForVault((dataVaultID  + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(),
						("{C33149A9-AF63-4ba9-838B-4D2AB4775BAA}").toCharArray(), dataVaultID);
			// encrypt always uses the same key and IV array, so encrypting "CheckValue" gives the
			// same hex name each time, which lets it match the stored item_key.
			encryptedPasswordCheckValue = getConfigBlob(DATA_PROVIDER_URI, DataVault.encodeHex(encrypt(DataVault.stringToBytes("CheckValue"), retryKey)));
			if (encryptedPasswordCheckValue == null) {
				throw new DataVaultException("Vault does not exist", DataVaultException.DOES_NOT_EXIST);
			}
		}
	}

	/**
	 * Calling this again replaces the context, cipher, digest and resolver for every existing
	 * instance; a missing algorithm or any other failure is rethrown as INVALID_ARG.
	 */
	static void initialize(Context contextParam)
	{
		if (contextParam == null) {
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
		}
		synchronized (lockObject) {
			context = contextParam;
			try
			{
				aesCFBCipher = Cipher.getInstance("AES/CFB/NoPadding");
				messageDigest = MessageDigest.getInstance("SHA-256");
				s_oContentResolver = contextParam.getContentResolver();
			}
			catch (Exception e)
			{
				throw new DataVaultException(e.getMessage(), DataVaultException.INVALID_ARG, e);
			}
		}
	}

	/**
	 * Removes every row with this vault id, config and data alike, without needing any key; only
	 * null is rejected, so an empty id just matches no rows.
	 */
	static void deleteVaultData(String dataVaultIDParam) {
		if (dataVaultIDParam == null) {
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
		}
		synchronized (lockObject) {
			checkContext();
			s_oContentResolver.delete(DATA_PROVIDER_URI, "vault_id = ?", new String[]{dataVaultIDParam});
		}
	}

    /**
     * Default password used by getAESKeyForVault when none is given; appending the vault id gives
     * each vault its own default key.
     */
    private static char[] autoComputePassword(String vaultId) {
        return ("!j2H^K)y3i&L5h@6#" + vaultId).toCharArray();
    }

    private static char[] autoComputeSalt(String vaultId) {
        return ("*9yG4n#(2nXY$-3o" + vaultId).toCharArray();
    }

    /**
     * UTF-8 encodes the chars; copying position to limit is needed because the encoder's backing
     * array can be longer than the encoded bytes.
     */
    private static byte[] charToByteArray(char[] chars) {
        CharBuffer cBuf = CharBuffer.wrap(chars);
        Charset charSet = Charset.forName("UTF-8");
        ByteBuffer bBuf = charSet.encode(cBuf);
        byte[] byteArray = Arrays.copyOfRange(bBuf.array(), bBuf.position(), bBuf.limit());
        // CharBuffer.wrap shares the caller's array, so this also zero-fills the password or salt
        // array passed in, for example the char[] given to unlock.
        Arrays.fill(cBuf.array(), (char) 0);
        Arrays.fill(bBuf.array(), (byte) 0);
        return byteArray;
    }

	private static void checkContext()
	{
		if (context == null)
		{
			throw new DataVaultException("Context not initialized", DataVaultException.INVALID_ARG);
		}
	}

	/**
	 * Runs before lockObject is taken and asks SharedDataVault whether the vault still exists.
	 */
	private void checkDeleted() {
        if (!SharedDataVault.vaultExists(dataVaultID))
        {
            throw new DataVaultException("Vault deleted", DataVaultException.DOES_NOT_EXIST);
        }
    }

    /**
     * Throws with code 57; reaching it needs an unlocked vault, because with a null key the
     * timeout reads as 0 and nothing expires.
     */
    private void checkPasswordExpiration() {
        // check if password has expired
        if (hasPasswordExpired())
        {
            throw new DataVaultException("Password has expired.", 57);
        }
    }

    /**
     * A null key throws LOCKED even when the input is null; otherwise null input returns null. CFB
     * with NoPadding gives output as long as the input, and cipher errors become IO_READ_ERROR.
     */
    private byte[] decrypt(byte[] encryptedBytes, SecretKey key) {
        if (key == null) {
            throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
        }
        try {
            if (encryptedBytes == null) {
                return null;
            }
            IvParameterSpec ivSpec = new IvParameterSpec(DataVault.zeroBytes);
            aesCFBCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            return aesCFBCipher.doFinal(encryptedBytes);
        } catch (Exception e) {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_READ_ERROR, e);
        }
    }

    /**
     * Same checks as decrypt, but cipher failures are reported as IO_WRITE_ERROR.
     */
    private byte[] encrypt(byte[] plainBytes, SecretKey key) {
        if (key == null) {
            throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
        }
        if (plainBytes == null) {
            return null;
        }
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(DataVault.zeroBytes);
            aesCFBCipher.init(Cipher.ENCRYPT_MODE,
                    key, ivSpec);
            return aesCFBCipher.doFinal(plainBytes);
        } catch (Exception e) {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);
        }
    }

    /**
     * The key is SHA-256 over the UTF-8 password bytes followed by the salt bytes, giving 32
     * bytes, an AES-256 key; a null or empty part is replaced by the per-vault default.
     */
    private static SecretKeySpec getAESKeyForVault(char[] password, char[] salt, String vaultId) {
        char[] passwordToUse = (password == null || password.length == 0)? autoComputePassword(vaultId) : password;
        char[] saltToUse = (salt == null || salt.length == 0)? autoComputeSalt(vaultId) : salt;
        // the key is the SHA-256 hash of password and salt
        messageDigest.reset();
        messageDigest.update(charToByteArray(passwordToUse));
        messageDigest.update(charToByteArray(saltToUse));
        return new SecretKeySpec(messageDigest.digest(),"AES");
    }

	/**
	 * Returns the raw blob without decrypting it: the first matching config row, or null if there
	 * is none.
	 */
	private byte[] getConfigBlob(Uri contentUri, String keyName) {
        byte[] returnValue = null;
        synchronized(lockObject) {
            checkContext();
            Cursor cursor = null;
            try {
                cursor = s_oContentResolver.query(contentUri,
                        new String[]{"item_value"},
                        "vault_id = ? and item_key = ? and is_config = 1",
                        new String[]{dataVaultID, keyName}, null);
                if (cursor.moveToFirst()) {
                    returnValue = cursor.getBlob(0);
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return returnValue;
    }

    /**
     * Values are stored as an encrypted decimal string, so a stored "3" yields 3. A null key, no
     * row or a null blob all return defaultValue.
     */
    private long getConfigLong(String keyName, long defaultValue, SecretKey key) {
        long returnValue = defaultValue;
        checkDeleted();
        synchronized(lockObject) {
            if (key != null) {
                keyName = DataVault.encodeHex(encrypt(DataVault.stringToBytes(keyName), key));
                checkContext();
                Cursor cursor = null;
                try {
                    cursor = s_oContentResolver.query(DATA_PROVIDER_URI,
                            new String[]{"item_value"},
                            "vault_id = ? and item_key = ? and is_config = 1",
                            new String[]{dataVaultID, keyName}, null);
                    if (cursor.moveToFirst()) {
                        byte[] bytes = decrypt(cursor.getBlob(0), key);
                        if (bytes != null) {
                            try {
                                returnValue = Long.parseLong(new String(bytes, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                throw new DataVaultException("Error during config data conversion.", DataVaultException.CONVERSION_ERROR, e);
                            }
                        }
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return returnValue;
    }

	/**
	 * Read with retryKey so failed unlocks can be counted while the vault is locked; no row means
	 * 0.
	 */
	private int getRetryCount() {
		return (int)getConfigLong("RetryCount", 0, retryKey);
	}

	/**
	 * Read with the current key, so a locked vault or a missing entry reports version 1.
	 */
	private int getVersionNumber() {
		return (int)getConfigLong("VersionNumber", 1, currentEncryptionKey);
	}

    /**
     * PasswordTimeout is in days: a value of 30 allows 30 * 86,400,000 = 2,592,000,000 ms since
     * LastPasswordResetTime.
     */
    private boolean hasPasswordExpired() {
        int passwordTimeout = (int)getConfigLong("PasswordTimeout", 0, currentEncryptionKey);
        if (passwordTimeout > 0) {
            long currentTime = (new Date()).getTime();
            long lastPasswordResetTime = getConfigLong("LastPasswordResetTime", 0, currentEncryptionKey);
            // if lastPasswordResetTime set to more than currentTime, lock vault and expire password - may have been tampered with
            if (lastPasswordResetTime > currentTime) {
                lockVault();
                return true;
            }
            else if ((currentTime - lastPasswordResetTime) > passwordTimeout * 24L * 60 * 60 * 1000){
                return true;
            }
        }
        return false;
    }

    /**
     * LockTimeout is in seconds: 300 allows 300,000 ms since LastUnlockTime. Both true outcomes
     * lock the vault, and a future unlock time counts as elapsed.
     */
    private boolean hasTimeoutElapsed() {
        int lockTimeout = (int)getConfigLong("LockTimeout", 0, currentEncryptionKey);
        if (lockTimeout > 0) {
            long currentTime = (new Date()).getTime();
            long lastUnlockTime = getConfigLong("LastUnlockTime", 0, currentEncryptionKey);
            // if lastUnlockTime set to more than currentTime, lock vault - may have been tampered with
            if (lastUnlockTime > currentTime) {
                lockVault();
                return true;
            }
            else if ((currentTime - lastUnlockTime) > lockTimeout * 1000L){
                lockVault();
                return true;
            }
        }
        return false;
    }

	/**
	 * Looks up a data row by its encrypted name; the is_config column also holds the record type.
	 * With no row or a null value it returns null, and when locked, encrypting the name throws
	 * LOCKED.
	 */
	private byte[] internalGetValue(String nameParam, int recordType) {
        checkDeleted();
        synchronized(lockObject) {
            if (nameParam == null || nameParam.length() == 0) {
                throw new DataVaultException("Name argument may not be empty or null", DataVaultException.INVALID_ARG);
            }
            // encrypt the item key
            nameParam = DataVault.encodeHex(encrypt(DataVault.stringToBytes(nameParam), currentEncryptionKey));
            checkContext();
            Cursor cursor = null;
            try {
                cursor = s_oContentResolver.query(DATA_PROVIDER_URI,
                        new String[]{"item_value", "is_config"},
                        "vault_id = ? and item_key = ? and is_config <> 1",
                        new String[]{dataVaultID, nameParam}, null);
                if (cursor.moveToFirst()) {
                    byte[] encryptedBytes = cursor.getBlob(0);
                    // if encryptedBytes are null, no data found - return null
                    if (encryptedBytes == null) {
                        return null;
                    }
                    // if version > 1, recordtypes need to match for the data record to be valid
                    if (getVersionNumber() > 1) {
                        int isConfig = cursor.getInt(1);
                        // if either type is 0, return value, otherwise, types need to match
                        if (recordType != DataVault.DV_DATA_TYPE_UNKNOWN && isConfig != DataVault.DV_DATA_TYPE_UNKNOWN && recordType != isConfig) {
                            throw new DataVaultException("Name argument may not be empty or null", DataVaultException.DATA_TYPE_ERROR);
                        }
                    }
                    return decrypt(encryptedBytes, currentEncryptionKey);
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
	}

    /**
     * Any DataVaultException from decrypt, including LOCKED for a null key, yields false rather
     * than propagating.
     */
    private boolean isKeyValid(SecretKey key) {
        try {
            byte[] decryptedCheckBytes = decrypt(encryptedPasswordCheckValue, key);
            return Arrays.equals(decryptedCheckBytes, DataVault.passwordCheckBytes);
        }
        catch (DataVaultException e) {
            // if decrypt failed, return false
            return false;
        }
    }

    /**
     * Updates the existing config row; if none matched, it inserts a new one, reusing the same
     * values that already hold the encrypted item_value. A null key throws LOCKED.
     */
    private void setConfigLong(String keyName, long newValue, SecretKey key) {
        checkDeleted();
        synchronized(lockObject) {
            keyName = DataVault.encodeHex(encrypt(DataVault.stringToBytes(keyName), key));
            checkContext();
            ContentValues values = new ContentValues();
            byte[] bytes;
            try {
                bytes = Long.toString(newValue).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new DataVaultException("Error during config data conversion.", DataVaultException.CONVERSION_ERROR, e);
            }
            values.put("item_value", encrypt(bytes, key));
            int rows = s_oContentResolver.update(DATA_PROVIDER_URI, values, "vault_id = ? and item_key = ? and is_config = 1",
                    new String[]{dataVaultID, keyName});
            if (rows == 0) {
                values.put("vault_id", dataVaultID);
                values.put("item_key", keyName);
                values.put("is_config", 1);
                s_oContentResolver.insert(DATA_PROVIDER_URI, values);
            }
        }
    }

    private void setLastUnlockTime() {
        setConfigLong("LastUnlockTime", (new Date()).getTime(), currentEncryptionKey);
    }

    private void setRetryCount(int retries) {
		setConfigLong("RetryCount", retries, retryKey);
	}

	/**
	 * Only forgets the key in memory; stored rows are left as they are.
	 */
	void lockVault() {
        checkDeleted();
		synchronized(lockObject) {
            currentEncryptionKey = null;
		}
	}

	/**
	 * On a wrong key: with RetryLimit 3 and a stored count of 3, retries becomes 4 > 3 and the
	 * vault is deleted; with a stored count of 2, the count becomes 3. Both paths throw
	 * INVALID_PASSWORD.
	 */
	void unlock(char[] passwordParam, char[] saltParam,  boolean checkPasswordTimeout) {
        checkDeleted();
		synchronized(lockObject) {
			// Null or empty password and salt fall back to the vault's default password and salt.
			currentEncryptionKey = getAESKeyForVault(passwordParam, saltParam, dataVaultID);
            // Only a null password sets this flag; an empty array also derives the default key but
            // leaves it false.
            defaultPasscodeUsed = (passwordParam == null);
			if (!isKeyValid(currentEncryptionKey)) {
                currentEncryptionKey = null;
				// incorrect password
				int retryLimit = (int)getConfigLong("RetryLimit", 0, retryKey);
				int retries = getRetryCount() + 1;
                if (retryLimit > 0 && retries > retryLimit) {
					// Delete all vault data for this vault
					SharedDataVault.deleteVault(dataVaultID);
				}
				else  {
					setRetryCount(retries);
				}
				throw new DataVaultException("Invalid Credentials", DataVaultException.INVALID_PASSWORD);
			}
            // The expiry check has to follow assigning currentEncryptionKey, since
            // hasPasswordExpired reads its entries with that key.
            if (checkPasswordTimeout) {
                try {
                    checkPasswordExpiration();
                } catch (DataVaultException e) {
                    // unlock failed - reset retry count & re-lock the vault
                    setRetryCount(0);
                    currentEncryptionKey = null;
                    throw e;
                }
            }
			// A successful unlock clears the failure count and records the time that
			// hasTimeoutElapsed measures from.
			setRetryCount(0);
            setLastUnlockTime();
		}
	}

	/**
	 * Returns true when the vault is already locked or gets locked by the timeout; it throws
	 * LOCKED if the held key no longer decrypts the check value cached at construction.
	 */
	boolean lockIfTimedOut() {
        checkDeleted();
        synchronized(lockObject) {
            if (currentEncryptionKey == null) {
                // if currentEncryptionKey is null, vault is already locked
                return true;
            }
            // check if key has been changed externally
            if (!isKeyValid(currentEncryptionKey)) {
                // reset currentEncryptionKey - vault is now locked
                currentEncryptionKey = null;
                throw new DataVaultException("Credentials have changed. Vault is now locked.", DataVaultException.LOCKED);
            }
            if (hasTimeoutElapsed()) {
                lockVault();
                return true;
            }
            return false;
        }
	}

    /**
     * While unlocked it reports the flag set by unlock; while locked it checks whether the default
     * key opens the check value, without unlocking.
     */
    boolean isDefaultPasscodeInUse() {
        checkDeleted();
        synchronized(lockObject) {
            if (currentEncryptionKey != null) {
                return defaultPasscodeUsed;
            }
            SecretKey tempKey = getAESKeyForVault(null, null, dataVaultID);
            return isKeyValid(tempKey);
        }
    }

	/**
	 * Readable while locked because it uses retryKey; 0 means unlock never deletes the vault.
	 */
	int getRetryLimit() {
		return (int)getConfigLong("RetryLimit", 0, retryKey);
	}

    /**
     * Returns every row of the vault, config entries included, each with its is_config value as
     * the record type. Rows outside the three retry-key entries need currentEncryptionKey, so a
     * locked vault throws LOCKED at the first such row.
     */
    List<DataRecord> getAllRecords()
    {
        checkDeleted();
        List<DataRecord> retVal = new ArrayList<DataRecord>();
        synchronized(lockObject) {

            Cursor cursor = null;
            try {
                cursor = s_oContentResolver.query(DATA_PROVIDER_URI,
                        new String[]{"vault_id", "item_key", "item_value", "is_config"},
                        "vault_id = ? ",
                        new String[]{dataVaultID}, null);
                SecretKey currentKey;
                String key = null;
                // these config entries are encrypted with the retry key
                String retryCountKey = DataVault.encodeHex(encrypt(DataVault.stringToBytes("RetryCount"), retryKey));
		        String retryLimitKey = DataVault.encodeHex(encrypt(DataVault.stringToBytes("RetryLimit"), retryKey));
                String checkValueKey = DataVault.encodeHex(encrypt(DataVault.stringToBytes("CheckValue"), retryKey));
                while (cursor.moveToNext()) {
                    // Comparing hex names works because encrypting the same name with the same key
                    // always gives the same ciphertext.
                    if (retryCountKey.equals(cursor.getString(1)) || retryLimitKey.equals(cursor.getString(1)) || checkValueKey.equals(cursor.getString(1))) {
                        currentKey = retryKey;
                    }
                    else {
                        currentKey = currentEncryptionKey;
                    }
                    // Item names are hex ciphertext, so they are hex-decoded and then decrypted
                    // back to the plain name.
                    key = DataVault.bytesToString(decrypt(DataVault.decodeHex(cursor.getString(1)), currentKey));
                    byte[] bytes = decrypt(cursor.getBlob(2), currentKey);
                    int recordType = cursor.getInt(3);
                    retVal.add(new DataRecord(key, bytes, recordType));
                }
            }
            finally
            {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return retVal;
    }

}
