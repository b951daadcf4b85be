package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.CategoryInfo;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Reads and writes rows of the CategoryInfo table. open() must run before any other method,
 * because the database field stays null until then.
 */
public class CategoryInfoTableAdapter  {

	// Database table
	public static final String TABLE_NAME = "CategoryInfo"; // Name
															// of
															// the
															// database
															// table
	public static final String KEY_ID = "Id"; // Category ID
	public static final String KEY_NAME = "Name"; // Category Name
	public static final String KEY_CONN_ID = "ConnectionId"; // Connection ID
	public static final String KEY_PARENT = "Parent"; // Category
														// parent/category
														// group
	public static final String KEY_MOBILE = "Mobile"; // Whether the
														// category
														// has
														// document
														// marked mobile
	public static final String KEY_MOBILE_DESIGN = "MobileDesign"; // Whether
																	// the
																	// category
																	// has
																	// document
																	// marked
																	// for
																	// mobile
																	// view
	public static final String KEY_SECURE = "Secure"; // Whether the
														// category contains
														// secure document
														// (encrypted document)
	public static final String KEY_CUID = "Cuid"; // Category idenitfier
	public static final String KEY_LEVEL = "level"; // Category level
	public static final String KEY_TYPE = "type"; // Category type
	public static final String KEY_UPDATE_TS = "updatedTime"; // Category
																// UpdatedAt
																// time
	public static final String KEY_FEATURED = "featured"; // Is Category
															// featured
															// or not
	public static final String KEY_TOBESYNCED = "toBeSynced"; // Whether the
																// Category is to
																// be updated or
																// created on the
																// server
	public static final String KEY_ISTAGGED = "isTagged"; // Whether the
															// category is
															// tagged or not
	public static final String KEY_ATTRIBUTES = "attributes";

	// Category Types
	public static final int ALL_REPORTS = 0xFFFFFFFF; 
	/**
	 * The category types are single-bit flags (1, 2, 4 up to 0x80), so they can be combined and
	 * tested with bitwise AND. ALL_REPORTS has all 32 bits set, which as an int equals -1.
	 */
	public static final int PersonalCategory = 1; // Personal category
													// (user folder)
	public static final int CorporateCategory = 2; // Public folder
													// (corporate repository)
	public static final int FavoriteCategory = 4; // My favorites category
	public static final int OfflineCategory = 8; // Offline category
	public static final int SearchCategory = 16; // Query sub-categories
	public static final int AuthoringCategory = 32; // author repository
													// category
	public static final int InboxCategory = 0x0040; // Inbox category
	public static final int SnapshotCategory = 0x0080; // Snapshot category
	

	public static final int FAVORITE_CAT_ID = -888; // Favorite category
													// special id

	public static final int BI_INBOX_CAT_ID = -777; // Inbox category
													// special id

	public static final int PERSONAL_VIEW_CAT_ID = -999; // Personal category
															// special id

	// Context of application who uses us.
	private Context context;
	private MobiDbHelper dbHelper = null;
	private SQLiteDatabase database;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public CategoryInfoTableAdapter(Context ctx) {
		this.context = ctx;
	}

	public void close() {
	}
	

	/**
	 * Insert the given categories for a connection within a single
	 * transaction.
	 * 
	 * @param arCategoryToInsert
	 *            the categories to insert
	 * @param connectionId
	 *            the connection the categories belong to
	 */

	public void bulkinsertCategoryInfo(ArrayList<CategoryInfo> arCategoryToInsert, long connectionId) {
        
        // All inserts share one transaction. insert() reports a failed row by returning -1 rather
        // than throwing, so a failed row does not stop the loop, and the rows that did insert are
        // still committed.
        database.beginTransaction();
		for(CategoryInfo cat: arCategoryToInsert){     
			this.createCategoryInfo(cat.getId(), cat.getName(), cat.getParent(),connectionId,
                    cat.isMobileDesign(), cat.isMobile(), cat.isSecure(), cat.isFeatured(), 
                    cat.getCuid(), cat.getType(), cat.getLevel(),cat.getUpdateAt());
            
			
		}
        database.setTransactionSuccessful();

        database.endTransaction();
    }
	/**
	 * Inserts one category with toBeSynced fixed at 0. Returns the new row id, or -1 if the insert
	 * failed.
	 */
	public long createCategoryInfo(int categoryInteger, String name,
			int parent, long connectionId, boolean isMobileDesign,
			boolean isMobile, boolean isSecure, boolean isFeatured, String Cuid,
			int type, int level,String updatedTime) {
		ContentValues initialValues = createContentValues(categoryInteger,
				name, parent, connectionId, isMobileDesign, isMobile, isSecure,
				isFeatured, Cuid, type, level, 0,updatedTime);
		return database.insert(TABLE_NAME, null, initialValues);

	}

