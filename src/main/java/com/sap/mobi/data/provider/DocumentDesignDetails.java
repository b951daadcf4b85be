/*
 * Answers whether a document is linked to any category flagged for mobile design, by joining
 * category rows to the document's category links in the app database. The constructor takes the
 * writable database from the helper on the application context, which must be a MobiContext.
 * getDocumentIsDesignCategory runs the query through fetchReport, scans the rows and closes the
 * cursor.
 */
package com.sap.mobi.data.provider;

import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbHelper;

import java.util.Arrays;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

public class DocumentDesignDetails {
	/**
	 * Log tag
	 */
	private String TAG = "DocumentDesignDetails";

	private SQLiteDatabase sqLiteDatabase;
	private MobiDbHelper dbHelper;
	SDMLogger logger;
	
	public DocumentDesignDetails(Context context) {
		logger = SDMLogger.getInstance(context);
		dbHelper = ((MobiContext) context.getApplicationContext()).getMobiDbHelper();
		sqLiteDatabase = dbHelper.getMyWritableDatabase();
	}
	
	/**
	 * Returns null when the query throws SQLiteException, after logging it, so callers must check
	 * for null.
	 */
	private Cursor fetchReport(String documentId) {
		Cursor cursor = null;
		try {
			// Category Info table join with DocCategory info table.
			String sql = "SELECT CategoryInfo.MobileDesign FROM CategoryInfo"
					+ " INNER JOIN DocCategoryInfo ON CategoryInfo.Id = DocCategoryInfo.catId"
					+ " WHERE DocCategoryInfo.docId = ?";
			
			cursor = MobiDbHelper.rawQuerySanitized(sqLiteDatabase, sql, new String[] { documentId});
		} catch (SQLiteException e) {
			logger.e(TAG, e.getMessage());
		}
		return cursor;
	}
	
	public boolean getDocumentIsDesignCategory(String docId){
		boolean isDesignCat = false;
		Cursor refCursor = null;
		try{
			refCursor = fetchReport(docId);
			if (refCursor != null) {
				int totalRows = refCursor.getCount();
				int totalColumns = refCursor.getColumnCount();
				for (int rowIndex = 0; rowIndex < totalRows; rowIndex++) {
					refCursor.moveToPosition(rowIndex);
					for (int index = 0; index < totalColumns; index++) {
						if (refCursor.getColumnName(index).equals("MobileDesign")) {
							String mobileDesign = refCursor.getString(refCursor
									.getColumnIndex("MobileDesign"));
							// Only the text "1" marks a design category; null or any other value
							// keeps the flag false. The breaks below stop at the first matching
							// row.
							if (mobileDesign != null
									&& mobileDesign.equalsIgnoreCase("1"))
								isDesignCat = true;
							else
								isDesignCat = false;
						}
						if (isDesignCat) {
							break;
						}
					}
					if (isDesignCat) {
						break;
					}
				}
			}
		}catch (Exception e) {
			logger.e(TAG, Arrays.toString(e.getStackTrace()));
		}finally {
			if (refCursor != null)
				refCursor.close();
		}
		
		return isDesignCat;
	}

}
