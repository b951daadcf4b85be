/*
 * Stands in for SQLCipher for Android's net.sqlcipher.database.SQLiteQueryBuilder. It does not
 * encrypt: it is android.database.sqlite.SQLiteQueryBuilder, run on the database the stand-in
 * SQLiteDatabase hands on to.
 */
package net.sqlcipher.database;

import android.database.Cursor;

/** Builds a query from tables, projection and selection. */
public class SQLiteQueryBuilder extends android.database.sqlite.SQLiteQueryBuilder {

    private boolean strictProjectionMap;

    /** Whether columns outside the projection map, where one is set, are refused. */
    public void setStrictProjectionMap(boolean flag) {
        strictProjectionMap = flag;
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder) {
        setStrictColumns(strictProjectionMap && getProjectionMap() != null);
        try {
            return query(db.getAndroidDatabase(), projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }
}
