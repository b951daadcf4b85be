package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.viewer.xcelsius.XCConstants;
import com.sap.mobi.viewer.xcelsius.XCUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Rows map a dashboard's cached request to a file path, keyed by id, connection, dashboard name
 * and a custom data flag stored as 1 or 0.
 */
public class XCOfflineCacheTableAdapter implements IDocumentsTable {

    // ************************ TABLE and FIELD Constants
    public static final String TABLE_NAME = "XC_Offline_Cache";

    public static final String KEY_ID = "id";
    public static final String KEY_CONNID = "connectionId";
    public static final String KEY_NAME = "name";

    public static final String FILEPATH = "fielPath";

    // last update time
    public static final String TIME = "time";

    // whether the entry holds custom data
    public static final String ISCUSTOMDATA = "isCustomData";
    
    public static final String SIZE = "size";
    
    public static final String REQUEST = "request";
    
    /**
     * Set by createOfflineCache when a dashboard's custom data exceeds the volume limit. Nothing
     * in this class resets it.
     */
    public boolean EXCEEDMAXLOCALDATAVOLUME = false;
    
    /**
     * Sums size over the dashboard's custom rows only. The aggregate always yields one row, read
     * through the column label SUM(size).
     */
    private boolean hasExceedMaxLocalDataVolume(long connectionId, String name) {
        String sqlQuery;
        sqlQuery = "SELECT SUM(" + SIZE + ")" + " FROM " + TABLE_NAME + " WHERE " + KEY_CONNID + " ='" + connectionId + "'" + " AND "
                + KEY_NAME + " = ?" + " AND " + ISCUSTOMDATA + " = '" + 1 + "'";
        Cursor cursor = MobiDbHelper.rawQuerySanitized(database, sqlQuery,  new String[] { name });

        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);

            int size = cursor.getInt(cursor.getColumnIndex("SUM(" + SIZE + ")"));
            if (size > XCConstants.XC_MAX_CUSTOM_DATA_VOLUME) {
                cursor.close();
                return true;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * On an encoding failure the input is logged and returned unchanged. Example: "a b" becomes
     * "a+b".
     */
    private String utf8encoder(String str) {
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	XCUtility.log(6,TAG, java.util.Arrays.toString(e.getStackTrace()), context);
        }
        return str;
    }

    private boolean hasExceedMaxOfflineRecords(long connectionId, String name) {
        String sqlQuery = "SELECT *" + " FROM " + TABLE_NAME + " WHERE " + KEY_CONNID + " ='" + connectionId + "'" + " AND " + KEY_NAME
                + " = ?" + " AND " + ISCUSTOMDATA + " = '" + 0 + "'";
        Cursor cursor = MobiDbHelper.rawQuerySanitized(database, sqlQuery, new String[] { name });
        // True only when the count is strictly above the limit.
        if (cursor.getCount() > XCConstants.XC_MAX_RECORDS_OF_ONE_DASHBOARD) {
            cursor.close();

            return true;
            
        }
        cursor.close();
        return false;
    }

    /*
     * it will return the oldest caches for this dashboard ( name)
     */
    private Cursor findTheOldestCacheRequestOfDashboard(long connectionId, String name, int isCustom) {
        // Returns every row whose time equals the earliest time among the matching rows, so ties
        // yield several rows.
        String conditions = KEY_CONNID + " ='" + connectionId + "'" + " AND " + KEY_NAME + " = ?" + " AND " + ISCUSTOMDATA + " = '" + isCustom
                + "'";
        String sqlQueryLastUpdateTime = "SELECT *" + " FROM " + TABLE_NAME + " WHERE " + TIME + " in " + "(" + "SELECT MIN(" + TIME + ")"
                + " FROM " + TABLE_NAME + " WHERE " + conditions + ")" + " AND " + conditions;
        Cursor cursor = MobiDbHelper.rawQuerySanitized(database, sqlQueryLastUpdateTime, new String[] { name, name });
        return cursor;
    }

    private String TAG;

    private XCOfflineCacheTableAdapter open() {
        dbHelper = ((MobiContext) (context.getApplicationContext())).getMobiDbHelper();
        database = dbHelper.getMyWritableDatabase();
        return this;
    }

    public void close() {
    	// The database is shared through MobiDbHelper, so nothing is closed here.
    }

    public XCOfflineCacheTableAdapter(Context ctx) {
        this.context = ctx;
        open();
        TAG = XCUtility.getTAGName(ctx.getPackageName(),this);
    }

    private MobiDbHelper dbHelper = null;
    private SQLiteDatabase database;
    private Context context;

