/*
 * Opens and migrates the app's SQLCipher-encrypted database "mobidata" through one shared helper
 * instance. onCreate builds every table through createAllTables, while onUpgrade stores the old
 * handle and version in fields and then calls upgradeDatabase, whose version blocks run
 * cumulatively so an old schema passes through every later step in order. When versions 2 to 4
 * carry an app password set by the user, onUpgrade returns early and raises a flag read through
 * isAppPwdRequired; upgradeDatabase is public and takes that password, so the migration can be run
 * with it afterwards. getMyWritableDatabase and getMyReadableDatabase cache static handles and
 * encrypt a still-plain database file when the first open fails. The remaining methods drop and
 * rebuild tables, or count and decrypt offline documents while reporting progress to a Handler.
 */
package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionFactory;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.CryptoUtils;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Per-upgrade state lives in instance fields (oldDatabase, oldVersion) that the migration helpers
 * read instead of taking parameters, so those helpers only work after onUpgrade has stored them.
 */
public class MobiDbHelper extends SQLiteOpenHelper {
	/**
	 * Created lazily by getInstance; the Context of the first caller is the one kept for the life
	 * of the process.
	 */
	private static MobiDbHelper mInstance = null;
	private String TAG="MobiDbHelper";
	private Context mCtx;
	/**
	 * Static handles shared by every caller; close() clears only the writable one, and each getter
	 * reopens its handle when it is null or closed.
	 */
	private static SQLiteDatabase myWritableDb,myReadableDb;
	/**
	 * Version the file had before onUpgrade; upgradeDatabase, getHashAppPwd and the early return
	 * in onUpgrade all branch on it.
	 */
	private int oldVersion;
	/**
	 * Handle passed to onUpgrade; it stays null when no upgrade has run, which decides which
	 * handle the document counting and decryption methods use.
	 */
	private SQLiteDatabase oldDatabase=null;
	/**
	 * Raised when the upgrade needs the password the user set; read through isAppPwdRequired and
	 * changed through setAppPwdRequired.
	 */
	private boolean isAppPwdRequired=false;
	/**
	 * True once onUpgrade has run on this instance; nothing in this class sets it back to false.
	 */
	private boolean isUpgrade=false;
	/**
	 * Holds the last progress message sent; a new Message is built before every send, because a
	 * Message handed to a Handler belongs to its queue.
	 */
	private Message progressMessage;
	
	// Private constructor.
	private MobiDbHelper(Context ctx) {
		// Schema version 9: opening a file with a lower version calls onUpgrade with that version,
		// so raising this number needs a matching oldVersion block at the end of upgradeDatabase.
		super(ctx, "mobidata", null, 9);
		this.mCtx = ctx;
	}

	// Returns singleton class instance
	public static synchronized MobiDbHelper getInstance(Context ctx) {
		// If there is no instance available... create new one
		if (null == mInstance) {
			// Later calls with a different Context still get this instance; mCtx is cast to
			// MobiContext in several methods, so it has to be of that type.
			mInstance = new MobiDbHelper(ctx);
		}
		return mInstance;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// keepVectors is false, so a fresh database gets new random vectors and the default
		// AppPassword row.
		createAllTables(db, false);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Stored for upgradeDatabase and its helpers, which read these fields rather than taking
		// the database and version as arguments.
		this.oldDatabase=db;
		this.oldVersion=oldVersion;
		
		String uniqueID = null;
		isUpgrade=true;

		// For versions 2 to 4, a password set by the user must be supplied before migrating, so
		// the method returns with the flag raised and leaves the schema at its old version for
		// this call.
		if (oldVersion == 2 || oldVersion == 3 || oldVersion == 4) {
			if(isAppPwdSetByUser()){
				isAppPwdRequired=true;
				return;
			}
			else{
				// Without a password set by the user, the device's ANDROID_ID string is used as
				// the app password.
				uniqueID = Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
				upgradeDatabase(uniqueID.toCharArray());
			}
			
		} else if (oldVersion >= 2 && oldVersion != 5&&oldVersion!=6) {
			upgradeDatabase(null);
		}else {
			// Covers versions 5 and 6 and anything below 2, all migrated with ANDROID_ID as the
			// app password.
			uniqueID = Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
			upgradeDatabase(uniqueID.toCharArray());
		}

	}

