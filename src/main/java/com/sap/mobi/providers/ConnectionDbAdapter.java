/*
 * Stores and reads connection records in the Connections table of a SQLCipher database taken from
 * MobiDbHelper, turning rows into BaseConnection objects through ConnectionFactory and turning
 * connections back into ContentValues. The properties and serverSettings columns hold
 * comma-separated key=value text; BaseConnection parses and composes properties, while this class
 * parses serverSettings itself. Each connection also has a seed column whose value is encrypted
 * with the app password kept by MobiContext. Static helpers take an explicit database handle, so
 * seed decryption and the move of stored passwords out of the properties text can run without an
 * adapter instance. Several methods cast the application context to MobiContext, so the context
 * passed in must belong to that application class.
 */
package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.ConnectionFactory;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.CryptoUtils;
import com.sap.mobi.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Each instance holds one writable database handle, opened in the constructor, and one CryptoFile
 * for seed encryption; all queries below go through that handle.
 */
public class ConnectionDbAdapter
{
	/**
	 * Used by the static helpers for logging, since they cannot reach the instance TAG.
	 */
	private static String STATIC_TAG = ConnectionDbAdapter.class.getSimpleName();
    public static final String TABLE_NAME = "Connections";
    public static final String TABLE_NAME_TEMP = "Connections_Temp";
    public static final String DEFAULT_TABLE_NAME = "DefaultConnection";
    public static final String TYPE_TABLE_NAME = "ConnectionType";
    public static final String AUTH_TYPES_TABLE_NAME = "AuthTypes";
    
    /**
     * Column names of the Connections table; KEY_ID is the row key used in every update and delete
     * WHERE clause below.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_CONN_ID = "connId";
    public static final String KEY_NAME = "name";
    public static final String KEY_USER = "user";
    /**
     * Also used as a key inside the properties text: connectionPropertiesWithPasswordRemoved drops
     * entries that start with "password=".
     */
    public static final String KEY_PASSWORD = "password";
    /**
     * Key inside the properties text, written as "true"/"false" by updateSavePassword and read
     * back by getIsPasswordSavedFromPropertiesArray.
     */
    public static final String KEY_SAVE_PASSWORD = "savePassword";
    public static final String KEY_TYPE = "type";
    public static final String KEY_IS_DEFAULT = "isDefault";
    public static final String KEY_TYPE_ID = "typeId";
    public static final String KEY_PROPERTIES = "properties";
    /**
     * Column holding comma-separated key=value pairs that parseServerSettings splits and
     * isAppPwdEnabled scans.
     */
    public static final String KEY_SERVER_SETTINGS = "serverSettings";
    public static final String KEY_LAST_LOGIN_TIME = "lastLoginTime";
    public static final String KEY_LAST_MODIFIED_TIME = "lastModifiedTime";
    public static final String KEY_CMS = "cms";
    public static final String KEY_MOBILE_SERVER = "mobileServer";
    /**
     * Holds the seed in encrypted form; getSeed and updateSeed decrypt and encrypt it with the app
     * password.
     */
    public static final String KEY_SEED = "seed";
    public static final String KEY_AUTH_TYPE_ID = "authTypeId";
    public static final String KEY_AUTH_TYPE = "authType";
    public static final String KEY_AUTH_DISPLAY_NAME = "displayName";

    /**
     * None of the keys from here on is a column read by this class; ISREGISTERED is matched inside
     * the properties text and OFFLINESTORAGE_APPPWD inside the serverSettings text.
     */
    public static final String APP_CONN_ID 					= "appConnId";
    public static final String INTERNAL_VERSION 			= "internalVersion";
    // Server Settings
    public static final String FARM_ID                      = "farmId";
    public static final String AUTH_TYPE_LOCKED             = "authLock";
    public static final String CMS_LOCKED                   = "cmsLock";
    public static final String FARM_ID_LOCKED               = "farmIdLock";
    public static final String MOBILE_SERVER_LOCKED         = "msLock";
    public static final String APP_ID_LOCKED                = "appIdLock";

    // Server Settings UI Property Keys
    public static final String AUTH_TYPE_UI                 = "authUi";
    public static final String CMS_UI                       = "cmsUi";
    public static final String FARM_ID_UI                   = "farmIdUi";
    public static final String MOBILE_SERVER_UI             = "msUi";
    public static final String APP_ID_UI                    = "appIdUi";

    // Security Configuration Property Keys
    public static final String SECURITY_CONFIG              = "secConf";
    public static final String SECURITY_CONFIG_UI           = "secConfUi";
    public static final String SECURITY_CONFIG_LOCKED       = "secConfLock";

