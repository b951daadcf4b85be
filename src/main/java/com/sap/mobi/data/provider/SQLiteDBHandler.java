/*
 * Manages one SQLCipher-encrypted database per opened report document, holding report structure,
 * layout, styles, per-table cell data and document metadata. getInstance builds the file path from
 * the connection id, the document mode flags and the instance id. It keeps one static handler and
 * rebuilds it only when none is cached or the path differs. When a drill, filter or hierarchy view
 * starts, it seeds the new .tmp file from the previous one. Callers then create tables,
 * bulk-insert inside beginTransaction/endTransaction, and query or drop per-report rows through
 * the shared handle; several getters reopen that handle if it was closed.
 */
package com.sap.mobi.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.DocumentMetadataPrompt;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbHelper;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteStatement;

/**
 * This class provides utility to operation on the report data database
 */
public class SQLiteDBHandler {

	private static String TAG = "SQLiteDBHandler";
	private Context context;
	/**
	 * Shared handle for every statement; it becomes null after resetHandler or a failed open, and
	 * getBlockId, getParentId and getSqLiteDatabase reopen it when null or closed.
	 */
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Full path of the file this handler opened, including any .tmp suffix; getInstance compares
	 * it ignoring case to decide whether this handler can be reused.
	 */
	private String databaseName;
	/**
	 * The one cached handler returned by getInstance and replaced by setHandler or resetHandler.
	 */
	private static SQLiteDBHandler sqLiteDBHandler;
	/**
	 * Static and reassigned by every constructor call, so the static helpers below log through the
	 * logger set by the most recently built handler.
	 */
	private static SDMLogger sdmLogger;
	private boolean isSample = false;
	private String mode ="";

