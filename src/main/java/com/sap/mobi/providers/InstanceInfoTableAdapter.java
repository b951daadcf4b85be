/*
 * Reads and writes the InstanceInfo table, which records an instance id and its time for each
 * document and connection. It uses the writable database from the helper held by the application's
 * MobiContext. The constructor opens that database at once, so every method works on the same
 * handle. Inserts go through createContentValues. Lookups add a filter for the current connection
 * when one exists, and the document and instance deletes fall back to connection 0 when none does.
 */
package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.document.models.InstanceInfo;
import com.sap.mobi.logger.SDMLogger;

import java.util.ArrayList;
import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;

public class InstanceInfoTableAdapter {
	private SQLiteDatabase database;
	private MobiDbHelper   dbHelper;
	private Context context;
    private SDMLogger mlogger;
    private String TAG = "InstanceInfoTableAdaptor :: ";

	public static final String TABLE_NAME   = "InstanceInfo";
	public static final String INSTANCE_TIME = "instanceTime";
	public static final String DOCID        = "docId";
	public static final String CONN_ID      = "connectionId";
	public static final String INSTANCE_ID  = "instanceId";

	

	/**
	 * The context's application context must be a MobiContext, or the cast in open fails.
	 */
	public InstanceInfoTableAdapter(Context context) {
		this.context = context;
		open();
		mlogger = SDMLogger.getInstance(context);
	}

	private InstanceInfoTableAdapter open(){
		dbHelper = ((MobiContext)context.getApplicationContext()).getMobiDbHelper();
		database = dbHelper.getMyWritableDatabase();
		return this;
	}
	public void close(){
		dbHelper.close();
	}
	private ContentValues createContentValues(String instanceId, Double instanceTime,String docId,long connid){
		ContentValues content = new ContentValues();
		content.put(INSTANCE_ID, instanceId);
		content.put(INSTANCE_TIME, instanceTime);
		content.put(DOCID, docId);
		content.put(CONN_ID, connid);
		return content;
	}
	
	public long createInstanceInfo(String instanceId, Double instanceTime,String docId,long cid){
		ContentValues instanceContent = createContentValues(instanceId, instanceTime, docId, cid);
		return database.insert(TABLE_NAME, null, instanceContent);
	}
	
	
	/**
	 * All rows are inserted in one transaction with locking disabled, and each row gets the given
	 * connid. Locking is turned back on only after the transaction ends; an empty list commits an
	 * empty transaction.
	 */
	public void bulkinsertInstanceInfo(ArrayList<InstanceInfo> boxes,long connid) {
		database.beginTransaction();
		database.setLockingEnabled(false);
		String docidtable;	
		
		for (int i = 0; i < boxes.size(); i++) {
			docidtable = boxes.get(i).getDocId();
			createInstanceInfo(boxes.get(i).getInstanceId(),boxes.get(i).getInstanceTime(),docidtable,connid);
		}

		database.setTransactionSuccessful();
		database.endTransaction();
		database.setLockingEnabled(true);
	}
	/**
	 * Returns the instance id of the first matching row, or an empty string when no row matches or
	 * the query throws. Errors are logged, and the cursor is closed in every case.
	 */
	public String getOldInstanceIdFromDb(String docId ) {
		                String oldInstanceId="";
		                Cursor cursor=null;
		                try {
		                    BaseConnection conn = ((MobiContext)context.getApplicationContext()).getConnDtl();
		                    String query = "SELECT instanceId FROM InstanceInfo WHERE docId= ?";
		                    if(conn != null){
		                        // The connection filter is added only when a connection is active;
		                        // without one, rows of every connection match.
		                        query = query + " "+"AND connectionId = '"+String.valueOf(conn.getId())+"'";
		                    }

		                    cursor = MobiDbHelper
		                        .rawQuerySanitized(database,query, new String[]{docId});

		                    if ((cursor != null) && (cursor.getCount() > 0)) {
		                        cursor.moveToFirst();
		                        oldInstanceId = cursor.getString(cursor
		                            .getColumnIndexOrThrow(InstanceInfoTableAdapter.INSTANCE_ID));

		                    }
		                } catch (Exception exp) {
		                	mlogger.e(TAG, Arrays.toString(exp.getStackTrace()));
		                }finally{
		                    if(cursor!=null){
		                    	cursor.close();
		                    }
		                }
		                return oldInstanceId;
	}
	/**
	 * Returns the ids of the document's rows whose time differs from instanceTime; the caller owns
	 * the cursor and must close it.
	 */
	public Cursor getInstanceIdFromDb(String docId,String instanceTime) {
		BaseConnection conn = ((MobiContext)context.getApplicationContext()).getConnDtl();
		String query = "SELECT instanceId FROM InstanceInfo WHERE docId= ? AND instanceTime <> ? ";
        if(conn != null){
            query = query + " "+"AND connectionId = '"+String.valueOf(conn.getId())+"'";
        }
		Cursor cursor = MobiDbHelper
				.rawQuerySanitized(database,query, new String[]{docId,instanceTime});
		return cursor;
	}
	
	/**
	 * Unlike the id lookup, returns null when nothing matches and lets exceptions propagate.
	 */
	public Double getOldInstanceTimeFromDb(String docId ) {
		Double oldInstanceTime=null;
		BaseConnection conn = ((MobiContext)context.getApplicationContext()).getConnDtl();
		String query = "SELECT instanceTime FROM InstanceInfo WHERE docId= ?";
        if(conn != null){
            query = query + " "+"AND connectionId = '"+String.valueOf(conn.getId())+"'";
        }

		Cursor cursor = MobiDbHelper
				.rawQuerySanitized(database,query, new String[]{docId});

		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			oldInstanceTime = cursor.getDouble(cursor
					.getColumnIndexOrThrow(InstanceInfoTableAdapter.INSTANCE_TIME));

		}
		if (cursor != null) {
			cursor.close();
		}
		return oldInstanceTime;
	}
	/**
	 * Returns true when at least one row was removed.
	 */
	public boolean deleteInstanceDocsbyConnId(long connId) {
		String whereArgs[]={String.valueOf(connId)};
		return database.delete(TABLE_NAME, CONN_ID+"= ?", whereArgs) > 0;
	}
	
	public boolean deleteInstanceDocsbyDocId(String docId) {
		BaseConnection con = ((MobiContext)context.getApplicationContext()).getConnDtl();
		// With no active connection, 0 is used as the connection id, so only rows stored under 0
		// are deleted.
		String whereArgs[]={docId,String.valueOf(con!=null?con.getId():0L)};
		return database.delete(TABLE_NAME, DOCID+"= ?" +" AND "+ CONN_ID + " = ?", whereArgs) > 0;
	}
	
	public boolean deleteInstanceDocsbyInstanceId(String InstanceId) {
		BaseConnection con = ((MobiContext)context.getApplicationContext()).getConnDtl();
		String whereArgs[]={InstanceId,String.valueOf(con!=null?con.getId():0L)};
		return database.delete(TABLE_NAME, INSTANCE_ID+"= ?" +" AND "+ CONN_ID + " = ?", whereArgs) > 0;
	}
}
