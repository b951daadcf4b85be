/*
 * Holds the SQLite statements the app runs as plain strings, and hands them out through getters
 * for callers to execute. The fixed table schemas and the seed inserts for AuthTypes and
 * ConnectionType are constant fields. Builders take a table or column name and produce statements
 * for per-id scratch tables and their indexes. GetDocumentInfoSQL turns one DocumentInformation
 * into an ordered list of statements. All fields are final, so the class keeps no changing state
 * between calls.
 */
package com.sap.mobi.providers;

import android.database.DatabaseUtils;

import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.DocumentMetadataPrompt;

import java.util.ArrayList;

public class AppSQL {
	
	private final String AUTH_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS AuthTypes" +
			"(" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"authType TEXT NOT NULL, " +
			"displayName TEXT NOT NULL" +
			");";


	private final String CONNECTION_TYPE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS ConnectionType" +
			"(" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"name TEXT NOT NULL" +
			");";

	private final String CONNECTIONS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS Connections" +
			"(" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"name TEXT NOT NULL, " +
			"typeId INTEGER NOT NULL, " +
			"lastModifiedTime DATETIME, " +
			"lastLoginTime DATETIME, " +
			"properties TEXT, " +
			"serverSettings TEXT," +
			"isDefault BOOL NOT NULL DEFAULT 0," +
			"seed TEXT" +
			");";

	/**
	 * Has the same columns as Connections, but lastLoginTime comes before lastModifiedTime, and
	 * typeId and isDefault are nullable with no default, so copying rows between the two tables
	 * needs explicit column names rather than a positional SELECT *.
	 */
	private final String TEMP_CONNECTIONS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS Connections_Temp" +
			"(" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"name TEXT NOT NULL, " +
			"lastLoginTime DATETIME, " +
			"lastModifiedTime DATETIME, " +
			"typeId INTEGER, " +
			"properties TEXT, " +
			"serverSettings TEXT," +
			"isDefault BOOL," +
			"seed TEXT" +
			");";

	private final String DEFAULT_CONNECTION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS DefaultConnection" +
			"(" +
			"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"user INTEGER NOT NULL, " +
			"connId INTEGER NOT NULL" +
			");";
	
	/**
	 * id is the primary key here, so each online item has one row; OfflineContent below keys on
	 * its own autoincrement column, so the same id can be stored more than once, for example under
	 * different connectionId values.
	 */
	private final String ONLINE_CONTENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS OnlineContent" +
			"(" +
			"id TEXT PRIMARY KEY NOT NULL, " +
			"name TEXT NOT NULL, " +
			"type INTEGER NOT NULL, " +
			"updatedAt DOUBLE NOT NULL, " +
			"description TEXT, " +
			"latestInstanceId TEXT, " +
			"parent TEXT, " +
			"owner TEXT, " +
			"isSecure BOOL" +
			");";
	
	
	private final String OFFLINE_CONTENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS OfflineContent" +
			"(" +
			"offlinePrimaryKey INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
			"id TEXT NOT NULL, " +
			"name TEXT NOT NULL, " +
			"type INTEGER NOT NULL, " +
			"updatedAt DOUBLE NOT NULL, " +
			"latestInstanceId TEXT, " +
			"description TEXT, " +
			"parent TEXT, " +
			"owner TEXT, " +
			"connectionId INTEGER NOT NULL, " +
			"updateFlag TEXT, " +
			"thumbImg TEXT, " +
			"downloadedAt TEXT" +
			");";

	
	/**
	 * No primary key is declared, so identical rows can be inserted repeatedly.
	 */
	private final String SNAPSHOT_OPERATIONS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS snapshot_operations" +
			"(" +
			"connection_Id INTEGER NOT NULL, " +
			"snapshot_Content_Id TEXT NOT NULL, " +
			"parent_Content_Id TEXT NOT NULL, " +
			"user_Id TEXT NOT NULL, " +
			"request_Param TEXT, " +
			"response_Param TEXT, " +
			"timeStamp DATETIME, " +
			"report_Id TEXT, " +
			"block_Id TEXT, " +
			"request_Information TEXT, " +
			"additional_Info TEXT" +
			"); ";