	private SQLiteDBHandler(Context context,String databaseName, boolean isOfflineDoc, boolean isSample) {
		this.context = context;
		this.databaseName = databaseName;
		this.isSample = isSample;
		sdmLogger = SDMLogger.getInstance(context);
		SQLiteDB sqLiteDB = new SQLiteDB(context, databaseName);
		MobiContext mContext = (MobiContext) MobiContext.mContext;
		try{
			sqLiteDatabase = sqLiteDB.getWritableDatabase(Utility.fetchCipherKey(mContext.getApplicationContext(),
					Constants.Cipherkeytype.WEBIDB_CIPHERKEY,(long) -1));
		}catch (net.sqlcipher.database.SQLiteException e) { // check for sqlite file format
			// The keyed open failed, so the first 16 bytes are checked against the standard plain
			// SQLite header text. Only a plain SQLite file is passed to Utility.cipherDatabase and
			// then opened again with the same key. A second SQLiteException is not caught here and
			// propagates to getInstance.
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(databaseName);
				byte[] headerSign = new byte[16];
				fis.read(headerSign, 0, headerSign.length);
				String headerString = new String(headerSign, "UTF-8");
				if (headerString.contains("SQLite format 3")) {
					Utility.cipherDatabase(databaseName,context,Constants.Cipherkeytype.WEBIDB_CIPHERKEY,(long) -1);
					sqLiteDatabase = sqLiteDB.getWritableDatabase(Utility.fetchCipherKey(mContext.getApplicationContext(),
							Constants.Cipherkeytype.WEBIDB_CIPHERKEY,(long) -1));
				} else {
					// Any other file content leaves sqLiteDatabase null for this handler.
					sdmLogger.e(TAG, "Could not open Writable Database" );
				}
			} catch (FileNotFoundException fne) {
				sdmLogger.e(TAG, Arrays.toString(fne.getStackTrace()));
			} catch (IOException ie) {
				sdmLogger.e(TAG, Arrays.toString(ie.getStackTrace()));
			} finally {
				Utility.closeStream(fis);
			}
		}
	}

	/**
	 * check File exist and can be opened by sqlCipher
	 * @param fileName
	 * @param context
	 * @return true on success otherwise false
	 */
	public static boolean checkDocExists(String fileName, Context context) {
		// Resolves the name under the app database directory and opens it read-only with the
		// report-data key, closing it at once. Any SQLiteException raised while opening makes the
		// result false.
		String fileNamePath = context.getDatabasePath(fileName).getAbsolutePath();
		try {
			SQLiteDatabase checkDb = SQLiteDatabase.openDatabase(fileNamePath,
					Utility.fetchCipherKey(context, Constants.Cipherkeytype.WEBIDB_CIPHERKEY, (long) -1), null, SQLiteDatabase.OPEN_READONLY);
			checkDb.close();
			return true;
		} catch (SQLiteException ex) {
			sdmLogger.e("SqliteDbHandler", Arrays.toString(ex.getStackTrace()));

		}
		return false;
	}

	/**
	 * Copies the file byte for byte in 1 KB chunks and overwrites the destination. The bytes are
	 * not re-keyed, so the copy opens with the same key as the source. Errors are only logged, and
	 * an IOException part way through can leave a partial destination.
	 */
	public static void createDBCopy(String sourceDbPath, String destinationDbPath) {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream(sourceDbPath);
			outputStream = new FileOutputStream(destinationDbPath);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
		} catch (FileNotFoundException ex) {
			sdmLogger.e("SqliteDbHandler", Arrays.toString(ex.getStackTrace()));
		} catch (IOException ioException) {
			sdmLogger.e("SqliteDbHandler", Arrays.toString(ioException.getStackTrace()));
		} finally {
			Utility.closeStream(inputStream);
			Utility.closeStream(outputStream);
		}

	}

	public static SQLiteDBHandler getInstance(Context context, String dbName) {
		// All mode flags are read once here and drive both the path layout and the .tmp and
		// seeding decisions below.
		boolean isOffline = MobiDbUtility.isDocFromOffline();
		boolean isDrill = MobiDbUtility.isDocDrilled();
		boolean isVisiblity = MobiDbUtility.isHierarchyEnabled();
		boolean isSample = MobiDbUtility.isSampleAdded(context, dbName);
		boolean isInstance = MobiDbUtility.getInstanceDoc();
		boolean isDrillOnce = MobiDbUtility.isDocDrilledOnce();
		boolean isVisibilityOnce = MobiDbUtility.isHierarchyEnabledOnce();
		boolean isDocFilteredOnce = MobiDbUtility.isDocFilteredOnce();
		boolean isFilter = MobiDbUtility.isDocFiltered();
		boolean isSnapShot = MobiDbUtility.isSnapShotArtifact();
		boolean isDownloaded = MobiDbUtility.docDownloadedFromGeo.contains(dbName);
		boolean isROO = MobiDbUtility.isROO();
		String dbFilePath= dbName;
		File path = null;
		try{
			BaseConnection connDetails = ((MobiContext)context.getApplicationContext()).getConnDtl();
			MobiContext mcontext = (MobiContext)context.getApplicationContext();


			// With a connection, files live under <database dir>/<connection id>/<mode>, and the
			// mode is also stored on the application context. Without a connection, only sample
			// documents get a folder. Otherwise dbName is used as given.
			if(connDetails != null) {
				String cuid = String.valueOf(connDetails.getId());
				File mobiDir = new File(context.getDatabasePath(dbName).getParent()+"/"+cuid);
				if (!mobiDir.exists()) {
					mobiDir.mkdir();
				}
				String cuidPath = mobiDir.getAbsolutePath();
				// Precedence is instance, then snapshot, then offline, then online; an offline
				// instance uses the nested /offline/instance folder.
				if (isInstance) {
					if (isOffline) {
						mcontext.setMode("/offline/instance");
						path = new File(cuidPath + mcontext.getMode());
					} else{
						mcontext.setMode("/instance");
						path = new File(cuidPath + mcontext.getMode());
					}
				} else if (isSnapShot) {
					mcontext.setMode("/snapshot");
					path = new File(cuidPath + mcontext.getMode());
				}else if(isOffline){
					mcontext.setMode("/offline");
					path = new File(cuidPath + mcontext.getMode());
				} else {
					mcontext.setMode("/online");
					path = new File(cuidPath + mcontext.getMode());
				}
			} else if(isSample){
				mcontext.setMode("/sample");
				path = new File(context.getDatabasePath(dbName).getParent()+mcontext.getMode());
			}

			// Example: dbName "doc" with connection id 7 as a snapshot gives <db
			// dir>/7/snapshot/doc/doc. An online instance with instance id 3 gives <db
			// dir>/7/instance/doc_3.
			if (path != null) {
				if(!path.exists()) {
					path.mkdir();
				}
				if(isSnapShot){
					dbFilePath = dbName + "/" + dbName;
				}
				if (isInstance) {
					dbFilePath = dbFilePath + "_" + MobiDbUtility.getInstanceId();
				}
				dbFilePath = path.getAbsolutePath() + "/" + dbFilePath;
			}

			// Derived views get their own file with a .tmp suffix; deleteTempDB later strips this
			// suffix from databaseName before deleting.
			if (isDrill || isFilter || isROO||isDownloaded||isVisiblity) {
				dbFilePath = dbFilePath + ".tmp";
			}
			// The cached handler is reused only when its path matches ignoring case; otherwise a
			// new handler opens the new path and replaces it.
			if (sqLiteDBHandler == null || !sqLiteDBHandler.databaseName.equalsIgnoreCase(dbFilePath)) {
				if (dbFilePath != null){
					// Source path for seeding: the previous handler's file, or an empty string
					// when no handler existed.
					String oldDb = "";
					if (sqLiteDBHandler != null) {
						oldDb = sqLiteDBHandler.databaseName;
					}
					sqLiteDBHandler = new SQLiteDBHandler(context, dbFilePath, isOffline, isSample);
					// The new file is seeded from the previous one only when exactly one of
					// filter, drill or hierarchy is active, ROO is off, and the matching "once"
					// flag is still false.
					if ((isFilter && !isDocFilteredOnce && !isDrill && !isROO && !isVisiblity)
							|| (isDrill && !isDrillOnce && !isFilter && !isROO&& !isVisiblity)||(isVisiblity && !isVisibilityOnce && !isFilter && !isROO&& !isDrill)) {
						sqLiteDBHandler.createTempDB(oldDb, sqLiteDBHandler.databaseName, context.getApplicationContext());
					}
				}
			}
		}
		catch(Exception ex){
			// Any failure is logged at debug level, and the currently cached handler is returned,
			// which may be null or point at another path.
			if(sdmLogger!=null){
				sdmLogger.d(TAG, Arrays.toString(ex.getStackTrace()));

			}
		}
		return sqLiteDBHandler;
	}

	/**
	 * Returns true when the server product version reaches the threshold for its release line;
	 * deleteRows uses this to choose between deleting one report's structure rows and dropping the
	 * whole structure table.
	 */
	private boolean isStructureInfoPartial(){
		MobiContext mobiContext = (MobiContext)context.getApplicationContext();
		String productVersion = mobiContext.getProductVersion();
		double version = 0.0;
		if (productVersion != null) {
			try {
				version = Double.parseDouble(productVersion.substring(0, productVersion.indexOf(".", productVersion.indexOf(".") + 1)));
			} catch (Exception e) {
				if(sdmLogger!=null){
					sdmLogger.d(TAG, Arrays.toString(e.getStackTrace()));
				}
			}
		}

		boolean isVersion_14_0_7_0 = false;
		if (productVersion != null && (productVersion.startsWith("14.1") || productVersion.startsWith("14.2"))) {
			isVersion_14_0_7_0 = Utility.checkVersionIsAtleast("14.1.1.0", productVersion);
		} else if (productVersion != null && productVersion.startsWith("14.0")) {
			isVersion_14_0_7_0 = Utility.checkVersionIsAtleast("14.0.7.0", productVersion);
		} else if (version >= 14.2) {
			isVersion_14_0_7_0 = Utility.checkVersionIsAtleast("14.1.1.0", productVersion);
		}

		if(productVersion!=null){
			try {
				version = Double.parseDouble(productVersion.substring(0, productVersion.indexOf(".", productVersion.indexOf(".") + 1)));
			} catch (Exception e) {
				if(sdmLogger!=null){
					sdmLogger.d(TAG, e.getMessage());
				}
			}
		}

		if (productVersion != null && (productVersion.startsWith("14.1") || productVersion.startsWith("14.2"))) {
			isVersion_14_0_7_0 = Utility.checkVersionIsAtleast("14.1.1.0", productVersion);
		} else if (productVersion != null && productVersion.startsWith("14.0")) {
			isVersion_14_0_7_0 = Utility.checkVersionIsAtleast("14.0.7.0", productVersion);
		} else if (version >= 14.2) {
			isVersion_14_0_7_0 = Utility.checkVersionIsAtleast("14.1.1.0", productVersion);
		}
		return isVersion_14_0_7_0;
	}

	/**
	 * Replaces the cached handler; the next getInstance compares its databaseName against the
	 * computed path.
	 */
	public static  void  setHandler(SQLiteDBHandler db){
		sqLiteDBHandler = db;
	}

	/**
	 * Extends a table made by createTableData with the same triple of columns for each index from
	 * colIdx up to totalCols - 1. For example, colIdx 3 and totalCols 5 run six ALTER statements
	 * for columns 3 and 4. The name is escaped the same way as in createTableData and
	 * insertTableData, so it matches the same table.
	 */
	public void alterTableData(String tableName, int totalCols, int colIdx) {
		tableName = DatabaseUtils.sqlEscapeString(tableName);
		for (int i = colIdx; i < totalCols; i++) {
			sqLiteDatabase.execSQL("ALTER TABLE " + tableName + " ADD COLUMN column_" + i + "_text TEXT");
			sqLiteDatabase.execSQL("ALTER TABLE " + tableName + " ADD COLUMN column_" + i + "_rawVal INTEGER");
			sqLiteDatabase.execSQL("ALTER TABLE " + tableName + " ADD COLUMN column_" + i + "_attribute TEXT");
		}
	}

	/**
	 * Starts a transaction only if none is open, so nested callers share the outer one; locking
	 * stays disabled until endTransaction.
	 */
	public void beginTransaction() {
		if (!sqLiteDatabase.inTransaction()) {
			sqLiteDatabase.beginTransaction();
			sqLiteDatabase.setLockingEnabled(false);
		}
	}

	/**
	 * Deletes each entry directly inside <db dir>/<connection id>/online. Nothing happens without
	 * a connection or when the folder is absent.
	 */
	public void clearOnlineFolder(String dbName){
		BaseConnection connDetails = ((MobiContext)context.getApplicationContext()).getConnDtl();
		if(connDetails !=null) {
			String cuid = String.valueOf(((MobiContext)context.getApplicationContext()).getConnDtl().getId());
			File onlineDBfolder = new File(context.getDatabasePath(dbName).getParent() + "/" + cuid + "/online");
			if(onlineDBfolder.exists()) {
				File files[] = onlineDBfolder.listFiles();
				for (File file : files)
					file.delete();
			}
		}
	}

	public void closeSQLiteDB() {
		if(sqLiteDatabase!=null){
			sqLiteDatabase.close();
		}
	}

	/**
	 * VACUUM rebuilds the whole file, and SQLite rejects it while a transaction is open, so call
	 * it after endTransaction.
	 */
	public void compactDB() {
		sqLiteDatabase.execSQL("VACUUM");
	}

	public SQLiteStatement compileStatement(String query) {
		return sqLiteDatabase.compileStatement(query);
	}

	/**
	 * Creates the PromptList and DocumentMetadata tables if needed, then writes one metadata row
	 * and the prompt rows in two separate transactions. It returns true only if no SQLException
	 * occurred and Utility.getRunningRequired still reports true at the end.
	 */
	public boolean createDocumentMetadata(DocumentInformation document) {
		boolean commit = true;
		try{
			ArrayList<String> query = new ArrayList<String>();
			query.add("CREATE TABLE IF NOT EXISTS PromptList(Id Text PRIMARY KEY  NOT NULL , Name Text NOT NULL );");
			query.add("CREATE TABLE IF NOT EXISTS DocumentMetadata(docId TEXT PRIMARY KEY  NOT NULL , docName TEXT NOT NULL , lastReportName TEXT, parent TEXT, docType INTEGER, isROO BOOL NOT NULL , promptRequired BOOL NOT NULL );");
			// This flag is checked before the tables are created, after the metadata row is
			// committed, and again at the end. Whenever it is false the method returns false, even
			// if rows were already committed.
			if(Utility.getRunningRequired()) {
				if(sqLiteDatabase==null){
					return false;
				}
				for (int i = 0; i < query.size(); i++) {
					sqLiteDatabase.execSQL(query.get(i));
				}
			}else{
				return false;
			}

			sqLiteDatabase.beginTransaction();
			sqLiteDatabase.setLockingEnabled(false);
			DatabaseUtils.InsertHelper insert = new DatabaseUtils.InsertHelper(sqLiteDatabase, "DocumentMetadata");
			insert.prepareForInsert();
			int colids = insert.getColumnIndex("docId");
			insert.bind(colids, document.getDocId());
			colids = insert.getColumnIndex("docName");
			insert.bind(colids, document.getDocName());
			colids = insert.getColumnIndex("lastReportName");
			insert.bind(colids, document.getLastReportName());
			colids = insert.getColumnIndex("parent");
			insert.bind(colids, document.getParent());
			colids = insert.getColumnIndex("docType");
			insert.bind(colids, document.getDocType());
			colids = insert.getColumnIndex("isROO");
			// Booleans are stored as 1 or 0, which is why getIsROO and getIsPrompts return text
			// such as "1".
			insert.bind(colids, document.getIsROO()?1:0);
			colids = insert.getColumnIndex("promptRequired");
			insert.bind(colids, document.getPromptRequired()?1:0); // promt_required 0 or 1
			insert.execute();
			insert.close();

			// The metadata row is committed before the prompts are written, so a failure while
			// writing the prompts does not undo it.
			sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
			sqLiteDatabase.setLockingEnabled(true);
			if(Utility.getRunningRequired()) {
				// No prompt transaction is opened for an empty prompt list.
				if (document.getPromptList().size() > 0) {
					sqLiteDatabase.beginTransaction();
					sqLiteDatabase.setLockingEnabled(false);
					DatabaseUtils.InsertHelper insertPromts = new DatabaseUtils.InsertHelper(sqLiteDatabase, "PromptList");
					for (int j = 0; j < document.getPromptList().size(); j++) {
						insertPromts.prepareForInsert();
						int colid = insertPromts.getColumnIndex("Id");
						insertPromts.bind(colid, document.getPromptList().get(j).getPromptId());
						colid = insertPromts.getColumnIndex("Name");
						insertPromts.bind(colid, document.getPromptList().get(j).getPromptName());
						insertPromts.execute();
					}
					insertPromts.close();
					sqLiteDatabase.setTransactionSuccessful();
					sqLiteDatabase.endTransaction();
					sqLiteDatabase.setLockingEnabled(true);
				}
			}else{
				return false;
			}
			if(!Utility.getRunningRequired()) {
				return false;
			}
		} catch (SQLException e) {
			// Ending an open transaction without marking it successful rolls back only the part in
			// progress; locking is turned back on either way.
			commit = false;
			if (sqLiteDatabase != null && sqLiteDatabase.inTransaction()) {
				sqLiteDatabase.endTransaction();
				sqLiteDatabase.setLockingEnabled(true);
			}
			sdmLogger.e("SqliteDbHandler", Arrays.toString(e.getStackTrace()));
		}
		if(Utility.getRunningRequired()){
			return commit;
		}else{
			return false;
		}
	}

	/**
	 * Builds a data table with id, type and rowindex plus text, rawVal and attribute columns for
	 * each index. For example, totalCols 2 yields column_0_text through column_1_attribute, nine
	 * columns in all.
	 */
	public void createTableData(String tableName, int totalCols) {
		tableName = DatabaseUtils.sqlEscapeString(tableName);
		StringBuilder createQuery = new StringBuilder("CREATE TABLE IF NOT EXISTS " + tableName
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type INTEGER, rowindex INTEGER");
		for (int i = 0; i < totalCols; i++) {
			createQuery.append(", column_" + i + "_text TEXT, column_" + i + "_rawVal INTEGER, column_" + i + "_attribute TEXT");
		}
		createQuery.append(")");
		sqLiteDatabase.execSQL(createQuery.toString());
	}


	/**
	 * Creates the shared report tables; IF NOT EXISTS lets this run again on an existing file
	 * without error.
	 */
	public void createTables() {
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS report_structure(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, type INTEGER, repId INTEGER, blockid TEXT, elementid TEXT, elementname TEXT, attributes TEXT, content TEXT, parent_id INTEGER, parent_blockid INTEGER)");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS report_metadata(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , type INTEGER NOT NULL, contentid INTEGER NOT NULL, name TEXT, x INTEGER, y INTEGER, w INTEGER, h INTEGER, attributes TEXT, parent_id INTEGER, layout TEXT, path TEXT, repId INTEGER);");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS report_layout(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, repId INTEGER, elementid TEXT DEFAULT (-1), x INTEGER, y INTEGER, w INTEGER, h INTEGER, hAttachTo TEXT, hAttachAnchor TEXT, vAttachTo TEXT, vAttachAnchor TEXT, pagebreak INTEGER, attributes TEXT)");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS qualifications(id TEXT, name TEXT, type TEXT, formula TEXT, isVariable INTEGER)");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS drilldefinitions(id INTEGER, pid INTEGER, dir TEXT, toObj TEXT, frmObj TEXT, hcap TEXT, hid TEXT, repId INTEGER)");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS bgimages(id INTEGER, val TEXT, repId INTEGER)");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS styles(id INTEGER, bc TEXT, sides INETGER, fc TEXT, fsz INTEGER, fst INTEGER, tc TEXT, halign INTEGER, valign INTEGER, bgHAlign INTEGER, bgVAlign INTEGER, bgimg INTEGER, repId INTEGER)");
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS VersionInfo(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, clientVersion TEXT, serverVersion TEXT)");
	}


	/**
	 * Copies the old file over the new path and reopens the new path read-write with the same key.
	 * The current handle is closed only after the source opens, so a missing source (such as an
	 * empty oldDb) is logged and the handle opened by the constructor stays in use.
	 */
	public void createTempDB(String oldDatabaseName, String newDatabaseName, Context context) {
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;

		try {
			inputStream = new FileInputStream(oldDatabaseName);
			closeSQLiteDB();
			outputStream = new FileOutputStream(newDatabaseName);

			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}

			sqLiteDatabase = SQLiteDatabase.openDatabase(newDatabaseName, Utility.fetchCipherKey(this.context.getApplicationContext(),
					Constants.Cipherkeytype.WEBIDB_CIPHERKEY, (long) -1),
					null, SQLiteDatabase.OPEN_READWRITE);


		} catch (FileNotFoundException fileNotFoundException) {
			sdmLogger.e("SqliteDbHandler", Arrays.toString(fileNotFoundException.getStackTrace()));
		} catch (IOException ioException) {
			sdmLogger.e("SqliteDbHandler", Arrays.toString(ioException.getStackTrace()));
		} finally {
			Utility.closeStream(inputStream);
			Utility.closeStream(outputStream);
		}
	}




	public void deleteDB() {
		context.deleteDatabase(databaseName);
	}

	/**
	 * Drops every data table named in the path column of this report's metadata rows, except those
	 * whose path is the text "NULL". It then removes the report's styles and drill definitions,
	 * deletes its metadata rows except those with parent_id -1, and clears or drops the
	 * document-wide qualifications, PromptList and VersionInfo.
	 */
	public void deleteRows(int repId) {
		Cursor cursor;
		String query = "SELECT path FROM report_metadata WHERE repId=" + repId;
		cursor = sqLiteDatabase.rawQuery(query, null);
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
				if (!path.equalsIgnoreCase("NULL")) {
					sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DatabaseUtils.sqlEscapeString(path));
				}
			}
			String args[] = { Integer.toString(repId) };
			String structTableName = DatabaseUtils.sqlEscapeString("report_structure");
			// With a qualifying server version, only this report's structure rows are deleted;
			// otherwise the whole report_structure table is dropped further down.
			if(isStructureInfoPartial()){
				sqLiteDatabase.delete(structTableName, "repId = ?", args);
			}
			sqLiteDatabase.delete("styles", "repId = ?", args);
			try {
				// A failure here, for example when drilldefinitions does not exist, is logged and
				// the remaining deletes still run.
				sqLiteDatabase.delete("drilldefinitions", "repId = ?", args);
			}catch (SQLiteException ex){
				sdmLogger.e("SqliteDbHandler", Arrays.toString(ex.getStackTrace()));
			}
			if(!isStructureInfoPartial()){
				sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + structTableName);
			}
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DatabaseUtils.sqlEscapeString("qualifications"));
			args = new String[] { String.valueOf(repId), String.valueOf(-1) };
			sqLiteDatabase.delete("report_metadata", "repId = ? AND parent_id != ?", args);
			sqLiteDatabase.delete("PromptList", null, null);
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS VersionInfo");
			cursor.close();
		}
	}

	public void deleteTempDB() {
		// Requires ".tmp" in databaseName, otherwise substring throws. For ".../online/doc.tmp"
		// the field becomes ".../online/doc", and that base database is the one deleted; the field
		// keeps the shortened name afterwards.
		databaseName= databaseName.substring(0,databaseName.indexOf(".tmp"));
		context.deleteDatabase(databaseName);
	}

	/**
	 * Always marks the open transaction successful, so ending it here commits all work since
	 * beginTransaction.
	 */
	public void endTransaction() {
		if (sqLiteDatabase.inTransaction()) {
			sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
			sqLiteDatabase.setLockingEnabled(true);
		}
	}

	public void execSQL(String query) {
		sqLiteDatabase.execSQL(query);
	}

	/**
	 * Returns the blockid of the structure row with this id and report and type 160, or null when
	 * there is none.
	 */
	public String getBlockId(int repId, int structureId) {
		Cursor cursor;
		String blockid = null;
		StringBuilder query = new StringBuilder("SELECT blockid");
		query.append(" FROM report_structure");
		query.append(" WHERE repId=" + repId + " AND id=" + structureId + " AND type=160");
		// A handle cleared by resetHandler is rebuilt from databaseName, and a closed one is
		// reopened from its own path with the same key.
		if(sqLiteDatabase==null){ // to avoid NPE
			sqLiteDatabase = new SQLiteDB(context, databaseName)
					.getWritableDatabase(Utility.fetchCipherKey(this.context, Constants.Cipherkeytype.WEBIDB_CIPHERKEY, (long) -1));
		}
		if (sqLiteDatabase != null && !sqLiteDatabase.isOpen()) {
			sqLiteDatabase = SQLiteDatabase.openDatabase(sqLiteDatabase.getPath(),
					Utility.fetchCipherKey(context, Constants.Cipherkeytype.WEBIDB_CIPHERKEY, (long) -1), null, SQLiteDatabase.OPEN_READWRITE);
		}
		cursor = sqLiteDatabase.rawQuery(query.toString(),null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToPosition(0);
				blockid = cursor.getString(cursor.getColumnIndexOrThrow("blockid"));
			}
			cursor.close();
		}
		return blockid;
	}

	public SQLiteDatabase getDatabase() {
		return sqLiteDatabase;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * Reads the first DocumentMetadata row; the table must hold a row, because on an empty cursor
	 * the read after moveToPosition(0) fails.
	 */
	public String getDocName(){
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT docName FROM DocumentMetadata", null);
		String name = null;
		if(cursor!=null){
			cursor.moveToPosition(0);
			name= cursor.getString(cursor.getColumnIndexOrThrow("docName"));
			cursor.close();
		}
		return name;
	}

	public String getIsPrompts(){
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT promptRequired FROM DocumentMetadata",null);
		String isPrompt = null;
		if(cursor!=null){
			cursor.moveToPosition(0);
			isPrompt = cursor.getString(cursor.getColumnIndexOrThrow("promptRequired"));
			cursor.close();
		}
		return isPrompt;
	}

	public String getIsROO(){
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT isROO FROM DocumentMetadata",null);
		String isROO = null;
		if(cursor!=null){
			cursor.moveToPosition(0);
			isROO = cursor.getString(cursor.getColumnIndexOrThrow("isROO"));
			cursor.close();
		}
		return isROO;
	}

	/**
	 * Looks up the parent_id of the type-160 structure row for this block in the report. blockid
	 * is passed as a bound argument, and -1 means no match.
	 */
	public int getParentId(String blockid, int repId) {
		int parentId = -1;
		Cursor cursor;
		StringBuilder query = new StringBuilder("SELECT parent_id");
		query.append(" FROM report_structure");
		query.append(" WHERE repId=" + repId + " AND blockid= ? AND type=160");
		if(sqLiteDatabase==null){ // to avoid NPE
			sqLiteDatabase = new SQLiteDB(context,databaseName)
					.getWritableDatabase(Utility.fetchCipherKey(this.context, Constants.Cipherkeytype.WEBIDB_CIPHERKEY, (long) -1));
		}
		if (sqLiteDatabase != null && !sqLiteDatabase.isOpen()) {
			sqLiteDatabase = SQLiteDatabase.openDatabase(sqLiteDatabase.getPath(),
					Utility.fetchCipherKey(context, Constants.Cipherkeytype.WEBIDB_CIPHERKEY, (long) -1), null, SQLiteDatabase.OPEN_READWRITE);
		}
		String[] args = { blockid };
		cursor = MobiDbHelper.rawQuerySanitized(
				sqLiteDatabase, query.toString(), args);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToPosition(0);
				parentId = cursor.getInt(cursor.getColumnIndexOrThrow("parent_id"));
			}
			cursor.close();
		}
		return parentId;
	}

	public long getPromptListSize() {
		return DatabaseUtils.queryNumEntries(sqLiteDatabase, "PromptList");
	}

	/**
	 * Reopens from databaseName when the handle is null or closed. On failure the error is logged
	 * and the old, possibly null or closed, handle is returned.
	 */
	public SQLiteDatabase getSqLiteDatabase() {
		if(sqLiteDatabase == null || !sqLiteDatabase.isOpen()){
			try {
				SQLiteDB sqLiteDB = new SQLiteDB(context, databaseName);
				sqLiteDatabase = sqLiteDB.getWritableDatabase(Utility.fetchCipherKey(((MobiContext)MobiContext.mContext).getApplicationContext(),
						Constants.Cipherkeytype.WEBIDB_CIPHERKEY,(long) -1));
			}catch(Exception ex){
				sdmLogger.e(TAG, Arrays.toString(ex.getStackTrace()));
			}
		}
		return sqLiteDatabase;
	}

	/**
	 * These insert helpers return the new row id, or -1 when the insert fails.
	 */
	public long insertBgImages(ContentValues contentValues) {
		return sqLiteDatabase.insert("bgimages", null, contentValues);
	}

	public long insertDrillDef(ContentValues contentValues) {
		return sqLiteDatabase.insert("drilldefinitions", null, contentValues);
	}

	public long insertLayout(ContentValues contentValues) {
		return sqLiteDatabase.insert("report_layout", null, contentValues);
	}

	public long insertMetaData(ContentValues contentValues) {
		return sqLiteDatabase.insert("report_metadata", null, contentValues);
	}

	public long insertQualifInfo(ContentValues contentValues) {
		return sqLiteDatabase.insert("qualifications", null, contentValues);
	}

	public long insertStructure(ContentValues contentValues) {
		return sqLiteDatabase.insert("report_structure", null, contentValues);
	}

	public long insertStyleDef(ContentValues contentValues) {
		return sqLiteDatabase.insert("styles", null, contentValues);
	}

	public long insertTableData(String tableName, ContentValues contentValues) {
		// The escaped name matches the form used by createTableData and alterTableData, so rows
		// land in that table.
		return sqLiteDatabase.insert(DatabaseUtils.sqlEscapeString(tableName), null, contentValues);
	}

	public long insertVersion(ContentValues contentValues) {
		return sqLiteDatabase.insert("VersionInfo", null, contentValues);
	}

	/**
	 * Returns the id only when exactly one type-101 metadata row has this content id; no match or
	 * several matches give -1.
	 */
	public long isReportExisting(int contentId) {
		int reportId = -1;
		Cursor cursor;
		cursor = sqLiteDatabase.rawQuery("SELECT id FROM report_metadata WHERE contentid=" + contentId + " AND type=101", null);
		if (cursor != null) {
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				reportId = cursor.getInt(cursor.getColumnIndex("id"));
			}
			cursor.close();
		}
		return reportId;
	}

	/**
	 * The next getInstance call builds a new handler. The current database handle is closed and
	 * dropped here.
	 */
	public void resetHandler(){
		closeSQLiteDB();
		sqLiteDatabase = null;
		sqLiteDBHandler = null;
	}

	public void setCacheLimit() {
		// Caps the per-connection compiled-statement cache at 250 entries.
		sqLiteDatabase.setMaxSqlCacheSize(250);
	}

	/**
	 * Changes only the stored path. The handle is not reopened, but getInstance comparisons and
	 * later reopens use the new name.
	 */
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
}
