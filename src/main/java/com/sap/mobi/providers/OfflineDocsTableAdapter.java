/*
 * Stores, finds, updates and removes offline-saved documents in the OfflineContent table. It works
 * through two routes: the application content resolver, with URIs taken from ModiDataDbProvider,
 * and a writable SQLCipher database handle that the constructor fetches once from the
 * application's MobiDbHelper. Many methods limit rows to one connection, using the current
 * connection detail from the application context, or 0 when there is none. The category-filtered
 * fetches query a category URI and add DISTINCT to the first column. They build a selection from a
 * caller clause plus either category exclusions or a category id and parent test, adding category
 * ids to the caller's bind args in placeholder order. Private helpers build the ContentValues for
 * inserts and updates, packing additional properties into one docAddtnlProps string of key:=:value
 * pairs joined by '|'.
 */
package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.document.models.DocumentDetail;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Each instance holds its own database reference; the constructor opens it, so every method can
 * use the direct database route right away.
 */
public class OfflineDocsTableAdapter implements IDocumentsTable {

    /**
     * Tag for debugging Purposes
     */
    private String TAG = "OfflineDocsTableAdapter";
    /**
     * Table name of SQLite database
     */
    public static final String TABLE_NAME = "OfflineContent";
    /**
     * Context
     */
    private Context context;
    /**
     * Key Values for column name in database
     */
    public static final String KEY_NAME = "name";

    /**
     * Set once by open() and used by every direct query, update and delete; isDBavailable reports
     * whether it is non-null.
     */
    private SQLiteDatabase database;
    /**
     * Taken from the application context in open(), so every adapter uses that shared helper
     * rather than creating its own.
     */
    private MobiDbHelper dbHelper = null;

    /**
     * Constructor of class
     *
     * @param context
     */
    public OfflineDocsTableAdapter(Context context) {
        // The context must be stored before open(), because open() reads its application context,
        // which must be a MobiContext or the cast throws ClassCastException.
        this.context = context;
        open();
    }

    public void close() {
    }

    /**
     * Inserts through the content resolver, not the direct database, storing the given connId as
     * connectionId rather than the current connection's id.
     */
    public void createOfflinedocs(DocumentDetail docDetail, long connId) {
        ContentValues initialValues = createContentValues(docDetail, connId);
        String sOfflineDbUriPath = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH;
        Uri uri = Uri.parse(sOfflineDbUriPath);
        context.getContentResolver().insert(uri, initialValues);
    }

    /**
     * This function will delete all offline saved artifacts.
     */
    public int deleteOfflinedocs() {
        return database.delete(TABLE_NAME, null, null);
    }

    /**
     * Deletes, for the current connection only, every document whose id appears in the
     * comma-separated sDocIds; returns the resolver's deleted-row count.
     */
    public int deleteOfflinedocs(String sDocIds) {
        String sOfflineDbUriPath = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH;
        BaseConnection baseConn = ((MobiContext) context.getApplicationContext()).getConnDtl();
        // Falls back to connection 0 when the application has no current connection, so only rows
        // saved under id 0 can match.
        long connInfo = 0;
        if (baseConn != null) {
            connInfo = baseConn.getId();
        }
        // Example: sDocIds "'a','b'" with connection 7 gives ids [a, b], selection "id IN (?,?)
        // AND connectionId = ?" and args [a, b, 7].
        List<String> idList = splitIdList(sDocIds);
        String selectString = "id IN (" + placeholders(idList.size()) + ") AND connectionId = ?";
        // The connection id is appended only after the placeholder count is taken, so it binds to
        // the trailing connectionId placeholder rather than becoming another id.
        idList.add(String.valueOf(connInfo));
        String[] args = idList.toArray(new String[idList.size()]);

        Uri uri = Uri.parse(sOfflineDbUriPath);

        return context.getContentResolver().delete(uri, selectString, args);
    }

    /**
     * This function will delete a single row being specified by rowIndex
     *
     * @param rowIndex
     * @return
     */
    public boolean deleteOfflinedocs(long rowIndex) {

        // Matches the id alone, so a document saved under several connections loses its row for
        // each of them.
        String where = "id= ?";
        String[] args = {String.valueOf(rowIndex)};

        int retVal = database.delete(TABLE_NAME, where, args);

        // True when at least one row was removed, false when no row had that id.
        return (retVal > 0);
    }

    /**
     * Removes the documents from OfflineContent table for a single connId.
     *
     * @param connId
     * @return
     */
    public int deleteOfflinedocsByConnId(long connId) {
        // Removes every offline row saved for connId, whatever the current connection is, and
        // returns the resolver's count.
        String sOfflineDbUriPath = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH;
        String where = "connectionId= ?";
        String[] args = {String.valueOf(connId)};
        Uri uri = Uri.parse(sOfflineDbUriPath);
        return context.getContentResolver().delete(uri, where, args);
    }

    /**
     * delete artifacts for all connection deletes all artifacts whose ID's are
     * passed here
     *
     * @param sDocIds
     * @return
     */
    public int deleteOfflinedocsAllConnection(String sDocIds) {
        // Same id parsing as the connection-scoped overload, but with no connectionId term, so
        // matching ids are removed for all connections.
        String sOfflineDbUriPath = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH;
        List<String> idList = splitIdList(sDocIds);
        String selectString = "id IN (" + placeholders(idList.size()) + ")";
        String[] args = idList.toArray(new String[idList.size()]);
        Uri uri = Uri.parse(sOfflineDbUriPath);
        return context.getContentResolver().delete(uri, selectString, args);
    }