    // Connection Property Keys                                                       
    public static final String APP_ID                       = "appId";
    public static final String SUP_SERVER                   = "supServer";
    public static final String SUP_SERVER_LOCKED            = "supServerLock";
    public static final String SUP_SERVER_UI                = "supServerUi";
    public static final String PROXY                        = "proxy";
    public static final String PROXY_UI                     = "proxyUi";
    public static final String PROXY_LOCKED                 = "proxyLock";
    public static final String PORT                         = "port";
    public static final String PORT_UI                      = "portUi";
    public static final String PORT_LOCKED                  = "portLock";
    /**
     * fetchAllConnections(true) keeps any row whose properties text contains "isRegistered=true",
     * whatever its type.
     */
    public static final String ISREGISTERED                 = "isRegistered";
    public static final String ADDITIONAL_USER              = "additionalUser";
    public static final String ADDITIONAL_PWD               = "additionalPwd";
    public static final String OFFLINESTORAGE               = "offlStrg";
    /**
     * isAppPwdEnabled matches this key case-insensitively after trimming, so
     * "OfflineStorage.AppPwd = true" also counts.
     */
    public static final String OFFLINESTORAGE_APPPWD        = "offlineStorage.appPwd";
    public static final String OFFLINESTORAGE_TTL           = "offlStrgTTL";
    public static final String SSO_ENABLED                  = "isSSO";
    public static final String X509CERTIFICATEALIAS         = "x509CertiifcateAlias";
    public static final String SAVE_PASSWORD                = "savePwd";

    // SSO related properties
    public static final String SSO_TYPE = "ssoType";
    public static final String SSO_CERTIFICATE_REQUIRED = "ssoCertificateRequired";
    public static final String SSO_AUTHENTICATION_PROPERTY = "ssoAuthenticationProperty";
    public static final String SSO_FORM_COOKIE_NAME = "ssoFormCookieName";
    public static final String SSO_FORM_URL = "ssoFormUrl";
    public static final String SSO_FORM_QUERY_URL = "ssoFormQueryUrl";
    public static final String SSO_FORM_QUERY_BODY = "ssoFormQueryBody";
    public static final String SSO_OFFLINE_ACCESS_ENABLED = "ssoOfflineAccessEnabled";

    private String TAG =  ConnectionDbAdapter.class.getSimpleName();
    private Context context;
    /**
     * Set by open(); fetchAllConnections() calls open() again if this handle has been closed.
     */
    private SQLiteDatabase database;
    private MobiDbHelper dbHelper;
    /**
     * Built from the application context and used only by the instance seed methods getSeed,
     * updateSeed and updateSeedColumn.
     */
    private CryptoFile crypto = null;

    /**
     * The database is opened right away, so an adapter is usable as soon as it is constructed.
     */
    public ConnectionDbAdapter(Context context) {
        this.context = context;
        Context appContext = context.getApplicationContext();
        crypto = new CryptoFile(appContext);
        open();
    }
    
    /**
     * The cursor must already sit on a row that has typeId, properties and serverSettings columns,
     * or getColumnIndexOrThrow throws IllegalArgumentException. The concrete subclass is chosen
     * first, then it reads its own columns, then its properties and server settings are filled in,
     * in that order.
     */
    private BaseConnection composeConnectionDetail(Cursor dataCursor, long id){
        int type_id = dataCursor.getInt(dataCursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_TYPE_ID));
        
        MobiContext appContext = (MobiContext) context.getApplicationContext();        
        // The type id plus the connection-type metadata cached in MobiContext decide which
        // BaseConnection subclass is built.
        BaseConnection connDtl = ConnectionFactory.createConnectionFromType(type_id, appContext.getConTypeMetaData());