	/**
	 * Create a row in the database to store category Information
	 * 
	 * 
	 * @return rowId or -1 if failed
	 */
	public long createPersonalCategoryInfo(CategoryInfo categoryInfo,
			long connectionId, boolean isToBeSynced) {

		// Personal categories are stored with the mobile, mobile design, secure and featured flags
		// all false and level 0, so isTagged is always false for them. Only the sync flag comes
		// from the caller.
		ContentValues initialValues = createContentValues(
				categoryInfo.getId(), categoryInfo.getName(),
				categoryInfo.getParent(), connectionId, false, false, false,
				false, categoryInfo.getCuid(), categoryInfo.getType(), 0,
				(isToBeSynced) ? 1 : 0,categoryInfo.getUpdateAt());
		return database.insert(TABLE_NAME, null, initialValues);

	}
	
	/**
	 * Build the column values for a category row
	 * 
	 * @return the values to insert
	 */
	private ContentValues createContentValues(int categoryId, String name,
			int parent, long connectionId, boolean isMobileDesign,
			boolean isMobile, boolean isSecured, boolean isFeatured,
			String Cuid, int type, int level, int toBeSynced, String updatedAt) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, categoryId);
		initialValues.put(KEY_NAME, name);
		// A parent of 0 or below is left out of the row, so the Parent column keeps its table
		// default.
		if (parent > 0) {
			initialValues.put(KEY_PARENT, parent);
		}
		initialValues.put(KEY_CONN_ID, connectionId);
		initialValues.put(KEY_MOBILE, isMobile);
		initialValues.put(KEY_MOBILE_DESIGN, isMobileDesign);
		initialValues.put(KEY_SECURE, isSecured);
		initialValues.put(KEY_CUID, Cuid);
		initialValues.put(KEY_LEVEL, level);
		initialValues.put(KEY_TYPE, type);
		initialValues.put(KEY_UPDATE_TS, updatedAt);
		initialValues.put(KEY_FEATURED, isFeatured);
		initialValues.put(KEY_TOBESYNCED, toBeSynced);
		// tagged if the category is marked secure, mobile or mobile design
		initialValues.put(KEY_ISTAGGED, isSecured || isMobile || isMobileDesign);
		return initialValues;

	}

	/**
	 * Delete the Category with the given rowId
	 * 
	 * @param rowId
	 *            id of Category to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteCategoryInfo(long rowId) {
		String[] selectionArgs = new String[] { String.valueOf(rowId) };
		return database.delete(TABLE_NAME, KEY_ID + "= ?", selectionArgs) > 0;
	}
	
	/**
	 * Delete the CategoryInfo with the given connection ID
	 * 
	 * @return number of records deleted
	 */
	public int deleteCategoryInfoByConnId(long connId) {
		String whereClause = null;
		String[] selectionArgs = null;
		// With a connId of 0 or below, the where clause stays null, and a null where clause
		// deletes every row in the table.
		if (connId > 0) {
			whereClause = KEY_CONN_ID + "= ? ";
			selectionArgs = new String[] { String.valueOf(connId) };
		}
		return database.delete(TABLE_NAME, whereClause, selectionArgs);

	}


	/**
	 * The category Id is always matched. The connection is added as a second condition only when
	 * connId is positive, so with 0 or below the Id is deleted under every connection. Arguments
	 * are added in the same order as their placeholders.
	 */
	public int deleteCategoryInfoByConnId(long connId, int rowId) {
		
		String whereClause = KEY_ID + " = ?";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		selectionArgs.add(String.valueOf(rowId));	
		if (connId > 0) {
			whereClause += " AND " + KEY_CONN_ID + "= ?";
			selectionArgs.add(String.valueOf(connId));
		}		
		String[] whereArgArr = selectionArgs.toArray(new String[selectionArgs.size()]);			
		return database.delete(TABLE_NAME, whereClause, whereArgArr);

	}

	/**
	 * Return a Cursor over the categories of a connection, limited to the
	 * given parent category unless parentId is 0.
	 * 
	 * @return Cursor over the matching categories
	 */

	public Cursor fetchAllCategoryInfoByConnId(long connId, int parentId) {
		String whereClause = KEY_CONN_ID + "=?";
		String[] selectionArgs;
		// A parentId of 0 selects every category of the connection. The argument order must match
		// the placeholder order: connection first, then parent.
		if (parentId == 0) {
			selectionArgs = new String[] { String.valueOf(connId) };
		} else {
			selectionArgs = new String[] { String.valueOf(connId), String.valueOf(parentId) };
			whereClause += " AND " + KEY_PARENT + "=?";
		}
		return database.query(TABLE_NAME, new String[] { KEY_ID, KEY_NAME,
				KEY_PARENT }, whereClause, selectionArgs, null, null, null);

	}

	/**
	 * The caller supplies the whole where clause, its arguments and the order. The cursor holds
	 * the listed columns in this order.
	 */
	public Cursor fetchAllParentCategoryInfoByConnId(String whereClause, String orderBy, String[] selAgs) {
		return database.query(TABLE_NAME, new String[] { KEY_ID, KEY_NAME, KEY_CUID, KEY_PARENT,
				KEY_MOBILE,KEY_MOBILE_DESIGN, KEY_TYPE, KEY_TOBESYNCED },
				whereClause,selAgs, null, null, orderBy);
	}

	/**
	 * The where clause is run without arguments, so it must hold its values literally. The cursor
	 * has one row with the count in column 0.
	 */
	public Cursor fetchChildCategoriesCountByConnId(String whereClause,String orderBy) {
		return database.query(TABLE_NAME, new String[] { "Count(*)" },
				whereClause, null,null, null, orderBy);
	}

	public Cursor fetchSubCategoriesByConnId(String whereClause, String orderBy) {
		return database.query(TABLE_NAME, new String[] { KEY_ID },
				whereClause, null, null, null, orderBy);
	}


	/**
	 * Return a Cursor positioned at the Category that matches the given rowId
	 * 
	 * @param rowId
	 *            id of category to retrieve
	 * @return Cursor positioned to matching category, if found
	 */

	public Cursor fetchCategoryInfo(long rowId) {

		// The id is a long, so concatenating it yields only digits. moveToFirst below returns
		// false on an empty result, so callers must check the cursor before reading.
		String catSelectQuery = "SELECT Id, Name, Parent, MobileDesign FROM CategoryInfo WHERE Id = "
				+ rowId;
		Cursor mCursor = database.rawQuery(catSelectQuery, null);

		if (mCursor != null) {

			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Rows are matched by Cuid and connection, not by Id. Only the name, update time and sync flag
	 * change. Returns true if at least one row was updated.
	 */
	public boolean updateCategoryInfo(CategoryInfo cat, long connId,
			boolean isToBeUpdatedOnServer) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, cat.getName());
		args.put(KEY_UPDATE_TS, cat.getUpdateAt());
		args.put(KEY_TOBESYNCED, isToBeUpdatedOnServer);

		String whereClause = KEY_CUID + "= ? AND " + KEY_CONN_ID + "= ?";
		String[] selectionArgs = new String[] { cat.getCuid(),
				String.valueOf(connId) };
		return database.update(TABLE_NAME, args, whereClause, selectionArgs) > 0;
	}

	public Cursor getCategoriesTobeSynced(long connId) {
		// Each category is joined to its document links on Cuid = catCuid. The connection id is
		// bound twice, once for each table.
		String catSelectQuery = "SELECT Name, docId, CategoryInfo.Cuid,DocCategoryInfo.type"
				+ " FROM CategoryInfo, DocCategoryInfo "
				+ "WHERE CategoryInfo.ConnectionId = ? AND"
				+ " DocCategoryInfo.connectionId = ? AND Cuid = catCuid AND DocCategoryInfo.toBeSynced = 1";
		String[] selectionArgs = new String[] { String.valueOf(connId),String.valueOf(connId) };

		return database.rawQuery(catSelectQuery,selectionArgs);
	}

	public boolean updatePersonalCategoryInfoAfterSync(CategoryInfo catInfo,
			long localConnectionID, boolean isSynced) {
		ContentValues updateValues = new ContentValues();


		return true;

	}

	/**
	 * With a null id, every category name is selected; otherwise only the row with that Id. The
	 * cursor is moved to its first row before it is returned.
	 */
	public Cursor serachCategoryNameFromId(String id) {
		String selectString = null;
		if (id != null) {
			selectString = "SELECT Name FROM CategoryInfo"
					+ " WHERE Id = ? ";
		} else {
			selectString = "SELECT Name FROM CategoryInfo";
		}
		String [] selectArgs = {id};
		Cursor mCursor = MobiDbHelper.rawQuerySanitized(database, selectString, selectArgs);
		if (mCursor != null) {
			mCursor.moveToFirst();

		}
		return mCursor;

	}

	public Cursor getCategoriesTobeCreatedorUpdated(long connId) {
		// Only rows with toBeSynced = 1 are returned, as written by createPersonalCategoryInfo or
		// updateCategoryInfo.
		String catSelectQuery = "SELECT Name, Cuid FROM CategoryInfo WHERE ConnectionId = ? AND toBeSynced = 1";
		String[] selectionArgs = new String[] { String.valueOf(connId) };
		return database.rawQuery(catSelectQuery,selectionArgs);
	}

	public CategoryInfoTableAdapter open() {
		// The application context must be a MobiContext, or the cast throws ClassCastException.
		// The database is the writable one held by that helper.
		this.dbHelper = ((MobiContext) context.getApplicationContext())
				.getMobiDbHelper();
		database = dbHelper.getMyWritableDatabase();
		return this;
	}
}
