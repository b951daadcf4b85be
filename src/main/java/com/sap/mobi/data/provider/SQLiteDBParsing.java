/*
 * Loads one report of a document from an encrypted SQLCipher database into the Document and Report
 * model objects, then serves later reads for table paging, sorting, filtering, section navigation
 * and maps. parseDB builds the document for one report in a fixed order: qualifications, the
 * structure tree, tables and free cells with their first page of rows, then background images,
 * styles, drill definitions and layouts. Section navigation keeps its state in fields: sectionId,
 * the SectionContent with its child list and selection stack, the section offsets and the back
 * flag. getReportParts, parseBagChild, parseSectionData and resetSectionData all read and change
 * that state, so their calls depend on one another's order. Table rows are read in a window set by
 * setQueryLimit. The map methods go through parseMapMetaInfo, which parses column roles once for
 * each MapMetaData; hierarchy expansion and row colors live in maps on the application context,
 * keyed by table path.
 */
package com.sap.mobi.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.Axis;
import com.sap.mobi.data.model.BGImage;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.data.model.ChartProperties;
import com.sap.mobi.data.model.ClrMap;
import com.sap.mobi.data.model.Document;
import com.sap.mobi.data.model.DrillDefinition;
import com.sap.mobi.data.model.FilterContent;
import com.sap.mobi.data.model.FilterData;
import com.sap.mobi.data.model.FilterElement;
import com.sap.mobi.data.model.Form;
import com.sap.mobi.data.model.FormObject;
import com.sap.mobi.data.model.FormTarget;
import com.sap.mobi.data.model.FormWidget;
import com.sap.mobi.data.model.FreeCell;
import com.sap.mobi.data.model.HCellAttributes;
import com.sap.mobi.data.model.HierColorModel;
import com.sap.mobi.data.model.HierExpandObject;
import com.sap.mobi.data.model.Layout;
import com.sap.mobi.data.model.Legend;
import com.sap.mobi.data.model.LegendTitle;
import com.sap.mobi.data.model.MetaData;
import com.sap.mobi.data.model.PageZone;
import com.sap.mobi.data.model.PageZoneElement;
import com.sap.mobi.data.model.Prop;
import com.sap.mobi.data.model.Props;
import com.sap.mobi.data.model.PropsAxisTitle;
import com.sap.mobi.data.model.PropsXAxis;
import com.sap.mobi.data.model.PropsYAxis;
import com.sap.mobi.data.model.PropsYAxis2;
import com.sap.mobi.data.model.QualificationInfo;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.Root;
import com.sap.mobi.data.model.RootTitle;
import com.sap.mobi.data.model.Row;
import com.sap.mobi.data.model.SectionContent;
import com.sap.mobi.data.model.SortContent;
import com.sap.mobi.data.model.Structure;
import com.sap.mobi.data.model.StyleDefinition;
import com.sap.mobi.data.model.Table;
import com.sap.mobi.geo.MapMetaData;
import com.sap.mobi.geo.MapPoiInfo;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbHelper;
import com.sap.mobi.utils.Constants;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * An instance is bound to one database name. repId, set by parseDB, scopes the per-report queries,
 * and the section fields carry navigation state from one call to the next.
 */
public class SQLiteDBParsing {
	
	/**
	 * Connection taken from the shared handler. fetchAllRecords reopens it with the cipher key
	 * when it is closed, and fetchGeoPointDetails takes it from the handler again when it is null
	 * or closed. The other queries use it as it is.
	 */
	SQLiteDatabase database;
	SQLiteDBHandler dbHandler;
	private Context mContext;
	private SDMLogger sdmLogger;
	
	/**
	 * Passed to every Document and Report created here so they refer to the same database.
	 */
	String dbName;
	/**
	 * Rebuilt from scratch by each parseDB. The map, section and table methods read its report for
	 * styles, images and part lists.
	 */
	Document document;
	
	ArrayList<String> stringList = new ArrayList<String>();

	/**
	 * Row window for the LIMIT clause of fetchLimitedRecords and fetchSortedRecords. parseDB
	 * resets the offset to 0, setQueryLimit sets both values, and queryMetaDataTable replaces the
	 * limit before each table's first read.
	 */
	int queryOffset=0;
	int queryLimit=0;
	
	int startIndex=1;
	
	/**
	 * Content id of the report being parsed, taken from the Report in parseDB. fetchAllRecords,
	 * parseMapImages, parseMapQualificationTypes and parseSectionData scope their reads by it.
	 */
	int repId;
	
	/**
	 * The order of steps matters. The logger and the RTL flag are taken from the given context
	 * before mContext is narrowed to the application context. hasDocVersion runs last because it
	 * needs the database. When the handler is null the database stays null, hasVersionTable stays
	 * false and parseDB returns false.
	 */
	public SQLiteDBParsing(Context context, String dbName) {
		this.dbName = dbName;
		this.mContext = context;
		sdmLogger = SDMLogger.getInstance(mContext);
		isRTL = UIUtility.isRTL(mContext);
		dbHandler = SQLiteDBHandler.getInstance(context, dbName);
		mContext = mContext.getApplicationContext();
		if(null != dbHandler)
			database = dbHandler.getSqLiteDatabase();
		// hasVersionTable is fixed here for the life of the instance. It decides the cell column
		// layout in parseTableData and how getReportParts separates section parts from other
		// parts.
		hasDocVersion();
	}
	
	/**
	 * Starts section navigation over. A new SectionContent replaces the old one, so the child list
	 * and selection stack become those of the new object. sectionId -1 makes getReportParts take
	 * its first branch, and the section offsets and the back flag are cleared.
	 */
	public void reset() {
		sectionContent = new SectionContent();
		setSectionContent(sectionContent);
		this.sectionId = -1;
		this.sectionY = 0;
		this.sectionX = 0;
		this.isBack = false;
	}
	
	/*
	 * Sets the section content and event values related to it
	 * 
	 * @return void
	 */
	public void setSectionContent(SectionContent sectionContent) {
		// The child list and selection stack are cached as fields. parseBagChild, parseSectionData
		// and getNumSections change and read them through these references, so the fields and the
		// SectionContent stay in step only when set through this method.
		this.sectionContent = sectionContent;
		sectionChildList = sectionContent.getSectionChildList();
		selSectionIds = sectionContent.getSelSectionIds();
	}
	
	/*
	 * Update the section id 
	 * 
	 * @return void
	 */
	public void setSectionId(int sectionId) {
		// -1 means that no section is selected. getReportParts, fetchSortedRecords and both geo
		// point queries test for it.
		this.sectionId = sectionId;
	}
	
	/*
	 * Appends free cell and table to the metadata list 
	 * 
	 * @return ArrayList<MetaData>
	 */
	private ArrayList<MetaData> addReportParts() {
		// Free cells come first, then tables, each in the report's own list order. A report with
		// neither gives an empty list.
		ArrayList<MetaData> metaDataList = new ArrayList<MetaData>();
		Report report = document.getReport();
		
		List<FreeCell> freeCells = report.getFreeCells();
		if(freeCells.size()>0){
			metaDataList.addAll(freeCells);
		}
		
		List<Table> tables = report.getTables();
		if(tables.size()>0){
			metaDataList.addAll(tables);
		}
		return metaDataList;
	}
	
