/*
 * Keeps the OnlineContent table of server documents in step with DocumentDetail objects and
 * answers list, count and search queries over it. Inserts, updates, deletes and the simple lookups
 * run directly on the writable SQLCipher database taken from the application's MobiContext when
 * the adapter is built. The filtered list and distinct-value queries go through the content
 * resolver with ModiDataDbProvider URIs, whose category variant lets where clauses use
 * CategoryInfo and OfflineContent columns. createContentValues is the one mapping shared by single
 * insert, bulk insert and full update, so a column change there reaches all three. Every returned
 * Cursor belongs to the caller to close.
 */
package com.sap.mobi.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.document.models.DocumentDetail;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Simple ServerDocsTableAdapter that represents the Table <code>TABLE_NAME</code> and it has a
 * <code>Context</code> instance.
 */
public class ServerDocsTableAdapter implements IDocumentsTable {

	public final static String	TABLE_NAME			= "OnlineContent";
	public final static String	OFFLINE_TABLE_NAME	= "OfflineContent";
	/**
	 * Both database fields are filled once by open() from the constructor, so every direct query
	 * depends on the constructor having run.
	 */
	private MobiDbHelper		dbHelper			= null;
	private SQLiteDatabase		database;
	private Context				context;


	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ServerDocsTableAdapter(Context context) {
		// The context is kept because later calls use it to reach the application's MobiContext
		// and the content resolver.
		this.context = context;
		open();
	}


	/**
	 * create ContentValues for DocumentDetail
	 * 
	 * @param serverDocsDetail
	 * @return
	 */
	private ContentValues createContentValues(DocumentDetail serverDocsDetail) {
		// Builds one full row; the connectionId at the end ties the row to the connection that is
		// current when this runs.
		ContentValues values = new ContentValues();
		values.put("id", serverDocsDetail.getId());
		values.put("name", serverDocsDetail.getName());
		values.put("type", serverDocsDetail.getType());
		values.put("updatedAt", serverDocsDetail.getUpdateAt());

		// Each pass writes the same docAddtnlProps key, and ContentValues.put replaces any earlier
		// value, so with several categories the last id in the list decides whether the full inbox
		// string or the ttl-only string is stored. An empty list leaves docAddtnlProps out of the
		// values.
		for (int catId : (ArrayList<Integer>) serverDocsDetail.getCatIds()) {
			if (catId == CategoryInfoTableAdapter.BI_INBOX_CAT_ID) {
				putAddtnlDocProps(values, serverDocsDetail);
			} else {
				putAddtnlDocPropsTtl(values, serverDocsDetail.getTtlInfo());
			}
		}

		values.put("latestInstanceId", serverDocsDetail.getInstanceId());
		values.put("description", serverDocsDetail.getDesc());
		values.put("parent", serverDocsDetail.getParent());
		values.put("owner", serverDocsDetail.getOwner());
		values.put("isSecure", serverDocsDetail.isSecure());
		values.put("canvasWidth", serverDocsDetail.getCanvasWidth());
		values.put("flashVars", serverDocsDetail.getFlashVars());
		values.put("canvasHeight", serverDocsDetail.getCanvasHeight());
		values.put("openDocURL", serverDocsDetail.getOpenDocURL());
		values.put("wsURL", serverDocsDetail.getWSURL());
		values.put("thumbImg", serverDocsDetail.getThumbNail());
		values.put("imageURL", serverDocsDetail.getKeywords());
		values.put("hyperlink", serverDocsDetail.getHyperlinkURL());
		// Casts the application context, so the app must run with MobiContext as its Application
		// class; with no current connection the row gets connectionId 0.
		BaseConnection connDtl = ((MobiContext) context.getApplicationContext()).getConnDtl();
		values.put("connectionId", (connDtl != null ? connDtl.getId() : 0L));

		return values;
	}


	/**
	 * open the database
	 * 
	 * @return
	 */
	private ServerDocsTableAdapter open() {
		// Takes the helper and writable database from the shared application object rather than
		// opening a new one.
		dbHelper = ((MobiContext) context.getApplicationContext()).getMobiDbHelper();
		database = dbHelper.getMyWritableDatabase();
		return this;
	}