	/**
	 * SQLite accepts any type name, and because MEDIUMBLOB contains "BLOB" the client_info column
	 * gets BLOB affinity.
	 */
	private final String SNAPSHOT_CLIENT_OPERATIONS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS snapshot_clientside_operations" +
			"(" +
			"connection_Id INTEGER NOT NULL, " +
			"snapshot_Content_Id TEXT NOT NULL, " +
			"report_Id TEXT, " +
			"block_Id TEXT, " +
			"client_info MEDIUMBLOB" +
			"); ";

	private final String OFFLINE_INSTANCE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS InstanceInfo" +
			"(" +
			"instanceId TEXT, " +
			"instanceTime DOUBLE NOT NULL, " +
			"docId TEXT, " +
			"connectionId INTEGER NOT NULL" +
			");";
	
	/**
	 * isRead and isAlert are INTEGER flags, so they are stored as numbers rather than text.
	 */
	private final String NOTIFICATION_ALERT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS NotificationAlert" +
			"(" +
				"primaryKeyAutoIncrement INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
				"connectionId INTEGER NOT NULL, " +
				"docId TEXT NOT NULL, " +
				"docName TEXT NOT NULL, " +
				"instanceId TEXT, " +
				"contentType INTEGER NOT NULL, " +
				"lastUpdated DOUBLE NOT NULL, " +
				"isRead INTEGER NOT NULL, " +
				"isAlert INTEGER NOT NULL, " +
				"type TEXT NOT NULL" +
			");";
	
	private final String SAMPLE_CONTENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS SampleContent" +
			"(" +
				"id TEXT PRIMARY KEY NOT NULL, " +
				"name TEXT NOT NULL, " +
				"type INTEGER NOT NULL, " +
				"updatedAt DOUBLE NOT NULL, " +
				"description TEXT, " +
				"owner TEXT, " +
				"thumbImg TEXT" +
			");";
	
	/**
	 * The composite key lets one category Id appear once per ConnectionId; inserting an existing
	 * (Id, ConnectionId) pair fails.
	 */
	private final String CATEGORY_INFO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS CategoryInfo" +
	"(" +
		"Id TEXT  NOT NULL, " +
		"Name TEXT NOT NULL, " +
		"Parent TEXT, " +
		"Mobile BOOL, " +
		"MobileDesign BOOL, " +
		"Secure BOOL, " +
		"type INTEGER, " +
		"featured BOOL, " +
		"toBeSynced BOOL, " +
		"Cuid TEXT NOT NULL, " +
		"level INTEGER, " +
		"isTagged BOOL, " +
		"attributes TEXT, " +
		"updatedTime DATETIME NOT NULL, " +
		"ConnectionId INTEGER NOT NULL, " +
		"PRIMARY KEY(Id,ConnectionId)" +
	");";
	
	/**
	 * type is TEXT here, while CategoryInfo declares type as INTEGER.
	 */
	private final String DEFAULT_CATEGORY_INFO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS DefaultCategoryInfo" +
	"(" +
		"Id TEXT  NOT NULL, " +
		"Name TEXT NOT NULL, " +
		"Cuid TEXT NOT NULL, " +
		"ConnectionId INTEGER NOT NULL," +
		"type TEXT NOT NULL, " +
		"PRIMARY KEY(Id,ConnectionId)" +
	");";

	public String getDEFAULTCATEGORY_INFO_TABLE_CREATE() {
		return DEFAULT_CATEGORY_INFO_TABLE_CREATE;
	}

