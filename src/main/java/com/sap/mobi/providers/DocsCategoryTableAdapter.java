package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.document.models.DocCategoryInfo;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Maps documents to categories per connection in the DocCategoryInfo table. open() must run before
 * any other method, because it is the only place that sets database.
 */
public class DocsCategoryTableAdapter {

	public static final String TABLE_NAME = "DocCategoryInfo";

	public static final String KEY_DOC_ID = "docId";
	
	public static final String KEY_CAT_ID = "catId";
	
	public static final String KEY_CAT_CUID = "catCuid";
	
	public static final String KEY_CONN_ID = "connectionId";

	public static final String KEY_TOBESYNCED = "toBeSynced";

	public static final String KEY_TYPE = "type";

	public static final String KEY_LAST_SYNCED_AT = "lastSyncedAt";

	private SQLiteDatabase database;

	private MobiDbHelper dbHelper = null;
	
	private Context context;

	// Creating DocsCategoryTableAdapter Database Adapter

	public DocsCategoryTableAdapter(Context context) {
		this.context = context;

	}

	/**
	 * toBeSynced is stored as 1 or 0, since the column is read back with getInt(0) == 1 and
	 * compared with 1 in queries. lastSyncedAt is stored exactly as given, including an empty
	 * string.
	 */
	private ContentValues createContentValues(String docId, String catCuid,
			int catId, long conectionId, boolean tobesynced, int type,
			String lastSyncedAt) {

		ContentValues values = new ContentValues();

		values.put(KEY_DOC_ID, docId);

		values.put(KEY_CAT_ID, catId);

		values.put(KEY_CONN_ID, conectionId);
		
		values.put(KEY_CAT_CUID, catCuid);
		values.put(KEY_TYPE, type);

		int toBesynced = tobesynced ? 1 : 0;
		values.put(KEY_TOBESYNCED, toBesynced);
		
		values.put(KEY_LAST_SYNCED_AT, lastSyncedAt);
		
		

		return values;
	}
	