	/**
	 * puts additional document properties into ContentValues
	 * 
	 * @param values
	 * @param serverDocsDetail
	 */
	private void putAddtnlDocProps(ContentValues values, DocumentDetail serverDocsDetail) {
		// Packs the inbox fields into one string of key:=:value pairs joined by "|", for example
		// "createdAt:=:A|sender:=:B|...|ttl:=:30". String concatenation turns a null getter result
		// into the text "null".
		StringBuilder addtnlProps = new StringBuilder();
		addtnlProps.append("createdAt:=:" + serverDocsDetail.getCreatedAt());
		addtnlProps.append("|sender:=:" + serverDocsDetail.getSender());
		addtnlProps.append("|iid:=:" + serverDocsDetail.getIid());
		addtnlProps.append("|read:=:" + serverDocsDetail.getInboxDocViewed());
		addtnlProps.append("|isPVCreatedFromInstance:=:" + serverDocsDetail.isSnapshotCreateFromInstance());
		addtnlProps.append("|appVersionCode:=:" + serverDocsDetail.getAppVersionCode());
		addtnlProps.append("|ttl:=:" + serverDocsDetail.getTtlInfo());
		values.put("docAddtnlProps", addtnlProps.toString());
	}


	/**
	 * put additional document properties into ContentValues for other category
	 * 
	 * @param values
	 * @param serverDocsDetail
	 */
	private void putAddtnlDocPropsTtl(ContentValues values, int serverDocsDetail) {
		// Stores only the time-to-live, so a ttl of 30 is stored as "ttl:=:30" and any inbox
		// fields are dropped.
		StringBuilder addtnlProps = new StringBuilder();
		addtnlProps.append("ttl:=:" + serverDocsDetail);
		values.put("docAddtnlProps", addtnlProps.toString());
	}


	public void bulkinsertServerdocs(ArrayList<DocumentDetail> serverDocsDetail) {
		// All inserts share one transaction, so the rows are committed together by
		// setTransactionSuccessful and endTransaction instead of one commit per row; locking is
		// switched off for the loop and switched back on after the commit.
		database.beginTransaction();
		database.setLockingEnabled(false);
		for (int i = 0; i < serverDocsDetail.size(); i++) {
			createServerdocs(serverDocsDetail.get(i));
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		database.setLockingEnabled(true);
	}


	public void close() {
	}


	/**
	 * create a new row of serverdocs
	 * 
	 * @param serverDocsDetail
	 * @return
	 */
	public long createServerdocs(DocumentDetail serverDocsDetail) {
		// Returns the new row id from insert, which in the SQLite API is -1 when the insert fails.
		ContentValues createServerdocsValues = createContentValues(serverDocsDetail);
		return database.insert(TABLE_NAME, null, createServerdocsValues);
	}


	/**
	 * delete all rows
	 * 
	 * @return
	 */
	public int deleteServerdocs() {
		// Removes every row regardless of connection; returns -1 only when no database was
		// obtained, otherwise the deleted row count.
		return database != null ? database.delete(TABLE_NAME, null, null) : -1;
	}


	/**
	 * delete the rows of the given documents
	 * 
	 * @return
	 */
	public int deleteServerdocs(ArrayList<DocumentDetail> serverdocslist) {
		// One "?" is appended per document and the ids are bound in the same order, so the values
		// never enter the SQL text.
		String[] docIds = new String[serverdocslist.size()];
		String query = "id in (";
		for (int index = 0; index < serverdocslist.size(); index++) {
			docIds[index] = serverdocslist.get(index).getId();
			query += "?,";
		}
		// Drops the trailing comma: for three documents the clause becomes "id in (?,?,?) ".
		query = query.substring(0, query.length() - 1) + ") ";
		return database.delete(TABLE_NAME, query, docIds);
	}


	/**
	 * delete specify row of serverdocs
	 * 
	 * @param rowId
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteServerdocs(long rowId) {
		String selectionargs[] = { String.valueOf(rowId) };
		// Matches on the id column, comparing it with the number given as a string; returns true
		// when at least one row was removed.
		return database.delete(TABLE_NAME, "id= ?", selectionargs) > 0;
	}


	/**
	 * this methods used for getting distinct owners from table
	 * 
	 * @param order
	 * @return Cursor
	 */
	public Cursor fetchAllDistinctAuthor(boolean order) {

		// order true sorts owners A to Z ("owner ASC"), false sorts them Z to A.
		String orderBy = "owner" + ((order) ? " ASC" : " DESC");
		// The DISTINCT keyword rides in the projection, so the cursor has one row per different
		// owner.
		String[] projection = new String[] { "DISTINCT owner" };
		Cursor mCursor = null;
		Uri queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_AUTHOR_URI_PATH);
		mCursor = context.getContentResolver().query(queryUri, projection, null, null, orderBy);

		return mCursor;
	}


