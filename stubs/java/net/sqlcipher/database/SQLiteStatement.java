/*
 * Stands in for SQLCipher for Android's net.sqlcipher.database.SQLiteStatement. It does not
 * encrypt: it hands on to android.database.sqlite.SQLiteStatement.
 */
package net.sqlcipher.database;

/** A compiled statement, from SQLiteDatabase.compileStatement. */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void bindLong(int index, long value) {
        statement.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        statement.bindDouble(index, value);
    }

    public void bindNull(int index) {
        statement.bindNull(index);
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    /**
     * SQLCipher's statement also has executeInsert, simpleQueryForLong and simpleQueryForString,
     * but this stub offers only execute.
     */
    public void execute() {
        try {
            statement.execute();
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public void close() {
        statement.close();
    }
}