    // Splits a comma separated id list, where ids may be wrapped in single quotes
    private static List<String> splitIdList(String sDocIds) {
        // Null input yields an empty list, which placeholders turns into an empty IN list.
        List<String> ids = new ArrayList<String>();
        if (sDocIds == null) {
            return ids;
        }
        // Example: "'x,y', z" yields [x,y] and [z]: the comma inside quotes is kept, and the space
        // outside quotes is dropped.
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < sDocIds.length(); i++) {
            char c = sDocIds.charAt(i);
            if (c == '\'') {
                // Inside a quoted id, two quotes in a row become one literal quote and the second
                // is skipped, so "'o''k'" yields o'k.
                if (quoted && i + 1 < sDocIds.length() && sDocIds.charAt(i + 1) == '\'') {
                    current.append('\'');
                    i++;
                } else {
                    // Any other quote only flips the quoted state and is never copied into the id.
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                // A comma ends an id only outside quotes, so empty fields survive: "a,,b" gives a,
                // an empty id, and b.
                ids.add(current.toString());
                current.setLength(0);
            } else if (quoted || !Character.isWhitespace(c)) {
                current.append(c);
            }
        }
        // The last id is always added, even when empty, so "" gives one empty id and "a," gives a
        // and an empty id.
        ids.add(current.toString());
        return ids;
    }

    /**
     * Builds count comma-separated question marks for an IN list: 3 gives "?,?,?", 0 gives an
     * empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Returns the distinct owners of one connection's offline documents, sorted by owner; for
     * example, ascending true gives the order "owner ASC".
     */
    public Cursor fetchAllDistinctAuthor(boolean ascending, long connId) {
        String sOrder = "owner "
                + ((ascending == true) ? "ASC" : "DESC");
        String sSelectionString = "connectionId= ?";
        String[] sSelectionArgs = {String.valueOf(connId)};
        // DISTINCT is placed in the projection itself, so the SELECT the provider builds returns
        // each owner only once.
        String[] columnToReturn = {"DISTINCT owner"};
        String sOfflineContentAuthorUriPath = ModiDataDbProvider.OFFLINE_CONTENT_AUTHOR_URI_PATH;
        Cursor cursor = context.getContentResolver()
                .query(Uri.parse(sOfflineContentAuthorUriPath), columnToReturn, sSelectionString,
                        sSelectionArgs, sOrder);
        return cursor;
    }

    /**
     * Same as the author query but over type, and it also reads through the author URI path.
     */
    public Cursor fetchAllDistinctType(boolean ascending, long connId) {
        String sOrder = "type " + ((ascending == true) ? "ASC" : "DESC");
        String sSelectionString = "connectionId= ?";
        String[] sSelectionArgs = {String.valueOf(connId)};
        String[] columnToReturn = {"DISTINCT type"};
        String sOfflineContentAuthorUriPath = ModiDataDbProvider.OFFLINE_CONTENT_AUTHOR_URI_PATH;
        Cursor cursor = context.getContentResolver()
                .query(Uri.parse(sOfflineContentAuthorUriPath), columnToReturn, sSelectionString,
                        sSelectionArgs, sOrder);
        return cursor;
    }

    /**
     * In the category URI queries, orderBy is a WHERE fragment ANDed into the selection, while
     * sort is what the resolver gets as the order clause.
     */
    public Cursor fetchAllOfflineDocs(String orderBy, String sort, int categoryId, String[] args) {
        String sOfflineDbUriPath = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH;
        String selectionString = null;
        final String[] columnToReturn = {TABLE_NAME + ".id",
                TABLE_NAME + ".name",
                TABLE_NAME + ".type",
                TABLE_NAME + ".updatedAt",
                TABLE_NAME + ".latestInstanceId",
                TABLE_NAME + ".description",
                TABLE_NAME + ".parent",
                TABLE_NAME + ".owner",
                TABLE_NAME + ".canvasHeight",
                TABLE_NAME + ".canvasWidth",
                TABLE_NAME + ".flashVars",
                TABLE_NAME + ".docAddtnlProps",
                TABLE_NAME + ".thumbImg",
                TABLE_NAME + ".updateFlag",
                TABLE_NAME + ".imageURL",
                TABLE_NAME + ".hyperlink",
                TABLE_NAME + ".downloadedAt"};

        Uri uri = null;
        // A categoryId of -1 means no single category: two fixed category ids are excluded and the
        // caller's args are passed on unchanged, so they must match the placeholders in orderBy.
        if (categoryId == -1) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            uri = Uri.parse(ModiDataDbProvider.OFFLINE_CONTENT_CATEGORY_URI_PATH);
            // Adding DISTINCT to the first column makes the whole projection a SELECT DISTINCT, so
            // identical result rows from the category query appear once.
            columnToReturn[0] = "DISTINCT " + columnToReturn[0];

            List<String> list = new ArrayList<String>();
            // args must be non-null in both branches, because the for-each loop reads it.
            for (String string : args) { list.add(string);}

            selectionString = " CategoryInfo.Id !=  -777 AND CategoryInfo.Id != -999 ";
            // Here the caller clause comes after the exclusions; the author, date and type
            // variants put it first.
            if (orderBy != null) selectionString = selectionString + " AND " + orderBy;

            args  = list.toArray(new String[list.size()]);

        } else {
            uri = Uri.parse(ModiDataDbProvider.OFFLINE_CONTENT_CATEGORY_URI_PATH);
            columnToReturn[0] = "DISTINCT " + columnToReturn[0];
            // Matches documents in the category itself or in its direct child categories, through
            // the Parent column.
            selectionString = "(CategoryInfo.Id= ? OR CategoryInfo.Parent= ?)";
            String[] tmp = {String.valueOf(categoryId), String.valueOf(categoryId)};

            List<String> list = new ArrayList<String>();
            for (String string : args) {list.add(string);}
            // Category ids go after the caller's args to match the clause order below. Example:
            // args [x], categoryId 5 gives [x, 5, 5]. With orderBy null only the two category
            // placeholders remain, so args should then be empty.
            for (String string : tmp)  {list.add(string);}
            args  = list.toArray(new String[list.size()]);
            if (orderBy != null) {
                selectionString = orderBy + " AND (CategoryInfo.Id= ? OR CategoryInfo.Parent= ?)";
            }
        }