        connDtl.composeConnectionsDetails(dataCursor, id);
        String properties = dataCursor.getString(dataCursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_PROPERTIES));
        connDtl.parseProperties(properties);
        parseServerSettings(connDtl, dataCursor.getString(dataCursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_SERVER_SETTINGS)));
        return connDtl;
    }
    
    /**
     * A null column leaves the connection's server settings untouched. Each comma-separated entry
     * is split at its first '=', and both sides are trimmed. Example: "a=1, b = x=y,c" adds a→"1"
     * and b→"x=y", and skips "c" because it has no '='. A value can never contain a comma, since
     * the text is split on commas first.
     */
    private void parseServerSettings(BaseConnection connDtl, String serverSettings){
        if(serverSettings != null){
            String attributes[] = serverSettings.split(",");
            for(int i=0; i<attributes.length; i++){
                int pos = attributes[i].indexOf("=");
                if(pos < 0){
                    continue;
                }               
                else{                   
                    String[] result = new String[2];
                    result[0] = attributes[i].substring(0, pos).trim();
                    // Everything after the first '=' is kept, so "k=" yields an empty value rather
                    // than being skipped.
                    result[1] = attributes[i].substring(pos + 1, attributes[i].length()).trim();
                    connDtl.addServerSetting(result[0], result[1]);
                }   
            }
        }
    }
    
    /**
     * The subclass writes its own columns first; properties is put afterwards, so the composed
     * properties text wins if the subclass also set that key.
     */
    private ContentValues createContentValues(BaseConnection connection) {
        ContentValues values = new ContentValues();
        connection.createContentValues(values);
        values.put(KEY_PROPERTIES, connection.composeProperties());
        return values;
    }

    /**
     * Holds only the properties column, so an update with these values leaves every other column
     * of the row unchanged.
     */
    private ContentValues updatePropertiesContentValues(BaseConnection connection) {
        ContentValues values = new ContentValues();
        values.put(KEY_PROPERTIES, connection.composeProperties());
        return values;
    }
    
    private ContentValues LastLoginConnectionContentValues(long uxLastLoginTime) {
        ContentValues values = new ContentValues();
        values.put(KEY_LAST_LOGIN_TIME, uxLastLoginTime);
        return values;
    }

    /**
     * Takes a String so callers can pass null; ContentValues stores that as SQL NULL, which clears
     * the column.
     */
    private ContentValues LastLoginConnectionTimeToNull(String nullTime) {
        ContentValues values = new ContentValues();
        values.put(KEY_LAST_LOGIN_TIME, nullTime);
        return values;
    }
    
    /**
     * Does nothing; the handle from open() stays open for further calls on this adapter.
     */
    public void close() {
    }

    /**
     * The helper comes from MobiDbHelper.getInstance, so adapters built from the same context get
     * their handle from that helper.
     */
    private void open(){
    	dbHelper = MobiDbHelper.getInstance(context);
    	database = dbHelper.getMyWritableDatabase();
    }

    /**
     * Expects the seed already encrypted; updateSeed and updateSeedColumn encrypt before calling
     * this.
     */
    private ContentValues setSeed(String seed) {
        ContentValues values = new ContentValues();        
        values.put(KEY_SEED, seed);
        return values;
    }
    
    /**
     * SQLite insert returns the new row id, or -1 when the insert fails; the id is narrowed to int
     * before it is returned.
     */
    public int createConnection(BaseConnection connection){
        ContentValues values = createContentValues(connection);
        long conId = database.insert(TABLE_NAME, null, values);

        return (int)conId;
    }

    /**
     * True only when at least one row with this id was removed.
     */
    public boolean deleteConnection(long connId) {
        return database.delete(TABLE_NAME, KEY_ID + "= ?", new String[] { String.valueOf(connId)}) > 0;
    }
    
    /**
     * Removes every row whose typeId is 4097, not just one; true if any were deleted.
     */
    public boolean deleteSUPConnection() {
        return database.delete(TABLE_NAME, KEY_TYPE_ID + "= ?", new String[] { String.valueOf(4097) }) > 0;
    }
    
    /**
     * Return a Cursor over the list of all connections in the database. Since
     * the table view doesn't need the connection detail, so not fetch the
     * connection details.
     * 
     * @return Cursor over all connections
     */
    public Cursor fetchAllConnections(boolean filterSup){
        String[] projection = { KEY_ID + " As _id", KEY_LAST_LOGIN_TIME,
                KEY_TYPE_ID, 
                KEY_PROPERTIES, KEY_SERVER_SETTINGS, KEY_IS_DEFAULT };

        String selection = null;
        String[] selArgs = null;
        if(filterSup){
        	// The AND group is parenthesized so the OR applies to the whole exclusion. Example:
        	// typeId 4098 whose properties contain "isRegistered=true" is kept, typeId 4098
        	// without it is dropped, and typeId 1 is always kept. The match is a plain substring,
        	// so it is case-insensitive for ASCII under SQLite LIKE.
        	selection = "(" + KEY_TYPE_ID + "!= ? AND " + KEY_TYPE_ID + "!= ? AND " + KEY_TYPE_ID + "!= ?)" + " OR " + KEY_PROPERTIES +" like " + "'%" + ISREGISTERED + "=true%'";
        	selArgs = new String[]{String.valueOf(4097), String.valueOf(4098), String.valueOf(4099)};        	
        }
        
        Cursor cursor;
        if( selection != null) {
        	cursor = database.query(TABLE_NAME, projection, selection, selArgs, null, null, null);
        } else {
        	cursor = database.query(TABLE_NAME, projection, selection, null, null, null, null);
        }
        return cursor;
    }

    /**
     * Return a list of all connections in this context.
     * @return List containing all connections, or null if there are none.
     */
    public List<BaseConnection> fetchAllConnections(){
        if(!database.isOpen()){
            open();
        }

        // Columns are looked up by name later, so their order here does not matter, but any column
        // a subclass reads in composeConnectionsDetails must be in this list.
        Cursor cursor = database.rawQuery("SELECT id, name, typeId, properties, serverSettings, lastLoginTime, isDefault FROM Connections", null);
        List<BaseConnection> conns = null;
        if (cursor.getCount()>0){
            conns = new ArrayList<BaseConnection>();
        }
        for(int i=0; i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_ID));
            BaseConnection connDtl = composeConnectionDetail(cursor, id);
            // conns is non-null whenever the loop runs, because the loop only runs when getCount()
            // > 0.
            if(conns != null){
                conns.add(connDtl);
            }
        }
        cursor.close();

        return conns;
    }

    /**
     * Return the connection that matches the given id.
     * @param connId id of the connection to retrieve
     * @return the matching connection, or null if not found
     */
    public BaseConnection fetchConnection(long connId){
        BaseConnection connDetail = null;
        String sSQL = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = " + connId;
        Cursor cursor = database.rawQuery(sSQL, null);
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                int typeId = Utility.getSupType(cursor.getInt(cursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_TYPE_ID)));
                if((typeId & 0x1000) == 4096) {
                    connDetail = composeConnectionDetail(cursor, connId);
                } else {
                    // Subclasses built on this narrower cursor can read only these five columns;
                    // asking getColumnIndexOrThrow for any other column throws.
                    sSQL = "SELECT " + KEY_NAME + ", " + KEY_TYPE_ID + ", " + KEY_LAST_LOGIN_TIME + ", " + KEY_PROPERTIES + ", " +  KEY_SERVER_SETTINGS + 
                            " FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = " + connId;
                    Cursor connDetailCursor = database.rawQuery(sSQL, null);
                    
                    if(connDetailCursor != null){
                        if (connDetailCursor.getCount()>0){
                            connDetailCursor.moveToFirst();
                            connDetail = composeConnectionDetail(connDetailCursor, connId);
                        }

                        connDetailCursor.close();
                    }
                }
            }
            cursor.close();
        }
        return connDetail;
    }

    /**
     * Order matters. The properties column is written in its own update first, and that result is
     * ignored. serverSettings is included only when the connection has a last login time. Then the
     * main update runs. The returned boolean reflects only the main update.
     */
    public boolean updateConnection(BaseConnection connection) {
        ContentValues values = new ContentValues();
        connection.createContentValues(values);
        updateConnectionProperties(connection.getId(), connection);
        if(connection.getLastLoginTime() != null) {
            values.put(ConnectionDbAdapter.KEY_SERVER_SETTINGS, connection.composeServerSettings());
        }
        boolean updatedFromDB = database.update(TABLE_NAME, values, KEY_ID + "= ?", new String[] { String.valueOf(connection.getId()) }) > 0;
        AppPasswordAdapter appPwdAdap = new AppPasswordAdapter(context);
        // Runs after the update so that isAppPwdEnabled scans the serverSettings just written; the
        // AppPasswordAdapter flag then reflects every connection, including this one.
        appPwdAdap.updatePwdEnableServer(isAppPwdEnabled());
        return updatedFromDB;
    }
    
    /**
     * Writes only the properties column, composed from the connection's in-memory properties, to
     * the row given by connId.
     */
    public boolean updateConnectionProperties(long connId, BaseConnection connection) {
        ContentValues values = updatePropertiesContentValues(connection);
        return database.update(TABLE_NAME, values, KEY_ID + "= ?", new String[] { String.valueOf(connId) }) > 0;
    }
    
    /**
     * Updates the last login time of a connection.
     */
    public boolean updateLastLoginTime(long connId, long uxLastLogin){
        ContentValues values = LastLoginConnectionContentValues(uxLastLogin);

        return database.update(TABLE_NAME, values, KEY_ID + "= ?", new String[] { String.valueOf(connId) }) > 0;
    }
    
    /**
     * nullTime is written as-is, so passing null sets lastLoginTime to SQL NULL.
     */
    public boolean updateLastLoginTimeToNull(long connId, String nullTime){
        ContentValues values = LastLoginConnectionTimeToNull(nullTime);

        return database.update(TABLE_NAME, values, KEY_ID + "= ?", new String[] { String.valueOf(connId) }) > 0;
    }
    
    /**
     * The setting is first added to the in-memory connection, then the whole serverSettings column
     * is rewritten from it. Keys missing from connDtl are lost from the stored text.
     */
    public boolean updateServerProperties(BaseConnection connDtl, String propertyKey, String propertyValue){
        connDtl.addServerSetting(propertyKey, propertyValue);
        return addServerSettings(connDtl.getId(), connDtl.composeServerSettings());        
    }

    /**
     * Reads a fresh copy of the row, so unsaved in-memory changes held by callers are not
     * included. fetchConnection returns null for an unknown id, so connId must name an existing
     * row or the next line throws NullPointerException.
     */
    public boolean updateProperty(long connId, String propertyKey, String propertyValue){
        BaseConnection connDtl = fetchConnection(connId);
        connDtl.getProperties().put(propertyKey, propertyValue);
        return updateConnectionProperties(connDtl.getId(), connDtl);
    }
    
    /**
     * Replaces the whole serverSettings column rather than merging with what is stored.
     */
    public boolean addServerSettings(long connId, String serverSettings){
        ContentValues values = new ContentValues();
        values.put(KEY_SERVER_SETTINGS, serverSettings);
        
        return database.update(TABLE_NAME, values, KEY_ID + "= ?", new String[] { String.valueOf(connId) }) > 0;
    }

    /**
     * The caller must close the returned cursor.
     */
    public Cursor getLastLoginTime(long incId) {
        return  database.rawQuery("SELECT "+ KEY_LAST_LOGIN_TIME +" FROM "+ TABLE_NAME +" WHERE "+KEY_ID +" = " + incId, null);
    }

    public Cursor getAuthenticationTypes() {
        return  database.rawQuery("SELECT * FROM "+ AUTH_TYPES_TABLE_NAME,null);
    }

    /**
     * Empties the DefaultConnection table only; the isDefault column of Connections is left as it
     * is.
     */
    public void removeDefaultConnection(){
    	database.delete(DEFAULT_TABLE_NAME, null, null);
    }
    
    /**
     * The name is bound as a parameter. Returns 0 when no row matches, and the first row SQLite
     * returns when several share the name.
     */
    public long getConnectionId(String connectionName) {      
      Cursor cursor = null;
      long id = 0;
      String query = "SELECT " + KEY_ID + " FROM " + TABLE_NAME + " WHERE " + KEY_NAME + " = ? ";
      cursor = MobiDbHelper.rawQuerySanitized(database, query,new String[] { connectionName });     
      
      if( cursor != null){
    	  if (cursor.getCount()>0){
    		  cursor.moveToFirst();
    		  id = cursor.getLong(cursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_ID));
    	  }
    	  cursor.close();
      }
      return id;    	
    }

    /**
     * Returns -1 when no row is flagged default; if several are flagged, the first returned row
     * wins. The id is read from index 0 because it is the only projected column.
     */
    public long getDefaultConnection(){
    	long id = -1;
    	String[] projection = { KEY_ID };
    	// isDefault is compared as the text '1', matching the "1" string written by
    	// setDefaultConnection.
    	String whereClause = KEY_IS_DEFAULT + " = " + "'" + "1" + "'";
    	Cursor cursor = database.query(TABLE_NAME, projection, whereClause, null, null, null, null);
    	if(cursor != null){
    		if (cursor.getCount()>0){
    			cursor.moveToPosition(0);
    			int count = cursor.getColumnIndex("id");
    			if(count == -1) {
    				cursor.close();
    				return -1;
    			} else {
    				id = cursor.getLong(0);
    			}
    		}
    		cursor.close();
    	}    	
    	return id;    	
    }
    
    /**
     * The old default is reset to "0" before the new row is set to "1". The returned boolean
     * reflects only the second update, so it is false when connId matches no row.
     */
    public boolean setDefaultConnection(String connName, long connId){    	    	
    	long id = getDefaultConnection();
    	
    	if(id != -1){
	        ContentValues values = new ContentValues();
	        values.put(KEY_IS_DEFAULT, "0");
	        database.update(TABLE_NAME, values, KEY_ID + "= ?", new String[] { String.valueOf(id) });
    	}
	    
        ContentValues values = new ContentValues();
        values.put(KEY_IS_DEFAULT, "1");
        return database.update(TABLE_NAME, values, KEY_ID + "= ?", new String[] { String.valueOf(connId) }) > 0;
    	
    }
    /**
     * Get the decrypted seed of the active connection
     * @return the decrypted seed, or null if decryption fails
     */
    public String getSeed() {
        String seed = "";
        
        Context appContext = context.getApplicationContext();
        MobiContext appContextt = (MobiContext) appContext;
        BaseConnection connection = appContextt.getConnDtl();
        long connID = 0;
        if(connection!=null){ 
        	connID = connection.getId();     	   	
        }
        String sSQL = "SELECT "+KEY_SEED+" FROM "+ TABLE_NAME +" WHERE "+KEY_ID +" = " + connID;
        Cursor cursor = database.rawQuery(sSQL, null);
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                seed = cursor.getString(cursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_SEED));
            }
            cursor.close();
        }        
        String decryptSeed = null;
        try {
            decryptSeed = crypto.decryptInformation(getAppPassword(), seed);
        } catch (Exception e) {
            SDMLogger.getInstance(context).e(TAG, e.getLocalizedMessage());
        }
        return decryptSeed;
    }
    
	/**
	 * The user name is stored under the "user" key inside the properties text, not in a column, by
	 * going through updateProperty.
	 */
	public boolean updateUser(long connID, String user){
		return updateProperty(connID, KEY_USER, user);
	}

	/**
	 * Stored as the strings "true"/"false"; getIsPasswordSavedFromPropertiesArray reads the value
	 * back case-insensitively.
	 */
	public boolean updateSavePassword(long connID, boolean setSavedPassword){		
		String value = setSavedPassword ? "true" : "false";
		return updateProperty(connID, KEY_SAVE_PASSWORD,  value);
	}

    /**
     * Encrypts with the app password before writing; if encryption throws, nothing is written and
     * false is returned.
     */
    public boolean updateSeed(long connID, String seed){
        String encryptSeed = null;
        try {
            encryptSeed = crypto.encryptInformation(getAppPassword(), seed);
        } catch (Exception e) {
            SDMLogger.getInstance(context).e(TAG, e.getLocalizedMessage());
            return false;
        }

        ContentValues values = setSeed(encryptSeed);
        return database.update(TABLE_NAME, values, KEY_ID + "= ?", new String[] { String.valueOf(connID) }) > 0;
    }

    /**
     * Re-encrypts every row's seed from oldPwd to newPwd. Each row is handled independently: a row
     * whose decrypt or encrypt throws is logged and keeps its old seed, while the remaining rows
     * are still converted.
     */
    public void updateSeedColumn(char[] oldPwd, char[] newPwd){
        Cursor cursor = database.rawQuery("SELECT "+KEY_ID+","+KEY_SEED+" FROM "+ TABLE_NAME, null);

        if(cursor != null) {
            for(int i=0; i< cursor.getCount();i++){
                cursor.moveToPosition(i);
                String id = cursor.getString(cursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_ID));
                String seed = cursor.getString(cursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_SEED));

                try{
                    char[] decryptSeed = crypto.decryptData(oldPwd,Utility.toCharArray(seed));

                    String encryptSeed = Utility.convertToString(crypto.encryptInformation(newPwd,decryptSeed));

                    ContentValues values = setSeed(encryptSeed);

                    database.update(TABLE_NAME, values, KEY_ID + "= ?", new String[] { String.valueOf(id) });

                }catch (Exception e){
                	SDMLogger.getInstance(context).e(TAG, e.getLocalizedMessage());
                }
            }
            cursor.close();
        }
    }

    /**
     * Wraps the static getSeed for this adapter's database, turning the char array into a String;
     * crypto failures are logged and give null.
     */
    public String getSeed(long connId){
    	char[] seed;
        try {
        	seed = getSeed(connId, database);
        	return Utility.convertToString(seed);
		} catch (NoSuchAlgorithmException | InvalidKeySpecException
				| NoSuchPaddingException | InvalidKeyException
				| InvalidAlgorithmParameterException | IllegalBlockSizeException
				| BadPaddingException e) {
			SDMLogger.getInstance(context).e(TAG, e.getLocalizedMessage());
			return null;
		}
    }

    /**
     * The char array from MobiContext is the key that the instance seed methods encrypt and
     * decrypt with.
     */
    public char[] getAppPassword() {

        Context appContext = context.getApplicationContext();
        
        MobiContext mobiContext = (MobiContext) appContext;
        return mobiContext.getAppPwd();
    }
    
    //get connection counts
    public int getConnectionsCount() {
      int count = 0;
      Cursor cursor = fetchAllConnections(false);
      if( cursor != null ) {
        count = cursor.getCount();
        cursor.close();
      }
      return count;
    }
    
    /**
     * Never returns null: the list is empty when the table has no rows.
     */
    public ArrayList<Long> getConnectionIds() {
        ArrayList<Long> connIds = new ArrayList<Long>();
        String query = "SELECT " + KEY_ID + " FROM " + TABLE_NAME;
        Cursor cursor = database.rawQuery(query, null);
        if( cursor != null && cursor.getCount() > 0){
       	    for(int i=0; i< cursor.getCount();i++){
       	    	cursor.moveToPosition(i);
		        connIds.add(cursor.getLong(cursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_ID)));
       	    }
       	    cursor.close();
        } else if( cursor != null ){
            cursor.close();
        }
  	    return connIds;
    }
    
    //get connection types
    public Cursor getConnectionTypes() {
        String query = "SELECT " + KEY_ID + " As _id, " + KEY_NAME + " FROM " + TYPE_TABLE_NAME;        
        return  database.rawQuery(query,null);
    }
    
    /**
     * Exact, parameter-bound name match; true if at least one row has this name.
     */
    public boolean doesConnectionExist(String connectionName) {
      String[] selectionArgs = {connectionName};    	
      String selection = KEY_NAME + " = ?";      
      Cursor cursor = database.query(TABLE_NAME, null, selection, selectionArgs, null, null,null);      
       
      int count = cursor.getCount();
      cursor.close();
      
      if(count > 0){
          return true;
      } 
      return false;
    }
    
    /* USED FOR EDITING THE CONNECTION */
    public boolean doesEditConnectionExist(String connectionName, long id) {
        String[] selectionArgs = { String.valueOf(id), connectionName };        
        String selection = KEY_ID + " != ? AND " + KEY_NAME + " = ?";      
        Cursor cursor = database.query(TABLE_NAME, null, selection, selectionArgs, null, null,null);      
         
        int count = cursor.getCount();
        cursor.close();
        
        if(count > 0){
            return true;
        } 
        return false;
    }
    
    /**
     * True if any row has this exact typeId.
     */
    public boolean doesSUPConnectionExist(int typeId){
        String[] selectionArgs = {String.valueOf(typeId)};      
        String selection = KEY_TYPE_ID + " = ?";      
        Cursor cursor = database.query(TABLE_NAME, null, selection, selectionArgs, null, null,null);

        int count = cursor.getCount();
        cursor.close();

        if(count > 0){
            return true;
        } 
        return false;
    }
    
    /* 
     * Returns true if the server settings of any connection enable
     * the offline storage app password, false otherwise.
     */ 
    public boolean isAppPwdEnabled() {
        boolean isTrue = false;
        Cursor cursor = null;
        int i;
        
        String sqlQueryString = "SELECT " + KEY_SERVER_SETTINGS + " FROM " + TABLE_NAME ;
        cursor = database.rawQuery(sqlQueryString, null);
        if( cursor != null) {
            for(i=0; i< cursor.getCount();i++) {
                cursor.moveToPosition(i);
                
                String serverSettings = cursor.getString(cursor.getColumnIndex(KEY_SERVER_SETTINGS));
                if(serverSettings!=null){
                    String attributes[] = serverSettings.split(",");
                    if(attributes != null) {
                        for (int j = 0; j < attributes.length; j++) {
                            int pos = attributes[j].indexOf("=");
                            if(pos < 0){
                                continue;
                            }
                            else{                   
                                String[] result = new String[2];
                                result[0] = attributes[j].substring(0, pos).trim();
                                result[1] = attributes[j].substring(pos + 1, attributes[j].length()).trim();
                                if (result[0].equalsIgnoreCase(OFFLINESTORAGE_APPPWD)) {
                                    // OR keeps a true from an earlier row once it is found.
                                    isTrue = isTrue | getBooleanValue(result[1]);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
        return isTrue;
    }

    /**
     * Only "true", ignoring case, gives true; every other value, including an empty one, gives
     * false.
     */
    private boolean getBooleanValue(String value)
    {
        boolean flag = false;
        if (value.equalsIgnoreCase("true"))
        {
          flag = true;
        }
        return flag;
    }

    public void removeConnectionPasswordsFromDB(){
        removeConnectionPasswordsFromDB(database);
    }

    /**
     * Static so it can run on any open handle, not just an adapter's. For each row, the properties
     * text is rebuilt without its password entry and written back only when it changed. Every
     * row's properties must be non-null, since the helper calls contains on it.
     */
    public static void removeConnectionPasswordsFromDB(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("SELECT id,properties,lastLoginTime FROM Connections", null);
        String id;
        String connectionProperties;
        String lastLoginTime;
        String updatedConnectionProperties;

        if(cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                connectionProperties = cursor.getString(cursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_PROPERTIES));
                id = cursor.getString(cursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_ID));
                lastLoginTime = cursor.getString(cursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_LAST_LOGIN_TIME));
                // id comes back as a string and is parsed to a long for the secure-storage
                // helpers.
                updatedConnectionProperties = connectionPropertiesWithPasswordRemoved(connectionProperties, Long.parseLong(id), database, lastLoginTime);
                // Rows without a password entry come back unchanged and cause no update.
                if(!updatedConnectionProperties.equals(connectionProperties)) {
                    ContentValues values = new ContentValues();
                    values.put(ConnectionDbAdapter.KEY_PROPERTIES, updatedConnectionProperties);
                    database.update(TABLE_NAME, values, KEY_ID + "= ?", new String[]{String.valueOf(id)});
                }
            }
            cursor.close();
        }
    }

    /**
     *
     * @param connectionProperties : The serialized key-value pairs of connection properties
     * @param connectionID : The connection id of the respective connection
     * @return The serialized key-value pairs of connection properties, with the password attribute removed
     */
    private static String connectionPropertiesWithPasswordRemoved(String connectionProperties, long connectionID, SQLiteDatabase database, String LastLoginTime){

        if(!connectionProperties.contains(KEY_PASSWORD)){
            return connectionProperties;
        }

        String propertyPairs[] = connectionProperties.split(",");
        // Read before the loop, so the saved-password decision does not depend on where
        // savePassword appears in the text.
        Boolean isSavedPassword = getIsPasswordSavedFromPropertiesArray(propertyPairs);

        String updatedProperties = "";
        for(String s : propertyPairs){
            // The match must be at index 0 after trimming, so "savePassword=…" is not mistaken for
            // the password entry.
            if(s.trim().indexOf(KEY_PASSWORD+"=") == 0){

                char[] pwd = s.replace(KEY_PASSWORD + "=", "").toCharArray();

                try {
                    // A hash is stored only for a non-empty password, and only if the connection
                    // has logged in before or has its password saved.
                    if (( LastLoginTime != null || isSavedPassword) && pwd.length > 0) {

                        //We have an old connection's password, we need to store a hash value in the secure storage
                        generateAndStoreHashOfExistingConnectionPassword(connectionID, pwd, database);
                    }
                }catch(NoSuchAlgorithmException | InvalidKeySpecException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                    // A hashing failure is only logged; the entry is still removed and a saved
                    // password is still stored below.
                    SDMLogger.getInstance(MobiContext.getAppContext()).e(STATIC_TAG, e.getLocalizedMessage());
                }

                if(isSavedPassword){
                    //Stores the password into the secure storage
                    Utility.updatePasswordForConnection(MobiContext.getAppContext(), connectionID, pwd);
                }
                // Skipping the append drops the password entry from the rebuilt text.
                continue;
            }

            // A comma is added only between kept entries, so the result has no leading comma.
            if(updatedProperties.length() > 0){
                updatedProperties += ",";
            }
            updatedProperties += s;
        }

        return updatedProperties;
    }


    /**
     * Decrypts the stored password, hashes it with CryptoUtils.getHash and saves the hash for this
     * connection, then wipes the decrypted characters. Exceptions from decryption or hashing
     * propagate to the caller.
     */
    private static  void generateAndStoreHashOfExistingConnectionPassword(long connectionID, char[] pwd, SQLiteDatabase database) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

        //Decrypts the old password using the seed
        char[] decryptedPassword = decryptPassword(connectionID, pwd, database);

        char[] hash = Utility.toCharArray(CryptoUtils.getHash(decryptedPassword));

        //Stores the password hash into the secure storage
        Utility.setPassHashForConnection(MobiContext.getAppContext(), connectionID, hash);

        //cleanup sensitive data
        Utility.cleanPwd(decryptedPassword);
    }


    /**
     * Two steps: the connection's seed is first decrypted with the app password, then that seed is
     * used as the key to decrypt the password.
     */
    private static char[] decryptPassword(long connectionID, char[] pwd, SQLiteDatabase database) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Context appContext = MobiContext.getAppContext();

        //retrieve current seed
        char[] seed = getSeed(connectionID, database);

        CryptoFile crypto = new CryptoFile(appContext);
        //decrypt password using the seed
        return crypto.decryptData(seed, pwd, database);
    }

    /**
     * The app password comes from Utility.getAppPwd, not from an adapter instance.
     * encryptedSeedString keeps its initial value when no row has this id. Crypto exceptions are
     * thrown to the caller.
     */
    public static char[] getSeed(long connectionID, SQLiteDatabase database) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String encryptedSeedString = "";
        Cursor cursor = database.rawQuery("SELECT seed FROM " + TABLE_NAME + " WHERE id = " + connectionID, null);
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                encryptedSeedString = cursor.getString(cursor.getColumnIndexOrThrow(ConnectionDbAdapter.KEY_SEED));
            }
            cursor.close();
        }

        Context appContext = MobiContext.getAppContext();

        CryptoFile crypto = new CryptoFile(appContext.getApplicationContext());
        char[] decryptedSeed = crypto.decryptData(Utility.getAppPwd(appContext), Utility.toCharArray(encryptedSeedString), database);

        return decryptedSeed;
    }

    /**
     * The first savePassword entry decides; its trimmed value is compared case-insensitively with
     * "true".
     */
    private static boolean getIsPasswordSavedFromPropertiesArray(String[] propertyPairs) {
        for(String s : propertyPairs){
            if(s.trim().indexOf(KEY_SAVE_PASSWORD+"=") == 0){
                String isChecked = s.replace(KEY_SAVE_PASSWORD+"=", "").trim();
                return (isChecked != null && isChecked.equalsIgnoreCase("true"));
            }
        }
        //By default, password is not saved.
        return false;
    }
}