	/**
	 * Every block whose bound is at or above oldVersion runs, so version 2 goes through all blocks
	 * from 2 to 8 while version 8 runs only the last one. The order matters:
	 * changeConnectionDBSchema61 rebuilds Connections after the <=4 block has already rewritten
	 * its typeId values. None of the steps catches its own SQL errors except the two table
	 * rebuilds, so a failing ALTER propagates out to onUpgrade's caller.
	 */
	public void upgradeDatabase(char[] appPwd) {
		// Upgrade the database step by step from the old version.
		if(appPwd!=null){
			((MobiContext) mCtx).setAppPwd(appPwd);
		}
		// Version 2 already has an AppPassword row, so its stored value is decrypted and replaced;
		// versions below 2 get the table created and a fresh row instead.
		if (oldVersion <= 2) {
			if (oldVersion == 2) {
				// For version 2 this reads the row and decrypts it with the package name as key,
				// unless the stored value equals the package name itself.
				String uniqueID = getHashAppPwd(null);
				reEncryptConnectionSeeds(uniqueID, appPwd);
				ContentValues initialValues = new ContentValues();
				// The new app password is encrypted under the hash read from the old row, so this
				// row is read before it is overwritten.
				String encAppPwd = getEncAppPwd(appPwd, getHashAppPwd(null));
				initialValues.put("appPwd", encAppPwd);
				oldDatabase.update("AppPassword",
						initialValues, null, null);
			} else {
				// Below version 2 there is no AppPassword table: it is created, filled with an
				// ANDROID_ID-based password, offlStrgAppPwd is removed from every connection's
				// settings, and the seeds are re-encrypted from the fixed key passed below.
				oldDatabase.execSQL(getCreateAppPassword());
				// AppPassword table insert scenario
				oldDatabase.execSQL(getInsertAppPassword());
				resetAppPwdValue(oldDatabase);
				reEncryptConnectionSeeds("com.sap.mobi", appPwd);
			}

			// Columns are added to both content tables; SQLite's ALTER TABLE fails when a column
			// already exists, so this block can only run once on a given file.
			String onlineTableUpdateQueryname="ALTER TABLE OnlineContent ADD COLUMN imageURL TEXT";
			String onlineTableUpdateQuerycanvasHeight="ALTER TABLE OnlineContent ADD COLUMN canvasHeight INTEGER";
			String onlineTableUpdateQuerycanvasWidth="ALTER TABLE OnlineContent ADD COLUMN canvasWidth INTEGER";
			String onlineTableUpdateQueryopenDocURL="ALTER TABLE OnlineContent ADD COLUMN openDocURL TEXT";
			String onlineTableUpdateQuerywsURL="ALTER TABLE OnlineContent ADD COLUMN wsURL TEXT";
			String onlineTableUpdateQueryhyperlink="ALTER TABLE OnlineContent ADD COLUMN hyperlink TEXT";
			String onlineTableUpdateQueryflashvars="ALTER TABLE OnlineContent ADD COLUMN flashVars TEXT";
			String onlineTableUpdateQueryconnectionId="ALTER TABLE OnlineContent ADD COLUMN connectionId INTEGER";
			// Thumbnail column
			String onlineTableUpdateQueryimg="ALTER TABLE OnlineContent ADD COLUMN thumbImg TEXT";
			
			
			String offlinetableUpdateQueryName="ALTER TABLE OfflineContent ADD COLUMN imageURL TEXT";
			String offlineTableUpdateQueryCanvasheight="ALTER TABLE OfflineContent ADD COLUMN canvasHeight INTEGER";
			String offlineTableUpdateQueryCanvasWidth="ALTER TABLE OfflineContent ADD COLUMN canvasWidth INTEGER";
			String offlineTableUpdateQueryOpenDocURL="ALTER TABLE OfflineContent ADD COLUMN openDocURL TEXT";
			String offlineTableUpdateQueryWsURL="ALTER TABLE OfflineContent ADD COLUMN wsURL TEXT";
			String offlineTableUpdateQueryHyperlink="ALTER TABLE OfflineContent ADD COLUMN hyperlink TEXT";
			String offlineTableUpdateQueryFlashVars="ALTER TABLE OfflineContent ADD COLUMN flashVars TEXT";
			
			//All the queries are added to single array variable, and are executed in the for loops below.
			String onlinetablequerries[] =
				{
					onlineTableUpdateQueryname,onlineTableUpdateQuerycanvasHeight,onlineTableUpdateQuerycanvasWidth,
			onlineTableUpdateQueryopenDocURL,onlineTableUpdateQuerywsURL,onlineTableUpdateQueryhyperlink,
			onlineTableUpdateQueryflashvars,onlineTableUpdateQueryconnectionId,onlineTableUpdateQueryimg
				};
			
			String offlinetablequerries[]={
				offlinetableUpdateQueryName,offlineTableUpdateQueryCanvasheight,offlineTableUpdateQueryCanvasWidth,
					offlineTableUpdateQueryOpenDocURL,offlineTableUpdateQueryWsURL,offlineTableUpdateQueryHyperlink,
					offlineTableUpdateQueryFlashVars
					};
			
			// Statements run in array order; the first failure stops the loop and leaves later
			// columns unadded.
			for(int i=0;i<onlinetablequerries.length;i++){
				oldDatabase.execSQL(onlinetablequerries[i]);
			}
			for(int i=0;i<offlinetablequerries.length;i++){
				oldDatabase.execSQL(offlinetablequerries[i]);
			}

		}
		// Version 3 and below gain the Vectors and JAMTokens tables; getInsertVectors also puts
		// the new vectors into MobiContext so memory and the row agree.
		if (oldVersion <= 3) {
			oldDatabase.execSQL(getCreateVectors());
			oldDatabase.execSQL(getInsertVectors());
			oldDatabase.execSQL(getCreateJAMTokens());
			initializeTokens(oldDatabase);
			// Version 3 also has a uid column; the password is re-encrypted as for version 2 and
			// uid is cleared to an empty string.
			if (oldVersion == 3) {
				String uniqueID = getHashAppPwd(null);
				reEncryptConnectionSeeds(uniqueID, appPwd);
				ContentValues initialValues = new ContentValues();
				String encAppPwd = getEncAppPwd(appPwd, getHashAppPwd(null));
				initialValues.put("appPwd", encAppPwd);
				initialValues.put("uid", "");
				oldDatabase.update("AppPassword",
						initialValues, null, null);
			}
		}
		// Adds docAddtnlProps to both content tables, maps old connection type ids, and reshapes
		// the category tables; the constraint rebuild runs after the new CategoryInfo columns have
		// been added.
		if (oldVersion <= 4) {
			oldDatabase.execSQL("ALTER TABLE OnlineContent ADD COLUMN docAddtnlProps TEXT");
			oldDatabase.execSQL("ALTER TABLE OfflineContent ADD COLUMN docAddtnlProps TEXT");

			updateConnectionTypeProperty(); // Updates Connection Type in Connections Table.
			
			updateCategoryInfoTable();
			alterCategoryInfoTableConstraints();
			updateDocCategoryInfoTable();
			AppSQL appSql = new AppSQL();
			oldDatabase.execSQL(appSql.getSNAPSHOT_OPERATIONS_TABLE_CREATE());
			// Only versions strictly below 4 also lose their downloaded documents and obsolete
			// preference keys; version 4 keeps them.
			if (oldVersion < 4) {
				Utility.clearDownloadedDocs(mCtx);
				cleanupSharedPreferencesOnUpgrade();
			}
		}
		
		// Adds two tables and converts Connections to the layout that keeps server, user and
		// password inside the properties string.
		if(oldVersion <= 5){
			AppSQL appSql = new AppSQL();
			oldDatabase.execSQL(appSql.getSNAPSHOT_CLIENT_OPERATIONS_TABLE_CREATE());
			oldDatabase.execSQL(appSql.getNOTIFICATION_ALERT_TABLE_CREATE());
			changeConnectionDBSchema61();
		}
		
		if(oldVersion <= 6){
			AppSQL appSql = new AppSQL();
			
			oldDatabase.execSQL(appSql.getDEFAULTCATEGORY_INFO_TABLE_CREATE());
			handlehttpscenario();
			/*
			 * If the user had already set an app password, it is required again after the upgrade.
			 */
			if(isAppPwdSetByUser()){
				// Here the flag is raised after the migration has finished, unlike the early
				// return for versions 2 to 4.
				isAppPwdRequired=true;
			}
			
		}
		
		if(oldVersion <= 7){			
			// A stored timeout of 5 becomes 4, then saved connection passwords are removed from
			// the table.
			appPwdTimeoutUpgrade();
			ConnectionDbAdapter.removeConnectionPasswordsFromDB(oldDatabase);
		}
		
		if(oldVersion <= 8){			
			// Removes the connection with the fixed name when a stored mobileServer matches a
			// fixed address.
			deleteAnalyticsGalleryConnection();
		}

	}

	/**
	 * Recreates the CategoryInfo table with its new constraints, keeping its data.
	 */
	private void alterCategoryInfoTableConstraints() {
		// The copy to CategoryInfo_temp, drop, recreate and copy back share one transaction; an
		// exception is only logged, endTransaction runs without the success mark, and the upgrade
		// carries on.
		SQLiteDatabase db = oldDatabase;
		db.beginTransaction();
		try
		{
			AppSQL appSql = new AppSQL();
	        db.execSQL(appSql.getCATEGORY_INFO_TEMP_TABLE_CREATE()); 
	        db.execSQL("DROP TABLE CategoryInfo");
	        db.execSQL(appSql.getCATEGORY_INFO_TABLE_CREATE());
	        db.execSQL(appSql.getCATEGORY_INFO_INSERT_FROM_TEMP_TABLE());
	        db.execSQL("DROP TABLE CategoryInfo_temp");
	        db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			SDMLogger.getInstance(mCtx).e(TAG,e.getLocalizedMessage());
		}
		finally{
			db.endTransaction();
		}
	}

	private void updateDocCategoryInfoTable() {
		SQLiteDatabase db = oldDatabase;

		// Each NOT NULL column gets a default of a single space, since SQLite requires a non-null
		// default to add a NOT NULL column to a table that may hold rows.
		db.execSQL("ALTER TABLE DocCategoryInfo ADD COLUMN catCuid TEXT NOT NULL DEFAULT ' '");
		db.execSQL("ALTER TABLE DocCategoryInfo ADD COLUMN type INTEGER");
		db.execSQL("ALTER TABLE DocCategoryInfo ADD COLUMN toBeSynced BOOL");
		db.execSQL("ALTER TABLE DocCategoryInfo ADD COLUMN lastSyncedAt DATETIME");
	}

	private void updateCategoryInfoTable() {
		SQLiteDatabase db = oldDatabase;

		// Adds the category columns one at a time; SQLite's ALTER TABLE adds only one column per
		// statement.
		db.execSQL("ALTER TABLE CategoryInfo ADD COLUMN type INTEGER");
		db.execSQL("ALTER TABLE CategoryInfo ADD COLUMN level INTEGER");
		db.execSQL("ALTER TABLE CategoryInfo ADD COLUMN featured BOOL");
		db.execSQL("ALTER TABLE CategoryInfo ADD COLUMN toBeSynced BOOL");
		db.execSQL("ALTER TABLE CategoryInfo ADD COLUMN isTagged BOOL");
		// Cuid and updatedTime are NOT NULL, so existing rows receive the single-space default.
		db.execSQL("ALTER TABLE CategoryInfo ADD COLUMN Cuid TEXT NOT NULL DEFAULT ' '");
		db.execSQL("ALTER TABLE CategoryInfo ADD COLUMN attributes TEXT");
		db.execSQL("ALTER TABLE CategoryInfo ADD COLUMN updatedTime DATETIME NOT NULL DEFAULT ' '");
	}
	