	/**
	 * There is no IF NOT EXISTS, so running this again while the temporary copy still exists on
	 * the same connection fails. The column list matches the one in the insert below, in the same
	 * order.
	 */
	private final String CATEGORY_INFO_TEMP_TABLE_CREATE = "CREATE TEMPORARY TABLE  CategoryInfo_temp AS "
			+ "SELECT "
			+ "Id , Name , Parent , Mobile , MobileDesign , Secure , type , featured , toBeSynced , Cuid , level , isTagged , attributes , updatedTime , ConnectionId "
			+ " FROM " + "CategoryInfo" + ";";
	
	/**
	 * Reads CategoryInfo_temp, so it must run after the temporary copy exists. With no target
	 * column list, values go into CategoryInfo by position, and any (Id, ConnectionId) pair
	 * already present makes the insert fail.
	 */
	private final String CATEGORY_INFO_INSERT_FROM_TEMP_TABLE = "INSERT INTO "
			+ "  " + "CategoryInfo" + " "
			+ "SELECT "
			+ "Id , Name , Parent , Mobile , MobileDesign , Secure , type , featured , toBeSynced , Cuid , level , isTagged , attributes , updatedTime , ConnectionId "
			+ " FROM " + "CategoryInfo" + "_temp" + ";";
	
	private final String DOCUMENT_CATEGORY_INFO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS DocCategoryInfo" +
	"(" +
	"docId TEXT NOT NULL, " +
	"catId INTEGER NOT NULL, " +
	"catCuid TEXT, " +
	"connectionId INTEGER NOT NULL, " +
	"type INTEGER, " +
	"toBeSynced BOOL, " +
	"lastSyncedAt DATETIME" +
	");";
	
	private final String[] TableNames = {
			"AppPassword",
			"AuthTypes",
			"ConnectionType",
			"Connections", 
			"DefaultConnection",
			"OfflineContent",
			"OnlineContent",
			"SampleContent",
			"CategoryInfo",
			"DocCategoryInfo",
			"snapshot_operations"
	}; 

	/**
	 * authType has no uniqueness constraint, so each run of a seed insert adds another row with a
	 * new id.
	 */
	private final String INSERT_AUTH_TYPES = "INSERT INTO AuthTypes(authType, displayName) VALUES (\"secEnterprise\", \"Enterprise\");";

	private final String INSERT_LDAP_AUTH_VALUE = "INSERT INTO AuthTypes(authType, displayName) VALUES (\"secLDAP\", \"LDAP\");";

	private final String INSERT_WINDOWSAD_AUTH_VALUE = "INSERT INTO AuthTypes(authType, displayName) VALUES (\"secWinAD\", \"Windows AD\");";

	private final String INSERT_SAPR3_AUTH_VALUE = "INSERT INTO AuthTypes(authType, displayName) VALUES (\"secSAPR3\", \"SAP R3\")";

	private final String INSERT_CONNECTION_TYPE = "INSERT INTO ConnectionType(name) VALUES (\"Enterprise\");";

	private final String INSERT_SUP_CONNECTION_TYPE = "INSERT INTO ConnectionType(name) VALUES (\"SUP\");";


	public String getAUTH_TABLE_CREATE() {
		return AUTH_TABLE_CREATE;
	}

	public String getCONNECTION_TYPE_TABLE_CREATE() {
		return CONNECTION_TYPE_TABLE_CREATE;
	}

	public String getCONNECTIONS_TABLE_CREATE() {
		return CONNECTIONS_TABLE_CREATE;
	}

	public String getTEMP_CONNECTIONS_TABLE_CREATE() {
		return TEMP_CONNECTIONS_TABLE_CREATE;
	}

	public String getDEFAULT_CONNECTION_TABLE_CREATE() {
		return DEFAULT_CONNECTION_TABLE_CREATE;
	}

	/**
	 * Returns the OnlineContent schema.
	 */
	public String getAVAILABLE_SERVER_DOCUMENTS_TABLE_CREATE() {
		return ONLINE_CONTENT_TABLE_CREATE;
	}

	public String getOFFLINE_CONTENT_TABLE_CREATE() {
		return OFFLINE_CONTENT_TABLE_CREATE;
	}

