/*
 * Seeds and queries a table of bundled sample documents in the app's SQLCipher database. The
 * constructor picks sample ids and localized names by device class, with three on phones and five
 * on tablets, then opens the shared writable database from the application's helper.
 * bulkinsertSampledocs writes one row per chosen id in a single transaction, reading type and
 * update time from parallel arrays by the same index. The other methods delete rows, look them up,
 * search names by substring or rewrite the stored update time, mostly through raw SQL on that one
 * connection; one listing goes through the content resolver instead.
 */
package com.sap.mobi.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.utils.UIUtility;

import net.sqlcipher.database.SQLiteDatabase;

public class SampleDocsTableAdapter implements IDocumentsTable {
	private String TAG = "SampleDocsTableAdapter";
	
	public static final String TABLE_NAME = "SampleContent";
	
	private MobiDbHelper dbHelper = null;
	
	// Database connection fields
	private SQLiteDatabase database;	
	private Context context = null;
	
	// Database fields
	final private double [] doc_UpdatedAt = {1385709629, 1385032232, 1331723428, 1331722928, 1331722928}; // Most recently updated date
	final private int [] doc_Type = {1, 1, 1, 7, 7};
	private String [] doc_Id = null;
	private String [] doc_Name = null;
	
	public SampleDocsTableAdapter(Context context1) {
		this.context = context1;
		// Initializing on the basis of Devices
		String [] entireDocIds = {"MobiSampleDocument1", "MobiSampleDocument2", "MobiSampleDocument3", "Store Manager.mxp", "Sustainability.mxp" };
		String [] phoneDocIds = {"MobiSampleDocument1", "MobiSampleDocument2", "MobiSampleDocument3"};
    	// Phones get the three generic samples; tablets also get two .mxp entries whose names come
    	// from sample_doc5 and sample_doc6.
    	if(!(UIUtility.isTheDeviceATablet(context))){
    		doc_Id = phoneDocIds;
    		doc_Name = new String[3];
    	} else {
    		doc_Id = entireDocIds;
    		doc_Name = new String[5];
    		// Setting the document names
    	    doc_Name[3] = context.getResources().getString(R.string.sample_doc5);
    		doc_Name[4] = context.getResources().getString(R.string.sample_doc6);
    	}

	    // Setting the document names
	    doc_Name[0] = context.getResources().getString(R.string.sample_doc1);
		doc_Name[1] = context.getResources().getString(R.string.sample_doc2);
		doc_Name[2] = context.getResources().getString(R.string.sample_doc3);

		
		// Must run in the constructor, because every other method uses database without a null
		// check.
		open();
	}

	private ContentValues createContentValues(String Id, Integer type, String name, Double updatedAtDouble, String owner, String description) {
			ContentValues values = new ContentValues();
			values.put("id", Id);
			values.put("name", name);
			values.put("type", type);
			values.put("updatedAt", updatedAtDouble);
			values.put("owner", owner);
			values.put("description", description);
			return values;
	}

	private SampleDocsTableAdapter open() {		
		// The cast requires the application object to be a MobiContext; any other type throws
		// ClassCastException here.
		MobiContext mobiContext = (MobiContext)(this.context.getApplicationContext());
		dbHelper = mobiContext.getMobiDbHelper();
		database = dbHelper.getMyWritableDatabase();
		return this;
	}

	private ContentValues updateContentValues(Double updatedAt ) {
		ContentValues values = new ContentValues();
		values.put("updatedAt", updatedAt);
		return values;
	}	
        
  public void bulkinsertSampledocs() {
			// All sample rows are committed together by one transaction instead of one commit per
			// insert.
			database.beginTransaction();
        	for (int i = 0; i < doc_Id.length; i++) {
         		String Id = doc_Id[i];
        		String name = doc_Name[i];
                // Each sample row gets the fixed owner "Administrator" and a null description.
                createSampledocs(Id,doc_Type[i], name, doc_UpdatedAt[i], "Administrator", null); 
                } 
            database.setTransactionSuccessful();
            database.endTransaction();
	}
	
	public void close(){
	}