        Cursor cursor = context.getContentResolver().query(uri, columnToReturn, selectionString, args, sort);
        return cursor;
    }

    /**
     * Same shape as fetchAllOfflineDocs, but the later columns are unqualified, and the caller
     * clause is placed before the category test.
     */
    public Cursor fetchAllOfflineDocsByAuthor(String orderBy, int categoryId, String sort, String[] args) {
        String sOfflineDbUriPath = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH;
        String selectionString = null;

        final String[] columnToReturn = {TABLE_NAME + ".id",
                TABLE_NAME + ".name",
                TABLE_NAME + ".type",
                TABLE_NAME + ".updatedAt",
                TABLE_NAME + ".latestInstanceId",
                TABLE_NAME + ".description",
                TABLE_NAME + ".parent",
                TABLE_NAME + ".owner",
                "thumbImg",
                "imageURL", "canvasHeight",
                "canvasWidth", "flashVars",
                "docAddtnlProps",
                "updateFlag",
                "downloadedAt",
                "hyperlink"};

        Uri uri = null;
        if (categoryId == -1) {
            uri = Uri.parse(ModiDataDbProvider.OFFLINE_CONTENT_CATEGORY_URI_PATH);
            columnToReturn[0] = "DISTINCT " + columnToReturn[0];

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

            List<String> list = new ArrayList<String>();
            for (String string : args) {list.add(string);}

            selectionString = " CategoryInfo.Id !=  -777 AND CategoryInfo.Id != -999 ";
            if (orderBy != null) selectionString = orderBy + " AND " + selectionString;

            args  = list.toArray(new String[list.size()]);

        } else {
            uri = Uri.parse(ModiDataDbProvider.OFFLINE_CONTENT_CATEGORY_URI_PATH);
            columnToReturn[0] = "DISTINCT " + columnToReturn[0];
            // orderBy is concatenated as is, so callers pass a non-null clause when a category id
            // is given.
            selectionString = orderBy + " AND (CategoryInfo.Id= ? OR CategoryInfo.Parent= ?)";

            // Category ids follow the caller's args, matching the two placeholders that come after
            // orderBy.
            String[] tmp = {String.valueOf(categoryId), String.valueOf(categoryId)};
            List<String> list = new ArrayList<String>();
            for (String string : args) { list.add(string); }
            for (String string : tmp)  { list.add(string); }
            args  = list.toArray(new String[list.size()]);
        }
        return context.getContentResolver().query(uri, columnToReturn, selectionString, args, sort);
    }

    /**
     * Fetches documents across all categories, with no exclusions. orderBy, when given, is the
     * entire WHERE clause, and no args are bound, so it must hold literal values, not
     * placeholders.
     */
    public Cursor fetchAllOfflineDocsByCategory(String orderBy, String sort) {

        final String[] columnToReturn = {"DISTINCT " + TABLE_NAME + ".id",
                TABLE_NAME + ".name",
                TABLE_NAME + ".type",
                TABLE_NAME + ".updatedAt",
                TABLE_NAME + ".latestInstanceId",
                TABLE_NAME + ".description",
                TABLE_NAME + ".parent",
                TABLE_NAME + ".owner",
                TABLE_NAME + ".imageURL",
                TABLE_NAME + ".canvasHeight",
                TABLE_NAME + ".canvasWidth",
                TABLE_NAME + ".flashVars",
                TABLE_NAME + ".docAddtnlProps",
                TABLE_NAME + ".thumbImg",
                TABLE_NAME + ".updateFlag",
                TABLE_NAME + ".downloadedAt",
                TABLE_NAME + ".hyperlink"};

        Uri uri = null;

        uri = Uri.parse(ModiDataDbProvider.OFFLINE_CONTENT_CATEGORY_URI_PATH);

        String whereClause = null;
        if (orderBy != null) {
            whereClause = orderBy;
        }

        Cursor cursor = context.getContentResolver().query(uri, columnToReturn, whereClause, null, sort);
        return cursor;
    }

    /**
     * Unlike the other category fetches, this one binds no args; every value must already be
     * written into the selection.
     */
    public Cursor fetchAllOfflineDocsByDate(String orderBy, String sort, int categoryId) {
        String sOfflineDbUriPath = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH;
        String selectionString = null;
        final String[] columnToReturn = {TABLE_NAME + ".id",
                TABLE_NAME + ".name",
                TABLE_NAME + ".type",
                TABLE_NAME + ".updatedAt",
                TABLE_NAME + ".latestInstanceId",
                TABLE_NAME + ".description",
                TABLE_NAME + ".parent",
                TABLE_NAME + ".owner",
                TABLE_NAME + ".thumbImg",
                TABLE_NAME + ".canvasHeight",
                TABLE_NAME + ".canvasWidth",
                TABLE_NAME + ".flashVars",
                TABLE_NAME + ".docAddtnlProps",
                TABLE_NAME + ".updateFlag",
                TABLE_NAME + ".imageURL",
                TABLE_NAME + ".hyperlink",
                TABLE_NAME + ".downloadedAt"};

        Uri uri = null;
        if (categoryId == -1) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            uri = Uri.parse(ModiDataDbProvider.OFFLINE_CONTENT_CATEGORY_URI_PATH);
            columnToReturn[0] = "DISTINCT " + columnToReturn[0];

            selectionString = " CategoryInfo.Id !=  -777 AND CategoryInfo.Id != -999 ";
            if (orderBy != null) selectionString = orderBy + " AND " + selectionString;

        } else {
            uri = Uri.parse(ModiDataDbProvider.OFFLINE_CONTENT_CATEGORY_URI_PATH);
            columnToReturn[0] = "DISTINCT " + columnToReturn[0];
            // categoryId goes into the SQL as an integer literal. Example: 12 gives "orderBy AND
            // (CategoryInfo.Id=12 OR CategoryInfo.Parent=12)".
            selectionString = orderBy + " AND (CategoryInfo.Id=" + categoryId + " OR CategoryInfo.Parent="
                    + categoryId + ")";
        }
        return context.getContentResolver().query(uri, columnToReturn, selectionString, null, sort);
    }

    /**
     * Fetches the document with the given id for the current connection.
     *
     * @param rowIndex
     * @return Cursor
     */
    public Cursor fetchAllOfflineDocsByDocId(String rowIndex) {
        Cursor mCursor = null;
        BaseConnection baseConn = ((MobiContext) context.getApplicationContext()).getConnDtl();
        long connInfo = 0;
        if (baseConn != null) {
            connInfo = baseConn.getId();
        }
        // The document id is bound as an argument, while the connection id is written into the SQL
        // as a quoted literal.
        String buff = new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME).append(
                " WHERE id = ? AND connectionId = ").append("\'")
                .append(String.valueOf(connInfo)).append("\'").toString();
        mCursor = MobiDbHelper.rawQuerySanitized(database, buff, new String[]{rowIndex});

        if (mCursor != null) {
            // The cursor comes back on its first row; when no row matches, moveToFirst returns
            // false and the cursor stays empty.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * The -1 branch excludes the same two category ids as the other fetches and puts orderBy, when
     * present, in front of them.
     */
    public Cursor fetchAllOfflineDocsByType(String orderBy, int categoryId, String sort, String[] args) {
        String sOfflineDbUriPath = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH;

        String selectionString = null;

        final String[] columnToReturn = {TABLE_NAME + ".id",
                TABLE_NAME + ".name",
                TABLE_NAME + ".type",
                TABLE_NAME + ".updatedAt",
                TABLE_NAME + ".latestInstanceId",
                TABLE_NAME + ".description",
                TABLE_NAME + ".parent",
                TABLE_NAME + ".owner",
                "thumbImg",
                "imageURL", "canvasHeight",
                "canvasWidth", "flashVars",
                "docAddtnlProps",
                "updateFlag",
                "downloadedAt",
                "hyperlink"};

        Uri uri = null;

        if (categoryId == -1) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // the work offline flag is read but does not change the query
            pref.getBoolean("work_offline", false);
            uri = Uri.parse(ModiDataDbProvider.OFFLINE_CONTENT_CATEGORY_URI_PATH);
            columnToReturn[0] = "DISTINCT " + columnToReturn[0];
            selectionString = " CategoryInfo.Id !=  -777 AND CategoryInfo.Id != -999 ";
            List<String> list = new ArrayList<String>();
            for (String string : args) {list.add(string);}

            if (orderBy != null) {
                // The exclusions are repeated here, not appended, so a non-null orderBy replaces
                // the selection set just above with orderBy followed by the exclusions.
                selectionString = orderBy + " AND  CategoryInfo.Id !=  -777 AND CategoryInfo.Id != -999 ";
            }

            args  = list.toArray(new String[list.size()]);

        } else {
            uri = Uri.parse(ModiDataDbProvider.OFFLINE_CONTENT_CATEGORY_URI_PATH);
            // The category id is bound twice, once for Id and once for Parent, after any args the
            // caller supplies for orderBy.
            String[] tmp = {String.valueOf(categoryId), String.valueOf(categoryId)};
            columnToReturn[0] = "DISTINCT " + columnToReturn[0];
            selectionString = orderBy +
                    " AND (CategoryInfo.Id= ? OR CategoryInfo.Parent= ?)";
            List<String> list = new ArrayList<String>();
            for (String string : args) { list.add(string); }
            for (String string : tmp)  { list.add(string); }
            args  = list.toArray(new String[list.size()]);
        }

        return context.getContentResolver().query(uri, columnToReturn, selectionString, args, sort);
    }

    /**
     * Fetches all rows of the OfflineContent table.
     *
     * @return Cursor
     */
    public Cursor fetchAllOfflinedocs() {
        // Returns every row for every connection, with the cursor left before the first row; the
        // caller must close it.
        Cursor mCursor = null;
        String buff = new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME).toString();
        mCursor = database.rawQuery(buff, null);

        return mCursor;
    }

    /**
     * This is the overloaded function of above one which will allow fetching
     * the data from OfflineContent table where connectionId matches with the
     * supplied connectionId.
     *
     * @param connectionId
     * @return Cursor
     */
    public Cursor fetchAllOfflinedocs(long connectionId) {
        // connectionId is written into the SQL as a numeric literal; the cursor is not moved, and
        // the caller closes it.
        Cursor mCursor = null;
        String buff = new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ")
                .append("connectionId").append(" = ").append(connectionId).toString();
        mCursor = database.rawQuery(buff, null);

        return mCursor;
    }

    /**
     * Returns the distinct category ids of the offline saved documents.
     *
     * @return Cursor
     */
    public Cursor fetchAllOfflinedocsWithJoinQuery() {
        // Joins OfflineContent to DocCategoryInfo on id = docId, so each category id is returned
        // once if it holds at least one offline document.
        Cursor mCursor = null;
        StringBuilder buff = new StringBuilder()
                .append("SELECT DISTINCT DocCategoryInfo.catId")
                .append(" FROM ")
                .append(TABLE_NAME)
                .append(',')
                .append("DocCategoryInfo")
                .append(" WHERE ")
                .append("id=docId");
        mCursor = database.rawQuery(buff.toString(), null);

        return mCursor;
    }

    /**
     * @param rowConnId
     * @return
     */
    public Cursor fetchConnIdFromDoc(String rowConnId) {
        // Matches ids that contain rowConnId anywhere; "ab" matches "xaby", and any % or _ in the
        // input also acts as a LIKE wildcard.
        Cursor mCursor = null;
        String buff = new StringBuilder()
                .append("SELECT * FROM ")
                .append(TABLE_NAME)
                .append(" WHERE ")
                .append("id")
                .append(" LIKE ?")
                .toString();
        mCursor = MobiDbHelper.rawQuerySanitized(database, buff, new String[]{"%" + rowConnId + "%"});

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * This is overloaded function, will return the list of documents for a
     * single connection ID
     *
     * @param connId
     * @return Cursor
     */
    public Cursor fetchOfflinedocsByConnId(long connId) {
        // Runs the same query as fetchAllOfflinedocs(long), leaving the cursor before the first
        // row.
        Cursor mCursor = null;
        String buff = new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ")
                .append("connectionId").append(" = ").append(connId).toString();
        mCursor = database.rawQuery(buff, null);

        return mCursor;
    }

    /**
     * This function will fetch a single row being specified by rowIndex
     *
     * @param rowIndex
     * @return Cursor
     */
    public Cursor fetchOfflinedocs(long rowIndex) {
        // Looks up by id alone across all connections; the numeric rowIndex is written into the
        // SQL, and the cursor comes back on its first row.
        Cursor mCursor = null;
        String buff = new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ")
                .append("id").append(" = ").append(rowIndex).toString();
        mCursor = database.rawQuery(buff, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Get the document name,if we pass document id
     *
     * @param rowIndex
     * @return String
     */
    public String getDocumentName(String rowIndex) {
        // Takes the name from the first row with that id, from any connection, and returns null
        // when no row matches.
        String buff = new StringBuilder()
                .append("SELECT name FROM ")
                .append(TABLE_NAME)
                .append(" WHERE ")
                .append("id")
                .append(" = ?").toString();

        Cursor c = MobiDbHelper.rawQuerySanitized(database, buff, new String[]{rowIndex});
        String val = null;
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int index = c.getColumnIndexOrThrow("name");
            val = c.getString(index);
        }
        // The cursor is closed here, so callers get only the string.
        if (c != null) {
            c.close();
        }
        return val;
    }

    /**
     * Get count of the documents from offline table.
     *
     * @return int
     */
    public int getDocumentsCount(String selection) {
        // Counts rows by running a full resolver query with the caller's selection and no args; a
        // null selection counts every row, and a null cursor gives 0.
        String sOfflineDbUriPath = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH;

        Cursor c = context.getContentResolver().query(Uri.parse(sOfflineDbUriPath), null, selection, null, null);

        if (c != null) {
            int i = c.getCount();
            c.close();

            return i;
        } else {
            return 0;
        }
    }

    /**
     * Get the personal view document name,if we pass document name
     *
     * @param docName
     * @return Boolean
     */
    public Boolean getPersonalViewDocumentName(String docName) {
        // True when any row, from any connection, has exactly this name; the result is never null.
        String buff = new StringBuilder()
                .append("SELECT * FROM ")
                .append(TABLE_NAME)
                .append(" WHERE ")
                .append("name")
                .append(" = ?").toString();

        Cursor c = MobiDbHelper.rawQuerySanitized(database, buff, new String[]{docName});
        if (c != null) {
            if (c.getCount() > 0) {
                c.close();
                return true;
            } else {
                c.close();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * This method will give you the flag if database was initialised properly,
     * if database isn't initialised it, then it will return you false, other
     * wise true.
     *
     * @param context
     * @return
     */
    public boolean isDBavailable(Context context) {
        // The context argument is not read; the result depends only on whether open() obtained a
        // database handle.
        return (database != null) ? true : false;
    }

    /**
     * With a current connection, matches its id as a quoted literal plus the bound document id;
     * with none, matches the document id across all connections. True when any row matches.
     */
    public boolean isDocAdded(String sDocId) {
        String sQuery = "SELECT * FROM " + TABLE_NAME + " WHERE ";
        BaseConnection baseConn = ((MobiContext) context.getApplicationContext()).getConnDtl();

        if (baseConn != null) {
            sQuery = sQuery + "connectionId" + " = " + "\'" + baseConn.getId() + "\'"
                    + " AND " + "id" + " = ?";
        } else {
            sQuery = sQuery + "id" + " = ? ";
        }
        Cursor doc = MobiDbHelper.rawQuerySanitized(database, sQuery, new String[]{sDocId});
        int cnt = 0;

        if (doc != null) {
            doc.moveToFirst();
            cnt = doc.getCount();
        }
        boolean isDocAdded = (cnt > 0) ? true : false;
        // The cursor is closed before returning, so only the boolean leaves this method.
        if (doc != null) {
            doc.close();
        }
        return isDocAdded;
    }

    /**
     * Executes a query on "OfflineContent" table and tries to search for rows
     * whose name contains the string passed as argument.
     *
     * @param docName - Input string
     * @return Cursor object
     */
    public Cursor serachDocumentNames(String docName) {
        Cursor mCursor = null;

        // The '%' on each side makes this a substring match; a null docName becomes the text
        // "%null%".
        String nameToused = '%' + docName + '%';
        String query = new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ")
                .append("name").append(" LIKE ").append("?").toString();
        mCursor = MobiDbHelper.rawQuerySanitized(database, query, new String[]{nameToused});

        // The cursor is returned on its first row when there is one, and the caller must close it.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * This is the overloaded method of above one where it will broader the
     * scope of query to include connection ID. This will give cursor for single
     * connection Id.
     *
     * @param docName
     * @param connId
     * @return Cursor
     */
    public Cursor serachDocumentNamesConnId(String docName, long connId) {
        Cursor mCursor = null;
        // Same substring search as serachDocumentNames, but with connId written into the SQL as a
        // quoted literal.
        String nameToused = '%' + docName + '%';
        String query = new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ")
                .append("name").append(" LIKE ").append("?").append(" AND ")
                .append("connectionId").append(" = ").append("\'").append(connId)
                .append("\'").toString();
        mCursor = MobiDbHelper.rawQuerySanitized(database, query, new String[]{nameToused});

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Will update the offline document's additional information will added to
     * it.
     *
     * @param content
     * @return
     */
    public long updateDocAddtnlProps(DocumentDetail content) {
        // TTL rule: with a connection, the document's TTL is kept only if it is not -1 and not
        // above the connection's offline storage TTL; otherwise the connection TTL is used.
        BaseConnection baseConn = ((MobiContext) context.getApplicationContext()).getConnDtl();
        int ttlValue = 0;

        if (baseConn != null) {
            // Example: connection TTL 30 and document TTL 10 give 10; document TTL 45 or -1 gives
            // 30. With no connection, the document TTL is used unchanged.
            if (baseConn.getOfflineStorageTTL() >= content.getTtlInfo() && content.getTtlInfo() != -1) {
                ttlValue = content.getTtlInfo();
            } else {
                ttlValue = baseConn.getOfflineStorageTTL();
            }

        } else {
            ttlValue = content.getTtlInfo();
        }
        ContentValues values = new ContentValues();
        // inbox documents (those with a sender) and snapshot artifacts keep all additional
        // properties, other documents only the ttl
        if (content.getSender() != null || content.isSnapshotArtifact()) {
            // The chosen TTL is written back into the caller's DocumentDetail first, because
            // putAddtnlDocProps reads it through getTtlInfo.
            content.setTtlInfo(ttlValue);
            putAddtnlDocProps(values, content);
        } else {
            // This replaces the whole docAddtnlProps value with the ttl pair alone, for example
            // "ttl:=:30", so any other stored keys are dropped.
            putAddtnlDocPropsTtl(values, ttlValue);
        }

        long connId = (baseConn != null) ? baseConn.getId() : 0;

        String sOfflineContentWhereClause = "id= ? AND connectionId = ?";
        String[] args = {content.getId(), String.valueOf(connId)};
        // Updates only the row for this id under the current connection, or connection 0, and
        // returns the number of rows changed.
        return database.update(TABLE_NAME, values, sOfflineContentWhereClause, args);
    }

    /**
     * Will update the double values to the details mobi database table. e.g.
     * update time etc.
     *
     * @param rowIndex
     * @param updatedAt
     * @param colName
     */
    public void updateOfflineDoc(String rowIndex, double updatedAt, String colName) {
        // colName is used directly as the column to write, so it must name a real OfflineContent
        // column; the row is matched by id and current connection.
        ContentValues values = updateValues(updatedAt, colName);
        BaseConnection baseConn = ((MobiContext) context.getApplicationContext()).getConnDtl();
        long connId = (baseConn != null) ? baseConn.getId() : 0;
        String sOfflineContentWhereClause = "id= ? AND connectionId = ?";
        String[] args = {rowIndex, String.valueOf(connId)};
        database.update(TABLE_NAME, values, sOfflineContentWhereClause, args);

    }

    /**
     * @param rowIndex
     * @param extra
     * @param colName
     */
    public void updateOfflineDoc(String rowIndex, String extra, String colName) {
        String sOfflineDbUriPath = ModiDataDbProvider.OFFLINE_CONTENT_URI_PATH + "/" + rowIndex;
        ContentValues values = new ContentValues();
        // Writes the string into the column named by colName; the update below goes straight to
        // the database, matched by id and current connection.
        values.put(colName, extra);
        BaseConnection baseConn = ((MobiContext) context.getApplicationContext()).getConnDtl();
        long connId = (baseConn != null) ? baseConn.getId() : 0;
        String sOfflineContentWhereClause = "id= ? AND connectionId = ?";
        String[] args = {rowIndex, String.valueOf(connId)};
        database.update(TABLE_NAME, values, sOfflineContentWhereClause, args);
    }

    /**
     * This is updating the details of the doc that we are having offline
     *
     * @param currentDoc
     * @return true is update successful, other wise false
     */
    public boolean updateOfflinedocs(DocumentDetail currentDoc) {
        // A null document changes nothing and reports false.
        if (currentDoc == null) {
            return false;
        }
        String strDate = currentDoc.getDownloadedAt();
        // documents of type 8 also store their hyperlink
        ContentValues values = null;
        // getType must be non-null here, since it is unboxed with intValue.
        if (currentDoc.getType().intValue() == 8) {
            // When downloadedAt is null, the overload without a date is chosen, so the stored
            // download date is left as it was instead of being cleared.
            if (strDate != null) {
                values = updateContentValues(strDate, currentDoc.getUpdateAt(), currentDoc.getThumbNail(),
                        currentDoc.getName(), currentDoc.getDesc(), currentDoc.getHyperlinkURL());

            } else {
                values = updateContentValues(currentDoc.getUpdateAt(), currentDoc.getThumbNail(),
                        currentDoc.getName(), currentDoc.getDesc(), currentDoc.getHyperlinkURL());
            }

        } else {
            if (strDate != null) {
                values = updateContentValues(strDate, currentDoc.getUpdateAt(), currentDoc.getThumbNail(),
                        currentDoc.getName(), currentDoc.getDesc());

            } else {
                values = updateContentValues(currentDoc.getUpdateAt(), currentDoc.getThumbNail(),
                        currentDoc.getName(), currentDoc.getDesc());
            }
        }

        // The row is matched by id alone, so every connection's copy of this document gets the
        // same values.
        String sOfflineContentWhereClause = "id= ?";
        String[] args = {String.valueOf(currentDoc.getId())};

        // True when at least one row was updated, false when no row has this id.
        return database.update(TABLE_NAME, values, sOfflineContentWhereClause, args) > 0;
    }

    /**
     * open the database
     *
     * @return
     */
    private OfflineDocsTableAdapter open() {
        // Called only from the constructor, so database is set before any other method runs.
        this.dbHelper = ((MobiContext) context.getApplicationContext()).getMobiDbHelper();
        database = dbHelper.getMyWritableDatabase();
        return this;
    }

    // Builds the row values for a new offline document
    private ContentValues createContentValues(DocumentDetail docDetail, long connId) {

        ContentValues initialValues = new ContentValues();

        // Builds the full row for an insert; unlike updateDocAddtnlProps, the additional
        // properties carry the document's own TTL, with no cap from the connection.
        initialValues.put("id", docDetail.getId());
        initialValues.put("name", docDetail.getName());
        initialValues.put("type", docDetail.getType());
        initialValues.put("updatedAt", docDetail.getUpdateAt());
        ArrayList<Integer> catIds = (ArrayList<Integer>) docDetail.getCatIds();
        putAddtnlDocProps(initialValues, docDetail);
        initialValues.put("latestInstanceId", docDetail.getInstanceId());
        initialValues.put("description", docDetail.getDesc());
        initialValues.put("parent", docDetail.getParent());
        initialValues.put("owner", docDetail.getOwner());
        initialValues.put("canvasWidth", docDetail.getCanvasWidth());
        initialValues.put("canvasHeight", docDetail.getCanvasHeight());
        initialValues.put("flashVars", docDetail.getFlashVars());

        initialValues.put("downloadedAt", docDetail.getDownloadedAt());
        // The connection id comes from the caller, not from the application's current connection.
        initialValues.put("connectionId", connId);
        initialValues.put("thumbImg", docDetail.getThumbNail());
        initialValues.put("downloadedAt", docDetail.getDownloadedAt());
        initialValues.put("imageURL", docDetail.getKeywords());
        initialValues.put("hyperlink", docDetail.getHyperlinkURL());
        return initialValues;
    }

    private void putAddtnlDocProps(ContentValues initialValues, DocumentDetail docDetail) {
        // Result format, example with no sender:
        // "isSnapshot:=:false|snapshotParentUniqueId:=:…|…|appVersionCode:=:…|ttl:=:30"; null
        // values become the text "null".
        String addtnlProps = "";
        // Only documents with a sender get the leading createdAt, sender, iid and read pairs.
        if (docDetail.getSender() != null) {
            addtnlProps +=
                    new StringBuilder().append("createdAt").append(":=:").append(docDetail.getCreatedAt())
                            .append("|").append("sender").append(":=:")
                            .append(docDetail.getSender()).append("|").append("iid").append(":=:")
                            .append(docDetail.getIid()).append("|").append("read")
                            .append(":=:").append(docDetail.getInboxDocViewed()).toString();
        }
        // The separator is added only after the sender block, so the string never starts with '|'.
        if (!addtnlProps.equals("")) {
            addtnlProps += "|";
        }
        addtnlProps +=
                new StringBuilder().append("isSnapshot")
                        .append(":=:").append(docDetail.isSnapshotArtifact()).append("|").toString();
        addtnlProps +=
                new StringBuilder().append("snapshotParentUniqueId").append(":=:")
                        .append(docDetail.getSnapshotParentUniqueId()).append("|").append("isUpdateSnapshotRequest")
                        .append(":=:").append(docDetail.isUpdateSnapshotRequest()).append("|").toString();
        addtnlProps += "instanceSnapshotParentUniqueId"
                + ":=:" + docDetail.getInstanceSnapshotParentUniqueId() + "|";
        addtnlProps += "snapshotParentDocName"
                + ":=:" + docDetail.getSnapshotParentDocName() + "|";
        addtnlProps += "snapshotDefaultRepotIndex"
                + ":=:" + docDetail.getReportIndex() + "|";
        addtnlProps += "isPVCreatedFromInstance"
                + ":=:" + docDetail.isSnapshotCreateFromInstance() + "|";
        addtnlProps += "appVersionCode"
                + ":=:" + docDetail.getAppVersionCode() + "|";
        // ttl is always the last pair and has no trailing '|'.
        addtnlProps += "ttl"
                + ":=:" + docDetail.getTtlInfo();
        initialValues.put("docAddtnlProps", addtnlProps);
    }

    private void putAddtnlDocPropsTtl(ContentValues initialValues, int ttl) {
        String addtnlProps = "";
        // Stores only the ttl pair, for example 30 gives "ttl:=:30", overwriting the whole
        // docAddtnlProps column.
        addtnlProps += "ttl"
                + ":=:" + ttl;
        initialValues.put("docAddtnlProps", addtnlProps);
    }

    // updated the values for Offline Content only
    private ContentValues updateContentValues(Double updatedate, byte[] thumbnail, String docName,
                                              String desc) {

        // This variant and the next leave out downloadedAt, so an update built from them keeps the
        // stored download date.
        ContentValues values = new ContentValues();
        values.put("updatedAt", updatedate);
        values.put("thumbImg", thumbnail);
        values.put("name", docName);
        values.put("description", desc);

        return values;
    }

    // updated the values for Offline Content only
    private ContentValues updateContentValues(Double updatedate, byte[] thumbnail, String docName,
                                              String desc, String hyperLink) {

        ContentValues values = new ContentValues();
        values.put("updatedAt", updatedate);
        values.put("thumbImg", thumbnail);
        values.put("name", docName);
        values.put("description", desc);
        // Only the type 8 path of updateOfflinedocs builds values with a hyperlink.
        values.put("hyperlink", hyperLink);

        return values;
    }

    // updated the values for Offline Content only
    private ContentValues updateContentValues(String date, Double updatedate, byte[] thumbnail,
                                              String docName, String desc) {

        ContentValues values = new ContentValues();
        // The date string is stored as given; updatedAt stays a Double in its own column.
        values.put("downloadedAt", date);
        values.put("updatedAt", updatedate);
        values.put("thumbImg", thumbnail);
        values.put("name", docName);
        values.put("description", desc);

        return values;
    }

    // updated the values for Offline Content only
    private ContentValues updateContentValues(String date, Double updatedate, byte[] thumbnail,
                                              String docName, String desc, String hyperLink) {

        ContentValues values = new ContentValues();
        values.put("downloadedAt", date);
        values.put("updatedAt", updatedate);
        values.put("thumbImg", thumbnail);
        values.put("name", docName);
        values.put("description", desc);
        // The fullest update: a new download date plus the hyperlink, used for type 8 documents
        // that have a date.
        values.put("hyperlink", hyperLink);

        return values;
    }

    private ContentValues updateValues(double updatedate, String key) {

        // Wraps one double under a caller-chosen column name; for example, ("updatedAt", 1.5)
        // gives {updatedAt=1.5}.
        ContentValues values = new ContentValues();
        values.put(key, Double.valueOf(updatedate));
        return values;
    }
}
