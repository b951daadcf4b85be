/*
 * Keeps password-protected key/value vaults for an app in one SQLite table, where each row belongs
 * to a vault ID and both item names and values are AES-encrypted. PBKDF2 builds three keys from
 * per-vault salts: a name key that encrypts names with a fixed per-vault IV so rows can be found
 * by equality, a value key that encrypts values with a random IV and an appended hash, and a retry
 * key built from the vault ID alone so retry counters work while locked. Unlocking re-derives the
 * keys and proves them by finding the encrypted "VersionNumber" row, and locking discards them.
 * Password changes, the move off the older iteration count and migration from the legacy table
 * re-encrypt rows inside a transaction. init must run first, and most database and cipher work
 * runs under one static monitor.
 */
package com.sybase.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of {@code DataVault} which stores encrypted keys and values in a SQLite table.
 */
public class PrivateDataVault extends DataVault {
    /**
     * Name under which the key for the public encrypt/decrypt calls is kept as an ordinary vault
     * value, so it is protected by the value key and survives restarts.
     */
    private static final String DBKEY_EXTERNALKEY = "EXTERNALKEY";
    /**
     * PBKDF2 iteration count for current vaults; a vault carrying the marker blob written by
     * createDataVault and internalUnlock is known to use this count.
     */
    private static final int ITCOUNT = 1000;
    /**
     * Iteration count of older vaults; internalUnlock, isDefaultPasswordUsed and loadDataVault
     * fall back to it and then move the data to ITCOUNT keys.
     */
    private static final int ITCOUNT_LEGACY = 10000;

    /**
     * Application context set by init and shared by every vault instance; checkContext throws
     * INVALID_ARG while it is null.
     */
    private static Context context;
    /**
     * Single monitor for all instances and static helpers: it serializes access to the shared
     * database, the shared Cipher and each vault's key fields.
     */
    private static Object lockObject = new Object(); // for synchronizing

    /**
     * Config names that migrateData accepts from a legacy vault; records of type 1 whose name is
     * in none of these three sets are logged and dropped.
     */
    private static final Set<String> LONG_CONF_KEYS = new HashSet<String>();
    private static final Set<String> BOOLEAN_CONF_KEYS = new HashSet<String>();
    private static final Set<String> RETRY_CONF_KEYS = new HashSet<String>();

    static {
      // existing config data
        LONG_CONF_KEYS.add("LastUnlockTime");
        LONG_CONF_KEYS.add("LockTimeout");
        LONG_CONF_KEYS.add("PasswordTimeout");
        LONG_CONF_KEYS.add("LastPasswordResetTime");
        LONG_CONF_KEYS.add("VersionNumber");
        LONG_CONF_KEYS.add("MinLength");
        LONG_CONF_KEYS.add("MinUniqueChars");

        // Booleans are kept as longs, 1 or 0, through setConfigBool.
        BOOLEAN_CONF_KEYS.add("PasswordPolicyEnabled");
        BOOLEAN_CONF_KEYS.add("DefaultPasswordAllowed");
        BOOLEAN_CONF_KEYS.add("HasDigits");
        BOOLEAN_CONF_KEYS.add("HasUpper");
        BOOLEAN_CONF_KEYS.add("HasLower");
        BOOLEAN_CONF_KEYS.add("HasSpecial");

        // retry config data
        RETRY_CONF_KEYS.add("RetryLimit");
        RETRY_CONF_KEYS.add("RetryCount");
    }

    /**
     * Created once; if the platform lacks the algorithm, class loading fails with
     * ExceptionInInitializerError rather than at first use.
     */
    private static final SecretKeyFactory secretKeyFactory;
    /**
     * One AES-CBC Cipher shared by every vault; each use re-initializes it with its own key and
     * IV, so concurrent users must hold lockObject between init and doFinal.
     */
    private static final Cipher aesCBCCipher;