	/**
	 * Maps the old connection type ids to the current ones: 0 becomes 1,
	 * 2 becomes 4097 and is marked as registered.
	 */
	private void updateConnectionTypeProperty() {
		SQLiteDatabase db = oldDatabase;
		
		// Every connection is read once and each matching row is updated by id within the same
		// loop; rows with other typeId values are left alone.
		Cursor connectionsCursor = db.rawQuery("SELECT id,typeId,properties FROM Connections", null);
		if(connectionsCursor != null){
			
			String connectionId;
			int connectionType;
			String properties;
	
		   for(int i=0;i<connectionsCursor.getCount();i++){
			   connectionsCursor.moveToPosition(i);
			   connectionId = connectionsCursor.getString(connectionsCursor
                       .getColumnIndexOrThrow("id"));
			   connectionType = connectionsCursor.getInt(connectionsCursor
					   .getColumnIndexOrThrow("typeId"));
			   properties = connectionsCursor.getString(connectionsCursor
                       .getColumnIndexOrThrow("properties"));
			   
			   // Example: a row with typeId 0 gets typeId 1 and keeps its properties unchanged.
			   if (connectionType == 0){
				   ContentValues initialValues = new ContentValues();
				   initialValues.put("typeId", 1);
				   String[] data = new String[]{String.valueOf(connectionId)};
				   db.update("Connections", initialValues, "id= ?", data);
			   }
			   else if (connectionType == 2){
				   // Example: properties "a=b" becomes "a=b,isRegistered=true"; a null properties
				   // value gives "null,isRegistered=true" through string concatenation.
				   String connectionProperties = properties + ","+"isRegistered"+"="+true;
				   ContentValues initialValues = new ContentValues();
				   initialValues.put("typeId", 4097);
				   initialValues.put("properties", connectionProperties);
				   String[] data = new String[]{String.valueOf(connectionId)};
				   db.update("Connections", initialValues, "id= ?", data);   
			   }
		   }
		   connectionsCursor.close();
		}

		
	}

	/**
	 * Fetches the hashed app password stored by the old database version.
	 * @param appPwd encrypted value to decrypt with the stored hash, or null
	 * @return
	 */
	public String getHashAppPwd(String appPwd) {
		// Stays null when no row is found or an exception is logged, so callers may receive null.
		String appPwdHash = null;
		CryptoFile cryptoFile = new CryptoFile(mCtx.getApplicationContext());
		try {
			// Before version 4 the value is read directly from the AppPassword table; from version
			// 4 on it is taken from AppPasswordAdapter.
			if (oldVersion < 4) {
				Cursor appPwdCursor = null;
				// Version 3 also selects uid, which is used as a prefix of the decryption key.
				if (oldVersion == 2) {
					appPwdCursor = oldDatabase.rawQuery(
							"SELECT appPwd FROM AppPassword", null);
				} else if (oldVersion == 3) {
					appPwdCursor = oldDatabase.rawQuery(
							"SELECT appPwd, uid FROM AppPassword", null);
				}

				if (appPwdCursor != null) {
					for (int i = 0; i < appPwdCursor.getCount(); i++) {
						appPwdCursor.moveToPosition(i);
						String storedPwd = appPwdCursor.getString(appPwdCursor.getColumnIndex("appPwd"));
						// A stored value equal to the package name is returned as is; otherwise it
						// is decrypted with the package name for version 2, or with uid followed
						// by ANDROID_ID for version 3.
						if (!storedPwd.equals(mCtx.getPackageName())) {
							if(oldVersion==2){
								storedPwd = cryptoFile.deprecatedDecryptInformation(mCtx.getPackageName(), storedPwd);
							}
							else if(oldVersion==3){
								String prefixForUid = appPwdCursor.getString(appPwdCursor.getColumnIndex("uid"));
								prefixForUid += Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
								storedPwd = cryptoFile.deprecatedDecryptInformation(prefixForUid, storedPwd);
							}
							else{
								continue;
							}
						}
						// With several rows in AppPassword, the value from the last row is
						// returned.
						appPwdHash = storedPwd;
					}
					appPwdCursor.close();
				}
			} else {
				//Fetch the hashed AppPassword from the app password adapter
				AppPasswordAdapter appPwdAdapter = new AppPasswordAdapter(mCtx.getApplicationContext());
				// When appPwd is given, the stored hash is decrypted with it; if decryption
				// throws, the raw stored value is returned.
				appPwdHash = appPwdAdapter.getHashAppPwd();
				
				if(appPwd!=null)
				{
					try {
						appPwdHash = cryptoFile.decryptInformation(appPwd.toCharArray(), appPwdHash);
					} catch (Exception e) {
						MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
					}
				}
			}
		} catch (SQLiteException e) {
			SDMLogger.getInstance(mCtx).e(TAG,
					e.getLocalizedMessage());
		} catch (Exception e) {
			SDMLogger.getInstance(mCtx).e(TAG,
					e.getLocalizedMessage());
		}
		return appPwdHash;
	}

	/**
	 * Private function to update the encrytion keys and seed for old connections.
	 * @param oldKey key the current seeds are encrypted with
	 * @param appPwd app password the new seeds are encrypted with
	 */
	private void reEncryptConnectionSeeds(String oldKey, char[] appPwd) {
	    CryptoFile cryptoFile = new CryptoFile(mCtx.getApplicationContext());
		char[] password = null;
		boolean isPasswordSaved;
		char[] decryptedSeed;
		String encryptedPwd;
		Cursor connCursor = null;
		// For each connection the seed is decrypted with oldKey, the saved password is decrypted
		// with that seed, a fresh random seed encrypts the password, and the new seed is stored
		// encrypted with appPwd.
		connCursor = oldDatabase.rawQuery("SELECT id,seed,properties,password,savePassword FROM Connections", null);
		String seed;
		String connectionId;
		if(connCursor!=null){
		for (int i = 0; i < connCursor.getCount(); i++) {
			connCursor.moveToPosition(i);
			connectionId = connCursor.getString(connCursor
					.getColumnIndexOrThrow("id"));
			seed = connCursor.getString(connCursor
					.getColumnIndexOrThrow("seed"));
			connCursor.getString(connCursor
					.getColumnIndexOrThrow("properties"));
			encryptedPwd = connCursor.getString(connCursor
					.getColumnIndexOrThrow("password"));
			
			String savePasswordValue = connCursor.getString(connCursor
					.getColumnIndexOrThrow("savePassword"));
			// savePassword may hold "true" or "1"; any other value means no password is carried
			// over to the new seed.
			isPasswordSaved = savePasswordValue.equals("true") || savePasswordValue.equals("1");
			// A new 16-byte seed per connection, hex-encoded to 32 characters, replaces the old
			// one.
			String randomSeed = CryptoFile.toHex(CryptoUtils
					.generateRandomBytes(16));
			try {
				decryptedSeed = cryptoFile.deprecatedDecryptInformation(
						oldKey, Utility.toCharArray(seed));
				if (isPasswordSaved) {
					password = cryptoFile
							.deprecatedDecryptInformation(
									Utility.convertToString(decryptedSeed),
									Utility.toCharArray(encryptedPwd));

					password = cryptoFile.encryptInformation(
							Utility.toCharArray(randomSeed),
							password);
				} else {
					password = null;
				}
				char[] seedvalue = cryptoFile.encryptInformation(
						appPwd,
						Utility.toCharArray(randomSeed));
				ContentValues cv = new ContentValues();
				cv.put("seed",
						Utility.convertToString(seedvalue));
				cv.put("password",
						Utility.convertToString(password));
				String[] data = new String[] { String.valueOf(connectionId) };
				oldDatabase.update("Connections", cv,
						"id= ?", data);
			} catch (Exception e) {
				SDMLogger.getInstance(mCtx).e(TAG, e.getLocalizedMessage());
			}
		}
		connCursor.close();
		}
		
	}

