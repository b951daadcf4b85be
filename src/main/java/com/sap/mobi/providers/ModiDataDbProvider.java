/*
 * Serves document lists over content URIs backed by the SQLCipher database from MobiDbHelper, and
 * routes each call through one shared UriMatcher to the OnlineContent, OfflineContent,
 * SampleContent or XC_Offline_Cache table. onCreate must run first: it builds the authority from
 * the configured package name, fills in the public URI strings and registers every path with the
 * matcher, and query, insert, update and delete all depend on that. Queries on online documents
 * left-join the offline table for the connection held by the application context, so an online row
 * can carry its local copy. Each write notifies observers of the URI it was given, and query
 * cursors watch their own request URI.
 */
package com.sap.mobi.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.xml.biviewer.parsing.DefaultSettingsParser;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class ModiDataDbProvider extends ContentProvider {

    /**
     * Shared helper from MobiDbHelper.getInstance, set in onCreate; writes go through its writable
     * handle and reads through its readable one.
     */
    private MobiDbHelper mDb;
    // used for the UriMatcher
    private static final int ONLINE_DOCUMENT_LIST = 1;
    /**
     * Each *_ITEM code is its list code plus one and matches the list path followed by exactly one
     * more segment of any text.
     */
    private static final int ONLINE_DOCUMENT_LIST_ITEM = 2;
    private static final int ONLINE_DOCUMENT_BY_CATEGORY_LIST = 3;
    private static final int ONLINE_DOCUMENT_BY_CATEGORY_LIST_ITEM = 4;
    private static final int ONLINE_DOCUMENT_BY_AUTH_LIST = 5;
    private static final int ONLINE_DOCUMENT_BY_AUTH_LIST_ITEM = 6;
    private static final int OFFLINE_DOCUMENT_LIST = 7;
    private static final int OFFLINE_DOCUMENT_LIST_ITEM = 8;
    private static final int OFFLINE_DOCUMENT_BY_CATEGORY_LIST = 9;
    private static final int OFFLINE_DOCUMENT_BY_CATEGORY_LIST_ITEM = 10;
    private static final int OFFLINE_DOCUMENT_BY_AUTH_LIST = 11;
    private static final int OFFLINE_DOCUMENT_BY_AUTH_LIST_ITEM = 12;
    private static final int SAMPLE_DOCUMENT_LIST = 13;
    private static final int SAMPLE_DOCUMENT_LIST_ITEM = 14;
    /**
     * Only code without an item form; insert and query accept it, while getType, update and delete
     * reject it with IllegalArgumentException.
     */
    private static final int XCOFFLINE_DOCUMENT_CACHE = 15;
    /**
     * Null until onCreate sets it to the configured package name plus ".docsprovider"; the path
     * fields below are likewise filled only in onCreate.
     */
    private static String AUTHORITY;

    private static String XCOFFLINE_CACHE;

    private static String SAMPLE_BASE_PATH;

    private static String BASE_PATH;

    private static String ONLINE_BASE_PATH;

    private static String OFFLINE_BASE_PATH;

    private static String ONLINE_CATEGORY_BASE_PATH;

    private static String ONLINE_AUTHOR_BASE_PATH;

    private static String OFFLINE_CATEGORY_BASE_PATH;

    private static String OFFLINE_AUTHOR_BASE_PATH;

    public static String CONTENT_URI_PATH = "content://" + AUTHORITY + "/" + BASE_PATH;
    public static String ONLINE_CONTENT_URI_PATH = "content://" + AUTHORITY + "/" + ONLINE_BASE_PATH;
    public static String ONLINE_CONTENT_CATEGORY_URI_PATH = "content://" + AUTHORITY + "/" + ONLINE_CATEGORY_BASE_PATH;
    public static String ONLINE_CONTENT_AUTHOR_URI_PATH = "content://" + AUTHORITY + "/" + ONLINE_AUTHOR_BASE_PATH;
    public static String OFFLINE_CONTENT_URI_PATH = "content://" + AUTHORITY + "/" + OFFLINE_BASE_PATH;
    public static String XCOFFLINE_CACHE_URI_PATH = "content://" + AUTHORITY + "/" + XCOFFLINE_CACHE;
    public static String OFFLINE_CONTENT_CATEGORY_URI_PATH = "content://" + AUTHORITY + "/" + OFFLINE_CATEGORY_BASE_PATH;
    public static String OFFLINE_CONTENT_AUTHOR_URI_PATH = "content://" + AUTHORITY + "/" + OFFLINE_AUTHOR_BASE_PATH;
    public static String SAMPLE_CONTENT_URI_PATH = "content://" + AUTHORITY + "/" + SAMPLE_BASE_PATH;

    /**
     * Returned by getType; a list code and its item code map to the same type string.
     */
    public static final String CONTENT_TYPE_ONLINE_DOCUMENT_LIST = "sap.mobi.documents.online";
    public static final String CONTENT_TYPE_ONLINE_DOCUMENT_BY_CATEOGRY_LIST = "sap.mobi.documents.online_cat";
    public static final String CONTENT_TYPE_ONLINE_DOCUMENT_BY_AUTHOR_LIST = "sap.mobi.documents.online_auth";
    public static final String CONTENT_TYPE_OFFLINE_DOCUMENT_LIST = "sap.mobi.documents.offline";
    public static final String CONTENT_TYPE_OFFLINE_DOCUMENT_BY_CATEGORY_LIST = "sap.mobi.documents.offline_cat";
    public static final String CONTENT_TYPE_OFFLINE_DOCUMENT_BY_AUTHOR_LIST = "sap.mobi.documents.offline_auth";
    public static final String CONTENT_TYPE_SAMPLE_DOCUMENT_LIST = "sap.mobi.documents.sample";

    /**
     * Static, so the registrations made in onCreate are shared by every instance of the class.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * Deletes only from OnlineContent or OfflineContent; any other URI throws before anything is
     * removed or notified.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        String id;
        String table;
        String strfilter;
        SQLiteDatabase sqlDB = mDb.getMyWritableDatabase();

        switch (sUriMatcher.match(uri)) {
            case ONLINE_DOCUMENT_LIST:
                table = "OnlineContent";
                // A null selection removes every row of the table.
                rowsDeleted = sqlDB.delete(table, selection, selectionArgs);
                break;
            case ONLINE_DOCUMENT_LIST_ITEM:
                id = uri.getPathSegments().get(2);
                table = "OnlineContent";
                strfilter = "";
                // The caller's selection is kept in parentheses and ANDed after the id test, so
                // its ? placeholders still bind to selectionArgs; an empty selection leaves the id
                // test alone.
                if (!TextUtils.isEmpty(selection)) {
                    strfilter = " AND (" + selection + ")";
                }
                rowsDeleted = sqlDB.delete(table, "id"
                        + " = " + DatabaseUtils.sqlEscapeString(id) + strfilter, selectionArgs);
                break;
            case OFFLINE_DOCUMENT_LIST:
                table = "OfflineContent";
                rowsDeleted = sqlDB.delete(table, selection, selectionArgs);
                break;
            case OFFLINE_DOCUMENT_LIST_ITEM:
                id = uri.getPathSegments().get(2);
                table = "OfflineContent";
                strfilter = "";
                if (!TextUtils.isEmpty(selection)) {
                    strfilter = " AND (" + selection + ")";
                }
                rowsDeleted = sqlDB.delete(table, "id"
                        + " = " + DatabaseUtils.sqlEscapeString(id) + strfilter, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Reached only after a matched branch; cursors returned by query on this URI are told to
        // reload.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Exposes the readable database directly, bypassing URI matching and change notification.
     */
    public SQLiteDatabase getDbHandle() {
        return mDb.getMyReadableDatabase();
    }

    @Override
    public String getType(Uri uri) {
        // XCOFFLINE_DOCUMENT_CACHE and unmatched URIs fall through to the default branch and
        // throw.
        switch (sUriMatcher.match(uri)) {
            case ONLINE_DOCUMENT_LIST:
            case ONLINE_DOCUMENT_LIST_ITEM:
                return CONTENT_TYPE_ONLINE_DOCUMENT_LIST;
            case ONLINE_DOCUMENT_BY_CATEGORY_LIST:
            case ONLINE_DOCUMENT_BY_CATEGORY_LIST_ITEM:
                return CONTENT_TYPE_ONLINE_DOCUMENT_BY_CATEOGRY_LIST;
            case ONLINE_DOCUMENT_BY_AUTH_LIST:
            case ONLINE_DOCUMENT_BY_AUTH_LIST_ITEM:
                return CONTENT_TYPE_ONLINE_DOCUMENT_BY_AUTHOR_LIST;

            case OFFLINE_DOCUMENT_LIST:
            case OFFLINE_DOCUMENT_LIST_ITEM:
                return CONTENT_TYPE_OFFLINE_DOCUMENT_LIST;
            case OFFLINE_DOCUMENT_BY_CATEGORY_LIST:
            case OFFLINE_DOCUMENT_BY_CATEGORY_LIST_ITEM:
                return CONTENT_TYPE_OFFLINE_DOCUMENT_BY_CATEGORY_LIST;
            case OFFLINE_DOCUMENT_BY_AUTH_LIST:
            case OFFLINE_DOCUMENT_BY_AUTH_LIST_ITEM:
                return CONTENT_TYPE_OFFLINE_DOCUMENT_BY_AUTHOR_LIST;

            case SAMPLE_DOCUMENT_LIST:
            case SAMPLE_DOCUMENT_LIST_ITEM:
                return CONTENT_TYPE_SAMPLE_DOCUMENT_LIST;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = null;
        // Only list URIs are accepted; an item URI such as .../documents/online/42 throws the
        // first exception.
        int uriType = sUriMatcher.match(uri);
        switch (uriType) {
            case ONLINE_DOCUMENT_LIST:
                table = "OnlineContent";
                break;
            case OFFLINE_DOCUMENT_LIST:
                table = "OfflineContent";
                break;
            case SAMPLE_DOCUMENT_LIST:
                table = "SampleContent";
                break;
            case XCOFFLINE_DOCUMENT_CACHE:
                table = "XC_Offline_Cache";
                break;
            default:
                throw new IllegalArgumentException("[Insert](01)Unknown URI: " + uri);
        }
        SQLiteDatabase sqlDB = mDb.getMyWritableDatabase();

        // Returns the new row id, or -1 when the row cannot be written.
        long id = sqlDB.insert(table, null, values);
        // On success the id is appended, e.g. .../documents/offline becomes
        // .../documents/offline/7, and observers of that new URI are notified; a failed insert
        // reaches the second exception instead.
        if (id > 0) {
            Uri retUri = ContentUris.withAppendedId(uri, id);
            getContext().getContentResolver().notifyChange(retUri, null);
            return retUri;
        }
        throw new IllegalArgumentException("[Insert](02)Unknown URI: " + uri);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        mDb = MobiDbHelper.getInstance(context);
        // For a setting value x.y the authority becomes x.y.docsprovider.
        String packageName = DefaultSettingsParser.getInstance(getContext()).getDefinedDefaultValue("feature.package.name");
        AUTHORITY = packageName + ".docsprovider";
        BASE_PATH = "documents";
        ONLINE_BASE_PATH = BASE_PATH + "/online";
        ONLINE_CATEGORY_BASE_PATH = BASE_PATH + "/online_cat";
        ONLINE_AUTHOR_BASE_PATH = BASE_PATH + "/online_auth";
        OFFLINE_BASE_PATH = BASE_PATH + "/offline";
        XCOFFLINE_CACHE = BASE_PATH + "/offline_xc_cache";
        OFFLINE_CATEGORY_BASE_PATH = BASE_PATH + "/offline_cat";
        OFFLINE_AUTHOR_BASE_PATH = BASE_PATH + "/offline_auth";
        SAMPLE_BASE_PATH = BASE_PATH + "/sample";

        // Rebuilds the public URI strings now that AUTHORITY is known; they must stay in step with
        // the paths registered below.
        CONTENT_URI_PATH = "content://" + AUTHORITY + "/documents";
        ONLINE_CONTENT_URI_PATH = "content://" + AUTHORITY + "/documents/online";
        ONLINE_CONTENT_CATEGORY_URI_PATH = "content://" + AUTHORITY + "/documents/online_cat";
        ONLINE_CONTENT_AUTHOR_URI_PATH = "content://" + AUTHORITY + "/documents/online_auth";
        OFFLINE_CONTENT_URI_PATH = "content://" + AUTHORITY + "/documents/offline";
        XCOFFLINE_CACHE_URI_PATH = "content://" + AUTHORITY + "/documents/offline_xc_cache";
        OFFLINE_CONTENT_CATEGORY_URI_PATH = "content://" + AUTHORITY + "/documents/offline_cat";
        OFFLINE_CONTENT_AUTHOR_URI_PATH = "content://" + AUTHORITY + "/documents/offline_auth";
        SAMPLE_CONTENT_URI_PATH = "content://" + AUTHORITY + "/documents/sample";

        sUriMatcher.addURI(AUTHORITY, ONLINE_BASE_PATH, ONLINE_DOCUMENT_LIST);
        sUriMatcher.addURI(AUTHORITY, ONLINE_BASE_PATH + "/*",
                ONLINE_DOCUMENT_LIST_ITEM);

        sUriMatcher.addURI(AUTHORITY, ONLINE_CATEGORY_BASE_PATH,
                ONLINE_DOCUMENT_BY_CATEGORY_LIST);
        sUriMatcher.addURI(AUTHORITY, ONLINE_CATEGORY_BASE_PATH + "/*",
                ONLINE_DOCUMENT_BY_CATEGORY_LIST_ITEM);

        sUriMatcher.addURI(AUTHORITY, ONLINE_AUTHOR_BASE_PATH,
                ONLINE_DOCUMENT_BY_AUTH_LIST);
        sUriMatcher.addURI(AUTHORITY, ONLINE_AUTHOR_BASE_PATH + "/*",
                ONLINE_DOCUMENT_BY_AUTH_LIST_ITEM);

        /* Offline docs */
        sUriMatcher.addURI(AUTHORITY, OFFLINE_BASE_PATH, OFFLINE_DOCUMENT_LIST);
        sUriMatcher.addURI(AUTHORITY, XCOFFLINE_CACHE, XCOFFLINE_DOCUMENT_CACHE);
        sUriMatcher.addURI(AUTHORITY, OFFLINE_BASE_PATH + "/*",
                OFFLINE_DOCUMENT_LIST_ITEM);

        sUriMatcher.addURI(AUTHORITY, OFFLINE_CATEGORY_BASE_PATH,
                OFFLINE_DOCUMENT_BY_CATEGORY_LIST);
        sUriMatcher.addURI(AUTHORITY, OFFLINE_CATEGORY_BASE_PATH + "/*",
                OFFLINE_DOCUMENT_BY_CATEGORY_LIST_ITEM);

        sUriMatcher.addURI(AUTHORITY, OFFLINE_AUTHOR_BASE_PATH,
                OFFLINE_DOCUMENT_BY_AUTH_LIST);
        sUriMatcher.addURI(AUTHORITY, OFFLINE_AUTHOR_BASE_PATH + "/*",
                OFFLINE_DOCUMENT_BY_AUTH_LIST_ITEM);

        // sample docs
        sUriMatcher.addURI(AUTHORITY, SAMPLE_BASE_PATH, SAMPLE_DOCUMENT_LIST);
        sUriMatcher.addURI(AUTHORITY, SAMPLE_BASE_PATH + "/*",
                SAMPLE_DOCUMENT_LIST_ITEM);

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Stays 0 when the application context holds no connection, so the joins below then match
        // only offline rows stored with connectionId 0.
        long connId = 0L;
        // The application context must be a MobiContext or this cast throws ClassCastException.
        BaseConnection connectionInfo = ((MobiContext) getContext().getApplicationContext()).getConnDtl();
        if (connectionInfo != null) {
            connId = connectionInfo.getId();
        }

        queryBuilder.setStrictProjectionMap(true);

        switch (sUriMatcher.match(uri)) {
            // The item code uses the same table setup; the trailing id segment is not read here,
            // so the caller's selection decides which rows come back.
            case ONLINE_DOCUMENT_LIST:
            case ONLINE_DOCUMENT_LIST_ITEM:
                // A left outer join keeps every online row; offline columns are filled only when a
                // copy exists for the current connection id and are null otherwise.
                queryBuilder.setTables("OnlineContent LEFT OUTER JOIN OfflineContent"
                        + " ON OnlineContent.id=OfflineContent.id"
                        + " AND OfflineContent.connectionId=" + connId);
                break;

            // Author and item variants read the plain table, and any filtering comes from the
            // caller's selection.
            case OFFLINE_DOCUMENT_LIST:
            case OFFLINE_DOCUMENT_LIST_ITEM:
            case OFFLINE_DOCUMENT_BY_AUTH_LIST:
            case OFFLINE_DOCUMENT_BY_AUTH_LIST_ITEM:
                queryBuilder.setTables("OfflineContent");
                break;

            case ONLINE_DOCUMENT_BY_AUTH_LIST:
            case ONLINE_DOCUMENT_BY_AUTH_LIST_ITEM:
                queryBuilder.setTables("OnlineContent");
                break;

            case ONLINE_DOCUMENT_BY_CATEGORY_LIST:
            case ONLINE_DOCUMENT_BY_CATEGORY_LIST_ITEM:

                // The comma joins form a cross product of the three tables, narrowed to matching
                // category rows only by the conditions appended to the selection below.
                queryBuilder
                        .setTables("CategoryInfo,DocCategoryInfo,OnlineContent"
                                + " LEFT JOIN OfflineContent"
                                + " ON OnlineContent.id=OfflineContent.id"
                                + " AND OfflineContent.connectionId=" + connId);

                // The join conditions are combined with the caller's selection, which is wrapped
                // in parentheses and may be empty.
                selection = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ")
                        + "OnlineContent.id=DocCategoryInfo.docId"
                                + " AND DocCategoryInfo.catId=CategoryInfo.Id";
                break;

            case OFFLINE_DOCUMENT_BY_CATEGORY_LIST:
            case OFFLINE_DOCUMENT_BY_CATEGORY_LIST_ITEM:

                queryBuilder
                        .setTables("CategoryInfo,DocCategoryInfo,OfflineContent");

                // Same wrapping as the online branch, e.g. selection "CategoryInfo.Id=?" becomes
                // "(CategoryInfo.Id=?) AND OfflineContent.id=DocCategoryInfo.docId AND
                // DocCategoryInfo.catId=CategoryInfo.Id".
                selection = (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ")
                        + "OfflineContent.id=DocCategoryInfo.docId"
                                + " AND DocCategoryInfo.catId=CategoryInfo.Id";
                break;

            case SAMPLE_DOCUMENT_LIST:
            case SAMPLE_DOCUMENT_LIST_ITEM:
                queryBuilder.setTables("SampleContent");
                break;
            case XCOFFLINE_DOCUMENT_CACHE:
                queryBuilder.setTables("XC_Offline_Cache");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // No grouping or having clause is passed; projection, selection arguments and sort order
        // come straight from the caller.
        Cursor cursor = queryBuilder.query(mDb.getMyReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);

        // Ties the cursor to the request URI, so a later notifyChange on that URI marks it for
        // reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Accepts the online list, the offline list and item URIs, and the sample item URI; every
     * other code, including the online item, throws.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        SQLiteDatabase sqlDB = mDb.getMyWritableDatabase();

        int rowsUpdated = 0;
        int uriType = sUriMatcher.match(uri);
        String id;
        String strfilter;
        switch (uriType) {
            case ONLINE_DOCUMENT_LIST:
                // A null selection updates every row in the table.
                rowsUpdated = sqlDB.update("OnlineContent",
                        values, selection, selectionArgs);
                break;
            case SAMPLE_DOCUMENT_LIST_ITEM:
                // Same id extraction as delete: .../documents/sample/5 updates only the
                // SampleContent row whose id is '5', further narrowed by any selection.
                id = uri.getPathSegments().get(2);
                strfilter = "";
                if (!TextUtils.isEmpty(selection)) {
                    strfilter = " AND (" + selection + ")";
                }
                rowsUpdated = sqlDB.update("SampleContent", values, "id=" + DatabaseUtils.sqlEscapeString(id)
                        + strfilter, selectionArgs);
                break;
            case OFFLINE_DOCUMENT_LIST:
                rowsUpdated = sqlDB.update("OfflineContent",
                        values, selection, selectionArgs);
                break;
            case OFFLINE_DOCUMENT_LIST_ITEM:
                id = uri.getPathSegments().get(2);
                strfilter = "";
                if (!TextUtils.isEmpty(selection)) {
                    strfilter = " AND (" + selection + ")";
                }
                rowsUpdated = sqlDB.update("OfflineContent", values, "id=" + DatabaseUtils.sqlEscapeString(id)
                        + strfilter, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
