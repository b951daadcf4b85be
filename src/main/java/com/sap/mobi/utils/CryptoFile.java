/*
 * Encrypts and decrypts strings, char arrays and whole streams with AES, using keys derived from a
 * password through CryptoUtils' PBKDF2 helper and a salt and IV that are stored as hex strings.
 * The plain methods take vector one as the salt and vector two as the IV; both are cached on the
 * MobiContext held in mContext and read from the database on first use. The ForCK methods read the
 * salt and IV from the data vault under fixed key names instead. Ciphertext is carried as
 * uppercase hex made by toHex and parsed back by toByte, so a decrypt call only recovers data from
 * the encrypt call of the same family with the same password and stored vectors. The deprecated
 * methods decrypt with a key made from a seeded random generator.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.DataVaultHelper;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.VectorsAdapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.sqlcipher.database.SQLiteDatabase;

public class CryptoFile
{
	/**
	 * Log tag for every catch block in this class.
	 */
	private String									TAG				= "CryptoFile";

	/**
	 * Passed to PBKDF2 in every password-based method; changing it or KEY_LENGTH changes the
	 * derived key, so data encrypted earlier no longer decrypts.
	 */
	private static final int						ITERATION_COUNT	= 1000;
	private static int								KEY_LENGTH		= 256;

	/**
	 * Digit table indexed by a 4-bit value in appendHex; toByte parses upper or lower case, so
	 * output from either case round-trips.
	 */
	private static final String						HEX_VALUE		= "0123456789ABCDEF";
	/**
	 * Cast to MobiContext by the vector getters, so a constructor argument of any other Context
	 * type fails with ClassCastException at that point; also used for the data vault and the
	 * logger.
	 */
	private Context									mContext		= null;
	private VectorsAdapter	vectorsAdapter	= null;

	public CryptoFile(Context context)
	{
		mContext = context;
	}

	/**
	 * Decrypts one buffer with the provider's default transformation for the bare name "AES", with
	 * no IV; only the two deprecatedDecryptInformation overloads call it.
	 */
	private byte[] deprecatedDecrypt( byte[] key, byte[] input ) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		return cipher.doFinal(input);
	}

	/**
	 * setSeed is called before the generator produces any bytes, so the 256-bit key depends on the
	 * seed; if the "Crypto" provider is not installed, getInstance throws NoSuchProviderException.
	 */
	public static byte[] deprecatedGetKey( byte[] seed )
			throws NoSuchAlgorithmException,
			NoSuchProviderException
	{
		KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
		SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto"); // "Crypto" provider in android
		secureRandom.setSeed(seed);
		keyGenerator.init(256, secureRandom);
		return keyGenerator.generateKey().getEncoded();
	}

	/**
	 * Delegates with the writable database taken from the application context.
	 */
	private String getVectorOne()
	{
		return getVectorOne(( (MobiContext) MobiContext.getAppContext() ).getMobiDbHelper()
				.getMyWritableDatabase());
	}

	// Cached in the application context, loaded from the database on first use
	private String getVectorOne( SQLiteDatabase database )
	{
		String vectorOne = ( (MobiContext) mContext ).getVectorOne();
		// An empty string counts as missing, so the database is read again; whatever that read
		// returns, null included, is cached and returned.
		if ( vectorOne == null || vectorOne.length() <= 0 )
		{
			vectorOne = VectorsAdapter.getVecOneFromDB(database);

			( (MobiContext) mContext ).setVectorOne(vectorOne);
		}

		return vectorOne;
	}

	private String getVectorTwo()
	{
		return getVectorTwo(( (MobiContext) MobiContext.getAppContext() ).getMobiDbHelper()
				.getMyWritableDatabase());
	}

	// Cached in the application context, loaded from the database on first use
	private String getVectorTwo( SQLiteDatabase database )
	{
		String vectorTwo = ( (MobiContext) mContext ).getVectorTwo();
		if ( vectorTwo == null || vectorTwo.length() <= 0 )
		{
			vectorTwo = VectorsAdapter.getVecTwoFromDB(database);

			( (MobiContext) mContext ).setVectorTwo(vectorTwo);
		}
		return vectorTwo;

	}

	/**
	 * Parses two characters per byte, so an odd trailing character is dropped; "0AFF" gives {0x0A,
	 * -1} because byteValue narrows 255 to -1. Non-hex text throws NumberFormatException.
	 */
	public static byte[] toByte( String hex )
	{
		int length = hex.length() / 2;
		byte[] raw = new byte[length];
		for ( int i = 0 ; i < length ; i++ )
		{
			Integer value = Integer.valueOf(hex.substring(i * 2, 2 + i * 2), 16);
			raw[ i ] = value.byteValue();
		}
		return raw;
	}

	/**
	 * Returns an empty string for null; each byte adds two digits, so {-1, 10} becomes "FF0A".
	 */
	public static String toHex( byte[] buf )
	{
		if ( buf == null ) return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		int index;
		for ( index = 0 ; index < buf.length ; index++ )
		{
			appendHex(result, buf[ index ]);
		}
		return result.toString();

	}

	private static void appendHex( StringBuffer sb, byte b )
	{
		// Masking with 0xf after the shift removes sign extension: for b = -1, b >> 4 is -1 and &
		// 0xf gives 15, a valid index.
		sb.append(HEX_VALUE.charAt(( b >> 4 ) & 0xf)).append(HEX_VALUE.charAt(b & 0xf));
	}

	/**
	 * Streams the input through the caller's cipher and key with vector two as the IV, so the
	 * cipher's transformation must accept an IvParameterSpec. Both streams are closed on success
	 * and again in finally, whatever happens; any failure is logged and rethrown unchecked.
	 */
	public void decrypt( InputStream inputStream, OutputStream outputStream, SecretKey secretKey,
			Cipher cipher, Context context )
	{
		try
		{
			byte[ ] buffer = new byte[1024];
			int bytesRead;
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(toByte(getVectorTwo())));
			CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
			while ( ( bytesRead = cipherInputStream.read(buffer) ) > 0 )
			{
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
			cipherInputStream.close();
			outputStream.close();
		}
		catch ( Exception ex )
		{

			SDMLogger.getInstance(context).e(TAG, ex.getLocalizedMessage());
			throw new RuntimeException(ex);
		}
		finally
		{
			Utility.closeStream(inputStream);
			Utility.closeStream(outputStream);
		}

	}

	/**
	 * Delegates with the writable database taken from the application context.
	 */
	public char[] decryptData(final char[] password,final char[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
    	return decryptData(password, data, ( (MobiContext) MobiContext.getAppContext() ).getMobiDbHelper().getMyWritableDatabase());
    }
    
    /**
     * Expects the chars of a hex string like the output of encryptInformation(char[], char[]); the
     * hex is decoded, decrypted with AES/CBC/PKCS5 and the bytes are turned back into chars.
     */
    public char[] decryptData(final char[] password,final char[] data,SQLiteDatabase database) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
    	final SecretKey key = CryptoUtils.derivePBEncryptionKey(password, toByte(getVectorOne(database)), ITERATION_COUNT, KEY_LENGTH);
		
		IvParameterSpec spec = new IvParameterSpec(toByte(getVectorTwo(database)));
		
     	return Utility.toChar(CryptoUtils.decryptData(toByte(Utility.convertToString(data)), key, spec));
    }
	
	public String decryptInformation(final char[] password,final String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
		return decryptInformation(password, data, ( (MobiContext) MobiContext.getAppContext() ).getMobiDbHelper().getMyWritableDatabase());
    }
	
	/**
	 * Reverses encryptInformation(char[], String): hex to bytes, decrypts with the
	 * password-derived key, then decodes as UTF-8.
	 */
	public String decryptInformation(final char[] password,final String data,SQLiteDatabase database) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		final SecretKey key = CryptoUtils.derivePBEncryptionKey(password, toByte(getVectorOne(database)) , ITERATION_COUNT, KEY_LENGTH);

		IvParameterSpec spec = new IvParameterSpec(toByte(getVectorTwo(database)));
		byte[] decValue = CryptoUtils.decryptData(toByte(data), key, spec);

		return new String(decValue, "UTF-8");
		
	}

	/**
	 * Takes salt and IV from the data vault keys "ciphersalt" and "cipherivparameter". Any
	 * failure, including missing keys, bad hex or a wrong password that breaks the padding, is
	 * logged and yields null; only the UTF-8 decoding can still throw.
	 */
	public String decryptInformationForCK( final char[] password, final String data )
			throws UnsupportedEncodingException
	{
		byte[] decValue = new byte[1024];
		try
		{
			final SecretKey key = CryptoUtils.derivePBEncryptionKey(password,	toByte(DataVaultHelper.getInstance(mContext).getKey( "ciphersalt" )),	ITERATION_COUNT, KEY_LENGTH );

			IvParameterSpec spec = null;
			spec = new IvParameterSpec(toByte(DataVaultHelper.getInstance(mContext).getKey(	"cipherivparameter" )));
			decValue = CryptoUtils.decryptData(toByte(data), key, spec);
		}
		catch (Exception e)
		{
			SDMLogger.getInstance(mContext).e(TAG, e.getLocalizedMessage());
			return null;
		}
		return new String(decValue, "UTF-8");
	}
	
	/**
	 * Char-array counterpart of decryptInformationForCK for output of
	 * encryptInformationForCK(char[], char[]); returns null on any failure.
	 */
	public char[] decryptInformationForCKToChar( char[] password, char[] data )
			
	{
		byte[] decValue = new byte[1024];
		try
		{
	
			final SecretKey key = CryptoUtils.derivePBEncryptionKey(password,	toByte(DataVaultHelper.getInstance(mContext).getKey( "ciphersalt" )),	ITERATION_COUNT, KEY_LENGTH );
			IvParameterSpec spec = null;

			spec = new IvParameterSpec(toByte(DataVaultHelper.getInstance(mContext).getKey(	"cipherivparameter" )));
			decValue = CryptoUtils.decryptData(toByte(Utility.convertToString(data)), key, spec);
			
		}
		catch (Exception e)
		{
			SDMLogger.getInstance(mContext).e(TAG, e.getLocalizedMessage());
			return null;
		}
		
		return Utility.toChar(decValue);
	}

	/**
	 * The key string's UTF-8 bytes seed the key generator; data is turned into bytes with the
	 * platform default charset and passed directly to the cipher, not hex-decoded.
	 */
	public String deprecatedDecryptInformation( final String key, final String data )
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{
		byte[] decValue = deprecatedDecrypt(deprecatedGetKey(key.getBytes("UTF-8")), data.getBytes());
		return new String(decValue, "UTF-8");
	}

	/**
	 * Same as the String overload, but the data chars are converted with Utility.toBytes and the
	 * result is returned as chars.
	 */
	public char[] deprecatedDecryptInformation( final String key, final char[] data )
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{
		byte[] decValue = deprecatedDecrypt(deprecatedGetKey(key.getBytes("UTF-8")),
				Utility.toBytes(data));
		return Utility.toChar(decValue);
	}

	/**
	 * Mirror of decrypt: reads plaintext in 1024-byte chunks and writes through a
	 * CipherOutputStream with vector two as the IV.
	 */
	public void encrypt( InputStream inputStream, OutputStream outputStream, SecretKey secretKey,
			Cipher cipher, Context context )
	{
		try
		{
			byte[] buffer = new byte[1024];
			int bytesRead;
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(toByte(getVectorTwo())));
			CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, cipher);
			while ( ( bytesRead = inputStream.read(buffer) ) > 0 )
			{
				cipherOutputStream.write(buffer, 0, bytesRead);
			}
			cipherOutputStream.flush();
			inputStream.close();
			// Closing the CipherOutputStream finishes the cipher and writes the last padded block;
			// flush alone does not emit it, so skipping this close truncates the output.
			cipherOutputStream.close();

		}
		catch ( Exception ex )
		{
			SDMLogger.getInstance(context).e(TAG, ex.getLocalizedMessage());
			throw new RuntimeException(ex);
		}
		finally
		{
			Utility.closeStream(inputStream);
			Utility.closeStream(outputStream);
		}

	}

	/**
	 * Returns hex twice the ciphertext length; with PKCS5 padding a 5-byte UTF-8 input becomes one
	 * 16-byte block, so 32 hex characters. Always reads the vectors through the application
	 * context's database.
	 */
	public String encryptInformation(final char[] password,final String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
		final SecretKey key = CryptoUtils.derivePBEncryptionKey(password, toByte(getVectorOne()), ITERATION_COUNT, KEY_LENGTH);
		IvParameterSpec spec = new IvParameterSpec(toByte(getVectorTwo()));
        byte[] encValue = CryptoUtils.encryptData(data.getBytes("UTF-8"), key, spec);

        return toHex(encValue);
        
    }

    /**
     * Char-array version; the ciphertext is returned as the characters of its hex form.
     */
    public char[] encryptInformation(final char[] password,final char[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
    	final SecretKey key = CryptoUtils.derivePBEncryptionKey(password, toByte(getVectorOne()), ITERATION_COUNT, KEY_LENGTH);
		IvParameterSpec spec = new IvParameterSpec(toByte(getVectorTwo()));
    	byte[] encValue = CryptoUtils.encryptData(Utility.toBytes(data), key, spec);
    	return Utility.toCharArray(toHex(encValue));
    	
    }

	/**
	 * Uses the data vault salt and IV like decryptInformationForCK; every exception, including the
	 * encoding one, is logged and gives null.
	 */
	public String encryptInformationForCK( final char[] password, final String data )
	{
		byte[] encValue = new byte[1024];
		try
		{
			PreferenceManager.getDefaultSharedPreferences(mContext);
			final SecretKey key = CryptoUtils.derivePBEncryptionKey(password, 
					toByte(DataVaultHelper.getInstance(mContext).getKey( "ciphersalt" )), ITERATION_COUNT, KEY_LENGTH);

			IvParameterSpec spec = null;
			spec = new IvParameterSpec(toByte(DataVaultHelper.getInstance(mContext).getKey(
					"cipherivparameter" )));
			encValue = CryptoUtils.encryptData(data.getBytes("UTF-8"), key, spec);
		}
		catch (Exception e)
		{
			SDMLogger.getInstance(mContext).e(TAG, e.getLocalizedMessage());
			return null;
		}
		return toHex(encValue);
		
	}

	/**
	 * Encrypts the data chars and returns hex as a String, not chars; CryptoUtils.getHash calls it
	 * with the digest as the password.
	 */
	public String encryptInformationForCK( final char[] password, final char[] data )
			
	{
		byte[] encValue = new byte[1024];
		try
		{
			PreferenceManager.getDefaultSharedPreferences(mContext);
			final SecretKey key = CryptoUtils.derivePBEncryptionKey(password, 
					toByte(DataVaultHelper.getInstance(mContext).getKey( "ciphersalt" )), ITERATION_COUNT, KEY_LENGTH);
			
			IvParameterSpec spec = null;
			
			spec = new IvParameterSpec(toByte(DataVaultHelper.getInstance(mContext).getKey(
					"cipherivparameter" )));
			encValue = CryptoUtils.encryptData(Utility.toBytes(data), key, spec);
		}
		catch (Exception e)
		{
			SDMLogger.getInstance(mContext).e(TAG, e.getLocalizedMessage());
			return null;
		}
		return toHex(encValue);
		
	}
	
}
