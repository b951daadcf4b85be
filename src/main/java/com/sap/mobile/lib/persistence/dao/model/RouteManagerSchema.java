/*
 * Stores all routes as one blob in a single row of ROUTE_MANAGER, always under the same key.
 */
package com.sap.mobile.lib.persistence.dao.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.sap.mobile.lib.request.DBWrapper;

/**
 * The single row of the ROUTE_MANAGER table: all routes, serialized as one blob. Writing it
 * again replaces the row.
 */
public class RouteManagerSchema implements IDbSchema {

	private static final String TABLE_NAME = "ROUTE_MANAGER";
	/**
	 * Every write uses this key, so replace overwrites the one row instead of adding rows.
	 */
	private static final int ROW_ID = 1;

	private byte[] blobCloumn;

	public byte[] getBlobCloumn() {
		return blobCloumn;
	}

	public void setBlobCloumn(byte[] blob) {
		this.blobCloumn = blob;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getColumnDefinitions() {
		return DBWrapper.PRIMARY_KEY + " INTEGER PRIMARY KEY, " + DBWrapper.BLOB_COUMN + " BLOB";
	}

	@Override
	public String getKeyColumn() {
		return DBWrapper.PRIMARY_KEY;
	}

	@Override
	public ContentValues getValues() {
		ContentValues values = new ContentValues();
		// Without a blob nothing is set, not even the key. Used as a getEntry filter, such an
		// object therefore matches every row and returns the table's single row.
		if (blobCloumn != null) {
			values.put(DBWrapper.PRIMARY_KEY, ROW_ID);
			values.put(DBWrapper.BLOB_COUMN, blobCloumn);
		}
		return values;
	}

	@Override
	public IDbSchema fromCursor(Cursor cursor) {
		RouteManagerSchema row = new RouteManagerSchema();
		row.setBlobCloumn(cursor.getBlob(cursor.getColumnIndexOrThrow(DBWrapper.BLOB_COUMN)));
		return row;
	}
}
