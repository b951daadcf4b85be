/*
 * Stores and reads document thumbnail images in the DocumentThumbnail table of the shared
 * SQLCipher database obtained through MobiContext. Each constructor opens the database at once, so
 * createRecord, getImageUrls and getThumbnailImage can be called right away, and close does
 * nothing. Rows are keyed by image url. getThumbnailImage either matches that url directly or
 * joins OnlineContent or OfflineContent on their imageURL column to find a document's image by its
 * content id.
 */
package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class DocumentThumbnailAdapter {

	private SQLiteDatabase database;
	
	private String TAG = "DocumentThumbnailAdapter";

	/**
	 * Set only through the second constructor; when true, getThumbnailImage treats its id argument
	 * as the thumbnail url itself and skips the content-table joins.
	 */
	private boolean isXCDocument  = false;

	private MobiDbHelper dbHelper = null;

	private Context context;
	
	private SDMLogger sdmLogger;

	public DocumentThumbnailAdapter(Context context) {
		this.context = context;
		sdmLogger = SDMLogger.getInstance(context);
		// Opening here is required because no public open exists; without it database would stay
		// null and every query would fail.
		open();
	}

	public DocumentThumbnailAdapter(Context context, boolean isXCDocument) {
		this.context = context;
		this.isXCDocument = isXCDocument;
		sdmLogger = SDMLogger.getInstance(context);
		open();
	}
	
	private ContentValues createContentValues(String url, Double defaultTime, Double modifiedTime, byte[] image) {

		ContentValues values = new ContentValues();

		values.put("url", url);
		values.put("default_time", defaultTime);
		values.put("modified_time", modifiedTime);
		values.put("image", image);
		return values;
	}

	/*
	 * Opens the database connection
	 */
	private DocumentThumbnailAdapter open() {
		dbHelper = ((MobiContext) context.getApplicationContext()).getMobiDbHelper();
		database = dbHelper.getMyWritableDatabase();
		return this;
	}
	/**
	 * No-op; the database is shared through MobiContext.
	 */
	public void close() {
	}

	/**
	 * Method to insert new record to DocumentThumbnail Table 
	 * @param url
	 * @param defaultTime
	 * @param modifiedTime
	 * @param image
	 * @return
	 */
	public long createRecord(String url, Double defaultTime, Double modifiedTime, byte[] image) {
		// create a content value
		ContentValues initialValues = createContentValues(url, defaultTime, modifiedTime, image);
		// Returns the new row id, or -1 if the insert fails.
		long id = database.insert("DocumentThumbnail", null, initialValues);
		return id;
	}

	
	public ArrayList<String> getImageUrls()
	{
		try{
			String rawQuery = "SELECT DocumentThumbnail.url"+" FROM " + "DocumentThumbnail";
			Cursor cursor = database.rawQuery(rawQuery, null);
			ArrayList<String> urls = new ArrayList<String>();
			if (cursor != null)
			{
				// Walks every row by position, taking column 0 (url). An empty table yields an
				// empty list, while a null cursor or any exception yields null.
				for (int i =0; i < cursor.getCount(); i++)
				{
					cursor.moveToPosition(i);
					String value = cursor.getString(0);
					urls.add(value);
				}
				cursor.close();
				return urls;
			}
		}
		catch(Exception e){
			sdmLogger.e(TAG, e.getLocalizedMessage());
		}

		return null;
	}

	/**
	 * Method to get the thumbnail image blob from db
	 * @param isOnline
	 * @param id
	 * @return byte[]
	 */
	public byte[] getThumbnailImage(boolean isOnline, String id)
	{
		try{
			String rawQuery = null;
			Cursor cursor = null;

			// Example: with isXCDocument false and isOnline false, id "42" selects the image whose
			// url equals the imageURL of the OfflineContent row with id 42.
			if (isXCDocument) {
				rawQuery = "SELECT DocumentThumbnail.image" +" FROM " + "DocumentThumbnail" + " WHERE " + "DocumentThumbnail" + "." + "url" + " = ?";

				cursor = MobiDbHelper.rawQuerySanitized(database, rawQuery, new String[]{id});
			} else {
				if (!isOnline) {
					rawQuery = "SELECT "+ "DocumentThumbnail.image" +", " + "OfflineContent.id" + " FROM " + "OfflineContent" + ","+"DocumentThumbnail" + " WHERE " + "OfflineContent" + "."
							+ "imageURL" + " = " + "DocumentThumbnail" + "." + "url" + " AND " + "OfflineContent" + "."+ "id" + " = ?";
					cursor = MobiDbHelper.rawQuerySanitized(database, rawQuery, new String[]{id});
				}
				else {
					rawQuery = "SELECT DocumentThumbnail.image"+", " + "OnlineContent.id" + " FROM " + "OnlineContent" + ","+"DocumentThumbnail" + " WHERE " + "OnlineContent" + "."
							+ "imageURL" + " = " + "DocumentThumbnail" + "." + "url" + " AND " +"OnlineContent" + "." + "id" + " = ?";
					cursor = MobiDbHelper.rawQuerySanitized(database, rawQuery, new String[]{id});
				}
			}
			// Only the first matching row's image (column 0) is returned; no match, or any
			// exception, gives null.
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				byte[] data = cursor.getBlob(0);
				cursor.close();
				return data;
			}
			if (cursor != null) cursor.close();
		}catch(Exception e){ }
		return null;
	}
}
