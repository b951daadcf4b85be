package com.sybase.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
 * Private implementation of data vault.
 */
class PrivateDataVaultLegacy {

    private static Object lockObject = new Object();

    private static Context context = null;
    
    private byte[] encryptedPasswordCheckValue = null;
    private String dataVaultID = null;
    private SecretKey currentEncryptionKey = null;
    private SecretKey retryKey = null;
    private boolean defaultPasscodeUsed = false;
    
    private static final Cipher aesCFBCipher;
    private static final MessageDigest messageDigest;
   
    static {
    	try {
            aesCFBCipher = Cipher.getInstance("AES/CFB/NoPadding"); // $codepro.audit.disable -- No better solution
            messageDigest = MessageDigest.getInstance("SHA-256");
        }
        catch (Exception err) {
            throw new ExceptionInInitializerError(err);
        }
    }

    /**
     * Constructors a PrivateDataVault object to represent a Data Vault. If the vault does not exist, 
     * the 'Vault does not exist' exception is thrown. To use the vault it must 
     * be unlocked using the unlock method. 
     *
     * @param dataVaultID The unique identifier associated with this vault.
     *
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>ERROR</b>: Something unexpected happened.</li>
     *           <li><b>INVALID_ARGUMENT</b>: Invalid argument was provided. </li>
     *           <li><b>VAULT_DOES_NOT_EXIST</b>: The vault does not exist.</li>
     *           </ul>
     */
    PrivateDataVaultLegacy(String dataVaultID) {
        if (dataVaultID == null || dataVaultID.length() == 0) {
            throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
        }
        synchronized (lockObject) {
            checkContext();
            this.dataVaultID = dataVaultID; 
            
            retryKey = getAESKeyForVault(
            		(dataVaultID + "{DDB45DB3-2637-4dd1-9031-00113148FE44}").toCharArray(),
                    "{C33149A9-AF63-4ba9-838B-4D2AB4775BAA}".toCharArray(), dataVaultID);
            
    		encryptedPasswordCheckValue = getConfigBlob("DATA_VAULT",
    				DataVault.encodeHex(encrypt(DataVault.stringToBytes("CheckValue"), retryKey)));
    		if(this.encryptedPasswordCheckValue == null) {
    			throw new DataVaultException("Vault does not exist", DataVaultException.DOES_NOT_EXIST);
    		}
        }
    }
    
    /**
     * Sets the context for use by the internal database. This method should only be called once during
     * the application lifecycle before any vaults are created.
     *
     * @param context The application context.
     *
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>INVALID_ARGUMENT</b>: Invalid argument was provided.</li>
     *           </ul>
     */
    static void setContext(Context context) {
    	if(context == null) {
            throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
    	}
        synchronized (lockObject) {
        	PrivateDataVaultLegacy.context = context;
        }    	
    }

    /**
     * Immediately removes all data associated with the vault from the internal database. If the vault
     * is currently locked (i.e. if accessed using another instances of the DataVault object), the data 
     * will still be deleted. However, any access to that vault from another DataVault object may thrown 
     * the 'Vault deleted' exception the next time an attempt to access it is made.
     *
     * @param vaultId The identifier for the vault to delete.
     *
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>ERROR</b>: Something unexpected happened. For example, the database may not be accessible.</li>
     *           <li><b>INVALID_ARGUMENT</b>: Invalid argument was provided.</li>
     *           </ul>
     */
    static void deleteVaultData(String vaultId) {
        if (vaultId == null) {
            throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
        }
        
        synchronized (lockObject) {
        	checkContext();
            
    		PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(PrivateDataVaultLegacy.context);
    		SQLiteDatabase sqliteDatabase = database.getDatabase();
    		
    		sqliteDatabase.delete("DATA_VAULT", "vault_id = ?", new String[]{vaultId});
        }
    }

    /**
     * Computes the default password for a legacy vault.
     *
     * @param vaultID The vault id to use in the computation.
     *
     * @returns The computed password.
     */
    private static char[] autoComputePassword(String vaultID) { 
        return("!j2H^K)y3i&L5h@6#" + vaultID).toCharArray();  // $NON-NLS-1$
    }
    
    /**
     * Computes the default salt for a legacy vault.
     *
     * @param vaultID The vault id to use in the computation.
     *
     * @returns The computed salt.
     */
    private static char[] autoComputeSalt(String vaultID) { 
        return("*9yG4n#(2nXY$-3o" + vaultID).toCharArray();  // $NON-NLS-1$
    }

