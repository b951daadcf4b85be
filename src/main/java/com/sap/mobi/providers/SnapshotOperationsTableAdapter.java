package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.Snapshot;
import com.sap.mobi.document.models.DocumentDetail;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * This class implements a Adapter/DAO to access the mobi database for the CRUD
 * operations on the Snapshot Operations Table
 * 
 */
public class SnapshotOperationsTableAdapter {

    private String TAG = "SnapshotOperationsTableAdapter";

    private MobiDbHelper dbHelper = null;
    private SQLiteDatabase database;
    private Context context;
    
    /**
     * Requires the application context to be a MobiContext; the constructor calls this so every
     * method can use the shared writable database.
     */
    private SnapshotOperationsTableAdapter open() {
        dbHelper = ((MobiContext) (context.getApplicationContext()))
                .getMobiDbHelper();
        database = dbHelper.getMyWritableDatabase();

        return this;
    }

    public void close() {
        // The database is shared through MobiDbHelper, so nothing is closed here.
    }

    public SnapshotOperationsTableAdapter(Context context) {
        this.context = context;
        open();
    }

    // ************************ TABLE and FIELD Constants
    public static final String TABLE_NAME = "snapshot_operations";
    public static final String CLIENT_TABLE_NAME = "snapshot_clientside_operations";

    // define some String Constants that represent Column Name Constants here
    public static final String KEY_SNAPSHOT_CONTENT_ID = "snapshot_Content_Id";
    public static final String KEY_REPORT_ID = "report_Id";
    public static final String KEY_BLOCK_ID = "block_Id";

    public static final String KEY_PARENT_CONTENT_ID = "parent_Content_Id";
    public static final String KEY_CONNECTION_ID = "connection_Id";
    public static final String KEY_USER_ID = "user_Id";
    public static final String KEY_NAME = "name";
    public static final String KEY_REQUEST_PARAM = "request_Param";
    public static final String KEY_RESPONSE_PARAM = "response_Param";
    public static final String KEY_TIMESTAMP = "timeStamp";
    public static final String KEY_REQUEST_INFORMATION = "request_Information";
    public static final String KEY_ADDITIONAL_INFO = "additional_Info";
    public static final String KEY_CLIENT_INFO = "client_info";

    public static final String KEY_UPDATE_AT = "updatedAt";

    /**
     * Builds the column values for a row of the Snapshot Operations table or
     * of the client side operations table.
     * 
     * @param snapshot
     *            is the object that contains all the attributes to be saved in
     *            the snapshot table.
     * @param clientOperations
     *            true to build the values of a client side operation.
     * @return ContentValues the values to store.
     */
    private ContentValues createContentValues(Snapshot snapshot,
            boolean clientOperations) {
        // The columns differ by table: only connection, snapshot content, report and block ids are
        // common. The flag picks between the full request and response set and the client info
        // column.
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_CONNECTION_ID, snapshot.getConnid());
        initialValues.put(KEY_SNAPSHOT_CONTENT_ID,
                snapshot.getSnapshotcontentid());
        initialValues.put(KEY_REPORT_ID, snapshot.getReportid());
        initialValues.put(KEY_BLOCK_ID, snapshot.getBlockid());