	public String getSNAPSHOT_OPERATIONS_TABLE_CREATE() {
		return SNAPSHOT_OPERATIONS_TABLE_CREATE;
	}

	public String getSNAPSHOT_CLIENT_OPERATIONS_TABLE_CREATE() {
		return SNAPSHOT_CLIENT_OPERATIONS_TABLE_CREATE;
	}

	public String getOFFLINE_INSTANCE_TABLE_CREATE() {
		return OFFLINE_INSTANCE_TABLE_CREATE;
	}
	
	public String getNOTIFICATION_ALERT_TABLE_CREATE() {
		return NOTIFICATION_ALERT_TABLE_CREATE;
	}

	public String getSAMPLE_CONTENT_TABLE_CREATE() {
		return SAMPLE_CONTENT_TABLE_CREATE;
	}

	public String getCATEGORY_INFO_TABLE_CREATE() {
		return CATEGORY_INFO_TABLE_CREATE;
	}
	
	public String getCATEGORY_INFO_TEMP_TABLE_CREATE() {
		return CATEGORY_INFO_TEMP_TABLE_CREATE;
	}
	
	public String getCATEGORY_INFO_INSERT_FROM_TEMP_TABLE() {
		return CATEGORY_INFO_INSERT_FROM_TEMP_TABLE;
	}
	
	public String getDOCUMENT_CATEGORY_INFO_TABLE_CREATE() {
		return DOCUMENT_CATEGORY_INFO_TABLE_CREATE;
	}
	
	public String[] getTableNames() {
		return TableNames;
	}

	/**
	 * Returns the statement that inserts the Enterprise row.
	 */
	public String getINSERT_ENTERPRISE_AUTH_VALUE() {
		return INSERT_AUTH_TYPES;
	}

	public String getINSERT_LDAP_AUTH_VALUE() {
		return INSERT_LDAP_AUTH_VALUE;
	}

	public String getINSERT_WINDOWSAD_AUTH_VALUE() {
		return INSERT_WINDOWSAD_AUTH_VALUE;
	}

	public String getINSERT_SAPR3_AUTH_VALUE() {
		return INSERT_SAPR3_AUTH_VALUE;
	}

	public String getINSERT_ENTERPRISE_CONNECTION_TYPE() {
		return INSERT_CONNECTION_TYPE;
	}

	public String getINSERT_SUP_CONNECTION_TYPE() {
		return INSERT_SUP_CONNECTION_TYPE;
	}

	/**
	 * sqlEscapeString wraps the id in single quotes and doubles any quote inside it, and SQLite
	 * accepts that literal as the table name. For example, an id of abc creates the table 'abc'.
	 * Only one column set, col_0_*, is created.
	 */
	public String getTEMP_HTABLE_CREATE(String HtmlId){
		return "CREATE TABLE IF NOT EXISTS "+ DatabaseUtils.sqlEscapeString(HtmlId)+"(" +
		"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
		"tempRowId INTEGER, " +
		"tempColId INTEGER, " +
		"type INTEGER, " +
		"rowindex INTEGER, "+
		"col_0_text TEXT, " +
		"col_0_rawVal NUMERIC, " +
		"col_0_attribute TEXT" +
		");";
	}

	/**
	 * Escapes the id the same way as the create statement, so both name the same table; IF EXISTS
	 * makes it a no-op when the table is missing.
	 */
	public String getTEMP_HTABLE_DROP(String HtmlId){
		return "DROP TABLE IF EXISTS "+ DatabaseUtils.sqlEscapeString(HtmlId) +"; ";
	}
	
	/**
	 * The seven placeholders follow the column list in order, so the caller binds values at
	 * indexes 1 to 7 in that sequence.
	 */
	public String insertIntoTempDB(String table){
		return "INSERT INTO "+ DatabaseUtils.sqlEscapeString(table) +"(" +
		"tempRowId, tempColId, type, rowindex, col_0_text, col_0_rawVal, col_0_attribute" +
		") VALUES (?,?,?,?,?,?,?);";
	}
	
