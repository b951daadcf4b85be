/*
 * Stores, reads, replaces and removes the default category kept for each connection in the
 * DefaultCategoryInfo table. open has to run before any other call, because the database field
 * stays null until it takes the writable database from the application's shared helper. Callers
 * insert with createDefaultCategoryInfo, read with getDefaultCategory, overwrite with
 * updateDefaultCategoryInfo and clear with deleteDefaultCategoryInfoByConnId.
 */
package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.CategoryInfo;

import net.sqlcipher.database.SQLiteDatabase;

public class DefaultCategoryAdapter {

	public static final String TABLE_NAME = "DefaultCategoryInfo";
	public static final String KEY_ID = "Id";
	public static final String KEY_NAME = "Name";
	public static final String KEY_CUID = "Cuid";
	public static final String KEY_CONN_ID = "ConnectionId";
	public static final String KEY_TYPE = "type"; 
	
	/*
	 * Context of application who uses us.
	 */
	private Context context;
	private MobiDbHelper dbHelper = null;
	private SQLiteDatabase database;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public DefaultCategoryAdapter(Context ctx) {

		this.context = ctx;

	}

	public DefaultCategoryAdapter open() {

		// The application context has to be a MobiContext, or this cast throws.
		this.dbHelper = ((MobiContext) context.getApplicationContext())
				.getMobiDbHelper();
		database = dbHelper.getMyWritableDatabase();
		return this;

	}

	/*
	 * Returns the default category for that particular connection
	 */

	public Cursor getDefaultCategory(long connectionId) {
		String selectionArgs[] = { String.valueOf(connectionId) };
		String selectString = "SELECT Name, Cuid, Id, type FROM DefaultCategoryInfo WHERE ConnectionId = ?";	

		// The returned cursor is not moved to its first row, and the caller owns it and must close
		// it.
		return database.rawQuery(selectString, selectionArgs);

	}

	/**
	 * Build the column values for a default category row
	 * 
	 * @return the values to insert
	 */
	private ContentValues createContentValues(int categoryId, String name,
			long connectionId, String Cuid, String type) {

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, categoryId);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_CONN_ID, connectionId);
		initialValues.put(KEY_CUID, Cuid);
		initialValues.put(KEY_TYPE, type);		
		return initialValues;

	}

	public long createDefaultCategoryInfo(int categoryId, String name,
			long connectionId, String cuid, String type) {

		ContentValues initialValues = createContentValues(categoryId,
				name, connectionId, cuid, type);

		// Returns the new row id, or -1 when the insert fails.
		return database.insert(TABLE_NAME, null, initialValues);

	}

	public boolean updateDefaultCategoryInfo(CategoryInfo catInfo,
			long localConnectionId) {

		ContentValues updateValues = new ContentValues();
		updateValues.put(KEY_NAME, catInfo.getName());
		updateValues.put(KEY_CUID, catInfo.getCuid());
		updateValues.put(KEY_ID, catInfo.getId());	
		// The type column is filled from getDefCatType, which is separate from the getType value
		// that the category table stores.
		updateValues.put(KEY_TYPE, catInfo.getDefCatType());	

		String whereClause = KEY_CONN_ID + "=?";
		String[] selectionArgs = { String.valueOf(localConnectionId) };
		// Every row of the connection is overwritten. The result is false when the connection has
		// no default row yet, and nothing is created in that case.
		return database.update(TABLE_NAME, updateValues, whereClause,
				selectionArgs) > 0;

	}
	
	public int deleteDefaultCategoryInfoByConnId(long connId) {
		String whereClause = null;
		String[] selectionArgs = null;
		// A connection id of zero or less leaves the where clause null, which deletes the default
		// categories of all connections. The result is the number of rows removed.
		if (connId > 0) {
			whereClause = KEY_CONN_ID + "=? ";
			selectionArgs = new String[] { String.valueOf(connId) };
		}
		return database.delete(TABLE_NAME, whereClause, selectionArgs);

	}

}