    /**
     * Converts a character array to a byte array.
     *
     * @param value The value to convert.
     *
     * @returns The byte array.
     */
    private static byte[] charToByteArray(char[] value) {
        // Wrap char array in CharBuffer
        CharBuffer cbuffer = CharBuffer.wrap(value);
        // Encode to ByteBuffer
        ByteBuffer bbuffer = Charset.forName("UTF-8").encode(cbuffer); // $NON-NLS-1$
        // Convert to byte array for return
        byte[] retval = Arrays.copyOfRange(bbuffer.array(),
        bbuffer.position(), bbuffer.limit());
        // Wipe out character array and ByteBuffer containing char data
        Arrays.fill(cbuffer.array(), '\u0000');
        Arrays.fill(bbuffer.array(), (byte) 0);
        return retval;
    }
    /**
     * Throws an exception if the context is not set.
     */
    private static void checkContext() {
    	if(context == null) {
            throw new DataVaultException("Context not initialized", DataVaultException.INVALID_ARG);
    	}
    }

    /**
     * Throws an exception if the vault has been deleted.
     */
    private void checkDeleted() {
    	// Just check whether the vault exists
    	if(!PrivateDataVault.vaultExists(this.dataVaultID)) {
            throw new DataVaultException("Vault deleted", DataVaultException.DOES_NOT_EXIST);
    	}
    }

    /**
     * Throws an exception if the vault password has expired.
     */
    private void checkPasswordExpiration() {
    	// Check if the password has expired
    	if(hasPasswordExpired()) {
            throw new DataVaultException("Password has expired.", 57);
    	}  
    }

    /**
     * Decrypts using AES using the given key which should be non-null.
     *
     * @param data The data to decrypt.
     *
     * @return The decrypted data.
     *
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>ERROR</b>: Something unexpected happened, or the key is null (vault locked).</li>
     *           </ul>
     */
    private byte[] decrypt(byte[] data, SecretKey key) {
    	try {
    		if(key != null) {
            	if(data == null) {
            		return null;
            	}

	            IvParameterSpec ivSpec = new IvParameterSpec(DataVault.zeroBytes);
	
	            aesCFBCipher.init(Cipher.DECRYPT_MODE, key, ivSpec); // $codepro.audit.disable -- Useful APIs

	            return(aesCFBCipher.doFinal(data));
    		}
    		else {
                throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
    		}
        }
        catch (Exception err) {
            throw new DataVaultException(err.getMessage(), 
                    DataVaultException.IO_READ_ERROR, err);
        }
    }

