/*
 * Maps one offline request to a row of its request table. Fields set through the constructor or
 * the setters become column values. PersistenceManagerImpl uses the same object both to write a
 * row and, with only some fields set, as a filter for reading rows.
 */
package com.sap.mobile.lib.persistence.dao.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.sap.mobile.lib.request.DBWrapper;

/**
 * A row of an offline request table: the request's blob id, its serialized form and its state.
 */
public class RequestSchema implements IDbSchema {

	private String tableName;
	private String blobIdColumn;
	private byte[] blobCloumn;
	private String stateColumn;

	public RequestSchema() {
	}

	public RequestSchema(String tableName, String blobId, byte[] blob, String state) {
		this.tableName = tableName;
		this.blobIdColumn = blobId;
		this.blobCloumn = blob;
		this.stateColumn = state;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setBlobIdColumn(String blobId) {
		this.blobIdColumn = blobId;
	}

	public byte[] getBlobCloumn() {
		return blobCloumn;
	}

	public void setBlobCloumn(byte[] blob) {
		this.blobCloumn = blob;
	}

	public void setStateColumn(String state) {
		this.stateColumn = state;
	}

	@Override
	public String getColumnDefinitions() {
		// The blob id column is UNIQUE, so PersistenceManagerImpl.replace overwrites the row with
		// the same blob id instead of adding a second one.
		return DBWrapper.PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " + DBWrapper.BLOB_ID_COUMN + " TEXT UNIQUE, "
				+ DBWrapper.BLOB_COUMN + " BLOB, " + DBWrapper.STATE_COLUMN + " TEXT";
	}

	@Override
	public String getKeyColumn() {
		return DBWrapper.BLOB_ID_COUMN;
	}

	@Override
	public ContentValues getValues() {
		// Null fields are left out. A RequestSchema with only the state set therefore matches
		// every row in that state in getEntry, and updateEntry leaves the unset columns as they
		// are.
		ContentValues values = new ContentValues();
		if (blobIdColumn != null)
			values.put(DBWrapper.BLOB_ID_COUMN, blobIdColumn);
		if (blobCloumn != null)
			values.put(DBWrapper.BLOB_COUMN, blobCloumn);
		if (stateColumn != null)
			values.put(DBWrapper.STATE_COLUMN, stateColumn);
		return values;
	}

	@Override
	public IDbSchema fromCursor(Cursor cursor) {
		// The table name is not a column, so the new row object takes this object's table name.
		return new RequestSchema(tableName, cursor.getString(cursor.getColumnIndexOrThrow(DBWrapper.BLOB_ID_COUMN)),
				cursor.getBlob(cursor.getColumnIndexOrThrow(DBWrapper.BLOB_COUMN)),
				cursor.getString(cursor.getColumnIndexOrThrow(DBWrapper.STATE_COLUMN)));
	}
}