	/**
	 * Multiple Category Info inserted
	 * 
	 * @param docCaInfoList
	 * @param conectionId
	 */
	public void bulkinsertDocCategoryInfo(
			ArrayList<DocCategoryInfo> docCaInfoList, long conectionId) {
		// All rows of the list are committed in one transaction, and every row gets an empty
		// lastSyncedAt. An empty list still begins and commits a transaction.
		database.beginTransaction();
		for (int i = 0; i < docCaInfoList.size(); i++) {
			String docId = docCaInfoList.get(i).getDocId();
			int id = docCaInfoList.get(i).getCatId();
			String catCuid = docCaInfoList.get(i).getCatCuid();
			createDocCategoryInfo(docId, catCuid, id, conectionId, docCaInfoList.get(i).isTobesynced(),docCaInfoList.get(i).getType(),"");
		}
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Method to insert a record in Mapping Table Mapping Doc
	 * 
	 */
	public long createDocCategoryInfo(String docId, String catCuid, int catId, long conectionId,
			boolean toBesynced, int type, String lastSyncedAt) {
		ContentValues initialValues = createContentValues(docId, catCuid, catId, conectionId,toBesynced,type, lastSyncedAt);
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return database.insert(TABLE_NAME, null, initialValues);
		
	}
	
	public long createDocPersonalCategoryInfoMapping(final CategoryInfo categoryInfoNew, final long conectionId, final String docId, boolean tobesynced, int type) {
		// Unlike the bulk insert, lastSyncedAt here is taken from the category's getUpdateAt().
		ContentValues initialValues = createContentValues(docId, categoryInfoNew.getCuid(), categoryInfoNew.getId(), conectionId, tobesynced, type, categoryInfoNew.getUpdateAt());
		return database.insert(TABLE_NAME, null, initialValues);
	}
	
	public void unassignDocPersonalCategoryInfoMapping(final CategoryInfo categoryInfoNew, final long conectionId, final String docId) {
		String where = null;
		String[] whereArgs = null;
		// When conectionId is 0 or less, where stays null, so the query, delete and update below
		// cover every row of the table.
		if (conectionId > 0) {
			where = KEY_CONN_ID + "=? AND " + KEY_CAT_CUID + "=? AND " + KEY_DOC_ID + "=?";
			whereArgs = new String[] { String.valueOf(conectionId), categoryInfoNew.getCuid(), docId };
		}
		final Cursor c = database.query(TABLE_NAME, new String[] { KEY_TOBESYNCED }, where, whereArgs,
				null, null, null);
		if (c != null) {
			// The delete and update reuse the query's where clause, so each one acts on all
			// matching rows, not just the row under the cursor.
			while (c.moveToNext()) {
				// rows still waiting to be synced are removed; the others are marked for sync
				boolean isToBeSynced = c.getInt(0) == 1;
				if (isToBeSynced) {
					database.delete(TABLE_NAME, where, whereArgs);
				} else {
					ContentValues values = new ContentValues();
					// Type 15 together with toBeSynced 1 marks the mapping so a later sync can
					// handle it.
					values.put(KEY_TYPE, 15);
					values.put(KEY_TOBESYNCED, 1);
					database.update(TABLE_NAME, values, where, whereArgs);
				}
			}
			c.close();
		}
	}
	
	/**
	 * Fetching docid catid and connection id Record from DB
	 * 
	 * @return Cursor database
	 */
	public Cursor fetchAllDocCategoryInfo() {
		return database.query(TABLE_NAME, new String[] { KEY_DOC_ID,
				KEY_CAT_ID, KEY_CONN_ID }, null, null, null, null, null);
	}
	
	/**
	 * Method is used to get all the categoryinfo from DB based on doc id and connection id
	 * @param docId
	 * @param conectionId
	 * @return
	 */
	public Cursor fetchCatCUIDdByDocID(final String docId , final long conectionId) {
		String where = null;
		String[] whereArgs = null;
		if (conectionId > 0) {
			where = KEY_CONN_ID + "=? AND " + KEY_DOC_ID + "=?";
			whereArgs = new String[] { String.valueOf(conectionId), docId };
		}
		return database.query(TABLE_NAME, new String[] { KEY_CAT_CUID }, where, whereArgs, null, null, null);
	}

	/**
	 * Method is used to get all the categoryinfo from DB based on connectionId
	 * 
	 * @return
	 */
	public Cursor fetchCategoryInfo(final long conectionID) {

		Cursor cursor = null;
		// The connection id is written into the SQL as a number, for example "... WHERE
		// connectionId = 42". The cursor comes back already moved to its first row.
		String rawQuery = "SELECT " + DocsCategoryTableAdapter.KEY_DOC_ID
				+ ", " + DocsCategoryTableAdapter.KEY_CAT_ID + " FROM "
				+ DocsCategoryTableAdapter.TABLE_NAME + " WHERE "
				+ KEY_CONN_ID + " = " + conectionID;
		cursor = database.rawQuery(rawQuery, null);
		if (cursor != null)
			cursor.moveToFirst();
		return cursor;
	}
	/**
	 * delete the categories for particular config id
	 */
	public boolean deleteDocCategoryInfoByConnId(long conID) {

		String whereClause = null;
		String[] whereArgs = null;
		if (conID > 0) {
			// Rows with catId -777, -999 or -888 are kept; those are the ids tested by isInboxDoc,
			// isPersonalViewDoc and the favorite methods. When conID is 0 or less, the clause is
			// null and every row is deleted, including those.
			whereClause = KEY_CONN_ID + "=? AND " + KEY_CAT_ID + "!= -777" + " AND " + KEY_CAT_ID + "!= -999" + " AND " + KEY_CAT_ID + "!= -888" + " ";
			whereArgs = new String[] { String.valueOf(conID) };
		}
		return database.delete(TABLE_NAME, whereClause, whereArgs) > 0;
	}

	/**
	 * delete the doc cat info for particular catid
	 */
	public boolean deleteDocCategoryInfoByConnId(long conID, int catID) {

		// catID always filters. A positive conID also narrows the delete to that connection;
		// otherwise the catID rows of all connections go.
		String whereClause = KEY_CAT_ID + " = " + catID + " ";
		String[] whereArgs = null;
		if (conID > 0) {
			whereClause += "AND " + KEY_CONN_ID + "=?";
			whereArgs = new String[] { String.valueOf(conID) };
		}
		return database.delete(TABLE_NAME, whereClause, whereArgs) > 0;
	}

	/**
	 * delete the doc cat info for particular connID and docID
	 */
	public boolean deleteDocFromFavoriteByConnId(long conID, String docID) {

		// When conID is 0 or less, every -888 row is deleted for all documents and connections,
		// and docID is ignored.
		String whereClause = KEY_CAT_ID + " = -888" + " ";
		String[] whereArgs = null;
		if (conID > 0) {
			whereClause += "AND " + KEY_CONN_ID + "=? AND " + KEY_DOC_ID + "=?";
			whereArgs = new String[] { String.valueOf(conID), docID };
		}
		return database.delete(TABLE_NAME, whereClause, whereArgs) > 0;
	}

	/**
	 * delete the categories
	 */
	public int deleteDocsCategoryInfo() {
		return database.delete(TABLE_NAME, null, null);
	}

	/**
	 * Method is used to get the docs for a category from DB based on
	 * catID; all docs when catID is 0
	 * 
	 * @return
	 */
	public Cursor fetchDocumentsByCatId(final int catID) {

		Cursor cursor = null;
		String rawQuery = "SELECT " + DocsCategoryTableAdapter.KEY_DOC_ID + " FROM "
				+ DocsCategoryTableAdapter.TABLE_NAME;

		// A catID of 0 means no filter, so every docId in the table is returned, with repeats for
		// documents in several categories.
		if (catID != 0) {

			rawQuery = rawQuery + " WHERE " + KEY_CAT_ID + " = " + catID;
		}

		cursor = database.rawQuery(rawQuery, null);
		if (cursor != null)
			cursor.moveToFirst();

		return cursor;
	}

	/**
	 * Method is used to update the table with the persisted value of dirty flag 
	 * @param docId
	 * @param toBeSynced
	 */
	public void updateTobeSynced(String docId, boolean toBeSynced) {
		// Applies to every row of the document, across all categories and connections.
		String updateQuery = "UPDATE " + TABLE_NAME + " SET " + KEY_TOBESYNCED
				+ " = " + (toBeSynced ? 1 : 0); // 1=true, 0=false
		updateQuery += " WHERE " + KEY_DOC_ID + " = ?";
		database.execSQL(updateQuery, new Object[] { String.valueOf(docId) });
	}
	
	/**
	 * Method is used to get the docs with toBeSynced = 1.
	 * @param catID Id of the category. If there is some document list changes (add, delete) to this category, sync toBeSynced docs. 
	 * @return
	 */
	public Cursor fetchDocumentsTobeSynced(final int catID) {
		Cursor cursor = null;
		String rawQuery = "SELECT " + DocsCategoryTableAdapter.KEY_DOC_ID + " FROM "
				+ DocsCategoryTableAdapter.TABLE_NAME + " WHERE " + KEY_TOBESYNCED + " = " + 1;
		// A catID of 0 returns pending documents from all categories.
		if (catID != 0) {
			rawQuery = rawQuery + " AND " + KEY_CAT_ID + " = " + catID;
		}
		cursor = database.rawQuery(rawQuery, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Method is used to get the favorite docs for current user
	 * @param conectionID
	 * @return String array list
	 */
	public ArrayList<String> getFavoriteDocuments(final long conectionID) {
		// Returns null, not an empty list, when no favorite rows match; callers must check for
		// null.
		ArrayList<String> list = null;
		String where = null;
		String[] whereArgs = null;
		if (conectionID > 0) {
			where = KEY_CONN_ID + "=? AND " + KEY_CAT_ID + "=?";
			whereArgs = new String[] { String.valueOf(conectionID), String.valueOf(-888) };
		}
		final Cursor cursor = database.query(TABLE_NAME, new String[] { KEY_DOC_ID },
				where, whereArgs, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (list == null) {
					list = new ArrayList<String>();
				}
				list.add(cursor.getString(0));
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Method is used to check whether the doc is favorite or not
	 * @param docID
	 * @param conectionID
	 * @return boolean value true/false
	 */
	public boolean isFavoriteDoc(final String docID, final long conectionID) {
		String where = null;
		String[] whereArgs = null;
		if (conectionID > 0) {
			where = KEY_CONN_ID + "=? AND " + KEY_DOC_ID + "=?";
			whereArgs = new String[] { String.valueOf(conectionID), docID };
		}
		final Cursor cursor = database.query(TABLE_NAME, new String[] { KEY_CAT_ID },
				where, whereArgs, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// This is a text match, so any catId whose digits contain -888, such as -8880,
				// also counts.
				if (cursor.getString(cursor.getColumnIndex(KEY_CAT_ID)).contains("-888")) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
		}
		return false;
	}
	
	/**
	 * Method to check whether doc is part of inbox category
	 * @param docID
	 * @return
	 */
	public boolean isInboxDoc(final String docID) {
		String rawQuery = "SELECT " + DocsCategoryTableAdapter.KEY_CAT_ID + " FROM "
				+ DocsCategoryTableAdapter.TABLE_NAME + " WHERE " + KEY_DOC_ID + " = ?";
		final Cursor cursor = database.rawQuery(rawQuery, new String[] { String.valueOf(docID) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// There is no connection filter here, so a -777 row from any connection counts.
				if (cursor.getString(cursor.getColumnIndex(KEY_CAT_ID)).contains("-777")) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
		}
		return false;
	}
	
	/**
	 * Method to check whether doc is part of personal view category
	 * @param docID
	 * @return
	 */
	public boolean isPersonalViewDoc(final String docID) {
		String rawQuery = "SELECT " + DocsCategoryTableAdapter.KEY_CAT_ID + " FROM "
				+ DocsCategoryTableAdapter.TABLE_NAME + " WHERE " + KEY_DOC_ID + " = ?";
		final Cursor cursor = database.rawQuery(rawQuery, new String[] { String.valueOf(docID) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// There is no connection filter here, so a -999 row from any connection counts.
				if (cursor.getString(cursor.getColumnIndex(KEY_CAT_ID)).contains("-999")) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
		}
		return false;
	}
	
	/**
	 * Uses the shared helper held by MobiContext; the application context must be a MobiContext,
	 * or the cast throws.
	 */
	public DocsCategoryTableAdapter open() {
		dbHelper = ((MobiContext) context.getApplicationContext())
				.getMobiDbHelper();
		database = dbHelper.getMyWritableDatabase();
		return this;

	}

	/**
	 * No-op; the database belongs to the shared helper.
	 */
	public void close() {
	}

}