	/**
	 * The table name is inserted as given, without quoting, and rowIndex becomes a quoted literal.
	 * For example, 5 gives WHERE tempRowId = '5', which INTEGER affinity compares as the number 5.
	 */
	public String selectfromTempDB(String tableName,int rowIndex){
		return "SELECT * FROM " + tableName + " WHERE tempRowId = '" + rowIndex + "'";
	}
	
	// Index name is "<column>_index_<table without punctuation>"
	public String createIndex(String tablename, String colna){
		// The regex keeps only word characters and whitespace. For example, table "a.b-c" with
		// column "rowindex" gives the index rowindex_index_abc on 'a.b-c'. There is no IF NOT
		// EXISTS, so creating the same index twice fails.
		String tableN = tablename.replaceAll("[^\\w\\s]",""); 
		String ind = colna + "_" + "index" + "_" + tableN; //$NON-NLS-1$ //$NON-NLS-2$
		return "Create Index "+ ind +" ON "+ DatabaseUtils.sqlEscapeString(tablename) +" ("+ colna +");"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Builds the index name exactly as createIndex does, so it drops the index that call created.
	 */
	public String dropIndex(String tablename, String colna){
		String tableN = tablename.replaceAll("[^\\w\\s]",""); 
		String ind = colna + "_" + "index" + "_" + tableN; //$NON-NLS-1$ //$NON-NLS-2$
		return "DROP INDEX IF EXISTS "+ ind +";"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	// Quotes a value as an SQL string literal; null becomes the text "null"
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Returns the statements in the order they must run: two table creations, one DocumentMetadata
	 * insert, then one Prompts insert per prompt. The list holds at least three statements, even
	 * when the prompt list is empty.
	 */
	public ArrayList<String> GetDocumentInfoSQL(DocumentInformation document) {
		ArrayList<String> insertpromptSQL = new ArrayList<String>();
		
		// Neither CREATE TABLE uses IF NOT EXISTS, so running the list against a database that
		// already has these tables fails at the first statement.
		insertpromptSQL.add("CREATE TABLE Prompts (Id Text PRIMARY KEY  NOT NULL , Name Text NOT NULL );");
		insertpromptSQL.add("CREATE TABLE DocumentMetadata (docId TEXT PRIMARY KEY  NOT NULL , docName TEXT NOT NULL , lastReportName TEXT, parent TEXT, docType INTEGER, isROO BOOL NOT NULL , promptRequired BOOL NOT NULL );");
		
		// Text values are quoted and escaped, while docType is written as a bare number and the
		// two flags become 1 or 0. For example, docId d'1 with isROO true gives 'd''1' and 1.
		insertpromptSQL.add("INSERT INTO DocumentMetadata (docId, docName, lastReportName, parent, docType, isROO, promptRequired) VALUES"+
				" (" + quote(document.getDocId()) + ", "+
		quote(document.getDocName()) + ", "+
		quote(document.getLastReportName()) + ", "+
		quote(document.getParent()) + ", "+
		document.getDocType() + ", "+ 
		(document.getIsROO() == true ? 1 : 0) + ", "+
		(document.getPromptRequired() == true ? 1 : 0) + ")");
		
		// Each element is read as a DocumentMetadataPrompt, so any other element type throws
		// ClassCastException. Two prompts with the same id violate the Prompts primary key.
		for(int i = 0; i < document.getPromptList().size(); i++) {
			// Each prompt adds one row, with its id and name quoted the same way as the metadata
			// values.
			insertpromptSQL.add("INSERT INTO Prompts (Id, Name) VALUES ("
					+ quote(document.getPromptList().get(i).getPromptId()) + ", "
					+ quote(document.getPromptList().get(i).getPromptName()) + " "
					+ ");");
		}
		
		return insertpromptSQL;

	}
}
