/*
 * Singleton SQLite helper that opens the "DataVault" database at schema version 2 and keeps one
 * writable handle for the vault classes. getInstance builds the object on its first call; later
 * calls return the same object, and getDatabase hands out that handle. Both onCreate and the
 * 1-to-2 upgrade path create the same DATA_VAULT_2 table.
 */
package com.sybase.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Private implementation of vault database.
 */
class PrivateVaultDatabase extends SQLiteOpenHelper {

	private static PrivateVaultDatabase privateVaultDatabase;
    private Context context;
    private SQLiteDatabase db = null;

    /* (non-Javadoc)
     * Private class constructor.
     */
    private PrivateVaultDatabase(Context context) {
    	// Passing version 2 makes the helper call onUpgrade(db, 1, 2) for a database file that was
    	// created at version 1.
    	super(context, "DataVault", null, 2); // $NON-NLS-1$
    	this.context = context;

    	// Opening the database here runs onCreate or onUpgrade inside the constructor, and so
    	// inside getInstance's class lock.
    	this.db = this.getWritableDatabase();
    }
    
    /**
     * Get singleton instance.
     * 
     * @param context The context to use.
     * 
     * @return The instance.
     */
    static synchronized PrivateVaultDatabase getInstance(Context context) {
    	if(PrivateVaultDatabase.privateVaultDatabase == null) {
    		// Only the first caller's context is kept; contexts passed on later calls are ignored.
    		PrivateVaultDatabase.privateVaultDatabase = new PrivateVaultDatabase(context);
    	}
        return PrivateVaultDatabase.privateVaultDatabase;
    }
    
	/**
	 * Get the sqlite database instance.
	 * 
	 * @return The sqlite database.
	 */
    SQLiteDatabase getDatabase() {
    	return this.db;
    }
    
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        // The key includes is_config, so one item_key can exist once as a config row and once as a
        // data row.
        String[] statements = {
                "create table DATA_VAULT_2( vault_id text, item_key text, is_config int, item_value blob, PRIMARY KEY ( vault_id,item_key,is_config ) )",  // $NON-NLS-1$
        };

        for(String statement : statements) {
        	db.execSQL(statement);
        }
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("Upgrade",  "Upgrading database from version " + oldVersion + " to " + newVersion);
        
        final int DATA_VAULT_VERSION_1 = 1;
		final int DATA_VAULT_VERSION_2 = 2;
		
        // Only the exact step from 1 to 2 creates the table; any other version pair is just
        // logged.
        if (DATA_VAULT_VERSION_1 == oldVersion && DATA_VAULT_VERSION_2 == newVersion) {
        	db.execSQL("create table DATA_VAULT_2( vault_id text, item_key text, is_config int, item_value blob, PRIMARY KEY ( vault_id,item_key,is_config ) )" // $NON-NLS-1$
                ); 
        }
	}
}
