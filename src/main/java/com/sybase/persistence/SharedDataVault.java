package com.sybase.persistence;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * DataVault implementation that stores its data through the shared DataVault
 * content provider. You must call the init method with a reference to the
 * application context before any vault can be used.
 */
public class SharedDataVault extends DataVault {

	private static final String DATA_PROVIDER_URI_STR = "content://com.sybase.dataprovider.datavaultprovider/v2";

	private static final int ITCOUNT = 1000;

	private static final int ITCOUNT_LEGACY = 10000;

	// Largest clear chunk whose encrypted form (16 byte IV plus padded data
	// with 64 byte hash) fits the single byte length prefix of the stream format
	private static final int STREAM_CHUNK_SIZE = 159;

	private static final String DBKEY_EXTERNALKEY = "EXTERNALKEY";

	private static Context context;

	// Cached Cipher object to be used for AES256 CBC Encryption
	// and cached PBKDF2 secretkeyfactory
	private static final SecretKeyFactory secretKeyFactory;

	private static final Cipher aesCBCCipher;
	static {
		try {
			secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		} catch (NoSuchAlgorithmException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static {
		try {
			aesCBCCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	// Shared lock object for all vaults
	private static Object lockObject = new Object();

	private static ContentResolver s_oContentResolver = null;

	private static final Set<String> LONG_CONF_KEYS = new HashSet<String>();

	private static final Set<String> BOOLEAN_CONF_KEYS = new HashSet<String>();

	private static final Set<String> RETRY_CONF_KEYS = new HashSet<String>();
	static {
		LONG_CONF_KEYS.add("LastUnlockTime");
		LONG_CONF_KEYS.add("LockTimeout");
		LONG_CONF_KEYS.add("PasswordTimeout");
		LONG_CONF_KEYS.add("LastPasswordResetTime");
		LONG_CONF_KEYS.add("VersionNumber");
		LONG_CONF_KEYS.add("MinLength");
		LONG_CONF_KEYS.add("MinUniqueChars");

		BOOLEAN_CONF_KEYS.add("PasswordPolicyEnabled");
		BOOLEAN_CONF_KEYS.add("DefaultPasswordAllowed");
		BOOLEAN_CONF_KEYS.add("HasDigits");
		BOOLEAN_CONF_KEYS.add("HasUpper");
		BOOLEAN_CONF_KEYS.add("HasLower");
		BOOLEAN_CONF_KEYS.add("HasSpecial");

		RETRY_CONF_KEYS.add("RetryLimit");
		RETRY_CONF_KEYS.add("RetryCount");
	}

	private static final String RETRY_HASHSALT = "{DDB45DB3-2637-4dd1-9031-00113148FE44}";

	private static final Uri DATA_PROVIDER_URI = Uri.parse(DATA_PROVIDER_URI_STR);

	private String dataVaultID;

	private boolean defaultPasscodeUsed = false;

	private SecretKey dbKeyEncryptionKey;

	private SecretKey valueEncryptionKey;

	private SecretKey retryEncryptionKey;

	private SecretKey extEncryptionKey;

	private byte[] ivKey = null;

	private SharedDataVaultLegacy legacyVault;

	/**
	 * Do not use this constructor. Use SharedDataVault.createVault or
	 * SharedDataVault.getVault instead.
	 */
	private SharedDataVault(String vaultID, boolean create, char[] passcode) {
		if (vaultID == null || vaultID.length() == 0)
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);

		dataVaultID = vaultID;

		synchronized (lockObject) {
			checkContext();

			dataVaultID = vaultID;

			boolean exists = vaultExists(vaultID);

			if (!create && !exists)
				throw new DataVaultException("Vault does not exist", DataVaultException.DOES_NOT_EXIST);

			if (create && exists)
				throw new DataVaultException("Vault already exists", DataVaultException.ALREADY_EXISTS);

			// load up vault data and set up migration if needed
			if (!create) {
				if (vaultExistsInLegacy(vaultID)) {
					legacyVault = new SharedDataVaultLegacy(vaultID);
					return;
				}

				loadDataVault();
				return;
			}

			createDataVault(passcode);
		}
	}

	private static void checkContext() {
		if (context == null)
			throw new DataVaultException("Context not initialized", DataVaultException.INVALID_ARG);
	}

	private void checkDeleted() {
		if (!vaultExists(dataVaultID))
			throw new DataVaultException("Vault deleted", DataVaultException.DOES_NOT_EXIST);
	}

	private void checkPasswordCompatibility(char[] passcode, boolean checkLength) {
		DVPasswordPolicy ppp = internalGetPasswordPolicy(checkLength);

		if (!ppp.getIsDefaultPasswordAllowed() && (passcode == null || passcode.length == 0))
			throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_REQUIRED);

		if (!ppp.getIsDefaultPasswordAllowed() || (passcode != null && passcode.length != 0)) {

			int len = passcode.length;

			boolean hasDigit = false;
			boolean hasUpper = false;
			boolean hasLower = false;
			boolean hasSpecial = false;

			int nr = 0;
			for (int i = 0; i < passcode.length; i++) {
				char ch = passcode[i];

				if ((ch >= '0') && (ch <= '9')) {
					hasDigit = true;
				} else if (ch >= 'A' && ch <= 'Z') {
					hasUpper = true;
				} else if (ch >= 'a' && ch <= 'z') {
					hasLower = true;
				} else {
					hasSpecial = true;
				}

				boolean count = true;
				for (int j = 0; j < i; j++) {
					if (passcode[j] == passcode[i]) {
						count = false;
						break;
					}
				}

				if (count)
					nr++;
			}

			if (ppp.getMinLength() > 0 && len < ppp.getMinLength())
				throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_UNDER_MIN_LENGTH);

			if (ppp.getHasDigits() && !hasDigit)
				throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_REQUIRES_DIGIT);

			if (ppp.getHasUpper() && !hasUpper)
				throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_REQUIRES_UPPER);

			if (ppp.getHasLower() && !hasLower)
				throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_REQUIRES_LOWER);

