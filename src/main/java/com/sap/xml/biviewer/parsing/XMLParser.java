/*
 * Reads an XML result with one shared pull parser and writes its document, structure, layout,
 * style and table content into a per-document SQLite store, through SQLiteDBHandler or, after
 * setDownloadRequest(true), a DownloadDBHandler. parseXML finds the Result element and hands a
 * successful document element to parseDocumentTag, which opens a transaction and dispatches
 * qualifications, structure and report subtrees down the nested parse methods. Each nested method
 * consumes events up to its own end tag, and the id returned by each insert becomes parent_id of
 * its children. Table, bag and hierarchy parsing share mutable fields, so one instance parses one
 * stream at a time, after its setters are called.
 */
package com.sap.xml.biviewer.parsing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Message;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.DocumentMetadataPrompt;
import com.sap.mobi.data.model.DocumentMetadataReport;
import com.sap.mobi.data.model.ErrorObject;
import com.sap.mobi.data.model.MergeContent;
import com.sap.mobi.data.model.ParsePromptValue;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.data.provider.DownloadDBHandler;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.geo.MapMetaData;
import com.sap.mobi.layout.LayoutConstants;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.AppSQL;
import com.sap.mobi.providers.MobiDbHelper;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
	private static final String TAG = "XMLParser";
	private Context context;
	private SQLiteDBHandler sqLiteDBHandler;
	private SDMLogger sdmLogger;
	private XmlPullParser xmlPullParser;
	/**
	 * Copied from the document element's updatedAt and name attributes by parseDocumentTag and
	 * exposed through the getters.
	 */
	private String instanceTime;
	private String instanceTitle;
	/**
	 * Number of cells in the last row written to a temporary htable; the read-back in
	 * parseTableTag queries that many cell indexes, each becoming one output row.
	 */
	private int count;
	/**
	 * Bound as the column number of every cell written to a temporary htable and advanced by one
	 * after each row, so one source row becomes one column of the temporary table.
	 */
	private int colcount = 0;
	/**
	 * Name of the table block parsed last; the catch blocks of parseXML combine it with documentId
	 * to drop that block's temporary table after a failure.
	 */
	private String currentdbPath = null;
	/**
	 * Set by parseXML; for snapshots parseTableTag enables temporary tables only when docDetail
	 * carries an app version code of at least 11.
	 */
	private boolean isSnapshot = false;
	private String docId = null;
	private DocumentDetail docDetail = null;
	/**
	 * Recomputed for every table; when true and the view is htable, rows go through a temporary
	 * table and are read back transposed.
	 */
	boolean tempTableEnabled = false;
	/**
	 * Handed to the DownloadDBHandler that parseDocumentTag opens for downloads.
	 */
	private String instanceId = null;
	/**
	 * Created only when a temporary htable is set up; while it is non-null, the parseXML failure
	 * paths also drop the temporary table and its index.
	 */
	private AppSQL appsql;
	/**
	 * Document id chosen by parseDocumentTag; it suffixes every temporary table name, as in
	 * table_name + "_" + documentId.
	 */
	private String documentId = "";
	private boolean defaultValueVisited = false;
	private boolean currentValueVisited = false;
	private boolean valuesVisited = false;
	String resultTag = "Result";
	String docInfoTag = "docInfo";
	String reportTag = "report";
	String promptTag = "prompt";
	String defaultValuesTag = "defaultValues";
	String currentValuesTag = "currentValues";
	String valueTag = "value";
	String dependantPromptsTag = "dependantPrompts";
	/**
	 * Pending row spans of the current data table, keyed by column index; each MergeContent keeps
	 * the spanning cell's row values and how many following rows still receive a copy.
	 * parseTableTag replaces the map for each table.
	 */
	private LinkedHashMap<Integer, MergeContent> mergeValues = new LinkedHashMap<Integer, MergeContent>();
	/**
	 * Body rows seen so far in the current table; parseCellTag counts xtable header cells only
	 * while it is 1, and column-span copies take nonHeaderRows - 1 as their row_idx.
	 */
	private int nonHeaderRows = 0;
	/**
	 * Written as hcells in the table metadata; grown by header cells in the first body row of an
	 * xtable, or by header cells read back from a temporary table.
	 */
	private int headerCells = 0;
	/**
	 * Set when a table's name holds ';'-separated score card tags; scContentValues then maps a
	 * zero-based column index, as a string, to the tag for that column.
	 */
	private boolean isScoreCardTable = false;
	/**
	 * Set by parseTableRowTag when a row reaches 333 columns; the table is then stored with type
	 * 114 and its remaining rows are skipped, and a chart parsed while the flag stays set also
	 * falls back to 114.
	 */
	private boolean notSupported = false;
	private ContentValues scContentValues = null;
	/**
	 * When non-empty, replaces the id attribute of the document element as the store's document
	 * id.
	 */
	private String pvDocIdForUpdate = null;
	/**
	 * Chooses the store for every insert: the DownloadDBHandler when true, the SQLiteDBHandler
	 * otherwise.
	 */
	private boolean downloadRequest = false;
	private DownloadDBHandler downloadDBHandler;
	/**
	 * Report id whose rows parseDocumentTag deletes before creating tables; -1 deletes nothing.
	 */
	private int repIdToDelete = -1;
	/**
	 * Set from the document element's parentId attribute only when isOpenDoc is true.
	 */
	private String parentId;
	/**
	 * Slash-joined chain of hcell mid values in the current row; parseTableRowTag resets it per
	 * row and may seed it from a spanning cell's pidtree.
	 */
	private Object parentIdTag;
	/**
	 * isMerged marks a rspan or cspan on a non-hierarchy cell and isHierarchy a row with hcells,
	 * both per table; isHierarchySection is set by a bag's hcell and makes nested blocks count
	 * subTableCount.
	 */
	private boolean isMerged = false;
	private boolean isHierarchySection = false;
	private boolean isHierarchy = false;
	private boolean isOpenDoc = false;
	/**
	 * Set through setAction; parseDocumentTag and parseDocInfo compare it with fixed codes to pick
	 * the document id and the what code.
	 */
	private int action;
	private String errorMsg = null;
	/**
	 * Qualification id to dtype, filled from q elements; parseElementTag falls back to it when an
	 * element has a qid but no dtype.
	 */
	private HashMap<String, String> dTypes = new HashMap<String, String>();
	/**
	 * Keys of the form repId_blockId for dimension elements whose dtype is not String;
	 * parseCellTag marks data cells with those keys as numeric.
	 */
	private List<String> dimTypes = new ArrayList<String>();
	/**
	 * Columns already created per data table name; decides between createTableData for the first
	 * row and alterTableData when a later row is wider.
	 */
	private HashMap<String, Integer> tabColumnCount = new HashMap<String, Integer>();
	/**
	 * Holds a bag's metadata row under the key "-1" until its first child decides its parent and
	 * attributes; removing the key marks the row as inserted.
	 */
	private HashMap<String, ContentValues> bagContentValues = new HashMap<String, ContentValues>();
	/**
	 * Row ids of hierarchy blocks keyed mid_cellid or mpid_cellid; a bag whose hcell names an mpid
	 * looks its parent up here. Cleared when the outermost block of a hierarchy section ends.
	 */
	private HashMap<String, Integer> bagParentIds = new HashMap<String, Integer>();
	/**
	 * mpid_cellid keys for which a type 104 row has already been inserted, so each key gets that
	 * row once.
	 */
	private List<String> mpidList = new ArrayList<String>();
	/**
	 * msectionId and hasParentSection describe the section block currently open; subTableCount
	 * counts blocks opened inside a hierarchy section so the shared ids survive until the
	 * outermost one ends.
	 */
	private int msectionId;
	private boolean hasParentSection;
	private int subTableCount;
	DocumentInformation documentInformation = new DocumentInformation();
	private PromptValue promptValue;
	private ParsePromptValue parsePromptValue = new ParsePromptValue();
	/**
	 * pidtree values whose spanning hierarchy cell setVisibility has already shown; cleared at the
	 * start of each table.
	 */
	LinkedHashMap<String, String> shownTreePaths = new LinkedHashMap<String, String>();
	/**
	 * parseDocumentTag stores documentInformation here before calling parseDocInfo, and
	 * getDocumentInformation reads it back.
	 */
	private DocInfoResult docInfoResult = new DocInfoResult();

	/**
	 * Parses the XML response and populates the SQLite database with its
	 * values.
	 * 
	 * @param context
	 */
	public XMLParser(Context context) {
		super();
		try {
			this.context = context;
			sdmLogger = SDMLogger.getInstance(context);

			// A factory failure is only logged, leaving xmlPullParser null.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			xmlPullParser = factory.newPullParser();
		} catch (XmlPullParserException e) {
			sdmLogger.e("XmlPullParserException", Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	 * Builds one layout row from a le element's anchors and hands it to whichever handler
	 * downloadRequest selects, returning that handler's insert result.
	 */
	private long composeLayout(int repId, String elementid, String hAttachTo,
			String hAttachAnchor, String vAttachTo, String vAttachAnchor,
			int pagebreak, String attributes) {

		ContentValues layoutContentValues = new ContentValues();
		layoutContentValues.put("repId", repId);
		layoutContentValues.put("elementid", elementid);
		layoutContentValues.put("hAttachTo", hAttachTo);
		layoutContentValues.put("hAttachAnchor", hAttachAnchor);
		layoutContentValues.put("vAttachTo", vAttachTo);
		layoutContentValues.put("vAttachAnchor", vAttachAnchor);
		layoutContentValues.put("pagebreak", pagebreak);
		layoutContentValues.put("attributes", attributes);

		if (downloadRequest)
			return downloadDBHandler.insertLayout(layoutContentValues);
		return sqLiteDBHandler.insertLayout(layoutContentValues);
	}

	/**
	 * Inserts one metadata row built by constructMD; callers pass the returned value as parent_id
	 * for the rows nested under it, as parsePageTag and parseReportTag do.
	 */
	private long composeMetaData(int type, int contentid, String name, int x,
			int y, int w, int h, String attributes, long parent_id,
			String path, int repId) {
		if (downloadRequest)
			return downloadDBHandler.insertMetaData(constructMD(type,
					contentid, name, x, y, w, h, attributes, parent_id, path,
					repId));
		return sqLiteDBHandler.insertMetaData(constructMD(type, contentid,
				name, x, y, w, h, attributes, parent_id, path, repId));
	}

	/**
	 * Inserts one structure row; parent_id links it to an earlier structure row or is -1 at the
	 * top, and every call in this class passes -1 as parent_blockid.
	 */
	private long composeStructure(int type, int repId, String blockid,
			String elementid, String elementname, String attributes,
			String content, long parent_id, int parentBlockId) {

		ContentValues structureContentValues = new ContentValues();
		structureContentValues.put("type", type);
		structureContentValues.put("repId", repId);
		structureContentValues.put("blockid", blockid);
		structureContentValues.put("elementid", elementid);
		structureContentValues.put("elementname", elementname);
		structureContentValues.put("attributes", attributes);
		structureContentValues.put("content", content);
		structureContentValues.put("parent_id", parent_id);
		structureContentValues.put("parent_blockid", parentBlockId);

		if (downloadRequest)
			return downloadDBHandler.insertStructure(structureContentValues);
		return sqLiteDBHandler.insertStructure(structureContentValues);
	}

	/**
	 * Only builds the values without inserting, so parseBagTag can hold a bag row and fill in its
	 * parent and attributes later.
	 */
	private ContentValues constructMD(int type, int contentid, String name,
			int x, int y, int w, int h, String attributes, long parent_id,
			String path, int repId) {
		ContentValues mdContentValues = new ContentValues();
		mdContentValues.put("type", type);
		mdContentValues.put("contentid", contentid);
		mdContentValues.put("name", name);
		mdContentValues.put("x", x);
		mdContentValues.put("y", y);
		mdContentValues.put("w", w);
		mdContentValues.put("h", h);
		mdContentValues.put("attributes", attributes);
		mdContentValues.put("parent_id", parent_id);
		mdContentValues.put("path", path);
		mdContentValues.put("repId", repId);
		return mdContentValues;
	}

	/**
	 * Stores one type 167 structure row for each exp child of an axis element, all under parentId
	 * and carrying the axis id and name. Attributes are key:=:value pairs joined by '|', the
	 * encoding used for every attributes column in this class, e.g. formula:=:F|type:=:T|qid:=:Q.
	 */
	private void parseAxisTag(int repId, long parentId)
			throws IOException, XmlPullParserException {
		String axisId = xmlPullParser.getAttributeValue("", "id");
		String axisName = xmlPullParser.getAttributeValue("", "name");

		// The loop stops at the axis end tag or the end of input, leaving the parser on that end
		// tag for the caller's next call to next(); the other subtree loops work the same way.
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT
				|| (next == XmlPullParser.END_TAG
						&& "axis".equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "exp".equals(xmlPullParser.getName())) {
				StringBuilder builder = new StringBuilder();
				builder.append("formula:=:"
						+ xmlPullParser.getAttributeValue("", "formula"));
				builder.append("|type:=:"
						+ xmlPullParser.getAttributeValue("", "type"));
				String qualId = xmlPullParser.getAttributeValue("", "qid");
				if (qualId != null)
					builder.append("|qid:=:" + qualId);
				String regionType = xmlPullParser.getAttributeValue("",
						"regionType");
				if (regionType != null) {
					builder.append("|regionType:=:" + regionType);
				}
				composeStructure(167, repId, "-1", axisId,
						axisName, builder.toString(), "", parentId, -1);
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Reads a bag element: its type 118 metadata row is built now but inserted only when the first
	 * child shows where it belongs. A cell, table or chart child inserts it unchanged and nests
	 * under its id; an hcell child lets parseCellTag add the cell attributes and a hierarchy
	 * parent first.
	 */
	private void parseBagTag(long parentId, int repId)
			throws IOException, XmlPullParserException {
		// Missing attributes end up as the text "null" through string concatenation, while a
		// missing bid, x, y, w or h throws NumberFormatException, which parseXML's catch-all turns
		// into a false result.
		String sid = "sid:=:"
				+ xmlPullParser.getAttributeValue("", "sid");
		String childCount = "|childCount:=:"
				+ xmlPullParser.getAttributeValue("", "childCount");
		String ref = "|ref:=:"
				+ xmlPullParser.getAttributeValue("", "ref");

		// combining all attributes...
		String finalAttrValue = sid + childCount + ref;

		ContentValues bagCV = constructMD(
				118,
				Integer.parseInt(xmlPullParser.getAttributeValue("", "bid")),
				xmlPullParser.getAttributeValue("", "idx"),
				Integer.parseInt(xmlPullParser.getAttributeValue("", "x")),
				Integer.parseInt(xmlPullParser.getAttributeValue("", "y")),
				Integer.parseInt(xmlPullParser.getAttributeValue("", "w")),
				Integer.parseInt(xmlPullParser.getAttributeValue("", "h")),
				finalAttrValue, parentId, "", repId);
		bagContentValues.put("-1", bagCV);
		// Stays 0 until the pending row is inserted; after an hcell it holds the id returned by
		// parseCellTag, which is the bag row when that hcell inserted it.
		long parId = 0;
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT
				|| (next == XmlPullParser.END_TAG && "bag".equals(xmlPullParser
						.getName())))) {
			if (next == XmlPullParser.START_TAG && "cell".equals(xmlPullParser.getName())) {
				// insert bag here...
				if (bagContentValues.containsKey("-1")) {
					if (downloadRequest)
						parId = downloadDBHandler.insertMetaData(bagContentValues
								.get("-1"));
					else
						parId = sqLiteDBHandler.insertMetaData(bagContentValues
								.get("-1"));
					bagContentValues.remove("-1");
				}
				parseCellTag(-1,
						null,
						true,
						parId,
						repId, false);
			} else if (next == XmlPullParser.START_TAG && "hcell".equals(xmlPullParser.getName())) {
				// An hcell stores the cell and may insert the bag row under a hierarchy parent;
				// marking the section makes nested tables and charts count subTableCount, so the
				// shared hierarchy ids survive until the outer block ends.
				parId = parseCellTag(-1, null, true, parId,
						repId, true);
				isHierarchySection = true;
			} else if (next == XmlPullParser.START_TAG && "table".equals(xmlPullParser.getName())) {
				if (bagContentValues.containsKey("-1")) {
					if (downloadRequest)
						parId = downloadDBHandler.insertMetaData(bagContentValues
								.get("-1"));
					else
						parId = sqLiteDBHandler.insertMetaData(bagContentValues
								.get("-1"));
					bagContentValues.remove("-1");
				}
				// The bag row id is passed as both parent and starting row index, and
				// checkRowIndex true makes a transposed htable keep each stored rowindex.
				parseTableTag(parId, repId, parId, true);
			} else if (next == XmlPullParser.START_TAG && "chart".equals(xmlPullParser.getName())) {
				if (bagContentValues.containsKey("-1")) {
					if (downloadRequest)
						parId = downloadDBHandler.insertMetaData(bagContentValues
								.get("-1"));
					else
						parId = sqLiteDBHandler.insertMetaData(bagContentValues
								.get("-1"));
					bagContentValues.remove("-1");
				}
				parseChartTag(parId, repId, parId);
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Stores each img child of bgimages as a background image row for the report.
	 */
	private void parseBgImageTag(int repId)
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT
				|| (next == XmlPullParser.END_TAG && "bgimages"
						.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "img".equals(xmlPullParser.getName())) {
				parseImgTag(repId);
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Reads one cell or hcell element into an attribute string. Free cells and bag cells
	 * (isNormal) are inserted as metadata rows; data table cells only write their column keys into
	 * the row values owned by parseTableRowTag and record any row or column span. Returns
	 * parentId, which hcell handling replaces with the id of a bag row it inserted.
	 */
	private long parseCellTag(int tabletype, ContentValues values,
			boolean isNormal, long parentId, int repId, boolean ishcell) {
		String cellid = xmlPullParser.getAttributeValue("", "id");
		String cidx = xmlPullParser.getAttributeValue("", "cidx");
		String free = xmlPullParser.getAttributeValue("", "free");
		String actiondes = xmlPullParser.getAttributeValue("", "actiondes");
		String actionurl = xmlPullParser.getAttributeValue("", "actionurl");
		String number = xmlPullParser.getAttributeValue("", "num");
		String text = xmlPullParser.getAttributeValue("", "txt");
		String raw = xmlPullParser.getAttributeValue("", "raw");
		String starHyper = xmlPullParser.getAttributeValue("", "sid");
		StringBuilder attributes = new StringBuilder();
		if (starHyper != null)
			attributes.append("sid:=:" + starHyper);
		if (cidx != null)
			attributes.append("|cidx:=:" + cidx);
		if (free != null)
			attributes.append("|free:=:" + free);
		if (actiondes != null) {
			attributes.append("|actiondes:=:" + actiondes);
		}
		if (actionurl != null)
			attributes.append("|actionurl:=:" + actionurl);
		// Hierarchy cells add their member attributes and extend parentIdTag with their mid, so
		// each hcell carries the path of the hcells before it in the row.
		if (ishcell) {
			String sign = xmlPullParser.getAttributeValue("", "sign");
			String indt = xmlPullParser.getAttributeValue("", "indt");
			String mid = xmlPullParser.getAttributeValue("", "mid");
			String mpid = xmlPullParser.getAttributeValue("", "mpid");
			String maid = xmlPullParser.getAttributeValue("", "maid");
			String sidref = xmlPullParser.getAttributeValue("", "sidref");
			if (sign != null)
				attributes.append("|sign:=:" + sign);
			if (indt != null)
				attributes.append("|indt:=:" + indt);
			if (mid != null)
				attributes.append("|mid:=:" + mid);
			if (mpid != null)
				attributes.append("|mpid:=:" + mpid);
			if (maid != null)
				attributes.append("|maid:=:" + maid);
			if (sidref != null)
				attributes.append("|sidref:=:" + sidref);
			// With mids A then B in one row the chain becomes "A/B"; a null mid leaves a null
			// chain null but adds "/null" to an existing one.
			if (parentIdTag == null)
				parentIdTag = mid;
			else
				parentIdTag = parentIdTag + "/" + mid;

			// pidtree is left out for htables that go through a temporary table, because
			// parseTableTag rebuilds the chain from the mid attributes when it reads the columns
			// back.
			if (parentIdTag != null && (tabletype != LayoutConstants.EHTABLE || !tempTableEnabled))
				attributes.append("|pidtree:=:" + parentIdTag);

			// hierarchical table section
			if (bagContentValues.containsKey("-1")) {
				// populate all the blocks and insert into the database here...
				if (mpid != null && !mpid.equals("null")
						&& !hasParentSection) {
					// Reached only from a bag's first hcell while its row is pending. A bag
					// outside a section needs the row id that an earlier hcell stored under
					// mpid_cellid; an absent entry makes intValue() throw.
					String mpidKey = mpid + "_" + cellid;
					int pid = bagParentIds.get(mpidKey).intValue();
					long lastInsertedId;
					// The first bag for a key gets a type 104 row under that parent, and the key
					// is remapped to the new row, so later bags with the same key nest directly
					// under it without another 104 row.
					if (!mpidList.contains(mpidKey)) {
						lastInsertedId = composeMetaData(104, msectionId,
								"", 0, 0, 0, 0, "", pid,
								"", repId);
						mpidList.add(mpidKey);
						bagParentIds
								.put(mpidKey, Integer.parseInt(Long.toString(lastInsertedId)));
					} else {
						lastInsertedId = -1L;
					}
					ContentValues bagCV = bagContentValues.get("-1");
					bagCV.put(
							"parent_id",
							lastInsertedId == -1L ? bagParentIds.get(mpidKey).intValue()
									: lastInsertedId);
					bagCV.put("attributes", attributes.toString());

					if (downloadRequest)
						parentId = downloadDBHandler.insertMetaData(bagCV);
					else {
						parentId = sqLiteDBHandler.insertMetaData(bagCV);
					}
				} else {
					// the bag has no parent member, so it gets no parent section
					hasParentSection = false;
					ContentValues bagCV = bagContentValues.get("-1");
					bagCV.put("attributes", attributes.toString());
					if (downloadRequest)
						parentId = downloadDBHandler.insertMetaData(bagCV);
					else {
						parentId = sqLiteDBHandler.insertMetaData(bagCV);
					}
					// Registering the bag under its own mid_cellid lets child bags that name this
					// mid as their mpid find it.
					bagParentIds.put(mid + "_" + cellid, Integer.parseInt(Long.toString(parentId)));
				}
				// Removing the key ends the pending state, so later hcells of the same bag reuse
				// parentId.
				bagContentValues.remove("-1");
			}
		}
		// Free cells and bag cells become ECELL metadata rows with the cell's own geometry under
		// parentId.
		if (isNormal) { // For Normal Table
			if (number != null)
				attributes.append("|num:=:" + number);
			if (raw != null)
				attributes.append("|raw:=:" + raw);

			composeMetaData(LayoutConstants.ECELL, Integer.parseInt(cellid),
					text, Integer.parseInt(xmlPullParser.getAttributeValue("", "x")),
					Integer.parseInt(xmlPullParser.getAttributeValue("", "y")),
					Integer.parseInt(xmlPullParser.getAttributeValue("", "w")),
					Integer.parseInt(xmlPullParser.getAttributeValue("", "h")),
					attributes.toString(), parentId, "NULL", repId);
			// Records the row an hcell was stored under by its mid_cellid key, keeping the first
			// entry for a key.
			if (ishcell
					&& !bagParentIds.containsKey(xmlPullParser.getAttributeValue("", "mid") + "_" + cellid))
				bagParentIds.put(xmlPullParser.getAttributeValue("", "mid") + "_" + cellid,
						Integer.parseInt(Long.toString(parentId)));
		} else { // For Data Table
			// Data table cells write column_<cidx>_text, _rawVal and _attribute into the supplied
			// row values instead of inserting.
			String rspan = xmlPullParser.getAttributeValue("", "rspan");
			String cspan = xmlPullParser.getAttributeValue("", "cspan");
			String drid = xmlPullParser.getAttributeValue("", "drid");
			String drctx = xmlPullParser.getAttributeValue("", "drctx");
			String hdr = xmlPullParser.getAttributeValue("", "hdr");
			String ftr = xmlPullParser.getAttributeValue("", "ftr");
			String brID = xmlPullParser.getAttributeValue("", "brid");

			// Counts header cells of an xtable while the first body row is parsed: a cell adds its
			// cspan, e.g. 3, or 1 when cspan is absent; cspan 0 adds nothing.
			if (tabletype == LayoutConstants.EXTABLE && nonHeaderRows == 1
					&& Boolean.parseBoolean(hdr)) {
				if (cspan == null) {
					headerCells = headerCells + 1;
				} else {
					int cspanVal = Integer.parseInt(cspan);
					if (cspanVal > 0)
						headerCells = headerCells + cspanVal;
				}
			}
			// Cells in non-String dimension columns, or already flagged num=true, are stored as
			// numeric, and rawVal falls back to the display text when raw is absent.
			if (dimTypes.contains(repId + "_" + cellid)
					|| (number != null && Boolean.parseBoolean(number))) {
				if (raw == null)
					raw = text;
				number = "true";
			}
			if (ftr != null)
				attributes.append("|ftr:=:" + ftr);
			if (number != null)
				attributes.append("|num:=:" + number);
			if (rspan != null)
				attributes.append("|rspan:=:" + rspan);
			if (cspan != null)
				attributes.append("|cspan:=:" + cspan);
			if (hdr != null)
				attributes.append("|hdr:=:" + hdr);

			if (drid != null)
				attributes.append("|drid:=:" + drid);
			if (drctx != null)
				attributes.append("|drctx:=:" + drctx);
			if (brID != null)
				attributes.append("|brid:=:" + brID);
			// Score card tags are keyed by the zero-based column index that parseTableTag derived,
			// so the cell's cidx string must match it exactly.
			if (isScoreCardTable) {
				String value = scContentValues.getAsString(cidx);
				if (value != null)
					attributes.append("|sctags:=:" + value);
			}
			if (cellid != null)
				attributes.append("|id:=:" + cellid);
			// type:=:true marks hierarchy cells for setVisibility and for the temporary table
			// read-back.
			String cellAttributes = attributes.append("|type:=:" + ishcell).toString();

			// cidx is required for data cells; a missing one throws NumberFormatException.
			int columnIndex = Integer.parseInt(cidx);
			// A row span starts a MergeContent holding this row's values and rspan - 1 remaining
			// rows, e.g. rspan 3 leaves 2 copies for parseTableRowTag to emit. The starting cell
			// is visible only in htables; elsewhere ceil(rspan / 2.0) is never 0 for a positive
			// span, so visibility moves to a later copy.
			if (rspan != null && Integer.parseInt(rspan) > 0) {
				if (!ishcell)
					isMerged = true;
				int rowIdx = 0;
				// If the column already had a span, the new one continues that span's row index
				// and replaces the old entry.
				if (mergeValues.containsKey(columnIndex)) {
					rowIdx = mergeValues.get(columnIndex).getRowIndex() + 1;
					mergeValues.remove(columnIndex);
				}
				cellAttributes = cellAttributes + "|row_idx:=:" + rowIdx;
				String rowSpanAttr = cellAttributes + "|visible:=:";
				if (tabletype == LayoutConstants.EHTABLE) {
					rowSpanAttr = rowSpanAttr + "true";
				} else {
					rowSpanAttr = rowSpanAttr + Boolean.toString((int) Math.ceil((Integer
							.parseInt(rspan)) / 2.0) == 0);
				}
				rowSpanAttr = rowSpanAttr + "|start:=:" + Boolean.toString(true);
				values.put("column_" + cidx + "_text", text);
				values.put("column_" + cidx + "_rawVal", raw);
				values.put("column_" + cidx + "_attribute", rowSpanAttr);
				MergeContent mc = new MergeContent(rowIdx,
						Integer.parseInt(rspan) - 1, values);
				mergeValues.put(columnIndex, mc);
			}
			// A column span writes the same text into each covered column, marking the middle one
			// visible and the first and last as start and end. For cspan 4 at cidx 2, columns 2 to
			// 5 are filled and center = ceil(4 / 2.0) - 1 = 1, so column 3 is visible.
			if (cspan != null && Integer.parseInt(cspan) > 0) {
				if (!ishcell)
					isMerged = true;
				// A column with a pending row span also advances that span's row index for this
				// row.
				if (mergeValues.size() > 0
						&& mergeValues.containsKey(columnIndex)) {
					int rowIdx = mergeValues.get(columnIndex).getRowIndex() + 1;
					cellAttributes = cellAttributes + "|row_idx:=:" + rowIdx;
					mergeValues.get(columnIndex).setRowIndex(rowIdx);
				}
				int center = (int) Math.ceil(Integer.parseInt(cspan) / 2.0)
						- 1;
				int lastColumn = Integer.parseInt(cspan) + columnIndex;
				for (int i = columnIndex, j = 0; i < lastColumn; i++, j++) {
					StringBuilder visibleAttr = new StringBuilder(cellAttributes);
					visibleAttr.append("|visible:=:"
							+ Boolean.toString(center == j));

					visibleAttr.append("|row_idx:=:" + (nonHeaderRows - 1));
					if (i == columnIndex)
						visibleAttr.append("|start:=:true");
					else if (i == lastColumn - 1)
						visibleAttr.append("|end:=:true");

					values.put("column_" + i + "_text", text);
					values.put("column_" + i + "_rawVal", raw);
					values.put("column_" + i + "_attribute", visibleAttr.toString());
				}
			}
			// A plain cell fills only its own column, taking the next row index of a span still
			// open in that column.
			if (rspan == null && cspan == null) {
				if (mergeValues.size() > 0
						&& mergeValues.containsKey(columnIndex)) {
					int rowIdx = mergeValues.get(columnIndex).getRowIndex() + 1;
					cellAttributes = cellAttributes + "|row_idx:=:" + rowIdx;
					mergeValues.get(columnIndex).setRowIndex(rowIdx);
				}
				values.put("column_" + cidx + "_text", text);
				values.put("column_" + cidx + "_rawVal", raw);
				values.put("column_" + cidx + "_attribute", cellAttributes);
			}
		}
		return parentId;
	}

	/**
	 * Appends each prop child of chartProperties as key:=:val to the table attributes being built.
	 */
	private void parseChartProperties(StringBuilder attr)
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT
				|| (next == XmlPullParser.END_TAG && "chartProperties"
						.equals(xmlPullParser.getName())))) {
			// process PROP tag here
			if (next == XmlPullParser.START_TAG && "prop".equals(xmlPullParser.getName())) {
				attr.append("|"
						+ xmlPullParser.getAttributeValue("", "key")
						+ ":=:"
						+ xmlPullParser.getAttributeValue("", "val"));
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Stores a chart block: its view selects a type code (114 when unknown), each data child
	 * becomes a one-column row in the table named repId_type_id, and dprop children add chart
	 * properties. The block's metadata row, pointing at that table through path, is written after
	 * the children unless the type is ESECTION.
	 */
	private void parseChartTag(long parId, int repId, long rowindex)
			throws IOException, XmlPullParserException {
		int tabletype;
		String x = xmlPullParser.getAttributeValue("", "x");
		String y = xmlPullParser.getAttributeValue("", "y");
		String w = xmlPullParser.getAttributeValue("", "w");
		String h = xmlPullParser.getAttributeValue("", "h");
		String id = xmlPullParser.getAttributeValue("", "id");

		String view = xmlPullParser.getAttributeValue("", "view");
		String name = xmlPullParser.getAttributeValue("", "name");
		xmlPullParser.getAttributeValue("", "rows");
		xmlPullParser.getAttributeValue("", "wrap");
		String ref = xmlPullParser.getAttributeValue("", "ref");
		if (view.equalsIgnoreCase("chart.pie:pie")
				|| view.equalsIgnoreCase("chart.pie:PIE_2D")) {
			tabletype = 1081;
		} else if (view.equalsIgnoreCase("chart.line:line")
				|| view.equalsIgnoreCase("chart.line:VMIXED")) {
			tabletype = 1101;
		} else if (view.equalsIgnoreCase("chart.column:vertical_bar")
				|| view.equalsIgnoreCase("chart.bar:VGROUPED")) {
			tabletype = 1091;
		} else if (view.equalsIgnoreCase("chart.column:vertical_stacked_bar")
				|| view.equalsIgnoreCase("chart.bar:VSTACKED")) {
			tabletype = 1111;
		} else if (view.equalsIgnoreCase("chart.point:bubble")) {
			tabletype = 1161;
		} else if (view.equalsIgnoreCase("chart.bar:horizontal_stacked_bar")) {
			tabletype = 1171;
		} else if (view.equalsIgnoreCase("chart.bar:horizontal_bar")) {
			tabletype = 1121;
		} else if (view.equalsIgnoreCase("chart.column:combined_bar_line")) {
			tabletype = 1201;
		} else if (view.equalsIgnoreCase("chart.column:dual_combined_bar_line")) {
			tabletype = 1211;
		} else if (view.equalsIgnoreCase("chart.waterfall:waterfall")) {
			tabletype = 1221;
		} else if (view.equalsIgnoreCase("chart.column:dual_bar")) {
			tabletype = 1231;
		} else {
			tabletype = 114;
		}
		// For repId 3, a chart.pie:pie view and id 12 the data table is "3_1081_12".
		String table_name = repId + "_" + tabletype + "_" + id;
		StringBuilder attr = new StringBuilder();

		if (ref != null)
			attr.append("|ref:=:" + ref);

		int blockId = Integer.parseInt(id);
		// If the code equals ESECTION the block is registered as the open section and stored
		// before its children, so nested rows can use it as parent.
		if (tabletype == LayoutConstants.ESECTION) {
			msectionId = blockId;
			hasParentSection = true;

			composeMetaData(tabletype, blockId, name,
					Integer.parseInt(x),
					Integer.parseInt(y),
					Integer.parseInt(w),
					Integer.parseInt(h), attr.toString(), parId,
					"", repId);
		}
		if (isHierarchySection)
			subTableCount = subTableCount + 1;

		// This loop stops only at the chart end tag, where it closes the section and unwinds
		// subTableCount; the hierarchy id maps are cleared only when the outermost block of a
		// hierarchy section ends.
		int next = xmlPullParser.next();
		while (next != XmlPullParser.END_DOCUMENT) {
			if (next == XmlPullParser.END_TAG && "chart".equals(xmlPullParser.getName())) {
				hasParentSection = false;
				if (subTableCount == 0) {
					bagParentIds.clear();
					mpidList.clear();
					isHierarchySection = false;
				} else
					subTableCount = subTableCount - 1;
				break;
			}
			// notSupported still holds the state left by the last table parsed; while it is set,
			// the children are skipped and the chart falls back to type 114.
			if (!notSupported) {
				if (next == XmlPullParser.START_TAG && "data".equals(xmlPullParser.getName())) {
					ContentValues cv = new ContentValues();
					// nextText consumes the data text and its end tag.
					String data = xmlPullParser.nextText();
					cv.put("type", 0);
					cv.put("rowindex", rowindex);
					// The one-column data table is created on the first data child only.
					if (tabColumnCount.get(table_name) == null) {
						if (downloadRequest)
							downloadDBHandler.createTableData(table_name, 1);
						else
							sqLiteDBHandler.createTableData(table_name, 1);
						tabColumnCount.put(table_name, 1);
					}
					cv.put("column_0_text", data);
					if (downloadRequest)
						downloadDBHandler.insertTableData(table_name, cv);
					else
						sqLiteDBHandler.insertTableData(table_name, cv);
				} else if (next == XmlPullParser.START_TAG && "dprop".equals(xmlPullParser.getName())) {
					parseDynamicChartProperties(attr);
				}
			} else {
				tabletype = 114;
			}

			next = xmlPullParser.next();
		}
		if (tabletype != LayoutConstants.ESECTION) {
			composeMetaData(tabletype, blockId, name,
					Integer.parseInt(x),
					Integer.parseInt(y),
					Integer.parseInt(w),
					Integer.parseInt(h), attr.toString(), parId,
					table_name, repId);
		}
	}

	/**
	 * Stores one type 179 structure row per exp child of a clr element; the row content is the clr
	 * val, and elementid is the position given by parseClrMapTag.
	 */
	private void parseClrMapClrTag(int repId, long parId, String elementname,
			String elementid)
					throws IOException, XmlPullParserException {
		String colorval = xmlPullParser.getAttributeValue("", "val");
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "clr"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "exp".equals(xmlPullParser.getName())) {
				StringBuilder builder = new StringBuilder();
				builder.append("formula:=:"
						+ xmlPullParser.getAttributeValue("", "formula"));

				builder.append("|val:=:"
						+ xmlPullParser.getAttributeValue("", "val"));

				String qualifier = xmlPullParser.getAttributeValue("", "qual");
				if (qualifier != null)
					builder.append("|qual:=:" + qualifier);

				composeStructure(179, repId, "-1",
						elementid, xmlPullParser.getName(), builder.toString(),
						colorval, parId, -1);
			}
			next = xmlPullParser.next();
		}
	}

	private void parseClrMapTag(int repId, long parentId)
			throws IOException, XmlPullParserException {

		int next = xmlPullParser.next();
		// elementid counts every pull event inside clrMap, not just clr elements, so the ids given
		// to clr entries increase but need not be consecutive.
		int elementid = 0;
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "clrMap"
				.equals(xmlPullParser.getName())))) {
			elementid = elementid + 1;
			if (next == XmlPullParser.START_TAG && "clr".equals(xmlPullParser.getName())) {
				parseClrMapClrTag(repId, parentId, xmlPullParser.getName(),
						"" + elementid);
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Dispatches the bgimages, styles and drilldefinitions sections of a page dictionary, each
	 * consuming its own subtree.
	 */
	private void parseDictionaryTag(int repId)
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "dictionary"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "bgimages".equals(xmlPullParser.getName())) {
				parseBgImageTag(repId);
			}
			if (next == XmlPullParser.START_TAG && "styles".equals(xmlPullParser.getName())) {
				parseStyleDictTag(repId);
			}
			if (next == XmlPullParser.START_TAG && "drilldefinitions".equals(xmlPullParser.getName())) {
				parseDrillDefDictTag(repId);
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Runs only when no error was recorded and at least one report is listed. It sets the ROO
	 * flags depending on isDocDownloaded, writes the document metadata through the handler for
	 * documentId, and on failure closes and deletes that database.
	 */
	private void parseDocInfo(DocInfoResult docInfoResult) {
		if (getDocumentInformation().getErrorObject() == null
				&& getDocumentInformation().getReportList().size() > 0) {
			if (docInfoResult.isDocDownloaded
					&& getDocumentInformation().getIsROO()) {
				MobiDbUtility.setROO(true);
			} else if (!docInfoResult.isDocDownloaded
					&& getDocumentInformation().getIsROO()) {
				MobiDbUtility.setOnlineDocROO(true);
			}
			sqLiteDBHandler = SQLiteDBHandler.getInstance(context, documentId);

			// When the metadata is written, the what code is chosen: 11 with prompts for action 4,
			// 1 or 6, or for action 0 on an ROO document; otherwise 28 for action 1 or for action
			// 0 on an ROO document; else 12.
			if (sqLiteDBHandler.createDocumentMetadata(getDocumentInformation())) {
				boolean hasPrompts = false;
				if (getDocumentInformation().getPromptList().size() > 0) {
					hasPrompts = true;
				}
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasPrompts", hasPrompts);
				MobiDbUtility.setHasPrompts(bundle.getBoolean("hasPrompts"));
				Message msg = new Message();
				msg.setData(bundle);

				if ((action != 2 && ((getDocumentInformation().getIsROO() && action == 0) || action == 1 || action == 6))
						&& hasPrompts
						|| (action == 4 && hasPrompts)) {
					msg.what = 11;
				} else {
					if (action != 2 && ((getDocumentInformation().getIsROO() && action == 0) || action == 1)) {
						msg.what = 28;
					} else {
						msg.what = 12;
					}
				}
			} else {
				sqLiteDBHandler.closeSQLiteDB();
				sqLiteDBHandler.deleteDB();
			}
		}
	}

	/**
	 * Handles the document element: picks the store's document id, fills documentInformation and
	 * the prompt list from the element's own attributes, writes metadata through parseDocInfo,
	 * then opens the store, starts one transaction and dispatches qualifications, structure and
	 * report children until input ends.
	 */
	private void parseDocumentTag(int repId)
			throws IOException, XmlPullParserException {
		sdmLogger.i("parseDocumentTag()", "Start...");
		// An instance counts as opened in its own right only for actions 3, 38, 6 and 10.
		boolean isInstanceOpen = Boolean
				.parseBoolean(xmlPullParser.getAttributeValue("", "isInstance"))
				&& (getAction() == 3
				|| getAction() == 38
				|| getAction() == 6 || getAction() == 10);

		String docId;
		// Order of precedence: pvDocIdForUpdate, then parentId for an instance that is neither an
		// open-doc nor opened in its own right, then id. For isInstance true, action 1 and
		// isOpenDoc false, parentId is used.
		if (pvDocIdForUpdate != null && !pvDocIdForUpdate.isEmpty()) {
			// documentId taken over from the prompt values is reused for
			// the data, layout and metadata tables
			docId = pvDocIdForUpdate;
		} else {
			if (Boolean.parseBoolean(xmlPullParser.getAttributeValue("", "isInstance"))
					&& !isOpenDoc && !isInstanceOpen)
				docId = xmlPullParser.getAttributeValue("", "parentId");
			else
				docId = xmlPullParser.getAttributeValue("", "id");
		}

		if (isOpenDoc) {
			setParentId(xmlPullParser.getAttributeValue("", "parentId"));
		}
		documentId = docId;
		String timeStamp = xmlPullParser.getAttributeValue("", "updatedAt");
		// For instances, the chosen document id and the instance's own id are recorded together.
		if (Boolean.parseBoolean(xmlPullParser.getAttributeValue("", "isInstance")))
			MobiDbUtility.setInstanceDocId(docId,
					xmlPullParser.getAttributeValue("", "id"));
		setInstanceTime(timeStamp);
		String title = xmlPullParser.getAttributeValue("", "name");
		setInstanceTitle(title);
		xmlPullParser.getAttributeValue("", defaultValuesTag);

		documentInformation.setDocId(xmlPullParser.getAttributeValue("", "id"));
		documentInformation.setDocName(xmlPullParser.getAttributeValue("", "name"));
		documentInformation.setIsROO(Boolean.parseBoolean(xmlPullParser
				.getAttributeValue("", "isROO")));
		documentInformation.setParent(xmlPullParser.getAttributeValue("", "parentId"));
		boolean isPrompts = false;
		// The prompts attribute is required, since an absent one makes equals throw. Any value but
		// "none" marks the document as prompted and builds a PromptValue from this element's
		// attributes.
		if (!xmlPullParser.getAttributeValue("", "prompts").equals("none")) {
			isPrompts = true;
			promptValue = new PromptValue();
			String promptId = xmlPullParser.getAttributeValue("", "id");
			promptValue.setPromptId(promptId);
			String promptName = xmlPullParser.getAttributeValue("", "name");
			promptValue.setPromptName(promptName);
			String valueFormat = xmlPullParser.getAttributeValue("", "valueFormat");
			promptValue.setValueFormat(valueFormat);
			String objectType = xmlPullParser.getAttributeValue("", "objectType");
			promptValue.setObjectType(objectType);
			promptValue.setConstrained(Boolean.parseBoolean(xmlPullParser
					.getAttributeValue("", "isConstrained")));
			promptValue.setAllowMultiValues(Boolean.parseBoolean(xmlPullParser
					.getAttributeValue("", "isAllowMultiValues")));
			promptValue.setAllowRangeValues(Boolean.parseBoolean(xmlPullParser
					.getAttributeValue("", "isAllowRangeValues")));
			promptValue.setOptional(Boolean.parseBoolean(xmlPullParser
					.getAttributeValue("", "isOptional")));
			String hasLov = xmlPullParser.getAttributeValue("", "hasLov");
			promptValue.setHasLov(Boolean.parseBoolean(hasLov));
			promptValue.setHasHierarchicalLov(Boolean.parseBoolean(xmlPullParser
					.getAttributeValue("", "hasHierarchicalLov")));
			promptValue.setIsAnyLevelSelectionSupported(Boolean
					.parseBoolean(xmlPullParser.getAttributeValue("",
							"isAnyLevelSelectionSupported")));

			DocumentMetadataPrompt prompt = new DocumentMetadataPrompt();
			prompt.setPromptId(xmlPullParser.getAttributeValue("", "id"));
			prompt.setPromptName(xmlPullParser.getAttributeValue("", "name"));
			// The prompt value is listed only when objectType is present, while the prompt itself
			// is always added.
			if (promptValue.getObjectType() != null)
				parsePromptValue.getPromptValueList().add(promptValue);
			documentInformation.getPromptList().add(prompt);
		}
		documentInformation.setPromptRequired(isPrompts);
		DocumentMetadataReport report = new DocumentMetadataReport();
		// A report entry is created here only when iDocId is present; parseReportTag adds the
		// others.
		if (xmlPullParser.getAttributeValue("", "iDocId") != null) {
			report.setReportId(Integer.parseInt(xmlPullParser.getAttributeValue(
					"", "iDocId")));
			report.setReportName(xmlPullParser.getAttributeValue("", "name"));
			documentInformation.getReportList().add(report);
		}

		// parseDocInfo sees only what the document element provided, before any report element is
		// read.
		docInfoResult.documentInformation = documentInformation;
		parseDocInfo(docInfoResult);

		// Downloads open a new DownloadDBHandler for this document, instance and report; otherwise
		// the handler returned by getInstance for docId is used.
		if (downloadRequest) {
			downloadDBHandler = new DownloadDBHandler(context, docId,
					instanceId, repId);
			downloadDBHandler.openSqliteDb();
		} else {
			sqLiteDBHandler = SQLiteDBHandler.getInstance(context, docId);
		}
		// Every insert up to the document end tag runs in this transaction; parseTableTag may end
		// and restart it around temporary tables.
		if (downloadRequest)
			downloadDBHandler.beginTransaction();
		else
			sqLiteDBHandler.beginTransaction();
		// Stored rows of the report set through setRepId are deleted before the tables are
		// created.
		if (repIdToDelete != -1) {
			if (downloadRequest)
				downloadDBHandler.deleteRows(repIdToDelete);
			else
				sqLiteDBHandler.deleteRows(repIdToDelete);
		}
		if (downloadRequest)
			downloadDBHandler.createTables();
		else
			sqLiteDBHandler.createTables();
		// A version row pairs the client version string with the server product version.
		ContentValues cv = new ContentValues();
		cv.put("clientVersion", context.getResources().getString(R.string.versionNumber));
		String serverversion = ((MobiContext) context.getApplicationContext())
				.getProductVersion();
		cv.put("serverVersion", serverversion);
		if (downloadRequest)
			downloadDBHandler.insertVersion(cv);
		else {
			sqLiteDBHandler.insertVersion(cv);
		}
		int next = xmlPullParser.next();
		while (next != XmlPullParser.END_DOCUMENT) {
			// The transaction ends at the document end tag, but the loop keeps reading until the
			// end of input.
			if (next == XmlPullParser.END_TAG
					&& "document".equals(xmlPullParser.getName())) {
				if (downloadRequest)
					downloadDBHandler.endTransaction();
				else
					sqLiteDBHandler.endTransaction();
			}
			// the content of ROO documents is not stored on download
			if (!(downloadRequest && documentInformation.getIsROO())) {
				if (next == XmlPullParser.START_TAG && "qualifications".equals(xmlPullParser.getName())) {
					parseQualificationsTag();
				}
				if (next == XmlPullParser.START_TAG && "structure".equals(xmlPullParser.getName())) {
					parseStructureTag();
				}
				if (next == XmlPullParser.START_TAG && "report".equals(xmlPullParser.getName())) {
					parseReportTag();
				}
			}
			next = xmlPullParser.next();
		}
		sdmLogger.i("parseDocumentTag()", "End...");
	}

	private void parseDrillDefDictTag(int repId)
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "drilldefinitions"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "drill".equals(xmlPullParser.getName())) {
				parseDrillTag(repId);
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Copies a drillpath's attributes into the row; to and frm go to the toObj and frmObj columns.
	 */
	private void parseDrillPathTag(ContentValues cv) {
		cv.put("dir", xmlPullParser.getAttributeValue("", "dir"));
		cv.put("toObj", xmlPullParser.getAttributeValue("", "to"));
		cv.put("frmObj", xmlPullParser.getAttributeValue("", "frm"));
		cv.put("hcap", xmlPullParser.getAttributeValue("", "hcap"));
		cv.put("hid", xmlPullParser.getAttributeValue("", "hid"));
	}

	/**
	 * Stores one drill definition row per drillpath child, each repeating the drill's id and pid;
	 * both must be integers or parseInt throws.
	 */
	private void parseDrillTag(int repId)
			throws IOException, XmlPullParserException {
		String drid = xmlPullParser.getAttributeValue("", "id");
		String grpid = xmlPullParser.getAttributeValue("", "pid");
		int next = xmlPullParser.next();
		while (!((next == XmlPullParser.END_DOCUMENT) || (next == XmlPullParser.END_TAG && "drill"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "drillpath".equals(xmlPullParser.getName())) {
				ContentValues cv = new ContentValues();
				cv.put("id", Integer.parseInt(drid));
				cv.put("pid", Integer.parseInt(grpid));

				parseDrillPathTag(cv);
				cv.put("repId", repId);

				if (downloadRequest)
					downloadDBHandler.insertDrillDef(cv);
				else
					sqLiteDBHandler.insertDrillDef(cv);
			}
			next = xmlPullParser.next();

		}
	}

	/**
	 * Reads the dprop text as JSON and appends each key of its properties object as |key:=:value,
	 * e.g. {"properties":{"a":"1"}} adds |a:=:1. Invalid JSON is only logged and adds nothing.
	 */
	private void parseDynamicChartProperties(StringBuilder attr)
			throws IOException, XmlPullParserException {
		String propertiesJSON = xmlPullParser.nextText();
		JSONObject propJson = null;
		try {
			JSONObject chartDetail = new JSONObject(propertiesJSON);
			propJson = chartDetail.optJSONObject("properties");

		} catch (JSONException e) {
			sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
		// processes properties JSON to extract property keys and values
		if ((propertiesJSON != null) && (propJson != null)) {
			Iterator<String> keys = propJson.keys();

			while (keys.hasNext()) {
				String key = keys.next();
				attr.append("|" + key + ":=:" + propJson.optString(key));
			}
		}
	}

	/**
	 * Stores an element (or e) as a type 160 structure row under parentId and recurses into nested
	 * elements, whose rows use this row's id as parent. Filter children are attached to parentId
	 * instead.
	 */
	private void parseElementTag(int repId, long parentId)
			throws IOException, XmlPullParserException {
		String structureid = xmlPullParser.getAttributeValue("", "bid");
		String structurename = xmlPullParser.getAttributeValue("", "name");

		StringBuilder builder = new StringBuilder();
		builder.append("type:=:"
				+ xmlPullParser.getAttributeValue("", "type"));

		// With a qid, qtype must be present whenever a dtype is found, since it is compared with
		// equals. For qid Q1 without dtype, dTypes mapping Q1 to Numeric and qtype DIMENSION, the
		// attributes gain |dtype:=:Numeric and repId_bid joins dimTypes.
		String qualId = xmlPullParser.getAttributeValue("", "qid");
		if (qualId != null) {
			String qualType = xmlPullParser.getAttributeValue("", "qtype");

			String qualdtype = xmlPullParser.getAttributeValue("", "dtype");

			if (qualdtype == null)
				qualdtype = dTypes.get(qualId);

			if (qualdtype != null && (qualType.equals("DIMENSION"))) {
				builder.append("|dtype:=:" + qualdtype);
				if (!qualdtype.equals("String"))
					dimTypes.add(repId + "_" + structureid);
			}

			builder.append("|qid:=:" + qualId);
			builder.append("|qname:=:"
					+ xmlPullParser.getAttributeValue("", "qname"));
			builder.append("|qtype:=:" + qualType);
		}
		String formula = xmlPullParser.getAttributeValue("", "formula");
		if (formula != null)
			builder.append("|formula:=:" + formula);

		long idlong = composeStructure(160, repId, structureid, "",
				structurename, builder.toString(), "", parentId, -1);

		int next = xmlPullParser.next();
		// The loop ends at the first element or e end tag; nested elements consume their own end
		// tags in the recursive call, so the one reached here closes this element.
		while (!(next == XmlPullParser.END_DOCUMENT
				|| (next == XmlPullParser.END_TAG && ("element".equals(xmlPullParser
						.getName()) || "e".equals(xmlPullParser.getName()))))) {

			if (next == XmlPullParser.START_TAG && ("element".equals(xmlPullParser.getName())
					|| "e".equals(xmlPullParser.getName()))) {
				parseElementTag(repId, idlong);
			} else if (next == XmlPullParser.START_TAG && "props".equals(xmlPullParser.getName())) {
				parsePropsTag(repId, idlong);
			} else if (next == XmlPullParser.START_TAG && "prop".equals(xmlPullParser.getName())) {
				parsePropTag(repId, idlong);
			} else if (next == XmlPullParser.START_TAG && "axis".equals(xmlPullParser.getName())) {
				parseAxisTag(repId, idlong);
			} else if (next == XmlPullParser.START_TAG && "filternode".equals(xmlPullParser.getName())) {
				parseFilterElementTag(repId, structureid, parentId);
			} else if (next == XmlPullParser.START_TAG && "filterelement".equals(xmlPullParser.getName())) {
				parseFilterTag(repId, structureid, parentId);
			} else if (next == XmlPullParser.START_TAG && "clrMap".equals(xmlPullParser.getName())) {
				parseClrMapTag(repId, idlong);
			} else if (next == XmlPullParser.START_TAG && "sprop".equals(xmlPullParser.getName())) {
				parseSpropTag(repId, idlong);
			}

			next = xmlPullParser.next();
		}
	}

	/**
	 * Stores each filterelement inside a filternode with the same block id and parent.
	 */
	private void parseFilterElementTag(int repId, String blockId, long parentId)
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "filternode"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG
					&& "filterelement".equals(xmlPullParser.getName())) {
				parseFilterTag(repId, blockId, parentId);
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Stores a filter as a type 169 row and each value child as a type 170 row under it, with
	 * content value&&rowindex, e.g. France&&3. Missing attributes are written as the text "null".
	 */
	private void parseFilterTag(int repId, String blockId, long parentId)
			throws IOException, XmlPullParserException {
		StringBuilder temp = new StringBuilder();

		String elementId = xmlPullParser.getAttributeValue("", "id");
		String id = "id:=:"
				+ xmlPullParser.getAttributeValue("", "id");
		String name = "|name:=:"
				+ xmlPullParser.getAttributeValue("", "name");
		String operator = "|operator:=:"
				+ xmlPullParser.getAttributeValue("", "operator");
		String customId = "|customId:=:"
				+ xmlPullParser.getAttributeValue("", "customId");
		String customType = "|customType:=:"
				+ xmlPullParser.getAttributeValue("", "customType");

		temp.append(id).append(name).append(operator).append(customId)
		.append(customType);
		long lastInsertedId = composeStructure(169, repId,
				blockId, elementId, "", temp.toString(), "",
				parentId, -1);
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "filterelement"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "value".equals(xmlPullParser.getName())) {
				String rowIndex = xmlPullParser.getAttributeValue("", "rowindex");
				String valueData = xmlPullParser.nextText();
				temp = new StringBuilder();
				temp.append(valueData + "&&" + rowIndex);
				composeStructure(170, repId, blockId,
						"", "", "", temp.toString(),
						lastInsertedId, -1);
			}

			next = xmlPullParser.next();
		}
	}

	/**
	 * Stores an input form as a top-level type 161 row and attaches its objects, widgets and
	 * targets to that row; the form id is also passed to objects for their static filters.
	 */
	private void parseFormTag(int repId)
			throws IOException, XmlPullParserException {
		String form_id = xmlPullParser.getAttributeValue("", "id");
		String idx = "idx:=:"
				+ xmlPullParser.getAttributeValue("", "idx");
		String lbl = "|lbl:=:"
				+ xmlPullParser.getAttributeValue("", "lbl");
		String op = "|op:=:"
				+ xmlPullParser.getAttributeValue("", "op");
		String rlov = "|rlov:=:"
				+ xmlPullParser.getAttributeValue("", "rlov");
		String blockId = "|blockId:=:"
				+ xmlPullParser.getAttributeValue("", "blockId");

		StringBuilder attr = new StringBuilder();
		attr.append(idx).append(lbl).append(op).append(rlov).append(blockId);
		long lastInsertedId = composeStructure(161, repId, "-1",
				form_id, "", attr.toString(), "", -1L, -1);

		int next = xmlPullParser.next();

		while (!((next == XmlPullParser.END_DOCUMENT) || (next == XmlPullParser.END_TAG && "form"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "object".equals(xmlPullParser.getName())) {
				parseObjectTag(repId, lastInsertedId, form_id);
			} else if (next == XmlPullParser.START_TAG && "widget".equals(xmlPullParser.getName())) {
				parseWidgetTag(repId, lastInsertedId);
			} else if (next == XmlPullParser.START_TAG && "targets".equals(xmlPullParser.getName())) {
				parseTargetsTag(repId, lastInsertedId);
			}

			next = xmlPullParser.next();

		}
	}

	/**
	 * A missing or non-numeric id throws NumberFormatException.
	 */
	private void parseImgTag(int repId) {

		ContentValues cv = new ContentValues();
		cv.put("id",
				Integer.parseInt(xmlPullParser.getAttributeValue("", "id")));
		cv.put("val", xmlPullParser.getAttributeValue("", "val"));
		cv.put("repId", repId);

		if (downloadRequest)
			downloadDBHandler.insertBgImages(cv);
		else
			sqLiteDBHandler.insertBgImages(cv);
	}

	private void parseInputFormsTag(int repId)
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();
		while (!((next == XmlPullParser.END_DOCUMENT) || (next == XmlPullParser.END_TAG && "inputforms"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "form".equals(xmlPullParser.getName())) {
				parseFormTag(repId);
			}
			next = xmlPullParser.next();

		}
	}

	/**
	 * Maps a le element to a layout row; only newPg equal to "true" sets pagebreak 1.
	 */
	private void parseLETag(int repId) {
		String layoutid = xmlPullParser.getAttributeValue("", "id");
		String vAttBid = xmlPullParser
				.getAttributeValue("", "vAttBid");
		String vAttBidAnchor = xmlPullParser.getAttributeValue("",
				"vAttBidAnchor");
		String hAttBid = xmlPullParser
				.getAttributeValue("", "hAttBid");
		String hAttBidAnchor = xmlPullParser.getAttributeValue("",
				"hAttBidAnchor");
		String newpage = xmlPullParser.getAttributeValue("", "newPg");
		composeLayout(repId, layoutid, hAttBid, hAttBidAnchor, vAttBid,
				vAttBidAnchor, (newpage != null && newpage.equals("true")) ? 1
						: 0, /* attributes */"");
	}

	private void parseLayoutTag(int repId)
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "layout"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "le".equals(xmlPullParser.getName())) {
				parseLETag(repId);
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Stores chart legend settings as a type 176 row; its vis attribute becomes the row content.
	 */
	private void parseLegendTag(int repId, long parentId, String strblckid) {
		StringBuilder attr = new StringBuilder();
		String vAlign = "vAlign:=:"
				+ xmlPullParser.getAttributeValue("", "vAlign");
		String hAlign = "|hAlign:=:"
				+ xmlPullParser.getAttributeValue("", "hAlign");
		String loc = "|loc:=:"
				+ xmlPullParser.getAttributeValue("", "loc");
		String hierarchy = "|hierarchy:=:"
				+ xmlPullParser.getAttributeValue("", "hierarchy");
		String ori = "|ori:=:"
				+ xmlPullParser.getAttributeValue("", "ori");
		attr.append(vAlign).append(hAlign).append(loc).append(hierarchy)
		.append(ori);

		composeStructure(176, repId, "-1", strblckid,
				"", attr.toString(), xmlPullParser.getAttributeValue(
						"", "vis"), parentId, -1);
	}

	/**
	 * Same shape as the legend row, stored as type 177 for the legend title.
	 */
	private void parseLegendTitleTag(int repId, long parentId, String strblckid) {
		StringBuilder attr = new StringBuilder();
		String val = "val:=:"
				+ xmlPullParser.getAttributeValue("", "val");
		String vAlign = "|vAlign:=:"
				+ xmlPullParser.getAttributeValue("", "vAlign");
		String hAlign = "|hAlign:=:"
				+ xmlPullParser.getAttributeValue("", "hAlign");
		String ori = "|ori:=:"
				+ xmlPullParser.getAttributeValue("", "ori");
		attr.append(val).append(vAlign).append(hAlign).append(ori);

		composeStructure(177, repId, "-1", strblckid,
				"", attr.toString(), xmlPullParser.getAttributeValue(
						"", "vis"), parentId, -1);
	}

	/**
	 * Stores an input form object as a type 165 row. A selval adds a type 166 body target with
	 * block id "999" and, through parseStaticLovSelvalue, a top-level filter whose value is the
	 * selval.
	 */
	private void parseObjectTag(int repId, long parId, String idvalue) {

		String id = xmlPullParser.getAttributeValue("", "id");
		String text = xmlPullParser.getAttributeValue("", "name");
		String selval = xmlPullParser.getAttributeValue("", "selval");
		StringBuilder builder = new StringBuilder();

		builder.append("qual:=:"
				+ xmlPullParser.getAttributeValue("", "qual"));
		builder.append("|type:=:"
				+ xmlPullParser.getAttributeValue("", "type"));
		builder.append("|var:=:"
				+ xmlPullParser.getAttributeValue("", "var"));
		if (selval != null)
			builder.append("|selval:=:" + selval);

		composeStructure(165, repId,
				"-1", id, text, builder.toString(),
				"", parId, -1);
		if (selval != null) {
			String bididx = xmlPullParser.getAttributeValue("", "id");
			StringBuilder attributes = new StringBuilder();
			attributes.append("type:=:" + "body");
			composeStructure(166, repId, "999", bididx,
					"", attributes.toString(), "", parId, -1);
			parseStaticLovSelvalue(repId, "-1", -1L,
					selval, id, text, idvalue);
		}
	}

	/**
	 * Stores a page as a type 102 row under the report row, with w and h required, and attaches
	 * its free cells, tables and charts to that row. Tables and charts here start at row index 1,
	 * and checkRowIndex false numbers transposed rows sequentially.
	 */
	private void parsePageTag(int repId, long parId)
			throws IOException, XmlPullParserException {
		String pageId = xmlPullParser.getAttributeValue("", "num");
		StringBuilder temp = new StringBuilder();
		String num = "num:=:" + pageId;
		String last = "|last:=:"
				+ xmlPullParser.getAttributeValue("", "last");
		String rfdate = "|rfdate:=:"
				+ xmlPullParser.getAttributeValue("", "rfdate");
		String stkn = "|stkn:=:"
				+ xmlPullParser.getAttributeValue("", "stkn");
		temp.append(num).append(last).append(rfdate).append(stkn);
		long lastInsertedId = composeMetaData(
				102, Integer.parseInt(pageId), "", 0, 0,
				Integer.parseInt(xmlPullParser.getAttributeValue("", "w")),
				Integer.parseInt(xmlPullParser.getAttributeValue("", "h")),
				temp.toString(), parId, "", repId);
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "page"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "dictionary".equals(xmlPullParser.getName())) {
				parseDictionaryTag(repId);
			}
			if (next == XmlPullParser.START_TAG && "layout".equals(xmlPullParser.getName()))
				parseLayoutTag(repId);
			if (next == XmlPullParser.START_TAG && "cell".equals(xmlPullParser.getName()))
				parseCellTag(
						-1,
						null,
						true,
						lastInsertedId,
						repId, false);
			if (next == XmlPullParser.START_TAG && "table".equals(xmlPullParser.getName()))
				parseTableTag(lastInsertedId, repId, 1L, false);
			if (next == XmlPullParser.START_TAG && "chart".equals(xmlPullParser.getName()))
				parseChartTag(lastInsertedId, repId, 1L);
			next = xmlPullParser.next();
		}
	}

	/**
	 * Accepts either a type or typ attribute for the zone type. The zone is a top-level type 159
	 * row carrying the report's link and visited values, and its elements nest under it.
	 */
	private void parsePageZoneTag(int repId, String tlname, String tlvisibile)
			throws IOException, XmlPullParserException {
		String pageId = xmlPullParser.getAttributeValue("", "bid");
		String type;
		if (xmlPullParser.getAttributeValue("", "type") != null)
			type = "type";
		else
			type = "typ";
		String ptype = xmlPullParser.getAttributeValue("", type);
		StringBuilder temp = new StringBuilder();
		temp.append("type:=:" + ptype);
		if (tlname != null)
			temp.append("|link:=:" + tlname);
		if (tlvisibile != null)
			temp.append("|visited:=:" + tlvisibile);
		long lastInsertedId = composeStructure(159, repId, pageId,
				"", "", temp.toString(), "",
				-1L, -1);
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && ("pzone"
				.equals(xmlPullParser.getName()) || "pagezone".equals(xmlPullParser
						.getName()))))) {

			if (next == XmlPullParser.START_TAG && ("element".equals(xmlPullParser.getName())
					|| "e".equals(xmlPullParser.getName()))) {
				parseElementTag(repId, lastInsertedId);
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Stores a prop as a type 168 row whose content is its name, or its val when name is absent.
	 */
	private void parsePropTag(int repId, long parId) {
		String structid = xmlPullParser.getAttributeValue("", "id");
		String childid = xmlPullParser.getAttributeValue("", "name");
		if (childid == null)
			childid = xmlPullParser.getAttributeValue("", "val");
		composeStructure(168, repId, "-1", structid,
				"", "", childid, parId, -1);
	}

	/**
	 * Axis titles share this shape; the element name, such as xaxistitle, is stored as elementid.
	 */
	private void parsePropsAxisTitleTag(int repId, long parId, String strblckid) {
		StringBuilder attr = new StringBuilder();
		String Val = "val:=:"
				+ xmlPullParser.getAttributeValue("", "val");
		String lbl = "|lbl:=:"
				+ xmlPullParser.getAttributeValue("", "lbl");
		attr.append(Val).append(lbl);
		composeStructure(171, repId, "-1", strblckid,
				"", attr.toString(), xmlPullParser.getAttributeValue(
						"", "vis"), parId, -1);
	}

	/**
	 * Dispatches chart property children by element name, passing that name as the stored element
	 * id.
	 */
	private void parsePropsTag(int repId, long parentId)
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();

		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "props"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG
					&& ("xaxistitle".equals(xmlPullParser.getName())
							|| "yaxistitle".equals(xmlPullParser.getName()) || "yaxis2title"
							.equals(xmlPullParser.getName()))) {
				parsePropsAxisTitleTag(repId, parentId, xmlPullParser.getName());
			} else if (next == XmlPullParser.START_TAG && "yaxis".equals(xmlPullParser.getName())) {
				parsePropsYAxisTag(repId, parentId, xmlPullParser.getName());
			} else if (next == XmlPullParser.START_TAG && "yaxis2".equals(xmlPullParser.getName())) {
				parsePropsYAxis2Tag(repId, parentId, xmlPullParser.getName());
			} else if (next == XmlPullParser.START_TAG && "xaxis".equals(xmlPullParser.getName())) {
				parsePropsXAxisTag(repId, parentId, xmlPullParser.getName());
			} else if (next == XmlPullParser.START_TAG && "roottitle".equals(xmlPullParser.getName())) {
				parseRootTitleTag(repId, parentId, xmlPullParser.getName());
			} else if (next == XmlPullParser.START_TAG && "root".equals(xmlPullParser.getName())) {
				parseRootTag(repId, parentId);
			} else if (next == XmlPullParser.START_TAG && "legend".equals(xmlPullParser.getName())) {
				parseLegendTag(repId, parentId, xmlPullParser.getName());
			} else if (next == XmlPullParser.START_TAG && "legendtitle".equals(xmlPullParser.getName())) {
				parseLegendTitleTag(repId, parentId, xmlPullParser.getName());
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Stores x axis settings as a type 173 row; vis appears both in the attributes and as the row
	 * content.
	 */
	private void parsePropsXAxisTag(int repId, long parId, String strblckid) {
		StringBuilder attr = new StringBuilder();
		String rev = "rev:=:"
				+ xmlPullParser.getAttributeValue("", "rev");
		String gridcolor = "|gridcolor:=:"
				+ xmlPullParser.getAttributeValue("", "gridcolor");
		String showlbl = "|showlbl:=:"
				+ xmlPullParser.getAttributeValue("", "showlbl");
		String gridbkcolor = "|gridbkcolor:=:"
				+ xmlPullParser.getAttributeValue("", "gridbkcolor");
		String color = "|color:=:"
				+ xmlPullParser.getAttributeValue("", "color");
		String showlblori = "|showlblori:=:"
				+ xmlPullParser.getAttributeValue("", "showlblori");
		String disp = "|disp:=:"
				+ xmlPullParser.getAttributeValue("", "disp");
		String vis = "|vis:=:"
				+ xmlPullParser.getAttributeValue("", "vis");
		String scalemax = "|scalemax:=:"
				+ xmlPullParser.getAttributeValue("", "scalemax");
		String scalemin = "|scalemin:=:"
				+ xmlPullParser.getAttributeValue("", "scalemin");

		attr.append(rev).append(gridcolor).append(showlbl).append(gridbkcolor)
		.append(color).append(showlblori).append(disp).append(vis)
		.append(scalemax).append(scalemin);

		composeStructure(173, repId, "-1", strblckid,
				"", attr.toString(), xmlPullParser.getAttributeValue(
						"", "vis"), parId, -1);
	}

	/**
	 * Same fields as the primary y axis, stored as type 180 instead of 172.
	 */
	private void parsePropsYAxis2Tag(int repId, long parId, String strblckid) {
		StringBuilder attr = new StringBuilder();
		String scale = "scale:=:"
				+ xmlPullParser.getAttributeValue("", "scale");
		String scalemax = "|scalemax:=:"
				+ xmlPullParser.getAttributeValue("", "scalemax");
		String showlbl = "|showlbl:=:"
				+ xmlPullParser.getAttributeValue("", "showlbl");
		String scaleround = "|scaleround:=:"
				+ xmlPullParser.getAttributeValue("", "scaleround");
		String color = "|color:=:"
				+ xmlPullParser.getAttributeValue("", "color");
		String showlblori = "|showlblori:=:"
				+ xmlPullParser.getAttributeValue("", "showlblori");
		String disp = "|disp:=:"
				+ xmlPullParser.getAttributeValue("", "disp");
		String vis = "|vis:=:"
				+ xmlPullParser.getAttributeValue("", "vis");
		String scalemin = "|scalemin:=:"
				+ xmlPullParser.getAttributeValue("", "scalemin");
		String stackstate = "|stackedState:=:"
				+ xmlPullParser.getAttributeValue("", "stackedState");

		attr.append(scale).append(scalemax).append(showlbl).append(scaleround)
		.append(color).append(showlblori).append(disp).append(vis)
		.append(scalemin).append(stackstate);

		composeStructure(180, repId, "-1", strblckid,
				"", attr.toString(), xmlPullParser.getAttributeValue(
						"", "vis"), parId, -1);
	}

	/**
	 * Stores primary y axis settings as a type 172 row, with vis again as the row content.
	 */
	private void parsePropsYAxisTag(int repId, long parId, String strblckid) {
		StringBuilder attr = new StringBuilder();
		String scale = "scale:=:"
				+ xmlPullParser.getAttributeValue("", "scale");
		String scalemax = "|scalemax:=:"
				+ xmlPullParser.getAttributeValue("", "scalemax");
		String showlbl = "|showlbl:=:"
				+ xmlPullParser.getAttributeValue("", "showlbl");
		String scaleround = "|scaleround:=:"
				+ xmlPullParser.getAttributeValue("", "scaleround");
		String color = "|color:=:"
				+ xmlPullParser.getAttributeValue("", "color");
		String showlblori = "|showlblori:=:"
				+ xmlPullParser.getAttributeValue("", "showlblori");
		String disp = "|disp:=:"
				+ xmlPullParser.getAttributeValue("", "disp");
		String vis = "|vis:=:"
				+ xmlPullParser.getAttributeValue("", "vis");
		String scalemin = "|scalemin:=:"
				+ xmlPullParser.getAttributeValue("", "scalemin");
		String stackstate = "|stackedState:=:"
				+ xmlPullParser.getAttributeValue("", "stackedState");
		attr.append(scale).append(scalemax).append(showlbl).append(scaleround)
		.append(color).append(showlblori).append(disp).append(vis)
		.append(scalemin).append(stackstate);

		composeStructure(172, repId, "-1", strblckid,
				"", attr.toString(), xmlPullParser.getAttributeValue(
						"", "vis"), parId, -1);
	}

	/**
	 * Stores a qualification and remembers its dtype by id for later element lookups; isVariable
	 * is stored as 1 or 0.
	 */
	private void parseQualificationTag() {
		ContentValues contentValues = new ContentValues();
		String id = xmlPullParser.getAttributeValue("", "id");
		contentValues.put("id", id);
		contentValues.put("name",
				xmlPullParser.getAttributeValue("", "name"));
		contentValues.put("type",
				xmlPullParser.getAttributeValue("", "type"));
		String dtype = xmlPullParser
				.getAttributeValue("", "dtype");
		contentValues.put("formula",
				xmlPullParser.getAttributeValue("", "formula"));
		contentValues.put("isVariable",
				Boolean.parseBoolean(xmlPullParser.getAttributeValue("",
						"isVariable")) ? 1 : 0);

		if (id != null && dtype != null)
			dTypes.put(id, dtype);
		if (downloadRequest)
			downloadDBHandler.insertQualifInfo(contentValues);
		else
			sqLiteDBHandler.insertQualifInfo(contentValues);
	}

	private void parseQualificationsTag()
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "qualifications"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "q".equals(xmlPullParser.getName())) {
				parseQualificationTag();
			}
			next = xmlPullParser.next();
		}

	}

	/**
	 * Dispatches a report's structure children; filters found directly here get block id "-1" and
	 * no parent.
	 */
	private void parseReportStructureTag(int repId, String tlname,
			String tlvisibile)
					throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();
		while (!((next == XmlPullParser.END_DOCUMENT) || (next == XmlPullParser.END_TAG && "report"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "inputforms".equals(xmlPullParser.getName())) {
				// <inputforms>
				parseInputFormsTag(repId);
			} else if (next == XmlPullParser.START_TAG && ("pzone".equals(xmlPullParser.getName())
					|| "pagezone".equals(xmlPullParser.getName()))) {
				parsePageZoneTag(repId, tlname, tlvisibile);
			} else if (next == XmlPullParser.START_TAG
					&& "filternode".equals(xmlPullParser.getName())) {
				parseFilterElementTag(repId, "-1", -1L);
			} else if (next == XmlPullParser.START_TAG && "filterelement".equals(xmlPullParser.getName())) {
				parseFilterTag(repId, "-1", -1L);
			}
			next = xmlPullParser.next();
		}

	}

	/**
	 * Reports without an id are skipped together with their pages. An existing metadata row for
	 * the report is reused; otherwise a type 101 row is inserted, and that id parents every page.
	 */
	private void parseReportTag()
			throws IOException, XmlPullParserException {
		// <report>
		if (xmlPullParser.getAttributeValue("", "id") != null) {
			int reportId = Integer.parseInt(xmlPullParser.getAttributeValue(
					"", "id"));
			String reportName = xmlPullParser.getAttributeValue("", "name");
			DocumentMetadataReport report = new DocumentMetadataReport();
			report.setReportId(reportId);
			report.setReportName(reportName);
			documentInformation.getReportList().add(report);
			String drilldef = xmlPullParser.getAttributeValue("", "isDrillActive");
			StringBuilder builder = new StringBuilder();
			builder.append("isDrillActive:=:" + drilldef);

			long number = -1;

			if (downloadRequest)
				number = downloadDBHandler.isReportExisting(reportId);
			else
				number = sqLiteDBHandler.isReportExisting(reportId);

			if (number == -1)
				number = composeMetaData(101, reportId,
						reportName, 0, 0, 0, 0, builder.toString(),
						-1L, "", reportId);
			int next = xmlPullParser.next();
			while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "report"
					.equals(xmlPullParser.getName())))) {
				if (next == XmlPullParser.START_TAG && "page".equals(xmlPullParser.getName())) {
					parsePageTag(reportId, number);
				}
				next = xmlPullParser.next();
			}
		}

	}

	/**
	 * Stores the chart root as a type 175 row with element id "plt"; the content joins the plt,
	 * pltprimary, pltsecondary and markerplt attributes with '|', with "null" for any missing one.
	 */
	private void parseRootTag(int repId, long parentId) {
		StringBuilder attrs = new StringBuilder();
		attrs.append("bgcolor:=:"
				+ xmlPullParser.getAttributeValue("", "bgcolor"));
		attrs.append("|horizontal:=:"
				+ xmlPullParser.getAttributeValue("", "horizontal"));
		attrs.append("|showtotal:=:"
				+ xmlPullParser.getAttributeValue("", "showtotal"));

		StringBuilder content = new StringBuilder();
		content.append(xmlPullParser.getAttributeValue("", "plt")
				+ "|"
				+ xmlPullParser.getAttributeValue("", "pltprimary")
				+ "|"
				+ xmlPullParser
						.getAttributeValue("", "pltsecondary")
				+ "|"
				+ xmlPullParser
						.getAttributeValue("", "markerplt"));

		composeStructure(175, repId, "-1", "plt",
				"", attrs.toString(), content.toString(), parentId,
				-1);
	}

	/**
	 * Stores the chart title as a type 174 row with vis as content.
	 */
	private void parseRootTitleTag(int repId, long parentId, String strblckid) {
		StringBuilder attr = new StringBuilder();
		String val = "val:=:"
				+ xmlPullParser.getAttributeValue("", "val");
		String vAlign = "|vAlign:=:"
				+ xmlPullParser.getAttributeValue("", "vAlign");
		String halign = "|hAlign:=:"
				+ xmlPullParser.getAttributeValue("", "hAlign");
		String loc = "|loc:=:"
				+ xmlPullParser.getAttributeValue("", "loc");
		String ori = "|ori:=:"
				+ xmlPullParser.getAttributeValue("", "ori");
		String vis = "|vis:=:"
				+ xmlPullParser.getAttributeValue("", "vis");
		attr.append(val).append(vAlign).append(halign).append(loc).append(ori)
		.append(vis);

		composeStructure(174, repId, "-1", strblckid,
				"", attr.toString(), xmlPullParser.getAttributeValue(
						"", "vis"), parentId, -1);
	}

	/**
	 * Stores the text of an sprop as a type 181 row; a read error is logged and an empty content
	 * stored.
	 */
	private void parseSpropTag(int repId, long parId) {
		// Retrieve attribute values
		String Shapeid = xmlPullParser.getAttributeValue("", "id");
		String text = "";
		try {
			text = xmlPullParser.nextText();
		} catch (XmlPullParserException e) {
			sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		} catch (IOException e) {
			sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
		composeStructure(181, repId, "-1", Shapeid,
				"", "", text, parId, -1);
	}

	/**
	 * Builds the filter an input form object implies: a type 169 row with operator Equal and
	 * customType inputform, then a type 170 value row holding the selval. Its filter element id
	 * comes from the parser's current element.
	 */
	private void parseStaticLovSelvalue(int repId, String blockid, long parId,
			String customName, String element_id, String text, String idvalue) {
		long lastInsertedId;
		StringBuilder attributes = new StringBuilder();

		String filterElementId = xmlPullParser.getAttributeValue("", "id");
		String attrId = "id:=:" + element_id;
		String attrName = "|name:=:" + text;
		String attr_Operator = "|operator:=:Equal";
		String attr_CustomId = "|customId:=:" + idvalue;
		String attr_CustomType = "|customType:=:inputform";

		attributes.append(attrId).append(attrName).append(attr_Operator)
		.append(attr_CustomId).append(attr_CustomType);

		lastInsertedId = composeStructure(169, repId,
				blockid, filterElementId, "", attributes.toString(),
				"", parId, -1);
		composeStructure(170, repId, blockid, "", "",
				"", customName, lastInsertedId, -1);
	}

	/**
	 * Each report element under structure passes its id and its link and visited attributes, read
	 * with a null namespace, to parseReportStructureTag.
	 */
	private void parseStructureTag()
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();

		while (!((next == XmlPullParser.END_DOCUMENT) || (next == XmlPullParser.END_TAG && "structure"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "report".equals(xmlPullParser.getName())) {
				// fetches attribute value - 'id'
				int repId = Integer.parseInt(xmlPullParser.getAttributeValue(
						"", "id"));
				String tlname = xmlPullParser.getAttributeValue(null, "link");
				String tlvisibile = xmlPullParser.getAttributeValue(null,
						"visited");
				parseReportStructureTag(repId, tlname, tlvisibile);
			}
			next = xmlPullParser.next();

		}
	}

	private void parseStyleDictTag(int repId)
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "styles"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "style".equals(xmlPullParser.getName())) {
				parseStyleTag(repId);
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Numeric style attributes are required; bgHAlign, bgVAlign and bgimg default to 0 when
	 * absent.
	 */
	private void parseStyleTag(int repId) {
		ContentValues cv = new ContentValues();
		cv.put("id",
				Integer.parseInt(xmlPullParser.getAttributeValue("", "id")));
		cv.put("bc", xmlPullParser.getAttributeValue("", "bc"));
		cv.put("sides",
				Integer.parseInt(xmlPullParser.getAttributeValue("", "sides")));
		cv.put("fc", xmlPullParser.getAttributeValue("", "fc"));
		cv.put("fsz",
				Integer.parseInt(xmlPullParser.getAttributeValue("", "fsz")));
		cv.put("fst", Integer.parseInt(xmlPullParser
				.getAttributeValue("", "fst")));
		cv.put("tc", xmlPullParser.getAttributeValue("", "tc"));
		cv.put("halign",
				Integer.parseInt(xmlPullParser.getAttributeValue("", "halign")));
		cv.put("valign",
				Integer.parseInt(xmlPullParser.getAttributeValue("", "valign")));
		String b_hAlign = xmlPullParser.getAttributeValue("", "bgHAlign");
		if (b_hAlign == null)
			b_hAlign = "0";
		cv.put("bgHAlign", Integer.parseInt(b_hAlign));
		String b_vAlign = xmlPullParser.getAttributeValue("", "bgVAlign");
		if (b_vAlign == null)
			b_vAlign = "0";
		cv.put("bgVAlign", Integer.parseInt(b_vAlign));
		String bgimg = xmlPullParser.getAttributeValue("", "bgimg");
		if (bgimg == null)
			bgimg = "0";
		cv.put("bgimg", Integer.parseInt(bgimg));
		cv.put("repId", repId);
		if (downloadRequest)
			downloadDBHandler.insertStyleDef(cv);
		else
			sqLiteDBHandler.insertStyleDef(cv);
	}

	/**
	 * Builds the values of one data row: first copies of cells spanning down from earlier rows,
	 * then each cell or hcell, while a bag inside the row is parsed as nested blocks. Stops early
	 * when the row becomes too wide.
	 */
	private ContentValues parseTableRowTag(int tabletype, long parentId,
			int repId)
					throws IOException, XmlPullParserException {
		// Each row starts its own hierarchy chain.
		parentIdTag = null;
		ContentValues contentValues = new ContentValues();
		if (mergeValues.size() > 0) {
			// Each open span adds a copy of its cell to this row, and its pidtree seeds
			// parentIdTag so hcells in this row continue the same chain. For rspan 3, center = 2:
			// the first copy, with 2 rows left, is visible; the second is not and ends the span.
			for (Map.Entry<Integer, MergeContent> value : mergeValues.entrySet()) {
				int rowspan = value.getValue().getRowSpan();
				int center = (int) Math
						.ceil(((value.getValue().getOrgRowSpan()) / 2.0));
				if (rowspan > 0) {
					ContentValues mergeContent = value.getValue().getMergeContent();
					int index = value.getKey();
					contentValues.put("column_" + index + "_text",
							mergeContent.getAsString("column_" + index + "_text"));
					contentValues.put("column_" + index + "_rawVal",
							mergeContent.getAsString("column_" + index
									+ "_rawVal"));
					StringBuilder attributes = new StringBuilder(
							mergeContent.getAsString("column_" + value.getKey()
									+ "_attribute"));
					attributes.append("|visible:=:");

					String attrArray[] = attributes.toString().split("\\|");
					for (int i = 0; i < attrArray.length; i++) {
						String attr_value[] = attrArray[i].split(":=:");
						String key = attr_value[0];
						if (key.equals("pidtree")) {
							parentIdTag = attr_value[1];
							break;
						}
					}
					if (tabletype == LayoutConstants.EHTABLE)
						attributes.append("false");
					else {
						attributes.append(Boolean.toString(center == rowspan));
					}
					// A span entry stays in the map at 0 until its column is reused or the table
					// ends.
					value.getValue().setRowSpan(rowspan - 1);
					if (value.getValue().getRowSpan() == 0)
						attributes.append("|end:=:"
								+ Boolean.toString(true));
					contentValues.put("column_" + index + "_attribute",
							attributes.toString());
				}
			}
		}
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT
				|| (next == XmlPullParser.END_TAG && "row".equals(xmlPullParser
						.getName())))) {
			if ((next == XmlPullParser.START_TAG && "cell".equals(xmlPullParser
					.getName()))) {
				parseCellTag(tabletype, contentValues, false, parentId,
						repId, false);
				// Three keys per column means 333 columns exceed 997; the row is left mid-element
				// and parseTableTag then skips the rest of the table. Temporary htables are
				// exempt.
				if (contentValues.size() > 997 && !(tabletype == LayoutConstants.EHTABLE && tempTableEnabled)) {
					notSupported = true;
					break;
				}

			}
			else if ((next == XmlPullParser.START_TAG && "hcell".equals(xmlPullParser
					.getName()))) {
				parseCellTag(tabletype, contentValues, false, parentId,
						repId, true);
				isHierarchy = true;
			}
			else if (next == XmlPullParser.START_TAG && "bag".equals(xmlPullParser.getName())) {
				// <bag>
				parseBagTag(parentId, repId);
			}
			next = xmlPullParser.next();
		}

		return contentValues;
	}

	/**
	 * Stores a table block: its view selects a type code, its rows become rows of a data table
	 * named repId_type_id, and its metadata row records header counts, merge and hierarchy flags
	 * with that name as path. Sections are stored before their children instead. rowindex is the
	 * starting row index, and checkRowIndex keeps stored row indexes when a temporary htable is
	 * read back.
	 */
	private void parseTableTag(long parentId, int repId, long rowindex,
			boolean checkRowIndex)
					throws IOException, XmlPullParserException {
		int tabletype;
		String x = xmlPullParser.getAttributeValue("", "x");
		String y = xmlPullParser.getAttributeValue("", "y");
		String w = xmlPullParser.getAttributeValue("", "w");
		String h = xmlPullParser.getAttributeValue("", "h");
		String id = xmlPullParser.getAttributeValue("", "id");

		String view = xmlPullParser.getAttributeValue("", "view");
		String name = xmlPullParser.getAttributeValue("", "name");
		String rows = xmlPullParser.getAttributeValue("", "rows");
		String wrap = xmlPullParser.getAttributeValue("", "wrap");
		String ref = xmlPullParser.getAttributeValue("", "ref");
		String columns = xmlPullParser.getAttributeValue("", "cols");

		String appVersion = ((MobiContext) context.getApplicationContext()).getProductVersion();
		Double version = Utility.getProductMajorVersion(context);

		// Per-table state is reset here; for snapshots tempTableEnabled also needs an app version
		// code of 11 or more.
		shownTreePaths.clear();
		tempTableEnabled = false;
		if (isSnapshot) {
			String appVersionCode = docDetail.getAppVersionCode();
			if (appVersionCode == null || appVersionCode.equals("null")
					|| Integer.parseInt(appVersionCode) < 11) {
				tempTableEnabled = false;
			} else {
				tempTableEnabled = Utility.istcttoff(version, appVersion);
			}
		} else {
			tempTableEnabled = Utility.istcttoff(version, appVersion);
		}
		if (view.equalsIgnoreCase("vtable")) {
			tabletype = LayoutConstants.EVTABLE;
		} else if (view.equalsIgnoreCase("htable")) {
			tabletype = LayoutConstants.EHTABLE;
		} else if (view.equalsIgnoreCase("xtable")) {
			tabletype = LayoutConstants.EXTABLE;
		} else if (view.equalsIgnoreCase("chart.pie:pie")
				|| view.equalsIgnoreCase("chart.pie:PIE_2D")) {
			tabletype = LayoutConstants.EPIECHART;
		} else if (view.equalsIgnoreCase("chart.line:line")
				|| view.equalsIgnoreCase("chart.line:VMIXED")) {
			tabletype = 110;
		} else if (view.equalsIgnoreCase("chart.column:vertical_bar")
				|| view.equalsIgnoreCase("chart.bar:VGROUPED")) {
			tabletype = 109;
		} else if (view.equalsIgnoreCase("chart.column:vertical_stacked_bar")
				|| view.equalsIgnoreCase("chart.bar:VSTACKED")) {
			tabletype = 111;
		} else if (view.equalsIgnoreCase("chart.point:bubble")) {
			tabletype = 116;
		} else if (view.equalsIgnoreCase("chart.bar:horizontal_stacked_bar")) {
			tabletype = 117;
		} else if (view.equalsIgnoreCase("chart.bar:horizontal_bar")) {
			tabletype = 112;
		} else if (view.equalsIgnoreCase("section")) {
			tabletype = LayoutConstants.ESECTION;
		} else if (view.equalsIgnoreCase("chart.column:combined_bar_line")) {
			tabletype = 120;
		} else if (view.equalsIgnoreCase("chart.column:dual_combined_bar_line")) {
			tabletype = 121;
		} else if (view.equalsIgnoreCase("chart.waterfall:waterfall")) {
			tabletype = 122;
		} else if (view.equalsIgnoreCase("chart.column:dual_bar")) {
			tabletype = 123;
		} else {
			tabletype = 114;
		}
		// A vtable whose name MapMetaData recognises as a map block gets type 119.
		if (name != null && MapMetaData.isMapBlock(name)
				&& view.equalsIgnoreCase("vtable"))
			tabletype = 119;
		String table_name = repId + "_" + tabletype + "_" + id;
		currentdbPath = table_name;
		// Fresh per-table state; notSupported is cleared here, at the start of a table, not at its
		// end.
		mergeValues = new LinkedHashMap<Integer, MergeContent>();
		nonHeaderRows = 0;
		headerCells = 0;
		isMerged = false;
		notSupported = false;
		isHierarchy = false;
		// horizontal tables are collected in a temporary table first
		if (tabletype == LayoutConstants.EHTABLE && tempTableEnabled) {
			// The temporary table and its index are dropped and recreated for this table and
			// document, then the transaction is ended and restarted.
			appsql = new AppSQL();
			if (downloadRequest) {
				downloadDBHandler.setCacheLimit();
				downloadDBHandler.execSQL(appsql.dropIndex(table_name + "_" + documentId,
						"tempRowId"));
				downloadDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(table_name + "_" + documentId));
				downloadDBHandler.execSQL(appsql.getTEMP_HTABLE_CREATE(table_name + "_" + documentId));
				downloadDBHandler.endTransaction();
				downloadDBHandler.beginTransaction();
			} else {
				sqLiteDBHandler.setCacheLimit();
				sqLiteDBHandler.execSQL(appsql.dropIndex(table_name + "_" + documentId,
						"tempRowId"));
				sqLiteDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(table_name + "_" + documentId));
				sqLiteDBHandler.execSQL(appsql.getTEMP_HTABLE_CREATE(table_name + "_" + documentId));
				sqLiteDBHandler.endTransaction();
				sqLiteDBHandler.beginTransaction();
			}
		}
		// A name with ';' holds score card tags. Line and bar tags take the column from the
		// second-last part and the row from the last, dropping any '(...)' suffix, e.g.
		// SL_L_Sales_C_3_2 maps index 2; column tags take it from part 3, e.g. SC_TA_C_3_L maps
		// index 2. Only positive numbers are kept, stored as number minus one.
		if (name != null && name.contains(";")) {
			sdmLogger.i("parseTableTag()", "It is a score card table");
			isScoreCardTable = true;
			scContentValues = new ContentValues();
			String[] tags = name.split(";");

			for (int i = 0; i < tags.length; i++) {
				Pattern barPattern = Pattern
						.compile(
								"[M][B][C]_([B][A][R])_[^_;]*_[C]_[0-9]+_[0-9]+[\\w\\s\\d\\D]*",
								Pattern.CASE_INSENSITIVE);
				Pattern linePattern = Pattern
						.compile(
								"[S][L]_([G][F]|[G][L]|[L])_[^_;]*_[C]_[0-9]+_[0-9]+[\\w\\s\\d\\D]*",
								Pattern.CASE_INSENSITIVE);
				Pattern columnPattern = Pattern
						.compile(
								"[S][C]_([G][F]|[T][A]|[T][T])_[C]_[0-9]+(_([L]|[R]))?[\\w\\s\\d\\D]*",
								Pattern.CASE_INSENSITIVE);
				String currentTag = tags[i];
				String[] tagsData;
				int index = 0;
				if ((linePattern.matcher(currentTag).matches() && currentTag
						.toUpperCase(Locale.ENGLISH).startsWith("SL"))
						|| (barPattern.matcher(currentTag).matches() && currentTag
								.toUpperCase(Locale.ENGLISH).startsWith("MBC"))) {
					tagsData = tags[i].split("_");
					if (tagsData.length == 5) {
						String columnName = tagsData[3];
						boolean containsFontName = tagsData[4].contains("(");
						String rowName = containsFontName ? tagsData[4]
								.substring(0, tagsData[4].indexOf("(")).trim()
								: tagsData[4].trim();
						int col = Integer.parseInt(columnName);
						int row = Integer.parseInt(rowName);
						if (col > 0 && row > 0) {
							index = Integer.parseInt(tagsData[3]) - 1;
							scContentValues.put(Integer.toString(index), tags[i]);
						}

					} else if (tagsData.length == 6) {
						String columnName = tagsData[4];
						boolean containsFontName = tagsData[5].contains("(");
						String rowName = containsFontName ? tagsData[5]
								.substring(0, tagsData[5].indexOf("(")).trim()
								: tagsData[5].trim();
						int col = Integer.parseInt(columnName);
						int row = Integer.parseInt(rowName);
						if (col > 0 && row > 0) {
							index = Integer.parseInt(tagsData[4]) - 1;
							scContentValues.put(Integer.toString(index), tags[i]);
						}
					}
				} else if ((columnPattern.matcher(currentTag).matches() && tags[i]
						.toUpperCase(Locale.ENGLISH).startsWith("SC"))) {
					tagsData = tags[i].split("_");
					boolean containsFontName = tagsData[3].contains("(");
					String columnName = containsFontName ? tagsData[3]
							.substring(0, tagsData[3].indexOf("(")).trim()
							: tagsData[3].trim();
					index = Integer.parseInt(columnName);
					if ((tagsData.length == 4
							|| tagsData.length == 5)
							&& index > 0) {
						index = index - 1;
						scContentValues.put(Integer.toString(index), tags[i]);
					}
				} else {
					sdmLogger.e("parseTableTag()", "Invalid score card tag");
				}
				sdmLogger.i("parseTableTag()", "Score card tag : " + currentTag);
			}
		} else {
			sdmLogger.i("parseTableTag()", "It is not a score card table");
			isScoreCardTable = false;
		}

		// Temporary htables record the cols attribute as rows because the table is transposed; the
		// final metadata swaps the other way.
		StringBuilder table_attr = new StringBuilder();
		if (tabletype == LayoutConstants.EHTABLE && tempTableEnabled)
			table_attr.append("rows:=:" + columns);
		else
			table_attr.append("rows:=:" + rows);
		table_attr.append("|wrap:=:" + wrap);
		if (ref != null)
			table_attr.append("|ref:=:" + ref);
		long lastBlockId = -1;
		int blockId = Integer.parseInt(id);
		// A section is stored before its rows and its id becomes their parent; other blocks pass
		// -1 to the row parser.
		if (tabletype == LayoutConstants.ESECTION) {
			msectionId = blockId;
			hasParentSection = true;
			lastBlockId = composeMetaData(tabletype, blockId, name, Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(w), Integer.parseInt(h), table_attr.toString(), parentId, "", repId);
		}
		if (isHierarchySection)
			subTableCount = subTableCount + 1;

		int next = xmlPullParser.next();
		int hrows = 0;
		int cols = 0;
		int ftrrows = 0;
		// Only the table end tag stops this loop; there it closes the section and unwinds
		// subTableCount, clearing the hierarchy ids at the outermost block.
		while (next != XmlPullParser.END_DOCUMENT) {
			if (next == XmlPullParser.END_TAG && "table".equals(xmlPullParser.getName())) {
				hasParentSection = false;
				if (subTableCount == 0) {
					bagParentIds.clear();
					mpidList.clear();
					isHierarchySection = false;
				} else
					subTableCount = subTableCount - 1;
				break;
			}
			// Once a row overflowed, every remaining event is skipped and the table becomes type
			// 114.
			if (notSupported && !(tabletype == LayoutConstants.EHTABLE && tempTableEnabled)) {
				tabletype = 114;
			} else if (next == XmlPullParser.START_TAG && "row".equals(xmlPullParser.getName())) {
				boolean isHeader = Boolean.parseBoolean(xmlPullParser
						.getAttributeValue("", "hdr"));
				boolean isFooter = Boolean.parseBoolean(xmlPullParser
						.getAttributeValue("", "ftr"));
				boolean isHidden = Boolean.parseBoolean(xmlPullParser.getAttributeValue(
						"", "brid"));

				// Spans opened by header rows are dropped when the first body row starts.
				if (nonHeaderRows == 0 && !isHeader) {
					mergeValues.clear();
				}

				// Leading header rows count as hrows unless brid is true, in which case they count
				// as body rows; a header row after the body advances rowindex; any other row
				// counts as a body row.
				if (isHeader && nonHeaderRows == 0 && !isHidden)
					hrows++;
				else if (isHeader && nonHeaderRows > 0) {
					rowindex = rowindex + 1;
				} else
					nonHeaderRows++;

				ContentValues cv = parseTableRowTag(tabletype, lastBlockId, repId);

				// Each cell of the row becomes one temporary-table row with the source row number
				// as its column, so the read-back can regroup the table by cell index.
				if (tabletype == LayoutConstants.EHTABLE && tempTableEnabled) {
					String query = appsql.insertIntoTempDB(table_name
							+ "_" + documentId);
					SQLiteStatement statement;
					if (downloadRequest)
						statement = downloadDBHandler.compileStatement(query);
					else
						statement = sqLiteDBHandler.compileStatement(query);

					// count keeps the width of the last row written; the read-back uses it as the
					// number of output rows.
					count = cv.size() / 3;
					for (int cellindex = 0; cellindex < count; cellindex++) {
						int colcount = this.colcount;
						String rawValue;
						String text;
						String attribute;
						int cspan = 0;
						int end = 0;
						int isHeaderCell = 0;
						int isFooterCell = 0;
						String attrString = "";
						Double rawVal = null;

						rawValue = cv.getAsString("column_" + cellindex + "_rawVal");
						text = cv.getAsString("column_" + cellindex + "_text");
						attribute = cv.getAsString("column_" + cellindex + "_attribute");
						if (attribute != null) {
							// Attributes are rewritten for the transposed layout: ftr and row_idx
							// are dropped, and each former cspan cell gets row_idx from ftrrows,
							// which advances after a span's end cell.
							String attrArray[] = attribute.split("\\|");
							for (int i = 0; i < attrArray.length; i++) {
								String attr_value[] = attrArray[i]
										.split(":=:");
								String key = attr_value[0];

								if (key.equals("ftr")
										&& attr_value[1].equals("true"))
									isFooterCell = 1;
								if (key.equals("end"))
									end = 1;
								if (key.equals("hdr")
										&& attr_value[1].equals("true"))
									isHeaderCell = 1;
								// row and column spans swap places in the temporary table
								String attrStr;
								if (key.equals("rspan")) {
									attrStr = "cspan:=:" + attr_value[1];
								} else if (key.equals("cspan")) {
									attrStr = "rspan:=:" + attr_value[1];
									cspan = 1;
								} else if (key.equals("ftr") || key.equals("row_idx")) {
									attrStr = "";
								} else {
									attrStr = attrArray[i];
								}

								attrString += attrStr + "|";
							}
						}

						if (cspan != 0)
							attrString = attrString + "row_idx:=:" + String.valueOf(ftrrows) + "|";

						if (cspan != 0 && end != 0)
							ftrrows = ftrrows + 1;

						if (attrString != null)
							if (attrString.length() > 1 && !attrString.equals(""))
								attrString = attrString.substring(0, attrString.length() - 1);

						// Level is 1 for header cells, 2 for footer cells, 0 otherwise.
						int level = 0;
						if (isHeaderCell != 0)
							level = 1;
						else if (isFooterCell != 0)
							level = 2;

						// Missing texts and non-numeric raw values are stored as the text "null";
						// double quotes are stripped from text.
						if (rawValue != null) {
							try {
								rawVal = Double.parseDouble(rawValue);
							} catch (Exception e) {
								rawVal = null;
							}
						}
						if (text != null)
							if (!text.equals("") && text.length() != 0)
								text = text.replaceAll("\"", "");

						// Bind order: cell index, source row number, level, row index, text, raw
						// value, attributes.
						statement.bindLong(1, cellindex);
						statement.bindLong(2, colcount);
						statement.bindLong(3, level);
						statement.bindLong(4, rowindex);
						if (text != null)
							statement.bindString(5, text);
						else
							statement.bindString(5, "null");
						if (rawVal != null)
							statement.bindDouble(6, rawVal);
						else
							statement.bindString(6, "null");

						if (attrString != null)
							statement.bindString(7, attrString);
						else
							statement.bindNull(7);
						statement.execute();
						statement.clearBindings();
					}
					statement.close();
					this.colcount += 1;
				}

				// Without a temporary table each row is stored directly: cols is taken before type
				// and rowindex are added, type is 1 for header and 2 for footer rows, and the data
				// table is created on the first row and widened when a later row has more columns.
				if (!(tabletype == LayoutConstants.EHTABLE && tempTableEnabled) && cv.size() > 0 && !notSupported) {
					int rowType = 0;
					if (isHeader)
						rowType = 1;
					else if (isFooter)
						rowType = 2;
					cols = cv.size() / 3;
					cv.put("type", rowType);
					cv.put("rowindex", rowindex);
					if (tabColumnCount.get(table_name) == null) {
						if (downloadRequest)
							downloadDBHandler.createTableData(table_name, cols);
						else
							sqLiteDBHandler.createTableData(table_name, cols);
						tabColumnCount.put(table_name, cols);
					} else {
						int prevColCount = tabColumnCount.get(table_name);
						if (prevColCount < cols) {
							if (downloadRequest)
								downloadDBHandler.alterTableData(table_name,
										cols, prevColCount);
							else
								sqLiteDBHandler.alterTableData(table_name, cols,
										prevColCount);
							tabColumnCount.put(table_name, cols);
						}
					}
					// Hierarchy rows of non-xtables get their spanning hierarchy cells shown once
					// per tree path by setVisibility.
					if (downloadRequest) {
						if (isHierarchy && tabletype != LayoutConstants.EXTABLE) {
							cv = setVisibility(cv);
						}
						downloadDBHandler.insertTableData(table_name, cv);
					} else {
						if (isHierarchy && tabletype != LayoutConstants.EXTABLE) {
							cv = setVisibility(cv);
						}
						sqLiteDBHandler.insertTableData(table_name, cv);
					}
				}
			} else if (next == XmlPullParser.START_TAG && "chartProperties".equals(xmlPullParser.getName())) {
				parseChartProperties(table_attr);
			}
			next = xmlPullParser.next();
		}
		// The transaction is ended and restarted before the temporary table is indexed and read
		// back.
		if ((tabletype == LayoutConstants.EHTABLE || tabletype == 114) && tempTableEnabled) {
			if (downloadRequest) {
				downloadDBHandler.endTransaction();
				downloadDBHandler.beginTransaction();
			} else {
				sqLiteDBHandler.endTransaction();
				sqLiteDBHandler.beginTransaction();
			}
		}

		if (tabletype == LayoutConstants.EHTABLE && tempTableEnabled) {
			if (downloadRequest) {
				downloadDBHandler.execSQL(appsql.createIndex(table_name + "_"
						+ documentId, "tempRowId"));
			} else {
				sqLiteDBHandler.execSQL(appsql.createIndex(table_name + "_"
						+ documentId, "tempRowId"));
			}
			// The header and body counters restart for the read-back, whose output rows replace
			// the source rows.
			headerCells = 0;
			nonHeaderRows = 0;
			String t_name = DatabaseUtils.sqlEscapeString(table_name + "_"
					+ documentId);
			String rawValColumn = "col_0_rawVal";
			String textColumn = "col_0_text";
			String attributesColumn = "col_0_attribute";
			String rowindexColumn = "rowindex";
			String typeColumn = "type";
			hrows = 0;
			int rowCounter = 1;

			// read the temporary table back column by column, each becoming a row
			for (int i = 0; i < count; i++) {
				parentIdTag = null;
				ContentValues cv = new ContentValues();
				String query = appsql.selectfromTempDB(t_name, i);
				Cursor cursor = null;
				if (downloadRequest)
					cursor = MobiDbHelper.rawQuerySanitized(downloadDBHandler.getDatabase(), query, null);
				else
					cursor = MobiDbHelper.rawQuerySanitized(sqLiteDBHandler.getDatabase(), query, null);
				int type = 0;
				int rowIdx = 0;
				if (cursor != null) {
					cursor.moveToFirst();
					int col = 0;
					while (!cursor.isAfterLast()) {
						// The text "null" marks a missing raw value. A stored raw 5 comes back as
						// the double 5.0 and is written as "5.0".
						Double rawVal = "null".equals(cursor.getString(cursor
								.getColumnIndex(rawValColumn))) ? null : cursor.getDouble(cursor
								.getColumnIndex(rawValColumn));
						String strlevel = cursor.getString(cursor
								.getColumnIndex(textColumn));
						String attributes = cursor.getString(cursor
								.getColumnIndex(attributesColumn));
						type = cursor.getInt(cursor.getColumnIndex(typeColumn));
						rowIdx = cursor.getInt(cursor.getColumnIndex(rowindexColumn));

						if (type == 1) {
							headerCells = headerCells + 1;
						}

						String colRawKey = "column_" + col + "_rawVal";
						String colTextKey = "column_" + col + "_text";
						String colAttrKey = "column_" + col + "_attribute";
						String attributeValue = "";
						String mid = null;
						// cidx is renumbered to the new column position, and pidtree is rebuilt
						// from the mid chain of this output row.
						for (String keyValue : attributes.split("\\|")) {
							String[] keyAndValue = keyValue.split(":=:");
							String key = keyAndValue[0];
							if (key.equals("mid"))
								mid = keyAndValue[1];

							attributeValue = attributeValue
									+ (key.equals("cidx") ? "cidx:=:" + String.valueOf(col) : keyValue) + "|";
						}

						if (parentIdTag == null)
							parentIdTag = mid;
						else
							parentIdTag = parentIdTag + "/" + mid;
						if (parentIdTag != null)
							attributeValue += "pidtree:=:"
									+ parentIdTag + "|";
						String rawString = String.valueOf(rawVal).equals("null") ? null : String.valueOf(rawVal);
						if (strlevel.equals("null"))
							strlevel = null;
						cv.put(colRawKey, rawString);
						cv.put(colTextKey, strlevel);
						cv.put(colAttrKey, attributeValue.substring(0,
								attributeValue.length() - 1));
						cursor.moveToNext();
						col++;
					}
					cursor.close();
				}

				// An empty or too-wide output row stops the read-back and stores the block as type
				// 114.
				if (cv.size() <= 0 || cv.size() >= 997) {
					tabletype = 114;
					break;
				}
				// Header rows before the body count as hrows, later header rows advance
				// rowCounter, and other rows count as body rows.
				if (type == 1 && hrows == 0) {
					hrows = hrows + 1;
				} else if (type == 1 && nonHeaderRows > 0) {
					rowCounter = rowCounter + 1;
				} else if (type == 1 && nonHeaderRows == 0) {
					hrows = hrows + 1;
				} else
					nonHeaderRows++;
				cols = cv.size() / 3;
				cv.put(typeColumn, type);
				// Bag tables keep the row index stored in the temporary table; others use
				// rowCounter, which starts at 1.
				int rowIndexValue = checkRowIndex ? rowIdx : rowCounter;
				cv.put(rowindexColumn, rowIndexValue);

				if (tabColumnCount.get(table_name) == null) {
					if (downloadRequest)
						downloadDBHandler.createTableData(table_name, cols);
					else
						sqLiteDBHandler.createTableData(table_name, cols);
					tabColumnCount.put(table_name, cols);
				} else {
					int prevColCount = tabColumnCount.get(table_name);
					if (prevColCount < cols) {
						if (downloadRequest)
							downloadDBHandler.alterTableData(table_name,
									cols, prevColCount);
						else
							sqLiteDBHandler.alterTableData(table_name, cols,
									prevColCount);
						tabColumnCount.put(table_name, cols);
					}
				}
				if (downloadRequest) {
					if (isHierarchy)
						cv = setVisibility(cv);
					downloadDBHandler.insertTableData(table_name, cv);
				}
				else {
					if (isHierarchy)
						cv = setVisibility(cv);
					sqLiteDBHandler.insertTableData(table_name, cv);
				}
			}
		}
		// The temporary table and its index are dropped once read.
		if (downloadRequest) {
			if (tabletype == LayoutConstants.EHTABLE && tempTableEnabled) {
				downloadDBHandler.execSQL(appsql.dropIndex(table_name + "_"
						+ documentId, "tempRowId"));
				downloadDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(table_name
						+ "_" + documentId));
			}
		} else if (tabletype == LayoutConstants.EHTABLE && tempTableEnabled) {
			sqLiteDBHandler.execSQL(appsql.dropIndex(table_name + "_"
					+ documentId, "tempRowId"));
			sqLiteDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(table_name
					+ "_" + documentId));
		}
		// Non-section blocks write their metadata last, once hrows, header cells, merge and
		// hierarchy flags and column count are known; temporary htables report the original rows
		// attribute as cols.
		if (tabletype != LayoutConstants.ESECTION) {
			table_attr.append("|hrows:=:" + hrows);
			table_attr.append("|hcells:=:" + headerCells);
			table_attr.append("|merged:=:"
					+ Boolean.toString(isMerged));
			if (tabletype == LayoutConstants.EHTABLE && tempTableEnabled)
				table_attr.append("|cols:=:" + rows);
			else
				table_attr.append("|cols:=:" + cols);
			table_attr.append("|hierarchy:=:" + Boolean.toString(isHierarchy));
			composeMetaData(tabletype, blockId, name, Integer.parseInt(x),
					Integer.parseInt(y), Integer.parseInt(w), Integer.parseInt(h),
					table_attr.toString(), parentId,
					table_name, repId);
		}
	}

	/**
	 * Stores each target of an input form as a type 166 row with its bid as block id.
	 */
	private void parseTargetsTag(int repId, long parId)
			throws IOException, XmlPullParserException {
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG && "targets"
				.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "target".equals(xmlPullParser.getName())) {
				String id = xmlPullParser.getAttributeValue("", "id");
				String target_id = xmlPullParser.getAttributeValue("", "bid");
				String type = "type:=:"
						+ xmlPullParser.getAttributeValue("", "type");
				composeStructure(166, repId, target_id, id,
						"", type.toString(), "", parId, -1);
			}
			next = xmlPullParser.next();
		}
	}

	/**
	 * Stores a widget as a type 162 row; inc, min and max default to 0 and are written as doubles,
	 * e.g. inc 5 gives inc:=:5.0. Its default and custom values nest under it.
	 */
	private void parseWidgetTag(int repId, long parId)
			throws IOException, XmlPullParserException {
		StringBuilder attr = new StringBuilder();
		double min = 0;
		double max = 0;
		String inc = xmlPullParser.getAttributeValue("", "inc");
		if (inc == null)
			inc = "0";
		double increment = Double.parseDouble(inc);
		boolean list = Boolean.parseBoolean(xmlPullParser.getAttributeValue(
				"", "list"));

		attr.append("inc:=:" + increment);
		attr.append("|list:=:" + list);
		attr.append("|type:=:"
				+ xmlPullParser.getAttributeValue("", "type"));
		String minValue = xmlPullParser.getAttributeValue("", "min");
		String maxValue = xmlPullParser.getAttributeValue("", "max");
		if (minValue != null)
			min = Double.parseDouble(minValue);
		if (maxValue != null)
			max = Double.parseDouble(maxValue);

		attr.append("|min:=:" + min);
		attr.append("|max:=:" + max);
		long lastInsertedId = composeStructure(162, repId, "-1",
				"", "", attr.toString(), "", parId, -1);
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT
				|| (next == XmlPullParser.END_TAG && "widget"
						.equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "default".equals(xmlPullParser.getName())) {
				parseWidgetValueTag(repId, lastInsertedId, true);
			} else if (next == XmlPullParser.START_TAG && "custom".equals(xmlPullParser.getName())) {
				parseWidgetValueTag(repId, lastInsertedId, false);
			}
			next = xmlPullParser.next();
		}
	}

	/* parses a 'default' tag when flag is true, a 'custom' tag otherwise */
	private void parseWidgetValueTag(int repId, long parId, boolean flag)
			throws IOException, XmlPullParserException {
		// Each val child becomes a type 163 row for default or 164 for custom, with its text
		// attribute as content.
		int next = xmlPullParser.next();
		while (!(next == XmlPullParser.END_DOCUMENT || (next == XmlPullParser.END_TAG
				&& (flag ? "default" : "custom").equals(xmlPullParser.getName())))) {
			if (next == XmlPullParser.START_TAG && "val".equals(xmlPullParser.getName())) {
				composeStructure(flag ? 163 : 164, repId,
						"-1", "", "",
						"",
						xmlPullParser.getAttributeValue("", "text"),
						parId, -1);
			}
			next = xmlPullParser.next();
		}
	}

	public int getAction() {
		return action;
	}

	/**
	 * Returns the information parseDocumentTag placed in docInfoResult.
	 */
	public DocumentInformation getDocumentInformation() {
		return docInfoResult.documentInformation;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getInstanceTime() {
		return instanceTime;
	}

	public String getInstanceTitle() {
		return instanceTitle;
	}

	public String getParentId() {
		return parentId;
	}

	public String getPvDocIdForUpdate() {
		return pvDocIdForUpdate;
	}

	/**
	 * Copies the stream to a temporary file under the app's private mobi_temp directory and parses
	 * that file. A Result with status success has its document parsed; any other status records an
	 * ErrorObject and the error text and yields false. Any exception ends the open transaction,
	 * drops a temporary htable and yields false. For downloads the final result is whether the
	 * document metadata could be written.
	 */
	public boolean parseXML(InputStream stream, boolean isSnapshot,
			String docId, int repId) {
		this.isSnapshot = isSnapshot;

		this.docId = docId;
		// docDetail is consulted by parseTableTag only for snapshots.
		if (this.docId != null) {
			docDetail = MobiDbUtility.readOfflineDocsByDocId(
					context.getApplicationContext(), docId);
		}
		boolean status = false;
		File file = null;
		FileOutputStream outputStream = null;
		FileInputStream fileInput = null;
		try {

			sdmLogger.i("parseXML()", "Start...");

			file = File.createTempFile("temp", ".xml",
					context.getDir("mobi_temp", Context.MODE_PRIVATE));
			outputStream = new FileOutputStream(file);

			// converting input stream to file
			byte buf[] = new byte[1024];
			int len;
			// The whole stream is copied before parsing starts, so the caller's stream is drained
			// first.
			while ((len = stream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			sdmLogger.i("parseXML()",
					file.getAbsolutePath()
					+ " is created");
			fileInput = new FileInputStream(file);

			xmlPullParser.setInput(fileInput, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			sdmLogger.i("parseXML()", "Document parsing started.");

			// The document is parsed only when the very next event after Result is the document
			// start tag; status becomes true either way.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG && "Result".equals(xmlPullParser.getName())) {
					String attrValue = xmlPullParser.getAttributeValue("",
							"status");
					if ("success".equalsIgnoreCase(attrValue)) {
						documentInformation.setStatus("success");
						parsePromptValue.setStatus("success");
						eventType = xmlPullParser.next();

						if (eventType == XmlPullParser.START_TAG
								&& "document".equals(xmlPullParser.getName())) {
							parseDocumentTag(repId);
						}
						status = true;
						sdmLogger.i("parseXML()", "Document parsing pass");
					} else {
						status = false;
						ErrorObject errorObj = new ErrorObject();
						documentInformation.setErrorObject(errorObj);
						parsePromptValue.setErrorObject(errorObj);
						// The error text is the content of the Result element.
						errorMsg = xmlPullParser.nextText();
						sdmLogger.e("parseXML()", "Document parsing failded and error message is "
								+ errorMsg);
					}
				}
				eventType = xmlPullParser.next();
			}
			sdmLogger.i("parseXML()", "End...");
			fileInput.close();
			outputStream.close();
			// On success the caller's stream is closed here as well.
			stream.close();
		} catch (XmlPullParserException e) {
			// Each failure path ends the open transaction and, if a temporary htable was set up,
			// drops it by currentdbPath before returning false.
			if (downloadRequest) {
				if (downloadDBHandler != null) {
					downloadDBHandler.endTransaction();
					if (appsql != null) {
						downloadDBHandler.execSQL(appsql.dropIndex(currentdbPath + "_" + documentId, "tempRowId"));
						downloadDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(currentdbPath + "_" + documentId));
					}
				}
			} else if (sqLiteDBHandler != null) {
				sqLiteDBHandler.endTransaction();
				if (appsql != null) {
					sqLiteDBHandler.execSQL(appsql.dropIndex(currentdbPath + "_" + documentId, "tempRowId"));
					sqLiteDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(currentdbPath + "_" + documentId));
				}
			}
			sdmLogger.e("XmlPullParserException:",
					Arrays.toString(e.getStackTrace()));
			status = false;
		} catch (FileNotFoundException e) {
			if (downloadRequest) {
				if (downloadDBHandler != null) {
					downloadDBHandler.endTransaction();
					if (appsql != null) {
						downloadDBHandler.execSQL(appsql.dropIndex(currentdbPath + "_" + documentId, "tempRowId"));
						downloadDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(currentdbPath + "_" + documentId));
					}
				}
			} else if (sqLiteDBHandler != null) {
				sqLiteDBHandler.endTransaction();
				if (appsql != null) {
					sqLiteDBHandler.execSQL(appsql.dropIndex(currentdbPath + "_" + documentId, "tempRowId"));
					sqLiteDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(currentdbPath + "_" + documentId));
				}
			}
			sdmLogger.e("FileNotFoundException:",
					Arrays.toString(e.getStackTrace()));
			status = false;
		} catch (IOException e) {
			if (downloadRequest) {
				if (downloadDBHandler != null) {
					downloadDBHandler.endTransaction();
					if (appsql != null) {
						downloadDBHandler.execSQL(appsql.dropIndex(currentdbPath + "_" + documentId, "tempRowId"));
						downloadDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(currentdbPath + "_" + documentId));
					}
				}
			} else if (sqLiteDBHandler != null) {
				sqLiteDBHandler.endTransaction();
				if (appsql != null) {
					sqLiteDBHandler.execSQL(appsql.dropIndex(currentdbPath + "_" + documentId, "tempRowId"));
					sqLiteDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(currentdbPath + "_" + documentId));
				}
			}
			sdmLogger.e("IOException:", Arrays.toString(e.getStackTrace()));
			status = false;
		} catch (Exception e) {
			if (downloadRequest) {
				if (downloadDBHandler != null) {
					downloadDBHandler.endTransaction();
					if (appsql != null) {
						downloadDBHandler.execSQL(appsql.dropIndex(currentdbPath + "_" + documentId, "tempRowId"));
						downloadDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(currentdbPath + "_" + documentId));
					}
				}
			} else if (sqLiteDBHandler != null) {
				sqLiteDBHandler.endTransaction();
				if (appsql != null) {
					sqLiteDBHandler.execSQL(appsql.dropIndex(currentdbPath + "_" + documentId, "tempRowId"));
					sqLiteDBHandler.execSQL(appsql.getTEMP_HTABLE_DROP(currentdbPath + "_" + documentId));
				}
			}
			sdmLogger.e("Exception:", Arrays.toString(e.getStackTrace()));
			status = false;
		} finally {
			// The temporary copy is deleted whether parsing succeeded or not.
			Utility.closeStream(outputStream);
			Utility.closeStream(fileInput);
			if (file != null)
				file.delete();
		}
		// For downloads, metadata is written when parsing produced reports without error or the
		// document is ROO, and that result replaces status; the download store is then closed.
		if (downloadRequest) {
			if (downloadDBHandler != null) {
				if ((documentInformation.getErrorObject() == null && documentInformation.getReportList().size() > 0) ||
						documentInformation.getIsROO()) {
					status = downloadDBHandler.createDocumentMetadata(documentInformation);
				}
				downloadDBHandler.closeSqliteDb();
			}
		}

		return status;
	}

	/**
	 * Same Result handling as parseXML but straight from a file, without recording error objects;
	 * parser and I/O exceptions reach the caller.
	 */
	public boolean parseXMLFile(File file, int repId)
			throws IOException, XmlPullParserException {

		FileInputStream fileInput = new FileInputStream(file);
		try {

		xmlPullParser.setInput(fileInput, "UTF-8");
		int eventType = xmlPullParser.getEventType();
		sdmLogger.i("parseXML()", "Document parsing started.");
		boolean status = false;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG && "Result".equals(xmlPullParser.getName())) {
				String attrValue = xmlPullParser.getAttributeValue("",
						"status");
				if ("success".equalsIgnoreCase(attrValue)) {
					eventType = xmlPullParser.next();
					if (eventType == XmlPullParser.START_TAG
							&& "document".equals(xmlPullParser.getName())) {
						parseDocumentTag(repId);
					}
					status = true;
					sdmLogger.i("parseXML()", "Document parsing pass");
				} else {
					status = false;
					errorMsg = xmlPullParser.nextText();
					sdmLogger.e("parseXML()", "Document parsing failded and error message is "
							+ errorMsg);
				}
			}
			eventType = xmlPullParser.next();
		}
		sdmLogger.i("parseXML()", "End...");
		fileInput.close();
		return status;
		} finally {
			Utility.closeStream(fileInput);
		}
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setDownloadRequest(boolean isDownloadRequest) {
		this.downloadRequest = isDownloadRequest;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setInstanceTime(String instanceTime) {
		this.instanceTime = instanceTime;
	}

	public void setInstanceTitle(String title) {
		this.instanceTitle = title;
	}

	/**
	 * When set, parseDocumentTag keeps the element's own id for instances and records its
	 * parentId.
	 */
	public void setOpenDoc(boolean isOpenDoc) {
		this.isOpenDoc = isOpenDoc;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setPvDocIdForUpdate(String pvDocIdForUpdate) {
		this.pvDocIdForUpdate = pvDocIdForUpdate;
	}

	/**
	 * Sets the report whose stored rows the next parse deletes first.
	 */
	public void setRepId(int repId) {
		this.repIdToDelete = repId;
	}

	/**
	 * Sets the visible flag in each column's attribute string of a stored row. A hierarchy cell
	 * with a row span and a pidtree is visible only the first time its pidtree appears in the
	 * current table; any other cell with a visible key becomes visible. Integer division skips the
	 * type and rowindex entries added before the call, e.g. 14 entries give 4 columns, each of
	 * which must be present.
	 */
	public ContentValues setVisibility(ContentValues cv) {
		int count4Columns = cv.size() / 3;

		for (int colIdx = 0; colIdx < count4Columns; colIdx++) {
			String attribute = cv.get("column_" + String.valueOf(colIdx)
					+ "_attribute").toString();
			String attrArray[] = attribute.split("\\|");

			boolean isHierarchy = false;
			int rspan = 0;
			String parentId = null;

			// Segregate all the attributes and assign appropriate variables
			for (int i = 0; i < attrArray.length; i++) {
				String attr_value[] = attrArray[i].split(":=:");
				String key = attr_value[0];

				if (key.equals("rspan")) {
					rspan = Integer.parseInt(attr_value[1]);
				} else if (key.equals("pidtree")) {
					parentId = attr_value[1];
				} else if (key.equals("type")) {
					isHierarchy = Boolean.parseBoolean(attr_value[1]);
				}
			}

			// a spanning hierarchy cell is shown only once per tree path
			if (isHierarchy && rspan > 0 && parentId != null) {
				// For two rows carrying copies of a spanning hcell with pidtree A/B, the first
				// stays visible and the second is hidden.
				boolean isShown = Boolean.parseBoolean(shownTreePaths.get(parentId));

				if (isShown == false) {
					String tempAttr = "";
					for (String attVal : attrArray) {
						String temp[] = attVal.split(":=:");
						if (temp[0].equals("visible")) {
							attVal = "visible:=:true";
						}
						tempAttr += attVal + "|";
					}

					cv.put("column_" + String.valueOf(colIdx) + "_attribute",
							tempAttr.substring(0, tempAttr.length() - 1));

					shownTreePaths.put(parentId, "true");

				} else {
					String tempAttr = "";
					for (String attVal : attrArray) {
						String temp[] = attVal.split(":=:");
						if (temp[0].equals("visible")) {
							attVal = "visible:=:false";
						}
						tempAttr += attVal + "|";
					}

					cv.put("column_" + String.valueOf(colIdx) + "_attribute",
							tempAttr.substring(0, tempAttr.length() - 1));
				}

			} else {
				String tempAttr = "";
				for (String attVal : attrArray) {
					String temp[] = attVal.split(":=:");
					if (temp[0].equals("visible")) {
						attVal = "visible:=:true";
					}
					tempAttr += attVal + "|";
				}

				cv.put("column_" + String.valueOf(colIdx) + "_attribute",
						tempAttr.substring(0, tempAttr.length() - 1));
			}
		}
		return cv;
	}
}