    /*
     * Builds the column values of an XC offline cache row
     */
    private ContentValues createContentValues(String filepath, String name, String id, long connid, long lastUpdateTime, Boolean isCustomData,
            long size) {
        ContentValues initialValues = new ContentValues();
        // isCustomData must not be null, because comparing it to true unboxes it.
        int num = 0;
        if (isCustomData == true)
            num = 1;
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_CONNID, connid);
        initialValues.put(FILEPATH, filepath);
        initialValues.put(KEY_NAME, name);
        initialValues.put(TIME, lastUpdateTime);
        initialValues.put(ISCUSTOMDATA, num);
        initialValues.put(SIZE, size);
        return initialValues;
    }

    /**
     * Create Offline Caches: use insert to insert to Content Provider
     * 
     * if the offline cache already exist then update it
     * @return the file paths of the existing entries: used to delete files
     */

    public String[] createOfflineCache(String filepath, String name, String id, long connectionId, long lastupdatetime, Boolean isCustomData,
            long size) {
        // Ids are stored URL encoded, so lookups must encode their key the same way.
        String encodeId = id;
        try {
            encodeId = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	XCUtility.log(6,TAG, java.util.Arrays.toString(e.getStackTrace()), context);
        }
        ContentValues initialValues = createContentValues(filepath, name, encodeId, connectionId, lastupdatetime, isCustomData, size);
        String url = ModiDataDbProvider.XCOFFLINE_CACHE_URI_PATH;
        
        int num = 0;
        if (isCustomData == true)
            num = 1;
        
        String whereClause = KEY_ID + " = ?" + " AND " + KEY_CONNID + " ='" + connectionId + "'"
                + " AND " + KEY_NAME + " = ?" + " AND " + ISCUSTOMDATA + " = '" + num + "'";
        String sqlQuery = "SELECT *" + " FROM " + TABLE_NAME + " WHERE " + whereClause;
        
        Cursor cur = MobiDbHelper.rawQuerySanitized(database, sqlQuery, new String[] { encodeId, name });
        String[] path = null;
        // A new key is inserted through the content provider and null is returned. For an existing
        // key, every matching row is overwritten directly and the old file paths are returned so
        // the caller can delete the files.
        if (cur.getCount() == 0) {
            cur.close();
            context.getContentResolver().insert(Uri.parse(url), initialValues);
        } else {
            path = new String[cur.getCount()];
            for (int i = 0; i < path.length; i++) {
                cur.moveToPosition(i);
                path[i] = cur.getString(cur.getColumnIndex(FILEPATH));
            }
            database.update(TABLE_NAME, initialValues, whereClause, new String[] { encodeId, name });
            cur.close();
        }

        // Non-custom entries are capped per dashboard by evicting the rows with the earliest time,
        // together with their files. Custom data is never evicted here; exceeding the volume only
        // sets the flag.
        if (isCustomData == false) {
            if (hasExceedMaxOfflineRecords(connectionId, name) == true) {
                Cursor cursor = findTheOldestCacheRequestOfDashboard(connectionId, name,num);
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String id2 = cursor.getString(cursor.getColumnIndex(KEY_ID));
                    if (id2!= null) {
                        // The stored id is already encoded, so it is passed on unchanged.
                        deleteOfflineCache(connectionId, name, id2, isCustomData);
                    }
                    String path2 = cursor.getString(cursor.getColumnIndex(FILEPATH));
                    if (path2 != null)
                        FileUtility.deleteFile(path2);
                }
                cursor.close();
            }
        }else{
        	if (hasExceedMaxLocalDataVolume(connectionId, name)==true)
        		EXCEEDMAXLOCALDATAVOLUME = true;
        }
        return path;
    }

    /*
     * Returns the file path of the cache entry matching the key, or null if
     * there is none. If several entries match, the last one is used.
     * @param name of the offline dashboard
     * @param connid
     * @param key
     * @param isCustomData
     * @return the file path
     */
    public String getOfflineCacheData(String name, long connid, String key, Boolean isCustomData) {
        int num = 0;
        if (isCustomData == true)
            num = 1;

        String encodeKey = utf8encoder(key);
        
        String countQuery = "SELECT *" + " FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = ?" + " AND " + KEY_CONNID + " ='" + connid + "'"
                + " AND " + KEY_NAME + " = ?" + " AND " + ISCUSTOMDATA + "= '" + num + "'";

        Cursor cur = MobiDbHelper.rawQuerySanitized(database, countQuery, new String[] { encodeKey, name });

        String path = null;
        // With duplicates, the last row in query order is used. The query has no ORDER BY.
        if (cur.getCount() == 1) {
            cur.moveToPosition(0);
        } else if (cur.getCount() > 1) {
            XCUtility.log(Log.DEBUG, "XCLOG", "MORE THAN ONE MATCHES,Return the last one", context);
            cur.moveToPosition(cur.getCount() - 1);
        } else {
            cur.close();
            return null;
        }

        path = cur.getString(cur.getColumnIndex(FILEPATH));
        cur.close();
        return path;
    }

    /*
     * 
     * update offline cache
     */
    public void updateOfflineCaches(String id, String columnValue, String columnName) {

        String url = ModiDataDbProvider.XCOFFLINE_CACHE_URI_PATH + "/" + id;
        ContentValues args = new ContentValues();
        args.put(columnName, columnValue);
        
        BaseConnection conn = ((MobiContext) (context.getApplicationContext())).getConnDtl();        
        long connId = conn != null ? conn.getId() : 0;
        
        // The id argument is matched against the name column. The connection comes from the
        // current connection detail, or 0 when there is none.
        String sqlQuery = KEY_NAME + "= ?" + " AND " + KEY_CONNID + " = ?";
        database.update(TABLE_NAME, args, sqlQuery, new String[]{id, String.valueOf(connId)});
    }

    /**
     * return a cursor of all offline caches of a connection, using a raw query
     * on the cache table
     * 
     * @return the cursor
     */

    public Cursor fetchAllOfflinedocs(long connid) {

        Cursor cursor = null;
        String sqlQuery = "SELECT *" + " FROM " + TABLE_NAME + " WHERE " + KEY_CONNID + " = " + connid;

        cursor = database.rawQuery(sqlQuery, null);

        return cursor;
    }

    /**
     * return a cursor query for a reader use Raw Query, from cache table
     * @return the cursor
     */
    public Cursor fetchOfflineCaches(long key) {
        Cursor cursor = null;
        String sqlQuery = "SELECT *" + " FROM " + TABLE_NAME + " WHERE " + KEY_ID + " = " + key;

        cursor = database.rawQuery(sqlQuery, null);
        if (cursor != null)
            cursor.moveToFirst();

        return cursor;
    }

    /**
     * delete the offline caches of a dashboard for a connection
     * 
     * @return true if any row was deleted
     */
    public boolean deleteOfflineCache(long connectionId, String name) {
        // Removes both custom and non-custom rows of the dashboard.
        String whereClause = KEY_NAME + "= ?" + " AND " + KEY_CONNID + " = ?";
        return database.delete(TABLE_NAME, whereClause, new String[]{name, String.valueOf(connectionId)}) > 0;
    }

    /**
     * delete OfflineDoc given connid,name,offline content key
     * 
     * @return the number of deleted rows
     */
    public int deleteOfflineCache(long connid, String name, String offlineContentKey, boolean isCustomData) {
        int num = 0;
        if (isCustomData == true)
            num = 1;
        
        // offlineContentKey is compared as stored, so it must already be URL encoded.
        String whereClause = KEY_NAME + "= ?" + " AND " + KEY_CONNID + " = ?" + " AND "
        		+ KEY_ID + " = ?" + " AND " + ISCUSTOMDATA + "= ?";
        return database.delete(TABLE_NAME, whereClause, 
        		new String[]{name, String.valueOf(connid), offlineContentKey, String.valueOf(num)});
    }

    /** delete all of Offline docs
     * 
     * 
     * @return the number of deleted rows
     */
    public int deleteOfflineCaches() {
    	// Removes the rows of every connection.
    	return database.delete(TABLE_NAME, null, null);
    }

    /**
     * delete the offline caches of a dashboard by name
     * 
     * @return the number of deleted rows
     */
    public int deleteOfflineCaches(String name) {
    	String whereClause = KEY_NAME + "= ?";
        return database.delete(TABLE_NAME, whereClause, new String[]{name});
    }

    /** 
     *  delete OfflineDoc by connection id 
     */
    public int deleteOfflineCachesByConnId(long id) {
    	String whereClause = KEY_CONNID + " = ?";
        return database.delete(TABLE_NAME, whereClause, new String[]{String.valueOf(id)});
    }

    /*
     * get offline cache by connection id 
     */
    public Cursor fetchOfflineCachesByConnId(long id) {
    	Cursor cursor = null;
        String sqlQuery = "SELECT *" + " FROM " + TABLE_NAME + " WHERE " + KEY_CONNID + " = " + id;
        cursor = database.rawQuery(sqlQuery, null);
        return cursor;
    }

    /**
     * Queries the offline content category provider for the cached documents.
     * 
     * @param selection the selection
     * @param sortOrder the sort order
     * @return the cursor
     */
    public Cursor fetchAllOfflineDocsByCategory(String selection, String sortOrder) {
        // Columns are qualified with the table name. DISTINCT applies to the whole projected row.
        String[] projection = { "DISTINCT XC_Offline_Cache.id",
                "XC_Offline_Cache.name",
                "XC_Offline_Cache.type",
                "XC_Offline_Cache.updatedAt",
                "XC_Offline_Cache.latestInstanceId",
                "XC_Offline_Cache.description",
                "XC_Offline_Cache.parent",
                "XC_Offline_Cache.owner",
                "XC_Offline_Cache.canvasHeight",
                "XC_Offline_Cache.canvasWidth",
                "XC_Offline_Cache.flashVars",
                "XC_Offline_Cache.thumbImg",
                "XC_Offline_Cache.updateFlag",
                "XC_Offline_Cache.downloadedAt" };

        String url = ModiDataDbProvider.OFFLINE_CONTENT_CATEGORY_URI_PATH;
        return context.getContentResolver().query(Uri.parse(url), projection, selection, null, sortOrder);
    }

}
