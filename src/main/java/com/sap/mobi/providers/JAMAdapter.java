/*
 * Stores the JAM access token, its secret and a logged-in flag in a JAMTokens table of the app's
 * writable database, which it gets through the MobiDbHelper held by MobiContext. The constructor
 * opens that database into a static field, so the static initializeTokens works only after at
 * least one instance has been created. Token values are encrypted with the app password through
 * CryptoFile before each update and decrypted after each read, while the logged-in flag is kept as
 * the plain text true or false. Reads take the first row a query returns, and updates have no
 * where clause, so all rows change together.
 */
package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.CryptoFile;

import net.sqlcipher.database.SQLiteDatabase;

public class JAMAdapter
{
	// JAMTokens TABLE
	private static final String TABLE_NAME = "JAMTokens";

	private static final String KEY_ACCESSTOKEN = "AccessToken";
	private static final String KEY_ACCESSTOKEN_SECRET = "AccessTokenSecret";
	private static final String KEY_IS_USER_LOGGEDIN = "isUserLoggedIn";

	private Context context;
	private MobiDbHelper dbHelper;
	
	/**
	 * Static, so every instance shares the database most recently opened by any constructor, and
	 * close on one instance closes the object the others also use.
	 */
	private static SQLiteDatabase database;
	
	//TAG
	private static String TAG = JAMAdapter.class.getSimpleName();
	private static SDMLogger sdmLogger = null; // Use the 'SDMLogger' to log any exceptions
	
	private CryptoFile cryptoFile = null; // Use to encrypt the access token using com.sap.mobi.utils
	
	// Constructor - takes the context to allow the database to be opened
	// * @param mContext Context - the Context within which to work
	public JAMAdapter(Context mContext)
	{
		this.context = mContext;
		sdmLogger = SDMLogger.getInstance(mContext);   	
		cryptoFile = new CryptoFile(mContext.getApplicationContext());
		
		// Opening here sets the static database before any query or initializeTokens can use it.
		open();
	}	


	public static void initializeTokens()
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(KEY_ACCESSTOKEN, "");
		initialValues.put(KEY_ACCESSTOKEN_SECRET, "");
		initialValues.put(KEY_IS_USER_LOGGEDIN, false);
		
