package com.sybase.persistence;

import android.content.Context;
import android.util.Log;

import com.sap.smp.client.version.datavaultlib.ComponentVersion;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * DataVault is an encrypted store that an application can use to safely store 
 * data.
 * 
 * Use getDataNames to get the list of DVDataNames. The key of value pair is the name
 * attribute in DVDataName. 
 * 
 * String Value:
 * Use getString to get the string value associated with key.
 * Use setString to set the string value associated with key.
 * 
 * Binary Value:
 * Use getValue to get the byte array associated with key.
 * Use setValue to set the byte array associated with key.
 */
abstract public class DataVault 
{
	private static byte[] passwordCheckValue;
	protected static final byte[] passwordCheckBytes;
	protected static final byte[] zeroBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Static class initializer. Called by the Java runtime when the class
	 * is first referenced.
	 */
    static
    {
        // Runs once, when the class is first loaded, so the component version is logged once per
        // class loader.
        Log.i("com.sybase.persistence.DataVault", ComponentVersion.getAllInfo());
        try
        {
	        // Fixed marker text. Its UTF-8 bytes become passwordCheckBytes, so any change to the
	        // text changes those bytes.
	        passwordCheckValue = new String("{32106045-CE45-4c9f-A0D4-DB645755D697}").getBytes("UTF-8");
        }
        catch( UnsupportedEncodingException e )
        {
        	// Every Java platform must support UTF-8, so this is not expected. A throw from a
        	// static initializer surfaces as ExceptionInInitializerError, and the class then
        	// cannot be used.
        	throw new DataVaultException("Error during initializing password check value", DataVaultException.UNKNOWN, e);
        }
    	// Both fields refer to the same array; no copy is made.
    	passwordCheckBytes = passwordCheckValue;
    }	
	
	/**
	 * Data types of the values stored in the vault:
	 *    DV_DATA_TYPE_UNKNOWN       =   0
	 *    DV_DATA_TYPE_STRING        =   2
	 *    DV_DATA_TYPE_BINARY        =   3
	 */
	final public static int DV_DATA_TYPE_UNKNOWN = 0;
	/**
	 * Type codes carried in DVDataName.type.
	 */
	final public static int DV_DATA_TYPE_STRING  = 2;
	final public static int DV_DATA_TYPE_BINARY  = 3;

    /** Deletes the item identified by key.
     * @param name The name to be removed.
     * @throws DataVaultException
     */
	abstract public void deleteValue(String name); 

	/** Gets the string value associated with key
	 * @param key String value name.
	 * @return the stored value.
	 * @throws DataVaultException
	 */
	abstract public String getString(String key);

	/** Sets the string value associated with key. Any previous value is replaced.
	 * 
	 * @param key  Name of the String value.
	 * @param value value to set.
	 * @throws DataVaultException
	 */
	abstract public void setString(String key, String value);
	
    /**
     * Gets all data names stored in the vault
     * @return array of the names stored in the vault and the data types of their values.
     * @throws DataVaultException
     */
    abstract public DVDataName[] getDataNames();	
		
	/**
	 *  Gets the binary value associated with name
	 * @param key Binary value name.
	 * @return the stored value.
	 */
    abstract public byte[] getValue(String key);
	
	/** Sets the binary value associated with key. Any previous value is replaced.
	 * 
	 * @param key  Binary value name.
	 * @param buffer value to set.
	 */
	abstract public void setValue(String key, byte[] buffer);	

    /**
     * Encrypts the data read from the InputStream and writes it to the OutputStream.
     * @param source Identifies the object to encrypt.
     * @param target Identifies the encrypted output instance of the object
     * @param listener The listener to be notified when encrypt is done.
     * @throws DataVaultException
     */
    abstract public void encrypt(InputStream source,
			OutputStream target, EncrypDecryptListener listener);


    /**
     * Decrypts the data read from the InputStream and writes it to the OutputStream.
     * @param source Identifies the object to decrypt.
     * @param target Identifies the decrypted output instance of the object.
     * @param listener The listener to be notified when decrypt is done.
     * @throws DataVaultException
     */
    abstract public void decrypt(InputStream source,
			OutputStream target, EncrypDecryptListener listener);
	
	/**
	 * Byte-array counterpart of the stream encrypt. The result is returned directly instead of
	 * being reported through a listener.
	 */
	abstract public byte[] encrypt(byte[] source);
	