    /**
     * Encrypts using AES using the given key which should be non-null.
     * 
     * @param data   The data to encrypt.
     * 
     * @return The encrypted data.
     * 
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>VAULT_LOCKED</b>: The vault is locked (or a credential change has been detected).</li>
     *           <li><b>ERROR</b>: Something unexpected happened.</li>
     *           </ul>
     */
    private byte[] encrypt(byte[] data, SecretKey key) {
    	if(key != null) {
        	if(data == null) {
        		return null;
        	}
        	
            try {
                IvParameterSpec ivSpec = new IvParameterSpec(DataVault.zeroBytes);

                aesCFBCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec); // $codepro.audit.disable -- Useful APIs

                return aesCFBCipher.doFinal(data);
            }
            catch (Exception err) {
                throw new DataVaultException(err.getMessage(), DataVaultException.IO_WRITE_ERROR, err);
            }
        }
        else {
            throw new DataVaultException("Vault is locked", DataVaultException.LOCKED);
        }
    }

    /**
     * Return AES SecretKey object given a passwd and salt used to protect the 
     * underlying record store. 
     * 
     * @param passwd password from user.
     * @param salt   user supplied salt.
     * 
     * @return SecretKey object.
     */
    private static SecretKeySpec getAESKeyForVault(char[] passwd, char[] salt, String vaultID) {
        if (passwd == null || passwd.length == 0) {
            passwd = autoComputePassword(vaultID);
        }
        if (salt == null || salt.length == 0) {
            salt = autoComputeSalt(vaultID);
        }

        messageDigest.reset();
        messageDigest.update(charToByteArray(passwd));
        messageDigest.update(charToByteArray(salt));

        // Use first 256 bits in digest as key for AES Key
        return new SecretKeySpec(messageDigest.digest(), "AES");
    }

    /**
     * Returns a config blob for the given value.
     * 
     * @param vaultID The table to query.
     * @param value The value to lookup.
     * 
     * @return The blob or null if not found.
     */
    private byte[] getConfigBlob(String vaultID, String value) {
        synchronized (lockObject) {
        	checkContext();
            
    		PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(PrivateDataVaultLegacy.context);
    		SQLiteDatabase sqliteDatabase = database.getDatabase();
    		
    		Cursor cursor = sqliteDatabase.query(vaultID, new String[]{"item_value"}, "vault_id = ? and item_key = ? and is_config = 1", new String[]{this.dataVaultID, value}, null, null, null); // $codepro.audit.disable closeWhereCreated
    		try {
	    		while(cursor.moveToFirst()) {
	    			return cursor.getBlob(0);
	    		}
    		}
    		finally {
    				cursor.close();
    		}
    		
    		return null;
        }
	}
    /**
     * Gets a private long for use by the data vault.
     * 
     * @param name The name of the field.
     * @param defaultValue The default value to use if not found.
     * 
     * @returns The value.
     */
    private long getConfigLong(String name, long defaultValue, SecretKey secretKey) {
    	checkDeleted();
        synchronized (lockObject) {
    		if(secretKey != null) {

				String encName = DataVault.encodeHex(encrypt(DataVault.stringToBytes(name), secretKey));
	
	            checkContext();
	            
	    		PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(PrivateDataVaultLegacy.context);
	    		SQLiteDatabase sqliteDatabase = database.getDatabase();
	    		
	    		Cursor cursor = sqliteDatabase.query("DATA_VAULT", new String[]{"item_value"}, "vault_id = ? and item_key = ? and is_config = 1", new String[]{this.dataVaultID, encName}, null, null, null); // $codepro.audit.disable closeWhereCreated
	    		try {
		    		if(cursor.moveToFirst()) {
		    			byte[] data = decrypt(cursor.getBlob(0), secretKey);
		    			if(data != null) {
			    			try {
								return Long.parseLong(new String(data, "UTF-8")); // $NON-NLS-1$
							}
							catch (UnsupportedEncodingException e) {
								throw new DataVaultException("Error during config data conversion.", DataVaultException.CONVERSION_ERROR, e);
							} 
		    			}
		    		}
	    		}
	    		finally {
					cursor.close();
	    		}
    		}
    		
    		return defaultValue;
        }
    }
    
    /**
     * Returns the 'RetryCount' field.
     * @return The value. 
     */
    private int getRetryCount() {
    	return (int) getConfigLong("RetryCount", 0, retryKey); // $NON-NLS-1$	
    }

    /**
     * Returns the 'VersionNumber' field.
     * @return The value. 
     */
    private int getVersionNumber() {
    	return (int) getConfigLong("VersionNumber", 1, currentEncryptionKey); // $NON-NLS-1$	
    }

    /**
     * Determines whether the password has expired.
     * 
     * @return True if it has, false otherwise.
     */
    private boolean hasPasswordExpired() {
    	// Get current password timeout
    	int passwordTimeout = (int)getConfigLong("PasswordTimeout", 0, currentEncryptionKey); // $NON-NLS-1$
    	if(passwordTimeout > 0) {
        	// Get current time
	    	Date now = new Date();
	    	
	    	// Get the last password reset time for comparison
	    	long lastPasswordResetTime = getConfigLong("LastPasswordResetTime", 0, currentEncryptionKey); // $NON-NLS-1$
	    	// If the last reset time is in the future then assume there was a manipulation of the clock or  
	    	// the last reset time has been manipulated and force the vault to re-lock and return expired password.
	    	if(lastPasswordResetTime > now.getTime()) {
	    		lock();

	    		return true;
	    	}
	    	
	    	// Check if the password has expired
	    	if((now.getTime() - lastPasswordResetTime) > passwordTimeout * 24L * 60 * 60 * 1000) { // 24 * 60 * 60 * 1000 = 1 day in milliseconds
	    		return true;
	    	}
    	}
		return false;
    }
    
    /**
     * Determines if the lock timeout has elapsed.
     * 
     * @return True if it has, false otherwise.
     */
    private boolean hasTimeoutElapsed() {
    	// Get current lock timeout
    	int lockTimeout = (int)getConfigLong("LockTimeout", 0, currentEncryptionKey); // $NON-NLS-1$
    	if(lockTimeout > 0) {
        	// Get current time
	    	Date now = new Date();
	    	
	    	// Get the last unlock time for comparison
	    	long lastUnlockTime = getConfigLong("LastUnlockTime", 0, currentEncryptionKey); // $NON-NLS-1$
	    	// If the last unlock time is in the future then assume there was a manipulation of the clock or  
	    	// the last unlock time has been manipulated and force the vault to re-lock.
	    	if(lastUnlockTime > now.getTime()) {
	    		lock();
	    		
	    		return true;
	    	}
	    	
	    	// Check if the timeout has elapsed
	    	if((now.getTime() - lastUnlockTime) > lockTimeout * 1000L) {
	    		lock();
	    		
	    		return true;
	    	}
    	}
    	
    	return false;
    }
    
    /**
     * Retrieves the blob value of the named field from the vault.
     *
     * @param name The name of the field.
     * @param type The expected data type, or 0 to skip the type check.
     *
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>ERROR</b>: Something unexpected happened.</li>
     *           <li><b>INVALID_ARGUMENT</b>: Invalid argument was provided. </li>
     *           <li><b>VAULT_LOCKED</b>: The vault is locked (or a credential change has been detected).</li>
     *           <li><b>INVALID_DATA_TYPE</b>: The data requested is of an incorrect type. </li>
     *           </ul>
     * @return The byte array.
     */
    private byte[] internalGetValue(String name, int type) {
        checkDeleted();

        synchronized (lockObject) {
            if (name == null || name.length() == 0) {
                throw new DataVaultException("Name argument may not be empty or null", DataVaultException.INVALID_ARG);
            }
            
            String encName = DataVault.encodeHex(encrypt(DataVault.stringToBytes(name), currentEncryptionKey));

            checkContext();
            
    		PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(PrivateDataVaultLegacy.context);
    		SQLiteDatabase sqliteDatabase = database.getDatabase();
    		
    		Cursor cursor = sqliteDatabase.query("DATA_VAULT", new String[]{"item_value", "is_config"}, "vault_id = ? and item_key = ? and is_config <> 1", new String[]{this.dataVaultID, encName}, null, null, null); // $codepro.audit.disable closeWhereCreated
    		try {
	    		while(cursor.moveToFirst()) {
	    			byte[] value = cursor.getBlob(0);
	    			// Only check type when value exists - not null
	    			if((value != null) && (getVersionNumber() > 1)) {
	    				int nativeType = cursor.getInt(1);
		    			if(type != DataVault.DV_DATA_TYPE_UNKNOWN && nativeType != DataVault.DV_DATA_TYPE_UNKNOWN && type != nativeType) {
			    			throw new DataVaultException("Name argument may not be empty or null", DataVaultException.DATA_TYPE_ERROR);
			    		}
	    			}
	    			return(decrypt(value, currentEncryptionKey));
	    		}
    		}
    		finally {
    				cursor.close();
    		}
    		
    		return null;
        }
    }
    
    
    /**
     * Performs a key check by decrypting the passwd blob with the given key
     * and compares the bytes with the 'passwordCheckBytes' field. 
     * 
     * @param key SecretKey object representing user's password for the vault
     * 
     * @return true if key is valid, false otherwise
     */
    private boolean isKeyValid(SecretKey key) {
        // Decrypt passwd blob
    	try {
            byte[] pt = decrypt(encryptedPasswordCheckValue, key);
           
            // Compare against known value.
            return(Arrays.equals(pt, DataVault.passwordCheckBytes));
    	} catch(DataVaultException ex) {
    		return false;
    	}
    }
    
    /**
     * Sets a private long.
     * 
     * @param name The name of the field.
     * @param value The value to set it to.
     */
    private void setConfigLong(String name, long value, SecretKey key) {
    	checkDeleted();
        synchronized (lockObject) {
            String encName = DataVault.encodeHex(encrypt(DataVault.stringToBytes(name), key));

            checkContext();
            
    		PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(PrivateDataVaultLegacy.context);
    		
    		ContentValues data = new ContentValues();
    		try {
				data.put("item_value", encrypt(Long.toString(value).getBytes("UTF-8"), key)); // $NON-NLS-1$ $NON-NLS-2$
			}
			catch (UnsupportedEncodingException e) {
				throw new DataVaultException("Error during config data conversion.", DataVaultException.CONVERSION_ERROR, e);
			}
    		
    		int updated = database.getDatabase().update("DATA_VAULT", data, "vault_id = ? and item_key = ? and is_config = 1", new String[]{this.dataVaultID, encName}); // $codepro.audit.disable closeWhereCreated
    		if(updated == 0) {
    			data.put("vault_id", this.dataVaultID); // $NON-NLS-1$
    			data.put("item_key", encName); // $NON-NLS-1$
    			data.put("is_config", 1); // $NON-NLS-1$
    			database.getDatabase().insert("DATA_VAULT", null, data); // $codepro.audit.disable closeWhereCreated
    		}
    	}
    }
    
    /**
     * Sets the last unlock time.
     */
    private void setLastUnlockTime() {
    	Date now = new Date();
    	
    	setConfigLong("LastUnlockTime", now.getTime(), currentEncryptionKey); // $NON-NLS-1$
    }

    /**
     * Sets the retry count.
     * 
     * @param count The count to use.
     */
    private void setRetryCount(int count) {
    	setConfigLong("RetryCount", count, retryKey); // $NON-NLS-1$
    }

    /**
     * Locks a vault by discarding the current key.
     *
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>ERROR</b>: Something unexpected happened. For example, the database may not be accessible.</li>
     *           <li><b>VAULT_DOES_NOT_EXIST</b>: The vault has been deleted (or a credential change has been detected). 
     *                    It will no longer work.</li>
     *           </ul>
     */
    void lock() {
    	checkDeleted();
        synchronized (lockObject) {
            currentEncryptionKey = null;
        }
    }
    
    /**
     * Unlocks a vault by setting the key that will be used to access it.
     * Throws an exception if the password is incorrect.
     *
     * @param password The password used to access the vault.
     * @param salt The salt used to access the vault.
     * @param checkExpiration Whether to check if the password has expired.
     * 
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>ERROR</b>: Something unexpected happened. For example, the database may not be accessible.</li>
     *           <li><b>INVALID_CREDENTIALS</b>: Wrong password or salt.</li>
     *           <li><b>PASSWORD_EXPIRED</b>: The password has expired.</li>
     *           <li><b>VAULT_DOES_NOT_EXIST</b>: The vault has been deleted (or a credential change has been detected). 
     *                    It will no longer work.</li>
     *           </ul>
     */
    void unlock(final char[] password, final char[] salt, boolean checkExpiration) {
        checkDeleted();

        synchronized (lockObject) {
            currentEncryptionKey = getAESKeyForVault(password, salt, this.dataVaultID);
            
            // Set if the password used for this unlock is the default
            this.defaultPasscodeUsed = (password == null);
            
            // Compare the calculated key to see if it matches the one stored
            if(!isKeyValid(currentEncryptionKey)) {
            	// Set the current key to null
            	currentEncryptionKey = null;
                
            	// Get retry limit
            	int retryLimit = (int)getConfigLong("RetryLimit", 0, retryKey); // $NON-NLS-1$
            	int retryCount = getRetryCount() + 1;
                if (retryLimit > 0 && retryCount > retryLimit) {
                	// Retry limit reached - delete the vault
                	PrivateDataVault.deleteVault(this.dataVaultID);
                }
                else {
                	// Set retry count
                	setRetryCount(retryCount);
                }
            	
                throw new DataVaultException("Invalid Credentials", DataVaultException.INVALID_PASSWORD);
            }

            if (checkExpiration) {
	            try {
		            // Check password expiration
		        	checkPasswordExpiration();                	
	            }
				catch (DataVaultException e) {
		        	// Set retry count
		        	setRetryCount(0);
		            // Set the current key
		            currentEncryptionKey = null;
		            
		            throw e;
				}
            }

        	// Set retry count
        	setRetryCount(0);
            // Set last unlock time
            setLastUnlockTime();
        }
    }
      
    /**
     * Determines whether the vault is locked. A vault may be unlocked but still need to be re-locked if 
     * the timeout is reached. Therefore, this method should always be called immediately before any 
     * operation that requires the vault to be unlocked, at which point, if the method returns false, the 
     * operation should be performed. Watch operations like the copy - it may be necessary to make this 
     * method call multiple times. Or recode to limit the effect.
     *
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>ERROR</b>: Something unexpected happened. For example, the database may not be accessible.</li>
     *           <li><b>VAULT_LOCKED</b>: A password change has been detected. It no longer works.</li>
     *           <li><b>VAULT_DOES_NOT_EXIST</b>: The vault has been deleted (or a credential change has been detected). 
     *                    It will no longer work.</li>
     *           </ul>
     * 
     * @return True if the vault is locked, false otherwise.
     */
    boolean isLocked() {
        checkDeleted();

        synchronized (lockObject) {
        	if(currentEncryptionKey == null) {
        		return true;
        	}
        	
        	// Compare the current key against the stored one, if they don't match, then the
        	// password has changed
        	if(!isKeyValid(currentEncryptionKey)) {
        		// Set the current key to null
        		currentEncryptionKey = null;

        		// Throw an exception
        		throw new DataVaultException("Credentials have changed. Vault is now locked.", DataVaultException.LOCKED);
        	}

        	// Check if the lock timeout has elapsed
        	if(hasTimeoutElapsed()) {
        		// If it has then the vault is now locked
        		lock();
        		return true;
        	}
        }

        return false;
    }
    
    /**
     * Determines whether the default passcode is used.
     *
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>ERROR</b>: Something unexpected happened. For example, the data store may not be accessible.</li>
     *           <li><b>VAULT_DOES_NOT_EXIST</b>: The vault has been deleted (or a credential change has been detected). 
     *                    It will no longer work.</li>
     *           </ul>
     * 
     * @return True if it is, false otherwise.
     */
    boolean isDefaultPasscodeUsed() {
        checkDeleted();

        synchronized (lockObject) {
        	// If the vault is not locked return the value set during unlock
        	if(currentEncryptionKey != null) {
        		return this.defaultPasscodeUsed;
        	}
        	else {
        		// Compute a key from the autocompute password and test it against the check bytes
                return isKeyValid(getAESKeyForVault(null, null, this.dataVaultID));
        	}
        }
    }

    /**
     * Gets the retry limit. This is the number of password retry attempts allowed.
     * 
     * @return The retry limit.
     * 
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>ERROR</b>: Something unexpected happened.</li>
     *           </ul>
     */
    int getRetryLimit() {
    	return (int)getConfigLong("RetryLimit", 0, retryKey); // $NON-NLS-1$
    }
    
    /**
     * Returns the records for the current vault.
     * 
     * @return A list containing the records.
     * 
     * @throws DataVaultException with the following condition types:
     *           <ul>
     *           <li><b>ERROR</b>: Something unexpected happened.</li>
     *           <li><b>VAULT_DOES_NOT_EXIST</b>: The vault has been deleted.</li>
     *           </ul>
     */
    List<DataRecord> getRecords() {
    	checkDeleted();
    	
    	List<DataRecord> list = new ArrayList<DataRecord>();
        synchronized (lockObject) {
    		PrivateVaultDatabase database = PrivateVaultDatabase.getInstance(PrivateDataVaultLegacy.context);
    		
    		Cursor cursor = null; // $codepro.audit.disable closeWhereCreated
    		try {
    			cursor = database.getDatabase().query("DATA_VAULT", new String[]{"vault_id", "item_key", "item_value", "is_config"}, "vault_id = ? ", new String[]{this.dataVaultID}, null, null, null); // $codepro.audit.disable closeWhereCreated // $NON-NLS-1$ $NON-NLS-2$

    			final String encryptedRetryCount = DataVault.encodeHex(encrypt(DataVault.stringToBytes("RetryCount"), retryKey)); // $NON-NLS-1$
    			final String encryptedRetryLimit = DataVault.encodeHex(encrypt(DataVault.stringToBytes("RetryLimit"), retryKey)); // $NON-NLS-1$
    			final String encryptedCheckValue = DataVault.encodeHex(encrypt(DataVault.stringToBytes("CheckValue"), retryKey)); // $NON-NLS-1$
    			
	    		while(cursor.moveToNext()) {
	    			String key = null;
	    			byte[] value = null;
	    			SecretKey secretKey = null;
					if(encryptedRetryCount.equals(cursor.getString(1))
					|| encryptedRetryLimit.equals(cursor.getString(1))
					|| encryptedCheckValue.equals(cursor.getString(1))) {
						key = DataVault.bytesToString(decrypt(DataVault.decodeHex(cursor.getString(1)), retryKey));
		    			value = cursor.getBlob(2);
		    			secretKey = retryKey;
					}
					else {
						key = DataVault.bytesToString(decrypt(DataVault.decodeHex(cursor.getString(1)), this.currentEncryptionKey));
		    			value = cursor.getBlob(2);
		    			secretKey = this.currentEncryptionKey;
					}
	    			
	    			value = decrypt(value, secretKey);
	    			
	    			int type = cursor.getInt(3);
	    			list.add(new DataRecord(key, value, type));
	    		}
    		}
    		finally {
    			if(cursor != null) {
    				cursor.close();
    			}
    		}
        }
        return list;
    }
}
