package com.sap.mobile.lib.persistence.dao.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of a table of the persistence store: the table it belongs to, its columns and the
 * values set on it. Unset (null) values take no part in writes or in matching.
 */
public interface IDbSchema {

	public String getTableName();

	/**
	 * Column definitions of the table, as they go between the brackets of CREATE TABLE.
	 */
	public String getColumnDefinitions();

	/**
	 * The column whose value identifies a row.
	 */
	public String getKeyColumn();

	/**
	 * The values set on this object, by column.
	 */
	public ContentValues getValues();

	/**
	 * A new object of the same kind and table holding the cursor's current row.
	 */
	public IDbSchema fromCursor(Cursor cursor);
}