	/**
	 * Byte-array counterpart of the stream decrypt, returning the result directly.
	 */
	abstract public byte[] decrypt(byte[] source);

    /**
     * Returns true if the key container (store) is locked
     * @return True if key container is locked; otherwise false.
     * @throws DataVaultException
     */
	abstract public boolean isLocked();
		
    /**
     * Locks the key container.
     * @throws DataVaultException
     */
	abstract public void lock();

    /**
     * Unlocks the key container.
     * @param password Password used to unlock the database.
     * @param hint Hint used to help remember the password.
     * @throws DataVaultException
     * @deprecated
     *      Use unlock(char[] password) for better security. Unlock with a password 
     *      supplied by a String, where the password is stored until it is out of scope can 
     *      preserve sensitive data in memory longer than is necessary.  Calling this method 
     *      provides time for a memory dump or unsecured logging mechanism to capture the 
     *      value of the password in memory.
     */
	@Deprecated
	abstract public void unlock(String password, String hint);

	/**
	 * Unlocks the key container.
	 * @param password Password used to unlock the key container.
	 * @throws DataVaultException
	 */
	abstract public void unlock(char[] password);

	/**
	 * Modifies the key container password.
	 * @param password New password.
	 * @throws DataVaultException
	 */
	abstract public void modifyPassword(char[] password);
	
    /**
     * Modifies the key container password to the new password.
     * @param oldPassword Old password.
     * @param newPassword New password.
     * @throws DataVaultException
      */
	abstract public void modifyPassword(char[] oldPassword, char[] newPassword);	
	
	/**
	 * @param oldPassword Old password.
	 * @param newPassword New password.
	 * @throws DataVaultException
	 * @deprecated
	 *   Use modifyPassword(char[] oldPassword, char[] newPassword) for 
	 *   better security. Changing a password with Strings, where the 
	 *   password is stored until it is out of scope can preserve sensitive 
	 *   data in memory longer than is necessary.  Calling this method 
	 *   provides time for a memory dump or unsecured logging mechanism to 
	 *   capture the value of the password in memory.
	 */
	@Deprecated
	abstract public void changePassword(String oldPassword, String newPassword);	
	
    /**
     * Returns true if default password is used by the key container
     * @return True if key container is using default password; otherwise false.
     * @throws DataVaultException
     */
	abstract public boolean isDefaultPasswordUsed();	
	
	/**
	 * @deprecated
	 *    Use modifyPassword(char[] oldPassword, char[] newPassword) for better 
	 *    security. Changing a password with Strings, where the password is stored 
	 *    until it is out of scope can preserve sensitive data in memory longer 
	 *    than is necessary.  Calling this method provides time for a memory 
	 *    dump or unsecured logging mechanism to capture the value of the 
	 *    password in memory.
	 */
	@Deprecated
	abstract public void changePassword(String oldPassword, String newPassword,
			String oldPasswordConfirm, String newPasswordConfirm);	
	
	/**
	 * Replaces the vault's password policy.
	 */
	abstract public void setPasswordPolicy(DataVault.DVPasswordPolicy policy);
	
	/**
	 * Returns the vault's password policy.
	 */
	abstract public DataVault.DVPasswordPolicy getPasswordPolicy();
	
	/**
	 * @param iTimeoutSeconds  Sets the lock timeout in seconds.
	 * @throws DataVaultException
	 */
	abstract public void setLockTimeout(int iTimeoutSeconds);

	/**
	 * Returns the lock timeout in seconds, as set by setLockTimeout.
	 */
	abstract public int getLockTimeout();

    /**
     * Resets the lock timeout.
     * @throws DataVaultException
     */
	abstract public void resetLockTimeout();
	
	/**
	 * Sets the retry limit read back by getRetryLimit.
	 */
	abstract public void setRetryLimit(int iRetryLimit); 
	
	abstract public int getRetryLimit(); 		


  /**
   * A name stored in the vault and the data type of its value.
   */
    public static class DVDataName
	{
		/**
		 * Plain holder with no validation. The type is expected to be one of the DV_DATA_TYPE_
		 * codes.
		 */
		private String name; 
		private int    type; 		

        public String getName() {
			return name;
		}
		
        public int getType() {
			return type;
		}	
		
