package com.sap.mobile.lib.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sap.mobile.lib.persistence.dao.model.IDbSchema;
import com.sap.mobile.lib.request.DBWrapper;
import com.sap.mobile.lib.supportability.ILogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SQLite store of the offline requests. Each request table created here is listed in the
 * TABLE_MASTER table, so that {@link #getTableNames()} finds the tables again after a restart.
 * Every failure of the database is thrown as a {@link PersistenceException}.
 */
public class PersistenceManagerImpl {

	private static final String TAG = "Persistence";
	private static final String DATABASE_NAME = "RequestPersistence.db";

	private static StoreHelper helper;

	private final ILogger logger;

	public PersistenceManagerImpl(Context context, ILogger logger) {
		this.logger = logger;
		synchronized (PersistenceManagerImpl.class) {
			if (helper == null)
				helper = new StoreHelper(context.getApplicationContext());
		}
	}

	/**
	 * Creates the table of the schema if it does not exist and lists it in TABLE_MASTER.
	 */
	public void createTable(IDbSchema schema) throws PersistenceException {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("CREATE TABLE IF NOT EXISTS " + schema.getTableName() + " (" + schema.getColumnDefinitions() + ")");
			ContentValues name = new ContentValues();
			name.put(DBWrapper.NAME_COLUMN, schema.getTableName());
			db.insertWithOnConflict(DBWrapper.TABLE_MASTER, null, name, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (SQLException e) {
			throw failure("Cannot create table " + schema.getTableName(), e);
		}
	}

	/**
	 * The names of the tables created through {@link #createTable(IDbSchema)}.
	 */
	public List<String> getTableNames() throws PersistenceException {
		ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = helper.getReadableDatabase().query(DBWrapper.TABLE_MASTER, new String[] { DBWrapper.NAME_COLUMN },
					null, null, null, null, DBWrapper.PRIMARY_KEY);
			while (cursor.moveToNext())
				names.add(cursor.getString(0));
		} catch (SQLException e) {
			throw failure("Cannot read the table names", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return names;
	}

	/**
	 * Deletes every row of the schema's table.
	 */
	public void dropEntries(IDbSchema schema) throws PersistenceException {
		try {
			ensureTable(schema);
			helper.getWritableDatabase().delete(schema.getTableName(), null, null);
		} catch (SQLException e) {
			throw failure("Cannot empty table " + schema.getTableName(), e);
		}
	}

	/**
	 * Deletes the row whose key column holds the schema's key value.
	 */
	public void deleteEntry(IDbSchema schema) throws PersistenceException {
		try {
			helper.getWritableDatabase().delete(schema.getTableName(), schema.getKeyColumn() + "=?", keyArgs(schema));
		} catch (SQLException e) {
			throw failure("Cannot delete from " + schema.getTableName(), e);
		}
	}

	/**
	 * True if a row with the schema's key value exists.
	 */
	public boolean isRequestInserted(IDbSchema schema) throws PersistenceException {
		Cursor cursor = null;
		try {
			cursor = helper.getReadableDatabase().query(schema.getTableName(), new String[] { schema.getKeyColumn() },
					schema.getKeyColumn() + "=?", keyArgs(schema), null, null, null);
			return cursor.getCount() > 0;
		} catch (SQLException e) {
			throw failure("Cannot search " + schema.getTableName(), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Inserts the schema's values as a new row.
	 */
	public void persistEntry(IDbSchema schema) throws PersistenceException {
		try {
			helper.getWritableDatabase().insertOrThrow(schema.getTableName(), null, schema.getValues());
		} catch (SQLException e) {
			throw failure("Cannot insert into " + schema.getTableName(), e);
		}
	}

	/**
	 * Inserts the schema's values, replacing the row with the same key.
	 */
	public void replace(IDbSchema schema) throws PersistenceException {
		try {
			ensureTable(schema);
			if (helper.getWritableDatabase().replaceOrThrow(schema.getTableName(), null, schema.getValues()) == -1)
				throw new SQLException("replace failed");
		} catch (SQLException e) {
			throw failure("Cannot write " + schema.getTableName(), e);
		}
	}

	/**
	 * The rows of the schema's table that hold all the values set on the schema (blob values
	 * excepted), in the given order or else in insertion order.
	 */
	public List<IDbSchema> getEntry(IDbSchema where, String orderBy) throws PersistenceException {
		StringBuilder selection = new StringBuilder();
		ArrayList<String> args = new ArrayList<String>();
		for (Map.Entry<String, Object> value : where.getValues().valueSet()) {
			if (value.getValue() instanceof byte[])
				continue;
			if (selection.length() > 0)
				selection.append(" AND ");
			selection.append(value.getKey()).append("=?");
			args.add(String.valueOf(value.getValue()));
		}
		List<IDbSchema> rows = new ArrayList<IDbSchema>();
		Cursor cursor = null;
		try {
			ensureTable(where);
			cursor = helper.getReadableDatabase().query(where.getTableName(), null,
					selection.length() == 0 ? null : selection.toString(), args.toArray(new String[args.size()]), null, null,
					orderBy != null ? orderBy : "ROWID");
			while (cursor.moveToNext())
				rows.add(where.fromCursor(cursor));
		} catch (SQLException e) {
			throw failure("Cannot read " + where.getTableName(), e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return rows;
	}

	/**
	 * Sets the values on the rows of the schema's table that match the where clause.
	 */
	public int update(IDbSchema table, ContentValues values, String whereClause, String[] whereArgs)
			throws PersistenceException {
		try {
			return helper.getWritableDatabase().update(table.getTableName(), values, whereClause, whereArgs);
		} catch (SQLException e) {
			throw failure("Cannot update " + table.getTableName(), e);
		}
	}

	/**
	 * Writes the schema's other values on the row with its key value.
	 */
	public void updateEntry(IDbSchema schema) throws PersistenceException {
		ContentValues values = schema.getValues();
		values.remove(schema.getKeyColumn());
		try {
			helper.getWritableDatabase().update(schema.getTableName(), values, schema.getKeyColumn() + "=?", keyArgs(schema));
		} catch (SQLException e) {
			throw failure("Cannot update " + schema.getTableName(), e);
		}
	}

	private void ensureTable(IDbSchema schema) {
		helper.getWritableDatabase().execSQL(
				"CREATE TABLE IF NOT EXISTS " + schema.getTableName() + " (" + schema.getColumnDefinitions() + ")");
	}

	private static String[] keyArgs(IDbSchema schema) {
		return new String[] { String.valueOf(schema.getValues().get(schema.getKeyColumn())) };
	}

	private PersistenceException failure(String message, SQLException e) {
		if (logger != null)
			logger.e(TAG, message, e);
		return new PersistenceException(message, e);
	}

	/**
	 * Opens the database file; its creation also sets the "KeyAlreadyGenerated" flag that
	 * PendingRequestProcessor reads to know that a store exists.
	 */
	private static final class StoreHelper extends SQLiteOpenHelper {

		private final Context context;

		StoreHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + DBWrapper.TABLE_MASTER + " (" + DBWrapper.PRIMARY_KEY
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + DBWrapper.NAME_COLUMN + " TEXT UNIQUE)");
			context.getSharedPreferences("SQLCipher", Context.MODE_PRIVATE).edit().putBoolean("KeyAlreadyGenerated", true).commit();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