			if (ppp.getHasSpecial() && !hasSpecial)
				throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_REQUIRES_SPECIAL);

			if (ppp.getMinUniqueChars() > 0 && nr < ppp.getMinUniqueChars())
				throw new DataVaultException("Password Violates set password policy", DataVaultException.PASSWORD_UNDER_MIN_UNIQUE);
		}
	}

	private void checkPasswordExpiration() {
		if (hasPasswordExpired())
			throw new DataVaultException("Password has expired.", 57);
	}

	private void checkUnlocked() {
		if (isLocked())
			throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
	}

	private void cleanPassword(char[] passcode) {
		if (passcode != null)
			for (int i = 0; i < passcode.length; i++)
				passcode[i] = 0;
	}

	private void createDataVault(char[] passcode) {
		byte[] salt = new byte[32];
		new SecureRandom().nextBytes(salt);
		saveSalt(salt, dataVaultID, true);

		byte[] salt2 = new byte[32];
		new SecureRandom().nextBytes(salt2);
		saveSalt(salt2, dataVaultID, false);

		// get a random 16 byte ivkey
		ivKey = new byte[16];
		new SecureRandom().nextBytes(ivKey);
		saveIVKey(ivKey, dataVaultID);

		retryEncryptionKey = deriveEncryptionKey((dataVaultID + RETRY_HASHSALT).toCharArray(), salt, ITCOUNT);
		valueEncryptionKey = deriveEncryptionKey(passcode, salt2, ITCOUNT);
		dbKeyEncryptionKey = deriveEncryptionKey(passcode, salt, ITCOUNT);

		defaultPasscodeUsed = (passcode == null);

		setConfigLong("VersionNumber", 2);
		setConfigLong("RetryLimit", 0);
		try {
			setConfigBlob("KeyAKiraly", "ocsibacsi".getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new DataVaultException("Error during setting key generation value.", DataVaultException.CONVERSION_ERROR, e);
		}

		setLastPasswordResetTime();
		setLastUnlockTime();

		cleanPassword(passcode);
	}

	@Deprecated
	public static SharedDataVault createVault(String vaultID, String passcode, String rekey) {
		return createVault(vaultID, passcode != null ? passcode.toCharArray() : null);
	}

	/**
	 * Create a new DataVault of type SharedDataVault with the specified
	 * vaultID.
	 * 
	 * @param vaultID
	 *            The unique identifier of the vault to be created. It is used
	 *            to access previously created vaults with the getVault() method
	 * @param passcode
	 *            The passcode that protects the vault. If the same passcode is
	 *            used on two or more vaults with different vaultIDs then their
	 *            respective keys will still differ
	 * @return The newly created DataVault object.
	 */
	public static SharedDataVault createVault(String vaultID, char[] passcode) {
		return new SharedDataVault(vaultID, true, passcode);
	}

	private byte[] decrypt(byte[] enc, SecretKey k) {
		try {
			if (k == null)
				throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
			if (enc == null)
				return null;

			// retrieve the IV
			byte[] ivBa = new byte[16];
			byte[] encBa = new byte[enc.length - 16];
			System.arraycopy(enc, 0, ivBa, 0, 16);
			System.arraycopy(enc, 16, encBa, 0, encBa.length);
			IvParameterSpec iv = new IvParameterSpec(ivBa);

			// decrypt the stored data
			aesCBCCipher.init(Cipher.DECRYPT_MODE, k, iv);
			byte[] o = aesCBCCipher.doFinal(encBa);
			byte[] hashCode = null;

			// strip the hashcode from the decrypted data and check it for
			// correctness
			if (o.length >= 64) {
				hashCode = new byte[64];
				byte[] data = new byte[o.length - 64];

				System.arraycopy(o, o.length - 64, hashCode, 0, 64);
				System.arraycopy(o, 0, data, 0, o.length - 64);

				if (!digestSha256Hex(data).equals(new String(hashCode, "UTF-8")))
					throw new DataVaultException("Corrupt data record!", DataVaultException.UNKNOWN);
				return data;
			}

			throw new DataVaultException("No hash code in data record!", DataVaultException.UNKNOWN);

		} catch (Exception e) {
			throw new DataVaultException(e.getMessage(), DataVaultException.IO_READ_ERROR, e);
		}
	}

	private byte[] decryptDBKey(byte[] enc, SecretKey k) {
		try {
			if (k == null)
				throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
			if (enc == null)
				return null;

			IvParameterSpec iv = new IvParameterSpec(ivKey);

			// decrypt the stored data
			aesCBCCipher.init(Cipher.DECRYPT_MODE, k, iv);
			byte[] o = aesCBCCipher.doFinal(enc);

			return o;

		} catch (Exception e) {
			throw new DataVaultException(e.getMessage(), DataVaultException.IO_READ_ERROR, e);
		}
	}

	/**
	 * Delete the container of the DataVault with the provided vaultID. Important
	 * note: Deleting a vault will render existing objects referencing this vault
	 * unusable. A new vault with the same vaultID can be created afterwards with
	 * createVault().
	 * 
	 * @param vaultID
	 *            The vaultID of the DataVault to be deleted.
	 */
	public static void deleteVault(String vaultID) {
		if (vaultID == null)
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);

		if (vaultExistsInLegacy(vaultID))
			SharedDataVaultLegacy.deleteVaultData(vaultID);

		synchronized (lockObject) {
			checkContext();
			s_oContentResolver.delete(DATA_PROVIDER_URI, "vault_id = ?", new String[] { vaultID });
		}
	}

	private static SecretKeySpec deriveEncryptionKey(char[] passcode, byte[] salt, int testIterations) {

		if (salt == null)
			throw new IllegalArgumentException("Salt must not be null.");

		SecretKey tmp = null;
		try {
			// Without a password, the salt bytes serve as the password
			if (passcode == null || passcode.length == 0) {
				passcode = new char[salt.length];
				for (int i = 0; i < salt.length; i++)
					passcode[i] = (char) salt[i];
			}
			PBEKeySpec pbeKeySpec = new PBEKeySpec(passcode, salt, testIterations, 256); // 256bit

			tmp = secretKeyFactory.generateSecret(pbeKeySpec);
			// Note: Defensively clear password from memory
			pbeKeySpec.clearPassword();

		} catch (InvalidKeySpecException e) {
			throw new DataVaultException("Key could not be generated", DataVaultException.UNKNOWN, e);
		}
		return new SecretKeySpec(tmp.getEncoded(), "AES");
	}

	private byte[] encrypt(byte[] clear, SecretKey k) {
		byte[] encFinal = null;

		if (k == null)
			throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
		if (clear == null)
			return null;

		try {
			// Firstly, get another 16 random bytes for AES explicit Init.
			// Vector generation.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);

			// Encrypt with AES using key from PBE and using the
			// newly created Initialization Vector.
			aesCBCCipher.init(Cipher.ENCRYPT_MODE, k, ivSpec);

			// append the hashcode to the real data
			byte[] hashCode = digestSha256Hex(clear).getBytes("UTF-8");
			byte[] clear2 = new byte[clear.length + hashCode.length];
			System.arraycopy(clear, 0, clear2, 0, clear.length);
			System.arraycopy(hashCode, 0, clear2, clear.length, hashCode.length);

			// encrypt
			byte[] buf = aesCBCCipher.doFinal(clear2);

			// Join the IV and AES encrypted byte arrays
			encFinal = new byte[iv.length + buf.length];
			System.arraycopy(iv, 0, encFinal, 0, 16);
			System.arraycopy(buf, 0, encFinal, 16, buf.length);

		} catch (Exception e) {
			throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);
		}
		return encFinal;
	}

	private byte[] encryptDBKey(byte[] clear, SecretKey k) {
		byte[] encFinal = null;

		if (k == null)
			throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
		if (clear == null)
			return null;

		try {

			// Encrypt with AES using key from PBE and using the
			// vault's stored Initialization Vector.
			IvParameterSpec ivSpec = new IvParameterSpec(ivKey);
			aesCBCCipher.init(Cipher.ENCRYPT_MODE, k, ivSpec);
			// encrypt
			encFinal = aesCBCCipher.doFinal(clear);

		} catch (Exception e) {
			throw new DataVaultException(e.getMessage(), DataVaultException.IO_WRITE_ERROR, e);
		}
		return encFinal;
	}

	private SecretKeySpec generateExtEncryptionKey() {
		// make a random salt
		byte[] salt = new byte[32];
		SecureRandom sr = new SecureRandom();
		sr.nextBytes(salt);

		// make a random password
		byte[] password = new byte[32];
		sr = new SecureRandom();
		sr.nextBytes(password);

		SecretKeySpec cryptKey = null;
		try {
			cryptKey = deriveEncryptionKey((new String(password, "UTF-8")).toCharArray(), salt, ITCOUNT);
		} catch (UnsupportedEncodingException e) {
			Log.e("SharedDataVault", e.getMessage(), e);
		}

		return cryptKey;
	}

	private byte[] getConfigBlob(String key) {

		synchronized (lockObject) {
			// Make sure init has been called
			checkContext();

			Cursor c = null;
			try {
				c = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value" }, "vault_id = ? and item_key = ? and is_config = 1",
						new String[] { dataVaultID, key }, null);
				if (c.moveToFirst()) {
					return c.getBlob(0);
				}
				return null;
			} finally {
				if (c != null)
					c.close();
			}
		}
	}

	private boolean getConfigBool(String key, boolean defVal, boolean verifyPassword) {
		long val = getConfigLong(key, defVal ? 1 : 0, verifyPassword);
		return val != 0;
	}

	private long getConfigLong(String key, long defVal, boolean verifyPassword) {
		checkDeleted();

		boolean retryKey = isRetryConfig(key);

		synchronized (lockObject) {
			if (verifyPassword)
				checkUnlocked();

			SecretKey k = retryKey ? retryEncryptionKey : dbKeyEncryptionKey;
			String nameHash = encodeHex(encryptDBKey(stringToBytes(key), k));

			// Make sure init has been called
			checkContext();

			// Query the database
			Cursor c = null;
			try {
				c = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value" }, "vault_id = ? and item_key = ? and is_config = 1",
						new String[] { dataVaultID, nameHash }, null);
				if (c.moveToFirst()) {
					byte[] ba = c.getBlob(0);
					byte[] data = decrypt(ba, retryKey ? retryEncryptionKey : valueEncryptionKey);
					if (data != null) {
						String s;
						try {
							s = new String(data, "UTF-8");
							return Long.parseLong(s);
						} catch (UnsupportedEncodingException e) {
							throw new DataVaultException("Error during config data conversion.", DataVaultException.CONVERSION_ERROR, e);
						}
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
			return defVal;
		}
	}

	private SecretKey getExtEncryptionKey() {
		synchronized (lockObject) {
			if (extEncryptionKey == null) {

				byte[] ba = getValue(DBKEY_EXTERNALKEY);

				if (ba == null) {
					extEncryptionKey = generateExtEncryptionKey();
					setValue(DBKEY_EXTERNALKEY, extEncryptionKey.getEncoded());
				} else {
					extEncryptionKey = new SecretKeySpec(ba, 0, ba.length, "AES");
				}

			}
		}
		return extEncryptionKey;
	}

	private int getRetryCount() {
		return (int) getConfigLong("RetryCount", 0, false);
	}

	/**
	 * Return the vault with the specified vaultID. Each vault volume is defined
	 * by a unique identifier the vaultID
	 * 
	 * @param vaultID
	 *            The unique identifier of the vault to be returned.
	 * @return The DataVault object corresponding to the supplied vaultID.
	 */
	public static SharedDataVault getVault(String vaultID) {
		return new SharedDataVault(vaultID, false, null);
	}

	private int getVersionNumber() {
		return (int) getConfigLong("VersionNumber", 1, true);
	}

	private boolean hasPasswordExpired() {
		int passwordTimeout = (int) getConfigLong("PasswordTimeout", 0, false);

		if (passwordTimeout > 0) {
			long tmpTimeStamp = new Date().getTime();
			long lastPasswordEntry = getConfigLong("LastPasswordResetTime", 0, false);
			if (lastPasswordEntry > tmpTimeStamp) {
				lock();
				return true;
			} else {
				if (tmpTimeStamp - lastPasswordEntry > passwordTimeout * 24L * 60 * 60 * 1000)
					return true;
			}
		}
		return false;
	}

	private boolean hasTimeoutElapsed() {
		int timeout = (int) getConfigLong("LockTimeout", 0, false);

		if (timeout > 0) {
			long tmpTimeStamp = new Date().getTime();
			long lastUnlockTime = getConfigLong("LastUnlockTime", 0, false);
			if (lastUnlockTime > tmpTimeStamp) {
				lock();
				return true;
			} else {
				if (tmpTimeStamp - lastUnlockTime > timeout * 1000L) {
					lock();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Initializes the DataVault SDK to make the vault data available to this
	 * application
	 * 
	 * @param ctx
	 *            The application context
	 */
	public static void init(Context ctx) {
		if (ctx == null)
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);

		synchronized (lockObject) {
			context = ctx;
			s_oContentResolver = ctx.getContentResolver();
		}

		SharedDataVaultLegacy.initialize(ctx);
	}

	private DVPasswordPolicy internalGetPasswordPolicy(boolean verifyPassword) {
		checkDeleted();

		synchronized (lockObject) {
			if (verifyPassword)
				checkUnlocked();

			DVPasswordPolicy pw = new DVPasswordPolicy();

			pw.setIsDefaultPasswordAllowed(getConfigBool("DefaultPasswordAllowed", true, false));

			pw.setMinLength((int) getConfigLong("MinLength", 0, false));

			pw.setHasDigits(getConfigBool("HasDigits", false, false));

			pw.setHasUpper(getConfigBool("HasUpper", false, false));

			pw.setHasLower(getConfigBool("HasLower", false, false));

			pw.setHasSpecial(getConfigBool("HasSpecial", false, false));

			pw.setExpirationDays((int) getConfigLong("PasswordTimeout", 0, false));

			pw.setMinUniqueChars((int) getConfigLong("MinUniqueChars", 0, false));

			pw.setLockTimeout((int) getConfigLong("LockTimeout", 0, false));

			pw.setRetryLimit((int) getConfigLong("RetryLimit", 0, false));

			return pw;

		}
	}

	private byte[] internalGetValue(String name, int type) {
		checkDeleted();

		synchronized (lockObject) {
			checkUnlocked();

			// Check if the name parameter is not null or empty
			if (name == null || name.length() == 0)
				throw new DataVaultException("Name argument may not be empty or null", DataVaultException.INVALID_ARG);

			// Hash the name for the database lookup
			String nameHash = encodeHex(encryptDBKey(stringToBytes(name), dbKeyEncryptionKey));

			// Make sure init has been called
			checkContext();

			Cursor c = null;
			try {
				c = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value", "is_config" }, "vault_id = ? and item_key = ? and is_config <> 1",
						new String[] { dataVaultID, nameHash }, null);
				if (c.moveToFirst()) {
					byte[] ba = c.getBlob(0);

					if (ba != null && getVersionNumber() > 1) {
						int is_config = c.getInt(1);

						if (type != DV_DATA_TYPE_UNKNOWN && is_config != DV_DATA_TYPE_UNKNOWN && type != is_config)
							throw new DataVaultException("Name argument may not be empty or null", DataVaultException.DATA_TYPE_ERROR);
					}

					return decrypt(ba, valueEncryptionKey);
				}
			} finally {
				if (c != null)
					c.close();
			}
			return null;
		}
	}

	private void internalSetValue(String name, byte[] value, int type) {
		// Check if the vault is deleted
		checkDeleted();

		synchronized (lockObject) {
			checkUnlocked();

			// Check if the name parameter is not null or empty
			if (name == null || name.length() == 0)
				throw new DataVaultException("Name argument may not be empty or null", DataVaultException.INVALID_ARG);

			// Hash the name for the database lookup
			String nameHash = encodeHex(encryptDBKey(stringToBytes(name), dbKeyEncryptionKey));

			// Make sure init has been called
			checkContext();
			if (value == null) {
				// Setting null value delete the key-value pair
				s_oContentResolver.delete(DATA_PROVIDER_URI, "vault_id = ? and item_key = ? and is_config <> 1",
						new String[] { dataVaultID, nameHash });
			} else {
				// Update existing entry with new value
				ContentValues cv = new ContentValues();
				cv.put("item_value", encrypt(value, valueEncryptionKey));
				int ret = s_oContentResolver.update(DATA_PROVIDER_URI, cv, "vault_id = ? and item_key = ? and is_config <> 1", new String[] { dataVaultID,
						nameHash });
				if (ret == 0) {
					// Add new entry
					cv.put("vault_id", dataVaultID);
					cv.put("item_key", nameHash);
					cv.put("is_config", type);
					Uri rUri = s_oContentResolver.insert(DATA_PROVIDER_URI, cv);
					long id = ContentUris.parseId(rUri);
					if (id == -1)
						throw new DataVaultException("Error inserting row into DB", DataVaultException.IO_WRITE_ERROR);
				}
			}
		}
	}

	// Generate encryption keys from supplied user password and check them
	// against the stored vault version entry
	private void internalUnlock(char[] passcode, boolean verifyPassword) {
		checkDeleted();

		byte[] salt = loadSalt(dataVaultID, true);
		byte[] salt2 = loadSalt(dataVaultID, false);

		if (salt == null)
			throw new DataVaultException("Invalid Credentials", DataVaultException.INVALID_ARG);

		dbKeyEncryptionKey = deriveEncryptionKey(passcode, salt, ITCOUNT);
		valueEncryptionKey = deriveEncryptionKey(passcode, salt2, ITCOUNT);

		boolean failed = false;

		if (!isValidDBKeyEncryptionKey(dbKeyEncryptionKey)) {
			if (getConfigBlob("KeyAKiraly") == null) {
				SecretKeySpec keyEnc = deriveEncryptionKey(passcode, salt, ITCOUNT_LEGACY);

				if (isValidDBKeyEncryptionKey(keyEnc)) {
					SecretKeySpec valueEnc = deriveEncryptionKey(passcode, salt2, ITCOUNT_LEGACY);
					reEncryptDB(keyEnc, valueEnc, dbKeyEncryptionKey, valueEncryptionKey);
				} else
					failed = true;
			} else
				failed = true;
		}

		if (failed) {
			dbKeyEncryptionKey = null;
			valueEncryptionKey = null;

			int retryLimit = (int) getConfigLong("RetryLimit", 0, false);
			int retryCount = getRetryCount();
			retryCount++;

			if (retryLimit > 0 && retryCount > retryLimit)
				deleteVault(dataVaultID);
			else
				setRetryCount(retryCount);

			throw new DataVaultException("Invalid Credentials", DataVaultException.INVALID_PASSWORD);
		}

		if (getConfigBlob("KeyAKiraly") == null)
			try {
				setConfigBlob("KeyAKiraly", "ocsibacsi".getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new DataVaultException("Error during setting key generation value.", DataVaultException.CONVERSION_ERROR, e);
			}

		defaultPasscodeUsed = (passcode == null);

		try {
			if (verifyPassword) {
				checkPasswordExpiration();
				checkPasswordCompatibility(passcode, false);
			}
		} catch (DataVaultException e) {
			setRetryCount(0);
			valueEncryptionKey = null;
			dbKeyEncryptionKey = null;
			defaultPasscodeUsed = false;
			throw e;
		}

		setRetryCount(0);
		setLastUnlockTime();

		cleanPassword(passcode);
	}

	/**
	 * Checks if the data provider service is installed, by looking up its
	 * package.
	 * 
	 * @param ctx
	 *            Context whose package manager is used for the lookup
	 * @return Whether the data provider package is installed.
	 */
	public static boolean isContentProviderInstalled(Context ctx) {
		synchronized (lockObject) {
			try {
				ctx.getPackageManager().getPackageInfo("com.sybase.dataprovider", 0);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		return true;
	}

	private boolean isRetryConfig(String key) {
		return key.equals("RetryCount") || key.equals("RetryLimit");
	}

	private boolean isRetryLimitKey() {
		checkDeleted();

		synchronized (lockObject) {

			String nameHash = encodeHex(encryptDBKey(stringToBytes("RetryLimit"), retryEncryptionKey));

			// Make sure init has been called
			checkContext();

			// Query the database
			Cursor c = null;
			c = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value" }, "vault_id = ? and item_key = ? and is_config = 1", new String[] {
					dataVaultID, nameHash }, null);
			try {
				if (c.moveToFirst())
					return true;
			} finally {
				c.close();
			}
			return false;
		}
	}

	private boolean isValidDBKeyEncryptionKey(SecretKey dbKeyEncryptionKey) {
		synchronized (lockObject) {
			String configName = "VersionNumber";

			String nameHash = encodeHex(encryptDBKey(stringToBytes(configName), dbKeyEncryptionKey));
			Cursor c = null;
			try {
				c = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value" }, "vault_id = ? and item_key = ? and is_config = 1", new String[] {
						dataVaultID, nameHash }, null);
				if (c.moveToFirst()) {
					return true;
				}

			} finally {
				if (c != null)
					c.close();
			}

			return false;
		}
	}

	private void loadDataVault() {
		ivKey = loadIVKey(dataVaultID);

		byte[] salt = loadSalt(dataVaultID, true);
		retryEncryptionKey = deriveEncryptionKey((dataVaultID + RETRY_HASHSALT).toCharArray(), salt, ITCOUNT);

		if (!isRetryLimitKey()) {
			SecretKey oldRetryEncryptionKey = retryEncryptionKey;
			retryEncryptionKey = deriveEncryptionKey((dataVaultID + RETRY_HASHSALT).toCharArray(), salt, ITCOUNT_LEGACY);
			int limit = getRetryLimit();
			int count = getRetryCount();
			retryEncryptionKey = oldRetryEncryptionKey;

			setConfigLong("RetryCount", count);
			setConfigLong("RetryLimit", limit);
		}
	}

	@SuppressWarnings("resource")
	private static byte[] loadIVKey(String vaultID) {
		if (vaultID == null)
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);

		synchronized (lockObject) {
			// Make sure init has been called
			checkContext();

			Cursor cursor = null;
			try {
				// Fetch entry
				cursor = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value" }, "vault_id = ? and item_key = ? and is_config = 1",
						new String[] { vaultID, "ivKey" }, null);

				// If an entry exist extract the IV key.
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex("item_value");
					return cursor.getBlob(index);
				}

				return null;

			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
	}

	@SuppressWarnings("resource")
	private static byte[] loadSalt(String vaultID, boolean isKey) {
		if (vaultID == null)
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);

		String saltFor = isKey ? "saltK" : "saltV";

		synchronized (lockObject) {
			// Make sure init has been called
			checkContext();

			Cursor cursor = null;
			try {
				// Fetch entry
				cursor = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value" }, "vault_id = ? and item_key = ? and is_config = 1",
						new String[] { vaultID, saltFor }, null);

				// If an entry exist extract the salt.
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex("item_value");
					return cursor.getBlob(index);
				}

				return null;

			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
	}

	private void migrateData(char[] passcode) {
		List<DataRecord> values = legacyVault.getAllRecords();

		legacyVault = null;
		SharedDataVaultLegacy.deleteVaultData(dataVaultID);

		createDataVault(passcode);

		for (DataRecord dr : values) {
			switch (dr.getType()) {
			case DV_DATA_TYPE_UNKNOWN:
			case DV_DATA_TYPE_STRING:
			case DV_DATA_TYPE_BINARY:
				internalSetValue(dr.getKey(), dr.getValue(), dr.getType());
				break;
			case 1:
				if (LONG_CONF_KEYS.contains(dr.getKey()) || BOOLEAN_CONF_KEYS.contains(dr.getKey()) || RETRY_CONF_KEYS.contains(dr.getKey())) {
					try {
						setConfigLong(dr.getKey(), Long.parseLong(new String(dr.getValue(), "UTF-8")));
					} catch (UnsupportedEncodingException e) {
						throw new DataVaultException("Error during migration of config data.", DataVaultException.MIGRATION_ERROR, e);
					}
				} else {
					Log.w("MIGRATION", "Unknown config key: " + dr.getKey());
				}
				break;
			}
		}
	}

	private void reEncryptConfigValue(String configKey, SecretKey oldDbKeyEncryptionKey, SecretKey newDbKeyEncryptionKey, SecretKey oldValueEncryptionKey,
			SecretKey newValueEncryptionKey) {
		byte[] nameBa = encryptDBKey(stringToBytes(configKey), oldDbKeyEncryptionKey);
		String oldName = encodeHex(nameBa);

		byte[] valueBA = getConfigBlob(oldName);
		s_oContentResolver.delete(DATA_PROVIDER_URI, "vault_id = ? and item_key = ? and is_config = 1", new String[] { dataVaultID, oldName });

		if (valueBA != null) {
			byte[] value = decrypt(valueBA, oldValueEncryptionKey);
			value = encrypt(value, newValueEncryptionKey);

			nameBa = encryptDBKey(stringToBytes(configKey), newDbKeyEncryptionKey);
			setConfigBlob(encodeHex(nameBa), value);
		}

	}

	private void reEncryptDB(SecretKey oldDbKeyEncryptionKey, SecretKey oldValueEncryptionKey, SecretKey newDbKeyEncryptionKey, SecretKey newValueEncryptionKey) {

		List<String> hashedKeys = new ArrayList<String>();
		Cursor c = null;

		try {
			// Load all hashes of the keys into the list
			c = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_key" }, "vault_id = ? and is_config <> 1", new String[] { dataVaultID }, null);
			boolean cont = c.moveToFirst();
			while (cont) {
				hashedKeys.add(c.getString(0));
				cont = c.moveToNext();
			}
		} finally {
			if (c != null)
				c.close();
		}

		// For each key in the list
		// First re-encrypt the key using the new passwords
		for (int i = 0; i < hashedKeys.size(); i++) {

			// Get the hashed key and decrypt it
			String oldHashedKey = hashedKeys.get(i);
			String key = bytesToString(decryptDBKey(decodeHex(oldHashedKey), oldDbKeyEncryptionKey));
			c = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_value", "is_config" }, "vault_id = ? and item_key = ? and is_config <> 1",
					new String[] { dataVaultID, oldHashedKey }, null);
			// Get the values
			byte[] oldValue = null;
			int is_config = 0;
			try {
				if (c.moveToFirst()) {
					oldValue = c.getBlob(0);
					is_config = c.getInt(1);
				}
			} finally {
				c.close();
			}

			// Delete the old entry if it exist
			s_oContentResolver.delete(DATA_PROVIDER_URI, "vault_id = ? and item_key = ? and is_config <> 1", new String[] { dataVaultID, oldHashedKey });

			// Having done that, encrypt the old key with the new db password
			if (oldValue != null) {
				String newHashedKey = encodeHex(encryptDBKey(stringToBytes(key), newDbKeyEncryptionKey));
				// Decrypt the old value using the old password
				byte[] value = decrypt(oldValue, oldValueEncryptionKey);
				// Reencrypt the the value with the new password
				byte[] newValue = encrypt(value, newValueEncryptionKey);

				// Add to database, make sure the database is empty at that key

				s_oContentResolver.delete(DATA_PROVIDER_URI, "vault_id = ? and item_key = ? and is_config <> 1", new String[] { dataVaultID, newHashedKey });

				ContentValues cv = new ContentValues();
				cv.put("item_value", newValue);
				cv.put("vault_id", dataVaultID);
				cv.put("item_key", newHashedKey);
				cv.put("is_config", is_config);
				if (ContentUris.parseId(s_oContentResolver.insert(DATA_PROVIDER_URI, cv)) == -1)
					throw new DataVaultException("Error inserting row into DB", DataVaultException.IO_WRITE_ERROR);

			}
		}

		reEncryptConfigValue("LastUnlockTime", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("LockTimeout", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("PasswordTimeout", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("LastPasswordResetTime", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("VersionNumber", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("PasswordPolicyEnabled", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("DefaultPasswordAllowed", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("MinLength", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("HasDigits", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("HasUpper", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("HasLower", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("HasSpecial", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);
		reEncryptConfigValue("MinUniqueChars", oldDbKeyEncryptionKey, newDbKeyEncryptionKey, oldValueEncryptionKey, newValueEncryptionKey);

		setLastUnlockTime();
		setLastPasswordResetTime();
	}

	private void saveIVKey(byte[] ivKey, String vaultID) {
		synchronized (lockObject) {
			// Make sure init has been called
			checkContext();

			// Create or update ContentValues object
			ContentValues cv = new ContentValues();
			cv.put("item_value", ivKey);

			// Update database entry.
			int res = s_oContentResolver.update(DATA_PROVIDER_URI, cv, "vault_id = ? and item_key = ? and is_config = 1", new String[] { vaultID, "ivKey" });

			// If update was unsuccessful then add entry.
			if (res == 0) {
				cv.put("vault_id", vaultID);
				cv.put("item_key", "ivKey");
				cv.put("is_config", 1);
				s_oContentResolver.insert(DATA_PROVIDER_URI, cv);
			}
		}
	}

	private void saveSalt(byte[] salt, String vaultID, boolean isKey) {
		String saltFor = isKey ? "saltK" : "saltV";

		synchronized (lockObject) {
			// Make sure init has been called
			checkContext();

			// Create or update ContentValues object
			ContentValues cv = new ContentValues();
			cv.put("item_value", salt);

			// Update database entry.
			int res = s_oContentResolver.update(DATA_PROVIDER_URI, cv, "vault_id = ? and item_key = ? and is_config = 1", new String[] { vaultID, saltFor });

			// If update was unsuccessful then add entry.
			if (res == 0) {
				cv.put("vault_id", vaultID);
				cv.put("item_key", saltFor);
				cv.put("is_config", 1);
				s_oContentResolver.insert(DATA_PROVIDER_URI, cv);
			}
		}
	}

	private void setConfigBlob(String key, byte[] val) {

		synchronized (lockObject) {
			// Make sure init has been called
			checkContext();

			// Create or update ContentValues object
			ContentValues cv = new ContentValues();
			cv.put("item_value", val);

			// Update database entry.
			int res = s_oContentResolver.update(DATA_PROVIDER_URI, cv, "vault_id = ? and item_key = ? and is_config = 1", new String[] { dataVaultID, key });

			// If update was unsuccessful then add entry.
			if (res == 0) {
				cv.put("vault_id", dataVaultID);
				cv.put("item_key", key);
				cv.put("is_config", 1);
				s_oContentResolver.insert(DATA_PROVIDER_URI, cv);
			}
		}
	}

	private void setConfigBool(String key, boolean val) {
		setConfigLong(key, val ? 1 : 0);
	}

	private void setConfigLong(String key, long val) {
		boolean retryKey = isRetryConfig(key);

		synchronized (lockObject) {
			SecretKey k = retryKey ? retryEncryptionKey : dbKeyEncryptionKey;

			String nameHash = encodeHex(encryptDBKey(stringToBytes(key), k));

			// Make sure init has been called
			checkContext();

			ContentValues cv = new ContentValues();
			SecretKey k2 = retryKey ? retryEncryptionKey : valueEncryptionKey;
			try {
				cv.put("item_value", encrypt(Long.toString(val).getBytes("UTF-8"), k2));
			} catch (UnsupportedEncodingException e) {
				throw new DataVaultException("Error during setting value.", DataVaultException.CONVERSION_ERROR, e);
			}

			// Update database entry.
			int res = s_oContentResolver.update(DATA_PROVIDER_URI, cv, "vault_id = ? and item_key = ? and is_config = 1", new String[] { dataVaultID, nameHash });

			// If update was unsuccessful then add entry.
			if (res == 0) {
				cv.put("vault_id", dataVaultID);
				cv.put("item_key", nameHash);
				cv.put("is_config", 1);
				s_oContentResolver.insert(DATA_PROVIDER_URI, cv);
			}
		}
	}

	private void setLastPasswordResetTime() {
		long currentTimeStamp = new Date().getTime();
		setConfigLong("LastPasswordResetTime", currentTimeStamp);
	}

	private void setLastUnlockTime() {
		long currentTimeStamp = new Date().getTime();
		setConfigLong("LastUnlockTime", currentTimeStamp);
	}

	private void setRetryCount(int retryCount) {
		setConfigLong("RetryCount", retryCount);
	}

	/**
	 * Check if a vault with the given vault ID exists.
	 * 
	 * @param vaultID
	 *            The ID to check
	 * @throws DataVaultException
	 *             if vault id is null
	 * @return true if the vault exists
	 */
	public static boolean vaultExists(String vaultID) {
		if (vaultID == null)
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);

		synchronized (lockObject) {
			// Make sure init has been called
			checkContext();

			// Check existence of vault
			String type = s_oContentResolver.getType(Uri.parse(DATA_PROVIDER_URI_STR + "/existence/" + URLEncoder.encode(vaultID)));

			// A null type indicates that the content provider is not registered
			if (type == null)
				throw new DataVaultException("Content provider not installed", DataVaultException.CONTENT_PROVIDER_NOT_INSTALLED);

			return type.charAt(0) == '1' ? true : false;
		}
	}

	private static boolean vaultExistsInLegacy(String vaultID) {
		if (vaultID == null)
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);

		synchronized (lockObject) {
			// Make sure init has been called
			checkContext();

			// Check existence of vault
			String type = s_oContentResolver.getType(Uri.parse("content://com.sybase.dataprovider.datavaultprovider/existence/" + URLEncoder.encode(vaultID)));

			// A null type indicates that the content provider is not registered
			if (type == null)
				throw new DataVaultException("Content provider not installed", DataVaultException.CONTENT_PROVIDER_NOT_INSTALLED);

			return type.charAt(0) == '1' ? true : false;
		}
	}

	@Deprecated
	@Override
	public void changePassword(String currentPasscode, String rekey) {
		modifyPassword(currentPasscode != null ? currentPasscode.toCharArray() : null);
	}

	@Deprecated
	@Override
	public void changePassword(String oldPassword, String oldRekey, String newPassword, String newRekey) {
		synchronized (lockObject) {

			if (legacyVault != null) {
				char[] oldPasscode = oldPassword != null ? oldPassword.toCharArray() : null;
				char[] oldRekeyRa = oldRekey != null ? oldRekey.toCharArray() : null;
				legacyVault.unlock(oldPasscode, oldRekeyRa, true);

				migrateData(newPassword != null ? newPassword.toCharArray() : null);
			} else {
				modifyPassword(oldPassword != null ? oldPassword.toCharArray() : null, newPassword != null ? newPassword.toCharArray() : null);
			}
		}
	}

	/**
	 * Decrypts an {@code InputStream} completely in backgrond thread
	 * 
	 * @param input
	 *            the input stream representing the encrypted data.
	 * @param output
	 *            the output stream representing the decrypted data.
	 * 
	 * @param listener
	 *            The event notification listener
	 */
	@Override
	public void decrypt(final InputStream input, final OutputStream output, final EncrypDecryptListener listener) {
		if (output == null)
			throw new DataVaultException("invalid unencryptedStream", DataVaultException.INVALID_ARG);

		if (input == null)
			throw new DataVaultException("invalid encryptedStream", DataVaultException.INVALID_ARG);

		final SecretKey key = getExtEncryptionKey();

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int sz;
					while ((sz = input.read()) >= 0) {
						byte[] ba = new byte[sz];
						int off = 0;
						while (off < sz) {
							int n = input.read(ba, off, sz - off);
							if (n < 0)
								throw new IOException("Unexpected end of encrypted stream");
							off += n;
						}
						byte[] b;
						synchronized (lockObject) {
							b = decrypt(ba, key);
						}
						output.write(b);
					}

					listener.onSucces(input, output);
				} catch (IOException e) {
					DataVaultException ex = new DataVaultException("Error during reading stream to decrypt", DataVaultException.IO_READ_ERROR, e);
					listener.onFailure(input, output, ex);
				} catch (DataVaultException e) {
					listener.onFailure(input, output, e);
				}
			}
		});
		t.start();

	}

	/**
	 * Decrypts data that was encrypted with encrypt(byte[]), using the vault's
	 * external encryption key.
	 * 
	 * @param clear
	 *            the encrypted data
	 * @return The decrypted data as a byte array
	 */
	@Override
	public byte[] decrypt(byte[] clear) {
		return decrypt(clear, getExtEncryptionKey());
	}

	/**
	 * Deletes the value indicated by name if it exists.
	 * 
	 * @param name
	 *            The name of the value to delete
	 */
	@Override
	public void deleteValue(String name) {
		checkDeleted();

		synchronized (lockObject) {
			checkUnlocked();
			setValue(name, null);
		}
	}

	/**
	 * Encrypts an {@code InputStream} completely in background thread
	 * 
	 * @param input
	 *            the input stream representing the clear data.
	 * @param output
	 *            the output stream representing the encrypted data.
	 * @param listener
	 *            the event notification listener
	 */
	@Override
	public void encrypt(final InputStream input, final OutputStream output, final EncrypDecryptListener listener) {
		if (input == null)
			throw new DataVaultException("invalid unencryptedStream", DataVaultException.INVALID_ARG);

		if (output == null)
			throw new DataVaultException("invalid encryptedStream", DataVaultException.INVALID_ARG);

		final SecretKey key = getExtEncryptionKey();

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] ba = new byte[STREAM_CHUNK_SIZE];
				int read = 0;
				byte[] encrypted = null;
				try {
					while ((read = input.read(ba)) > 0) {
						synchronized (lockObject) {
							if (read < STREAM_CHUNK_SIZE) {
								encrypted = encrypt(Arrays.copyOf(ba, read), key);
							} else {
								encrypted = encrypt(ba, key);
							}
						}
						int size = encrypted.length;
						output.write(size);
						output.write(encrypted);
					}
					listener.onSucces(input, output);
				} catch (IOException e) {
					DataVaultException ex = new DataVaultException("Error during reading stream to encrypt", DataVaultException.IO_READ_ERROR, e);
					listener.onFailure(input, output, ex);
				} catch (DataVaultException e) {
					listener.onFailure(input, output, e);
				}
			}
		});
		t.start();

	}

	/**
	 * Encrypts a piece of clear text with AES in CBC mode using the vault's
	 * external encryption key.
	 * 
	 * @param clear
	 *            the clear text data
	 * @return The encrypted text as a byte array
	 */
	@Override
	public byte[] encrypt(byte[] clear) {
		return encrypt(clear, getExtEncryptionKey());
	}

	/**
	 * Get a list of all names associated with this vault, including the type of
	 * data stored.
	 * 
	 * This method requires that the vault is unlocked.
	 * 
	 * @return Array of DataVaultDataName structures
	 */
	@Override
	public DVDataName[] getDataNames() {
		checkDeleted();

		synchronized (lockObject) {
			checkUnlocked();

			List<DVDataName> result = new ArrayList<DVDataName>();

			Cursor c = null;

			// Make sure init has been called
			checkContext();

			try {
				// Fetch entry
				c = s_oContentResolver.query(DATA_PROVIDER_URI, new String[] { "item_key", "is_config" }, "vault_id = ? and is_config <> 1",
						new String[] { dataVaultID }, null);

				for (boolean cont = c.moveToFirst(); cont; cont = c.moveToNext()) {
					String key = c.getString(0);

					DVDataName nm = new DVDataName();
					nm.setName("");

					if (key != null)
						nm.setName(bytesToString(decryptDBKey(decodeHex(key), dbKeyEncryptionKey)));
					nm.setType(c.getInt(1));

					result.add(nm);
				}
			} finally {
				if (c != null)
					c.close();
			}

			return result.toArray(new DVDataName[0]);
		}
	}

	/**
	 * Returns the session lock timeout, in seconds. The lock timeout is the
	 * amount of time an unlocked session may be left idle before it
	 * automatically relocks.
	 * 
	 * This method requires that the vault is unlocked.
	 * 
	 * @return The session lock timeout, in seconds.
	 */
	@Override
	public int getLockTimeout() {
		return (int) getConfigLong("LockTimeout", 0, true);
	}

	/**
	 * Retrieves the password policy from the vault
	 * 
	 * This method requires that the vault is unlocked.
	 * 
	 * @return The password policy
	 */
	@Override
	public DVPasswordPolicy getPasswordPolicy() {
		return internalGetPasswordPolicy(true);
	}

	/**
	 * Retrieves the retry limit from the passcode policy
	 * 
	 * This method does not need the vault to be unlocked.
	 * 
	 * @return The retry limit
	 */
	@Override
	public int getRetryLimit() {
		if (legacyVault != null)
			return legacyVault.getRetryLimit();

		return (int) getConfigLong("RetryLimit", 0, false);
	}

	/**
	 * Retrieve a string data value from this vault.
	 * 
	 * This method is equivalent to getValue when retrieving string data.
	 * 
	 * This method requires that the vault is unlocked.
	 * 
	 * @param name
	 *            The name of the string (use getDataNames() to get a list of
	 *            all data names)
	 * @return The string value.
	 */
	@Override
	public String getString(String name) {
		return bytesToString(internalGetValue(name, DV_DATA_TYPE_STRING));
	}

	/**
	 * Retrieve a generic data value with the specific name from this vault.
	 * 
	 * This method requires that the vault is unlocked.
	 * 
	 * @param name
	 *            The name of the data value
	 * @return The generic data value.
	 */
	@Override
	public byte[] getValue(String name) {
		return internalGetValue(name, DV_DATA_TYPE_BINARY);
	}

	/**
	 * Checks if the default password is in use by the vault.
	 * 
	 * @return true if the default password is in use.
	 */
	@Override
	public boolean isDefaultPasswordUsed() {
		if (legacyVault != null)
			return legacyVault.isDefaultPasscodeInUse();

		checkDeleted();

		synchronized (lockObject) {
			if (valueEncryptionKey != null)
				return defaultPasscodeUsed;
			byte[] saltK = loadSalt(dataVaultID, true);

			if (saltK == null)
				return false;

			boolean isndp = isValidDBKeyEncryptionKey(deriveEncryptionKey(null, saltK, ITCOUNT));

			if (!isndp && getConfigBlob("KeyAKiraly") == null)
				isndp = isValidDBKeyEncryptionKey(deriveEncryptionKey(null, saltK, ITCOUNT_LEGACY));

			return isndp;
		}
	}

	/**
	 * Checks if the vault is locked. The vault is locked as well when its lock
	 * timeout has elapsed.
	 * 
	 * This method does not need the vault to be unlocked.
	 * 
	 * @return true if the vault is locked.
	 */
	@Override
	public boolean isLocked() {
		if (legacyVault != null)
			return legacyVault.lockIfTimedOut();

		checkDeleted();

		synchronized (lockObject) {
			if (dbKeyEncryptionKey == null)
				return true;

			else if (!isValidDBKeyEncryptionKey(dbKeyEncryptionKey)) {
				valueEncryptionKey = null;
				defaultPasscodeUsed = false;
				throw new DataVaultException("Credentials have changed. Vault is now locked.", DataVaultException.LOCKED);
			}

			if (hasTimeoutElapsed()) {
				lock();
				return true;
			}

			return false;
		}
	}

	/**
	 * Locks the vault. The user has to unlock the vault again, using the
	 * passcode of this vault.
	 * 
	 * This method can be called on a locked vault.
	 */
	@Override
	public void lock() {
		if (legacyVault != null)
			return;

		checkDeleted();

		synchronized (lockObject) {
			valueEncryptionKey = null;
			dbKeyEncryptionKey = null;

			defaultPasscodeUsed = false;
		}
	}

	/**
	 * Changes the password of the DataVault.
	 * 
	 * This method requires that the vault is unlocked.
	 **/
	@Override
	public void modifyPassword(char[] passcode) {
		checkDeleted();

		synchronized (lockObject) {
			checkUnlocked();
			checkPasswordCompatibility(passcode, false);
			SecretKey oldValueEncryptionKey = valueEncryptionKey;
			SecretKey oldDbKeyEncryptionKey = dbKeyEncryptionKey;
			SecretKey oldRetryEncryptionKey = retryEncryptionKey;

			// create a new passwordsalt
			byte[] newSalt = new byte[32];
			new SecureRandom().nextBytes(newSalt);
			saveSalt(newSalt, dataVaultID, true);

			byte[] valueSalt = loadSalt(dataVaultID, false);

			SecretKeySpec newValueEncryptionKey = deriveEncryptionKey(passcode, valueSalt, ITCOUNT);
			SecretKeySpec newDbKeyEncryptionKey = deriveEncryptionKey(passcode, newSalt, ITCOUNT);
			SecretKeySpec newRetryEncryptionKey = deriveEncryptionKey((dataVaultID + RETRY_HASHSALT).toCharArray(), newSalt, ITCOUNT);

			defaultPasscodeUsed = (passcode == null);

			// Make sure init has been called
			checkContext();

			// reencrypt the database with a new encryption key
			reEncryptDB(oldDbKeyEncryptionKey, oldValueEncryptionKey, newDbKeyEncryptionKey, newValueEncryptionKey);

			reEncryptConfigValue("RetryLimit", oldRetryEncryptionKey, newRetryEncryptionKey, oldRetryEncryptionKey, newRetryEncryptionKey);

			dbKeyEncryptionKey = newDbKeyEncryptionKey;
			valueEncryptionKey = newValueEncryptionKey;
			retryEncryptionKey = newRetryEncryptionKey;

			setLastPasswordResetTime();
			setLastUnlockTime();
		}

		cleanPassword(passcode);
	}

	@Override
	public void modifyPassword(char[] oldPassword, char[] newPassword) {
		synchronized (lockObject) {
			if (legacyVault != null) {
				if (oldPassword != null)
					legacyVault.unlock(oldPassword, null, true);
				else
					legacyVault.unlock(null, null, true);

				migrateData(newPassword);
			} else {
				internalUnlock(oldPassword, false);
				modifyPassword(newPassword);
			}
		}

	}

	/**
	 * Resets the vault lock timeout to the initial value. This is useful when
	 * the vault manages data that is temporarily used by the application in a
	 * period of inactivity.
	 * 
	 * This method requires that the vault is unlocked.
	 */
	@Override
	public void resetLockTimeout() {
		checkDeleted();

		synchronized (lockObject) {
			checkUnlocked();
			setLastUnlockTime();
		}
	}

	/**
	 * Changes the session lock timeout, or the amount of time a session may be
	 * left idle before it automatically relocks.
	 * 
	 * This method requires that the vault is unlocked.
	 * 
	 * @param seconds
	 *            The new session lock timeout in second.
	 */
	@Override
	public void setLockTimeout(int seconds) {
		checkDeleted();

		if (seconds < 0)
			throw new DataVaultException("Numeric argument may not be negative", DataVaultException.INVALID_ARG);

		checkUnlocked();
		setConfigLong("LockTimeout", seconds);
	}

	/**
	 * Changes the password policy on the vault and locks it afterwards.
	 * 
	 * This method requires that the vault is unlocked.
	 * 
	 * @param pwPolicy
	 *            The new password policy; null sets the default policy
	 */
	@Override
	public void setPasswordPolicy(DVPasswordPolicy pwPolicy) {
		checkDeleted();

		synchronized (lockObject) {
			checkUnlocked();

			if (pwPolicy == null)
				pwPolicy = new DVPasswordPolicy();

			if (pwPolicy.getMinLength() < 0)
				throw new DataVaultException("Numeric argument may not be negative", DataVaultException.INVALID_ARG);

			if (pwPolicy.getExpirationDays() < 0)
				throw new DataVaultException("Numeric argument may not be negative", 4);

			if (pwPolicy.getMinUniqueChars() < 0)
				throw new DataVaultException("Numeric argument may not be negative", DataVaultException.INVALID_ARG);

			if (pwPolicy.getLockTimeout() < 0)
				throw new DataVaultException("Numeric argument may not be negative", DataVaultException.INVALID_ARG);

			if (pwPolicy.getRetryLimit() < 0)
				throw new DataVaultException("Numeric argument may not be negative", DataVaultException.INVALID_ARG);

			setConfigBool("DefaultPasswordAllowed", pwPolicy.getIsDefaultPasswordAllowed());

			setConfigLong("MinLength", pwPolicy.getMinLength());

			setConfigBool("HasDigits", pwPolicy.getHasDigits());

			setConfigBool("HasUpper", pwPolicy.getHasUpper());

			setConfigBool("HasLower", pwPolicy.getHasLower());

			setConfigBool("HasSpecial", pwPolicy.getHasSpecial());

			setConfigLong("PasswordTimeout", pwPolicy.getExpirationDays());

			setConfigLong("MinUniqueChars", pwPolicy.getMinUniqueChars());

			setConfigLong("LockTimeout", pwPolicy.getLockTimeout());

			setConfigLong("RetryLimit", pwPolicy.getRetryLimit());

			lock();
		}
	}

	/**
	 * Changes the retry limit on the vault
	 * 
	 * This method requires that the vault is unlocked.
	 * 
	 * @param limit
	 *            The new retry limit
	 */
	@Override
	public void setRetryLimit(int limit) {
		checkDeleted();

		if (limit < 0)
			throw new DataVaultException("Numeric argument may not be negative", DataVaultException.INVALID_ARG);

		checkUnlocked();

		setConfigLong("RetryLimit", limit);

	}

	/**
	 * Store a string data value with the specific name in this vault. Only
	 * string values may be stored using this method.
	 * 
	 * This method requires that the vault is unlocked.
	 * 
	 * @param name
	 *            The name of the data value
	 * @param value
	 *            The string data
	 */
	@Override
	public void setString(String name, String value) {
		byte[] ba;
		int type;

		if (getVersionNumber() > 0) {
			ba = stringToBytes(value);
			type = DV_DATA_TYPE_STRING;
		} else {
			ba = stringToBytes(value);
			type = DV_DATA_TYPE_UNKNOWN;
		}

		internalSetValue(name, ba, type);
	}

	/**
	 * Store a generic data value with the specific name in this vault.
	 * 
	 * This method requires that the vault is unlocked.
	 * 
	 * @param name
	 *            The name of the data value
	 * @param ba
	 *            The generic data value.
	 */
	@Override
	public void setValue(String name, byte[] ba) {
		int type = DV_DATA_TYPE_BINARY;

		if (getVersionNumber() <= 0)
			type = DV_DATA_TYPE_UNKNOWN;

		internalSetValue(name, ba, type);
	}

	/**
	 * This method unlocks the vault. If the supplied passcode is wrong this
	 * always raises an Exception. The method ensures that the vault is
	 * unlocked after this method successfully executes.
	 * 
	 * If the vault still uses the legacy format, it is first unlocked with the
	 * passcode and rekey and its data is migrated to the current format.
	 * 
	 * @param passcode
	 *            The passcode used to encrypt and decrypt the vault.
	 * @param rekey
	 *            Rekey used for encryption
	 */
	@Deprecated
	@Override
	public void unlock(String passcode, String rekey) {
		synchronized (lockObject) {
			if (legacyVault != null) {
				char[] passcodeRa = passcode != null ? passcode.toCharArray() : null;
				char[] rekeyRa = rekey != null ? rekey.toCharArray() : null;

				legacyVault.unlock(passcodeRa, rekeyRa, true);
				if (passcode != null)
					migrateData(passcode.toCharArray());
				else
					migrateData(null);
			}

		}

		if (passcode != null)
			internalUnlock(passcode.toCharArray(), true);
		else
			internalUnlock(null, true);
	}

	/**
	 * This method unlocks the vault. If the supplied passcode is wrong this
	 * always raises an Exception. The method ensures that the vault is
	 * unlocked after this method successfully executes.
	 * 
	 * @param passcode
	 *            The passcode used to encrypt and decrypt the vault.
	 */
	@Override
	public void unlock(char[] passcode) {
		synchronized (lockObject) {
			if (legacyVault != null) {
				if (passcode != null)
					legacyVault.unlock(passcode, null, true);
				else
					legacyVault.unlock(null, null, true);

				migrateData(passcode);
			} else {
				internalUnlock(passcode, true);
			}
		}

	}
}