        public void setName(String name) {
			this.name = name;
		}
		
        public void setType(int type) {
			this.type = type;
		}										
	}

    /**
     * Password rules for a vault. Every field starts out false or zero, except that the default
     * password is allowed.
     */
    public static class DVPasswordPolicy
	{
		private boolean isDefaultPasswordAllowed = true;
		private int     minLength 	   = 0;
		private boolean hasDigits 	   = false;
		private boolean hasUpper  	   = false;
		private boolean hasLower  	   = false;
		private boolean hasSpecial	   = false;
		private int     expirationDays = 0;
		private int     minUniqueChars = 0;
		private int     lockTimeout	   = 0;
		private int     retryLimit 	   = 0;

        /**
         * Compares all ten policy fields. This is not equals, so hash-based collections still
         * treat two policies with equal fields as distinct. Passing null throws
         * NullPointerException.
         */
        public boolean compares ( DVPasswordPolicy o )
		{
      	    return ( 
                    isDefaultPasswordAllowed == o.getIsDefaultPasswordAllowed() && 		  
                    minLength == o.getMinLength() && 
                    hasDigits == o.getHasDigits() &&
                    hasUpper == o.getHasUpper() &&
                    hasLower == o.getHasLower()  && 
                    hasSpecial == o.getHasSpecial() &&
                    expirationDays == o.getExpirationDays() &&
                    minUniqueChars == o.getMinUniqueChars() &&
                    lockTimeout == o.getLockTimeout() &&
                    retryLimit == o.getRetryLimit() );	 
		}

        public int getExpirationDays() {
			return expirationDays;
		}

        public boolean getHasDigits() {
			return hasDigits;
		}

        public boolean getHasLower() {
			return hasLower;
		}

        public boolean getHasSpecial() {
			return hasSpecial;
		}

        public boolean getHasUpper() {
			return hasUpper;
		}

        public boolean getIsDefaultPasswordAllowed() {
			return isDefaultPasswordAllowed;
		}

        public int getLockTimeout() {
			return lockTimeout;
		}

        public int getMinLength() {
			return minLength;
		}

        public int getMinUniqueChars() {
			return minUniqueChars;
		}

        public int getRetryLimit() {
			return retryLimit;
		}

        /**
         * True only when every field still holds its initial value. A newly constructed policy is
         * therefore the default policy, and any setter that changes a value makes this false.
         */
        public boolean isDefaultPasswordPolicy () 
		{
        	return ( isDefaultPasswordAllowed && 
                minLength == 0    &&
                hasDigits == false  &&
                hasUpper == false   &&
                hasLower == false  &&
                hasSpecial	== false &&
                expirationDays == 0  &&
                minUniqueChars == 0  &&
                lockTimeout == 0  &&
                retryLimit == 0  );	 
		}

       public void setExpirationDays(int iExpirationDays) {
			expirationDays = iExpirationDays;
		}

        public void setHasDigits(boolean bondValue) {
			hasDigits = bondValue;
		}

        public void setHasLower(boolean bondValue) {
			hasLower = bondValue;
		}

        public void setHasSpecial(boolean bondValue) {
			hasSpecial = bondValue;
		}

        public void setHasUpper(boolean bondValue) {
			hasUpper = bondValue;
		}

        public void setIsDefaultPasswordAllowed(boolean bValue) {
			isDefaultPasswordAllowed = bValue;
		}

        public void setLockTimeout(int iSeconds) {
			lockTimeout = iSeconds;
		}

        public void setMinLength(int iMinimumLength) {
			minLength = iMinimumLength;
		}

        public void setMinUniqueChars(int iPasswordMinUniqueChars) {
			minUniqueChars =iPasswordMinUniqueChars;
		}

        public void setRetryLimit(int iRetryLimit) { 
			retryLimit = iRetryLimit;
		}
	}
	
    /**
     * Deletes the vault identified by name.
     * @param name Name of the vault to delete.
     * @throws DataVaultException
     */
	public static void deleteVault(String name)
    {
        // Vault management is delegated to SharedDataVault.
        SharedDataVault.deleteVault(name);
    }	
	
	/**
	 * @deprecated Use createVault(String name, char[] password) instead.
	 */
	@Deprecated
	public static DataVault createVault(String name, String password, String hint)
    {
        // The hint is not passed on. A null password throws NullPointerException from toCharArray.
        return DataVault.createVault(name, password.toCharArray());
	}

