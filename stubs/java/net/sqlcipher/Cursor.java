/*
 * Stands in for SQLCipher for Android's net.sqlcipher.Cursor. It does not encrypt: it is
 * the Android cursor of android.database.sqlite under this name.
 */
package net.sqlcipher;

/** The cursor that SQLiteDatabase.rawQuery returns. */
public interface Cursor extends android.database.Cursor {
}