        if (clientOperations == false) {
            initialValues.put(KEY_USER_ID, snapshot.getUserid());
            initialValues.put(KEY_PARENT_CONTENT_ID,
                    snapshot.getParentcontentid());
            initialValues.put(KEY_REQUEST_PARAM, snapshot.getRequestparam());
            initialValues.put(KEY_RESPONSE_PARAM, snapshot.getResponseparam());
            initialValues.put(KEY_TIMESTAMP, snapshot.getTimestamp());
            initialValues.put(KEY_REQUEST_INFORMATION, snapshot.getReqinfo());
            initialValues.put(KEY_ADDITIONAL_INFO,
                    snapshot.getAdditionalinfo());
        } else {
            initialValues.put(KEY_CLIENT_INFO, snapshot.getClientInfo());
        }
        return initialValues;
    }

    /**
     * Method to insert Snapshot Operations into the Snapshot Operations Table
     * for Snapshots
     * 
     * @param snapshot
     *            is the list of snapshots to be saved in table
     * @return boolean returns true if insertion completed successfully and
     *         false otherwise
     */
    public boolean insertSnapshotOperations(ArrayList<Snapshot> snapshot) {
        // Insert returns -1 on failure. The loop stops at the first failed row, and rows already
        // inserted remain. An empty list returns true.
        int rowId = 0;

        for (int i = 0; i < snapshot.size(); i++) {
            ContentValues initialValues = createContentValues(snapshot.get(i), false);
            rowId = (int) database.insert(TABLE_NAME, null, initialValues);
            if (rowId < 0) {
                return false;
            }
        }
        return true;
    }

    public boolean insertSnapshotClientOperations(
            ArrayList<Snapshot> clientSnapshot) {
        int rowId = 0;
        for (int i = 0; i < clientSnapshot.size(); i++) {
            ContentValues initialValues = createContentValues(clientSnapshot.get(i), true);
            rowId = (int) database
                    .insert(CLIENT_TABLE_NAME, null, initialValues);
            if (rowId < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * 
     * Returns the client side operations of a snapshot
     * 
     * @param snapshotId
     *            is the Snapshot Content Id for which the operations are to
     *            be fetched.
     * @return Cursor is the record for the WebiSnapshotOperation
     */
	public Cursor fetchSnapshotClientOperations(String snapshotId,
			long connectionId) {
		// The connection id is concatenated as a quoted text literal, for example 7 gives
		// connection_Id = '7'. The snapshot id is bound as an argument.
		String query = "SELECT * FROM " + CLIENT_TABLE_NAME + " WHERE "
				+ KEY_CONNECTION_ID + " = '" + connectionId + "' AND "
				+ KEY_SNAPSHOT_CONTENT_ID + " = ?";

		Cursor crsr = MobiDbHelper.rawQuerySanitized(database, query, new String[] { snapshotId });

        // On an empty result moveToFirst leaves no current row, so callers must check the cursor's
        // count. The caller owns and closes the cursor.
        if (crsr != null) {
            crsr.moveToFirst();
        }
        return crsr;
    }

    /**
     * 
     * Returns the operations of a snapshot ordered by their time stamp
     * 
     * @param snapshotId
     *            is the Snapshot Content Id for which the operations are to
     *            be fetched.
     * @return Cursor is the record for the WebiSnapshotOperation
     */
	public Cursor fetchSnapshotOperations(String snapshotId,
			long connectionId) {
		// Operations come back in ascending time stamp order.
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ KEY_CONNECTION_ID + " = '" + connectionId + "' AND "
				+ KEY_SNAPSHOT_CONTENT_ID + " = ? Order By " + KEY_TIMESTAMP;

		Cursor crsr = MobiDbHelper.rawQuerySanitized(database, query, new String[] { snapshotId });

        if (crsr != null) {
            crsr.moveToFirst();
        }
        return crsr;
    }

    /**
     * Defaults to the main table, so the cursor has the additional info and response parameter
     * columns.
     */
    public Cursor getAdditionalInfo(String SnapshotContentId, String reoportId,
            String blockId, long conid) {
    	return getAdditionalInfo(SnapshotContentId, reoportId, blockId, conid, TABLE_NAME);
    }
    /**
     * @param SnapshotContentId
     * @param reportId
     * @param blockId
     * @param conid
     * @param table_name
     *            the client side table returns the client info, any other
     *            table the additional info and response parameter
     */
    public Cursor getAdditionalInfo(String SnapshotContentId, String reportId,
            String blockId, long conid, String table_name) {
    	String query = "SELECT ";
    	// table_name is concatenated into the SQL, so it must be a real table name. Any name other
    	// than the client table selects the main table's columns.
    	if(CLIENT_TABLE_NAME.equals(table_name)){
    		query += KEY_CLIENT_INFO ;
    	}else{
    		query += KEY_ADDITIONAL_INFO + ","+ KEY_RESPONSE_PARAM;
    	}
        query += " FROM "
    			+ table_name + " WHERE " + KEY_CONNECTION_ID + " = '" + conid
                + "' AND " + KEY_SNAPSHOT_CONTENT_ID + " = ? AND "
                + KEY_REPORT_ID + " = ? AND " + KEY_BLOCK_ID + " = ?";
    	

        Cursor crsr = MobiDbHelper.rawQuerySanitized(database, query, new String[] { SnapshotContentId, reportId, blockId });

        if (crsr != null) {
            crsr.moveToFirst();
        }
        return crsr;
    }

    /**
     * Not supported; always returns null.
     */
    public static ArrayList<DocumentDetail> getSnapshotDocuments(Context ctx,
            String snapshotContentId, long connectionId) {
        return null;
    }

    /**
     * Not supported; always returns null.
     */
    public static ArrayList<String> getSnapshotDocumentNames(
            String snapshotContentId, long connectionId) {
        return null;
    }

    /**
     * Does nothing.
     */
    public static void updateSnapshotOperations(
            HashMap<String, String> webiParts, DocumentDetail snapshotDoc,
            long connectionid) {

    }
    
    /**
	 * Update the client info of the given client side operations
	 * 
	 * @param clientOfflineInfoList
	 */
	public void updateClientSnapShotOperations(ArrayList<Snapshot> clientOfflineInfoList) {
		for (int i = 0; i < clientOfflineInfoList.size(); i++) {
			Snapshot snapshot = clientOfflineInfoList.get(i);			
			ContentValues args = new ContentValues();
			args.put(SnapshotOperationsTableAdapter.KEY_CLIENT_INFO,
					snapshot.getClientInfo());
			// Each entry updates every client row matching its four ids. The connection id is
			// bound as the string from getConnid. Entries with no matching row change nothing.
			database.update(CLIENT_TABLE_NAME, args,
					KEY_SNAPSHOT_CONTENT_ID + "= ? AND " + KEY_CONNECTION_ID
							+ " = ? AND " + KEY_REPORT_ID + " = ? AND "
							+ KEY_BLOCK_ID + " = ?",new String[]{snapshot.getSnapshotcontentid(), snapshot
	                .getConnid(), snapshot.getReportid(), snapshot.getBlockid()});
		}
	}

	public long updateAdditionalInfo(String addInfo, String SocId,
			String reportId, String elementId, String responseParam,
			long connectionId) {
		return updateAdditionalInfo( addInfo,  SocId,
					 reportId,  elementId,  responseParam,
					 connectionId, TABLE_NAME);
	}
	
	public long updateAdditionalInfo(String addInfo, String SocId,
            String reportId, String elementId, String responseParam,
            long connectionId , String table_name) {// SOCID,ReportID,ElementID
        ContentValues args = new ContentValues();
        args.put(CLIENT_TABLE_NAME.equals(table_name) ? KEY_CLIENT_INFO : KEY_ADDITIONAL_INFO, addInfo);

        String whereClause;
        String[] params ;
        // Main table rows are also matched on the response parameter, so only that one variant of
        // the block is updated. The client table ignores responseParam. Returns the number of rows
        // changed.
        if(TABLE_NAME.equals(table_name)){
        	whereClause = KEY_SNAPSHOT_CONTENT_ID + "= ? AND " + KEY_RESPONSE_PARAM
                    + "= ? AND " + KEY_CONNECTION_ID + " = ? AND "
                    + KEY_REPORT_ID + " = ? AND " + KEY_BLOCK_ID + " = ?";
        	params = new String[] { String.valueOf(SocId), responseParam,
        			String.valueOf(connectionId), String.valueOf(reportId),
    				String.valueOf(elementId) };
        } else {
        	whereClause = KEY_SNAPSHOT_CONTENT_ID + "= ? AND "
                    + KEY_CONNECTION_ID + " = ? AND "
                    + KEY_REPORT_ID + " = ? AND " + KEY_BLOCK_ID + " = ?";
        	params = new String[] { String.valueOf(SocId), String.valueOf(connectionId), String.valueOf(reportId),
    				String.valueOf(elementId) };
        }
        return database.update(table_name, args, whereClause, params);
    }
    
    /**
	 * To delete snapshot document
	 * 
	 * @param socId
	 *            to be deleted
	 * 
	 * @return boolean success of the delete operation
	 */
	public boolean deleteSnapshotDocument(String socId, long connectionId) {
		String selection = null;
		String[] selectionArgs = null;
		// A connection id of zero or less leaves the selection null, so both tables are emptied
		// for every connection and socId is ignored.
		if (connectionId > 0) {
			selection = KEY_SNAPSHOT_CONTENT_ID + "=?" + " AND "
					+ KEY_CONNECTION_ID + "= ? ";
			selectionArgs = new String[] { socId, String.valueOf(connectionId) };
		}

		boolean didSucceed = database.delete(TABLE_NAME, selection,
				selectionArgs) > 0;
		// Both deletes always run. The result is true only if each table lost at least one row, so
		// a snapshot without client side rows reports false even after its main rows are removed.
		didSucceed &= database.delete(CLIENT_TABLE_NAME, selection,
				selectionArgs) > 0;

		return didSucceed;
	}

	
    /**
	 * To delete ALL saved Webi Snapshot document for a connection
	 * 
	 * @param connectionId
	 *            Connection Id for which Document is to be deleted
	 * 
	 * @return boolean success of the delete operation
	 */
	public boolean clearAllWebiSnapshotDocument(long connectionId) {
		String selection = null;
		String[] selectionArgs = null;
		// A connection id of zero or less clears the whole table. Only the main table is touched
		// here; client side rows stay.
		if (connectionId > 0) {
			selection = KEY_CONNECTION_ID + "= ? ";
			selectionArgs = new String[] { String.valueOf(connectionId) };
		}

		boolean didSucceed = database.delete(TABLE_NAME, selection,
				selectionArgs) > 0;

		return didSucceed;
	}
}