	/**
	 * Creates a vault with the given name and password.
	 * @param name Name of the vault.
	 * @param password Password of the vault.
	 * @return the created vault.
	 * @throws DataVaultException
	 */
	public static DataVault createVault(String name, char[] password)
    {
        return SharedDataVault.createVault(name, password);
	}	
	
    /**
     * Gets a reference to the secure store identified by name.
     * @param name Name of the vault to retrieve.
     * @return Returns a reference to the secure store identified by name
     */
    public static DataVault getVault(String name)
    {
        return SharedDataVault.getVault(name);
    }

	/**
	 * Initializes the vault storage with the application context.
	 * @param context context to use for the library
	 */
	public static void init(Context context)
    {
        SharedDataVault.init(context);
    }

	/**
	 * Delegates to SharedDataVault, like the other static vault calls.
	 */
	public static boolean vaultExists(String name)
    {
        return SharedDataVault.vaultExists(name);
	}

    protected static String bytesToString(byte[] source)
	{
		try
        {
			// Null maps to null instead of throwing. The same UTF-8 charset is used as in
			// stringToBytes.
			return source == null ? null : new String(source, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
        {
			// UnsupportedEncodingException is reported as CONVERSION_ERROR.
			throw new DataVaultException(e.toString(), DataVaultException.CONVERSION_ERROR, e);
		}
	}
	
    protected static byte[] stringToBytes(String str)
	{
		try
        {
			// Null maps to null, matching bytesToString.
			return str == null ? null : str.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
        {
			throw new DataVaultException(e.toString(), DataVaultException.CONVERSION_ERROR, e);
		}
	}

	protected static String toHex(final byte[] source)
	{
		// Null input is rejected with INVALID_ARG rather than mapped to null as bytesToString and
		// stringToBytes do.
		if ( source == null )
		{
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
		}
 		final char[] hexDigit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f'};
		final int length = source.length;
		// Two hex digits per byte, so a 16-byte input yields a 32-character string.
		final StringBuffer hexBuf = new StringBuffer(length*2);
		
		for (int i=0; i<length; i++)
		{
			// Masking with 0xFF turns a negative byte into 0 to 255, so b>>4 stays a valid index.
			// For (byte)0xAB the value is 171, which gives "a" then "b".
			final int b = source[i]&0xFF;
			hexBuf.append(hexDigit[b>>4]);
			hexBuf.append(hexDigit[b&15]);
		}
		return hexBuf.toString();
	}
	
    /**
     * Returns the SHA-256 digest of the given bytes as a lowercase hex string.
     */
	protected String digestSha256Hex(byte[] str) throws NoSuchAlgorithmException
	{
		// SHA-256 yields 32 bytes, so the result is always 64 lowercase hex characters.
		// NoSuchAlgorithmException reaches the caller unwrapped.
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(str);
		return toHex(digest.digest());
	}

	protected static byte[] fromHex(final String source)
	{
		if ( source == null )
		{
			throw new DataVaultException("Invalid parameter", DataVaultException.INVALID_ARG);
		}

		final int slen = source.length();
                // Expects an even-length string of hex digit pairs. Each pair becomes one byte, so
                // "0aff" gives {10, -1}.
                byte[] ret = new byte[slen/2];
                StringBuffer sb = new StringBuffer(2);
                // setCharAt only accepts indexes below the current length, so the buffer is sized
                // to two characters once and reused for every pair.
                sb.setLength(2);
		for ( int i = 0; i < slen; i+=2)
		{
			sb.setCharAt(0, source.charAt(i));
			sb.setCharAt(1, source.charAt(i+1));
			// Radix 16 accepts both upper and lower case digits, and the cast wraps 255 to -1. A
			// pair that is not hex makes parseInt throw NumberFormatException.
			ret[i/2] = (byte)Integer.parseInt(sb.toString(), 16);

		}
		
		return ret;
	}
	
	protected static byte[] decodeHex(final String source)
	{
		// Alias of fromHex, with the same input rules.
		return fromHex(source);	
	}
			
    protected static String encodeHex(byte[] source)
	{
		// Alias of toHex; null input throws INVALID_ARG.
		return toHex(source);	
	}	
}