	/**
	 * Function called to remove the Application password value from the
	 * server settings of the connections
	 * @param db 
	 */
	private void resetAppPwdValue(SQLiteDatabase db) {
		String serverSettings = null;
		String[] appPwd;
		String formatted = "";

		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"SELECT id, serverSettings FROM Connections",
							null);
			// Example: serverSettings "a=1,offlStrgAppPwd=x,b=2" is rewritten as "a=1,b=2"; keys
			// are compared without regard to case.
			if (cursor != null) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					serverSettings = cursor.getString(cursor
							.getColumnIndex("serverSettings"));
					formatted = "";
					if (serverSettings != null && serverSettings.length() > 0) {
						appPwd = serverSettings.split(",");
						for (int j = 0; j < appPwd.length; j++) {
							String key = appPwd[j].split("=")[0];

							if (!key.equalsIgnoreCase("offlStrgAppPwd")) {
								if (formatted.length() != 0) {
									formatted = formatted + ",";
								}
								formatted = formatted + appPwd[j];
							}
						}
					}
					// Rows whose settings are null or empty are rewritten with an empty string.
					ContentValues values = new ContentValues();
					values.put("serverSettings", formatted);

					db.update("Connections", values,
							"id= ?", new String[] { cursor.getString(cursor
									.getColumnIndex("id")) });
				}

				cursor.close();
			}

		} catch (SQLiteException e) {
			SDMLogger.getInstance(mCtx).e(TAG,
					e.getLocalizedMessage());
		}
	}

	/**
	 * Function called to get the encrypted form of the app password to be
	 * stored in the DB
	 * @param encAppPwd
	 * @param uniqueId
	 * @return encrypted value, or null if encryption failed
	 */
	private String getEncAppPwd(char[] encAppPwd, String uniqueId) {
		String decAppPwd = null;
		CryptoFile cryptoFile = new CryptoFile(mCtx.getApplicationContext());
		try {
			// Encrypts the given characters with uniqueId as the key; the returned string is the
			// encrypted form, or null when encryption throws.
			decAppPwd = cryptoFile.encryptInformation(encAppPwd, uniqueId);
		} catch (Exception e) {
			SDMLogger.getInstance(mCtx).e(TAG,
					e.getLocalizedMessage());
		}
		return decAppPwd;
	}

	/**
	 * Function called to generate Query to insert Application Password Values
	 * @return
	 */
	private String getInsertAppPassword() {
		String uniqueID = "";
		String appPwd;
		// Uses ANDROID_ID as the app password, sets it in MobiContext, and stores it encrypted
		// under its own hash; the client and server flags start as "false" and the timeout as 2.
		uniqueID = Settings.Secure.getString(mCtx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		((MobiContext) mCtx).setAppPwd(uniqueID.toCharArray());
		appPwd = AppPasswordAdapter.hashAppPwd(mCtx, uniqueID.toCharArray());
		// Values are spliced into the SQL text inside double quotes instead of being bound as
		// arguments.
		String query = "INSERT INTO AppPassword(appPwd,appPwdClient,appPwdServer,appPwdTimeout)"
				+ " VALUES ("
				+ "\"" + getEncAppPwd(uniqueID.toCharArray(), appPwd) + "\", " + "\"false\", "
				+ "\"false\", " + "\"" + String.valueOf(2) + "\"" + ");";

		return query;
	}

	/**
	 * Function called to create the Table AppPassword
	 * @return
	 */
	private String getCreateAppPassword() {
		String query = "CREATE TABLE IF NOT EXISTS AppPassword(appPwd TEXT, appPwdClient TEXT, appPwdServer TEXT, appPwdTimeout INTEGER);";
		return query;
	}

	/**
	 * Function called to create the Table DocumentThumbnail
	 * @return
	 */
	private String getCreateDocumentThumbnail() {
		// One thumbnail row per url, which is the primary key, so a second insert for the same url
		// fails.
		String query = "CREATE TABLE IF NOT EXISTS DocumentThumbnail("
				+ "url  TEXT PRIMARY KEY NOT NULL, "
				+ "default_time DOUBLE NOT NULL,"
				+ "modified_time DOUBLE NOT NULL,"
				+ "image BLOB NOT NULL"
				+ ");";
		return query;
	}

	/**
	 * Function called to create the Table XC_Offline_Cache
	 * @return
	 */
	private String getXCOfflineCache() {
		String query = "CREATE TABLE IF NOT EXISTS XC_Offline_Cache("
				+ "id TEXT NOT NULL, "
				+ "name TEXT NOT NULL, "
				+ "connectionId NUMERIC NOT NULL, "
				+ "request TEXT, "
				+ "time NUMERIC, "
				+ "size NUMERIC, "
				+ "isCustomData BOOL, "
				+ "fielPath TEXT" + ");";
		return query;
	}


	/**
	 * Function called to generate Query to create the Table Vectors
	 * @return
	 */
	private String getCreateVectors() {
		String query = "CREATE TABLE IF NOT EXISTS Vectors(vectorOne TEXT, vectorTwo TEXT);";
		return query;
	}

	/**
	 * Function called to generate Query to insert two new random vectors
	 * @return
	 */
	private String getInsertVectors() {
		// Two independent 16-byte random values, each hex-encoded to 32 characters, also pushed
		// into MobiContext so the in-memory copies match the new row.
		String vectorOne = CryptoFile.toHex(CryptoUtils
				.generateRandomBytes(16));
		String vectorTwo = CryptoFile.toHex(CryptoUtils
				.generateRandomBytes(16));
		((MobiContext) mCtx).setVectorOne(vectorOne);
		((MobiContext) mCtx).setVectorTwo(vectorTwo);
		String query = "INSERT INTO Vectors(vectorOne,vectorTwo)"
				+ " VALUES ("
				+ "\"" + vectorOne.toString() + "\"" + "," + "\"" + vectorTwo.toString() + "\"" + ");";
		return query;
	}

	private String getCreateJAMTokens() {
		String query = "CREATE TABLE IF NOT EXISTS JAMTokens(AccessToken TEXT, AccessTokenSecret TEXT, isUserLoggedIn TEXT);";
		return query;
	}
	/**
	 * Function called to initialize the JAM tokens that will be used in each key
	 */
	public static void initializeTokens(SQLiteDatabase db) {
		// Inserts one row with empty tokens and isUserLoggedIn "false"; each call adds another
		// row.
		ContentValues initialValues = new ContentValues();
		initialValues.put("AccessToken", "");
		initialValues.put("AccessTokenSecret", "");
		initialValues.put("isUserLoggedIn", "false");

		db.insert("JAMTokens", null, initialValues);
	}

	/**
	 * Stores the composed properties of the given connection.
	 * @param id
	 * @param conn
	 * @return true if a row was updated
	 */
	public boolean updateConnectionProperties(long id, BaseConnection conn) 
	{
		// Writes through oldDatabase, so this only works during an upgrade; returns false when no
		// row has the given id.
		ContentValues args = new ContentValues();
		args.put("properties", conn.composeProperties());
		String[] data = new String[]{String.valueOf(id)};
		return oldDatabase.update("Connections", args, "id= ?", data) > 0;
	}

	/**
	 * Overriding close method for the extended SQLiteOpenHelper, also closes
	 * the shared writable database.
	 */
	@Override
	public void close(){
		// The parent closes the databases it opened; the static writable handle is closed too and
		// set to null so the next getMyWritableDatabase reopens it, while the readable handle is
		// left as it is.
		super.close();
		if(myWritableDb != null){
			myWritableDb.close();
			myWritableDb = null;
		}
	}
	
	/**
	 * Creates all the app tables. 
	 * 
	 * @param db Database to which tables are added
	 * @param keepVectors if true, the existing vectors are kept and no new ones are inserted
	 */
	public void createAllTables(SQLiteDatabase db, boolean keepVectors) {
		AppSQL appSql = new AppSQL();
		// Builds the full schema in one pass; the ALTERs below give OnlineContent and
		// OfflineContent the same columns that upgradeDatabase adds, so fresh and upgraded files
		// end with matching content tables.
		db.execSQL(getCreateVectors());
		db.execSQL(getCreateAppPassword());
		db.execSQL(getCreateJAMTokens());
		// Create Connection table
		db.execSQL(appSql.getCONNECTIONS_TABLE_CREATE());
		// Create Auth table
		db.execSQL(appSql.getAUTH_TABLE_CREATE());
		db.execSQL(appSql.getAVAILABLE_SERVER_DOCUMENTS_TABLE_CREATE());
		// Table to store and serve Categories and Documents tree
		db.execSQL(appSql.getCATEGORY_INFO_TABLE_CREATE());
		db.execSQL(appSql.getDOCUMENT_CATEGORY_INFO_TABLE_CREATE());
		db.execSQL(appSql.getCONNECTION_TYPE_TABLE_CREATE());
		db.execSQL(appSql.getDEFAULT_CONNECTION_TABLE_CREATE());
		db.execSQL(appSql.getOFFLINE_CONTENT_TABLE_CREATE());
		db.execSQL(appSql.getSNAPSHOT_OPERATIONS_TABLE_CREATE());
		db.execSQL(appSql.getSNAPSHOT_CLIENT_OPERATIONS_TABLE_CREATE());
		db.execSQL(appSql.getSAMPLE_CONTENT_TABLE_CREATE());
		db.execSQL(appSql.getOFFLINE_INSTANCE_TABLE_CREATE());
		db.execSQL(appSql.getNOTIFICATION_ALERT_TABLE_CREATE());
		// Table for document thumbnails
		db.execSQL(getCreateDocumentThumbnail());
		db.execSQL(getXCOfflineCache());
		db.execSQL(appSql.getDEFAULTCATEGORY_INFO_TABLE_CREATE());
		db.execSQL("ALTER TABLE OnlineContent ADD COLUMN imageURL TEXT");
		db.execSQL("ALTER TABLE OnlineContent ADD COLUMN canvasHeight INTEGER");
		db.execSQL("ALTER TABLE OnlineContent ADD COLUMN canvasWidth INTEGER");
		db.execSQL("ALTER TABLE OnlineContent ADD COLUMN openDocURL TEXT");
		db.execSQL("ALTER TABLE OnlineContent ADD COLUMN docAddtnlProps TEXT");
		db.execSQL("ALTER TABLE OnlineContent ADD COLUMN wsURL TEXT");
		db.execSQL("ALTER TABLE OnlineContent ADD COLUMN hyperlink TEXT");
		db.execSQL("ALTER TABLE OnlineContent ADD COLUMN flashVars TEXT");
		db.execSQL("ALTER TABLE OnlineContent ADD COLUMN connectionId INTEGER");
		db.execSQL("ALTER TABLE OnlineContent ADD COLUMN thumbImg TEXT");

		db.execSQL("ALTER TABLE OfflineContent ADD COLUMN imageURL TEXT");
		db.execSQL("ALTER TABLE OfflineContent ADD COLUMN canvasHeight INTEGER");
		db.execSQL("ALTER TABLE OfflineContent ADD COLUMN canvasWidth INTEGER");
		db.execSQL("ALTER TABLE OfflineContent ADD COLUMN openDocURL TEXT");
		db.execSQL("ALTER TABLE OfflineContent ADD COLUMN wsURL TEXT");
		db.execSQL("ALTER TABLE OfflineContent ADD COLUMN hyperlink TEXT");
		db.execSQL("ALTER TABLE OfflineContent ADD COLUMN flashVars TEXT");
		db.execSQL("ALTER TABLE OfflineContent ADD COLUMN docAddtnlProps TEXT");
				
		// dropAllTables passes true when Vectors was kept, so no second vector row is added next
		// to the existing one.
		if (!keepVectors) {
			db.execSQL(getInsertVectors());
		}
		
		// Each call inserts a default AppPassword row and resets the in-memory app password to
		// ANDROID_ID through getInsertAppPassword.
		db.execSQL(getInsertAppPassword());
		initializeTokens(db);
		db.execSQL(appSql.getINSERT_ENTERPRISE_AUTH_VALUE());
		db.execSQL(appSql.getINSERT_LDAP_AUTH_VALUE());
		db.execSQL(appSql.getINSERT_WINDOWSAD_AUTH_VALUE());
		db.execSQL(appSql.getINSERT_SAPR3_AUTH_VALUE());
		db.execSQL(appSql.getINSERT_ENTERPRISE_CONNECTION_TYPE());
		db.execSQL(appSql.getINSERT_SUP_CONNECTION_TYPE());
	}

	/**
	 * Creates the temporary connections table. 
	 * 
	 * @param db Database to which the table is added
	 */
	public void createConnectionTempTable(SQLiteDatabase db) {
		AppSQL appSql = new AppSQL();
		// Called by changeConnectionDBSchema61 within its transaction, before the old rows are
		// copied over.
		db.execSQL(appSql.getTEMP_CONNECTIONS_TABLE_CREATE());		
	}

	/**
	 * Drop all tables in the offline supported database
	 */
	public void dropAllTables() {
		try {
			// Table names are read first; then non-predefined connections are deleted and seeds
			// rewritten, every table except Connections, DefaultConnection, SQLite's internal
			// tables and possibly Vectors is dropped, and the schema is rebuilt.
			SQLiteDatabase db = getMyWritableDatabase();
			String name;
			String query = "SELECT name FROM 'sqlite_master' WHERE TYPE='table'";
			Cursor c = db.rawQuery(query, null);
			if (c != null) {
				boolean bIsVectorFound = false;
				ConnectionDbAdapter mconAdapter = new ConnectionDbAdapter(mCtx);
				long defaultConnId = mconAdapter.getDefaultConnection();
				// DefaultConnection is dropped unless the default connection is one of the
				// predefined connections that remain.
				boolean restoreSpecificTable = true;
				for (BaseConnection conn : mconAdapter.fetchAllConnections()) {
					if (!conn.isPredefined()) {
						mconAdapter.deleteConnection(conn.getId());
					} else {
						bIsVectorFound = true;
						if (conn.getId() == defaultConnId) {
							restoreSpecificTable = false;
						}
					}
				}
				String uniquID = Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
				// Seeds are rewritten with the current app password and ANDROID_ID before any
				// table is dropped.
				mconAdapter.updateSeedColumn(
						((MobiContext) mCtx).getAppPwd(),
						uniquID.toCharArray());
				if (restoreSpecificTable) {
					// Runs on the static handle, which getMyWritableDatabase has just returned as
					// db, so both names refer to the same database.
					myWritableDb.execSQL("DROP TABLE DefaultConnection");
				}
				// iterate through all tables to remove them
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					name = c.getString(c.getColumnIndex("name"));
					// the Connections and DefaultConnection tables are kept
					if (!name.equalsIgnoreCase("Connections")
							&& !name.equalsIgnoreCase("DefaultConnection")) {
						// Vectors are kept while a predefined connection remains,
						// the internal tables are always kept
						if (name.equalsIgnoreCase("Vectors")) {
							// Vectors is kept only while a predefined connection remains;
							// otherwise it is dropped and recreated with new vectors.
							if (bIsVectorFound) {
								continue;
							} else {
								myWritableDb.execSQL("DROP TABLE " + name);
							}
						} else if (name.equalsIgnoreCase("sqlite_sequence")
								|| name.equalsIgnoreCase("android_metadata")) {
							continue;
						} else {
							myWritableDb.execSQL("DROP TABLE " + name);
						}
					}
				}
				c.close();
				// Rebuilds the dropped tables; with bIsVectorFound true the existing vector row is
				// reused instead of inserting a new one.
				createAllTables(db, bIsVectorFound);
			}
		} catch (SQLiteException e) {
			SDMLogger.getInstance(mCtx).e(TAG,
					e.getLocalizedMessage());
		}
	}

	
	/**
	 * Finds the number of encrypted documents to be decrypted on the device,
	 * so that the progress bar can be set up beforehand.
	 * @return
	 */
	
	public int findNumberOfDocumentstobeDecrypted(){
		File[] docs = null;
		int numberofDocs=0;
		SQLiteDatabase dbHelper = null;
		// Prefers the upgrade handle, then the cached writable one, and opens a new handle only
		// when neither exists.
		if (oldDatabase != null) {
			dbHelper = oldDatabase;
		} else if (myWritableDb != null) {
			dbHelper = myWritableDb;
		} else if (myWritableDb == null) {
			dbHelper = getMyWritableDatabase();
		}
		if (dbHelper != null) {
			Cursor connCursor = dbHelper.rawQuery(
					"SELECT id, name, typeId, properties, serverSettings, lastLoginTime, isDefault FROM Connections",
					null);
			long connId;
			// For each connection id, counts the .encr files directly in <database
			// path><id>/offline and /offline/instance, plus top-level snapshot files whose name
			// contains _PersonalView_. Example: 3 offline, 1 instance and 2 personal view files
			// give 6.
			for (int i = 0; i < connCursor.getCount(); i++) {
				connCursor.moveToPosition(i);
				connId = connCursor.getLong(connCursor
						.getColumnIndexOrThrow("id"));
				docs = findofflineDocs(Utility.getDatabasePath(mCtx.getApplicationContext()) + String
						.valueOf(connId) + "/offline");
				if(docs!=null)
					numberofDocs=numberofDocs+docs.length;

				docs = findofflineDocs(Utility.getDatabasePath(mCtx.getApplicationContext()) + String
						.valueOf(connId) + "/offline/instance");
				if(docs!=null)
					numberofDocs=numberofDocs+docs.length;

				String filepath= Utility.getDatabasePath(mCtx.getApplicationContext()) + String
						.valueOf(connId) + "/snapshot";
				File snapshotfile=new File(filepath);
				File[] files=snapshotfile.listFiles();
				if(files!=null){
					for(File file:files){
						if(file.getName().contains("_PersonalView_")){
							numberofDocs++;
						}
					}
				}
			}
			connCursor.close();
		}
		return numberofDocs;
	}
	/**
	 * Function called to decrypt the offline docs on upgrade, reporting the
	 * progress to the given handler.
	 * 
	 * @param progupdateHandler
	 *            handler that receives the progress messages
	 */
	public void decryptOfflineDocs(Handler progupdateHandler) {
		File[] docs = null;
		int numberofDocs=findNumberOfDocumentstobeDecrypted();
		SQLiteDatabase dbHelper = null;
		// When the count is zero nothing is sent to the handler and nothing is decrypted.
		if(numberofDocs>0){
			progressMessage= new Message();
			// what=1 carries the total as a string in obj; each decrypted file then sends what=2
			// with no payload, so a receiver can advance from 0 up to the total.
			progressMessage.obj=String.valueOf(numberofDocs);
			// 1: total number of documents to decrypt
			progressMessage.what=1;
			progupdateHandler.sendMessage(progressMessage);
			try {
				// Waits one second after sending the total before decrypting starts; an interrupt
				// is only logged.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				SDMLogger.getInstance(mCtx).e(TAG,
						"Sleep falied"); 
			}

			// No new database is opened here; the counting step above has set myWritableDb if it
			// was empty and could be opened.
			if (oldDatabase != null) {
				dbHelper = oldDatabase;
			} else if (myWritableDb != null) {
				dbHelper = myWritableDb;
			}
			if (dbHelper != null) {
				Cursor connCursor = dbHelper.rawQuery(
						"SELECT id, name, typeId, properties, serverSettings, lastLoginTime, isDefault FROM Connections",
						null);
				long connId;
				for (int i = 0; i < connCursor.getCount(); i++) {
					connCursor.moveToPosition(i);
					connId = connCursor.getLong(connCursor
							.getColumnIndexOrThrow("id"));
					docs = findofflineDocs(Utility.getDatabasePath(mCtx.getApplicationContext())
							+ String.valueOf(connId) + "/offline");

					if (docs != null) {
						for (File file : docs) {
							Utility.decriptWebiDocs(mCtx.getApplicationContext(), file.getAbsolutePath(),
									connId);
							progressMessage= new Message();
							// 2: one document decrypted
							progressMessage.what=2;
							progupdateHandler.sendMessage(progressMessage);
						}
					}

					docs = findofflineDocs(Utility.getDatabasePath(mCtx.getApplicationContext()) + String
							.valueOf(connId) + "/offline/instance");
					if (docs != null) {
						for (File file : docs) {
							Utility.decriptWebiDocs(mCtx.getApplicationContext(),file.getAbsolutePath(),
									connId);
							progressMessage= new Message();
							progressMessage.what=2;
							progupdateHandler.sendMessage(progressMessage);
						}
					}
					// Personal view documents below the snapshot folder are searched recursively,
					// unlike the two offline folders above.
					findanddecyptpvdocs(
							Utility.getDatabasePath(mCtx.getApplicationContext())
							+ String.valueOf(connId) + "/snapshot", connId, progupdateHandler);
				}
				connCursor.close();
			}
		}
	}

	/**
	 * Recursively decrypts the encrypted personal view documents below the given folder.
	 * 
	 * @param filepath
	 * @param connId
	 * @param handler
	 */

	public void findanddecyptpvdocs(String filepath, long connId, Handler handler) {
		File f = null;
		File[] files = null;
		f = new File(filepath);
		files = f.listFiles();
		// Recurses into every subfolder; a file is decrypted when its name ends with .encr and
		// does not contain "myfile", and each decryption sends a what=2 message.
		if (files != null && files.length != 0) {
			for (File file : files) {
				if (file.isFile()) {
					// Get the files other than encrypted PV release note file

					if (file.getName().endsWith(".encr")&& !file.getName().contains("myfile")) {
						Utility.decriptWebiDocs(mCtx.getApplicationContext(), file.getAbsolutePath(), connId);
						progressMessage = new Message();
						progressMessage.what = 2;
						handler.sendMessage(progressMessage);
					}
				} else if (file.isDirectory()) {
					findanddecyptpvdocs(file.getAbsolutePath(), connId, handler);
				}
			}
		}

	}

	/**
	 * Function called to fetch the offline Stored Docs.
	 * 
	 * @param FilePath
	 *            FilePath which needs to be checked for docs
	 * @return
	 */

	public File[] findofflineDocs(String FilePath) {
		File folder = null;
		File[] f = null;
		folder = new File(FilePath);
		/**
		 * It will return the ".encr" files only.
		 */
		f = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File file, String fileName) {
				return fileName.endsWith(".encr");
			}
		});
		return f;
	}

	public boolean isAppPwdRequired(){
		return isAppPwdRequired;
	}
	
	public int getAppPwdTimeout() {
		// 2 is returned when the table is empty or the query fails; otherwise the first row's
		// value is used.
		int timeOut = 2;
		try {
			Cursor appPwdCursor = oldDatabase.rawQuery("SELECT appPwdTimeout FROM AppPassword", null);

			if (appPwdCursor != null) {
				for (int i = 0; i < appPwdCursor.getCount(); i++) {
					appPwdCursor.moveToFirst();
					timeOut = appPwdCursor.getInt(0);
				}
				appPwdCursor.close();
			}
		} catch (SQLiteException e) {
			MobiDbUtility.sdmLogger.e(TAG,
					e.getLocalizedMessage());
		}
		return timeOut;
	}

	/**
	 * Utility function used during database upgrade process to update the database
	 * with change in AppPasswordTimeout value.
	 * 
	 */
	public void appPwdTimeoutUpgrade() {
		int oldTimeout = getAppPwdTimeout();
		int newTimeout = 4;

		// Only a stored 5 is changed, to 4, in every AppPassword row; any other value is kept.
		if(oldTimeout == 5) {
			ContentValues values = new ContentValues();
			values.put("appPwdTimeout", newTimeout);
			oldDatabase.update("AppPassword", values, null, null);
		}
	}
	
	private boolean isAppPwdSetByUser(){
		// True when the first AppPassword row has "true" in appPwdClient or appPwdServer; false
		// when the table is empty or the query throws SQLiteException.
		boolean isAppPwdRequired=false;
		try {

			Cursor appPwdCursor = oldDatabase.rawQuery("SELECT appPwdClient,appPwdServer FROM AppPassword", null);

			if (appPwdCursor != null) {
				boolean isAppPwdfromClient,isAppPwdfromServer;
				if (appPwdCursor.getCount() > 0) {
					for (int i = 0; i < appPwdCursor.getCount(); i++) {
						appPwdCursor.moveToFirst();
						isAppPwdfromClient = appPwdCursor.getString(
								appPwdCursor.getColumnIndex("appPwdClient"))
								.equals("true") ? true
								: false;
						isAppPwdfromServer = appPwdCursor.getString(
								appPwdCursor.getColumnIndex("appPwdServer"))
								.equals("true") ? true
								: false;
						if (isAppPwdfromServer || isAppPwdfromClient)
							isAppPwdRequired=true;
						else 
							isAppPwdRequired=false;

					}
				} 
				appPwdCursor.close();
			} 
		} catch (SQLiteException e) {
			SDMLogger.getInstance(mCtx).e(TAG,
					e.getLocalizedMessage());
		}
		return isAppPwdRequired;
	}
	
	public boolean isUpgrade(){
		return isUpgrade;
	}
	
	public void setAppPwdRequired(boolean isAppPwdRequired){
		this.isAppPwdRequired = isAppPwdRequired;
	}
	
	public SQLiteDatabase getMyWritableDatabase(){
		// Reopens only when the handle is missing or closed; the handle is static, so every caller
		// shares the same open database.
		if(myWritableDb == null || !myWritableDb.isOpen()) {
			try{
				// SQLCipher's native libraries must be loaded before a database is opened.
				SQLiteDatabase.loadLibs(mCtx);
				myWritableDb = getWritableDatabase(Utility.fetchCipherKey(mCtx, Constants.Cipherkeytype.MOBIDB_CIPHERKEY, -1L));
			}catch(SQLiteException sqe){
				// The database may still be unencrypted: encrypt it if its header shows a plain SQLite file
				byte[] data = new byte[16];
				FileInputStream inputStream = null;
				try {
					inputStream = new FileInputStream(Utility.getDatabasePath(mCtx) + "mobidata");
					// A plain SQLite file starts with the header text "SQLite format 3"; only such
					// a file is encrypted with cipherDatabase and then reopened with the key.
					inputStream.read(data, 0, 16);
					String s = new String(data, "UTF-8");
					if(s.contains("SQLite format 3")){
						Utility.cipherDatabase("mobidata", mCtx, Constants.Cipherkeytype.MOBIDB_CIPHERKEY,-1L);
						myWritableDb = getWritableDatabase(Utility.fetchCipherKey(mCtx, Constants.Cipherkeytype.MOBIDB_CIPHERKEY, -1L));
					}
					else{
						// Any other failure leaves myWritableDb as it was, possibly null, and that
						// value is returned to the caller.
						SDMLogger.getInstance(mCtx).e(TAG, "Could not open Writable Database ");
					}
				} catch (FileNotFoundException e) {
					MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				} catch (IOException e) {
					MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				}finally{
					Utility.closeStream(inputStream);
				}
				
			}
		}
		return myWritableDb;
	}

	public SQLiteDatabase getMyReadableDatabase(){
		// This getter does not call loadLibs, so the SQLCipher libraries have to be loaded
		// beforehand, for example by getMyWritableDatabase.
		if(myReadableDb == null || !myReadableDb.isOpen()){
			try{
				myReadableDb = getReadableDatabase(Utility.fetchCipherKey(mCtx, Constants.Cipherkeytype.MOBIDB_CIPHERKEY, -1L));
			}catch(SQLiteException sqe){
				// The database may still be unencrypted: encrypt it if its header shows a plain SQLite file
				byte[] data = new byte[16];
				FileInputStream inputStream = null;
				try {
					inputStream = new FileInputStream(Utility.getDatabasePath(mCtx) + "mobidata");
					inputStream.read(data, 0, 16);
					String s = new String(data, "UTF-8");
					// Same recovery as the writable getter: only a file with the plain SQLite
					// header is encrypted and opened again.
					if(s.contains("SQLite format 3")){
						Utility.cipherDatabase("mobidata", mCtx, Constants.Cipherkeytype.MOBIDB_CIPHERKEY,-1L);
						myReadableDb = getReadableDatabase((Utility.fetchCipherKey(mCtx,Constants.Cipherkeytype.MOBIDB_CIPHERKEY, -1L)));
					}
					else{
						SDMLogger.getInstance(mCtx).e(TAG, "Could not open readable Database");
					}
				} catch (FileNotFoundException e) {
					MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				} catch (IOException e) {
					MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				}finally{
					Utility.closeStream(inputStream);
				}
				
			}
		}
		return myReadableDb;
	}
	
	public static Cursor rawQuerySanitized(SQLiteDatabase db, String sql, String[] selectionArgs) {
	    // Replaces null arguments in place with the four-letter string "null", so the caller's
	    // array is changed and that argument matches the text "null", not SQL NULL. Example: {"a",
	    // null} becomes {"a", "null"}.
	    if (selectionArgs != null) {
	        for (int i = 0; i < selectionArgs.length; i++) {
	            if (selectionArgs[i] == null) {
	                selectionArgs[i] = "null";
	            }
	        }
	    }

	    return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Builds a connection from the current row of the cursor, including its
	 * properties and server settings.
	 * @param connectionCursor
	 * @param connId
	 * @return
	 */
	private BaseConnection composeConnectionDetail(Cursor connectionCursor,
			long connId) {

		// The connection class is chosen from typeId and the type metadata held in MobiContext;
		// its details, then properties, then server settings are filled from the cursor's current
		// row.
		BaseConnection con = ConnectionFactory.createConnectionFromType(
				connectionCursor.getInt(connectionCursor
						.getColumnIndexOrThrow("typeId")),
				((MobiContext) mCtx).getConTypeMetaData());
		con.composeConnectionsDetails(connectionCursor, connId);
		con.parseProperties(connectionCursor.getString(connectionCursor
				.getColumnIndexOrThrow("properties")));
        
        String serverSettings = connectionCursor.getString(connectionCursor
                .getColumnIndexOrThrow("serverSettings"));

        if (serverSettings != null) {
            String key;
            String value;
            // Each comma-separated entry is split at its first '=' and both sides are trimmed;
            // entries without '=' are skipped. Example: "k = v,bad,x=a=b" adds k to v and x to
            // a=b.
            String[] strings = serverSettings.split(",");
            
            for (int j = 0; j < strings.length; j++)
            {
            	int index1 = strings[j].indexOf("=");
            	if(index1 >= 0)
            	{
	                key = strings[j].substring(0,index1).trim();
	                value = strings[j].substring(index1+1, strings[j].length()).trim();
	                con.addServerSetting(key, value);
            	}
            }
        }
		
		return con;
	}
	public void handlehttpscenario(){
		List<BaseConnection> connectionsList = null;
		Cursor connectionsCursor = null;
		// Fetch all connections
		SQLiteDatabase dbHelper = oldDatabase;
		// All connections are turned into objects first and rewritten afterwards; the cursor stays
		// open until the end of the method.
		connectionsCursor = dbHelper.rawQuery("SELECT id, name, typeId, properties, serverSettings, lastLoginTime, isDefault FROM Connections",null);
		if (connectionsCursor.getCount() > 0)
			connectionsList = new ArrayList<BaseConnection>();
		for (int i = 0; i < connectionsCursor.getCount(); i++) {
			connectionsCursor.moveToPosition(i);

			long connId = connectionsCursor.getLong(connectionsCursor
					.getColumnIndexOrThrow("id"));
			BaseConnection conObj = composeConnectionDetail(connectionsCursor, connId);
			if (connectionsList != null)
				connectionsList.add(conObj);
		}
		
		/* loop through the connections list and check the corresponding server URL
		if it's not http or https then add http:// by default */ 
		if (connectionsList != null) {
			for(BaseConnection obj : connectionsList) {
				String mobileServer = null;
				String supServer = null;

				HashMap<String, Object> connectionProp = obj.getProperties();

				mobileServer = (String) connectionProp.get("mobileServer");
				supServer = (String) connectionProp.get("supServer");

				// The text "null" counts as a missing address, just like a null value.
				if(mobileServer!=null && !mobileServer.equals("null")){
					if(!mobileServer.toLowerCase(Locale.ENGLISH).contains("http://")&& !mobileServer.toLowerCase(Locale.ENGLISH).contains("https://")){
						obj.setConnectionProperties("mobileServer","http://"+mobileServer);
						// Written to oldDatabase, so this only runs during an upgrade; when both
						// addresses change, the row is written twice and the second write holds
						// both.
						updateConnectionProperties(obj.getId(),obj);
					}
				}

				if(supServer!=null && !supServer.equals("null")){
					if(!supServer.toLowerCase(Locale.ENGLISH).contains("http://")&& !supServer.toLowerCase(Locale.ENGLISH).contains("https://")){
						obj.setConnectionProperties("supServer","http://"+supServer);
						updateConnectionProperties(obj.getId(),obj);
					}
				}
			}
		}
		connectionsCursor.close();
	}

	/**
	 * Removes obsolete values from the shared preferences during the upgrade.
	 */
		
	private void cleanupSharedPreferencesOnUpgrade()
	{
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mCtx);
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove("offline_password").remove("sapbi_url").remove("is_back_pressed").remove("import_server_url");
		// apply writes to disk in the background, but the keys are gone from the in-memory
		// preferences at once.
		ed.apply();
	}

	public void changeConnectionDBSchema61(){
		SQLiteDatabase db = oldDatabase;
		// Copies every connection into Connections_Temp in the new layout, then drops Connections
		// and renames the copy, all within one transaction; an exception is logged and the
		// transaction ends without the success mark.
		db.beginTransaction();
		createConnectionTempTable(db);
		try{
		Cursor defaultCon = db.rawQuery("SELECT * FROM DefaultConnection", null);
		// Remains 0 when DefaultConnection is empty, in which case only a connection with id 0
		// would be marked default.
		long defaultConId = 0;
		if (defaultCon != null) {
			if (defaultCon.getCount() > 0) { 
				defaultCon.moveToFirst();
				defaultConId = defaultCon.getInt(defaultCon
						.getColumnIndexOrThrow("connId"));
			}
			defaultCon.close();
		}
		// The LEFT JOIN keeps connections that have no matching AuthTypes row.
		Cursor connCursor = db.rawQuery(
				"SELECT ct.id, mobileServer, cms, name, typeId, authTypeId, user, password, savePassword, lastLoginTime, properties, serverSettings, seed FROM "
						+ "Connections" + " ct" +
						" LEFT JOIN " 
						+ "AuthTypes" + " at ON (authTypeId = at.id)", null);
		for (int i = 0; i < connCursor.getCount(); i++) {
			connCursor.moveToPosition(i);
			int connId = connCursor.getInt(connCursor
					.getColumnIndexOrThrow("id"));
			String connName = connCursor.getString(connCursor
					.getColumnIndexOrThrow("name"));
			String connType = connCursor.getString(connCursor
					.getColumnIndexOrThrow("typeId"));
			String lastLoginTime = connCursor.getString(connCursor
					.getColumnIndexOrThrow("lastLoginTime"));
			String seed = connCursor.getString(connCursor
					.getColumnIndexOrThrow("seed"));
			String serverSettings = connCursor.getString(connCursor
					.getColumnIndexOrThrow("serverSettings"));
			// The old separate columns are folded into one comma-separated key=value string.
			// Example: "mobileServer=h,cms=c,authTypeId=1,user=u,password=p,savePassword=true",
			// followed by "," and the old properties when they are not null.
			String connProp = "mobileServer" + "=";
			connProp += connCursor.getString(connCursor.getColumnIndexOrThrow("mobileServer")) + ",";
			connProp += "cms" + "=";
			connProp += connCursor.getString(connCursor.getColumnIndexOrThrow("cms")) + ",";
			connProp += "authTypeId" + "=";
			connProp += connCursor.getInt(connCursor.getColumnIndexOrThrow("authTypeId")) + ",";
			connProp += "user" + "=";
			connProp += connCursor.getString(connCursor.getColumnIndexOrThrow("user")) + ",";
			connProp += "password" + "=";
			connProp += connCursor.getString(connCursor.getColumnIndexOrThrow("password")) + ",";
			connProp += "savePassword" + "=";
			// The conditional binds tighter than +=, so "true" is appended when the column holds
			// "1" and "false" otherwise.
			connProp += connCursor.getString(connCursor.getColumnIndexOrThrow("savePassword")).equals("1") ? "true": "false";
			if (connCursor.getString(connCursor.getColumnIndexOrThrow("properties")) != null) 
			{
				connProp += "," + connCursor.getString(connCursor.getColumnIndexOrThrow("properties"));
			}
			// isDefault is true only for the id read from DefaultConnection.
			boolean isDefaultCon = defaultConId == connId;
			ContentValues newconnValues = new ContentValues();
			newconnValues.put("id", connId);
			newconnValues.put("name", connName);
			newconnValues.put("typeId", connType);
			newconnValues.put("lastLoginTime", lastLoginTime);
			newconnValues.put("properties", connProp);
			newconnValues.put("serverSettings", serverSettings);
			newconnValues.put("seed", seed);
			newconnValues.put("isDefault", isDefaultCon);
			db.insert("Connections_Temp", null, newconnValues);
		}
		connCursor.close();
		    db.execSQL("DROP TABLE IF EXISTS Connections");
		    db.execSQL("ALTER TABLE Connections_Temp RENAME TO Connections");
		    db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			SDMLogger.getInstance(mCtx).e(TAG,e.getLocalizedMessage());
		}
		finally{
		    db.endTransaction();
			
		}
	}
	
	public void deleteAnalyticsGalleryConnection(){
		
		try {
			// Connections with this fixed name are deleted only if some connection, of any name,
			// has mobileServer equal to the fixed address; the first match ends the search.
			String name = "SAP Analytics Gallery";
			List<BaseConnection> connectionlist = null;
			Cursor connectionCursor = oldDatabase.rawQuery(
					"SELECT * FROM Connections WHERE name = ? ", new String[] { name });
			Cursor connectionCursor1 = oldDatabase.rawQuery(
					"SELECT * FROM Connections", null);
			connectionlist = new ArrayList<BaseConnection>();
			if (connectionCursor != null && connectionCursor1 != null ) {
				if (connectionCursor.getCount() > 0) {
					// Builds every connection from the unfiltered cursor, because the address
					// check covers all rows and not just the named ones.
					for (int i = 0; i < connectionCursor1.getCount(); i++) {
						connectionCursor1.moveToPosition(i);
						long connectionId = connectionCursor1
								.getLong(connectionCursor1
										.getColumnIndexOrThrow("id"));
						BaseConnection connObj = composeConnectionDetail(connectionCursor1, connectionId);
						connectionlist.add(connObj);
					}
					
					for (BaseConnection obj : connectionlist) {
						String mobileserver = (String) obj.getProperties()
								.get("mobileServer");
						if ("https://gallery-server.example".equals(mobileserver)) {
							// Deletes all rows with this name in one statement, so duplicates with
							// the same name go too.
							oldDatabase.execSQL("DELETE FROM Connections WHERE name = ? ", new String[] { name });
							break;
						}
					}
				}
				connectionCursor1.close();
				connectionCursor.close();
			}
			
		} catch (SQLiteException e) {
			MobiDbUtility.sdmLogger.e(TAG,
					e.getLocalizedMessage());
		}
	}
}