		// Inserts one row with empty token columns; calling it again adds another row, and the
		// getters read only the first row a query returns.
		database.insert(TABLE_NAME, null, initialValues);
	}
	
	//Opens the database
	private JAMAdapter open()
	{		
		// The cast requires the application context to be a MobiContext, otherwise a
		// ClassCastException ends construction.
		dbHelper = ((MobiContext) context.getApplicationContext()).getMobiDbHelper();
    	database = dbHelper.getMyWritableDatabase();
		return this;
	}

	// Close the database
	public void close() 
	{
		// Close DB Helper Object
		dbHelper.close();
		database.close();
	}
	
	// Get the access token	
	public String getAccessToken() 
	{ 
		String accessToken = "";
		String actualAccessToken = null;
	    try 
	    { 
	        // When the table has no rows, accessToken stays an empty string, and that empty value
	        // is still passed to decryption below.
	        Cursor accessTokenCursor = database.rawQuery("SELECT AccessToken FROM JAMTokens", null);
	        if (accessTokenCursor != null)
	        { 
	            if (accessTokenCursor.getCount() > 0)
	            { 
	                accessTokenCursor.moveToFirst(); 
	                accessToken = accessTokenCursor.getString(0);
                }	
	            
                accessTokenCursor.close();
	        } 
	    } 
	    catch (SQLiteException e)
	    { 
	    	sdmLogger.e(TAG, e.getLocalizedMessage());
	    }
	    
    	try
		{
    		// If decryption throws, the error is logged and null is returned rather than the
    		// stored text.
    		actualAccessToken = cryptoFile.decryptInformation(((MobiContext) context.getApplicationContext()).getAppPwd(), accessToken);
		}
		catch (Exception e)
		{
			sdmLogger.e(TAG, e.getLocalizedMessage());
		}
    	
	    return actualAccessToken; 
	}
	
	// Get the access token secret
	public String getAccessTokenSecret() 
	{ 
		String accessTokenSecret = "";
		String actualAccessTokenSecret = null;
	    try 
	    { 
	        // Same read-then-decrypt path as getAccessToken: a missing row leaves an empty string,
	        // and a failed decryption yields null.
	        Cursor accessTokenSecretCursor = database.rawQuery("SELECT AccessTokenSecret FROM JAMTokens", null); 
	        if (accessTokenSecretCursor != null)
	        { 
	            if (accessTokenSecretCursor.getCount() > 0)
	            { 
	                accessTokenSecretCursor.moveToFirst(); 
	                accessTokenSecret = accessTokenSecretCursor.getString(0); 
                } 
	            accessTokenSecretCursor.close();
	        } 
	    } 
	    catch (SQLiteException e)
	    { 
	    	sdmLogger.e(TAG, e.getLocalizedMessage());
	    } 
	    
	    try
		{
    		actualAccessTokenSecret = cryptoFile.decryptInformation(((MobiContext) context.getApplicationContext()).getAppPwd(), accessTokenSecret);
		}
		catch (Exception e)
		{
			sdmLogger.e(TAG, e.getLocalizedMessage());
		} 
	    
	    return actualAccessTokenSecret; 
	}
	
	// Check if user is logged in and return boolean value
	public boolean getUserLoggedIn()
	{
		String isUserLoggedInString = null; 
	    boolean returnValue = false;
	    
	    try 
	    { 
	        Cursor userLoggedInCursor = database.rawQuery("SELECT isUserLoggedIn FROM JAMTokens", null); 
	        if (userLoggedInCursor != null)
	        { 
	            if (userLoggedInCursor.getCount() > 0)
	            { 
	                userLoggedInCursor.moveToFirst(); 
	                isUserLoggedInString = userLoggedInCursor.getString(0); 
                } 
	            userLoggedInCursor.close();
	        } 	        
	    }
	    catch (SQLiteException e)
	    { 
	    	sdmLogger.e(TAG, e.getLocalizedMessage());
	    }
	    
	    if (isUserLoggedInString != null)
	    {	    	
	    	// Only the exact text true counts as logged in; a missing row, a null column or a
	    	// query error all give false.
	    	returnValue = isUserLoggedInString.equals("true");
	    }

	    return returnValue; 
	}
	
	// Update the value of the access token
	public void updateAccessToken(String newAccessToken)
	{  
	    ContentValues updateValues = new ContentValues(); 
	    
	    try
	    {
	    	// An empty string is stored as-is without encryption, so clearing the token writes an
	    	// empty column; null and any other text go through encryptInformation.
	    	if (newAccessToken != null && newAccessToken.equals(""))
	    		updateValues.put(KEY_ACCESSTOKEN, "");
	    	else
	    		updateValues.put(KEY_ACCESSTOKEN, cryptoFile.encryptInformation(((MobiContext) context.getApplicationContext())
	    								.getAppPwd() , newAccessToken));
		} 
	    catch (Exception e) 
	    {
			sdmLogger.e(TAG, e.getLocalizedMessage());
		}
	    
	    // No where clause, so every row in JAMTokens receives the new value.
	    database.update(TABLE_NAME, updateValues, null, null); 
	}

	// Update the value of the access token secret
	public void updateAccessTokenSecret(String newAccessTokenSecret)
	{ 
	    ContentValues updateValues = new ContentValues(); 
	    
	    try
		{
	    	// Same rule as updateAccessToken: only an empty string skips encryption.
	    	if (newAccessTokenSecret != null && newAccessTokenSecret.equals(""))
	    		updateValues.put(KEY_ACCESSTOKEN_SECRET, "");
	    	else
	    		updateValues.put(KEY_ACCESSTOKEN_SECRET, cryptoFile.encryptInformation(((MobiContext) context.getApplicationContext())
	    					.getAppPwd() , newAccessTokenSecret));
		}
	    catch (Exception e) 
	    {
	    	sdmLogger.e(TAG, e.getLocalizedMessage());
		}
	     
	    database.update(TABLE_NAME, updateValues, null, null); 
	}

	// Update the value of the is user logged in string
	public void updateIsUserLoggedIn(boolean newIsUserLoggedIn)
	{ 
	    ContentValues updateValues = new ContentValues(); 
	    
	    // Stored as text so that the string comparison in getUserLoggedIn matches it.
	    updateValues.put(KEY_IS_USER_LOGGEDIN, newIsUserLoggedIn ? "true" : "false");
	     
	    database.update(TABLE_NAME, updateValues, null, null); 
	}
}