	/*
	 * Fetch all records of the current report from the given table 
	 * 
	 * @return Cursor
	 */
	private Cursor fetchAllRecords(String tableName) {
		Cursor rows = null;
		// Only rows of the current repId are returned, so parseDB must set repId before the table
		// parsers run. A closed connection is reopened read-write with the key from
		// Utility.fetchCipherKey, and the field keeps the new connection for later calls. On
		// SQLiteException the error is logged and null comes back; every table parser in this
		// class then logs "Cursor is null" and adds nothing.
		String queryString1 = "SELECT * FROM "+DatabaseUtils.sqlEscapeString(tableName)+" WHERE "+"repId="+repId;
		
		try {
			if(!database.isOpen())
				database = SQLiteDatabase.openDatabase(database.getPath(), Utility.fetchCipherKey(mContext, Constants.Cipherkeytype.WEBIDB_CIPHERKEY, -1L), null, SQLiteDatabase.OPEN_READWRITE);
			rows = database.rawQuery(queryString1, null);
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		
		return rows;
	}
	
	/*
	 * Fetch all rows from the given table 
	 * 
	 * @return Cursor
	 */
	private Cursor fetchAllRows(String tableName) {
		Cursor rows = null;
		// Unlike fetchAllRecords, there is no repId filter and no reopen: a null or closed
		// database simply yields null.
		String queryString1 = "SELECT * FROM "+DatabaseUtils.sqlEscapeString(tableName);
		
		try {
			if(null != database && database.isOpen())
				rows = database.rawQuery(queryString1, null);	
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		return rows;
	}
	
	/* 
	 * Fetches the specified section bagged content
	 * @return Returns the cursor object with the result
	*/
	private Cursor fetchBagPart(int sectionId, boolean isSectionRP, boolean isParseChildPart) {
		// Reads every child, type 104 rows included. parseBagChild may close this cursor and
		// return a deeper one, so callers use and close only the cursor returned here.
		Cursor cursor = fetchSectionChildRecords(sectionId, true);		
		cursor = parseBagChild(cursor, isSectionRP, isParseChildPart);
		
		return cursor;
	}
	
	/*
	 * Fetch the footer records for a given table path
	 * @return count of footer records
	*/
	private int fetchFooterRecordsCount(String path) {
		
		// Counts the rows of type 2 in the table. An empty result or a SQLiteException gives 0,
		// which parseTableData stores as the footer count and then reads pages without footers.
		int count = 0;
		
		Cursor mCursor = null;
		try {
			
			String queryString1 = "SELECT COUNT(*) FROM "+DatabaseUtils.sqlEscapeString(path)+" WHERE type=2";
			
			mCursor = database.rawQuery(queryString1, null);
			
			if (mCursor != null) {
				if(mCursor.getCount()>0){
					
					mCursor.moveToFirst();
					
					count = mCursor.getInt(0);
				}
				
				mCursor.close();
			}
			
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		
		return count;
	}
	
	/*
	 * Fetch geo point details from the database
	 */
	private Cursor fetchGeoPointDetails(String tableName, MapMetaData mapMetaData, MapPoiInfo poiInfo) {
		try {
			Cursor mCursor = null;
			
			// Unlike the other geo fetch, a null or closed connection is replaced by the handler's
			// database before the query runs.
			if ((database == null || !database.isOpen()) && dbHandler != null)
			{
				database = dbHandler.getSqLiteDatabase();
			}
			
			String queryString = getQueryForGeopointDetails(tableName, mapMetaData, poiInfo);
			
			mCursor = database.rawQuery(queryString, null);
			return mCursor;

		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}

		return null;
	}
	
	/*
	 * Fetch geo point records from the database 
	 */
	private Cursor fetchGeoPointRecords(String tableName, MapMetaData mapMetaData) {
		
		try {
			
			// The latitude and longitude indexes are 1-based, since parseMapHeaders subtracts 1 to
			// name the column. A value of 0 or less builds no query, and null comes back.
			if(mapMetaData.getLatIndex()<=0 || mapMetaData.getLngIndex()<=0)
				return null;
			
			Cursor mCursor = null;
			
			String queryString = getQueryForFetchAllGeopoints(tableName, mapMetaData);
			
			// An empty string means validation failed, or dimensions exist and none of them has a
			// selected value. Returning null then makes parseMapGeoPoints log the error and leave
			// the point list empty, since it was cleared first.
			if(queryString.isEmpty())
				return null;
			
			mCursor = database.rawQuery(queryString, null);
			
			return mCursor;
			
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		
		return null;
	}
	
	/*
	 * Fetch limited number of records for a given table and data specified from the query offset
	 * @return Cursor
	 */
	private Cursor fetchLimitedRecords(String tableName, boolean isSectionRP, LinkedHashMap<Integer,FilterContent> filterDict) {
		
		try {
			// This path is used when no sort is active. Example with isSectionRP, sectionId 7, and
			// one filter on column 2 selecting 'A' and 'B': SELECT * FROM 't' WHERE rowindex=7 AND
			// ((column_2_text IN ('A','B')) OR type<>0) LIMIT 0, 62.
			String queryString1 = "SELECT * FROM "+DatabaseUtils.sqlEscapeString(tableName);
			
			// For a section part only the current section's rows are read. The first filter then
			// joins with AND instead of opening a WHERE, and bWhere records that the group is
			// open.
			if(isSectionRP){
				queryString1 = queryString1.concat(" WHERE rowindex="+this.sectionId);
			}
				
			if(filterDict != null && filterDict.size()>0){
				Iterator<Integer> iterator = filterDict.keySet().iterator();
				int columnIndex;
				FilterContent filterContent;
				String filterColumn;
				boolean bWhere=false;
	            while (iterator.hasNext()) {
	            	columnIndex = iterator.next();
	            	
	            	filterContent = filterDict.get(columnIndex);
	            	List<FilterData> filterList = filterContent.getFilterData();
	            	
	            	// Filters compare the displayed text column of each column index; for example,
	            	// index 2 gives column_2_text.
	            	filterColumn = "column_"+columnIndex+"_text";
	            	
	            	if(filterList.size()>0){
	            		boolean nullFlag = false;
	            		if(isSectionRP && !bWhere){
	            			queryString1 = queryString1.concat(" AND ("+"("+filterColumn+" IN (");
	            			bWhere = true;
	            		}else{
	            			if(!bWhere){
	            				queryString1 = queryString1.concat(" WHERE ("+"("+filterColumn+" IN (");
		            			bWhere = true;
	            			}else
	            				queryString1 = queryString1.concat(" AND ("+filterColumn+" IN (");
	            		}
	            		
	            		// Only selected values enter the IN list. A selected null adds just a
	            		// separator and sets nullFlag, so the column is also tested with IS NULL.
	            		for(int i=0; i<filterList.size(); i++){
	            			FilterData fd = filterList.get(i);
	            			if(fd.isSelected()){
	            				if(fd.getValue() == null){
	            					nullFlag =  true;
	            					queryString1 = queryString1.concat(",");
	            				}else
	            					queryString1 = queryString1.concat(DatabaseUtils.sqlEscapeString(fd.getValue())+",");
	            			}
	            		}
	            		// Drops the trailing comma left by the value loop, then closes the IN
	            		// list.
	            		queryString1 = queryString1.substring(0, queryString1.length()-1).concat(")");
	            		if(nullFlag)
	            			queryString1 = queryString1.concat(" OR "+filterColumn+" IS NULL");
	            		queryString1 = queryString1.concat(")");
	            	}
	            }
	            // Closes the group opened by the first filter. Rows whose type is not 0 pass every
	            // filter, so they stay in the page.
	            queryString1 = queryString1.concat(" OR type<>0)");
			}
			// Uses the SQLite form "LIMIT offset, count": offset 60 and limit 62 return the 61st
			// through the 122nd rows of the result.
			queryString1 = queryString1.concat(" LIMIT "+queryOffset+", "+queryLimit);
			
			return database.rawQuery(queryString1, null);
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		return null;
	}
	
	
	/*
	 * Fetch NonSection report parts of the document or Bag
	 * @return Returns cursor object 
	*/
	private Cursor fetchNonSectionReportPart(int repId) {
		try {
			// Searches two levels down from the report's type 101 row. The inner query finds that
			// row's children, and the outer query finds their children, leaving out rows of type
			// 104. The repId parameter, not the field, scopes the search.
			String queryString = "SELECT * FROM "+DatabaseUtils.sqlEscapeString("report_metadata")+
					" WHERE parent_id IN (SELECT id FROM "+DatabaseUtils.sqlEscapeString("report_metadata")
					+ " WHERE parent_id IN (SELECT id FROM report_metadata WHERE type=101"+
					" AND repId="+repId+"))"+" AND type<>104";
			
			return database.rawQuery(queryString, null);
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		
		return null;
	}
	
	/*
	 * Fetch report parts of the document or Bag
	 * @return Returns cursor object 
	*/
	private Cursor fetchReportParts(int repId) {
		try {
			// Uses the same two-level search as fetchNonSectionReportPart but keeps every type.
			// getReportParts uses it when the database has no version table.
			String queryString = "SELECT * FROM "+DatabaseUtils.sqlEscapeString("report_metadata")+
					" WHERE parent_id IN (SELECT id FROM "+DatabaseUtils.sqlEscapeString("report_metadata")
					+ " WHERE parent_id IN (SELECT id FROM report_metadata WHERE type=101"+
					" AND repId="+repId+"))";
			
			return database.rawQuery(queryString, null);
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		
		return null;
	}
	
	/* 
	 * Fetch all the reports within a document
	 * @return Returns cursor object contains all reports metadata information 
	*/
	private Cursor fetchReports() {
		try {
			
			// Reads every type 101 row of the database with only contentid and name; getReports
			// turns each row into a Report.
			String queryString = "SELECT contentid,name FROM "+DatabaseUtils.sqlEscapeString("report_metadata")+
					" WHERE type = 101";
			
			return database.rawQuery(queryString, null);
		} catch (SQLiteException e) {
			sdmLogger.e("DocumentReportMetadataParsing", e.getMessage());
		}
		
		return null;
	}
	
	/*
	 * Fetch all the child records for the specified section
	 * 
	 * @return Returns cursor object 
	 */
	private Cursor fetchSectionChildRecords(int id, boolean hasSection) {
		try {
			// Reads the direct children of id. With hasSection false, type 104 rows are left out,
			// as getReportParts does when it reads the parts of an already selected section.
			String queryString = "SELECT * FROM "+DatabaseUtils.sqlEscapeString("report_metadata")+
					" WHERE parent_id="+id;
			
			if(!hasSection)
				queryString = queryString.concat(" AND type!=104");
			
			return database.rawQuery(queryString, null);
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		
		return null;
	}
	
	/*
	 * Fetch section report parts of the document or Bag
	 * @return Returns cursor object 
	*/
	private Cursor fetchSectionReportPart(int repId) {
		try {
			// Uses the same two-level search as fetchNonSectionReportPart but keeps only type 104
			// rows. getReportParts and isSectionReport rely on it.
			String queryString = "SELECT * FROM "+DatabaseUtils.sqlEscapeString("report_metadata")+
					" WHERE parent_id IN (SELECT id FROM "+DatabaseUtils.sqlEscapeString("report_metadata")
					+ " WHERE parent_id IN (SELECT id FROM report_metadata WHERE type=101"+
					" AND repId="+repId+")) AND type=104";
			
			return database.rawQuery(queryString, null);
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Builds one query that returns the filtered, sorted body rows of type 0 followed by the
	 * footer rows of type 2, then applies the section and the page window. Its shape is SELECT *
	 * FROM (SELECT * FROM (body ORDER BY ...) UNION ALL SELECT * FROM (footers)) WHERE rowindex=s
	 * LIMIT o, l. isFooterRow is pasted in as a literal condition: 1 keeps the footers and 0 drops
	 * them. Type 1 rows, which parseTableData takes as header rows, are not returned.
	 */
	private Cursor fetchSortedRecords(String path, LinkedHashMap<Integer, SortContent> sortDict, LinkedHashMap<Integer,FilterContent> filterDict, int isFooterRow){
		try {
			String queryString1 = "SELECT * FROM (";
			
			// The body query already has WHERE type=0, so each filter is added only as an AND
			// clause.
			String section = "SELECT * FROM (SELECT * FROM "+DatabaseUtils.sqlEscapeString(path)+" WHERE type=0";
			if(filterDict != null && filterDict.size()>0){
				for (Integer columnIndex : filterDict.keySet()) {
	            	
	            	FilterContent filterContent = filterDict.get(columnIndex);
	            	List<FilterData> filterList = filterContent.getFilterData();
	            	
	            	String filterColumn = "column_"+columnIndex+"_text";
	            	
	            	if(filterList.size()>0){
	            		boolean nullFlag = false;
        				section = section.concat(" AND ("+filterColumn+" IN (");
            		
	            		for(int i=0; i<filterList.size(); i++){
	            			FilterData fd = filterList.get(i);
	            			if(fd.isSelected()){
	            				if(fd.getValue() == null){
	            					nullFlag =  true;
	            					section = section.concat(",");
	            				}else
	            					section = section.concat(DatabaseUtils.sqlEscapeString(fd.getValue())+",");
	            			}
	            		}
	            		// Drops the trailing comma before the IN list is closed, as in
	            		// fetchLimitedRecords.
	            		section = section.substring(0, section.length()-1).concat(")");
	            		if(nullFlag)
	            			section = section.concat(" OR "+filterColumn+" IS NULL");
	            		section = section.concat(")");
	            	}
	            	
	            }
			}
			
			// Keys are sorted in the LinkedHashMap's insertion order, so the first key added is
			// the primary sort key and each later one breaks ties.
			if(sortDict != null && sortDict.size()>0){
	            Iterator<Integer> iterator = sortDict.keySet().iterator();
	            int columnIndex;
	            SortContent sortContent;
	            String sortColumn = "";
	            String nullsortOrder = "";
	            
	            section = section.concat(" ORDER BY ");
	            String orderBy = "";
	            
	            //Multiple column sorting
	            while (iterator.hasNext()) {
	            	
	            	columnIndex = iterator.next();
	            	sortContent = sortDict.get(columnIndex);
	            	
	            	if(orderBy.length() != 0)
	            		orderBy = orderBy.concat(", ");
	            	
	            	// Text columns sort case-insensitively through lower() on the text column.
	            	// Numeric columns sort on their raw value column; for example, column 3 gives
	            	// column_3_rawVal.
	            	if(!sortContent.isNumeric())
	            		sortColumn = "lower(column_"+columnIndex+"_text)";
	            	else
	            		sortColumn = "column_"+columnIndex+"_rawVal";
	            	
	            	//Null handling in sort algorithm.
	            	//If content is numeric then Null values are placed at the bottom for sort ascending and at the top for sort descending 
	            	//In the case of non-numerics, null values sort in natural order.
	            	nullsortOrder = "";
	            	if(sortContent.isNumeric()){
	            		if(sortContent.getSortDir() == 21)
	            			nullsortOrder = "CASE WHEN "+sortColumn+" IS NULL THEN 1 ELSE 0 END,";
	            		else
	            			nullsortOrder = "CASE WHEN "+sortColumn+" IS NULL THEN 0 ELSE 1 END,";
	            	}
	            	
	            	// A direction of 21 gives ASC and any other value gives DESC. A numeric
	            	// ascending column on index 3 yields 'CASE WHEN column_3_rawVal IS NULL THEN 1
	            	// ELSE 0 END,column_3_rawVal ASC'.
	            	orderBy = orderBy.concat(nullsortOrder+sortColumn+(sortContent.getSortDir()==21?" ASC":" DESC"));
	            }
	            
	            section = section.concat(orderBy);
			}
			
			section = section.concat(")");
			
			queryString1 = queryString1.concat(section);

			// The extra closing parenthesis ends the outer subquery opened by queryString1, so the
			// UNION ALL sits inside it.
			String footer = "SELECT * FROM (SELECT * FROM "+DatabaseUtils.sqlEscapeString(path)+" WHERE type=2 AND "+isFooterRow+"))";
			
			queryString1 = queryString1.concat(" UNION ALL "+footer);
			
			// The section filter wraps both halves of the union, so body rows and footer rows of
			// other sections are both dropped.
			if(this.sectionId != -1)
				queryString1 = queryString1.concat(" WHERE rowindex="+this.sectionId);
			
			queryString1 = queryString1.concat(" LIMIT "+queryOffset+", "+queryLimit);
			
			return database.rawQuery(queryString1, null);
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		
		return null;
	}
	
	/*
	 * Find the Form object from forms list based on the Id 
	 * 
	 * @return Form
	 */
	private Form getFormFromId(int id){
		// Linear search over the forms that parseStructType registers. It returns null when no
		// form has the id. parseStructureTable uses the result without a null check, so a form row
		// must come before its objects, targets and widgets.
		List<Form> formList = this.document.getForms();
		Form form = null;
		for(int i=0; i<formList.size(); i++){
			form = formList.get(i);
			if(form.getId() == id)
				return form;
		}
		return null;
	}
	
	/*
	 * Creates the meta data list based on the cursor object
	 * 
	 * @return ArrayList<MetaData>
	 */
	private ArrayList<MetaData> getMetaDataList(Cursor mCursor, boolean isSectionRP) {
		// Each row becomes the model class chosen by its type and is filled column by column by
		// name, so the column order of the query does not matter. The cursor is closed here and
		// must not be used afterwards. A null cursor gives an empty list.
		ArrayList<MetaData> metaDataList = new ArrayList<MetaData>();
		if (mCursor != null) {
			int rows = mCursor.getCount();
			int cols = mCursor.getColumnCount();
			boolean bMove = true;

			String colName;

			for (int i = 0; i < rows; i++) {

				if (bMove) {
					mCursor.moveToPosition(i);
				}
				
				int type = mCursor.getInt(mCursor.getColumnIndex("type"));
				// Section records are skipped when the document has a version table
				if(type == SQLiteDBConstants.ReportMetaData.SECTION && hasVersionTable)
					continue;
				
				MetaData metaData  = parseMetaDataType(type);
				
				for (int columnCount = 0; columnCount < cols; columnCount++) {

					colName = mCursor.getColumnName(columnCount);

					if (colName.equals("id")) {
						metaData.setId(mCursor.getInt(columnCount));
					} else if (colName.equals("type")) {
						metaData.setType(mCursor.getInt(columnCount));
						// Every part that is not a free cell is counted into
						// nonSectionReportPartCount. getReportParts resets and reads this count to
						// decide whether a report has only sections.
						if(metaData.getType() != SQLiteDBConstants.ReportMetaData.FREECELL)
							nonSectionReportPartCount++;
					} else if (colName.equals("contentid")) {
						metaData.setContentid(mCursor.getInt(columnCount));
					} else if (colName.equals("name")) {
						metaData.setName(mCursor.getString(columnCount));
					} else if (colName.equals("x")) {
						//Add section offset to the x coordinate value
						metaData.setXoffset(mCursor.getInt(columnCount)+sectionX);
					} else if (colName.equals("y")) {
						//Add section offset to the y coordinate value
						metaData.setYoffset(mCursor.getInt(columnCount)+sectionY);
					} else if (colName.equals("w")) {
						metaData.setWidth(mCursor.getInt(columnCount));
					} else if (colName.equals("h")) {
						metaData.setHeight(mCursor.getInt(columnCount));
					} else if (colName.equals("attributes")) {
						metaData.setAttributes(mCursor.getString(columnCount));
					} else if (colName.equals("parent_id")) {
						metaData.setParent_id(mCursor.getInt(columnCount));
					} else if (colName.equals("layout")) {
						metaData.setLayout(mCursor.getString(columnCount));
					} else if (colName.equals("path")) {
						metaData.setPath(mCursor.getString(columnCount));
					} else if (colName.equals("repId")) {
						metaData.setReport_id(mCursor.getInt(columnCount));
					}
				}
				
				// Records whether the part lies inside a section; removeSectionData and
				// removeSectionReportParts drop parts by this flag.
				metaData.setSectionRP(isSectionRP);
				
				metaDataList.add(metaData);
			}
			mCursor.close();
		}
		return metaDataList;
	}

	/*
	 * Finds the PageZone objects using the Id
	 * @return PageZone
	*/
	private PageZone getPageZoneFromId(int id){
		// Returns null when no page zone has this id. parseStructureTable then looks for the
		// parent among the page zone elements instead.
		List<PageZone> pzList = this.document.getPageZones();
		PageZone pageZone = null;
		for(int i=0; i<pzList.size(); i++){
			pageZone = pzList.get(i);
			if(pageZone.getId() == id)
				return pageZone;
		}
		return null;
	}
	/*
	 * Get query for getting list of geo points.
	 * @return String
	*/
	private String getQueryForFetchAllGeopoints(String tableName, MapMetaData mapMetaData) {
		// Example with poi column_0_text, latitude column_1_rawVal, longitude column_2_rawVal,
		// image column_4_attribute, measure column_5_rawVal, no dimensions and section -1. The
		// result is roughly: SELECT DISTINCT column_0_text, column_1_rawVal, column_2_rawVal,
		// column_4_attribute, column_5_text, SUM(column_5_rawVal) as column_5_rawVal FROM 't'
		// WHERE type=0 GROUP BY column_1_rawVal, column_2_rawVal.
		StringBuffer sb = new StringBuffer();
		
		boolean addToWhere = false;
		
		if (mapMetaData.validateData()) {
			//Start by selecting the columns required by the map
			sb.append("SELECT DISTINCT ");
			sb.append(mapMetaData.getPoiColumn() + ", ");
			sb.append(mapMetaData.getLatColumn() + ", ");
			sb.append(mapMetaData.getLngColumn() + ", ");
			sb.append(mapMetaData.getImgColumn() + ", ");
			
			// Without dimensions the measure's text column is selected too, along with its
			// attribute column when isCAExists, so each point can show the formatted value and its
			// style.
			if(mapMetaData.getDimensionFields() == null || mapMetaData.getDimensionFields().size() == 0) {
				if(mapMetaData.isCAExists())
					sb.append((mapMetaData.getSelectedMeasureField().replace("_rawVal", "_attribute")) + ", ");
				
				sb.append((mapMetaData.getSelectedMeasureField().replace("_rawVal", "_text")) + ", ");
			}
			sb.append(" SUM(" + mapMetaData.getSelectedMeasureField() + ") as " + mapMetaData.getSelectedMeasureField() + " ");
			
			sb.append(" FROM " + DatabaseUtils.sqlEscapeString(tableName) + " ");
			sb.append(" WHERE type=0 ");
			
			if (sectionId != -1) {
				sb.append(" AND rowindex="+sectionId + " ");
			}
				
			StringBuffer sb1 = new StringBuffer();
			// Each dimension adds "AND column IN (...)" only when getSelectedDimensionValues
			// returns some values. addToWhere records whether any dimension did.
			if(mapMetaData.getDimensionDict() != null && mapMetaData.getDimensionDict().size() > 0) {
				
				for(int i=0; i<mapMetaData.getDimensionDict().size(); i++) {
					
					String dimCol = mapMetaData.getDimensionFields().get(i);
					String values = getSelectedDimensionValues(mapMetaData, i);
					
	
					if(values.length() > 0) {
						
						sb1.append(" AND ");
						sb1.append(dimCol + " IN (");
						sb1.append(values);
						sb1.append(") ");
						
						addToWhere = true;
					}
					
				}
				
			}
		
			sb.append(sb1);
			
			// Points are grouped by their coordinates, so data rows at the same location add up
			// their measure into one point.
			sb.append("GROUP BY " + mapMetaData.getLatColumn());
			sb.append(", " + mapMetaData.getLngColumn());
		}
		
		String query = sb.toString();
		
		//No geo points when dimensions exist but none of their values is selected.
		if (!addToWhere && (mapMetaData.getDimensionDict() != null && mapMetaData.getDimensionDict().size() > 0) )
			query = "";
			
		return query;
	}
	
	/*
	 * Get query to get details of geopoint from the database
	 * @return Returns the query string
	*/
	private String getQueryForGeopointDetails(String tableName, MapMetaData mapMetaData, MapPoiInfo poiInfo) {
		
		// Selects the url column and the SUM of every measure for the single point whose poi
		// column equals poiInfo's name, escaped with sqlEscapeString. The rows are limited to the
		// current section and the selected dimension values. Unlike the points query, a dimension
		// with nothing selected is simply not filtered. An empty string comes back when
		// validateData fails.
		StringBuffer sb = new StringBuffer();
		
		if (mapMetaData.validateData()) {			
			
			//Start by selecting the columns required by the map
			sb.append("SELECT ");
			sb.append(mapMetaData.getUrlColumn() + ", ");
			
			for(int i=0; i<mapMetaData.getMeasureFields().size(); i++){
				
				sb.append(" SUM(" + mapMetaData.getMeasureFields().get(i) + ") as " + mapMetaData.getMeasureFields().get(i));
				
				if(i<mapMetaData.getMeasureFields().size()-1)
					sb.append(", ");
			}
			
			sb.append(" FROM " + DatabaseUtils.sqlEscapeString(tableName) + " ");
			sb.append(" WHERE type=0 ");
			
			if (sectionId != -1) {
				sb.append(" AND rowindex="+sectionId + " ");
			}
			
			sb.append(" AND " + mapMetaData.getPoiColumn() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(poiInfo.getPoiName())) + " ");
			
			StringBuffer sb1 = new StringBuffer();
			
			if(mapMetaData.getDimensionDict() != null && mapMetaData.getDimensionDict().size() > 0) {
				
				for(int i=0; i<mapMetaData.getDimensionDict().size(); i++) {
					
					String dimCol = mapMetaData.getDimensionFields().get(i);
					String values = getSelectedDimensionValues(mapMetaData, i);
					

					if(values.length() > 0) {
						
						sb1.append(" AND ");
						sb1.append(dimCol + " IN (");
						sb1.append(values);
						sb1.append(") ");
						
					}
					
				}
				
			}
			
			sb.append(sb1);
			
			sb.append("GROUP BY " + mapMetaData.getLatColumn());
			sb.append(", " + mapMetaData.getLngColumn());
		}
		
		return sb.toString();
	}
	
	/*
	 * Creates the meta data list of the section records in the cursor object
	 * 
	 * @return ArrayList<MetaData>
	 */
	private ArrayList<MetaData> getSelectedMetaDataList(Cursor mCursor, boolean isSectionRP) {
		
		// Uses the same column mapping as getMetaDataList but keeps only section and bag rows;
		// resetSectionData uses it to rebuild the selection stack. It also closes the cursor, adds
		// the section offsets, and counts rows into nonSectionReportPartCount.
		ArrayList<MetaData> metaDataList = new ArrayList<MetaData>();
		
		if (mCursor != null) {
			int rows = mCursor.getCount();
			int cols = mCursor.getColumnCount();
			boolean bMove = true;

			String colName;

			for (int i = 0; i < rows; i++) {

				if (bMove) {
					mCursor.moveToPosition(i);
				}
				
				int type = mCursor.getInt(mCursor.getColumnIndex("type"));
				if(type == SQLiteDBConstants.ReportMetaData.SECTION  ||
						type == SQLiteDBConstants.ReportMetaData.BAG) {
					MetaData metaData  = parseMetaDataType(type);
					
					for (int columnCount = 0; columnCount < cols; columnCount++) {

						colName = mCursor.getColumnName(columnCount);

						if (colName.equals("id")) {
							metaData.setId(mCursor.getInt(columnCount));
						} else if (colName.equals("type")) {
							metaData.setType(mCursor.getInt(columnCount));
							if(metaData.getType() != SQLiteDBConstants.ReportMetaData.FREECELL)
								nonSectionReportPartCount++;
						} else if (colName.equals("contentid")) {
							metaData.setContentid(mCursor.getInt(columnCount));
						} else if (colName.equals("name")) {
							metaData.setName(mCursor.getString(columnCount));
						} else if (colName.equals("x")) {
							//Add section offset to the x coordinate value
							metaData.setXoffset(mCursor.getInt(columnCount)+sectionX);
						} else if (colName.equals("y")) {
							//Add section offset to the y coordinate value
							metaData.setYoffset(mCursor.getInt(columnCount)+sectionY);
						} else if (colName.equals("w")) {
							metaData.setWidth(mCursor.getInt(columnCount));
						} else if (colName.equals("h")) {
							metaData.setHeight(mCursor.getInt(columnCount));
						} else if (colName.equals("attributes")) {
							metaData.setAttributes(mCursor.getString(columnCount));
						} else if (colName.equals("parent_id")) {
							metaData.setParent_id(mCursor.getInt(columnCount));
						} else if (colName.equals("layout")) {
							metaData.setLayout(mCursor.getString(columnCount));
						} else if (colName.equals("path")) {
							metaData.setPath(mCursor.getString(columnCount));
						} else if (colName.equals("repId")) {
							metaData.setReport_id(mCursor.getInt(columnCount));
						}
					}
					
					metaData.setSectionRP(isSectionRP);
					
					metaDataList.add(metaData);
				}
			}
			mCursor.close();
		}
		return metaDataList;
	}
	
	/*
	 * Execute validation/ version table query to see if the document posses version table
	*/
	private void hasDocVersion() {
		// A missing VersionInfo table makes rawQuery throw a SQLiteException, which is logged and
		// leaves hasVersionTable false. A table that exists but is empty also leaves the flag
		// false.
		Cursor mCursor = null;
		
		try {
			if(null != database)
				mCursor = database.rawQuery("SELECT * FROM VersionInfo", null);

			if (mCursor != null) {
				if (mCursor.getCount() > 0)
					this.hasVersionTable = true;

				mCursor.close();
			}
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}finally{
			if(mCursor!=null){
				mCursor.close();
			}
		}
	}
	
	/*
	 * gets all of the axis attributes  from a string and sets them into the Axis object
	 */
	private void parseAxisAttr(Axis axis, String attr){
		// Attribute strings are "key:=:value" entries joined by "|", which is escaped because
		// split takes a regular expression. For example, 'type:=:X|qid:=:7' sets the expression
		// type and the qid. Unknown keys are ignored, and each known key is expected to carry a
		// value.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("type"))
				axis.setExpType(elementAttr[1]);
			else if(elementAttr[0].equals("formula"))
				axis.setFormula(elementAttr[1]);
			else if(elementAttr[0].equals("qid"))
				axis.setqId(elementAttr[1]);
			else if(elementAttr[0].equals("regionType"))
				axis.setRegionType(elementAttr[1]);
		}
	}
	
	/*
	 * Parses the child records of a bag or section and sets the section type:
	 * 2 when the children are sections with at most one free cell and no other report parts,
	 * 1 when sections are mixed with other report parts, 0 when there are no sections.
	 * Collects the section children and, for section report parts, follows the first
	 * section into the next depth.
	 */
	private Cursor parseBagChild(Cursor metaData, boolean isSectionRP, boolean isParseChildPart) {
		String colName;
		
		if (null != metaData) {
			
			// Only section and bag children are collected. Free cells count as noOfSectionParts
			// and every other type counts as noOfNonSectionParts; together they set the section
			// type below.
			ArrayList<MetaData> childMetaDataList = new ArrayList<MetaData>();
			int rows = metaData.getCount();
			int cols = metaData.getColumnCount();
			boolean bMove = true;

			// id of the first section child
			int sectionId = -1;
			
			int noOfSectionParts=0, noOfNonSectionParts=0;

			for (int i = 0; i < rows; i++) {

				if (bMove) {
					metaData.moveToPosition(i);
				}
				
				int type = metaData.getInt(metaData.getColumnIndex("type"));
				
				MetaData metaDataObj  = parseMetaDataType(type);
				
				metaDataObj.setType(type);
				
				// Each child gets a fresh HCellAttributes, attached only when its attributes
				// column is not null.
				HCellAttributes hCellAttr =  new HCellAttributes();
				
				for (int columnCount = 0; columnCount < cols; columnCount++) {

					colName = metaData.getColumnName(columnCount);

					if (colName.equals("id")) {
						int curId = metaData.getInt(columnCount);
						// This local sectionId shadows the field. It keeps the id of the first
						// section or bag child, which is the child descended into below.
						if(sectionId == -1 && (type == SQLiteDBConstants.ReportMetaData.SECTION || type == SQLiteDBConstants.ReportMetaData.BAG))
							sectionId = curId;
						metaDataObj.setId(curId);
					} else if (colName.equals("contentid")) {
						metaDataObj.setContentid(metaData.getInt(columnCount));
					} else if (colName.equals("parent_id")) {
						metaDataObj.setParent_id(metaData
								.getInt(columnCount));
					} else if (colName.equals("name")) {
						metaDataObj.setName(metaData.getString(columnCount));
					} else if (colName.equals("x")) {
						metaDataObj.setXoffset(metaData.getInt(columnCount));
					} else if (colName.equals("y")) {
						metaDataObj.setYoffset(metaData.getInt(columnCount));
					} else if (colName.equals("attributes")) {
						String attr = metaData.getString(columnCount);
						if(attr!=null){
							parseHCellAttr(hCellAttr, attr);
							metaDataObj.setHCellAttr(hCellAttr);
						}
					}
				}
				
				if (type == SQLiteDBConstants.ReportMetaData.BAG || type == SQLiteDBConstants.ReportMetaData.SECTION) {
					// Each child records the section name that was current when it was read, so
					// going back can restore that name.
					metaDataObj.setParentSectionName(this.sectionContent.getCurSelSectionName());
					childMetaDataList.add(metaDataObj);
					
				}else if(type == SQLiteDBConstants.ReportMetaData.FREECELL)
					noOfSectionParts++;
				else
					noOfNonSectionParts++;
			}
			
			// Example: two section children and one free cell give a sectionId, 1 section part and
			// 0 other parts, so the type is 2. Adding a table makes it type 1. Free cells and
			// tables alone, with no section, give type 0.
			if(sectionId!=-1 && noOfSectionParts<2 && noOfNonSectionParts==0)
				this.sectionContent.setSectionType(2);
			else if(sectionId!=-1){
				this.sectionContent.setSectionType(1);
			}else
				this.sectionContent.setSectionType(0);
			
			
			// && binds tighter than ||, so the condition has two cases. On the top-level pass the
			// child list is replaced whenever children were found. On a deeper pass it is replaced
			// only while the level is still type 2.
			if(!this.isCalledAgain && isParseChildPart && childMetaDataList.size()>0
					|| this.isCalledAgain && isParseChildPart && childMetaDataList.size()>0 && this.sectionContent.getSectionType() == 2){
				// The section children are kept for selection
				this.sectionChildList.clear();
				for (MetaData metaData2 : childMetaDataList) {
					this.sectionChildList.add(metaData2);
				}
			} else if (isSectionRP && (noOfSectionParts>0 || noOfNonSectionParts>0) && this.selSectionIds.size()>0) {
				// The last selected section is dropped and its parent name becomes the current one
				MetaData metaDataObj2 = this.selSectionIds.remove(this.selSectionIds.size()-1);
				this.sectionContent.setCurSelSectionName(metaDataObj2.getParentSectionName());
			} 
			
			// When this level holds only sections inside a section report part, the parser
			// descends. The field sectionId moves to the first child. That child is pushed onto
			// the stack when there is a choice (several children, or a lone bag), and its name
			// becomes current. The current cursor is closed and the recursive fetchBagPart reads
			// the child's own children, so the deepest cursor is the one returned.
			if(isSectionRP && sectionId!=-1 && noOfSectionParts<2 && noOfNonSectionParts==0) {
				this.sectionId = sectionId;
				if(this.sectionContent.getSectionType() == 2) {	
					
					MetaData firstChild = childMetaDataList.get(0);
					
					if(childMetaDataList.size()>1 || (childMetaDataList.size()==1 && childMetaDataList.get(0).getType() == SQLiteDBConstants.ReportMetaData.BAG)){
						firstChild.setParentSectionName(this.sectionContent.getCurSelSectionName());
						this.selSectionIds.add(firstChild);
					}
					this.sectionContent.setCurSelSectionName(firstChild.getName());
				}
				
				// isCalledAgain tells the recursive call that it is not the top level, so it
				// replaces the child list only while it stays at type 2.
				this.isCalledAgain = true;
				
				metaData.close();
				metaData = fetchBagPart(sectionId, isSectionRP, isParseChildPart);
			}
		}
		
		return metaData;
	}
	
	/*
	 * Fetches background images if available from db bgimage table and saves this into images object in report
	 * @return Returns void
	*/
	private void parseBgImagesTable() {

		// Reads only the rows of the current report. Each row becomes a BGImage appended to the
		// report, and parseMapImages later looks these up by id to decode map images.
		Cursor mCursor = fetchAllRecords("bgimages");

		Report report = document.getReport();

		if (mCursor != null) {
			int rows = mCursor.getCount();
			int cols = mCursor.getColumnCount();
			boolean bMove = true;

			String colName;

			for (int i = 0; i < rows; i++) {

				if (bMove) {
					mCursor.moveToPosition(i);
				}

				BGImage image = new BGImage();
				
				for (int columnCount = 0; columnCount < cols; columnCount++) {

					colName = mCursor.getColumnName(columnCount);
					
					if (colName.equals("id")) {
						image.setId(mCursor.getInt(columnCount));
					} else if (colName.equals("val")) {
						image.setBgImg(mCursor.getString(columnCount));
					} else if (colName.equals("repId")) {
						image.setReportId(mCursor.getInt(columnCount));
					}
				}
				
				report.addBgImage(image);
				
			}
			mCursor.close();
		}else
			sdmLogger.e("parseBgImagesTable()", "Cursor is null");
	}
	
	
	/*
	 * gets all of the attributes of a table cell and sets them into the Cell object
	 */
	private void parseCellAttr(Cell cellObj, String attr){
		// The keys actiondes, raw and drctx accept an empty value and store an empty string;
		// actionurl stores null instead. Numeric keys go through Integer.parseInt, so a
		// non-numeric value throws NumberFormatException up to the caller. The key 'type' sets the
		// HCell flag, and parseTableData checks that flag to parse the same string again as HCell
		// attributes.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("rspan"))
				cellObj.setRowSpan(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("cspan"))
				cellObj.setColSpan(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("cidx"))
				cellObj.setColIndex(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("free"))
				cellObj.setFreeCell(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("actiondes"))
				cellObj.setActionDesc(elementAttr.length==1?"":elementAttr[1]);
			else if(elementAttr[0].equals("actionurl"))
				cellObj.setActionUrl(elementAttr.length==1?null:elementAttr[1]);
			else if(elementAttr[0].equals("hasText"))
				cellObj.setHasText(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("hdr"))
				cellObj.setHeader(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("num"))
				cellObj.setNumeric(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("raw"))
				cellObj.setRawVal(elementAttr.length==1?"":elementAttr[1]);
			else if(elementAttr[0].equals("sid"))
				cellObj.setStyleId(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("drid"))
				cellObj.setDrillDefId(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("drctx"))
				cellObj.setDrillCtx(elementAttr.length==1?"":elementAttr[1]);
			else if(elementAttr[0].equals("id"))
				cellObj.setId((Integer.parseInt(elementAttr[1])));
			else if(elementAttr[0].equals("x"))
				cellObj.setX((Integer.parseInt(elementAttr[1])));
			else if(elementAttr[0].equals("y"))
				cellObj.setY((Integer.parseInt(elementAttr[1])));
			else if(elementAttr[0].equals("w"))
				cellObj.setW((Integer.parseInt(elementAttr[1])));
			else if(elementAttr[0].equals("h"))
				cellObj.setH((Integer.parseInt(elementAttr[1])));
			else if(elementAttr[0].equals("sctags"))
				cellObj.setScoreCardTag(elementAttr[1]);
			else if(elementAttr[0].equals("visible"))
				cellObj.setVisible(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("start"))
				cellObj.setStartCell(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("end"))
				cellObj.setEndCell(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("row_idx"))
				cellObj.setRowIndex(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("type"))
				cellObj.setHCell(Boolean.parseBoolean(elementAttr[1]));
			
		}
	}
	
	/*
	 * gets all of the attributes from a string and sets them into the clrMap object
	 */
	private void parseClrMapAttr(ClrMap clrMap, String attr){
		// The keys val, formula and qual fill the color map's expression value, formula and
		// qualification; other keys are ignored.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("val"))
				clrMap.setExpValue(elementAttr[1]);
			else if(elementAttr[0].equals("formula"))
				clrMap.setFormula(elementAttr[1]);
			else if(elementAttr[0].equals("qual"))
				clrMap.setQual(elementAttr[1]);
		}
	}
	
	/*
	 * populates a report object with all drilldefinitions
	 */
	private void parseDrillDefTable(){
		// Each row of the current report becomes a DrillDefinition, filled by column name, with
		// its parent block id taken from the pid column.
		Cursor mCursor = fetchAllRecords("drilldefinitions");
		
		Report report = document.getReport();
		// parseDB runs again for the same report, so its earlier definitions go first
		report.getDrillDefinitions().clear();
		
		if (mCursor != null) {
			int rows = mCursor.getCount();
			int cols = mCursor.getColumnCount();
			boolean bMove = true;

			String colName;
			
			DrillDefinition definition;

			for (int i = 0; i < rows; i++) {

				if (bMove) {
					mCursor.moveToPosition(i);
				}

				definition = new DrillDefinition();
				
				for (int columnCount = 0; columnCount < cols; columnCount++) {

					colName = mCursor.getColumnName(columnCount);
					
					if (colName.equals("id")) {
						definition.setId(mCursor.getInt(columnCount));
					} else if (colName.equals("pid")) {
						definition.setParentBid(mCursor.getInt(columnCount));
					} else if (colName.equals("dir")) {
						definition.setDrillDirection(mCursor.getString(columnCount));
					} else if (colName.equals("toObj")) {
						definition.setToObject(mCursor.getString(columnCount));
					} else if (colName.equals("frmObj")) {
						definition.setFromObject(mCursor.getString(columnCount));
					} else if (colName.equals("hcap")) {
						definition.setHierarchyCaption(mCursor.getString(columnCount));
					} else if (colName.equals("hid")) {
						definition.setHierarchyId(mCursor.getString(columnCount));
					} else if (colName.equals("repId")) {
						definition.setReportId(mCursor.getInt(columnCount));
					}
				}
				
				report.addDrillDefinition(definition);
				
			}
			mCursor.close();
		}else
			sdmLogger.e("parseDrillDefTable()", "Cursor is null");
	}
	
	/*
	 * gets all of the attributes from a string and sets them into the FilterElement object
	 */
	private void parseFilterAttr(FilterElement filterElement, String attr){
		// The id, name, operator, customId and customType keys set the filter element; the
		// selected values come later from FILTER_VAL rows in parseStructureTable.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("id"))
				filterElement.setFilterId(elementAttr[1]);
			else if(elementAttr[0].equals("name"))
				filterElement.setName(elementAttr[1]);
			else if(elementAttr[0].equals("operator"))
				filterElement.setOperator(elementAttr[1]);
			else if(elementAttr[0].equals("customId"))
				filterElement.setCustomId(elementAttr[1]);
			else if(elementAttr[0].equals("customType"))
				filterElement.setCustomType(elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the attributes from a string and sets them into the Form object
	 */
	private void parseFormAttr(Form form, String attr){
		// idx is parsed as an integer and rlov as a boolean; blockId is stored as the form's block
		// id string.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("idx"))
				form.setIdx(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("lbl"))
				form.setLbl(elementAttr[1]);
			else if(elementAttr[0].equals("op"))
				form.setOp(elementAttr[1]);
			else if(elementAttr[0].equals("rlov"))
				form.setRlov(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("blockId"))
				form.setBid(elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the attributes in a free cell and sets them into the FreeCell object
	 */
	private void parseFreeCellAttr(FreeCell fCellObj, String attr){
		// These are the same keys as the first part of parseCellAttr, except that an empty
		// actionurl stores an empty string here rather than null.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("rspan"))
				fCellObj.setRowSpan(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("cspan"))
				fCellObj.setColSpan(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("cidx"))
				fCellObj.setColIndex(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("free"))
				fCellObj.setFreeCell(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("actiondes"))
				fCellObj.setActionDesc(elementAttr.length==1?"":elementAttr[1]);
			else if(elementAttr[0].equals("actionurl"))
				fCellObj.setActionUrl(elementAttr.length==1?"":elementAttr[1]);
			else if(elementAttr[0].equals("hasText"))
				fCellObj.setHasText(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("hdr"))
				fCellObj.setHeader(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("num"))
				fCellObj.setNumeric(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("raw"))
				fCellObj.setRawVal(elementAttr.length==1?"":elementAttr[1]);
			else if(elementAttr[0].equals("sid"))
				fCellObj.setStyleId(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("drid"))
				fCellObj.setDrillDefId(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("drctx"))
				fCellObj.setDrillCtx(elementAttr.length==1?"":elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the attributes from a string and sets them into the hCellAttributes object
	 */
	private void parseHCellAttr(HCellAttributes hAttr, String attr){
		// sign and indt are parsed as integers. mid, mpid and pidtree are the keys that
		// parseTableData's hierarchy expansion and setColor read later.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("sign"))
				hAttr.setSign(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("indt"))
				hAttr.setIndt(Integer.parseInt(elementAttr[1]));
			else if(elementAttr[0].equals("mid"))
				hAttr.setMid(elementAttr[1]);
			else if(elementAttr[0].equals("mpid"))
				hAttr.setMpid(elementAttr[1]);
			else if(elementAttr[0].equals("maid"))
				hAttr.setMaid(elementAttr[1]);
			else if(elementAttr[0].equals("sidref"))
				hAttr.setSidRef(elementAttr[1]);
			else if(elementAttr[0].equals("pidtree"))
				hAttr.setPidtree(elementAttr[1]);
		}
	}
	
	/*
	 * parses and creates layouts;properties used for UI rendering of report parts in the DB
	 * @return void 
	*/
	private void parseLayoutTable(){
		
		// A layout is kept only when the result has at least one of the columns hAttachTo,
		// hAttachAnchor, vAttachTo, vAttachAnchor or pagebreak. The flag depends on the column
		// being present, not on its value, so when those columns exist every row is kept.
		Cursor mCursor = fetchAllRecords("report_layout");
		
		if (mCursor != null) {
			int rows = mCursor.getCount();
			int cols = mCursor.getColumnCount();
			boolean bMove = true;

			String colName;

			Report report = document.getReport();
			
			Layout layout;
			
			boolean addLayout;
			
			for (int i = 0; i < rows; i++) {

				if (bMove) {
					mCursor.moveToPosition(i);
				}

				layout = new Layout();
				
				addLayout = false;
				
				for (int columnCount = 0; columnCount < cols; columnCount++) {

					colName = mCursor.getColumnName(columnCount);
					
					if (colName.equals("id")) {
						layout.setId(mCursor.getInt(columnCount));
					} else if (colName.equals("repId")) {
						layout.setReport_id(mCursor.getInt(columnCount));
					} else if (colName.equals("elementid")) {
						layout.setElementid(mCursor.getInt(columnCount));
					} else if (colName.equals("x")) {
						layout.setX(mCursor.getInt(columnCount));
					} else if (colName.equals("y")) {
						layout.setY(mCursor.getInt(columnCount));
					} else if (colName.equals("w")) {
						layout.setW(mCursor.getInt(columnCount));
					} else if (colName.equals("h")) {
						layout.setH(mCursor.getInt(columnCount));
					} else if (colName.equals("hAttachTo")) {
						layout.sethAttachTo(mCursor.getString(columnCount));
						addLayout = true;
					} else if (colName.equals("hAttachAnchor")) {
						layout.sethAttachAnchor(mCursor.getString(columnCount));
						addLayout = true;
					} else if (colName.equals("vAttachTo")) {
						layout.setvAttachTo(mCursor.getString(columnCount));
						addLayout = true;
					} else if (colName.equals("vAttachAnchor")) {
						layout.setvAttachAnchor(mCursor.getString(columnCount));
						addLayout = true;
					} else if (colName.equals("pagebreak")) {
						layout.setPagebreak(mCursor.getInt(columnCount));
						addLayout = true;
					} else if (colName.equals("attributes")) {
						layout.setAttributes(mCursor.getString(columnCount));
					}
				}
				
				if(addLayout){
					
					// A pagebreak of 1 registers the element id with the report as a section that
					// starts on a new page.
					if(layout.getPagebreak() == 1){
						report.addStartOnNewPageSectionIds(layout.getElementid());
					}
					
					report.addLayout(layout);
				}
			}
			mCursor.close();
		}else
			sdmLogger.e("parseLayoutTable()", "Cursor is null");
	}
	
	/*
	 * gets all of the attributes from a string and sets them into the Legend 
	 */
	private void parseLegendAttr(Legend legend, String attr){
		// The vAlign, hAlign, loc, hierarchy and ori keys set the legend; other keys are ignored.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("vAlign"))
				legend.setvAlign(elementAttr[1]);
			else if(elementAttr[0].equals("hAlign"))
				legend.sethAlign(elementAttr[1]);
			else if(elementAttr[0].equals("loc"))
				legend.setLoc(elementAttr[1]);
			else if(elementAttr[0].equals("hierarchy"))
				legend.setHierarchy(elementAttr[1]);
			else if(elementAttr[0].equals("ori"))
				legend.setOri(elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the attributes from a string and sets them into the LegendTitle object
	 */
	private void parseLegendTitleAttr(LegendTitle title, String attr){
		// The val, vAlign, hAlign and ori keys set the legend title; loc is not read here, unlike
		// for a root title.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("val"))
				title.setVal(elementAttr[1]);
			else if(elementAttr[0].equals("vAlign"))
				title.setvAlign(elementAttr[1]);
			else if(elementAttr[0].equals("hAlign"))
				title.sethAlign(elementAttr[1]);
			else if(elementAttr[0].equals("ori"))
				title.setOri(elementAttr[1]);
		}
	}
	
	/*
	 * Parses the object type and assigns it
	 * @return Object - MetaData
	*/
	private MetaData parseMetaDataType(int type) {
		// Bags become plain MetaData and geo maps become MapMetaData. Every other type, sections
		// included, becomes a Table.
		MetaData metaData;
		
		switch (type) {
		case SQLiteDBConstants.ReportMetaData.REPORT:
			metaData = new Report(dbName);
			break;
		case SQLiteDBConstants.ReportMetaData.FREECELL:
			metaData = new FreeCell();
			break;
		case SQLiteDBConstants.ReportMetaData.BAG:
			metaData = new MetaData();
			break;
		case SQLiteDBConstants.ReportMetaData.GEOMAP:
			metaData = new MapMetaData();
			break;
		default:
			metaData = new Table();
			break;
		}
		
		return metaData;
	}
	
	/*
	 * Sets all of the objects attributes after taking the string as input
	 */
	private void parseObjectAttr(FormObject obj, String attr){
		// var is parsed as a boolean. type, qual and selval are stored as strings on the form
		// object.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("type"))
				obj.setObjType(elementAttr[1]);
			else if(elementAttr[0].equals("qual"))
				obj.setQual(elementAttr[1]);
			else if(elementAttr[0].equals("var"))
				obj.setVar(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("selval"))
				obj.setSelval(elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the pagezone attributes from a string and sets them into the PageZone object
	 */
	private void parsePgZoneAttr(PageZone pageZone, String attr){
		// Both 'type' and 'typ' set the page zone type, so either spelling in the stored
		// attributes is accepted.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("type") || elementAttr[0].equals("typ"))
				pageZone.setPgZoneType(elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the pageZoneElm attributes from a string and sets them into the PageZoneElement object
	 */
	private void parsePgZoneEleEleAttr(PageZoneElement pageZoneElm, String attr){
		// The type, formula, qid, qname and qtype keys set the element; qtype is the same key the
		// measure check in getColumnDistinctValues searches for.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("type"))
				pageZoneElm.setEleType(elementAttr[1]);
			else if(elementAttr[0].equals("formula"))
				pageZoneElm.setFormula(elementAttr[1]);
			else if(elementAttr[0].equals("qid"))
				pageZoneElm.setQid(elementAttr[1]);
			else if(elementAttr[0].equals("qname"))
				pageZoneElm.setQname(elementAttr[1]);
			else if(elementAttr[0].equals("qtype"))
				pageZoneElm.setQtype(elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the axisTitle attributes from a string and sets them into the PropsAxisTitle object
	 */
	private void parsePropsAxisTitleAttr(PropsAxisTitle title, String attr){
		// Only val and lbl are read for an axis title.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("val"))
				title.setVal(elementAttr[1]);
			else if(elementAttr[0].equals("lbl"))
				title.setLbl(elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the attributes from a string and sets them into the xAxis object
	 */
	private void parsePropsXAxisAttr(PropsXAxis xAxis, String attr){
		// Every value is stored as a string; scalemax and scalemin are not parsed into numbers
		// here.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("gridcolor"))
				xAxis.setGridcolor(elementAttr[1]);
			else if(elementAttr[0].equals("rev"))
				xAxis.setRev(elementAttr[1]);
			else if(elementAttr[0].equals("showlbl"))
				xAxis.setShowlbl(elementAttr[1]);
			else if(elementAttr[0].equals("color"))
				xAxis.setColor(elementAttr[1]);
			else if(elementAttr[0].equals("gridbkcolor"))
				xAxis.setGridbkcolor(elementAttr[1]);
			else if(elementAttr[0].equals("showlblori"))
				xAxis.setShowlblori(elementAttr[1]);
			else if(elementAttr[0].equals("disp"))
				xAxis.setDisp(elementAttr[1]);
			else if(elementAttr[0].equals("vis"))
				xAxis.setVisibility(elementAttr[1]);
			else if(elementAttr[0].equals("scalemax"))
				xAxis.setScalemax(elementAttr[1]);
			else if(elementAttr[0].equals("scalemin"))
				xAxis.setScalemin(elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the y2Axis attributes from a string and sets them into the YAxis2 object
	 */
	private void parsePropsYAxis2Attr(PropsYAxis2 yAxis2, String attr){
		// Reads the same keys as parsePropsYAxisAttr, applied to the second y axis.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("scale"))
				yAxis2.setScale(elementAttr[1]);
			else if(elementAttr[0].equals("scalemax"))
				yAxis2.setScalemax(elementAttr[1]);
			else if(elementAttr[0].equals("showlbl"))
				yAxis2.setShowlbl(elementAttr[1]);
			else if(elementAttr[0].equals("scaleround"))
				yAxis2.setScaleround(elementAttr[1]);
			else if(elementAttr[0].equals("color"))
				yAxis2.setColor(elementAttr[1]);
			else if(elementAttr[0].equals("showlblori"))
				yAxis2.setShowlblori(elementAttr[1]);
			else if(elementAttr[0].equals("disp"))
				yAxis2.setDisp(elementAttr[1]);
			else if(elementAttr[0].equals("scalemin"))
				yAxis2.setScalemin(elementAttr[1]);
			else if(elementAttr[0].equals("stackedState"))
				yAxis2.setStackedState(elementAttr[1]);
			else if(elementAttr[0].equals("vis"))
				yAxis2.setVisibility(elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the yAxis attributes from a string and sets them into the YAxis object
	 */
	private void parsePropsYAxisAttr(PropsYAxis yAxis, String attr){
		// Every value is stored as a string, including the scale limits and stackedState.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("scale"))
				yAxis.setScale(elementAttr[1]);
			else if(elementAttr[0].equals("scalemax"))
				yAxis.setScalemax(elementAttr[1]);
			else if(elementAttr[0].equals("showlbl"))
				yAxis.setShowlbl(elementAttr[1]);
			else if(elementAttr[0].equals("scaleround"))
				yAxis.setScaleround(elementAttr[1]);
			else if(elementAttr[0].equals("color"))
				yAxis.setColor(elementAttr[1]);
			else if(elementAttr[0].equals("showlblori"))
				yAxis.setShowlblori(elementAttr[1]);
			else if(elementAttr[0].equals("disp"))
				yAxis.setDisp(elementAttr[1]);
			else if(elementAttr[0].equals("scalemin"))
				yAxis.setScalemin(elementAttr[1]);
			else if(elementAttr[0].equals("stackedState"))
				yAxis.setStackedState(elementAttr[1]);
			else if(elementAttr[0].equals("vis"))
				yAxis.setVisibility(elementAttr[1]);
		}
	}
	
	/*
	 * populates a document object with all qualification information
	 */
	private void parseQualificationsTable(){
		// Read through fetchAllRows, so the qualifications of the whole database, not only of this
		// report, go into the document that each parseDB builds.
		Cursor mCursor = fetchAllRows("qualifications");
		
		if (mCursor != null) {
			int rows = mCursor.getCount();
			int cols = mCursor.getColumnCount();
			boolean bMove = true;

			String colName;

			QualificationInfo qualInfo;
			
			for (int i = 0; i < rows; i++) {

				if (bMove) {
					mCursor.moveToPosition(i);
				}

				qualInfo = new QualificationInfo();
				
				for (int columnCount = 0; columnCount < cols; columnCount++) {

					colName = mCursor.getColumnName(columnCount);
					
					if (colName.equals("id")) {
						qualInfo.setId(mCursor.getString(columnCount));
					} else if (colName.equals("name")) {
						qualInfo.setName(mCursor.getString(columnCount));
					} else if (colName.equals("type")) {
						qualInfo.setType(mCursor.getString(columnCount));
					} else if (colName.equals("formula")) {
						qualInfo.setFormula(mCursor.getString(columnCount));
					}
				}
				
				document.addQualification(qualInfo);
			}
			mCursor.close();
		}else
			sdmLogger.e("parseQualificationsTable()", "Cursor is null");
	}
	
	/* 
	 * gets all of the Root attributes from a string and sets them into the Root object
	 */
	private void parseRootAttr(Root root, String attr){
		// horizontal, showtotal and bgcolor are stored as strings on the root.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("horizontal"))
				root.setHorizontal(elementAttr[1]);
			else if(elementAttr[0].equals("showtotal"))
				root.setShowTotal(elementAttr[1]);
			else if(elementAttr[0].equals("bgcolor"))
				root.setBgcolor(elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the attributes from a string and sets them into the RootTitle object
	 */
	private void parseRootTitleAttr(RootTitle title, String attr){
		// The val, vAlign, hAlign, loc, ori and vis keys set the root title.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("val"))
				title.setVal(elementAttr[1]);
			else if(elementAttr[0].equals("vAlign"))
				title.setvAlign(elementAttr[1]);
			else if(elementAttr[0].equals("hAlign"))
				title.sethAlign(elementAttr[1]);
			else if(elementAttr[0].equals("loc"))
				title.setLoc(elementAttr[1]);
			else if(elementAttr[0].equals("ori"))
				title.setOri(elementAttr[1]);
			else if(elementAttr[0].equals("vis"))
				title.setVisibility(elementAttr[1]);
		}
	}
	
	/*
	 * Creates the structure object for the given type. Page zones, forms and filters
	 * are also registered in the document.
	 * @return Structure
	 */
	private Structure parseStructType(int type) {
		Structure structure;
		
		switch (type) {
		case SQLiteDBConstants.ReportStructure.PAGEZONE: {
			// Page zones, forms and filters are registered in the document at creation, before
			// their columns are read, so getPageZoneFromId and getFormFromId can find them for the
			// rows that follow.
			PageZone pageZone = new PageZone();
			document.addPageZone(pageZone);
			structure = pageZone;
			break;
		}
		case SQLiteDBConstants.ReportStructure.ELEMENT:
			// Elements are not registered here; parseStructureTable puts them into pgZoneElmDict
			// when it reads their attributes column.
			structure = new PageZoneElement();
			break;
		case SQLiteDBConstants.ReportStructure.FORM: {
			Form form = new Form();
			document.addForm(form);
			structure = form;
			break;
		}
		case SQLiteDBConstants.ReportStructure.WIDGET:
			structure = new FormWidget();
			break;
		case SQLiteDBConstants.ReportStructure.OBJECT:
			structure = new FormObject();
			break;
		case SQLiteDBConstants.ReportStructure.TARGET:
			structure = new FormTarget();
			break;
		case SQLiteDBConstants.ReportStructure.AXIS:
			structure = new Axis();
			break;
		case SQLiteDBConstants.ReportStructure.PROP:
		// PROP and SPROP share the Prop class, and the structure's type keeps them apart.
		case SQLiteDBConstants.ReportStructure.SPROP:
			structure = new Prop();
			break;
		case SQLiteDBConstants.ReportStructure.FILTER_ELEMENT: {
			FilterElement filterElement = new FilterElement();
			document.addFilter(filterElement);
			structure = filterElement;
			break;
		}
		case SQLiteDBConstants.ReportStructure.PROPS_AXIS_TITLE:
			structure = new PropsAxisTitle();
			break;
		case SQLiteDBConstants.ReportStructure.YAXIS:
			structure = new PropsYAxis();
			break;
		case SQLiteDBConstants.ReportStructure.XAXIS:
			structure = new PropsXAxis();
			break;
		case SQLiteDBConstants.ReportStructure.ROOT_TITLE:
			structure = new RootTitle();
			break;
		case SQLiteDBConstants.ReportStructure.ROOT:
			structure = new Root();
			break;
		case SQLiteDBConstants.ReportStructure.LEGEND:
			structure = new Legend();
			break;
		case SQLiteDBConstants.ReportStructure.LEGEND_TITLE:
			structure = new LegendTitle();
			break;
		case SQLiteDBConstants.ReportStructure.CLRMAP:
			structure = new ClrMap();
			break;
		case SQLiteDBConstants.ReportStructure.YAXIS2:
			structure = new PropsYAxis2();
			break;
		default:
			structure = new Structure();
			break;
		}
		
		return structure;
	}
	
	/*
	 * populates a report object with all structure information
	 */
	private void parseStructureTable(){
		// Rows are handled in cursor order, and each child looks up its parent among rows already
		// read, so parents must come first. Page zones and forms are found through the document's
		// lists, and elements through pgZoneElmDict.
		Cursor mCursor = fetchAllRecords("report_structure");
		
		if (mCursor != null) {
			int rows = mCursor.getCount();
			int cols = mCursor.getColumnCount();
			boolean bMove = true;

			String colName;

			Structure structure;
			
			// Holds page zone elements by id, for nested elements and for axis, color map, prop
			// and props children.
			HashMap<Integer, PageZoneElement> pgZoneElmDict = new HashMap<Integer, PageZoneElement>();
			
			int type;
			
			/*
			 * The last form widget, filter element and props are kept across the rows,
			 * since the following child rows are attached to them.
			 */
			FormWidget formWidget = null;
			FilterElement filterElement = null;
			Props props = null;
			
			for (int i = 0; i < rows; i++) {

				if (bMove) {
					mCursor.moveToPosition(i);
				}
				
				// The type is read before the columns so that parseStructType can build the right
				// subclass to fill.
				type = mCursor.getInt(mCursor.getColumnIndex("type"));
				structure = parseStructType(type);
				structure.setType(type);
				
				for (int columnCount = 0; columnCount < cols; columnCount++) {

					colName = mCursor.getColumnName(columnCount);
					
					if (colName.equals("id")) {
						structure.setId(mCursor.getInt(columnCount));
					} else if (colName.equals("repId")) {
						structure.setReportId(mCursor.getInt(columnCount));
					} else if (colName.equals("blockid")) {
						structure.setBlockId(mCursor.getString(columnCount));
					} else if (colName.equals("elementid")) {
						structure.setElementId(mCursor.getString(columnCount));
					} else if (colName.equals("elementname")) {
						structure.setElementName(mCursor.getString(columnCount));
					} else if (colName.equals("attributes")) {
						String attr = mCursor.getString (columnCount);
						structure.setAttributes(attr);
						
						// Sets the structure's attributes depending on what type it is
						switch (type){
							case SQLiteDBConstants.ReportStructure.PAGEZONE:
								parsePgZoneAttr((PageZone) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.ELEMENT:
								// An element enters the map only when its row has an attributes
								// column, because the map is filled while columns are read rather
								// than at creation.
								pgZoneElmDict.put(structure.getId(), (PageZoneElement) structure);
								parsePgZoneEleEleAttr((PageZoneElement) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.AXIS:
								parseAxisAttr((Axis) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.FILTER_ELEMENT:
								parseFilterAttr((FilterElement) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.OBJECT:
								parseObjectAttr((FormObject) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.FORM:
								parseFormAttr((Form) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.WIDGET:
								parseWidgetAttr((FormWidget) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.ROOT_TITLE:
								parseRootTitleAttr((RootTitle) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.ROOT:
								parseRootAttr((Root) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.LEGEND:
								parseLegendAttr((Legend) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.LEGEND_TITLE:
								parseLegendTitleAttr((LegendTitle) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.CLRMAP:
								parseClrMapAttr((ClrMap) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.TARGET:
								parseTargerAttr((FormTarget) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.XAXIS:
								parsePropsXAxisAttr((PropsXAxis) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.YAXIS:
								parsePropsYAxisAttr((PropsYAxis) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.YAXIS2:
								parsePropsYAxis2Attr((PropsYAxis2) structure, attr);
								break;
							case SQLiteDBConstants.ReportStructure.PROPS_AXIS_TITLE:
								parsePropsAxisTitleAttr((PropsAxisTitle) structure, attr);
								break;
						}
					} else if (colName.equals("content")) {
						structure.setContent(mCursor.getString(columnCount));
					} else if (colName.equals("parent_id")) {
						structure.setParentId(mCursor.getInt(columnCount));
					} else if (colName.equals("parent_blockid")) {
						structure.setParentBid(mCursor.getInt(columnCount));
					}
				}
				
				// Assigns each object to it's proper parent. 
				PageZone pageZone;
				PageZoneElement pageZoneElement;
				switch (type){
					case SQLiteDBConstants.ReportStructure.PAGEZONE:
						break;
					case SQLiteDBConstants.ReportStructure.ELEMENT:
						// A new element starts a new props group, so the props child rows that
						// follow build a fresh Props in setPropsChildTags.
						props = null;
						
						// A page zone parent takes the element directly. Otherwise the parent must
						// be an element read earlier, and the element is nested under it.
						pageZone = getPageZoneFromId(structure.getParentId());
						if(pageZone != null){
							pageZone.addPageZoneElement((PageZoneElement) structure);
						}else{
							pageZoneElement = pgZoneElmDict.get(structure.getParentId());
							pageZoneElement.addElement((PageZoneElement) structure);
						}
						
						break;
					case SQLiteDBConstants.ReportStructure.OBJECT:
						// Since multiple objects are sent to the same parent element, the custom id is taken from the form
						((FormObject) structure).setCustId(getFormFromId(structure.getParentId()).getElementId());
						getFormFromId(structure.getParentId()).setFormObject((FormObject) structure);
						break;
					case SQLiteDBConstants.ReportStructure.FORM:
						break;
					case SQLiteDBConstants.ReportStructure.TARGET:
						// Targets accumulate on the parent form, while objects and widgets are
						// set, so the last one read wins.
						getFormFromId(structure.getParentId()).addFormTarget((FormTarget) structure);
						break;
					case SQLiteDBConstants.ReportStructure.WIDGET:
						// Remembered so that the WIDGET_VAL and WIDGET_CUSTOM_VAL rows that follow
						// attach their content to it. Such rows that come before any widget are
						// dropped.
						formWidget = ((FormWidget) structure);
						getFormFromId(structure.getParentId()).setFormWidget((FormWidget) structure);
						break;
					case SQLiteDBConstants.ReportStructure.FILTER_ELEMENT:
						// Remembered so that the FILTER_VAL rows that follow add their content as
						// selected values of this filter.
						filterElement = ((FilterElement) structure);
						break;
					case SQLiteDBConstants.ReportStructure.AXIS:
						pgZoneElmDict.get(structure.getParentId()).addAxis((Axis) structure);
						break;
					case SQLiteDBConstants.ReportStructure.CLRMAP:
						pgZoneElmDict.get(structure.getParentId()).addClrMap((ClrMap) structure);
						break;
					case SQLiteDBConstants.ReportStructure.PROP:
					case SQLiteDBConstants.ReportStructure.SPROP:
						pgZoneElmDict.get(structure.getParentId()).addProp((Prop) structure);
						break;
					case SQLiteDBConstants.ReportStructure.WIDGET_VAL:
						if(formWidget != null){
							formWidget.addDefValue(structure.getContent());
						}
						break;
					case SQLiteDBConstants.ReportStructure.WIDGET_CUSTOM_VAL:
						if(formWidget != null){
							formWidget.addCustomValue(structure.getContent());
						}
						break;
					case SQLiteDBConstants.ReportStructure.FILTER_VAL:
						if(filterElement!= null){
							filterElement.addSelectedValue(structure.getContent());
						}
						break;
					default:
						// Every other type, such as the axes, root, legend and their titles, goes
						// to setPropsChildTags. That method may create the Props and returns the
						// group to use for the next rows.
						props = setPropsChildTags(structure, pgZoneElmDict, props);
						break;
				}
			}
			mCursor.close();
		}else
			sdmLogger.e("parseStructureTable()", "Cursor is null");	
	}
	
	/*
	 * gets all of the attributes stored in DB for a style element and sets them into a styleDefinition object
	 */
	private void parseStyleDefTable(){
		// Each style of this report is appended. parseMapGeoPoints and parseMapHeaders later look
		// styles up by id to read text colors.
		Cursor mCursor = fetchAllRecords("styles");
		
		Report report = document.getReport();
		
		if (mCursor != null) {
			int rows = mCursor.getCount();
			int cols = mCursor.getColumnCount();
			boolean bMove = true;

			String colName;

			StyleDefinition styleDef;
			
			for (int i = 0; i < rows; i++) {

				if (bMove) {
					mCursor.moveToPosition(i);
				}

				styleDef = new StyleDefinition();
				
				for (int columnCount = 0; columnCount < cols; columnCount++) {

					colName = mCursor.getColumnName(columnCount);
					
					if (colName.equals("id")) {
						styleDef.setId(mCursor.getInt(columnCount));
					} else if (colName.equals("bc")) {
						styleDef.setBorderColor(mCursor.getString(columnCount));
					} else if (colName.equals("sides")) {
						styleDef.setBorderSides(mCursor.getInt(columnCount));
					} else if (colName.equals("fc")) {
						styleDef.setColor(mCursor.getString(columnCount));
					} else if (colName.equals("fsz")) {
						styleDef.setFontSize(mCursor.getInt(columnCount));
					} else if (colName.equals("fst")) {
						styleDef.setFontStyle(mCursor.getInt(columnCount));
					} else if (colName.equals("tc")) {
						styleDef.setTxtColor(mCursor.getString(columnCount));
					} else if (colName.equals("halign")) {
						styleDef.sethAlign(mCursor.getInt(columnCount));
					} else if (colName.equals("valign")) {
						styleDef.setvAlign(mCursor.getInt(columnCount));
					} else if (colName.equals("bgHAlign")) {
						styleDef.setBgHAlign(mCursor.getInt(columnCount));
					} else if (colName.equals("bgVAlign")) {
						styleDef.setBgVAlign(mCursor.getInt(columnCount));
					} else if (colName.equals("bgimg")) {
						styleDef.setBgImgId(mCursor.getInt(columnCount));
					} else if (colName.equals("repId")) {
						styleDef.setReportId(mCursor.getInt(columnCount));
					}
				}
				
				report.addStyleDefinition(styleDef);
			}
			mCursor.close();
		}else
			sdmLogger.e("parseStyleDefTable()", "Cursor is null");
	}
	
	/*
	 * gets all of the table attributes from a string and sets them into the Table object
	 * 
	 * @return void
	 */
	private void parseTableAttr(Table table, String attr) {
		// Entries with an empty or missing value are skipped, so unlike the other parsers a key
		// without a value is harmless here. Each unrecognized key with a value is passed to
		// setChartProperties as a new ChartProperties built from that key and value.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr.length > 1 && elementAttr[1] != null && !elementAttr[1].isEmpty()){
				if(elementAttr[0].equals("rows"))
					table.setNumRows(Integer.parseInt(elementAttr[1]));
				else if(elementAttr[0].equals("hrows"))
					table.setNumHeaders(Integer.parseInt(elementAttr[1]));
				else if(elementAttr[0].equals("hcells"))
					table.setNumHeaderCells(Integer.parseInt(elementAttr[1]));
				else if(elementAttr[0].equals("merged"))
					table.setMerged(Boolean.parseBoolean(elementAttr[1]));
				else if(elementAttr[0].equals("wrap"))
					table.setWrap(Boolean.parseBoolean(elementAttr[1]));
				else if(elementAttr[0].equals("cols"))
					table.setNumCols(Integer.parseInt(elementAttr[1]));
				else if(elementAttr[0].equals("ref"))
					table.setRef(elementAttr[1]);
				else if(elementAttr[0].equals("hierarchy"))
					table.setHierarchy(Boolean.parseBoolean(elementAttr[1]));
				else
					try {
						ChartProperties chartProperties = new ChartProperties(elementAttr[0], elementAttr[1]);
						table.setChartProperties(chartProperties);
					} catch (ArrayIndexOutOfBoundsException e) {
						sdmLogger.e("parseTableAttr-error parsing chartProperties", e.getMessage());
					}
			}
		}
	}
	
	/*
	 * Gets all the properties of the FormTarget element and sets them into the FormTarget object
	 * @return void
	 */
	private void parseTargerAttr(FormTarget formTarget, String attr){
		// Only 'type' is read for a form target.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("type"))
				formTarget.setTargetType(elementAttr[1]);
		}
	}
	
	/*
	 * gets all of the attributes from a string and sets them into the FormWidget object
	 * @return void
	 */
	private void parseWidgetAttr(FormWidget formWidget, String attr){
		// inc, min and max are parsed as doubles, so a non-numeric value throws
		// NumberFormatException up to parseStructureTable.
		String[] attribute = attr.split("\\|");
		String[] elementAttr;
		
		for(int j=0; j<attribute.length; j++){
			elementAttr = attribute[j].split(":=:");
			if(elementAttr[0].equals("inc"))
				formWidget.setInc(Double.parseDouble(elementAttr[1]));
			else if(elementAttr[0].equals("list"))
				formWidget.setList(Boolean.parseBoolean(elementAttr[1]));
			else if(elementAttr[0].equals("min"))
				formWidget.setMin(Double.parseDouble(elementAttr[1]));
			else if(elementAttr[0].equals("max"))
				formWidget.setMax(Double.parseDouble(elementAttr[1]));
			else if(elementAttr[0].equals("type"))
				formWidget.setWidgetType(elementAttr[1]);
		}
	}
	
	/*
	 * Parses the attributes and data of the given tables and free cells and adds them to the report
	 * @return void
	*/
	private void queryMetaDataTable(ArrayList<MetaData> metaDataList) {
		
		// For each part, a table gets its attributes, then its first page of rows at the current
		// queryOffset, and is then added to the report; a free cell gets only its attributes. A
		// failure in one part is logged and the loop continues, so one unreadable table does not
		// stop the rest.
		sdmLogger.i("parseMetaDataTable()", "Start...");
		
		if(metaDataList == null)
			return;
		
		String attr;
		
		int type;
		
		for (MetaData metaData : metaDataList) {
			
			type = metaData.getType();
			attr = metaData.getAttributes();
			
			try{			
				if(type != SQLiteDBConstants.ReportMetaData.FREECELL){
					
					// Every part that is not a free cell is cast to Table here, so an exception
					// from the cast falls into the catch below.
					Table table = (Table) metaData;
					parseTableAttr(table, attr);
					
					// Sets the limit for the first read: three chunks of rows plus the header
					// rows, because the header rows come back in the same result.
					queryLimit = Table.CHUNK_SIZE*3 + table.getNumHeaders();
					
					// The first read has no sort and no filter, so parseTableData takes the
					// fetchLimitedRecords path.
					parseTableData(metaData.getPath(),table, null, null);
					document.getReport().addTable(table);
					
				}else{
					parseFreeCellAttr((FreeCell)metaData, attr);
					document.getReport().addFreeCell((FreeCell)metaData);
				}
				
			} catch (Exception  e) {
				sdmLogger.e("queryMetaDataTable", "unable to parse table");
			}
		}
	}
	
	/* 
	 * Sets all of the props element childs attributes after taking a structure object, and a hashmap of pageZoneElement
	 * as inputs for reference
	 */
	private Props setPropsChildTags(Structure structure, HashMap<Integer, PageZoneElement> pzeList, Props props){
		
		// A Props is created only when none is current and the row's parent is a known element;
		// otherwise the row is dropped. Once a group exists, later rows join it without checking
		// their parent id until an ELEMENT row resets it. Types other than the eight handled below
		// keep the group but are not attached.
		PageZoneElement parentPZE;
		
		if(props == null && pzeList != null){
			
			parentPZE = pzeList.get(structure.getParentId());
			
			if(parentPZE != null){
				props = new Props();
				parentPZE.setProps(props);
			}
		}
		
		if(props != null){
			
			switch(structure.getType()){
			
			case SQLiteDBConstants.ReportStructure.XAXIS:
				props.setxAxis((PropsXAxis) structure);
				break;
			case SQLiteDBConstants.ReportStructure.YAXIS:
				props.setyAxis((PropsYAxis) structure);
				break;
			case SQLiteDBConstants.ReportStructure.YAXIS2:
				props.setyAxis2((PropsYAxis2) structure);
				break;
			case SQLiteDBConstants.ReportStructure.PROPS_AXIS_TITLE:
				props.addAxisTitle((PropsAxisTitle) structure);
				break;
			case SQLiteDBConstants.ReportStructure.ROOT:
				props.setRoot((Root) structure);
				break;
			case SQLiteDBConstants.ReportStructure.ROOT_TITLE:
				props.setRootTitle((RootTitle) structure);
				break;
			case SQLiteDBConstants.ReportStructure.LEGEND:
				props.setLegend((Legend) structure);
				break;
			case SQLiteDBConstants.ReportStructure.LEGEND_TITLE:
				props.setLegendTitle((LegendTitle) structure);
				break;
			}
		}
		return props;
	}
	
	/*
	 * gets the content id of the given report metadata record
	 * 
	 * @return the content id, -1 if not found
	 */
	public int fetchParentColumnValue(int blockId) {
		// Returns the contentid of the report_metadata row with this id. It gives -1 when no row
		// matches or the query fails.
		int parentId = -1;
		Cursor mCursor = null;
		try {

			String queryString1 = "SELECT contentid FROM " + DatabaseUtils.sqlEscapeString("report_metadata") + " WHERE id="
					+ blockId;
			
			mCursor = database.rawQuery(queryString1, null);

			if (mCursor != null) {
				
				if (mCursor.getCount() > 0) {

					mCursor.moveToFirst();

					parentId = mCursor.getInt(0);

				}
				
				mCursor.close();
			}
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
			
		} catch (NullPointerException e) {
			
			sdmLogger.e("Null Exception:", e.getMessage());
			
		}
		
		return parentId;
	}
	
	/**
	 * Builds the value list for a column filter: each distinct displayed value with its row count
	 * for text columns, or with its numeric value for numeric columns. The list is sorted by the
	 * sort column and limited by the other columns' filters and, for section parts, the current
	 * section. asc also serves as the numeric flag: true sorts on column_N_rawVal and false sorts
	 * on lower(column_N_text).
	 */
	public FilterContent getColumnDistinctValues(int bid, int reportId, String path, int columnIndex, boolean asc, LinkedHashMap<Integer, FilterContent> filterDict, boolean isSectionRP, int formulaId){
		
		try {

			/*
			 * Check if the column is Measure or not
			 */
			boolean isNumeric = asc;
			if (formulaId != 107) {
				// Unless formulaId is 107, the column's report_structure attributes are searched
				// for 'qtype:=:MEASURE'. A column that is not a measure clears isNumeric. When no
				// structure row is found, isMeasure stays -1 and isNumeric keeps the value of asc.
				String queryString = "SELECT CASE WHEN attributes LIKE '%qtype:=:MEASURE%' THEN 1 ELSE 0 END AS  ismeasure FROM ( SELECT attributes FROM report_structure Where blockid = "
						+ bid + " AND repId = " + reportId + " LIMIT 1)";
				int isMeasure = -1;
				Cursor c = database.rawQuery(queryString, null);
				if (c.getCount() > 0) {
					c.moveToPosition(0);
					isMeasure = c.getInt(c.getColumnIndex("ismeasure"));

				}
				c.close();
				if (isMeasure == 0 && asc) { // not a Measure set IsNumeric to false
					isNumeric = false;
				} else {
					isNumeric = asc;
				}
			}
			String sortColumn = "";
			if (!asc)
				sortColumn = "lower(column_" + columnIndex + "_text)";
			else
				sortColumn = "column_" + columnIndex + "_rawVal";

			String displayColumn = "column_" + columnIndex + "_text";
			String queryString1 = "SELECT DISTINCT ";
			// Numeric lists also select the sort column so its value can be read for each group;
			// text lists need only the display column and its count.
			if (isNumeric)
				queryString1 = queryString1.concat(displayColumn + "," + sortColumn + ",COUNT(" + displayColumn + ")"
						+ " as CountOf FROM " + DatabaseUtils.sqlEscapeString(path) + " WHERE type=0");
			else
				queryString1 = queryString1.concat(displayColumn + ",COUNT(" + displayColumn + ")" + " as CountOf FROM "
						+ DatabaseUtils.sqlEscapeString(path) + " WHERE type=0");

			if (isSectionRP)
				queryString1 = queryString1.concat(" AND rowindex=" + this.sectionId);
			
			if(filterDict != null && filterDict.size()>0){
				for (Integer cIndex : filterDict.keySet()) {
	            	
					// The column's own filter is left out, so its list shows every value that the
					// other filters still allow.
					if(cIndex != columnIndex)
					{
		            	FilterContent filterContent = filterDict.get(cIndex);
		            	List<FilterData> filterList = filterContent.getFilterData();
		            	
		            	String filterColumn = "column_"+cIndex+"_text";
		            	
		            	if(filterList.size()>0){
		            		boolean nullFlag = false;
		            		queryString1 = queryString1.concat(" AND ("+filterColumn+" IN (");
		            		for(int i=0; i<filterList.size(); i++){
		            			FilterData filterData = filterList.get(i);
		            			if(filterData.isSelected()){
		            				if(filterData.getValue() == null){
		            					nullFlag =  true;
		            					queryString1 = queryString1.concat(",");
		            				}else
		            					queryString1 = queryString1.concat(DatabaseUtils.sqlEscapeString(filterData.getValue())+",");
		            			}
		            		}
		            		// Drops the trailing comma before the IN list is closed, as in the
		            		// other filter builders.
		            		queryString1 = queryString1.substring(0, queryString1.length()-1).concat(")");
		            		if(nullFlag)
		            			queryString1 = queryString1.concat(" OR "+filterColumn+" IS NULL");
		            		queryString1 = queryString1.concat(")");
		            	}
					}
	            }
			}

			// Grouping by the display column makes each value appear once. COUNT(column) counts
			// only non-null values, so the NULL group gets a count of 0.
			queryString1 = queryString1.concat(" GROUP BY " + displayColumn + " ORDER BY " + sortColumn);

			Cursor mCursor = database.rawQuery(queryString1, null);

			int type;

			String txt = "";
			int count = 0;
			double num = 0;
			List<FilterData> values = new ArrayList<FilterData>();

			for (int i = 0; i < mCursor.getCount(); i++) {

				mCursor.moveToPosition(i);

				// The display value becomes text according to its SQLite storage type: an INTEGER
				// 5 becomes "5", a FLOAT goes through Float.toString, and NULL stays null so the
				// filter can offer an empty entry.
				type = mCursor.getType(mCursor.getColumnIndex(displayColumn));
				txt = "";
				num  =  0.0;
				count = 0;
				if (type == Cursor.FIELD_TYPE_INTEGER) {
					txt = Integer.toString(mCursor.getInt(mCursor.getColumnIndex(displayColumn)));
				} else if (type == Cursor.FIELD_TYPE_FLOAT) {
					txt = Float.toString(mCursor.getFloat(mCursor.getColumnIndex(displayColumn)));
				} else if (type == Cursor.FIELD_TYPE_STRING) {
					txt = mCursor.getString(mCursor.getColumnIndex(displayColumn));
				} else if (type == Cursor.FIELD_TYPE_NULL) {
					txt = null;
				}

				if (!isNumeric) {
					count = mCursor.getInt(mCursor.getColumnIndex("CountOf"));
				} else {
					type = mCursor.getType(mCursor.getColumnIndex(sortColumn));

					if (type == Cursor.FIELD_TYPE_INTEGER) {
						num = mCursor.getInt(mCursor.getColumnIndex(sortColumn));
					} else if (type == Cursor.FIELD_TYPE_FLOAT) {
						num = mCursor.getFloat(mCursor.getColumnIndex(sortColumn));
					} else if (type == Cursor.FIELD_TYPE_STRING) {
						// A raw value stored as text that does not parse as a number switches the
						// list to counts from this row on. The FilterContent is then returned with
						// isNumeric false.
						try {
							num = Double.parseDouble(mCursor.getString(mCursor.getColumnIndex(sortColumn)));
						} catch (NumberFormatException e) {
							isNumeric = false;
							count = mCursor.getInt(mCursor.getColumnIndex("CountOf"));
						}

					}

				}
				/*
				 * Counts the rows matching the current filters when no count was read.
				 */
				if(count == 0 && !isNumeric) {
					// Only the NULL group reaches this point with a count of 0. The query counts
					// the rows whose display column is NULL within the same section and filters;
					// the CASE column only gives count(*) one value per matching row to count.
					String queryString2 = "Select count(*) AS CountOf FROM ("
							+ "SELECT CASE WHEN "+displayColumn+" & '' = '' THEN 1 ELSE 0 END FROM "
							+ DatabaseUtils.sqlEscapeString(path) + " WHERE type=0";

					if (isSectionRP)
						queryString2 = queryString2.concat(" AND rowindex=" + this.sectionId);
					queryString2 = queryString2.concat(" AND " + displayColumn + " IS NULL");
					
					if(filterDict != null && filterDict.size()>0){
						for (Integer cIndex : filterDict.keySet()) {
			            	
							FilterContent filterContent = filterDict.get(cIndex);
			            	List<FilterData> filterList = filterContent.getFilterData();
			            	
			            	String filterColumn = "column_"+cIndex+"_text";
			            	
			            	if(filterList.size()>0){
			            		boolean nullFlag = false;
			            		queryString2 = queryString2.concat(" AND ("+filterColumn+" IN (");
			            		for(int k=0; k<filterList.size(); k++){
			            			FilterData filterData = filterList.get(k);
			            			if(filterData.isSelected()){
			            				if(filterData.getValue() == null){
			            					nullFlag =  true;
			            					queryString2 = queryString2.concat(",");
			            				}else
			            					queryString2 = queryString2.concat(DatabaseUtils.sqlEscapeString(filterData.getValue())+",");
			            			}
			            		}
			            		queryString2 = queryString2.substring(0, queryString2.length()-1).concat(")");
			            		if(nullFlag)
			            			queryString2 = queryString2.concat(" OR "+filterColumn+" IS NULL");
			            		queryString2 = queryString2.concat(")");
			            	}
			            }
					}
					
					queryString2 = queryString2.concat(")");

					Cursor mCursor2 = database.rawQuery(queryString2, null);
					if (mCursor2.getCount() > 0) {
						mCursor2.moveToPosition(0);
									
						count = mCursor2.getInt(mCursor2.getColumnIndex("CountOf"));
	
					}
					mCursor2.close();
				}

				// Each entry starts unselected, and num stays 0 for text lists.
				values.add(new FilterData(txt, count,false,num));

			}
			
			mCursor.close();

			return new FilterContent(values,isNumeric);

		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}

		return null;
	}

	public Document getDocument() {
		return document;
	}

	public int getNumSections() {
		// Depth of the selection stack, that is, how many sections have been entered.
		return this.selSectionIds.size();
	}
	
	/**
	 * Gets the depth of the pidtree in a hierarchy.
	 * @param pidTree
	 * @return depth (int)
	 */
	public int getPidTreeDepth(String pidTree) {
		// Counts the '/'-separated parts: 'a/b/c' gives 3, and '/a/b' also gives 3, because split
		// keeps a leading empty part and drops trailing ones.
		String[] pidTreeNodes = pidTree.split("/");
		return pidTreeNodes.length;
	}
	
	public int getRepId(){
		return this.repId;
	}
	
	/**
	 * Returns the report parts to show for the current navigation state, in three cases. With no
	 * section selected (sectionId -1) it reads the report's parts and sets up section navigation.
	 * In a type 2 section it walks down to the next level that offers a choice and returns null.
	 * In any other section it returns that section's own parts, marked as section parts.
	 * Exceptions are logged, and whatever list was built so far is returned.
	 */
	public ArrayList<MetaData> getReportParts(int id) {
		
		ArrayList<MetaData> metaDataList = null;
		// Each call starts at the top level of parseBagChild's recursion.
		this.isCalledAgain = false;
		try {

			if (this.sectionId == -1) {
				
				if(hasVersionTable){
					// The count is reset here because getMetaDataList only adds to it.
					this.nonSectionReportPartCount = 0;
					Cursor cursor = fetchNonSectionReportPart(id);
					int rows = 0;
					if(cursor!=null)
						rows = cursor.getCount();
					
					metaDataList = getMetaDataList(cursor, false);
					cursor = fetchSectionReportPart(id);
					
					// In a non-mobile design, when no part outside the sections other than free
					// cells exists, the rows found are treated as none. The section-only branch is
					// then taken, and the list is rebuilt from the sections.
					if(this.nonSectionReportPartCount == 0 && this.isNonMobileDesign)
						rows = 0;
					
					if (rows > 0 && cursor!=null && cursor.getCount()>0) {
						
						cursor.moveToFirst();
						
						// The first section row's position becomes the offset that getMetaDataList
						// adds to child coordinates.
						this.sectionX = cursor.getInt(cursor.getColumnIndex("x"));
						this.sectionY = cursor.getInt(cursor.getColumnIndex("y"));
						
						// A single top-level section: its children become the child list, and the
						// first child's parts are then read without touching that list, since
						// isParseChildPart is false.
						if(cursor.getCount()==1){
							this.sectionContent.setCurSelSectionName(cursor.getString(cursor.getColumnIndex("name")));
							Cursor metaData = fetchSectionChildRecords(cursor.getInt(cursor.getColumnIndex("id")), true);
							metaData = parseBagChild(metaData, false, true);
							if(metaData!=null)
								metaData.close();
							metaData = fetchBagPart(this.sectionChildList.get(0).getId(), false, false);
							if(metaData!=null)
								metaData.close();
						}else{
							// Several top-level sections form the choice list themselves, and the
							// type is forced to 2.
							parseBagChild(cursor, false, true);
							this.sectionContent.setSectionType(2);
						}
					} else if(rows==0 && cursor!=null && cursor.getCount()>0){
						// Reaches this part if the report parts of the section only
						
						cursor.moveToFirst();
						
						this.sectionX = cursor.getInt(cursor.getColumnIndex("x"));
						this.sectionY = cursor.getInt(cursor.getColumnIndex("y"));
						
						if(cursor.getCount()==1){
							this.sectionContent.setCurSelSectionName(cursor.getString(cursor.getColumnIndex("name")));	
						}
						
						// Only sections exist: parseBagChild descends through levels that hold
						// only sections, and the rows of the deepest level become the part list,
						// all marked as section parts.
						cursor = parseBagChild(cursor, true, true);
						
						metaDataList = getMetaDataList(cursor, true);
						
						// At a mixed level the first entry is preselected.
						if(this.sectionContent.getSectionType() != 2)
							this.sectionContent.setCurSelSectionPosition(0);
					}
					if(cursor!=null && !cursor.isClosed())
						cursor.close();
				} else {
					// Without a version table every part two levels under the report is returned,
					// with no separate section handling.
					metaDataList = getMetaDataList(fetchReportParts(id), false);
				}

			} else if (this.sectionContent.getSectionType() == 2 ){
				
				// The current section holds only sections: its children are read again to refresh
				// the child list before walking down.
				Cursor metaDataCursor = fetchSectionChildRecords(this.sectionId, true);
				
				parseBagChild(metaDataCursor, false,true);
				if(metaDataCursor!=null)
					metaDataCursor.close();
				
				// Continue exploring through the section until the last selected item has 2 or more report parts,
				// or it has just one non section part
				while(this.sectionChildList.size()<2 &&
						(this.sectionChildList.get(0).getType()==SQLiteDBConstants.ReportMetaData.SECTION && this.selSectionIds.size()>0)){
					
					this.sectionContent.setCurSelSectionName(this.sectionChildList.get(0).getName());

					MetaData subMetaData = this.sectionChildList.get(0);
					this.isCalledAgain = true;
					
					int metaId;
					// When going back, each step of the walk restarts from the child's parent
					// instead of from the child itself.
					if(this.isBack)
						metaId = subMetaData.getParent_id();
					else
						metaId = subMetaData.getId();
					metaDataCursor = fetchBagPart(metaId, false, true);
					if(metaDataCursor!=null)
						metaDataCursor.close();
					
					if(this.sectionContent.getSectionType() != 2)
						break;
				}
				// This branch leaves metaDataList null, so parseSectionData returns null and does
				// not parse any tables.
				metaDataCursor = fetchBagPart(this.sectionChildList.get(0).getId(), false, false);
				if(metaDataCursor!=null)
					metaDataCursor.close();
			}else{
				// Inside a section that is not a type 2 level, its direct children, without type
				// 104 rows, are the parts.
				metaDataList = getMetaDataList(fetchSectionChildRecords(this.sectionId, false), true);
			}

		} catch (Exception e) {
			sdmLogger.e("DocumentReportMetadataParsing", Arrays.toString(e.getStackTrace()));
		}
		
		return metaDataList;
	}
	
	/*
	 * Creates the metadata list fetched from the db report.
	 */
	public ArrayList<MetaData> getReports() {
		
		// Each type 101 row becomes a Report carrying only its contentid and name, in query order.
		// Errors are logged and give the reports read so far.
		ArrayList<MetaData> metaDataList = new ArrayList<MetaData>();
		
		Cursor cursor = null;
		
		try {
			cursor = fetchReports();
			
			if (cursor != null) {

				int rows = cursor.getCount();
				
				for(int i=0; i<rows;i++){
					cursor.moveToPosition(i);
					MetaData report = new Report(dbName);
					report.setContentid(cursor.getInt(cursor.getColumnIndex("contentid")));
					report.setName(cursor.getString(cursor.getColumnIndex("name")));
					metaDataList.add(report);
				}
			}
		} catch (Exception e) {
			sdmLogger.e("DocumentReportMetadataParsing", Arrays.toString(e.getStackTrace()));
		}finally{
			if(null != cursor){
				cursor.close();
			}
		}
		
		return metaDataList;
	}
	
	public SectionContent getSectionContent() {
		return this.sectionContent;
	}
	
	public int getSectionId(){
		return this.sectionId;
	}
	
	/*
	 * Returns all selected dimension values
	 */
	public String getSelectedDimensionValues(MapMetaData mapMetaData, int pos) {

		// Builds the SQL IN list for dimension pos from the values that are switched on, each
		// escaped with sqlEscapeString. For example, A=true, B=false and C=true give "'A', 'C'" in
		// HashMap order. When nothing is on the result is empty, and the query builders then skip
		// that dimension.
		StringBuffer sb = new StringBuffer();

		HashMap<String, Boolean> map = mapMetaData.getDimensionDict().get(pos);

		for (String key : map.keySet()) {

			// The value is compared by identity with Boolean.TRUE. The values put by
			// parseDimensionDetails are autoboxed from boolean, and autoboxing true yields that
			// same instance.
			if ( map.get(key) == Boolean.TRUE ) {

				sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(key)));
				sb.append(", ");
			}
		}
		
		// Cuts the trailing ", " left after the last value.
		if(sb.length()>2){
			return sb.substring(0, sb.length() - 2);
		}else
			return sb.toString();
		

	}
	
	public SQLiteDBHandler getSqLiteDBHandler() {
		return dbHandler;
	}

	public SQLiteDatabase getSqLiteDatabase() {
		return database;
	}

	public boolean isHasVersionTable() {
		return hasVersionTable;
	}

	public boolean isNonMobileDesign() {
		return isNonMobileDesign;
	}
	
	/*
	 * Checks whether the report contains section report parts
	 */
	public boolean isSectionReport(int repId){
		// Returns true when the report has at least one type 104 part two levels under it; errors
		// are logged and give false.
		boolean isSectionReport = false;
		
		try {
			Cursor cursor = fetchSectionReportPart(repId);
			if(cursor!=null){
				if(cursor.getCount()>0)
					isSectionReport = true;
				cursor.close();
			}
			
		} catch (Exception e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		
		return isSectionReport;
	}
	
	/**
	 * Reads a text value of the selected column and builds a number format
	 * from its non digit symbols, placed before or after the number.
	 * @param col rawVal column of the measure
	 * @param path table of the map
	 * @return a format for the measure, e.g. '$0.00'
	 */
	public String parseCurrencyFormat(String col, String path, MapMetaData mapMetaData, boolean isCAExists) {

		// Derives a display pattern from the longest text value of the measure. Digits are
		// removed, a remaining '.' marks two decimals, separators and signs are removed, and what
		// is left goes before or after '0' or '0.00' according to where it stood. Examples:
		// '$1,234.56' gives '$0.00' and '12.5%' gives '0.00%'. '1,200' leaves an empty string,
		// which every value starts with, so it gives '0'.
		String val = "0";
		
		mapMetaData.mapObjectIDs.clear();
		
		col = col.replace("_rawVal", "_text");
		
		Cursor mCursor = null;
		
		try {
			
			// max() with a bare column makes SQLite return the text from the row with the longest
			// value, and LIMIT 0,1 keeps a single row.
			String queryString1 = "SELECT max(length(" + col +  ")), " + col + "  FROM " + DatabaseUtils.sqlEscapeString(path) + " WHERE type = 0 LIMIT 0,1";
			
			mCursor = database.rawQuery(queryString1, null);
			
		} catch (SQLiteException e) {
			
			sdmLogger.e("SQLiteException:", e.getMessage());
			
		}
		
		if (mCursor != null) {
			
			int rows = mCursor.getCount();
			int cols = mCursor.getColumnCount();
			boolean bMove = true;
			String colName;
			
			for (int i = 0; i < rows; i++) {
				if (bMove) {
					mCursor.moveToPosition(i);
				}
				for (int j = 0; j < cols; j++) {
					colName = mCursor.getColumnName(j);
					
					if (colName.equals(col)) {
						String s = mCursor.getString(j);
						if (s != null) {
							
							boolean bDotPresent = false;
							
							// [0-9]* removes every digit run. The '.' test must happen before the
							// dots are stripped on the following lines.
							s = s.replaceAll("[0-9]*", "");
							if (s.contains(".")) {
								bDotPresent = true;
							}
							
							s = s.replaceAll(",", "");
							s = s.replaceAll("\\.", "");
							s = s.replaceAll("\\-", "");
							s = s.replaceAll("\\+", "");
							
							if (mCursor.getString(j).startsWith(s)) {
								if (bDotPresent) {
									val = s + "0.00";
								} else {
									val = s + "0";
								}
							} else if (mCursor.getString(j).endsWith(s)) {
								if (bDotPresent) {
									val = "0.00" + s;
								} else {
									val = "0" + s;
								}
							} else if (bDotPresent) {
								val = "0.00";
							} else {
								val = "0";
							}
						}
					}
				}
			}
			
			// Only the call from parseMapGeoPoints passes isCAExists true and stores the pattern;
			// parseGeoPointDetails uses just the returned value for each measure.
			if (isCAExists)
				mapMetaData.setCurrencyFormat(val);
			
			mCursor.close();
		}
		return val;
	}
	
	/*
	 * Populates a document object with it's required components
	 */
	public boolean parseDB(MetaData metaData, ArrayList<MetaData> metaDataList) {
		
		boolean status = false;
		
		// repId comes from the report's contentid and must be set before any read that is scoped
		// by repId.
		if(metaData instanceof Report)
			this.repId = ((Report)metaData).getContentid();
		
		// Every parse starts at the first page.
		queryOffset = 0;
		
		
		if(database != null){
			
			document = new Document(this.dbName);
			
			parseQualificationsTable();
			
			// Parse and set all of the document's properies for the report
			Report report = (Report) metaData;
			// The report's free cells and tables are cleared because queryMetaDataTable adds them
			// again from metaDataList.
			report.clearFreeCells();
			report.clearTables();
			
			document.setReport(report);
			
			// Structure is parsed before the tables so that page zones, forms and filters exist
			// when the parts are read; styles, images, drill definitions and layouts follow the
			// tables.
			parseStructureTable();
			
			queryMetaDataTable(metaDataList);
			
			parseBgImagesTable();
			parseStyleDefTable();
			parseDrillDefTable();
			parseLayoutTable();
			
			status = true;
		}
		
		sdmLogger.i("parseDB()", "End...");
		
		sdmLogger.d("parseDB()", "Return value : " + status);
		
		return status;
	}
	
	
	/*
	 * Provides set of Dimension Values for the column specified
	 */
	public void parseDimensionDetails(String path, MapMetaData mapMetaData) {

		// For each dimension field, rebuilds a map from value to on/off and an ordered value list,
		// at the same position as the field, from the distinct non-null values of the data rows.
		// Without a default dimension every value starts on. With one, only the value that equals
		// dvalue after trimming, in the dimension whose name equals dname, starts on; for example,
		// Region=East turns on only 'East' in Region and turns off every value of other
		// dimensions.
		mapMetaData.getDimensionDict().clear();
		mapMetaData.getDimensionListOrdered().clear();
		
		String dname = null;
		String dvalue = null;
		
		if(mapMetaData.defaultDimensionExists()) {
			dname = mapMetaData.getDname();
			dvalue = mapMetaData.getDvalue();
		}

		Cursor mCursor = null;

		for (int j=0; j<mapMetaData.getDimensionFields().size(); j++) {
			HashMap<String, Boolean> dict = new HashMap<String, Boolean>();
			mapMetaData.getDimensionDict().add(dict);
			
			ArrayList<String> listOrdered = new ArrayList<String>();
			mapMetaData.getDimensionListOrdered().add(listOrdered);
			
			try {
				
				StringBuffer queryString = new StringBuffer();
				
				queryString.append("SELECT DISTINCT ");
				queryString.append(mapMetaData.getDimensionFields().get(j) + " ");
				queryString.append("FROM " + DatabaseUtils.sqlEscapeString(path) + " WHERE type=0 ");
				
				mCursor = database.rawQuery(queryString.toString(), null);
				
			} catch (SQLiteException e) {
				
				sdmLogger.e("SQLiteException:", e.getMessage());
				
			}
			
			if (mCursor != null) {
				
				int r = mCursor.getCount();
				int c = mCursor.getColumnCount();
				
				boolean bMove = true;
				
				for (int i = 0; i < r; i++) {
					
					if (bMove) mCursor.moveToPosition(i);
					
					for (int k = 0; k < c; k++) {
						
						String col = mCursor.getString(k);
						
						if (col != null) {
							
							boolean isOn = true;
							
							if (mapMetaData.defaultDimensionExists()) {
								
								if (dvalue == null || !col.trim().equals(dvalue.trim())) {
									isOn = false;
								} else {
									String dimName = mapMetaData.getDimensionNames().get(j);
									
									if (!dimName.trim().equals(dname.trim())) {
										isOn = false;
									}
								}
								
							}
							
							dict.put(col, isOn);
							listOrdered.add(col);
						}
					}
				}
				
				mCursor.close();
			}else
				sdmLogger.e("parseMapGeoPoints()", "Cursor is null");
			
		}

	}
	
	/*
	 * Populates measure/qualification details for a geo point. Stores all these details in the returned poiInfo object
	 */
	public void parseGeoPointDetails(String path, MapMetaData mapMetaData, MapPoiInfo poiInfo) {
		
		// Fills poiInfo with one [name, value, pattern] triple for each measure column in the
		// detail query's result, and the url column sets the point's link. parseMapMetaInfo runs
		// first so the column names the query uses already exist.
		parseMapMetaInfo(path, mapMetaData);
		
		poiInfo.getMeasureValues().clear();
		Cursor mCursor = fetchGeoPointDetails(path, mapMetaData, poiInfo);
		if (mCursor != null) {

			int r = mCursor.getCount();
			int c = mCursor.getColumnCount();
			boolean bMove = true;
			for (int i = 0; i < r; i++) {

				if (bMove)
					mCursor.moveToPosition(i);

				for (int j = 0; j < c; j++) {

					String col = mCursor.getColumnName(j);

					if (col.equals(mapMetaData.getUrlColumn())) {
						poiInfo.setUrl(mCursor.getString(j));
					} else if (mapMetaData.getMeasureFields().contains(col)) {

						int mIndex = mapMetaData.getMeasureFields().indexOf(col);

						if (mIndex >= 0 && mIndex < mapMetaData.getMeasureFields().size()) {

							String mName = mapMetaData.getMeasureNames().get(mIndex);
							String value = mCursor.getString(j);

							// The pattern comes from parseCurrencyFormat with isCAExists false, so
							// the map's stored currency format is left unchanged.
							poiInfo.getMeasureValues().add(
									new String[] { mName, value ,
									parseCurrencyFormat(mapMetaData.getMeasureFields().get(mIndex), path, mapMetaData, false)});

						}

					}

				}

			}

			mCursor.close();
		}else
			sdmLogger.e("parseMapGeoPoints()", "Cursor is null");
	}
	
	/*
	 * Populates the geo points list in the received map meta data object.
	 */
	public void parseMapGeoPoints(String path, MapMetaData mapMetaData) {
		
		
		// Rebuilds the map's point list with one MapPoiInfo for each coordinate group: name, url,
		// image, summed measure and its text, and a color taken from the measure's text style. It
		// also tracks the smallest and largest summed measure, loads images for the style ids it
		// saw, and stores the map's currency pattern. It relies on parseDB having filled the
		// report's styles and background images.
		ArrayList<String> styleIdList = new ArrayList<String>();
		
		parseMapMetaInfo(path, mapMetaData);
		
		mapMetaData.getMapPoints().clear();
		Cursor mCursor = fetchGeoPointRecords(path, mapMetaData);
		
		String txtAttrColumn = mapMetaData.getSelectedMeasureField().replace("_rawVal", "_attribute");
		String txtColumn = mapMetaData.getSelectedMeasureField().replace("_rawVal", "_text");
		
		if (mCursor != null) {
			int r = mCursor.getCount();
			int c = mCursor.getColumnCount();
			boolean bMove = true;
			String colName;

			// The first point seeds both the minimum and the maximum; with no rows both stay 0.
			boolean firstTime = true;
			double minSelMeasureNum = 0;
			double maxSelMeasureNum = 0;

			for (int i = 0; i < r; i++) {

				if (bMove)
					mCursor.moveToPosition(i);

				MapPoiInfo poiInfo = new MapPoiInfo();

				for (int j = 0; j < c; j++) {

					colName = mCursor.getColumnName(j);
					
					if (colName.equals(mapMetaData.getLngColumn())) {
						poiInfo.setLongitude(mCursor.getDouble(j));
					} else if (colName.equals(mapMetaData.getLatColumn())) {
						poiInfo.setLattitude(mCursor.getDouble(j));
					} else if (colName.equals(mapMetaData.getPoiColumn())) {
						poiInfo.setPoiName(mCursor.getString(j));
					} else if (colName.equals(mapMetaData.getUrlColumn())) {
						poiInfo.setUrl(mCursor.getString(j));
					} else if (colName.equals(mapMetaData.getImgColumn())) {
						
						// Image data arrives as an attribute string whose 'sid' entry names a
						// style, and parseMapImages later decodes that style's background image.
						// Image URLs are stored as they are.
						if(mapMetaData.getImageType() == (MapMetaData.IMAGE_DATA)){
							String styleId = null;
							String[] elementAttr;

							String imgAttr = mCursor.getString(j);
							String[] imgAttrAr = imgAttr.split("\\|");
							for(int k=0; k<imgAttrAr.length; k++){
								elementAttr = imgAttrAr[k].split(":=:");

								if(elementAttr[0].equals("sid")){
									styleId = elementAttr[1];
								}
							}

							if(styleId != null){
								styleIdList.add(styleId);
								poiInfo.setImgStyleId(styleId);
							}
						}else if(mapMetaData.getImageType() == MapMetaData.IMAGE_URL){
							poiInfo.setPoiImageUrl(mCursor.getString(j));
						}
					} else if (colName.equals(mapMetaData.getSelectedMeasureField())) {
						double selMeasureNum = mCursor.getDouble(j);
						poiInfo.setSelectedMeasureValue(selMeasureNum);

						if (firstTime) {
							firstTime = false;
							minSelMeasureNum = selMeasureNum;
							maxSelMeasureNum = selMeasureNum;
						} else {
							if (selMeasureNum < minSelMeasureNum) {
								minSelMeasureNum = selMeasureNum;
							}

							if (selMeasureNum > maxSelMeasureNum) {
								maxSelMeasureNum = selMeasureNum;
							}
						}
						
					} else if(colName.equals(txtAttrColumn)){
						
						String styleId = null;
						String[] elementAttr;

						String txtAttr = mCursor.getString(j);
						String[] txtAttrAr = txtAttr.split("\\|");
						for(int k=0; k<txtAttrAr.length; k++){
							elementAttr = txtAttrAr[k].split(":=:");

							if(elementAttr[0].equals("sid")){
								styleId = elementAttr[1];
							}
						}

						if(styleId != null){
							
							// A style text color other than '333333' and '000000' becomes the
							// point's measure color; those two values keep the default.
							int sId = Integer.parseInt(styleId);
							StyleDefinition sd = document.getReport().getStyleDefFromId(sId);
							String color = sd.getTxtColor();
							if( !color.equals("333333") &&
								!color.equals("000000")){
								poiInfo.setMeasureColor(Color.parseColor("#"+color));
							}
						}
					} else if(colName.equals(txtColumn)){
						poiInfo.setSelectedMeasureTxtValue(mCursor.getString(j));
					}

				}

				mapMetaData.getMapPoints().add(poiInfo);
			}

			mapMetaData.setSelectedMeasureMinValue(minSelMeasureNum);
			mapMetaData.setSelectedMeasureMaxValue(maxSelMeasureNum);

			mCursor.close();
		}else
			sdmLogger.e("parseMapGeoPoints()", "Cursor is null");
		
		mapMetaData.getBgimgDict().clear();
		
		if(styleIdList.size()>0){
			// The LinkedHashSet removes repeated style ids while keeping their first-seen order,
			// so each image is decoded only once.
			LinkedHashSet<String> styleIdSet = new LinkedHashSet<String>(styleIdList);
			//	Parse only if there are images to be parsed
			
			parseMapImages(path, mapMetaData, styleIdSet);
		}
		
		parseCurrencyFormat(mapMetaData.getSelectedMeasureField(), path, mapMetaData, true);
	}
	
	/*
	 * Parses the Measure field lists from Map Headers data.
	 */
	public void parseMapHeaders(String path,MapMetaData mapMetaData) {
		
		// Makes two passes, each over a single row. The header row (type 1) names the poi,
		// latitude, longitude, url and image columns from the map's 1-based indexes, so poiIndex 3
		// gives column_2_text, and it records each column's header text and style id. The first
		// data row (type 0) then sorts the remaining attribute columns by the qualification type
		// of their 'id' entry into dimensions and measures.
		HashMap<String, String> headersDict = new HashMap<String, String>();
		HashMap<String, String> headerAttr = new HashMap<String, String>();
		
		Cursor mCursor = null;
		
		try {
			
			String queryString1 = "SELECT * FROM "+DatabaseUtils.sqlEscapeString(path)+" WHERE type = 1 LIMIT 0,1";
			
			mCursor = database.rawQuery(queryString1, null);
			
		} catch (SQLiteException e) {
			
			sdmLogger.e("SQLiteException:", e.getMessage());
			
		}
		
		if (mCursor != null) {
			
			int r = mCursor.getCount();
			int c = mCursor.getColumnCount();
			boolean bMove = true;
			String colName;
			
			for (int i = 0; i < r; i++) {
				
				if (bMove) mCursor.moveToPosition(i);
				
				for (int j = 0; j < c; j++) {
					
					colName = mCursor.getColumnName(j);
					
					if (colName.equals("column_"+(mapMetaData.getPoiIndex()-1)+"_text")) {
						
						mapMetaData.setPoiColumn(colName);
						
					} else if (colName.equals("column_"+(mapMetaData.getLatIndex()-1)+"_rawVal")) {
						
						mapMetaData.setLatColumn(colName);
						
					} else if (colName.equals("column_"+(mapMetaData.getLngIndex()-1)+"_rawVal")) {
						
						mapMetaData.setLngColumn(colName);
						
					} else if (colName.equals("column_"+(mapMetaData.getUrlIndex()-1)+"_text")) {
						
						mapMetaData.setUrlColumn(colName);
						
					} else if(mapMetaData.getImageType() == MapMetaData.IMAGE_URL && colName.equals("column_" + (mapMetaData.getImgIndex()-1) + "_text") ||
							mapMetaData.getImageType() == (MapMetaData.IMAGE_DATA) && colName.equals("column_" + (mapMetaData.getImgIndex()-1) + "_attribute") ) {
						
						mapMetaData.setImgColumn(colName);
						
					} else if (colName.startsWith("column_") && colName.endsWith("_attribute") ) {

						String sid = null;
						
						String[] headerAtts = mCursor.getString(j).split("\\|");
						
						for (int k = 0; k < headerAtts.length; k++) {
							
							String[] attrList = headerAtts[k].split(":=:");
							
							if (attrList[0].equals("sid")) sid = attrList[1];
						}
						
						headerAttr.put(colName, sid);
						
					}
					
					// Every header cell's text is kept by column name, and dimension and measure
					// names are later looked up here by their text column.
					headersDict.put(colName, mCursor.getString(j));

				}

			}
			
			mCursor.close();
			
		}
		
		mCursor = null;
		
		try {
			
			String queryString1 = "SELECT * FROM "+DatabaseUtils.sqlEscapeString(path)+" WHERE type = 0 LIMIT 0,1";
			
			mCursor = database.rawQuery(queryString1, null);
			
		} catch (SQLiteException e) {
			
			sdmLogger.e("SQLiteException:", e.getMessage());
			
		}
		
		String poiColumn = "column_"+(mapMetaData.getPoiIndex()-1);
		String latColumn = "column_"+(mapMetaData.getLatIndex()-1);
		String lngColumn = "column_"+(mapMetaData.getLngIndex()-1);
		String urlColumn = "column_"+(mapMetaData.getUrlIndex()-1);
		String imgColumn = "column_"+(mapMetaData.getImgIndex()-1);
		
		if (mCursor != null) {
			
			int r = mCursor.getCount();
			int c = mCursor.getColumnCount();
			boolean bMove = true;
			String colName;
			
			for (int i = 0; i < r; i++) {
				
				if (bMove) mCursor.moveToPosition(i);
				
				for (int j = 0; j < c; j++) {
					
					colName = mCursor.getColumnName(j);
					
					// Columns already used as poi, latitude, longitude, url or image are skipped
					// by matching their name prefix.
					if (colName.startsWith(poiColumn) ||
							colName.startsWith(latColumn) ||
							colName.startsWith(lngColumn) ||
							colName.startsWith(urlColumn) ||
							colName.startsWith(imgColumn)) {
						
						continue;
						
					} else if (colName.startsWith("column_") && colName.endsWith("_attribute") ) {
						
						String attrText = mCursor.getString(j);
						
						String[] attrList = attrText.split("\\|");
						
						String has = null;
						
						for (int k = 0; k < attrList.length; k++) {
							
							String[] attList = attrList[k].split(":=:");
							
							if( attList[0].equals("id") ) has = attList[1];
							
							// A 'sid' on the data row replaces the header row's style id for that
							// column.
							if( attList[0].equals("sid") ) headerAttr.put(colName, attList[1]);
							
						}
						
						if (has != null) {
							
							// qualificationTypes comes from parseMapQualificationTypes. An id
							// missing there leaves the column unclassified.
							String qtypeStr = mapMetaData.getQualificationTypes().get(has);
							
							if (qtypeStr != null) {
								
								String cText = colName.replace("_attribute", "_text");
								
								String cRawVal = colName.replace("_attribute", "_rawVal");
								
								if ( qtypeStr.equals("DIMENSION") ) {
									
									mapMetaData.getDimensionFields().add(cText);
									mapMetaData.getDimensionNames().add(headersDict.get(cText));
									
								} else if ( qtypeStr.equals("MEASURE") ) {
									
									mapMetaData.getMeasureFields().add(cRawVal);
									mapMetaData.getMeasureNames().add(headersDict.get(cText));
									
									// The header color falls back to the default 'ff0000' when the
									// style id is missing or cannot be parsed, when the style is
									// not found, or when its text color is 'ffffff' or '333333'.
									// Any exception during the lookup keeps the default.
									String headerColor = "ff0000";
									
									String sStyleId = headerAttr.get(colName);
									
									try {
										
										int styleId = Integer.parseInt(sStyleId);
										
										StyleDefinition sd = document.getReport().getStyleDefFromId(styleId);
										
										headerColor = sd.getTxtColor();
										
										if (headerColor.equals("ffffff") || headerColor.equals("333333")) {
											headerColor = "ff0000";
										}
										
									} catch (Exception e) {
										//we can safely ignore this exception
									}
									
									mapMetaData.getMeasureColors().add(headerColor);
								}
								
							}
							
						}
						
					}
					
				}
				
			}
			
			mCursor.close();
			
		}
		
		// The first measure found is selected by default. Setting parsedMapHeaders makes
		// parseMapMetaInfo skip this method for this MapMetaData from now on.
		if (mapMetaData.getMeasureFields().size() > 0) mapMetaData.setSelectedMeasureField(mapMetaData.getMeasureFields().get(0));
		
		mapMetaData.parsedMapHeaders = true;
		
	}
	
	/*
	 * Parses the Map images.
	 */
	public void parseMapImages(String path, MapMetaData mapMetaData, Set<String> styleIds) {

		// Quotes each style id by hand into an IN list: the ids 4 and 9 give "'4', '9'" once the
		// trailing ", " is cut. The styles query maps each id to its bgimg id, and each image is
		// Base64-decoded from the report's BGImage into a Drawable stored under the style id. A
		// style with no image, a missing BGImage or data that cannot be decoded is logged and
		// skipped.
		StringBuffer sb = new StringBuffer();
		
		for (String s: styleIds) {
			
			sb.append("\'");
			sb.append(s);
			sb.append("\',");
			sb.append(" ");
		}
		
		int length = sb.length();
		
		// With no ids the buffer is empty and the IN list stays empty.
		String finalString = (length > 2) ? sb.substring(0, length-2) : sb.toString();
		
		HashMap<String,String> styleKeysDict = new HashMap<String, String>();
		
		mapMetaData.mapObjectIDs.clear();
		
		Cursor mCursor = null;
		
		try {
			
			String queryString1 = "SELECT id, bgimg FROM "+DatabaseUtils.sqlEscapeString("styles")+
					" WHERE repId = " + repId +" AND id IN (" + finalString + ")";
			
			mCursor = database.rawQuery(queryString1, null);
			
		} catch (SQLiteException e) {
			
			sdmLogger.e("SQLiteException:", e.getMessage());
			
		}
		
		if (mCursor != null) {
			
			String k, v;
			
			int r = mCursor.getCount();
			int c = mCursor.getColumnCount();
			boolean bMove = true;
			String colName;
			
			for (int i = 0; i < r; i++) {
				
				if (bMove) mCursor.moveToPosition(i);
				
				k = null;
				v = null;
				
				for (int j = 0; j < c; j++) {
					
					colName = mCursor.getColumnName(j);
					
					if (colName.equals("id")) {
						k = mCursor.getString(j);
						
					} else if (colName.equals("bgimg")) {
						
						v = mCursor.getString(j);
					}
					
				}
	
				if (k != null && v != null) {
					
					styleKeysDict.put(k, v);
				}
				
			}
			
			mCursor.close();
		}
		
		int id;
		String sId;
		
		for (String s : styleIds) {
			
			try {
				
				sId = styleKeysDict.get(s);
				
				id = Integer.parseInt(sId);
				
				BGImage bgimgObject = document.getReport().getBgImageFromId(id);
				
				String poiBase64DataString = bgimgObject.getBgImg();
				
				final byte[] poiImgBytes = Base64.decode(poiBase64DataString.getBytes("UTF-8"), android.util.Base64.DEFAULT);
				
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						poiImgBytes);
				
				Drawable d = Drawable.createFromStream(byteArrayInputStream,
						"poiImage");
				mapMetaData.getBgimgDict().put(s, d);
				
			} catch (Exception e) {
				sdmLogger.e("Image Parsing Problem:", e.getMessage());
			}
			
		}
		
	}
	
	/*
	 * Loads the map details if not done yet and parses the qualification types,
	 * headers and dimension details when they are not parsed yet
	 */
	public void parseMapMetaInfo(String path, MapMetaData mapMetaData) {
		
		// The order matters: qualification types must exist before parseMapHeaders classifies the
		// columns, and the dimension fields it finds must exist before parseDimensionDetails reads
		// their values. Each step runs once per MapMetaData because of its flag.
		if(!mapMetaData.isParsedMapDetails()) {
			mapMetaData.loadMapDetails();
		}
		
		
		if(!mapMetaData.parsedQualificationType) {
			parseMapQualificationTypes(path, mapMetaData);
		}
		
		if(!mapMetaData.parsedMapHeaders) {
			parseMapHeaders(path, mapMetaData);
			parseDimensionDetails(path, mapMetaData);
		}
	}
	
	/*
	 * Gets the qualification types like dimension, measure and attribute
	 */
	public void parseMapQualificationTypes(String path, MapMetaData mapMetaData) {
		
		// Collects the 'id' entry of every attribute column in the first data row, then reads the
		// qtype of those block ids from report_structure for this report, keyed by block id.
		// parseMapHeaders uses the result to tell dimensions from measures. The flag is set even
		// when a query failed.
		mapMetaData.mapObjectIDs.clear();
		
		Cursor mCursor = null;
		
		try {
			
			String queryString1 = "SELECT * FROM " + DatabaseUtils.sqlEscapeString(path) + " WHERE type = 0 LIMIT 0,1";
			
			mCursor = database.rawQuery(queryString1, null);
			
		} catch (SQLiteException e) {
			
			sdmLogger.e("SQLiteException:", e.getMessage());
			
		}
		
		if (mCursor != null) {
			
			int r = mCursor.getCount();
			int c = mCursor.getColumnCount();
			boolean bMove = true;
			String colName;
			
			for (int i = 0; i < r; i++) {
				
				if (bMove) mCursor.moveToPosition(i);
				
				for (int j = 0; j < c; j++) {
					
					colName = mCursor.getColumnName(j);
					
					if (colName.startsWith("column_") && colName.endsWith("_attribute") ) {
						
						String attrText = mCursor.getString(j);
						
						String[] attrList = attrText.split("\\|");
						
						String has = null;
						
						for (int k = 0; k < attrList.length; k++) {
							
							String[] attList = attrList[k].split(":=:");
							
							if( attList[0].equals("id") ) has = attList[1];
							
						}
						
						if (has != null) {
							
							mapMetaData.mapObjectIDs.add(has);
							
						}
						
					} 
					
				}
				
			}
			
			mCursor.close();
			
		}
		
		String[] baIds = mapMetaData.mapObjectIDs.toArray(new String[mapMetaData.mapObjectIDs.size()]);
		
		mapMetaData.qualificationTypes.clear();
		
		mCursor = null;
		
		try {
			
			String queryString1 = "SELECT blockid, attributes FROM " + DatabaseUtils.sqlEscapeString("report_structure") +
					" WHERE repId= " + getRepId() + " AND blockid in ( " + Utility.getCommaSeparatedValue(baIds) + " ) ";
			
			mCursor = database.rawQuery(queryString1, null);
			
		} catch (SQLiteException e) {
			
			sdmLogger.e("SQLiteException:", e.getMessage());
			
		}
		
		if (mCursor != null) {
			
			String k, v;
			
			int r = mCursor.getCount();
			int c = mCursor.getColumnCount();
			boolean bMove = true;
			String colName;
			
			for (int i = 0; i < r; i++) {
				
				if (bMove) mCursor.moveToPosition(i);
				
				k = null;
				v = null;
				
				for (int j = 0; j < c; j++) {
					
					colName = mCursor.getColumnName(j);
					
					if ( colName.equals("attributes") ) {
						
						String[] elements = mCursor.getString(j).split("\\|");
						
						for (int m = 0; m < elements.length; m++) {
							String[] answer = elements[m].split(":=:");
							if(answer[0].equals("qtype")) v = answer[1];
							
						}
						
					} else if ( colName.equals("blockid") ) {
						
						k = mCursor.getString(j);
						
					} 
					
				}
				
				if (k != null && v != null) mapMetaData.qualificationTypes.put(k, v);
				
			}
			
			mCursor.close();
			
		} else
			sdmLogger.e("getQualificationTypeDetails()", "Cursor is null");
		
		mapMetaData.parsedQualificationType = true;
		
	}
	
	/*
	 * Parses the report parts of the selected section. A position of -1 goes back to the
	 * parent section.
	 */
	public ArrayList<MetaData> parseSectionData(int position) {
		
		// A position picks an entry of the current child list, while -1 pops the last selected
		// section and goes back to its parent. After the state is updated, getReportParts reads
		// the parts, the report's previous section parts are removed, the new ones are parsed, and
		// the report's full part list is returned. A null from getReportParts is returned as it
		// is, and the report is left unchanged.
		if (position == -1) {
			
			//Whenever -1 is passed position, it represents section back request
			
			MetaData metaData = this.selSectionIds.remove(this.selSectionIds.size()-1);
			// The selection stack must not be empty here. The popped entry's parent becomes the
			// current section, and that level is treated as a type 2 level again.
			this.sectionContent.setCurSelSectionName(metaData.getParentSectionName());
			
			this.sectionId = metaData.getParent_id();
			this.sectionContent.setSectionType(2);
			this.sectionContent.setCurSelSectionPosition(-1);
			
			this.isBack = true;
		} else {
			
			MetaData metaData = this.sectionChildList.get(position);
			
			this.sectionId = metaData.getId();
			
			// Only a choice among sections is pushed onto the stack; selecting inside a mixed
			// level changes only sectionId.
			if (this.sectionContent.getSectionType() == 2) {
				
				this.sectionContent.setCurSelSectionName(metaData.getName());
				this.sectionContent.setCurSelSectionPosition(-1);
				this.selSectionIds.add(metaData);
				
				// Entering the first top-level section takes the section offset from that
				// section's own position.
				if(this.selSectionIds.size() == 1 && metaData.getType() == SQLiteDBConstants.ReportMetaData.SECTION){
					this.sectionX = this.selSectionIds.get(0).getXoffset();
					this.sectionY = this.selSectionIds.get(0).getYoffset();
				}
			}
			
			this.isBack = false;
		}
		
		ArrayList<MetaData> metaData = getReportParts(repId);
		
		if (metaData != null) {
			removeSectionData();
			
			queryMetaDataTable(metaData);
			metaData = addReportParts();
			
		}
		
		return metaData;
	}
	
	/*
	 * Procedure to parse Table data. It provides values for all the columns in the table.
	 */
	public void parseTableData(String path, Table table, LinkedHashMap<Integer, SortContent> sortDict, LinkedHashMap<Integer, FilterContent> filterDict) {
		// Fetch the records and add them as rows to the Table object.
		
		Cursor mCursor = null;
		
		// Reads one page of rows for a table and replaces the table's rows with it:
		// fetchSortedRecords when a sort is active, otherwise fetchLimitedRecords. A footer count
		// of -1 means the footers have not been counted yet, so they are counted once and cached
		// in the table.
		if (sortDict != null && sortDict.size() > 0) {
			if (table.getNumFooters() == -1)
				table.setNumFooters(fetchFooterRecordsCount(path));
			if (table.getNumFooters() == 0) {
				mCursor = fetchSortedRecords(path, sortDict, filterDict, 0);
			} else {
				// Footers are included only when the first footer row falls inside the page. For
				// example, 100 rows with 2 footers put fStart at 98; offset 90 and limit 30 cover
				// it, so isFooterRow becomes 1.
				int fStart = table.getNumRows() - table.getNumFooters();
				int isFooterRow = 0;
				if (fStart > this.queryOffset && fStart < this.queryOffset + queryLimit) {
					isFooterRow = 1;
				}

				mCursor = fetchSortedRecords(path, sortDict, filterDict, isFooterRow);
			}
		} else {
			mCursor = fetchLimitedRecords(path, table.isSectionRP(), filterDict);
		}
		
		if (mCursor != null) {
			
			// Row indexes continue across pages. After the first page the result no longer starts
			// with headers, so queryOffset 62 with 2 header rows numbers the first row 60.
			int offset = this.queryOffset;
			if(offset>0)
				offset = offset - table.getNumHeaders();
			
			int r = mCursor.getCount();
			int c = mCursor.getColumnCount();
			boolean bMove = true;
			String colName;
			int rowIndex;
			
			int columns = 0;
			
			// With a version table each table column takes three result columns (text, rawVal,
			// attribute); without one it takes two (text, attribute). For example, 12 columns give
			// (12-3)/3 = 3, and 7 columns give (7-1)/2 = 3.
			if(hasVersionTable)
				columns = (c - 3)/3;
			else
				columns = (c - 1)/2;
			
			String rVal = "";

			table.clearRows();
			
			Cell cellObj = null;
			int index = -1;
			
			boolean hierVisible = false;
			
			for (int i = 0; i < r; i++) {
				
				if (bMove) mCursor.moveToPosition(i);
				
				Row row = new Row();
				
				// Cleared when hierarchy expansion hides the row, and the row is then not added.
				boolean rowCompleted = true;
				
				for (int j = 0; j < c; j++) {
					
					colName = mCursor.getColumnName(j);
					
					// 'type' sets the row type (header, footer, normal, etc.)
					// 'rowindex' is the bag row index of the row
					// 'column_*_text' creates the cell with its displayed text
					// 'column_*_rawVal' sets the raw value of the current cell
					// 'column_*_attribute' holds the attributes of the current cell and completes it
					if (colName.equals("type")) {
						row.setType(mCursor.getInt(j));
					} else if (colName.equals("rowindex")) {
						rowIndex = mCursor.getInt(j);
						row.setBagRowIdx(rowIndex);
					} else if (colName.startsWith("column_")) {
						if(colName.endsWith("_attribute") ) {
							
							String attr = mCursor.getString(j);
							if (attr != null) {
								// cellObj is the cell created at this column's text column, and
								// its attribute string completes it.
								parseCellAttr(cellObj, attr);
								if(cellObj.isHCell()){
									HCellAttributes hCellAttributes = new HCellAttributes();
									parseHCellAttr(hCellAttributes, attr);
									cellObj.setHCellAttr(hCellAttributes);
								}
							}

							//Sparkline and micro bar chart cells take their values from the
							//range of columns given in the scorecard tag.
							
							if ( (cellObj.getScoreCardTag() != null) && 
									((cellObj.getScoreCardTag().toUpperCase(Locale.ENGLISH).startsWith("SL")) ||
									(cellObj.getScoreCardTag().toUpperCase(Locale.ENGLISH).startsWith("MBC")))
									) {
								
								// The tag is split at '_'. Part 2 is the title, part 4 the start
								// column, and part 5 the end column, with anything from '(' onward
								// cut off. For example, parts 4 and 5 of '2' and '4(x)' give
								// columns 2 to 4, 1-based, and 1 to 3 after the shift below.
								String[] scColNo = cellObj.getScoreCardTag().split("_");
								int startColIdx  = Integer.parseInt(scColNo[4].trim());
								String endColStr;
								if(scColNo[5].contains("(")) {
									endColStr = scColNo[5].substring(0, scColNo[5].indexOf("("));
								} else {
									endColStr = scColNo[5];
								}
								
								int endColIdx = Integer.parseInt(endColStr.trim());
								
								sdmLogger.d("parseTableData()", "Spark line details : " + startColIdx + " : " + endColIdx + " : " + scColNo[2]);
								
								// Only a range inside the table with its start before its end is
								// used; otherwise the tag is cleared and the cell stays plain.
								if(startColIdx <= columns && endColIdx <= columns && startColIdx < endColIdx) {
								
									startColIdx = startColIdx - 1;
									endColIdx = endColIdx - 1;
									
									if (!hasVersionTable) {
										
										if (row.getType() == 1) {
											cellObj.setText((table.getHeaderRows().size() == 0 ? scColNo[2] : ""));
										}

										StringBuilder sbRawVal = new StringBuilder();
										StringBuilder sbText = new StringBuilder();

										int innerCol = 1;
										
										// Without a version table, column k's text sits at 2k+1
										// and its attribute at 2k+2, so the 0-based range 1 to 3
										// reads text at 3, 5 and 7. Only numeric cells contribute
										// values, and the others add 0.
										for (int l = (2 * startColIdx) + innerCol; l <= (2 * endColIdx) + innerCol; l = l + 2) {
											String rawV = "0";
											String textV = "0";
											
											Cell  tempCellObj = new Cell();
											String tempAttr = mCursor.getString(l + 1);
											if (tempAttr != null) {
												parseCellAttr(tempCellObj, tempAttr);
											}

											if (tempCellObj.isNumeric()) {
												
												textV = mCursor.getString(l);
												
												if(tempCellObj.getRawVal() != null){
													rawV = tempCellObj.getRawVal();
												}else{
													rawV = mCursor.getString(l);
												}
												
												rawV = (rawV == null)?"0":rawV;
												textV = (textV == null)?"0":textV;
												
											}
											
											sbRawVal.append(rawV).append(",");
											sbText.append(textV).append("|");
											
										}
										
										if (row.getType() == 1) {
											// On a header row the joined raw values are kept in
											// rVal, which is declared outside the row loop, so the
											// data rows after it receive them as micro header
											// texts.
											rVal = sbRawVal.substring(0, sbRawVal.length() - 1);
											cellObj.setRawVal(rVal);
										} else {
											cellObj.setMicroTitle(scColNo[2]);
											cellObj.setMicroHeaderTexts(rVal);
											cellObj.setText(sbText.substring(0, sbText.length() - 1));
											cellObj.setRawVal(sbRawVal.substring(0, sbRawVal.length() - 1));
										}
										
										// Skip the columns used by the sparkline
										j = (2 * endColIdx) + 2;
										
									} else {
										
										if (row.getType() == 1) {
											cellObj.setText((table.getHeaderRows().size() == 0 ? scColNo[2] : ""));
										}
										
										StringBuilder sbRawVal = new StringBuilder();
										StringBuilder sbText = new StringBuilder();

										int innerCol = 3;
										
										// With a version table, column k spans 3k+3 to 3k+5. The
										// 0-based range 1 to 3 reads l = 6, 9 and 12 and leaves j
										// at 14, so the outer loop resumes after the range.
										for (int l = (3 * startColIdx) + innerCol; l <= (3 * endColIdx) + innerCol; l = l + 3) {
											String rawV = "0";
											String textV = "0";
											
											// Skip the columns used by the sparkline
											j = l + 2;
											
											Cell tempCellObj = new Cell();
											String tempAttr = mCursor.getString(j);
											if (tempAttr != null) {
												parseCellAttr(tempCellObj, tempAttr);
											}

											if (tempCellObj.isNumeric()) {
												
												textV = mCursor.getString(l + 1);
												rawV = mCursor.getString(l);
												// Each value falls back to the neighboring column
												// when it is null, and to '0' when both are null.
												if(textV == null){
													textV = mCursor.getString(l);
												}
												if(rawV == null){
													rawV = mCursor.getString(l + 1);
												}
												
												if(textV == null){
													sbRawVal.append("0,");
												}
												else{
													sbRawVal.append(textV).append(",");
												}
												if(rawV == null){
													sbText.append("0|");
												}
												else{
													sbText.append(rawV).append("|");
												}
												
												
											} 
											else {
												sbText.append("0|");
												
												rawV = mCursor.getString(l + 1);
												if(rawV == null){
													rawV = mCursor.getString(l);
												}
												
												if(rawV == null){
													sbRawVal.append("0,");
												}
												else{
													sbRawVal.append(rawV).append(",");
												}
												
											}
											
										}
										
										if (row.getType() == 1) {
											rVal = sbRawVal.substring(0, sbRawVal.length() - 1);
											cellObj.setRawVal(rVal);
										} else {
											cellObj.setMicroTitle(scColNo[2]);
											cellObj.setMicroHeaderTexts(rVal);
											cellObj.setText(sbText.substring(0, sbText.length() - 1));
											cellObj.setRawVal(sbRawVal.substring(0, sbRawVal.length() - 1));
										}
									} 
									
									if (cellObj.getColSpan() > 0) {
										cellObj.setVisible(true);	
									}
									
									// After the first sparkline in a row, each later attribute
									// column gets the next column index. A sparkline starting at
									// 0-based column 1 sets index 1, and the next cell gets 2. In
									// right-to-left vertical tables the index is mirrored: with 5
									// columns, index 2 gives 2 and index 3 gives 1.
									if (index == -1)
										// The first sparkline of the row starts at its start column
										index = startColIdx;
									else {
										index++;
										if (isRTL && table.getType() == SQLiteDBConstants.ReportMetaData.VTABLE) {
											cellObj.setColIndex(((columns) - (index+1)));
										}else
											cellObj.setColIndex(index);
									}
								} else {
									cellObj.setScoreCardTag(null);
								}

							} else if (index != -1) {
								index++;
								if (isRTL && table.getType() == SQLiteDBConstants.ReportMetaData.VTABLE) {
									cellObj.setColIndex(((columns) - (index+1)));
								}else
									cellObj.setColIndex(index);
							}

							// A cell is added only when it has a non-zero style id or when the
							// table type is above 1000; other cells are read but not added.
							if(cellObj.getStyleId() != 0 || table.getType() > 1000) {
								
								if(cellObj.isHCell() && cellObj.getHCellAttr().getPidtree() != null){
									HashMap<String, HashMap<String, HierExpandObject>> hierDictMain = ((MobiContext)mContext.getApplicationContext()).getHierMap();
									
									HashMap<String, HierExpandObject> hierDict = hierDictMain.get(path);
									
									if(hierDict != null && !hierDict.isEmpty()){
									
										boolean bContinue = false;
										for(String key:hierDict.keySet()){
											HierExpandObject value = hierDict.get(key);
											ArrayList<String> values = value.getValues();
											String strTemp = "";
											// strTemp is the key without its last '/' part, so
											// 'a/b/c' gives 'a/b'. A key without '/' gives '',
											// which every pidtree contains.
											int index2 = key.lastIndexOf('/');
											if (index2 != -1) {
												strTemp = key.substring(0, index2);
											}
											
											if(values == null)
												continue;
											
											for(String str:values){
												// A cell whose parent id (mpid) is listed under a
												// key hides its row and adds its own mid to the
												// list, so its descendants in later rows are hidden
												// as well. A cell whose own mid is listed gets sign
												// 0.
												if(str.equals(cellObj.getHCellAttr().getMpid()) && cellObj.getHCellAttr().getPidtree().contains(strTemp)){
													
													if(!values.contains(cellObj.getHCellAttr().getMid())){
														values.add(cellObj.getHCellAttr().getMid());
														value.setValues(values);
														hierDict.put(key, value);
													}
													
													bContinue =true;
													break;
												}else if(str.equals(cellObj.getHCellAttr().getMid()) && cellObj.getHCellAttr().getPidtree().contains(strTemp)){
													cellObj.getHCellAttr().setSign(0);
												}
											}
											
											if(bContinue){
												rowCompleted = false;
												break;
											}
										}
										
										// The changed map is written back to the application
										// context so that later pages see the same expansion
										// state.
										hierDictMain.put(path, hierDict);
										((MobiContext)mContext.getApplicationContext()).setHierMap(hierDictMain);
									}
									hierVisible = true;
								}
								
								row.addCell(cellObj);
								
								// Column types are learned only from body rows of type 0.
								if(row.getType() == 0){
									table.updateColType(cellObj.getColIndex(), cellObj.isNumeric());
								}
							}
							
						} else if (colName.endsWith("_rawVal")) {
							if(mCursor.getString(j)!=null && !mCursor.getString(j).equals("")){
								cellObj.setRawVal(mCursor.getString(j));
							}
						} else {
							cellObj = new Cell();

							cellObj.setText(mCursor.getString(j));
						}
					}
				}
				
				// The table's column count follows the number of cells in each row read, so the
				// last row of the page sets it.
				table.setNumCols(row.getCells().size());
				
				// Type 1 rows fill the header rows up to numHeaders. Later type 1 rows are treated
				// as body rows and mark the table with a break.
				if(row.getType() == 1 && table.getHeaderRows().size()<table.getNumHeaders()){
					//In right-to-left layouts the cells of this table type are reversed.
					
					if (isRTL && table.getType() == SQLiteDBConstants.ReportMetaData.VTABLE) 
						Collections.reverse(row.getCells());
					table.addHeaderRows(row);
					// Data row numbering restarts at 0 after a header row.
					offset = 0;
				}else{
					
					if (row.getType() == 1 && table.getRows().size() > 0) {
						table.setBreak(true);
					}
					
					// Rows hidden by hierarchy expansion are dropped and do not use up a row
					// index.
					if(rowCompleted) {
						row.setRowIndex(offset);
						if (isRTL && table.getType() == SQLiteDBConstants.ReportMetaData.VTABLE) 
							Collections.reverse(row.getCells());
						table.addRow(row);
						offset++;
					}
				}
				// index is reset so that each row's sparkline numbering starts fresh.
				index = -1;
			}
			
			// For a hierarchy with at least one hierarchical cell, rows are recolored in order.
			// The table attributes are cached by path when they have more than one entry, and
			// restored from the cache otherwise. They are then rewritten as key:=:value pairs
			// only, so 'a:=:1:=:x|b:=:2' becomes 'a:=:1|b:=:2'.
			if(table.isHierarchy() && hierVisible){
				
				int colorIndex = 0;
				ArrayList<Row> rows = new ArrayList<Row>(table.getRows());
				table.clearRows();
				for (Row row : rows) {
					row = setColor(row, colorIndex++,table.getPath());
					table.addRow(row);
				}
				
				String[] chartArray = table.getAttributes().split("\\|");
				
				if(chartArray.length > 1){
					HashMap<String, String> hierTableMetadataDict = ((MobiContext)mContext.getApplicationContext()).getHierTableMetadataMap();
					hierTableMetadataDict.put(path, table.getAttributes());
					((MobiContext)mContext.getApplicationContext()).setHierTableMetadataMap(hierTableMetadataDict);
					
				}else{
					HashMap<String, String> hierTableMetadataDict = ((MobiContext)mContext.getApplicationContext()).getHierTableMetadataMap();
					String attr = hierTableMetadataDict.get(path);
					table.setAttributes(attr);
				}
				chartArray = table.getAttributes().split("\\|");
				
				String strChart ="";
				for (String string : chartArray) {
					String[] split = string.split(":=:");
					strChart = strChart+split[0]+":=:"+split[1]+"|";
				}
				table.setAttributes(strChart.substring(0, strChart.length()-1));
			}
			
			mCursor.close();
			
		} else 
			sdmLogger.e("parseTableData()", "Cursor is null");
		
	}
	
	/*
	 * Removes the sectioned report parts like table and freecell from the meta data list. 
	 */
	public void removeSectionReportParts(ArrayList<MetaData> metaDataList) {
		// i is stepped back after each removal so the item that shifts into slot i is checked as
		// well.
		if (metaDataList != null) {
			for (int i=0; i<metaDataList.size(); i++) {
				MetaData metaData = metaDataList.get(i);
				if (metaData.isSectionRP()) {
					metaDataList.remove(i);
					i--;
				} 
			}
		}
	}
	
	/*
	 * Removes the sectioned report parts like table and freecell from the report. 
	 */
	private void removeSectionData() {
		
		// Called by parseSectionData before the new section's parts are added, so the parts
		// outside sections stay in the report. i is stepped back after each removal so that the
		// next part is not skipped.
		Report report = document.getReport();
		
		List<FreeCell> fCellList = report.getFreeCells();
		for (int i=0; i<fCellList.size(); i++) {
			FreeCell freeCell = fCellList.get(i);
			if (freeCell.isSectionRP()) {
				report.removeFreeCell(freeCell);
				i--;
			} 
		}
		
		List<Table> tableList = report.getTables();
		for (int i=0; i<tableList.size(); i++) {
			Table table = tableList.get(i);
			if (table.isSectionRP()) {
				report.removeTable(table);
				i--;
			}
		}
	}
	
	/**
	 * Rebuilds section navigation after a reload. With a selection stack, each saved section is
	 * found again in report repId by contentid and name; the name is bound as a parameter, or
	 * tested with IS NULL. Each later section is searched only under the previous match or its
	 * children, and the children of the last match with type 104 or 118 become the cursor. Without
	 * a selection, the current child list is found again by the first child's contentid and the
	 * names.
	 */
	public void resetSectionData(int limit, int repId, int sectionType) {
		
		try {
			Cursor cursor ;
			int size = this.sectionContent.getSelSectionIds().size();
			if (size > 0) {
				// The list is read before reset() installs a new SectionContent, and it then
				// drives the rebuild of selSectionIds.
				List<MetaData> list = this.sectionContent.getSelSectionIds();
				//reset the current section ids and re fetch the data
				reset();
				this.sectionContent.setSectionType(sectionType);
				for (int i = 0; i < list.size(); i++) {	
					String queryString1 = "SELECT * FROM " + DatabaseUtils.sqlEscapeString("report_metadata")+ " WHERE " 
							+ " repId = "+ repId+" AND contentid = " + list.get(i).getContentid() + " AND name";
					
					String[] selectionArgs = null;
					
					if (list.get(i).getName() != null) {
						queryString1 = queryString1 + " = ?";
						selectionArgs = new String[] { list.get(i).getName() };
					} else {
						queryString1 = queryString1 + " IS NULL";
					}
					
					// For the first saved section only the last match is pushed; later sections
					// push every match.
					if (i==0) {
						
						cursor = MobiDbHelper.rawQuerySanitized(database, queryString1, selectionArgs);
						//this is required to add the first section id to selected section ids
						ArrayList<MetaData> metaDataList = getSelectedMetaDataList(cursor, true);
						if (metaDataList.size() > 0)
							this.selSectionIds.add(metaDataList.get(metaDataList.size() - 1));
						
					} else {
						queryString1 = queryString1 + " AND (" + "parent_id IN ( SELECT ID FROM "+DatabaseUtils.sqlEscapeString("report_metadata")+" "+" WHERE parent_id = "
								+ this.selSectionIds.get(this.selSectionIds.size() - 1).getId() + ")" + "  OR parent_id = " + this.selSectionIds.get(this.selSectionIds.size() - 1).getId() + ")";
						
						cursor = MobiDbHelper.rawQuerySanitized(database, queryString1, selectionArgs);
						ArrayList<MetaData> metaDataList = getSelectedMetaDataList(cursor, true);
						
						if (metaDataList.size() > 0) {
							for (int g = 0; g < metaDataList.size(); g++) {
								this.selSectionIds.add(metaDataList.get(g));
							}
						}
						
					}
				}
						
				// The cursor holds the children of the deepest restored section; parseBagChild
				// below turns them into the child list.
				String queryString = "SELECT * FROM " + DatabaseUtils.sqlEscapeString("report_metadata")+ " WHERE parent_id= "
					+ this.selSectionIds.get(this.selSectionIds.size() - 1).getId() + " AND type IN (104,118)";
				
				cursor = database.rawQuery(queryString, null);
					
			} else {
				
				// The query runs before reset() because it reads the old content's child list.
				// reset() then clears the state, and parseBagChild rebuilds it from the result.
				String queryString = "SELECT * FROM " + DatabaseUtils.sqlEscapeString("report_metadata") + " WHERE "
						+ "repId = "+repId+" AND " + "contentid = " + this.sectionContent.getSectionChildList().get(0).getContentid();
				
				Vector<String> args = new Vector<String>();
				
				List<MetaData> list = this.sectionContent.getSectionChildList();
				for (int i = 0; i < list.size(); i++) {
					if (i == 0) {
						queryString = queryString + " AND name IN (";	
						
						if (this.sectionContent.getSectionChildList().get(i).getName() != null) {
							queryString = queryString +  " ? ";
							args.addElement(this.sectionContent.getSectionChildList().get(i).getName());
						} 
						
					} else {
						if (this.sectionContent.getSectionChildList().get(i).getName() != null) {
							queryString = queryString + " , ? "; 
							args.addElement(this.sectionContent.getSectionChildList().get(i).getName());
						} 
						
					}
					if (i == this.sectionContent.getSectionChildList().size() - 1) {
						queryString = queryString + " )";
					}
				}
				
				String[] selectionArgs = null;
				if (args.size() > 0) {
					selectionArgs = new String[args.size()];
					args.toArray(selectionArgs);
				}
				
				cursor = database.rawQuery(queryString, selectionArgs);
				
				//reset the current section ids and refetch the data.
				reset();

				this.sectionContent.setSectionType(sectionType);
				
			}
            // With isSectionRP true, parseBagChild may descend through levels that hold only
            // sections and returns the cursor it ended on, which is closed here.
            cursor = parseBagChild(cursor, true,true);
            if(cursor!=null)
            	cursor.close();
			
		} catch (SQLiteException e) {
			sdmLogger.e("SQLiteException:", e.getMessage());
		}
		
	}
	
	public void setSqLiteDBHandler(SQLiteDBHandler sqLiteDbHelper) {
		this.dbHandler = sqLiteDbHelper;
	}
	
	public void setSqLiteDatabase(SQLiteDatabase database) {
		this.database = database;
	}
	
	/**
	 * Gives each cell a color index of 1 or 2. Hierarchical cells alternate by pidtree depth: the
	 * color holds while the pidtree at that depth repeats and flips when it changes, so 'a/b',
	 * 'a/b', 'a/c' and 'a/d' give 2, 2, 1 and 2. Other cells take 2 on even row indexes and 1 on
	 * odd ones. The state for each depth is kept by report path in the application context, so it
	 * carries over between pages.
	 */
	public Row setColor(Row row, int index, String reportPath){

		int colColor = 1;
		
		HashMap<String, HashMap<Integer, HierColorModel>> colorDictMain = ((MobiContext)mContext.getApplicationContext()).getColorMap();
		HashMap<Integer, HierColorModel> colorDict = colorDictMain.get(reportPath);
		
		if(colorDict == null){
			colorDict = new HashMap<Integer, HierColorModel>();
		}
		
		// Cells are copied, removed, and added back in order so that each one passes through the
		// coloring.
		ArrayList<Cell> cells = new ArrayList<Cell>(row.getCells());
		row.removeCells();
		for (Cell cell : cells) {
			if(cell.isHCell() && cell.getHCellAttr().getPidtree() != null){
				int keyVal = getPidTreeDepth(cell.getHCellAttr().getPidtree());
				
				if(colorDict.containsKey(keyVal)){
					
					String pidTree = cell.getHCellAttr().getPidtree();
					HierColorModel model = colorDict.get(keyVal);
					if(model.getPidTree().equals(pidTree)){
						cell.setColorIndex(model.getColor());
					}else{
						if(model.getColor() == 2)
						{
							cell.setColorIndex((colColor =  1));
							model.setColor(1);
						}
						else{
							cell.setColorIndex((colColor = 2));
							model.setColor(2);
						}
					}
					model.setPidTree(pidTree);
					colorDict.put(keyVal, model);
				}else{
					cell.setColorIndex((colColor = 2));
					HierColorModel model = new HierColorModel();
					model.setColor(colColor);
					model.setPidTree(cell.getHCellAttr().getPidtree());
					colorDict.put(keyVal, model);
				}
				
			}else{
				cell.setColorIndex(((index % 2) == 0)?(colColor = 2):(colColor = 1));
			}
			row.addCell(cell);
		}
		
		colorDictMain.put(reportPath, colorDict);
		
		((MobiContext)mContext.getApplicationContext()).setColorMap(colorDictMain);
		
		return row;
	}
	
	/**
	 * Read by getReportParts to decide whether free cells alone outside sections count as parts.
	 */
	public void setNonMobileDesign(boolean isNonMobileDesign) {
		this.isNonMobileDesign = isNonMobileDesign;
	}
	
	/*
	 * Sets the query offset and limit.
	 */
	public void setQueryLimit(int offset, int limit){
		// Sets the page window for the next table read. queryMetaDataTable replaces the limit on
		// the next parseDB or parseSectionData, and parseDB resets the offset.
		this.queryOffset = offset;
		this.queryLimit = limit;
	}
	
	/**
	 * False at the start of each getReportParts call and set when parseBagChild descends, so
	 * recursive calls replace the child list only while they stay at a type 2 level.
	 */
	private boolean isCalledAgain = false;
	
	/*
	 * Contains the sections that belong to the document
	 */
	private SectionContent sectionContent = new SectionContent();
	
	/**
	 * The current level's selectable children, shared with sectionContent; parseSectionData
	 * indexes into it by position.
	 */
	private List<MetaData> sectionChildList = null;
	
	/*
	 * Maintains the x-position of the parse table while traversing through a dropdown section.
	 */
	private int sectionX = 0;
	
	/*
	 * Maintains the y-position of the parse table while traversing through a dropdown section.
	 */
	private int sectionY = 0;
	
	/*
	 * Contains the id of the current selected section
	 */
	private int sectionId = -1;
	
	/**
	 * Stack of entered sections, shared with sectionContent. The last entry is the section entered
	 * most recently, and going back pops it and restores its parent name.
	 */
	private List<MetaData> selSectionIds = null;
	
	/**
	 * Counted by getMetaDataList and getSelectedMetaDataList, and reset only by getReportParts
	 * before it reads the parts outside sections.
	 */
	private int nonSectionReportPartCount=0;
	
	/**
	 * Set by parseSectionData(-1). getReportParts then walks from each child's parent id instead
	 * of from its id.
	 */
	private boolean isBack = false;
	
	/**
	 * Set through setNonMobileDesign. With it, a report whose parts outside sections are only free
	 * cells is handled as a section-only report.
	 */
	private boolean isNonMobileDesign = false;
	
	/**
	 * Fixed by hasDocVersion in the constructor. It selects the three-column cell layout in
	 * parseTableData, makes getReportParts separate section parts from other parts, and makes
	 * getMetaDataList skip section rows.
	 */
	private boolean hasVersionTable = false;
	
	/**
	 * Read once from the constructor's context. In right-to-left layouts, vertical tables get
	 * mirrored column indexes and reversed cell order.
	 */
	private boolean isRTL;
	
}