	public long createSampledocs(String Id, Integer type, String name, Double updatedAtDouble, String owner, String description) {
		ContentValues initialValues = createContentValues(Id, type, name, updatedAtDouble, owner, description);
		return database.insert(TABLE_NAME, null, initialValues);
	}

	public int deleteSampledocs() {
		return database.delete(TABLE_NAME, null, null);
	}

	public boolean deleteSampledocs(long id) {
		// The numeric id is bound as its decimal string, for example 42 becomes "42".
		return database.delete(TABLE_NAME, "id= ?", new String[] {String.valueOf(id)}) > 0;
	}

	public boolean deleteSampledocs(String id) {
		// The helper returns a cursor, which is closed to release it; the method returns true
		// whether or not a row was removed.
		Cursor mCursor = MobiDbHelper.rawQuerySanitized(database, "DELETE FROM " + TABLE_NAME + " WHERE id = ? ", 
				new String[] { id });
		if(mCursor != null) {
			mCursor.close();
		}
		return true;
	}


	public Cursor fetchAllSampledocs() {
		// return data cursor
		String query = "SELECT * FROM " + TABLE_NAME;
		return(database.rawQuery(query, null));
	}

	public Cursor fetchAllSampledocs(String selection, String sortAsc, String[] keys) {
		String uri = null;
		ContentResolver mContentResovler = context.getContentResolver();
		// The query goes through the content provider rather than the database field, so the
		// provider's own handling applies.
		uri = ModiDataDbProvider.SAMPLE_CONTENT_URI_PATH;
		
		// A null sort order falls back to ordering by name.
		if(sortAsc == null){
			
			return mContentResovler.query(Uri.parse(uri), null, selection, keys, "name");
		}
		else{
			return mContentResovler.query(Uri.parse(uri), null, selection, keys, sortAsc);
		}
	}

	public Cursor fetchCarouselViewDetails() {
		// Returns only name and CarouselThumbnail
		String fields = "name, thumbImg";
		String query = "SELECT "+ fields + " FROM " + TABLE_NAME;
		return(database.rawQuery(query, null));
	}

	public Cursor fetchSampledocs(long docId) {
		// return data cursor
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE id = " + docId;

		Cursor mCursor = database.rawQuery(query, null);
		if (mCursor != null) {
			// The cursor is positioned on the first row so callers can read it at once; when
			// nothing matches, the cursor has no row to read.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public boolean isSampleDocAdded(String docId) {
	    boolean result = false;
	    int count = 0;
		// This is a substring match, so docId "Document1" matches the stored id
		// "MobiSampleDocument1".
		Cursor mCursor = MobiDbHelper.rawQuerySanitized(database, "SELECT * FROM " + TABLE_NAME 
				+ " WHERE id LIKE ? ", new String[] { "%" + docId + "%" });
		if (mCursor != null) {
	    	mCursor.moveToFirst();
		    count = mCursor.getCount();
		 }
		    
		// Any count above zero means the sample is already present.
		if (count > 0) {
			result = true;
		}
		
		if(mCursor != null) {
			mCursor.close();
		}
		return result;
	}

	public Cursor searchDocumentNames(String preDocName) {
		// return data cursor
		Cursor mCursor = MobiDbHelper.rawQuerySanitized(database, "SELECT * FROM " + TABLE_NAME 
				+ " WHERE name LIKE ? ", new String[] { "%" + preDocName + "%" });

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Runs the same name-substring query as searchDocumentNames and positions the cursor the same
	 * way.
	 */
	public Cursor searchDocumentNamesConnId(String preDocName) {
		// return data cursor
		Cursor mCursor = MobiDbHelper.rawQuerySanitized(database, "SELECT * FROM " + TABLE_NAME 
				+ " WHERE name LIKE ? ", new String[] { "%" + preDocName + "%" });

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public boolean updateSampledocs(String Id, Integer type, String name, String owner, Double updatedAt,String docxTypeForOffline, 
			String offlineLocalPath, String offlinedocxTime, String optId) {
		// Only updatedAt is written, matched on Id; the result is true when at least one row
		// changed.
		ContentValues args = updateContentValues(updatedAt);
		return database.update(TABLE_NAME, args, "id= ?", new String[] {String.valueOf(Id)}) > 0;
	}
}
