/*
 * Reads two string values from the Vectors table of the mobi database. The constructor stores the
 * context, sets the shared static logger and opens the writable database from the application's
 * MobiDbHelper. The instance getters then pass that database to the static readers, which can also
 * be called with any other open database. Each reader selects one column, takes the first row if
 * there is one, and returns an empty string when the table is empty or the query throws an
 * SQLiteException.
 */
package com.sap.mobi.providers;

import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * This class implements a Adapter/DAO to access the mobi database for the query
 * operations on the Vectors Table
 * 
 */
public class VectorsAdapter {

    private static String TAG = "VectorsAdapter";
    /**
     * Static, so every instance and both static readers share the database opened by the most
     * recent constructor call.
     */
    private static SQLiteDatabase database;
    /**
     * Set by each constructor; the static readers log through it when a query fails.
     */
    private static SDMLogger sdmLogger;

    private MobiDbHelper dbHelper;
    private Context context;

    public VectorsAdapter(Context context) {
        this.context = context;
        sdmLogger = SDMLogger.getInstance(context);
        open();
    }

    private static final String TABLE_NAME = "Vectors";
    private static final String KEY_APP_VecOne = "vectorOne";
    private static final String KEY_APP_Vectwo = "vectorTwo";

    public static String getVecOneFromDB(SQLiteDatabase database) {

        String vecOne = "";
        String fromVecQuery = "SELECT " + KEY_APP_VecOne + " FROM " + TABLE_NAME;
        Cursor vecCursor = null;
        try {
            vecCursor = database.rawQuery(fromVecQuery, null);
            if (vecCursor != null) {
                // With no rows, vecOne keeps its empty initial value; with several rows, only the
                // first row's value is returned.
                if (vecCursor.getCount() > 0) {
                    vecCursor.moveToFirst();
                    vecOne = vecCursor.getString(vecCursor.getColumnIndex(KEY_APP_VecOne));
                }
                vecCursor.close();
            }

        } catch (SQLiteException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
        }

        return vecOne;

    }

    public static String getVecTwoFromDB(SQLiteDatabase database) {

        String vecTwo = "";
        String fromVecQuery = "SELECT " + KEY_APP_Vectwo + " FROM " + TABLE_NAME;
        Cursor vecCursor = null;
        try {
            vecCursor = database.rawQuery(fromVecQuery, null);
            if (vecCursor != null) {
                if (vecCursor.getCount() > 0) {
                    vecCursor.moveToFirst();
                    vecTwo = vecCursor.getString(vecCursor.getColumnIndex(KEY_APP_Vectwo));
                }
                vecCursor.close();
            }

        } catch (SQLiteException e) {
            sdmLogger.e(TAG, e.getLocalizedMessage());
        }

        return vecTwo;
    }

    private VectorsAdapter open() {
        dbHelper = ((MobiContext) (context.getApplicationContext())).getMobiDbHelper();
        database = dbHelper.getMyWritableDatabase();
        return this;
    }

    /**
     * Closes the helper and also the database held in the static field, which every other instance
     * and the static readers share.
     */
    public void close() {
        dbHelper.close();
        database.close();
    }

	/**
	 * Get the first vector stored in the Vectors table
	 * 
	 */
	public String getVecOneFromDB() {
		return getVecOneFromDB(database);
	}

	/**
	 * 
	 * Get the second vector stored in the Vectors table
	 * 
	 */
	public String getVecTwoFromDB() {
		return getVecTwoFromDB(database);
	}

}
