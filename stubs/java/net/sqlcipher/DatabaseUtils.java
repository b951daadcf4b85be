/*
 * Stands in for SQLCipher for Android's net.sqlcipher.DatabaseUtils. It does not encrypt: it
 * hands on to android.database.DatabaseUtils.
 */
package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

/** android.database.DatabaseUtils (sqlEscapeString, ...) for the databases of net.sqlcipher. */
public class DatabaseUtils extends android.database.DatabaseUtils {

    /** Number of rows in the table. */
    public static long queryNumEntries(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db.getAndroidDatabase(), table);
    }

    /** Inserts rows into one table through a compiled statement. */
    public static class InsertHelper extends android.database.DatabaseUtils.InsertHelper {

        public InsertHelper(SQLiteDatabase db, String tableName) {
            super(db.getAndroidDatabase(), tableName);
        }
    }
}