    static {
        try {
            secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new ExceptionInInitializerError(e);
        }
        try {
            aesCBCCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * Every query filters on this value in the vault_id column.
     */
    private String dataVaultID;
    /**
     * Built from the vault ID and saltK rather than the password, so the retry count and limit can
     * be read and written while the vault is locked.
     */
    private SecretKey retryEncryptionKey; // int. dedicated for retry config data
    /**
     * Null means locked; isLocked re-tests it on each call by looking up the encrypted
     * "VersionNumber" row.
     */
    private SecretKey dbKeyEncryptionKey; // int. dedicated for DB key values
    /**
     * Also encrypts config values other than the two retry entries; null while locked.
     */
    private SecretKey valueEncryptionKey; // ext. dedicated for user data values
    /**
     * Cached by isDefaultPasswordUsed so internalUnlock with a null password can skip one PBKDF2
     * run.
     */
    private SecretKey defaultKey; // DB key key derived from the default password

    /**
     * Loaded or created lazily by getExtEncryptionKey and kept for the life of the instance; lock
     * does not clear it.
     */
    private SecretKey extEncryptionKey; // ext. used to encrypt/decrypt data in stream

    /**
     * True only between a successful unlock or create with a null password and the next lock;
     * hasPasswordExpired uses it to exempt the default password.
     */
    private boolean defaultPasscodeUsed = false;
    /**
     * 16-byte IV used for every name encryption of this vault, stored unencrypted under item_key
     * "ivKey"; set by createDataVault or loadDataVault.
     */
    private byte[] ivKey = null;
    /**
     * Last policy read or set; internalGetPasswordPolicy returns it when the vault is locked and
     * the stored values cannot be decrypted.
     */
    private DVPasswordPolicy dvPasswordPolicy = new DVPasswordPolicy();

    private PrivateDataVaultLegacy legacyVault; // non-null in case legacy vault

    /**
     * force true means create and fails with ALREADY_EXISTS if rows for the ID exist in either
     * table; force false means open and fails with DOES_NOT_EXIST. An existing vault with no rows
     * in DATA_VAULT_2 lives only in the legacy table, so the instance wraps a
     * PrivateDataVaultLegacy and skips key loading; the public methods route to it until
     * migrateData rewrites the data.
     */
    private PrivateDataVault(String dataVaultID, boolean force, char[] passcode) {
        // An empty ID is rejected here, while the static helpers only reject null.
        if (dataVaultID == null || dataVaultID.length() == 0) {
            throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
        }

        this.dataVaultID = dataVaultID;

        synchronized (lockObject) {
            checkContext();
            this.dataVaultID = dataVaultID;
            // The one-argument vaultExists also checks the legacy table, so a legacy-only vault
            // counts as existing here.
            boolean exists = vaultExists(dataVaultID);
            if (!force && !exists) {
                throw new DataVaultException("Vault does not exist", DataVaultException.DOES_NOT_EXIST);
            }
            if (force && exists) {
                throw new DataVaultException("Vault already exists", DataVaultException.ALREADY_EXISTS);
            }
            if (!force) {
                // A vault present only in the legacy table has no row in DATA_VAULT_2, so it is
                // wrapped instead of loaded.
                if (!vaultExists(dataVaultID, "DATA_VAULT_2")){
                    // try to get vault from legacy components
                    legacyVault = new PrivateDataVaultLegacy(dataVaultID);
                    return;
                }
                // Leaves the vault locked; only the IV and the retry key are prepared.
                loadDataVault();
            } else {
                createDataVault(passcode);
            }
        }
    }

    /**
     * Precondition for every database access: init must have stored a context first.
     */
    private static void checkContext() {
        if (context == null) {
            throw new DataVaultException("Context not initialized", DataVaultException.INVALID_ARG);
        }
    }

    /**
     * A vault can be removed by deleteVault or by exceeding the retry limit while this instance
     * lives; callers run this first so later lookups fail with DOES_NOT_EXIST instead of silently
     * finding nothing.
     */
    private void checkDeleted() {
        if (!vaultExists(dataVaultID)) {
            throw new DataVaultException("Vault deleted", DataVaultException.DOES_NOT_EXIST);
        }
    }

    /**
     * Throws a DataVaultException with the policy attached and a code naming the first failed
     * rule. An empty or null password is accepted without further checks when the default password
     * is allowed and rejected with PASSWORD_REQUIRED when not. The flag is passed as checkLock, so
     * with true a locked vault is checked against the cached policy.
     */
    private void checkPasswordCompatibility(char[] passcode, boolean ignorePasswordPolicyEnabled) {
        DVPasswordPolicy policy = internalGetPasswordPolicy(ignorePasswordPolicyEnabled);
        if ((policy.getIsDefaultPasswordAllowed() == false)&& (passcode == null || passcode.length == 0)){
            throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_REQUIRED, policy);
        }
        // After the check above, this branch is entered only for a non-empty password, so passcode
        // is not null here.
        if ((policy.getIsDefaultPasswordAllowed() == false) || !(passcode == null || passcode.length == 0)) {
            int passLength = passcode.length;
            boolean hasDigit = false, hasUpper = false, hasLower = false, hasNonLetter = false;

            int numOfUniqueChars = 0;

            for (int i = 0; i < passcode.length; i++) {
                char chr = passcode[i];
                // Only ASCII digits and letters are classified; every other char, including
                // accented letters and spaces, counts toward the special-character rule.
                if (chr >= '0' && chr <= '9') hasDigit = true;
                else if (chr >= 'A' && chr <= 'Z') hasUpper = true;
                else if (chr >= 'a' && chr <= 'z') hasLower = true;
                else hasNonLetter = true;

                // Distinct chars are counted by scanning earlier positions, quadratic in the
                // length; for example "aAba1" gives a, A, b, 1, that is 4 unique chars out of 5.
                boolean isRepeat = false;
                for (int j = 0; j < i; j++) {
                    char chr2 = passcode[j];
                    if (chr2 == chr) {
                        isRepeat = true;
                        break;
                    }
                }
                if (!isRepeat) {
                    numOfUniqueChars++;
                }
            }

            // A limit of 0 disables the length rule, and likewise the unique-character rule below.
            if (policy.getMinLength() > 0 && passLength < policy.getMinLength()) {
                throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_UNDER_MIN_LENGTH, policy);
            }
            if (policy.getHasDigits() && !hasDigit) {
                throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_REQUIRES_DIGIT, policy);
            }
            if (policy.getHasUpper() && !hasUpper) {
                throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_REQUIRES_UPPER, policy);
            }
            if (policy.getHasLower() && !hasLower) {
                throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_REQUIRES_LOWER, policy);
            }
            if (policy.getHasSpecial() && !hasNonLetter) {
                throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_REQUIRES_SPECIAL, policy);
            }
            if (policy.getMinUniqueChars() > 0 && numOfUniqueChars < policy.getMinUniqueChars()) {
                throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_UNDER_MIN_UNIQUE, policy);
            }
        }
    }

    /**
     * Called from internalUnlock only after the keys are proven; the exception carries the current
     * policy.
     */
    private void checkPasswordExpiration() {
        if (hasPasswordExpired()) {
            throw new DataVaultException("Password has expired.", 57, getPasswordPolicy());
        }
    }

    /**
     * isLocked can itself lock the vault when the timeout has elapsed, and throws LOCKED when the
     * stored rows no longer match the key.
     */
    private void checkUnlocked() {
        if (isLocked()) {
            throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
        }
    }

    /**
     * Zeroes the caller's array in place; callers run it last, once no further derivation needs
     * the password.
     */
    private void cleanPassword(char[] passCode) {
        if (passCode != null) {
            for (int i = 0; i < passCode.length; i++) {
                passCode[i] = 0;
            }
        }
    }

    /**
     * Salts and IV are stored first as plain config rows, which also makes vaultExists true so the
     * checkDeleted inside setConfigLong passes. The keys are then derived and the encrypted config
     * rows written, which leaves the vault unlocked. "VersionNumber" must be written because
     * isValidDBKeyEncryptionKey looks for it to accept a key, and the marker blob tells later
     * unlocks that this vault uses ITCOUNT rather than ITCOUNT_LEGACY.
     */
    private void createDataVault(char[] passcode) {
        byte[] saltK = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(saltK);
        // saltK feeds both the name key and the retry key; saltV feeds only the value key.
        saveSalt(saltK, dataVaultID, true);
        byte[] saltV = new byte[32];
        random.nextBytes(saltV);
        saveSalt(saltV, dataVaultID, false);
        // IV key is only required for DB encryption key
        ivKey = new byte[16];
        random.nextBytes(ivKey);
        saveIVKey(ivKey, dataVaultID);
        // Does not depend on the password, so loadDataVault can rebuild the same key for a locked
        // vault.
        retryEncryptionKey = deriveEncryptionKey((dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltK, ITCOUNT);
        valueEncryptionKey = deriveEncryptionKey(passcode, saltV, ITCOUNT);
        dbKeyEncryptionKey = deriveEncryptionKey(passcode, saltK, ITCOUNT);
        // An empty array derives the same default-password key as null but leaves this flag false.
        defaultPasscodeUsed = (passcode == null);
        // Written under the name key; its presence is what later proves a password correct.
        setConfigLong("VersionNumber", 2);
        // Stored under the retry key, so isRetryLimitKey in loadDataVault finds it and skips the
        // legacy retry move.
        setConfigLong("RetryLimit", 0);
        try{
            // Written unencrypted under a literal item_key; only its presence is tested, in
            // internalUnlock and isDefaultPasswordUsed.
            setConfigBlob("KeyAKiraly", "ocsibacsi".getBytes("UTF-8"));
        } catch(UnsupportedEncodingException e)
        {
            throw new DataVaultException("Error during setting key generation value.", DataVaultException.CONVERSION_ERROR, e);
        }
        setLastPasswordResetTime();
        setLastUnlockTime();
        // The array is zeroed here, so callers such as migrateData must not reuse it afterwards.
        cleanPassword(passcode);
    }

    /**
     * Creates a new data vault.
     * @param dataVaultID The identifier of the vault (may not be {@code null} or empty)
     * @param passwordCS A new password or {@code null} for the default password.
     * @param legacyPwd is not used
     * @return The vault.
     */
    @Deprecated
    public static PrivateDataVault createVault(String dataVaultID, String passwordCS, String legacyPwd) {
        // Converts to char[] and delegates; legacyPwd is ignored.
        char[] passCode = null;
        if (passwordCS != null) {
            passCode = passwordCS.toCharArray();
        }
        return createVault(dataVaultID, passCode);
    }

    /**
     * Creates a new data vault with the specified password.
     * @param dataVaultID The identifier of the vault (may not be {@code null} or empty)
     * @param passcode Vault password or {@code null} for the default password.
     * @return The vault.
     */
    public static PrivateDataVault createVault(String dataVaultID, char[] passcode) {
        // force true means create; the constructor rejects an ID that already exists.
        return new PrivateDataVault(dataVaultID, true, passcode);
    }

    /**
     * Input layout is 16 IV bytes followed by AES-CBC ciphertext of the plain bytes with 64 bytes
     * of hex SHA-256 text appended. After decryption the trailing 64 bytes are compared with a
     * fresh digest of the rest, so a wrong key that still unpads, or altered data, is rejected.
     * Null input gives null. Every failure inside the try, the locked and hash checks included,
     * reaches the caller wrapped with code IO_READ_ERROR.
     */
    private byte[] decrypt(byte[] encryptedData, SecretKey key) {
        byte[] plainData = null;
        try {
            if (key != null) {
                if (encryptedData == null) {
                   return null;
                } else {
                    // IV must be extracted from encrypted data
                    byte[] iv = new byte[16];
                    // Input shorter than 16 bytes fails here with a negative array size and is
                    // reported through the catch below.
                    byte[] chipherData = new byte[encryptedData.length - 16];
                    System.arraycopy(encryptedData, 0, iv, 0, 16);
                    System.arraycopy(encryptedData, 16, chipherData, 0, chipherData.length);
                    // ready for decryption
                    IvParameterSpec ivSpec = new IvParameterSpec(iv);
                    aesCBCCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
                    byte[] decryptedData = aesCBCCipher.doFinal(chipherData);
                    // extract hash
                    if (decryptedData.length < 64) {
                        throw new DataVaultException("No hash code in data record!", DataVaultException.UNKNOWN);
                    }
                    byte[] hash = new byte[64];
                    byte[] valueBytes = new byte[decryptedData.length - 64];
                    System.arraycopy(decryptedData, decryptedData.length - 64, hash, 0, 64);
                    System.arraycopy(decryptedData, 0, valueBytes, 0, decryptedData.length - 64);
                    // hash check
                    String valueHash = digestSha256Hex(valueBytes);
                    // The stored hash is hex text, so both sides are compared as strings.
                    if (!valueHash.equals(new String(hash, "UTF-8"))) {
                        throw new DataVaultException("Corrupt data record!", DataVaultException.UNKNOWN);
                    }
                    plainData = valueBytes;
                }
            } else {
                throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
            }
        } catch (Exception e) {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_READ_ERROR, e);
        }
        return plainData;
    }

    /**
     * Inverse of encryptDBKey using the vault's fixed ivKey; there is no IV prefix or hash, so a
     * wrong key shows up only as a padding failure or wrong text. Errors are wrapped as
     * IO_READ_ERROR.
     */
    private byte[] decryptDBKey(byte[] encryptedData, SecretKey key) {
        byte[] plainData = null;
        try {
            if (key != null) {
                if (encryptedData == null) {
                    return null;
                } else {
                    IvParameterSpec ivSpec = new IvParameterSpec(ivKey);
                    aesCBCCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
                    plainData = aesCBCCipher.doFinal(encryptedData);
                }
            } else {
                throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
            }
        } catch (Exception e) {
            throw new DataVaultException(e.getMessage(), DataVaultException.IO_READ_ERROR, e);
        }
        return plainData;
    }

    /**
     * Deletes the data vault specified by the vault ID.
     * @param dataVaultID The identifier of the vault (may not be {@code null})
     */
    public static void deleteVault(String dataVaultID) {
        if (dataVaultID == null) {
            throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
        }
        // try delete old vault
        if (isTable("DATA_VAULT")){
            // Legacy rows are removed first and outside lockObject, so a vault known only in the
            // old table is also gone.
            PrivateDataVaultLegacy.deleteVaultData(dataVaultID);
        }
        // delete with current implementation
        synchronized (lockObject) {
            checkContext();
            SQLiteDatabase database = PrivateVaultDatabase.getInstance(context).getDatabase();
            String whereClause = "vault_id = ?";
            String args[] = new String[1];
            args[0] = dataVaultID;
            // One statement removes every row of the vault, config and user data alike; open
            // instances then fail checkDeleted.
            database.delete("DATA_VAULT_2", whereClause, args);
        }
    }

    /**
     * PBKDF2-HMAC-SHA1 with a 256-bit output, rewrapped as an AES key. A null or empty password is
     * replaced by the salt bytes widened to chars, so the default-password key depends only on the
     * salt and count. A different count or salt gives a different key, which is how the legacy
     * fallback and isValidDBKeyEncryptionKey tell generations apart. Only the local reference is
     * replaced; the caller's array is not cleared here.
     */
    private static SecretKeySpec deriveEncryptionKey(char[] passcode, byte[] salt, int itcount) {
        if (salt == null) {
            throw new IllegalArgumentException("Salt must not be null.");
        }
        SecretKey secretKey;
        long startT = System.currentTimeMillis();
        try {
            if (passcode == null || passcode.length == 0) {
                // in case of no passcode
                passcode = new char[salt.length];
                for(int i = 0; i < salt.length; i++) {
                    // Casting a signed byte sign-extends, so a salt byte 0x80 becomes char 0xFF80;
                    // changing this conversion would change the default key of existing vaults.
                    passcode[i] = (char)(salt[i]);
                }
            }
            PBEKeySpec pbKeySpec = new PBEKeySpec(passcode, salt, itcount, 256);
            secretKey = secretKeyFactory.generateSecret(pbKeySpec);
            // Clears the spec's internal copy of the password; the key bytes are already in
            // secretKey.
            pbKeySpec.clearPassword();
        } catch (InvalidKeySpecException e) {
            throw new DataVaultException("Key could not be generated", DataVaultException.UNKNOWN, e);
        }
        long finishT = System.currentTimeMillis();
        SecretKeySpec key = new SecretKeySpec(secretKey.getEncoded(), "AES");
        // Timing is logged only for the slower legacy count, which runs during migration
        // fallbacks.
        if (itcount == ITCOUNT_LEGACY) {
           Log.w("PRIVATEDATAVAULT", "deriveEncryptionKey: " + itcount + " --- " + (finishT - startT) + " ms");
        }
        return key;
    }

    /**
     * A random IV makes equal values encrypt differently each time. Example: 10 plain bytes plus
     * 64 hash bytes pad to 80, and with the 16-byte IV the stored result is 96 bytes. Null data
     * returns null; a null key throws LOCKED directly, while cipher errors are wrapped as
     * IO_WRITE_ERROR.
     */
    private byte[] encrypt(byte[] plainData, SecretKey key) {
        byte[] encryptedData = null;
        if (key != null) {
            if (plainData == null) {
                return null;
            }
            try {

                // an iv will always be prepended to the result
                byte[] iv = new byte[16];
                SecureRandom random = new SecureRandom();
                random.nextBytes(iv);
                // ready for encryption
                IvParameterSpec ivSpec = new IvParameterSpec(iv);
                aesCBCCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

                // hash the data
                String val = digestSha256Hex(plainData);
                byte[] valByte = val.getBytes("UTF-8");
                // add hash to data
                byte[] newData = new byte[plainData.length + valByte.length];
                System.arraycopy(plainData, 0, newData, 0, plainData.length);
                System.arraycopy(valByte, 0, newData, plainData.length, valByte.length);

                byte[] temp = aesCBCCipher.doFinal(newData);
                // place iv + encrypted data in the result buffer
                encryptedData = new byte[iv.length + temp.length];
                System.arraycopy(iv, 0, encryptedData, 0, 16);
                System.arraycopy(temp, 0, encryptedData, 16, temp.length);
            } catch (Exception e) {
                throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);

            }
        } else {
            throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
        }
        return encryptedData;
    }

    /**
     * The fixed ivKey makes the same name under the same key always yield the same bytes; callers
     * hex-encode the result and match it against item_key. With a random IV a stored row could
     * never be found again by name.
     */
    private byte[] encryptDBKey(byte[] plainData, SecretKey key) {
        byte[] encryptedData = null;
        if (key != null) {
            if (plainData == null) {
                return null;
            }
            try {
                /* IV must always the same since DB keys should always produce same encrypted values in order to
                 * search encrypted key directly
                 */
                IvParameterSpec ivSpec = new IvParameterSpec(ivKey);
                aesCBCCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
                encryptedData = aesCBCCipher.doFinal(plainData);
            } catch (Exception e) {
                throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);

            }
        } else {
            throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
        }
        return encryptedData;
    }

    /**
     * Random bytes decoded as UTF-8 give a char password in which invalid sequences become
     * replacement chars; the random salt still makes the derived key unpredictable. UTF-8 is a
     * required charset on Java, so the null return from the catch is not expected in practice.
     */
    private SecretKeySpec generateExtEncryptionKey() {
        // the external encryption key is generated as the derived key from a
        // randomly generated password and a salt value
        SecretKeySpec extEncryptionKeyL = null;
        byte[] saltVal = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(saltVal);
        byte[] password = new byte[32];
        try {
            random.nextBytes(password);
            char[] passcode = new String(password,"UTF-8").toCharArray();
            extEncryptionKeyL = deriveEncryptionKey(passcode, saltVal, ITCOUNT);
        } catch (UnsupportedEncodingException e) {
            Log.e("PrivateDataVault", e.getMessage(), e);
        }
        return extEncryptionKeyL;
    }

    /**
     * Matches the literal item_key with no encryption of name or value; used for the marker blob
     * and, in reEncryptConfigValue, for keys that are already the hex of an encrypted name.
     * Returns null when no row matches.
     */
    private byte[] getConfigBlob(String key) {
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            String[] columns = new String[1];
            columns[0] = "item_value";
            String keyStr = "vault_id = ? and item_key = ? and is_config = 1";
            String valStr[] = new String[2];
            valStr[0] = dataVaultID;
            valStr[1] = key;

            Cursor cursor = database.getDatabase().query("DATA_VAULT_2", columns, keyStr, valStr, null, null, null);
            byte[] returnval = null;
            try {
                if (cursor.moveToFirst()) {
                    returnval = cursor.getBlob(0);
                }
            } finally {
                cursor.close();
            }
            return returnval;
        }
    }

    /**
     * Any non-zero stored value reads as true, and a missing row yields defaultValue.
     */
    private boolean getConfigBool(String key, boolean defaultValue, boolean requiresUnlocked) {
        long value = getConfigLong(key, defaultValue ? 1 : 0, requiresUnlocked);
        return (value != 0 );
    }

    /**
     * Encrypts the name with the name key, or the retry key for retry names, matches its hex among
     * config rows, decrypts the value and parses it as decimal text. Retry names use the retry key
     * for both steps and so work while locked; other names need dbKeyEncryptionKey, and
     * encryptDBKey throws LOCKED without it even when requiresUnlocked is false. A missing row
     * returns defaultValue; non-numeric text throws NumberFormatException.
     */
    private long getConfigLong(String key, long defaultValue, boolean requiresUnlocked) {
        long returnVal = defaultValue;
        checkDeleted();
        SecretKey dbEncryptionKey = null;
        boolean retryKey = isRetryConfig(key);
        synchronized (lockObject) {
            // do not allow retrieval of locked (but not deleted) values
            if (requiresUnlocked) {
                checkUnlocked();
            }
            dbEncryptionKey = retryKey ? retryEncryptionKey : dbKeyEncryptionKey;
            // encrypt DB key
            byte[] plainKeyData = stringToBytes(key);
            byte[] encryptedKeyData = encryptDBKey(plainKeyData, dbEncryptionKey);
            String encryptedKeyStr = encodeHex(encryptedKeyData);
            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            // search for encrypted DB key
            String[] columns = new String[1];
            columns[0] = "item_value";
            String keyStr = "vault_id = ? and item_key = ? and is_config = 1";
            String valStr[] = new String[2];
            valStr[0] = dataVaultID;
            valStr[1] = encryptedKeyStr;
            Cursor cursor = database.getDatabase().query("DATA_VAULT_2", columns, keyStr, valStr, null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    byte[] encryptedData = cursor.getBlob(0);
                    // decrypt data with value key
                    SecretKey valEncryptionKey = retryKey ? retryEncryptionKey : valueEncryptionKey;
                    byte[] plainData = decrypt(encryptedData, valEncryptionKey);
                    if (plainData != null) {
                        try {
                            String value = new String(plainData, "UTF-8");
                            returnVal = Long.parseLong(value);
                        } catch(UnsupportedEncodingException e) {
                            throw new DataVaultException("Error during config data conversion.", DataVaultException.CONVERSION_ERROR, e);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return returnVal;
    }

    /**
     * The key is stored as a normal value through getValue/setValue, which need the vault
     * unlocked, so the first call on a locked vault throws; later calls reuse the cached field
     * even after lock.
     */
    private SecretKey getExtEncryptionKey() {
        synchronized (lockObject) {
            if (extEncryptionKey == null) {
                byte[] extKeyBytes = getValue(DBKEY_EXTERNALKEY);
                if (extKeyBytes == null) {
                    extEncryptionKey = generateExtEncryptionKey();
                    // Persisting the key before returning lets data encrypted now be decrypted
                    // after a restart; the entry also shows up in getDataNames.
                    setValue(DBKEY_EXTERNALKEY, extEncryptionKey.getEncoded());
                } else {
                    extEncryptionKey = new SecretKeySpec(extKeyBytes, 0, extKeyBytes.length, "AES");
                }
            }
        }
        return extEncryptionKey;
    }

    /**
     * Read with the retry key, so it works while locked; a missing row means 0 failures.
     */
    private int getRetryCount() {
        return (int)getConfigLong("RetryCount", 0, false);
    }

    /**
     * Convenience method for retrieving a vault which was created already which is known by its dataVaultID.
     * @param dataVaultID
     * @return An existing vault.
     */
    public static PrivateDataVault getVault(String dataVaultID) {
        // Opens an existing vault without a password; it stays locked until unlock.
        return new PrivateDataVault(dataVaultID, false, null);
    }

    /**
     * Requires the vault unlocked; a missing row reads as 1, which makes internalGetValue skip its
     * type check.
     */
    private int getVersionNumber() {
        return (int)getConfigLong("VersionNumber", 1, true);
    }

    /**
     * Expiry is measured in days from LastPasswordResetTime. Example: PasswordTimeout 30 gives 30
     * × 86,400,000 = 2,592,000,000 ms, so a reset older than that has expired. With 0 there is no
     * expiry, and the default password never expires while the policy allows it. A reset time
     * ahead of the clock locks the vault and counts as expired.
     */
    private boolean hasPasswordExpired() {
        if (this.internalGetPasswordPolicy(false).getIsDefaultPasswordAllowed() && defaultPasscodeUsed) {
            return false;
        }
        long expDays = getConfigLong("PasswordTimeout", 0, false);
        if (expDays > 0) {
            long currTime = new Date().getTime();
            long lastResetTime = getConfigLong("LastPasswordResetTime", 0, false);
            if (lastResetTime > currTime) {
                lock();
                return true;
            }
            long diffTime = currTime - lastResetTime;
            long expLimit = expDays * 24 * 60 * 60 * 1000;
            if (diffTime > expLimit) {
                return true;
            }
        }
       return false;
    }

    /**
     * LockTimeout is in seconds and 0 disables it. Example: 300 becomes 300,000 ms, so an unlock
     * at time t checked at t + 300,001 ms locks. A last unlock time ahead of the clock also locks.
     * Both values are read with requiresUnlocked false because this runs inside isLocked while the
     * keys are still set.
     */
    private boolean hasTimeoutElapsed() {
        int timeoutVal = (int)getConfigLong("LockTimeout", 0, false);
        if (timeoutVal > 0) {
            long currTime = new Date().getTime();
            long lastUnlockTime = getConfigLong("LastUnlockTime", 0, false);
            if (lastUnlockTime > currTime) {
                lock();
                return true;
            }
            // convert timeoutVal to milli seconds
            long timeout = timeoutVal * 1000L;
            if (currTime - lastUnlockTime > timeout) {
                // time limit exceeded, lock vault
                lock();
                return true;
            }
        }
        return false;
    }

    /**
     * Initializes the vault for the specified application context.
     * Invocation of this method is required before you can use any other method.
     * @param appl Application Context
     */
    public static void init(Context appl) {
        // Also hands the context to the legacy class so vaults still in the old table can be
        // opened and migrated.
        if (appl == null) {
            throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
        }
        synchronized (lockObject) {
            context = appl;
        }
        // for controlling migrating
        PrivateDataVaultLegacy.setContext(appl);
    }

    /**
     * Common method for reading password policy data.
     * @param checkLock if {@code true} and the vault is locked, the last saved policy is returned
     * @return password policy
     */
    private DVPasswordPolicy internalGetPasswordPolicy(boolean checkLock) {
        // With checkLock true, a locked vault, including one whose lock check throws because its
        // rows were re-keyed, returns the cached copy since stored values cannot be decrypted.
        // Otherwise every field is re-read and the cache replaced.
        checkDeleted();
        synchronized (lockObject) {
           if (checkLock) {
              try {
                  checkUnlocked();
              } catch (DataVaultException e) {
                  // data vault is locked -> return saved value as PasswordPolicy
                  return dvPasswordPolicy;
              }
           }

           DVPasswordPolicy result = new DVPasswordPolicy();
           // Defaults for missing rows: default password allowed, and no length, character class,
           // unique, expiry, lock or retry limits.
           result.setIsDefaultPasswordAllowed(getConfigBool("DefaultPasswordAllowed", true, false));
           result.setMinLength((int)getConfigLong("MinLength", 0, false));
           result.setHasDigits(getConfigBool("HasDigits", false, false));
           result.setHasUpper(getConfigBool("HasUpper", false, false));
           result.setHasLower(getConfigBool("HasLower", false, false));
           result.setHasSpecial(getConfigBool("HasSpecial", false, false));
           result.setExpirationDays((int)getConfigLong("PasswordTimeout", 0, false));
           result.setMinUniqueChars((int)getConfigLong("MinUniqueChars", 0, false));
           result.setLockTimeout((int)getConfigLong("LockTimeout", 0, false));
           // RetryLimit is read with the retry key; the other reads need dbKeyEncryptionKey, so a
           // call with checkLock false on a locked vault throws LOCKED.
           result.setRetryLimit((int)getConfigLong("RetryLimit", 0, false));

           dvPasswordPolicy = result;
           return result;
        }
    }

    /**
     * The name is encrypted and hex-encoded to find the row, and the value decrypted with the
     * value key; no row gives null. For vaults of version 2 or later the type stored in is_config
     * must equal the requested type unless either is DV_DATA_TYPE_UNKNOWN, so a name written by
     * setString and read with getValue fails with DATA_TYPE_ERROR when the two constants differ.
     */
    private byte[] internalGetValue(String dataName, int type) {
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();
            if (dataName == null || dataName.length() == 0) {
                throw new DataVaultException("Name argument may not be empty or null", DataVaultException.INVALID_ARG);
            }

            // encrypt DB key
            byte[] plainKeyData = stringToBytes(dataName);
            byte[] encryptedKeyData = encryptDBKey(plainKeyData, dbKeyEncryptionKey);
            String encryptedKeyStr = encodeHex(encryptedKeyData);

            byte[] returnval;
            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            String[] columns = new String[2];
            columns[0] = "item_value";
            columns[1] = "is_config";
            String keyStr = "vault_id = ? and item_key = ? and is_config <> 1"; // also for values which are not migrated.
            String valStr[] = new String[2];
            valStr[0] = dataVaultID;
            valStr[1] = encryptedKeyStr;

            Cursor cursor = database.getDatabase().query("DATA_VAULT_2", columns, keyStr, valStr, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    byte[] encryptedData = cursor.getBlob(0);
                    // A row with a null value, or a vault of version 1 or earlier, skips the type
                    // check; getVersionNumber needs the vault unlocked, which was checked above.
                    if (encryptedData == null || getVersionNumber() <= 1) {
                        returnval = decrypt(encryptedData, valueEncryptionKey);
                    } else {
                        int dbType = cursor.getInt(1);
                        if (type != DV_DATA_TYPE_UNKNOWN && dbType != DV_DATA_TYPE_UNKNOWN && type != dbType) {
                            throw new DataVaultException("Name argument may not be empty or null", DataVaultException.DATA_TYPE_ERROR);
                        }
                        returnval = decrypt(encryptedData, valueEncryptionKey);
                    }
                } else {
                    returnval = null;
                }
            } finally {
                cursor.close();
            }
            return returnval;
        }
    }

    /**
     * A null value deletes the row. Otherwise an update of item_value is tried first and a row is
     * inserted only when nothing matched, so each name has at most one row per vault. An update
     * keeps the row's stored type; an insert records type in is_config, which for user rows holds
     * the data type instead of 1.
     */
    private void internalSetValue(String dataName, byte[] value, int type) {
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();
            if (dataName == null || dataName.length() == 0) {
                throw new DataVaultException("Name argument may not be empty or null", DataVaultException.INVALID_ARG);
            }

            // encrypt DB key
            byte[] plainKeyData = stringToBytes(dataName);
            byte[] encryptedKeyData = encryptDBKey(plainKeyData, dbKeyEncryptionKey);
            String encryptedKeyStr = encodeHex(encryptedKeyData);

            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            String keyStr = "vault_id = ? and item_key = ? and is_config <> 1"; // also for values which are not migrated.
            String valStr[] = new String[2];
            valStr[0] = dataVaultID;
            valStr[1] = encryptedKeyStr;
            if (value == null) {
                database.getDatabase().delete("DATA_VAULT_2", keyStr, valStr);
            } else {
                ContentValues values = new ContentValues();
                byte[] encryptedData = encrypt(value, valueEncryptionKey);
                values.put("item_value", encryptedData);
                int updated = database.getDatabase().update("DATA_VAULT_2", values, keyStr, valStr);
                if (updated == 0) {
                    values.put("vault_id", dataVaultID);
                    values.put("item_key", encryptedKeyStr);
                    values.put("is_config", type);
                    long rowId = database.getDatabase().insert("DATA_VAULT_2", null, values);
                    // insert returns -1 when SQLite rejects the row.
                    if (rowId == -1) {
                        throw new DataVaultException("Error inserting row into DB", DataVaultException.IO_WRITE_ERROR);
                    }
                }
            }
        }
    }

    /**
     * Keys derived with ITCOUNT are accepted if the encrypted "VersionNumber" row exists. Failing
     * that, a vault without the marker blob is tried with ITCOUNT_LEGACY and, on success, every
     * row is re-encrypted to the ITCOUNT keys. A wrong password clears the keys and raises the
     * retry count, deleting the vault once the count passes a non-zero limit. With
     * testPasswordValidity the password must also be unexpired and match the policy, or the keys
     * are dropped again.
     */
    private void internalUnlock(char[] passCode, boolean testPasswordValidity) {
        checkDeleted();

        byte[] saltK = loadSalt(dataVaultID,true);
        byte[] saltV = loadSalt(dataVaultID,false);

        boolean error = false;

        if (saltK == null) {
            // Without saltK no key can be derived, so such a vault is reported as bad credentials.
            throw new DataVaultException("Invalid Credentials",DataVaultException.INVALID_ARG);
        }
        // Reuses the default key cached by isDefaultPasswordUsed, saving one PBKDF2 run.
        if (passCode == null && defaultKey != null) {
            dbKeyEncryptionKey = defaultKey;
        } else {
            dbKeyEncryptionKey = deriveEncryptionKey(passCode, saltK, ITCOUNT);
        }
        // Derived even when the name key turns out wrong; it is discarded below in that case.
        valueEncryptionKey = deriveEncryptionKey(passCode, saltV, ITCOUNT);

        if (!isValidDBKeyEncryptionKey(dbKeyEncryptionKey)){
           // The marker blob is missing only in vaults that never got it, so only those may still
           // be on the legacy iteration count.
           if (getConfigBlob("KeyAKiraly") == null){
              SecretKeySpec localKEK = deriveEncryptionKey(passCode, saltK, ITCOUNT_LEGACY);
              if (isValidDBKeyEncryptionKey(localKEK)){
                 SecretKeySpec localVEK = deriveEncryptionKey(passCode, saltV, ITCOUNT_LEGACY);
                 // Moves all user rows and the listed config rows from the legacy keys to the keys
                 // just derived, inside one transaction.
                 reEncryptDB(localKEK,localVEK, dbKeyEncryptionKey, valueEncryptionKey);
              } else {
                 error = true;
              }
           } else {
              error = true;
           }
        }
        if (error) {
            dbKeyEncryptionKey = null;
            valueEncryptionKey = null;
            int limit = (int)getConfigLong("RetryLimit",0, false);
            int retryCount = getRetryCount();
            retryCount++;
            // Example: with RetryLimit 3, failures one to three store counts 1, 2 and 3 and throw
            // INVALID_PASSWORD; the fourth gives 4 > 3 and deletes the vault. A limit of 0 never
            // deletes. The count uses the retry key, so it is writable while locked.
            if ((limit > 0) && (retryCount > limit)) {
                deleteVault(dataVaultID);
                throw new DataVaultException("Vault deleted",DataVaultException.DOES_NOT_EXIST);
            } else {
                setRetryCount(retryCount);
                throw new DataVaultException("Invalid Credentials",DataVaultException.INVALID_PASSWORD);
            }
        } else {
            // Stamps a vault that passed on current keys or was just moved off the legacy count,
            // so later unlocks skip the legacy attempt.
            if (getConfigBlob("KeyAKiraly") == null) {
                try {
                   setConfigBlob("KeyAKiraly", "ocsibacsi".getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                   throw new DataVaultException("Error during setting key generation value.", DataVaultException.CONVERSION_ERROR, e);
                }
            }
        }
        defaultPasscodeUsed = (passCode == null);
        // Policy and expiry are checked only after the password is proven, so a wrong password
        // never reaches them and a correct but expired one still resets the retry count.
        if (testPasswordValidity){
           try {
                checkPasswordExpiration();
                checkPasswordCompatibility(passCode, false);
            } catch (DataVaultException e)
            {
                // The password was correct, so failed attempts are reset even though the unlock is
                // refused.
                setRetryCount(0);
                // not a valid pass (either expired or not compatible with policy:
                valueEncryptionKey = null;
                dbKeyEncryptionKey = null;
                defaultPasscodeUsed = false;
                throw e;
            }
        }
        setRetryCount(0);
        setLastUnlockTime();
        // Only a successful unlock zeroes the caller's array; the exception paths above leave it
        // untouched.
        cleanPassword(passCode);
    }

    /**
     * Checks whether the package com.sybase.dataprovider is installed.
     * @param ctx the Application Context
     * @return {@code true} if the package com.sybase.dataprovider is installed
     */
    public static boolean isContentProviderInstalled(Context ctx) {
        // Asks the PackageManager for the named package and treats NameNotFoundException as
        // absent; ctx is used directly, so init is not required.
        boolean returnval;
        synchronized (lockObject) {
            try {
                PackageManager manager = ctx.getPackageManager();
                manager.getPackageInfo("com.sybase.dataprovider", 0);
                returnval = true;
            } catch (PackageManager.NameNotFoundException e) {
                returnval = false;
            }
        }
        return returnval;
    }

    /**
     * Exactly these two names use the retry key for both name and value encryption; every other
     * config name uses the password keys.
     */
    private boolean isRetryConfig(String dbConfigKey) {
        return dbConfigKey.equals("RetryCount") || dbConfigKey.equals("RetryLimit");
    }

    /**
     * A false result tells loadDataVault that RetryLimit is not stored under the current ITCOUNT
     * retry key, so the vault keeps its retry values under a legacy-count key or has none.
     * retryEncryptionKey must be set before the call.
     */
    private boolean isRetryLimitKey() {
        checkDeleted();
        synchronized (lockObject) {

            String key = "RetryLimit";
            byte[] plainKeyData = stringToBytes(key);
            byte[] encryptedKeyData = encryptDBKey(plainKeyData, retryEncryptionKey);
            String encryptedKeyStr = encodeHex(encryptedKeyData);

            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);

            String keyStr = "vault_id = ? and item_key = ? and is_config = 1";
            String valStr [] = new String[2];
            valStr[0] = dataVaultID;
            valStr[1] = encryptedKeyStr;
            boolean exists = false;
            String[] columns = new String[1];
            // to check only for existence get minimal data
            columns[0] = "item_value";

            Cursor cursor = database.getDatabase().query("DATA_VAULT_2", columns, keyStr, valStr, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    exists = true;
                }
            } finally {
                cursor.close();
            }
            return exists;
        }
    }

    /**
     * Queries sqlite_master for a table of that exact name, so legacy work is skipped when the old
     * table was never created.
     */
    private static boolean isTable(String tableName) {
       SQLiteDatabase db = PrivateVaultDatabase.getInstance(context).getDatabase();
       Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
            new String[]{tableName});
       try {
          return c.moveToFirst();
       } finally {
          c.close();
       }
    }

    /**
     * Encrypts the name "VersionNumber" with the key and looks for that row among the vault's
     * config rows. Every vault created here writes that row, so a wrong password or a key from the
     * other iteration count finds nothing. Returns false without throwing for any non-null key; a
     * null key throws LOCKED from encryptDBKey.
     */
    private boolean isValidDBKeyEncryptionKey(SecretKey secretKey){
       synchronized (lockObject){
          // encrypt marker DB key
          byte[] plainKeyData = stringToBytes("VersionNumber");
          byte[] encryptedKeyData = encryptDBKey(plainKeyData, secretKey);
          String encryptedKeyStr = encodeHex(encryptedKeyData);
          PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
          Cursor cursor = database.getDatabase().query("DATA_VAULT_2", new String[]{"item_value"},
             "vault_id = ? and item_key = ? and is_config = 1",
             new String[]{dataVaultID, encryptedKeyStr}, null, null, null);
          try{
             if (cursor.moveToFirst()){
                return true;
             }
          } finally {
             cursor.close();
          }
          return false;
       }
    }

    /**
     * The vault stays locked: only the IV is loaded and the retry key rebuilt, neither of which
     * needs the password. When RetryLimit is not found under that key, the retry values are read
     * with the legacy-count key and rewritten under the current one, and the cached policy
     * receives the limit.
     */
    private void loadDataVault() {
        ivKey = loadIVKey(dataVaultID);
        byte[] saltK = loadSalt(dataVaultID,true);
        retryEncryptionKey = deriveEncryptionKey((dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltK, ITCOUNT);
        if (!isRetryLimitKey()){ // check Retry limit only
           // check old key
           SecretKey saveRetryEncryptionKey = retryEncryptionKey;
           retryEncryptionKey = deriveEncryptionKey((dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltK, ITCOUNT_LEGACY);
           // getRetryLimit and getRetryCount read through retryEncryptionKey, which holds the
           // legacy key for these two calls only; missing rows read as 0.
           int limit = getRetryLimit();
           int retryCount = getRetryCount();
           // Restored before writing, so the values land under the ITCOUNT key and isRetryLimitKey
           // succeeds next time.
           retryEncryptionKey = saveRetryEncryptionKey;
           setConfigLong("RetryCount", retryCount);
           setConfigLong("RetryLimit", limit);
           dvPasswordPolicy.setRetryLimit(limit);
        }
    }

    /**
     * The IV is stored unencrypted under a literal item_key; no row gives null.
     */
    private static byte[] loadIVKey(String dataVaultID) {
        if (dataVaultID == null) {
            throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
        }
        byte[] returnval = null;
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            String[] columns = new String[1];
            columns[0] = "item_value";
            String keyStr = "vault_id = ? and item_key = ? and is_config = 1";
            String valStr[] = new String[2];
            valStr[0] = dataVaultID;
            valStr[1] = "ivKey";

            Cursor cursor = database.getDatabase().query("DATA_VAULT_2", columns, keyStr, valStr, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("item_value");
                    returnval = cursor.getBlob(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return returnval;
    }

    /**
     * keysalt true selects saltK, used for the name and retry keys; false selects saltV for the
     * value key. A missing row gives null.
     */
    private static byte[] loadSalt(String dataVaultID, boolean keysalt) {
        if (dataVaultID == null) {
            throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
        }
        byte[] returnval = null;
        String saltKey = keysalt ? "saltK" : "saltV";
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            String[] columns = new String[1];
            columns[0] = "item_value";
            String keyStr = "vault_id = ? and item_key = ? and is_config = 1";
            String valStr[] = new String[2];
            valStr[0] = dataVaultID;
            valStr[1] = saltKey;

            Cursor cursor = database.getDatabase().query("DATA_VAULT_2", columns, keyStr, valStr, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("item_value");
                    returnval = cursor.getBlob(columnIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return returnval;
    }

    /**
     * All legacy records are read into memory, the legacy data dropped, a fresh vault created with
     * passCode and the records rewritten, all in one transaction. legacyVault must already be
     * unlocked so getRecords can decrypt. If a step throws, the transaction is not marked
     * successful and endTransaction rolls back the database work, though fields of this instance
     * have already changed. passCode is zeroed by createDataVault.
     */
    private void migrateData(char[] passCode){
       SQLiteDatabase database = PrivateVaultDatabase.getInstance(context).getDatabase();
       database.beginTransaction();
       try {
          // read old data to memory
          List<DataRecord> data = legacyVault.getRecords();
          // Cleared before createDataVault so the public methods stop routing to the legacy
          // object.
          legacyVault = null;
          // delete everything
          PrivateDataVaultLegacy.deleteVaultData(dataVaultID);
          // the vault will be created new
          createDataVault(passCode);
          // createDataVault has left this instance unlocked with new keys, which the
          // internalSetValue calls below need.
          for ( DataRecord rec : data){
             int type = rec.getType();
             switch (type){
                // User records keep their type; internalSetValue stores it in is_config.
                case DV_DATA_TYPE_UNKNOWN :
                case DV_DATA_TYPE_STRING :
                case DV_DATA_TYPE_BINARY :
                   internalSetValue(rec.getKey(), rec.getValue(), rec.getType());
                   break;
                // Type 1 marks config records in the legacy data; their text is parsed to long and
                // rewritten as encrypted config rows, with a null value becoming 0. Records of any
                // type not listed are skipped.
                case 1 :
                   if (LONG_CONF_KEYS.contains(rec.getKey()) || BOOLEAN_CONF_KEYS.contains(rec.getKey()) || RETRY_CONF_KEYS.contains(rec.getKey())){
                      String stringValue = null;
                      if (rec.getValue() == null) {
                         stringValue = "0";
                      } else {
                         try {
                            stringValue = new String(rec.getValue(), "UTF-8");
                         } catch(UnsupportedEncodingException e)
                         {
                            throw new DataVaultException("Error during migration of config data.", DataVaultException.MIGRATION_ERROR, e);
                         }
                      }
                      // Non-numeric text throws NumberFormatException, which leaves the
                      // transaction unmarked so it rolls back.
                      setConfigLong(rec.getKey(), Long.parseLong(stringValue));
                   } else {
                      // The value of an unrecognized config name is not carried into the new
                      // vault.
                      Log.w("MIGRATION", "Unknown config key: " + rec.getKey());
                   }
                   break;
             }
          }
          database.setTransactionSuccessful();
       }
       finally{
          database.endTransaction();
       }
    }

    /**
     * The old hex name is looked up directly and its row deleted; if it held a value, that value
     * is decrypted with oldValKey, re-encrypted with newValKey and stored under the name encrypted
     * with newKeyKey.
     */
    private void reEncryptConfigValue(String dbKey, SecretKey oldKeyKey, SecretKey
                                      newKeyKey, SecretKey oldValKey, SecretKey newValKey) {
        byte[] data = stringToBytes(dbKey);
        byte[] encryptedKeyData = encryptDBKey(data, oldKeyKey);
        String key = encodeHex(encryptedKeyData);
        byte[] encrData = getConfigBlob(key);
        // remove old entry with old encryption and key
        PrivateVaultDatabase.getInstance(context).getDatabase().delete("DATA_VAULT_2",
            "vault_id = ? and item_key = ? and is_config = 1", new String[]{dataVaultID, key});
        // A name absent under the old keys is simply not carried over.
        if (encrData != null) {
            byte[] decrData = decrypt(encrData, oldValKey);
            byte[] reEncrData = encrypt(decrData, newValKey);
            // store with new value encryption under the new key
            key = encodeHex(encryptDBKey(stringToBytes(dbKey), newKeyKey));
            setConfigBlob(key, reEncrData);
        }
    }

    /**
     * Item names are collected first so the cursor is closed before rows are deleted and inserted.
     * Each row is read with the old keys, its old row deleted, any row already holding the new
     * encrypted name removed, and a new row inserted with the same type. Retry rows, salts, IV and
     * the marker blob are not touched here.
     */
    private void reEncryptDB(SecretKey oldKeyKey, SecretKey oldValKey, SecretKey newKeyKey, SecretKey newValKey) {
        PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
        SQLiteDatabase db =  database.getDatabase();
        db.beginTransaction();
        try {
           List<String> keyList = new ArrayList<String>();
           Cursor cursor = database.getDatabase().query("DATA_VAULT_2", new String[]{"item_key"}, "vault_id = ? and is_config <> 1", new String[]{dataVaultID}, null, null, null);
           try {
              if (cursor.moveToFirst()) {
                 while (!cursor.isAfterLast()) {
                    keyList.add(cursor.getString(0));
                    cursor.moveToNext();
                 }
              }
           } finally {
              cursor.close();
           }

           for (int i = 0; i < keyList.size(); i++) {
              String key = keyList.get(i);
              // The plain name is recovered with the old name key; a failure surfaces as
              // IO_READ_ERROR and rolls back the transaction.
              String decryptedKey = bytesToString(decryptDBKey(decodeHex(key), oldKeyKey));
              cursor = database.getDatabase().query("DATA_VAULT_2", new String[]{"item_value", "is_config"}, "vault_id = ? and item_key = ? and is_config <> 1", new String[]{dataVaultID, key}, null, null, null);
              byte[] encr = null;
              int configType = 0;
              try {
                 if (cursor.moveToFirst()) {
                    encr = cursor.getBlob(0);
                    configType = cursor.getInt(1);
                 }
              } finally {
                 cursor.close();
              }

              // Deleting before inserting keeps one row per name, since the new hex name differs
              // from the old.
              database.getDatabase().delete("DATA_VAULT_2", "vault_id = ? and item_key = ? and is_config <> 1", new String[]{dataVaultID, key});
              if (encr != null) {
                 String encryptedKey = encodeHex(encryptDBKey(stringToBytes(decryptedKey), newKeyKey));
                 // Decrypted with the old value key and re-encrypted under the new one with a
                 // fresh IV and hash.
                 byte[] reEncr = encrypt(decrypt(encr, oldValKey), newValKey);
                 // Guards against a duplicate when a row with the new encrypted name already
                 // exists.
                 database.getDatabase().delete("DATA_VAULT_2", "vault_id = ? and item_key = ? and is_config <> 1", new String[]{dataVaultID, encryptedKey});
                 ContentValues values = new ContentValues();
                 values.put("item_value", reEncr);
                 values.put("vault_id", dataVaultID);
                 values.put("item_key", encryptedKey);
                 values.put("is_config", configType);

                 long rowId = database.getDatabase().insert("DATA_VAULT_2", null, values);
                 if (rowId == -1) {
                    throw new DataVaultException("Error inserting row into DB", DataVaultException.IO_WRITE_ERROR);
                 }
              }
           }
           // Both times are stamped before the config rows are moved; when the key fields still
           // hold the old keys, as in modifyPassword, the moves below carry the fresh values over.
           setLastUnlockTime();
           setLastPasswordResetTime();

           // "VersionNumber" must be moved, or isValidDBKeyEncryptionKey would reject the new keys
           // at the next unlock.
           reEncryptConfigValue("LastUnlockTime", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("LockTimeout", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("PasswordTimeout", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("LastPasswordResetTime", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("VersionNumber", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("PasswordPolicyEnabled", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("DefaultPasswordAllowed", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("MinLength", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("HasDigits", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("HasUpper", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("HasLower", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("HasSpecial", oldKeyKey, newKeyKey, oldValKey, newValKey);
           reEncryptConfigValue("MinUniqueChars", oldKeyKey, newKeyKey, oldValKey, newValKey);

           // Reached only when every row moved; an exception rolls back the whole re-encryption in
           // endTransaction.
           db.setTransactionSuccessful();
       }
       finally {
            db.endTransaction();
       }
    }

    /**
     * Copies field by field into the cached policy so later changes to the caller's object do not
     * alter the cache.
     */
    private void saveDVPasswordPolicy(DVPasswordPolicy passwordPolicy) {
        dvPasswordPolicy.setIsDefaultPasswordAllowed(passwordPolicy.getIsDefaultPasswordAllowed());
        dvPasswordPolicy.setMinLength(passwordPolicy.getMinLength());
        dvPasswordPolicy.setHasDigits(passwordPolicy.getHasDigits());
        dvPasswordPolicy.setHasUpper(passwordPolicy.getHasUpper());
        dvPasswordPolicy.setHasLower(passwordPolicy.getHasLower());
        dvPasswordPolicy.setHasSpecial(passwordPolicy.getHasSpecial());
        dvPasswordPolicy.setExpirationDays(passwordPolicy.getExpirationDays());
        dvPasswordPolicy.setMinUniqueChars(passwordPolicy.getMinUniqueChars());
        dvPasswordPolicy.setLockTimeout(passwordPolicy.getLockTimeout());
        dvPasswordPolicy.setRetryLimit(passwordPolicy.getRetryLimit());
    }

    /**
     * Updates the existing "ivKey" row and inserts it only when none matched; the IV is stored in
     * plain form.
     */
    private void saveIVKey(byte[] key, String dataVaultID) {
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            ContentValues values = new ContentValues();
            values.put("item_value", key);

            String keyStr = "vault_id = ? and item_key = ? and is_config = 1";
            String valStr[] = new String[2];
            valStr[0] = dataVaultID;
            valStr[1] = "ivKey";
            int rowcount = database.getDatabase().update("DATA_VAULT_2", values, keyStr, valStr);
            if (rowcount == 0) //then insert
            {
                values.put("vault_id", dataVaultID);
                values.put("item_key", "ivKey");
                values.put("is_config", 1);
                database.getDatabase().insert("DATA_VAULT_2", null, values);
            }
        }
    }

    /**
     * Same update-then-insert on a plain row; modifyPassword overwrites saltK this way, which
     * changes both the name key and the retry key derived from it.
     */
    private void saveSalt(byte[] salt, String dataVaultID, boolean keysalt) {
        String saltKey = keysalt ? "saltK" : "saltV";
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            ContentValues values = new ContentValues();
            values.put("item_value", salt);

            String keyStr = "vault_id = ? and item_key = ? and is_config = 1";
            String valStr[] = new String[2];
            valStr[0] = dataVaultID;
            valStr[1] = saltKey;
            int rowcount = database.getDatabase().update("DATA_VAULT_2", values, keyStr, valStr);
            if (rowcount == 0) //then insert
            {
                values.put("vault_id", dataVaultID);
                values.put("item_key", saltKey);
                values.put("is_config", 1);
                database.getDatabase().insert("DATA_VAULT_2", null, values);
            }
        }
    }

    /**
     * Stores bytes under a literal item_key among config rows, updating if present and inserting
     * otherwise; the caller supplies any encryption of name and value.
     */
    private void setConfigBlob(String key, byte[] value) {
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            ContentValues values = new ContentValues();
            values.put("item_value", value);

            String keyStr = "vault_id = ? and item_key = ? and is_config = 1";
            String valStr[] = new String[2];
            valStr[0] = dataVaultID;
            valStr[1] = key;

            int rowcount = database.getDatabase().update("DATA_VAULT_2", values, keyStr, valStr);
            if (rowcount == 0) //then insert
            {
                values.put("vault_id", dataVaultID);
                values.put("item_key", key);
                values.put("is_config", 1);
                database.getDatabase().insert("DATA_VAULT_2", null, values);
            }
        }
    }

    /**
     * true is stored as 1 and false as 0.
     */
    private void setConfigBool(String key, boolean value) {
        setConfigLong(key,(value) ? 1 : 0);
    }

    /**
     * The name is encrypted deterministically and the decimal text of the value encrypted, then
     * the matching config row is updated or inserted. Retry names use retryEncryptionKey for both;
     * other names need the password keys and throw LOCKED when those are null. Example:
     * "MinLength" with 8 stores the encrypted UTF-8 bytes of "8" under the hex of the encrypted
     * name.
     */
    private void setConfigLong(String key, long value) {
        checkDeleted();
        SecretKey dbEncryptionKey = null;
        boolean retryKey = isRetryConfig(key);
        synchronized (lockObject) {
            dbEncryptionKey = retryKey ? retryEncryptionKey : dbKeyEncryptionKey;
            // encrypt DB key
            byte[] plainKeyData = stringToBytes(key);
            byte[] encryptedKeyData = encryptDBKey(plainKeyData, dbEncryptionKey);
            String encryptedKeyStr = encodeHex(encryptedKeyData);
            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            ContentValues values = new ContentValues();
            // encrypt data with value key
            SecretKey valEncryptionKey = retryKey ? retryEncryptionKey : valueEncryptionKey;
            try{
               byte[] encryptedData = encrypt(Long.toString(value).getBytes("UTF-8"), valEncryptionKey);
               values.put("item_value", encryptedData);
            } catch(UnsupportedEncodingException e)
            {
               throw new DataVaultException("Error during setting value.", DataVaultException.CONVERSION_ERROR, e);
            }

            String keyStr = "vault_id = ? and item_key = ? and is_config = 1";
            String valStr[] = new String[2];
            valStr[0] = dataVaultID;
            valStr[1] = encryptedKeyStr;
            int rowcount = database.getDatabase().update("DATA_VAULT_2", values, keyStr, valStr);
            if (rowcount == 0) //then insert
            {
                values.put("vault_id", dataVaultID);
                values.put("item_key", encryptedKeyStr);
                values.put("is_config", 1);
                database.getDatabase().insert("DATA_VAULT_2", null, values);
            }
        }
    }

    /**
     * Milliseconds since the epoch, compared by hasPasswordExpired.
     */
    private void setLastPasswordResetTime() {
        setConfigLong("LastPasswordResetTime", new Date().getTime());
    }

    /**
     * Milliseconds since the epoch; the lock timeout counts from this value.
     */
    private void setLastUnlockTime() {
        setConfigLong("LastUnlockTime", new Date().getTime());
    }

    /**
     * Stored with the retry key, so it can be updated after a failed unlock while the vault is
     * locked.
     */
    private void setRetryCount(int retryCount) {
        setConfigLong("RetryCount", retryCount);
    }

    /**
     * Checks whether the specified vault exists.
     * @param dataVaultID The identifier of the vault (may not be {@code null})
     * @return {@code true} if the vault exists.
     */
    public static boolean  vaultExists(String dataVaultID) {
        // The legacy table is queried only when it exists, because querying a missing table would
        // fail.
        String table = "DATA_VAULT_2";
        boolean exists =  vaultExists(dataVaultID, table);
        if (!exists) {
            if (isTable("DATA_VAULT")) {
                exists = vaultExists(dataVaultID, "DATA_VAULT");
            }
        }
        return exists;
    }

    /**
     * True when any row, config or data, carries this vault ID in the given table.
     */
    private static boolean  vaultExists(String dataVaultID, String table) {
        if (dataVaultID == null) {
            throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
        }
        boolean exists = false;
        synchronized (lockObject) {
            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            String[] columns = new String[1];
            // to check only for existence get minimal data
            columns[0] = "vault_id";
            String keyStr = "vault_id = ? ";
            String valStr[] = new String[1];
            valStr[0] = dataVaultID;

            Cursor cursor = database.getDatabase().query(table, columns, keyStr, valStr, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    exists = true;
                }
            } finally {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Only newPasscs is used; modifyPassword requires the vault to be unlocked already.
     */
    @Deprecated
    @Override
    public void changePassword(String newPasscs, String newPasswordPd) {
        char[] newPassCode = null;
        if (newPasscs != null) {
            newPassCode = newPasscs.toCharArray();
        }
        modifyPassword(newPassCode);
    }

    /**
     * For a legacy vault both old passwords unlock the legacy store and the data is migrated under
     * the new password; otherwise the old password is verified and the vault re-keyed.
     * newPasswordPd is never used.
     */
    @Deprecated
    @Override
    public void changePassword(String oldPasscs, String oldPasswordPd, String newPasscs, String newPasswordPd) {
        synchronized (lockObject) {
            if (legacyVault != null) {
                char[] oldPassCode = null;
                if (oldPasscs != null) {
                    oldPassCode = oldPasscs.toCharArray();
                }
                char[] oldPassCodeL = null;
                if (oldPasswordPd != null) {
                   oldPassCodeL = oldPasswordPd.toCharArray();
                }
                legacyVault.unlock(oldPassCode,oldPassCodeL,true);
                char[] newPassCode = null;
                if (newPasscs != null) {
                    newPassCode = newPasscs.toCharArray();
                }
                // migrate data
                migrateData(newPassCode);
            } else {
                char[] oldPassCode = null;
                if (oldPasscs != null) {
                    oldPassCode = oldPasscs.toCharArray();
                }
                char[] newPassCode = null;
                if (newPasscs != null) {
                    newPassCode = newPasscs.toCharArray();
                }
                modifyPassword(oldPassCode,newPassCode);
            }
        }
    }

    /**
     * Decrypts the incoming stream and writes the decrypted data to the outgoing stream on a separate thread.
     * @param encryptedStream The stream that contains the encrypted content
     * @param plainStream The stream that receives the decrypted data
     * @param listener The implementation of the EncrypDecryptListener interface
     */
    @Override
    public void decrypt(final InputStream encryptedStream, final OutputStream plainStream, final EncrypDecryptListener listener) {
        // Reads the layout the stream encrypt writes: one length byte, then that many bytes of one
        // encrypted block, repeated to end of stream. The key is fetched on the calling thread, so
        // a locked vault with no cached key fails here before the worker starts. Listener
        // callbacks run on the worker thread, and neither stream is closed.
        if (plainStream == null) {
            throw new DataVaultException("invalid unencryptedStream", DataVaultException.INVALID_ARG);
        }
        if (encryptedStream == null) {
            throw new DataVaultException("invalid encryptedStream", DataVaultException.INVALID_ARG);
        }

        final SecretKey key = getExtEncryptionKey();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(encryptedStream);
                    int length;
                    // read returns one byte 0 to 255, or -1 at end of stream; a length of 0 gives
                    // an empty block, which decrypt reports as an error.
                    while ((length = in.read()) != -1) {
                        // each block is preceded by its length
                        byte[] block = new byte[length];
                        // A stream ending inside a block throws EOFException, reported through
                        // onFailure.
                        in.readFully(block);
                        byte[] unencrypted;
                        // The shared Cipher needs the monitor, taken per block so other vault
                        // calls can run between blocks.
                        synchronized (lockObject) {
                            unencrypted = decrypt(block, key);
                        }
                        plainStream.write(unencrypted);
                    }
                    listener.onSucces(encryptedStream, plainStream);
                } catch (IOException e) {
                    DataVaultException exp = new DataVaultException("Error during reading stream to decrypt", DataVaultException.IO_READ_ERROR, e);
                    listener.onFailure(encryptedStream, plainStream, exp);
                } catch (DataVaultException e) {
                    listener.onFailure(encryptedStream, plainStream, e);
                }
            }
        }).start();
    }

    /**
     * Decrypts content with the external encryption key.
     * @param data The content that is to be decrypted
     * @return The decrypted content
     */
    @Override
    public byte[] decrypt(byte[] data) {
        // Expects the layout encrypt(byte[]) produces; data encrypted under another key fails the
        // padding or hash check.
        synchronized (lockObject) {
            return decrypt(data, getExtEncryptionKey());
        }
    }

    @Override
    public void deleteValue(String dataName) {
        // Removal goes through setValue with null, which reaches the delete branch of
        // internalSetValue.
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();
            setValue(dataName, null);
        }
    }

    /**
     * Encrypts the incoming stream and writes the encrypted data to the outgoing stream on a separate thread.
     * @param plainStream The stream that contains the content that is to be encrypted
     * @param encryptedStream The stream that receives the encrypted content
     * @param listener The implementation of the EncrypDecryptListener interface
     */
    @Override
    public void encrypt(final InputStream plainStream, final OutputStream encryptedStream, final EncrypDecryptListener listener) {
        // Input is split into blocks of up to 159 bytes, each encrypted separately and written
        // after a one-byte length. The key is fetched here on the calling thread; the work and the
        // listener callbacks run on a new thread, and the streams are left open.
        if (plainStream == null) {
            throw new DataVaultException("invalid unencryptedStream", DataVaultException.INVALID_ARG);
        }
        if (encryptedStream == null) {
            throw new DataVaultException("invalid encryptedStream", DataVaultException.INVALID_ARG);
        }
        final SecretKey key = getExtEncryptionKey();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // largest block whose encrypted form (iv, padded data and hash) fits the one-byte length
                final int blockSize = 159;
                // 159 bytes plus the 64 hash bytes make 223, padded to 224, and with the 16-byte
                // IV the block is 240, which fits the length byte; a 160-byte block would give 256
                // and not fit.
                byte[] inBuffer = new byte[blockSize];
                byte[] encrypted;
                try {
                    InputStream in = plainStream;
                    int length;
                    while ((length = in.read(inBuffer)) > 0) {
                        synchronized (lockObject) {
                            // A short read, usually the last, is trimmed so only the bytes
                            // actually read are encrypted.
                            if (length < blockSize) {
                                encrypted = encrypt(Arrays.copyOf(inBuffer, length), key);
                            } else {
                                encrypted = encrypt(inBuffer, key);
                            }
                        }
                        // write(int) keeps only the low 8 bits, so l must stay below 256.
                        int l = encrypted.length;
                        // We write the length
                        encryptedStream.write(l);
                        // We write the data
                        encryptedStream.write(encrypted);
                    }
                    listener.onSucces(plainStream, encryptedStream);
                } catch (IOException e) {
                    DataVaultException exp = new DataVaultException("Error during reading stream to encrypt", DataVaultException.IO_READ_ERROR, e);
                    listener.onFailure(plainStream, encryptedStream, exp);
                } catch (DataVaultException e) {
                    listener.onFailure(plainStream, encryptedStream, e);
                }
            }
        }).start();
   }

    /**
     * Encrypts content with the external encryption key.
     * @param data The content that is to be encrypted
     * @return The encrypted content
     */
    @Override
    public byte[] encrypt(byte[] data) {
        // The result is the IV followed by ciphertext; the key is created and stored on first use,
        // which needs the vault unlocked at that point.
        synchronized (lockObject) {
            return encrypt(data, getExtEncryptionKey());
        }
    }

    /**
     * Returns the identifiers for all data stored inside this vault.
     * @return An array of names each containing an identifier and type for data stored in the vault.
     */
    @Override
    public DVDataName[] getDataNames() {
        // Each user row's hex name is decrypted with the name key; a row with a null item_key is
        // listed with an empty name. Config rows are excluded, while the external key entry, once
        // created, appears like any value.
        List<DVDataName> dataNames = new ArrayList<DVDataName>();
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();
            checkContext();
            PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(context);
            String[] columns = new String[2];
            columns[0] = "item_key";
            columns[1] = "is_config";
            String keyStr = "vault_id = ? and is_config <> 1";
            String valStr[] = new String[1];
            valStr[0] = dataVaultID;

            Cursor cursor = database.getDatabase().query("DATA_VAULT_2", columns, keyStr, valStr, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        String enKey = cursor.getString(0);
                        DVDataName dvDataName = new DVDataName();
                        dvDataName.setName("");
                        if (enKey != null){
                            String key = bytesToString(decryptDBKey(decodeHex(enKey), dbKeyEncryptionKey));
                            dvDataName.setName(key);
                        }
                        dvDataName.setType(cursor.getInt(1));
                        dataNames.add(dvDataName);
                        cursor.moveToNext();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return dataNames.toArray(new DVDataName[0]);
    }

    @Override
    public int getLockTimeout() {
        // Requires the vault unlocked, unlike getRetryLimit.
        return (int)getConfigLong("LockTimeout", 0, true);
    }

    @Override
    public DVPasswordPolicy getPasswordPolicy() {
        // Returns the cached policy instead of throwing when the vault is locked.
        return internalGetPasswordPolicy(true);

    }

    @Override
    public int getRetryLimit() {
        // Works while locked, since RetryLimit uses the retry key.
        if (legacyVault != null){
            // for migration
           return legacyVault.getRetryLimit();
        }
        return (int)getConfigLong("RetryLimit", 0, false);
    }

    /**
     * Fetches the value for the given key.
     * @param dataName The identifier for the data to be fetched (may not be {@code null} or empty)
     * @return String The data associated with the identifier or {@code null} if no such data was found.
     */
    @Override
    public String getString(String dataName) {
        // Returns null when the name is absent; DV_DATA_TYPE_STRING is the type the stored row
        // must match.
        return bytesToString(internalGetValue(dataName, DV_DATA_TYPE_STRING));
    }

    /**
     * Fetches the data from this vault that is associated with the specified data identifier.
     * @param dataName The identifier for the data to be fetched (may not be {@code null} or empty)
     * @return The data associated with the identifier or {@code null} if no such data was found.
     */
    @Override
    public byte[] getValue(String dataName) {
        // Returns null when the name is absent; DV_DATA_TYPE_BINARY is the type the stored row
        // must match.
        return internalGetValue(dataName, DV_DATA_TYPE_BINARY);
    }

    /**
     * Checks whether the default password is currently in use.
     * @return {@code true} if the default password is in use, {@code false} otherwise.
     */
    @Override
    public boolean isDefaultPasswordUsed() {
        // When unlocked, the flag set at unlock answers directly. When locked, the default key is
        // derived from saltK and tested, first with ITCOUNT and, for vaults without the marker
        // blob, with ITCOUNT_LEGACY. A successful ITCOUNT test caches the key in defaultKey for
        // the next unlock with a null password. Each locked call costs one or two PBKDF2 runs.
        if (legacyVault != null){
            // migration
           return legacyVault.isDefaultPasscodeUsed();
        }
        checkDeleted();
        synchronized (lockObject) {
            if (valueEncryptionKey != null) {
                return defaultPasscodeUsed;
            }
            boolean defVal = false;
            // try to load salt
            byte[] saltK = loadSalt(dataVaultID, true);
            if (saltK == null) return false;
            // try with new itcount
            SecretKeySpec dbKey = deriveEncryptionKey(null, saltK, ITCOUNT);
            if (isValidDBKeyEncryptionKey(dbKey)) {
               defVal = true;
               defaultKey = dbKey;
            } else {
               if (getConfigBlob("KeyAKiraly") == null){ // indicates old generation vault
                  // try with old itcount (fallback for old vaults)
                  dbKey = deriveEncryptionKey(null, saltK, ITCOUNT_LEGACY);
                  defVal = isValidDBKeyEncryptionKey(dbKey);
               }
            }
            return defVal;
        }
    }

    /**
     * Reports whether the vault is locked. Locks the vault if the timeout has passed.
     * @return {@code true} if the vault is locked
     */
    @Override
    public boolean isLocked() {
        // The key is re-tested on every call; if the vault's rows were re-keyed, for example by
        // modifyPassword on another instance with the same ID, this instance clears its value key
        // and default flag and throws LOCKED. Otherwise the lock timeout is applied.
        if (legacyVault != null) {
            // for migration legacy (old) vault can be exist
           return legacyVault.isLocked();
        }
        checkDeleted();
        synchronized (lockObject) {
            if(dbKeyEncryptionKey == null) {
               return  true;
            } else {
               if (!isValidDBKeyEncryptionKey(dbKeyEncryptionKey)){
                  valueEncryptionKey = null;
                  defaultPasscodeUsed = false;
                  throw new DataVaultException("Credentials have changed. Vault is now locked.",DataVaultException.LOCKED);
               }
            }
            if (hasTimeoutElapsed()) {
                lock();
                return true;
            }
            return false;
        }
    }

    @Override
     public void lock() {
        // A legacy-backed instance is left as is; the legacy object keeps its own state.
        if (legacyVault !=null){
            // for migration legacy (old) vault can be exist
           return;
        }
        checkDeleted();
        synchronized (lockObject) {
            // Dropping the keys is the whole lock, since encryptDBKey and encrypt throw LOCKED for
            // null keys; extEncryptionKey is kept.
            valueEncryptionKey = null;
            dbKeyEncryptionKey = null;
            defaultPasscodeUsed = false;
        }
    }

    /**
     * Modifies the vault password. The new password must comply with the password policy specified for this vault.
     * @param newPassCode The new password.
     */
    @Override
    public void modifyPassword(char[] newPassCode) {
        // A new saltK is stored while saltV is kept, and new name, value and retry keys are
        // derived. All rows are moved from the old keys to the new, RetryLimit separately because
        // its key depends on saltK. The new password must meet the policy, and null selects the
        // default password.
        checkDeleted();

        synchronized (lockObject) {
            checkUnlocked();
            checkPasswordCompatibility(newPassCode, false);
				
		    SecretKey oldV = valueEncryptionKey;
            SecretKey oldK = dbKeyEncryptionKey;
            SecretKey oldR = retryEncryptionKey;

            byte[] saltK = new byte[32];
            SecureRandom random = new SecureRandom();
            random.nextBytes(saltK);
            saveSalt(saltK, dataVaultID, true);
            // saltV is unchanged, so the new value key differs from the old only through the
            // password.
            byte[] saltV = loadSalt(dataVaultID, false);
            SecretKeySpec valEncr = deriveEncryptionKey(newPassCode, saltV, ITCOUNT);
            SecretKeySpec dbEncr = deriveEncryptionKey(newPassCode, saltK, ITCOUNT);
            SecretKeySpec retrEncr = deriveEncryptionKey((dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(), saltK, ITCOUNT);
            
            //set flag that handles the appropriate return value of isDefaultPasswordUsed
            defaultPasscodeUsed = (newPassCode == null);
                      
            checkContext();

            // Runs while the old keys are still in the fields, so the timestamps written inside
            // are carried over to the new keys.
            reEncryptDB(oldK, oldV, dbEncr, valEncr);
            //retry limit re-encrypt
            reEncryptConfigValue("RetryLimit", oldR, retrEncr, oldR, retrEncr);
            
            // Installing the new keys only now keeps the lookups inside the re-encryption on the
            // old keys.
            dbKeyEncryptionKey = dbEncr;
            valueEncryptionKey = valEncr;
            retryEncryptionKey = retrEncr;           
        }
        // Zeroed outside the monitor, after all derivations are done.
        cleanPassword(newPassCode);
    }

    /**
     * Modifies the vault password providing the old one.
     * The new password must comply with the password policy specified for this vault.
     *
     * @param oldPassCode The old password or {@code null} for the default password.
     * @param newPassCode The new password or {@code null} if no new one shall be used.
     */
    @Override
    public void modifyPassword(char[] oldPassCode, char[] newPassCode) {
        // For a legacy vault the old password unlocks the legacy store and migrateData writes a
        // new vault with newPassCode. Otherwise internalUnlock checks the old password without the
        // expiry and policy tests, so an expired password can still be replaced, while a wrong one
        // counts toward the retry limit.
        synchronized (lockObject) {
            if (legacyVault != null) {
                // for migration legacy vault can be instantiated
               if (oldPassCode != null) {
                  legacyVault.unlock(oldPassCode,null,true);
               } else {
                  legacyVault.unlock(null,null,true);
               }
               // migrate data
               migrateData(newPassCode);
            } else {
               internalUnlock(oldPassCode,false);
               modifyPassword(newPassCode);
            }
        }
    }

    @Override
    public void resetLockTimeout() {
        // Restarts the inactivity timer; the vault must be unlocked.
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();
            setLastUnlockTime();
        }
    }

    /**
     * @param timeout The inactivity timeout in seconds. 0 means no timeout
     */
    @Override
    public void setLockTimeout(int timeout) {
        // The value is in seconds; the cached policy is updated as well so a locked
        // getPasswordPolicy reports it.
        checkDeleted();
        if (timeout < 0) {
            throw new DataVaultException("Numeric argument may not be negative", DataVaultException.INVALID_ARG);
        }
        checkUnlocked();
        setConfigLong("LockTimeout", timeout);
        dvPasswordPolicy.setLockTimeout(timeout);
    }

    @Override
    public void setPasswordPolicy(DVPasswordPolicy dvPolicy) {
        // All numbers are validated before anything is written, so a rejected policy leaves the
        // stored one unchanged. A null policy stores the defaults of a new DVPasswordPolicy. The
        // rules apply to later unlocks and password changes, not to the current password.
        checkDeleted();
        synchronized (lockObject) {
            checkUnlocked();
            if (dvPolicy == null)
            {
                dvPolicy = new DVPasswordPolicy();
            }
            if (dvPolicy.getMinLength() < 0) {
                throw new DataVaultException("Numeric argument may not be negative", DataVaultException.INVALID_ARG);
            }
            if (dvPolicy.getExpirationDays() < 0) {
                throw new DataVaultException("Numeric argument may not be negative",4);
            }
            if (dvPolicy.getMinUniqueChars() < 0) {
                throw new DataVaultException("Numeric argument may not be negative",DataVaultException.INVALID_ARG);
            }
            if (dvPolicy.getLockTimeout() < 0) {
                throw new DataVaultException("Numeric argument may not be negative",DataVaultException.INVALID_ARG);
            }
            if (dvPolicy.getRetryLimit() < 0) {
                throw new DataVaultException("Numeric argument may not be negative",DataVaultException.INVALID_ARG);
            }
            setConfigBool("DefaultPasswordAllowed", dvPolicy.getIsDefaultPasswordAllowed());
            setConfigLong("MinLength", dvPolicy.getMinLength());
            setConfigBool("HasDigits", dvPolicy.getHasDigits());
            setConfigBool("HasUpper", dvPolicy.getHasUpper());
            setConfigBool("HasLower", dvPolicy.getHasLower());
            setConfigBool("HasSpecial", dvPolicy.getHasSpecial());
            setConfigLong("PasswordTimeout", dvPolicy.getExpirationDays());
            setConfigLong("MinUniqueChars", dvPolicy.getMinUniqueChars());
            setConfigLong("LockTimeout", dvPolicy.getLockTimeout());
            // Written with the retry key, so it stays readable while locked.
            setConfigLong("RetryLimit", dvPolicy.getRetryLimit());
            saveDVPasswordPolicy(dvPolicy);
        }
    }

    /**
     * Sets the limit after which the vault will be deleted upon an unsuccessful login attempt.  Specifying 0 means there is no limit.
     * @param limit An {@code int} that specifies the maximum number of failed tries.
     */
    @Override
    public void setRetryLimit(int limit) {
        // A limit of 0 disables deletion; the cached policy is updated too.
        checkDeleted();
        if (limit < 0) {
            throw new DataVaultException("Numeric argument may not be negative", DataVaultException.INVALID_ARG);
        }
        checkUnlocked();
        setConfigLong("RetryLimit", limit);
        dvPasswordPolicy.setRetryLimit(limit);
    }

    /**
     * Sets the key-value with the supplied data.
     * @param dataName The identifier for the data to be stored
     * @param value The data to be stored
     */
    @Override
    public void setString(String dataName, String value) {
        byte[] bytes;
        int type;
        // getVersionNumber needs the vault unlocked, so a locked vault throws LOCKED here. A
        // missing VersionNumber reads as 1, so vaults created here take the typed branch.
        if (getVersionNumber() > 0) {
            type = DV_DATA_TYPE_STRING;
            bytes = stringToBytes(value);
        } else {
            type = DV_DATA_TYPE_UNKNOWN;
            bytes = stringToBytes(value);
        }
        internalSetValue(dataName, bytes, type);
    }

    /**
     * Sets the data associated with the specified data identifier in the form of a byte array.
     * @param dataName The identifier for the data to be stored
     * @param value The data to be stored
     */
    @Override
    public void setValue(String dataName, byte[] value) {
        int type;
        // As in setString, getVersionNumber throws LOCKED for a locked vault before anything is
        // written.
        if (getVersionNumber() > 0) {
            type = DV_DATA_TYPE_BINARY;
        } else {
            type = DV_DATA_TYPE_UNKNOWN;
        }
        internalSetValue(dataName, value, type);
    }
    /**
     * Will unlock the data vault to allow reads and writes to the data vault.
     *
     * @param passCodeCS The password for accessing data it can be empty if the default password was used
     * @param passwordPD The legacy password, only used when migrating a legacy vault
     *
     */
    @Override
    @Deprecated
    public void unlock(String passCodeCS, String passwordPD) {
        // For a legacy vault both passwords unlock the legacy store and the data is migrated under
        // passCodeCS. Each toCharArray gives a new array, so the zeroing done by createDataVault
        // does not affect the second use below.
        synchronized (lockObject) {
            if (legacyVault != null) {
                // for migration legacy vault can be instantiated
               char[] oldPassCode = null;
               if (passCodeCS != null) {
                   oldPassCode = passCodeCS.toCharArray();
               }
               char[] oldPassCodeP = null;
               if (passwordPD != null) {
                  oldPassCodeP = passwordPD.toCharArray();
               }
               legacyVault.unlock(oldPassCode,oldPassCodeP,true);
               if (passCodeCS != null) {
                  migrateData(passCodeCS.toCharArray());
               } else {
                  migrateData(null);
               }
            }
            // After a migration legacyVault is null, so the regular unlock also runs and applies
            // the policy and expiry checks to the migrated vault.
            if (passCodeCS != null) {
                internalUnlock(passCodeCS.toCharArray(), true);
            } else {
                internalUnlock(null,true);
            }
        }
    }

    /**
     * Will unlock the data vault to allow read and writes to the data vault.
     * The implementation clears the specified password array after it has been used.
     *
     * @param passCode The password for accessing data which can be empty if the default password was used
     *
     */

    @Override
    public void unlock(char[] passCode) {
        // For a legacy vault the migration itself leaves the vault unlocked with keys from
        // passCode, without the policy and expiry checks of internalUnlock. Either path zeroes
        // passCode on success.
        synchronized (lockObject) {
            if (legacyVault != null) {
                // for migration legacy vault can be instantiated
               if (passCode != null) {
                  legacyVault.unlock(passCode,null,true);
               } else {
                  legacyVault.unlock(null,null,true);
               }
               migrateData(passCode);
            } else {
               internalUnlock(passCode, true);
            }
        }
    }
}
