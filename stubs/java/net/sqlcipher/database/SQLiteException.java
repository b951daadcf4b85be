/*
 * Stands in for SQLCipher for Android's net.sqlcipher.database.SQLiteException. It does not
 * encrypt: the stand-in SQLiteDatabase throws it for the errors of android.database.sqlite.
 */
package net.sqlcipher.database;

/** An SQLite error. */
public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
