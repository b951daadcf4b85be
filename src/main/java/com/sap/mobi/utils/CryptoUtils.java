package com.sap.mobi.utils;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.MobiDbUtility;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static String TAG = "CryptoUtils";
    public static final String SHA256 = "SHA256";
    public static final int SHA256_LENGTH = 32; // 256 bits (32 bytes)
    public static final String PBKDF2 = "PBKDF2WithHmacSHA1";
    public static final int SALT_LENGTH = 16; // 128 bits
    public static final int ITERATION_COUNT = 1000;
    public static final int KEY_LENGTH = 256; // 256-bits for AES-256, 128-bits for AES-128, etc
    public static final String AES = "AES";
    public static final int IV_LENGTH = 16;
    public static final String AES_CBC_PKCS5PADDING = AES + "/CBC/PKCS5Padding";

    private CryptoUtils(){
    	//do nothing
    }

    /**
     * Simple method to combine two byte arrays
     * @param one First array
     * @param two Second array
     * @return A new array containing the contents of one followed by the contents of two
     */
    private static byte [] combineBytes(final byte[] one, final byte[] two) {
        final byte [] combined = new byte[one.length + two.length];
        System.arraycopy(one, 0, combined, 0        , one.length);
        System.arraycopy(two, 0, combined, one.length, two.length);
        return combined;
    }

    /**
     * Returns the SHA-256 digest for the input text
     * @param inputText The input text
     * @return The SHA-256 digest
     */
    public static byte [] createDigest(final byte[] inputText) {
        try {
            final MessageDigest digest = MessageDigest.getInstance(SHA256);
            digest.update(inputText);
            return digest.digest();
        }
        catch (NoSuchAlgorithmException e) {
            MobiDbUtility.sdmLogger.e(TAG, Arrays.toString( e.getStackTrace() ) );
            return null;
        }
    }

    /**
     * Decrypt data using AES in CBC mode with PKCS5 padding and the given IV
     * @param data The encrypted data
     * @param key The decryption key
     * @param iv The IV
     * @return The decrypted data
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte [] decryptData(final byte[] data, final SecretKey key, final IvParameterSpec iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
    	Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5PADDING);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        return cipher.doFinal(data);
    }

    /** Derive a PBE key from a phrase, which can then be used to encrypt/decrypt the data.
     *  
     * @param phrase The phrase
     * @param salt The salt
     * @param iterationCount Number of iterations
     * @param keyLengthInBits The key length in bits
     * @return A secret PBE key extracted from the phrase
     * @throws NoSuchAlgorithmException 
     * @throws InvalidKeySpecException 
     */
    public static SecretKey derivePBEncryptionKey(final char[] phrase, final byte[] salt, final int iterationCount, final int keyLengthInBits) throws NoSuchAlgorithmException, InvalidKeySpecException {
        final PBEKeySpec keySpec = new PBEKeySpec(phrase, salt, iterationCount, keyLengthInBits);
        final byte[] keyBytes = SecretKeyFactory.getInstance(PBKDF2).generateSecret(keySpec).getEncoded();
        keySpec.clearPassword();
        return new SecretKeySpec(keyBytes, AES);
    }

	/**
     * Encrypt data using AES in CBC mode with PKCS5 padding and the given IV
     * @param data The data to be encrypted
     * @param key The encryption key
     * @param iv The encryption parameters
     * @return The encrypted data
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
	public static byte[] encryptData( final byte[] data, final SecretKey key,
			final IvParameterSpec iv ) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		final Cipher cipher = Cipher.getInstance( AES_CBC_PKCS5PADDING );
		cipher.init( Cipher.ENCRYPT_MODE, key, iv );
		return cipher.doFinal( data );
	}

	/**
     * Generate a software-based cryptographically strong pseudorandom 8-bit values
     * @param size Number of bytes to generate
     * @return An array of random values.
     */
    public static byte [] generateRandomBytes(int size)
    {
        final byte[] data = new byte[size];

        try
        {
            final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG","Crypto");
            sr.nextBytes(data);
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e)
        {
            // Fall back to default platform SecureRandom:
            new SecureRandom().nextBytes(data);
        }

        return data;
    }
    
    public static String getHash(char[] passphrase){
    	if(passphrase == null) return "";
    	byte[] hash = createDigest(Utility.toBytes(passphrase));
        byte[] hashPassword=combineBytes(hash, Utility.toBytes(passphrase));
    	
    	CryptoFile crytoFile = new CryptoFile(MobiContext.getAppContext());
        return crytoFile.encryptInformationForCK(Utility.toChar(hash), Utility.toChar(hashPassword));
    }
        
    
}
