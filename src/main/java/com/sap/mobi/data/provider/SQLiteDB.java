package com.sap.mobi.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.sap.mobi.logger.SDMLogger;

import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 *  This class contains methods to update the existing DB on application upgrade
 */
public class SQLiteDB extends SQLiteOpenHelper {
	/**
	 * Version 2 makes a file created at version 1 run onUpgrade once when it is opened.
	 */
	private static final int DATABASE_VERSION = 2;
	private SDMLogger mlogger;
	private String TAG = "SQLiteDB :: ";
	
	public SQLiteDB(Context context, String filename) {
		super(context, filename, null, DATABASE_VERSION);
		// Initialize the SDM Logger
		mlogger = SDMLogger.getInstance(context);
	}

	/**
	 * A new file gets no tables here; DownloadDBHandler creates them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Fires a query to update the parent_id column of report_metadata to point to the parent's id in the same database table, instead of contentid.
	 *
	 * @param db SQLiteDatabase to fire the query on
	 *
	 * @return boolean denoting whether the operation was successful or not. True for success, false otherwise 
	 */
	private boolean fireReportMetadataUpdateQuery(SQLiteDatabase db) {

		boolean isUpdateOperationSuccessful = false;

		try {
			
			/**
			 * This query updates the parent_id column of report_metadata to point to the parentId's ID from the table itself,
			 * instead of contentid.
			 * Example: say report_metadata contains: 
			 * id	type	contentid	parent_id	repid
			 * 1	100		1			-1			1
			 * 2	103		2			1			1
			 * 3	106		3			2			1
			 * 
			 * Before running this query parent_id's(from ids 2 & 3) hold the parents' contentid values.
			 * 
			 * After running this query parent_id will point to parent's ID as expected.
			 */
			db.execSQL("update report_metadata set parent_id=(select  B.id as FutureParent from report_metadata A ,report_metadata B " +
		                         "where (B.contentid=A.parent_id and B.repid =A.repid and A.parent_id <> B.parent_id  " +
			                     "and A.id=report_metadata.id) ) where parent_id <> -1");
			
			// If no row of the same report has the old parent_id as its contentid, the subquery
			// yields NULL and parent_id becomes NULL.
			isUpdateOperationSuccessful = true;
		} 
		catch(net.sqlcipher.database.SQLiteException ex) {
			// failure is reported through the return value
		}
		
		return isUpdateOperationSuccessful;
	}
	
	/**
	 * Fires a query to update the parent_id column of report_metadata so that rows sharing
	 * their parent with a page row (type 102) of the same report point to that page row.
	 *
	 * @param db SQLiteDatabase to fire the query on
	 */
	private void fireResetPageIDHierarchyQuery(SQLiteDatabase db){
		net.sqlcipher.Cursor pageMetaCursor = null;

		try {

			// Pairs each row with the only type 102 row of the same report that has the same parent_id,
			// excluding the page row itself. In the example above, a row 4 with type 102,
			// parent_id 1 and repid 1 would move row 2 from parent_id 1 to 4.
			pageMetaCursor = db.rawQuery("select A.id as childID,  pageRowID ,parent_id from report_metadata A ," +
					"(select id as pageRowID, parent_id as pageParentID, repid as pagerepid from report_metadata L where type=102) " +
					" B where B.pageParentID=A.parent_id AND pagerepid=A.repid and A.id <> B.pageRowID " +
					"and (select count(*) from report_metadata C where C.type=102 and C.parent_id=A.parent_id and C.repid=A.repid)=1 ", null);

			if(pageMetaCursor != null && pageMetaCursor.moveToFirst()) {
				do {

					int childID = pageMetaCursor.getInt(pageMetaCursor.getColumnIndex("childID"));
					int pageRowID = pageMetaCursor.getInt(pageMetaCursor.getColumnIndex("pageRowID"));

					ContentValues values = new ContentValues();

					values.put("parent_id", pageRowID);

					String ArgsIDs[] = new String[1];
					ArgsIDs[0] = String.valueOf(childID);

					db.update("report_metadata", values, "id = ?", ArgsIDs);

				} while(pageMetaCursor.moveToNext());
			}
		}   catch(SQLiteException ex) {
			mlogger.e(TAG,Arrays.toString(ex.getStackTrace()));
		}
		finally {
			if(pageMetaCursor != null)
				pageMetaCursor.close();
		}
	}
	
	/**
	 * Both steps run whatever oldVersion is. The page step compares parent_id values as row ids,
	 * so it must follow the first update and is skipped when that update fails.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		/**
		 * On upgrade, fire queries to update the data for report_metadata table.
         */
		
		if(fireReportMetadataUpdateQuery(db)) {
			// re-parent the siblings of each page row under that page row
			fireResetPageIDHierarchyQuery(db);

		}
	}
}
