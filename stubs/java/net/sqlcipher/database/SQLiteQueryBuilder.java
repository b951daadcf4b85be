/*
 * Stands in for SQLCipher for Android's net.sqlcipher.database.SQLiteQueryBuilder. It does not
 * encrypt: it is android.database.sqlite.SQLiteQueryBuilder, run on the database the stand-in
 * SQLiteDatabase hands on to.
 */
package net.sqlcipher.database;

import android.database.Cursor;

/** Builds a query from tables, projection and selection. */
public class SQLiteQueryBuilder extends android.database.sqlite.SQLiteQueryBuilder {

    /** Whether columns outside the projection map are refused. */
    public void setStrictProjectionMap(boolean flag) {
        setStrictColumns(flag);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder) {
        try {
            return query(db.getAndroidDatabase(), projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }
}
