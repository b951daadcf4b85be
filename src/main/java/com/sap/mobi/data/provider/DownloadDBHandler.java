/*
 * Creates, fills and clears an encrypted SQLCipher database that holds a downloaded document's
 * report schema, metadata and per-block data tables. The constructor only picks a file name, and
 * openSqliteDb must succeed before any other method, because the database handle stays null until
 * then. Callers then create the fixed tables with createTables and the per-table data tables with
 * createTableData or alterTableData, and fill them through the insert methods, optionally wrapped
 * in beginTransaction and endTransaction. deleteRows removes one report's data again, dropping
 * several shared tables, so createTables must run again before those tables are reused.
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
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteStatement;

public class DownloadDBHandler {

	/**
	 * Set only by openSqliteDb, and only when a connection is present; almost every method
	 * dereferences it without a null check.
	 */
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Starts as the bare file name and is rewritten in place by openSqliteDb into an absolute path
	 * with the optional instance suffix.
	 */
	private String databaseName;
	private Context context;
	private String instanceId=null;
	/**
	 * Static, so every instance shares one logger, reassigned by each constructor.
	 */
	private static SDMLogger sdmLogger;
	public DownloadDBHandler(Context context, String CUID, String instanceId,
			int dbType) {
		this.context = context;
		// type 48 writes into a temporary database
		this.databaseName = dbType == 48 ? CUID + ".tmp" : CUID;
		this.instanceId=instanceId;
		sdmLogger= SDMLogger.getInstance(context);
	}

	private boolean isStructureInfoPartial() {
		String biVersion = ((MobiContext) context.getApplicationContext())
				.getProductVersion();
		String prtBIVersion = null;
		if (biVersion != null && biVersion.startsWith("14.1"))
			prtBIVersion = "14.1.1.0";
		else if (biVersion != null && biVersion.startsWith("14.0"))
			prtBIVersion = "14.0.7.0";
		else
			return false;

		return Utility.checkVersionIsAtleast(prtBIVersion, biVersion);
	}

	/**
	 * Widens a table made by createTableData with three columns for each index from startPosLength
	 * up to endPosLength - 1. Example: start 3, end 5 adds column_3_* and column_4_*, six ALTER
	 * statements. Start >= end adds nothing, and re-adding an existing column makes SQLite raise
	 * an error.
	 */
	public void alterTableData(String tableName, int endPosLength,int startPosLength) {

		for (int j = startPosLength; j < endPosLength; j++) {
			sqLiteDatabase.execSQL("ALTER TABLE "
					+ DatabaseUtils.sqlEscapeString(tableName)
					+ " ADD COLUMN column_" + j + "_text TEXT");
			sqLiteDatabase.execSQL("ALTER TABLE "
					+ DatabaseUtils.sqlEscapeString(tableName)
					+ " ADD COLUMN column_" + j + "_rawVal INTEGER");
			sqLiteDatabase.execSQL("ALTER TABLE "
					+ DatabaseUtils.sqlEscapeString(tableName)
					+ " ADD COLUMN column_" + j + "_attribute TEXT");
		}
	}

	/**
	 * Starts a transaction only when none is active, so repeated calls join the open one instead
	 * of nesting.
	 */
	public void beginTransaction() {
		if (!sqLiteDatabase.inTransaction()) {
			sqLiteDatabase.beginTransaction();
			sqLiteDatabase.setLockingEnabled(false);
		}
	}

	public void closeSqliteDb() {
		if (sqLiteDatabase != null) {
			sqLiteDatabase.close();
		}
	}

	public SQLiteStatement compileStatement(String SQL) {
		return sqLiteDatabase.compileStatement(SQL);
	}

	/**
	 * Creates the PromptList and DocumentMetadata tables, then commits the document row and its
	 * prompt rows in two separate transactions. Returns false when the database is not open, when
	 * an SQLException occurs, or when Utility.getRunningRequired() reports false at any
	 * checkpoint.
	 */
	public boolean createDocumentMetadata(DocumentInformation documentInfo) {
		boolean isDocInfoStored = true;
		try {

			ArrayList<String> sqlCreationQueries = new ArrayList<String>();

			sqlCreationQueries.add("CREATE TABLE IF NOT EXISTS PromptList(" +
							"Id Text PRIMARY KEY  NOT NULL , " +
							"Name Text NOT NULL " +
							");");
			sqlCreationQueries.add("CREATE TABLE IF NOT EXISTS DocumentMetadata(" +
							"docId TEXT PRIMARY KEY  NOT NULL , " +
							"docName TEXT NOT NULL , " +
							"lastReportName TEXT, " +
							"parent TEXT, " +
							"docType INTEGER, " +
							"isROO BOOL NOT NULL , " +
							"promptRequired BOOL NOT NULL " +
							");");

			// Checked before anything is executed, so a stop requested here leaves the database
			// unchanged.
			if (!Utility.getRunningRequired())
				return false;

			if (sqLiteDatabase == null)
				return false;

			for (int i = 0; i < sqlCreationQueries.size(); i++) {
				sqLiteDatabase.execSQL(sqlCreationQueries.get(i));
			}
			sqLiteDatabase.beginTransaction();
			sqLiteDatabase.setLockingEnabled(false);

			DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(
					sqLiteDatabase, "DocumentMetadata");
			iHelper.prepareForInsert();
			iHelper.bind(iHelper.getColumnIndex("docId"),documentInfo.getDocId());
			iHelper.bind(iHelper.getColumnIndex("docName"),documentInfo.getDocName());
			iHelper.bind(iHelper.getColumnIndex("lastReportName"), documentInfo.getLastReportName());
			iHelper.bind(iHelper.getColumnIndex("parent"),documentInfo.getParent());
			iHelper.bind(iHelper.getColumnIndex("docType"),documentInfo.getDocType());
			// The BOOL columns receive 1 or 0.
			iHelper.bind(iHelper.getColumnIndex("isROO"),documentInfo.getIsROO()?1:0);
			iHelper.bind(iHelper.getColumnIndex("promptRequired"),documentInfo.getPromptRequired()?1:0);
			iHelper.execute();
			iHelper.close();

			sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
			sqLiteDatabase.setLockingEnabled(true);
			// The document row is already committed here, so returning false leaves it stored
			// without its prompts.
			if (!Utility.getRunningRequired())
				return false;

			// The prompt list must not be null; an empty list skips the second transaction.
			if (documentInfo.getPromptList().size()>0) {

				sqLiteDatabase.beginTransaction();
				sqLiteDatabase.setLockingEnabled(false);

				iHelper = new DatabaseUtils.InsertHelper(sqLiteDatabase,"PromptList");

				for (int i=0;i<documentInfo.getPromptList().size();i++)
				{
					iHelper.prepareForInsert();
					iHelper.bind(iHelper.getColumnIndex("Id"),documentInfo.getPromptList().get(i).getPromptId());
					iHelper.bind(iHelper.getColumnIndex("Name"),documentInfo.getPromptList().get(i).getPromptName());
					iHelper.execute();
				}
				iHelper.close();

				sqLiteDatabase.setTransactionSuccessful();
				sqLiteDatabase.endTransaction();
				sqLiteDatabase.setLockingEnabled(true);

			}

			if(!Utility.getRunningRequired())
				return false;

		} catch (SQLException e) {
			sdmLogger.e("SqliteDbHandler", Arrays.toString(e.getStackTrace()));
			isDocInfoStored = false;
		}

		if(!Utility.getRunningRequired())
			return false;

		return isDocInfoStored;
	}

	/**
	 * Builds one CREATE statement with id, type and rowindex plus three columns per index from 0
	 * to loopLength - 1. Example: loopLength 2 adds column_0_text, column_0_rawVal,
	 * column_0_attribute, column_1_text, column_1_rawVal and column_1_attribute; loopLength 0
	 * keeps only the three base columns.
	 */
	public void createTableData(String tableName, int loopLength) {

		// The name is quoted the same way as in insertTableData, alterTableData and deleteRows, so
		// all of them address the same table.
		tableName = DatabaseUtils.sqlEscapeString(tableName);
		StringBuilder tableCreationQuery = new StringBuilder("CREATE TABLE IF NOT EXISTS "
				+ tableName+ "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "type INTEGER, " + "rowindex INTEGER");

		for (int j = 0; j < loopLength; j++) {

			tableCreationQuery.append(", column_" + j + "_text TEXT");
			tableCreationQuery.append(", column_" + j + "_rawVal INTEGER");
			tableCreationQuery.append(", column_" + j + "_attribute TEXT");
		}

		tableCreationQuery.append(")");
		sqLiteDatabase.execSQL(tableCreationQuery.toString());
	}

	/**
	 * Each statement uses IF NOT EXISTS, so calling this again keeps existing tables and their
	 * rows. It also recreates the tables that deleteRows drops.
	 */
	public void createTables() {
		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS report_structure("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "type INTEGER, "
				+ "repId INTEGER, "
				+ "blockid TEXT, "
				+ "elementid TEXT, "
				+ "elementname TEXT, "
				+ "attributes TEXT, "
				+ "content TEXT, "
				+ "parent_id INTEGER, "
				+ "parent_blockid INTEGER"
				+ ")");

		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS report_metadata("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , "
				+ "type INTEGER NOT NULL, "
				+ "contentid INTEGER NOT NULL, "
				+ "name TEXT, " + "x INTEGER, " + "y INTEGER, " + "w INTEGER, "
				+ "h INTEGER, " + "attributes TEXT, " + "parent_id INTEGER, "
				+ "layout TEXT, " + "path TEXT, " + "repId INTEGER"
				+ ");");

		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS report_layout("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "repId INTEGER, "
				+ "elementid TEXT DEFAULT (-1), " + "x INTEGER, "
				+ "y INTEGER, " + "w INTEGER, " + "h INTEGER, "
				+ "hAttachTo TEXT, " + "hAttachAnchor TEXT, "
				+ "vAttachTo TEXT, " + "vAttachAnchor TEXT, "
				+ "pagebreak INTEGER, " + "attributes TEXT" + ")");

		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS qualifications("
				+ "id TEXT, " + "name TEXT, " + "type TEXT, " + "formula TEXT, " + "isVariable INTEGER"
				+ ")");

		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS drilldefinitions("
				+ "id INTEGER, " + "pid INTEGER, " + "dir TEXT, "
				+ "toObj TEXT, " + "frmObj TEXT, " + "hcap TEXT, "
				+ "hid TEXT, " + "repId INTEGER"
				+ ")");

		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS bgimages("
				+ "id INTEGER, " + "val TEXT, " + "repId INTEGER"
				+ ")");

		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS styles("
				+ "id INTEGER, bc TEXT, sides INETGER, fc TEXT, fsz INTEGER, fst INTEGER, "
				+ "tc TEXT, halign INTEGER, valign INTEGER, bgHAlign INTEGER, bgVAlign INTEGER, "
				+ "bgimg INTEGER, repId INTEGER" + ")");

		sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS VersionInfo("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
				+ "clientVersion TEXT, " + "serverVersion TEXT" + ")");
	}

	/**
	 * Each path value of the report's report_metadata rows, other than the text NULL, is treated
	 * as a table name and that table is dropped. Then the report's rows are removed from the
	 * shared tables.
	 */
	public void deleteRows(int repId) {

		StringBuilder pathQueryBuilder = new StringBuilder("SELECT path FROM ");
		pathQueryBuilder.append("report_metadata");
		pathQueryBuilder.append(" WHERE ");
		pathQueryBuilder.append("repId");
		pathQueryBuilder.append("=");
		pathQueryBuilder.append(repId);

		Cursor pathCursor = sqLiteDatabase.rawQuery(pathQueryBuilder.toString(), null);

		if (pathCursor != null) {
			for (int count = 0; count < pathCursor.getCount(); count++) {
				pathCursor.moveToPosition(count);
				String tableName = pathCursor.getString(pathCursor.getColumnIndexOrThrow("path"));
				if (!tableName.equalsIgnoreCase("NULL")) {
					pathQueryBuilder = new StringBuilder("DROP TABLE IF EXISTS ");
					pathQueryBuilder.append(DatabaseUtils.sqlEscapeString(tableName));
					sqLiteDatabase.execSQL(pathQueryBuilder.toString());
				}
			}

			String columnIds[] = new String[1];
			columnIds[0] = Integer.toString(repId);
			// When the structure info is partial, only this report's rows leave report_structure;
			// otherwise the whole table is dropped further down.
			if (isStructureInfoPartial())
				sqLiteDatabase.delete(DatabaseUtils.sqlEscapeString("report_structure"), "repId = ?", columnIds);
			sqLiteDatabase.delete("styles", "repId = ?", columnIds);
			try {
				// A failure here, such as the table not existing, is logged and the rest of the
				// cleanup still runs.
				sqLiteDatabase.delete("drilldefinitions", "repId = ?", columnIds);
			} catch (SQLiteException ex) {
				sdmLogger.e("SqliteDbHandler", Arrays.toString(ex.getStackTrace()));
			}
			if (!isStructureInfoPartial())
				sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
						+ DatabaseUtils.sqlEscapeString("report_structure"));

			// qualifications and VersionInfo are dropped and PromptList is emptied for every
			// report, not only repId.
			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
					+ DatabaseUtils.sqlEscapeString("qualifications"));
			columnIds = new String[2];
			columnIds[0] = String.valueOf(repId);
			columnIds[1] = String.valueOf(-1);
			// Keeps the report's rows whose parent_id is -1. Example: repId 3 removes every
			// report_metadata row of report 3 except those with parent_id -1.
			sqLiteDatabase.delete("report_metadata", "repId = ? AND parent_id != ?",columnIds);

			sqLiteDatabase.delete("PromptList", null, null);

			sqLiteDatabase.execSQL("DROP TABLE IF EXISTS VersionInfo");
			pathCursor.close();
		}
	}

	/**
	 * Always marks the transaction successful before ending it, so whatever ran inside is
	 * committed; this class offers no rollback path.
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

	public SQLiteDatabase getDatabase() {
		return sqLiteDatabase;
	}

	public long insertBgImages(ContentValues values) {
		return sqLiteDatabase.insert("bgimages", null, values);
	}

	public long insertDrillDef(ContentValues values) {
		return sqLiteDatabase.insert("drilldefinitions", null, values);
	}

	public long insertLayout(ContentValues values) {
		return sqLiteDatabase.insert("report_layout", null, values);
	}

	public long insertMetaData(ContentValues values) {
		return sqLiteDatabase.insert("report_metadata", null, values);
	}

	public long insertQualifInfo(ContentValues values) {
		return sqLiteDatabase.insert("qualifications", null, values);
	}

	public long insertStructure(ContentValues values) {
		return sqLiteDatabase.insert("report_structure", null, values);
	}

	public long insertStyleDef(ContentValues values) {
		return sqLiteDatabase.insert("styles", null, values);
	}

	/**
	 * Quoted like createTableData's name so the insert reaches the table created there.
	 */
	public long insertTableData(String tableName, ContentValues values) {
		return sqLiteDatabase.insert(DatabaseUtils.sqlEscapeString(tableName), null, values);
	}

	public long insertVersion(ContentValues values) {
		return sqLiteDatabase.insert("VersionInfo", null, values);
	}

	/**
	 * Checks whether report already exists
	 *
	 * @param reportId
	 *            reportId of the report
	 * @return id of the report(rowid) if report is present, -1 incase of report
	 *         is not present
	 */
	public long isReportExisting(int reportId) {
		// Returns the id only when exactly one row has this contentid and type 101; zero or
		// several matches give -1.
		Cursor findreportId;
		StringBuilder findReportQuery = new StringBuilder("SELECT id FROM report_metadata");
		findReportQuery.append(" WHERE ");
		findReportQuery.append("contentid=");
		findReportQuery.append(reportId);
		findReportQuery.append(" AND type=");
		findReportQuery.append("101");
		findreportId = sqLiteDatabase.rawQuery(findReportQuery.toString(), null);
		long id = -1;
		if (findreportId != null) {
			if (findreportId.getCount() == 1) {
				findreportId.moveToFirst();
				// The id is read with getInt and widened to the long return value.
				id = findreportId.getInt(findreportId.getColumnIndex("id"));
			}
			findreportId.close();
		}

		return id;
	}

	/**
	 * Builds the path <databases dir>/<connection id>/offline[/instance]/<name>[_<instanceId>].
	 * Example: connection 7, name "abc" and instanceId "9" give .../7/offline/instance/abc_9.
	 * Without a connection nothing is opened and the handle stays null.
	 */
	public void openSqliteDb() {
		BaseConnection baseConnection = ((MobiContext) context.getApplicationContext()).getConnDtl();
		MobiContext appContext = (MobiContext) context.getApplicationContext();

		if (baseConnection != null) {
			long connId = baseConnection.getId();
			File sourceNewFile = new File(context.getDatabasePath(
					databaseName).getParent() + "/" + String.valueOf(connId));
			if (!sourceNewFile.exists()) {
				sourceNewFile.mkdir();
			}
			String dbPath = sourceNewFile.getAbsolutePath();
			// Also stores the mode on the application context, so the setting is visible to other
			// code that reads it.
			appContext.setMode(instanceId!=null ? "/offline/instance" : "/offline");

			File sourceFile = new File(dbPath + appContext.getMode());
			if(!sourceFile.exists()){
				sourceFile.mkdir();
			}

			databaseName = (instanceId!=null? databaseName+"_"+instanceId : databaseName);
			databaseName = sourceFile.getAbsolutePath() + "/" + databaseName;

			// Opens through SQLiteDB with the key from Utility.fetchCipherKey; SQLiteDB's
			// onUpgrade rewrites report_metadata parent ids when an older file is opened.
			sqLiteDatabase = new SQLiteDB(context, databaseName).getWritableDatabase(Utility.fetchCipherKey(context, Constants.Cipherkeytype.WEBIDB_CIPHERKEY, -1L));
		}
	}

	/**
	 * Raises the compiled-SQL cache of the open database to 250 statements; it must be called
	 * after openSqliteDb.
	 */
	public void setCacheLimit() {
		sqLiteDatabase.setMaxSqlCacheSize(250);
	}
}