	/**
	 * this methods used for getting distinct types from table
	 * 
	 * @param order
	 * @return Cursor
	 */
	public Cursor fetchAllDistinctTypes(boolean order) {
		// Same pattern as the owner query: one row per different type, ascending when order is
		// true.
		String orderBy = "type" + ((order) ? " ASC" : " DESC");
		String projection[] = new String[] { "DISTINCT type" };
		Cursor mCursor = null;
		Uri queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_AUTHOR_URI_PATH);
		mCursor = context.getContentResolver().query(queryUri, projection, null, null, orderBy);
		return mCursor;
	}


	/**
	 * return a Cursor over all rows
	 * 
	 * @return Cursor over all rows
	 */
	public Cursor fetchAllServerdocs() {
		return database.query(TABLE_NAME, null, null, null, null, null, null);
	}


	/**
	 * return a Cursor over all rows
	 * 
	 * @return Cursor over all rows
	 */
	public Cursor fetchAllServerdocs(String _docType, String orderBy, int _catid, String[] selArgs) {
		String[] serverdocs_Columns = new String[] { "OnlineContent.id",
				"OnlineContent.name", "OnlineContent.type",
				"OnlineContent.updatedAt",
				"OnlineContent.latestInstanceId",
				"OnlineContent.description",
				"OnlineContent.parent", "OnlineContent.owner",
				"OnlineContent.canvasHeight",
				"OnlineContent.canvasWidth",
				"OnlineContent.flashVars",
				"OnlineContent.openDocURL",
				"OnlineContent.docAddtnlProps",
				"OnlineContent.wsURL",
				"OnlineContent.imageURL",
				"OfflineContent.thumbImg",
				"OfflineContent.updateFlag",
				"OfflineContent.downloadedAt",
				"OnlineContent.isSecure",
				"OnlineContent.hyperlink"

		};
		// index is only used as the loop counter of the no-category branch.
		int index = 0;
		String whereClause = null;
		String[] fetchSelectionArgs = null;
		Uri queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_URI_PATH);

		// With a category id, rows match when the category or its parent equals _catid. Both
		// branches switch to the category URI and prefix the first column with DISTINCT, so a
		// document joined to several categories appears once.
		if (_catid != -1) {
			serverdocs_Columns[0] = "DISTINCT " + serverdocs_Columns[0];
			queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_CATEGORY_URI_PATH);
			whereClause = "(CategoryInfo.Id= ? OR CategoryInfo.Parent= ?)";
			String[] sel = new String[] { String.valueOf(_catid), String.valueOf(_catid) };
			// selArgs are placed before the two category values because the _docType text, with
			// its own "?" marks, comes before the category clause. For _catid 5 and selArgs
			// {"pdf"} the arguments are {"pdf", "5", "5"}.
			ArrayList<String> allDocsSelection = new ArrayList<String>();
			for (String arg : selArgs) {
				allDocsSelection.add(arg);
			}
			for (String arg : sel) {
				allDocsSelection.add(arg);
			}
			fetchSelectionArgs = allDocsSelection.toArray(new String[allDocsSelection.size()]);
			if (_docType != null) {
				whereClause = _docType + " AND (CategoryInfo.Id= ? OR CategoryInfo.Parent= ?)";
			}
		} else {
			// Without a category, documents of categories -777 and -999 are left out, and selArgs
			// alone fill the "?" marks of _docType.
			serverdocs_Columns[0] = "DISTINCT " + serverdocs_Columns[0];
			queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_CATEGORY_URI_PATH);
			ArrayList<String> allDocsByTypeSelection = new ArrayList<String>();
			int length = selArgs.length;
			for (; index < length; index++) {
				allDocsByTypeSelection.add(selArgs[index]);
			}
			fetchSelectionArgs = allDocsByTypeSelection.toArray(new String[allDocsByTypeSelection.size()]);
			if (_docType != null) {
				whereClause = " CategoryInfo.Id !=  -777 AND CategoryInfo.Id != -999 " + " AND " + _docType;
			} else {
				whereClause = " CategoryInfo.Id !=  -777 AND CategoryInfo.Id != -999 ";
			}
		}
		// orderBy is passed as raw SQL sort text, for example "OnlineContent.name ASC".
		return context.getContentResolver().query(queryUri, serverdocs_Columns, whereClause, fetchSelectionArgs, orderBy);
	}


	/**
	 * return a Cursor over all rows based on category
	 * 
	 * @return Cursor over all rows
	 */
	public Cursor fetchAllServerdocsByAuthor(String _docType, int _catid, String sortOrder, String[] selArgs) {
		// Builds the same columns, clause and arguments as fetchAllServerdocs; only the parameter
		// order and the name of the sort argument differ.
		String[] serverdocs_Columns = new String[] { "OnlineContent.id",
				"OnlineContent.name", "OnlineContent.type",
				"OnlineContent.updatedAt",
				"OnlineContent.latestInstanceId",
				"OnlineContent.description",
				"OnlineContent.parent", "OnlineContent.owner",
				"OnlineContent.canvasHeight",
				"OnlineContent.canvasWidth",
				"OnlineContent.flashVars",
				"OnlineContent.openDocURL",
				"OnlineContent.docAddtnlProps",
				"OnlineContent.wsURL",
				"OnlineContent.imageURL",
				"OfflineContent.thumbImg",
				"OfflineContent.updateFlag",
				"OfflineContent.downloadedAt",
				"OnlineContent.isSecure",
				"OnlineContent.hyperlink"

		};
		int index = 0;
		String whereClause = null;
		String[] fetchSelectionArgs = null;
		Uri queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_URI_PATH);

		if (_catid != -1) {
			serverdocs_Columns[0] = "DISTINCT " + serverdocs_Columns[0];
			queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_CATEGORY_URI_PATH);
			whereClause = "(CategoryInfo.Id= ? OR CategoryInfo.Parent=? )";
			String[] sel = new String[] { String.valueOf(_catid), String.valueOf(_catid) };
			ArrayList<String> allDocsSelection = new ArrayList<String>();
			// Caller arguments come first and the two copies of _catid last, matching the order of
			// "?" marks in "_docType AND (...)".
			for (String arg : selArgs) {
				allDocsSelection.add(arg);
			}
			for (String arg : sel) {
				allDocsSelection.add(arg);
			}
			fetchSelectionArgs = allDocsSelection.toArray(new String[allDocsSelection.size()]);
			if (_docType != null) {
				whereClause = _docType + " AND (CategoryInfo.Id= ? OR CategoryInfo.Parent=? )";
			}
		} else {
			// selArgs must not be null here or in the branch above, since both read it.
			serverdocs_Columns[0] = "DISTINCT " + serverdocs_Columns[0];
			queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_CATEGORY_URI_PATH);
			ArrayList<String> allDocsByTypeSelection = new ArrayList<String>();
			int length = selArgs.length;
			for (; index < length; index++) {
				allDocsByTypeSelection.add(selArgs[index]);
			}
			fetchSelectionArgs = allDocsByTypeSelection.toArray(new String[allDocsByTypeSelection.size()]);
			if (_docType != null) {
				whereClause = " CategoryInfo.Id !=  -777 AND CategoryInfo.Id != -999 " + " AND " + _docType;
			} else {
				whereClause = " CategoryInfo.Id !=  -777 AND CategoryInfo.Id != -999 ";
			}
		}
		return context.getContentResolver().query(queryUri, serverdocs_Columns, whereClause, fetchSelectionArgs, sortOrder);
	}


	public Cursor fetchAllServerdocsByCategory(String type, String orderBy) {
		// DISTINCT is fixed on the first column because this query always goes through the
		// category join.
		String[] serverdocs_Columns = new String[] { "DISTINCT OnlineContent.id",
				"OnlineContent.name", "OnlineContent.type",
				"OnlineContent.updatedAt",
				"OnlineContent.latestInstanceId",
				"OnlineContent.description",
				"OnlineContent.parent", "OnlineContent.owner",
				"OnlineContent.canvasHeight",
				"OnlineContent.canvasWidth",
				"OnlineContent.flashVars",
				"OnlineContent.openDocURL",
				"OnlineContent.docAddtnlProps",
				"OnlineContent.wsURL",
				"OnlineContent.imageURL",
				"OfflineContent.thumbImg",
				"OfflineContent.updateFlag",
				"OfflineContent.downloadedAt",
				"OnlineContent.isSecure",
				"OnlineContent.hyperlink"

		};

		Uri queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_CATEGORY_URI_PATH);
		// type is the whole raw where clause, with no bound arguments, so it must carry its values
		// inline or be null to return every joined document.
		return context.getContentResolver().query(queryUri, serverdocs_Columns, type, null, orderBy);
	}


	/**
	 * return a Cursor over all rows
	 * 
	 * @return Cursor over all rows
	 */
	public Cursor fetchAllServerdocsByDate(String _docType, String orderBy, int _categoryId) {
		

		// updateFlag and thumbImg are listed in the opposite order from the other fetch methods,
		// so code reading this cursor by position sees them swapped; reading by column name is
		// unaffected.
		String[] serverdocs_Columns = new String[] { "OnlineContent.id",
				"OnlineContent.name", "OnlineContent.type",
				"OnlineContent.updatedAt",
				"OnlineContent.latestInstanceId",
				"OnlineContent.description",
				"OnlineContent.parent", "OnlineContent.owner",
				"OnlineContent.canvasHeight",
				"OnlineContent.canvasWidth",
				"OnlineContent.flashVars",
				"OnlineContent.openDocURL",
				"OnlineContent.docAddtnlProps",
				"OnlineContent.wsURL",
				"OnlineContent.imageURL",
				"OfflineContent.updateFlag",
				"OfflineContent.thumbImg",
				"OfflineContent.downloadedAt",
				"OnlineContent.isSecure",
				"OnlineContent.hyperlink"

		};
		
		String whereClause = null;
		String[] fetchSelectionArgs = null;
		Uri queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_URI_PATH);
		// Only the two category values are bound here, so _docType must not contain "?" marks of
		// its own.
		if (_categoryId != -1) {
			serverdocs_Columns[0] = "DISTINCT " + serverdocs_Columns[0];
			queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_CATEGORY_URI_PATH);
			// For category 5 the arguments are {"5", "5"}, one each for Id and Parent.
			fetchSelectionArgs = new String[] { String.valueOf(_categoryId), String.valueOf(_categoryId) };
			if (_docType != null) {
				whereClause = _docType + " AND (CategoryInfo.Id= ? OR CategoryInfo.Parent= ?)";
			} else {
				whereClause = "(CategoryInfo.Id= ? OR CategoryInfo.Parent= ?)";

			}
		} else {
			// No arguments are bound in this branch, so fetchSelectionArgs stays null.
			serverdocs_Columns[0] = "DISTINCT " + serverdocs_Columns[0];
			queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_CATEGORY_URI_PATH);
			if (_docType != null) {
				whereClause = " CategoryInfo.Id !=  -777 AND CategoryInfo.Id != -999 " + " AND " + _docType;
			} else {
				whereClause = " CategoryInfo.Id !=  -777 AND CategoryInfo.Id != -999 ";
			}
		}

		return context.getContentResolver().query(queryUri, serverdocs_Columns, whereClause, fetchSelectionArgs, orderBy);


	}


	/**
	 * return a Cursor over all rows based on category
	 * 
	 * @return Cursor over all rows
	 */
	public Cursor fetchAllServerdocsByType(String _docType, int _catid, String sortOrder, String[] selArgs) {
		String[] serverdocs_Columns = new String[] { "OnlineContent.id",
				"OnlineContent.name", "OnlineContent.type",
				"OnlineContent.updatedAt",
				"OnlineContent.latestInstanceId",
				"OnlineContent.description",
				"OnlineContent.parent", "OnlineContent.owner",
				"OnlineContent.canvasHeight",
				"OnlineContent.canvasWidth",
				"OnlineContent.flashVars",
				"OnlineContent.openDocURL",
				"OnlineContent.docAddtnlProps",
				"OnlineContent.wsURL",
				"OnlineContent.imageURL",
				"OfflineContent.thumbImg",
				"OfflineContent.updateFlag",
				"OfflineContent.downloadedAt",
				"OnlineContent.isSecure",
				"OnlineContent.hyperlink"

		};
		int index = 0;
		String whereClause = null;
		String[] fetchSelectionArgs = null;
		Uri queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_URI_PATH);

		// The category branch works exactly as in fetchAllServerdocs: caller arguments, then
		// _catid twice.
		if (_catid != -1) {
			serverdocs_Columns[0] = "DISTINCT " + serverdocs_Columns[0];
			queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_CATEGORY_URI_PATH);
			whereClause = "(CategoryInfo.Id= ? OR CategoryInfo.Parent= ?)";
			String[] sel = new String[] { String.valueOf(_catid), String.valueOf(_catid) };
			ArrayList<String> allDocsSelection = new ArrayList<String>();
			for (String arg : selArgs) {
				allDocsSelection.add(arg);
			}
			for (String arg : sel) {
				allDocsSelection.add(arg);
			}
			fetchSelectionArgs = allDocsSelection.toArray(new String[allDocsSelection.size()]);
			if (_docType != null) {
				whereClause = _docType + " AND (CategoryInfo.Id= ? OR CategoryInfo.Parent= ?)";
			}
		} else {
			serverdocs_Columns[0] = "DISTINCT " + serverdocs_Columns[0];
			queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_CATEGORY_URI_PATH);
			// Without a category this method filters on CategoryInfo.Id >= -111 instead of
			// excluding two ids. That value is bound first because its "?" comes before _docType,
			// so with selArgs {"pdf"} the arguments are {"-111", "pdf"}.
			String[] sel = new String[] { String.valueOf(-111) };
			ArrayList<String> allDocsByTypeSelection = new ArrayList<String>();
			for (String arg : sel) {
				allDocsByTypeSelection.add(arg);
			}
			int length = selArgs.length;
			for (; index < length; index++) {
				allDocsByTypeSelection.add(selArgs[index]);
			}
			fetchSelectionArgs = allDocsByTypeSelection.toArray(new String[allDocsByTypeSelection.size()]);
			if (_docType != null) {
				whereClause = " CategoryInfo.Id >= ? " + " AND " + _docType;
			} else {
				whereClause = " CategoryInfo.Id >= ? ";
			}
		}
		return context.getContentResolver().query(queryUri, serverdocs_Columns, whereClause, fetchSelectionArgs, sortOrder);
	}


	public Cursor fetchAllServerdocsWithJoinQuery(String table) {
		
		// table is put into the SQL text as given, for example TABLE_NAME or OFFLINE_TABLE_NAME.
		// Joining on id=docId returns each category id that holds at least one document of that
		// table, once.
		String fetchServerdocs = "SELECT DISTINCT DocCategoryInfo.catId FROM "
				+ table + ",DocCategoryInfo WHERE id=docId";
		return database.rawQuery(fetchServerdocs, null);
	}


	/**
	 * return a Cursor positioned at the serverdocs that matches the given rowId
	 * 
	 * @param rowId
	 * @return Cursor positioned to matching serverdocs, if found
	 */
	public Cursor fetchServerdocs(long rowId) {
		// The numeric rowId goes into the SQL text directly; a long cannot carry quotes, so no
		// binding is needed.
		String cursorQuery = "SELECT * FROM " + TABLE_NAME + " WHERE id = " + rowId;
		Cursor cursor = database.rawQuery(cursorQuery, null);
		if (cursor != null) {
			// Moves to the first row so callers can read at once; when no row matches the cursor
			// is empty and the move does nothing.
			cursor.moveToFirst();
		}
		return cursor;
	}


	/**
	 * return a Cursor positioned at the ids of the serverdocs that match the given name
	 * 
	 * @param docname
	 * @return Cursor positioned to matching serverdocs, if found
	 */
	public Cursor fetchServerdocs(String docname) {
		// Only the id column is returned, one row per document with exactly that name; several
		// documents may share a name.
		String cursorQuery = "SELECT id FROM " + TABLE_NAME + " WHERE name = ?";
		String[] args = new String[] { docname };
		Cursor cursor = MobiDbHelper.rawQuerySanitized(database, cursorQuery, args);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}


	/**
	 * get document name from local db based on doc id
	 * 
	 * @param docId
	 * @return document name, or null if not found
	 */
	public String getDocumentName(String docId) {
		String docName = null;
		String cursorQuery = "SELECT name FROM " + TABLE_NAME + " WHERE id = ?";
		String[] args = new String[] { docId };
		Cursor cursor = MobiDbHelper.rawQuerySanitized(database, cursorQuery, args);
		// Returns null when there is no row with that id. The cursor is closed whether or not a
		// row is found.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();
			docName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return docName;
	}


	/**
	 * get document count from local db based on the given selection from serverdocs table
	 * 
	 * @param type
	 * @return number of matching documents
	 */
	public int getDocumentsCount(String type) {
		// Stays 0 when the resolver returns no cursor.
		int docCount = 0;
		Cursor temp = null;
		Uri queryUri = Uri.parse(ModiDataDbProvider.ONLINE_CONTENT_URI_PATH);

		// type is a raw where clause; the count comes from getCount on the full result, so every
		// matching row is read.
		temp = context.getContentResolver().query(queryUri, null, type, null, null);

		if (temp != null) {
			docCount = temp.getCount();
			temp.close();
		}
		return docCount;
	}


	/**
	 * return a Cursor over all rows whose name contains the given text
	 * 
	 * @return Cursor over matching rows
	 */
	public Cursor serachDocumentNames(String name) {
		String cursorQuery = "SELECT * FROM " + TABLE_NAME + " WHERE name LIKE ? ";
		// Wrapping in "%" makes a substring match, so "Sales" finds "Q1 Sales Report"; a "%" or
		// "_" inside name also acts as a wildcard.
		String[] args = new String[] { "%" + name + "%" };
		Cursor cursor = MobiDbHelper.rawQuerySanitized(database, cursorQuery, args);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}


	public Cursor fetchAllServerDocsByDocId(String id) {
		String cursorQuery = "SELECT * FROM " + TABLE_NAME + " WHERE id LIKE ? ";
		// A substring match as well, so "12" matches ids such as "112" and "1203", not just "12".
		String[] args = new String[] { "%" + id + "%" };
		Cursor cursor = MobiDbHelper.rawQuerySanitized(database, cursorQuery, args);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}


	/**
	 * update the additional document properties of the document for the current connection
	 * 
	 * @param serverDocsDetail
	 * @return number of updated rows
	 */
	public long updateDocAddtnlProps(DocumentDetail serverDocsDetail) {
		

		ContentValues updateAddtnlDocPropsValues = new ContentValues();
		BaseConnection connDtl = ((MobiContext) context.getApplicationContext()).getConnDtl();
		// Unlike updateServerdocs, this limits the update to rows stored under the current
		// connection.
		String docAddPropsUpdateQuery = "id= ? AND connectionId = ?";
		// Inbox documents (those with a sender) keep the full property string, as
		// createContentValues gives them for the inbox category -777.
		if (serverDocsDetail.getSender() != null) {
			putAddtnlDocProps(updateAddtnlDocPropsValues, serverDocsDetail);
		} else {
			putAddtnlDocPropsTtl(updateAddtnlDocPropsValues, serverDocsDetail.getTtlInfo());
		}
		// With no current connection the id is 0, matching rows inserted while no connection was
		// set.
		long connectionId = (connDtl != null ? connDtl.getId() : 0L);
		String docid[] = new String[] { serverDocsDetail.getId(), String.valueOf(connectionId) };
		// Only docAddtnlProps is written; returns the number of rows changed, 0 when the document
		// is not stored for this connection.
		return database.update(TABLE_NAME, updateAddtnlDocPropsValues, docAddPropsUpdateQuery, docid);
	}


	/**
	 * update the serverdocs based to document detail.
	 * 
	 * @param serverDocsDetail
	 * @return true if updated, false otherwise
	 */
	public boolean updateServerdocs(DocumentDetail serverDocsDetail) {
		// Rebuilds every column through createContentValues, so the row's connectionId is also
		// reset to the current connection.
		ContentValues createServerdocsValues = createContentValues(serverDocsDetail);
		String docid[] = new String[] { serverDocsDetail.getId() };
		// Matches on id alone across all connections; true when at least one row changed.
		return database.update(TABLE_NAME, createServerdocsValues, "id= ?", docid) > 0;
	}

}
