/*
 * Keeps process-wide static state about the currently open document (drill, filter, prompt,
 * instance and snapshot flags, plus maps keyed by instance id) and wraps the local SQLite table
 * adapters for server, offline and sample documents and their categories. Read methods create an
 * adapter and fetch a Cursor. They turn each row into a DocumentDetail, CategoryInfo or plain
 * value, with document rows going through composeDocumentDetail and its packed docAddtnlProps
 * column unpacked by setAddtnlDocProps. They then close cursor and adapter, logging any
 * SQLiteException and returning whatever default or partial result was built so far.
 * getMobiDbInstance copies the state into a MobiDbUtilityInstance, setMobiDbInstance writes it
 * back and installs that instance's database handler, and initializeMobiDbInstance resets it.
 * getCategoriesToBeSynced turns pending category changes into a URL-encoded XML action list and
 * then deletes the categories queued in toBeDeleted.
 */
package com.sap.mobi.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.document.models.CategoryInfo;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.ui.ToBeCreated;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MobiDbUtility
{
	/**
	 * Log tag passed to every SDMLogger call in this class.
	 */
	private static String						TAG							= "MobiDbUtility";
	/**
	 * Set only through setDocType; unlike most state fields it is neither captured by
	 * getMobiDbInstance nor reset by initializeMobiDbInstance.
	 */
	public static String						docType						= "";
	public static boolean						hasPrompts;
	public static boolean						isEmail;
	public static boolean						addToHome;
    public static boolean 						isSort;
	public static boolean						isROO;
	public static boolean						isOnlineDocROO;
	public static boolean						isDocFilteredOnce;
	public static boolean 						isDocDrilledOnce;
	public static boolean 						isFiltered; 
	public static boolean 						isDrilled;
	/**
	 * Private, unlike its neighbours, so outside code reaches it only through isSnapShotArtifact
	 * and setSnapShotArtifact; it is still part of snapshot, restore and reset.
	 */
	private static boolean						isSnapShotArtifact;
	public static boolean						isPvInstance;
	public static boolean						isDocFromOffline;
	public static boolean						isInstance;
	/**
	 * Like isViewOnTap below, written by a setter here but left out of getMobiDbInstance,
	 * setMobiDbInstance and initializeMobiDbInstance, so a reset does not change it.
	 */
	public static boolean						isPdfInstance;
	public static boolean 						isViewOnTap;
	public static String						instanceId;
	/**
	 * Maps an instance id to its document id, filled by setInstanceDocId and read by
	 * getInstanceDocId; initializeMobiDbInstance clears it in place, while setMobiDbInstance
	 * replaces the reference with the instance's map.
	 */
	public static HashMap<String, String>		instanceDocId					= new HashMap<String, String>();
	/**
	 * Document ids, kept free of repeats by addToDownloadedDocFromGeo.
	 */
	public static List<String>					docDownloadedFromGeo			= new ArrayList<String>();
	public static boolean						isSample						= false;
	public static boolean						arePromptsApplied			     =false;
    public static boolean                       isHierarchyEnabled              = false;
    public static boolean                       isHierarchyEnabledOnce          = false;
    /**
     * Stored by setSqLiteDBHandler; setMobiDbInstance installs a handler through
     * SQLiteDBHandler.setHandler rather than through this field.
     */
    private static SQLiteDBHandler				sqLiteDBHandler;	
    /**
     * Categories whose rows removeDeletedCategoriesFromDB deletes at the end of a successful
     * getCategoriesToBeSynced, which then sets this to null; initializeMobiDbInstance and
     * removeDeletedCategoriesFromDB check for null before using it.
     */
    private static ArrayList<CategoryInfo> 		toBeDeleted = null;
    public static HashMap<String, String>		instanceTitles					= new HashMap<String, String>();
    public static HashMap<String, String>		instanceTimes					= new HashMap<String, String>();
    /**
     * Used only by setAddtnlDocProps, while the other methods log through
     * SDMLogger.getInstance(context); it is never assigned in this class.
     */
    public static SDMLogger					sdmLogger;
    public static boolean 						isDocRefreshedOnce 				= false;
	/**
	 * Prompt values per instance id, read by getPromptsFromId; cleared in place on reset and
	 * replaced by reference on restore.
	 */
	public static HashMap<String, ArrayList<PromptValue>> prompts 				= new HashMap<String, ArrayList<PromptValue>>();
		
	//~ Methods ------------------------------------------------------------------------------------	
    public static void addToDownloadedDocFromGeo(final String docId)
    {
        // The contains check keeps the list free of repeats; the lookup is linear in the list
        // size.
        if (!docDownloadedFromGeo.contains(docId))
        {
            docDownloadedFromGeo.add(docId);
        }
    }
		
	/**
	 * Counts the category rows whose Parent equals uid and reports true when that count is above
	 * zero; uid 5 builds the selection "Parent=5".
	 */
	public static boolean categoryHasChildren(Context context, int uid)
	{
		CategoryInfoTableAdapter categoryInfoTableAdapter = new CategoryInfoTableAdapter(context);
		categoryInfoTableAdapter.open();
	
		boolean hasChildren = false;
		Cursor subCategoriesCountCur = null;
		try
		{
			subCategoriesCountCur = categoryInfoTableAdapter.fetchChildCategoriesCountByConnId("Parent="
					+ uid, null);
	
			if (subCategoriesCountCur != null)
			{
				// A fresh cursor sits before its first row, so moveToFirst must run before
				// getInt(0); the cursor is expected to hold one row whose first column is the
				// count, and only SQLiteException is caught here.
				subCategoriesCountCur.moveToFirst();
	
				subCategoriesCountCur.getCount();
				if (subCategoriesCountCur.getInt(0) > 0)
				{
					hasChildren = true;
				}
				subCategoriesCountCur.close();
			}
	
			categoryInfoTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			// A SQLiteException goes straight here, so the result stays false.
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
	
		return hasChildren;
	}
	
    /**
     * Builds one DocumentDetail per cursor row by walking every column and dispatching on its
     * name, so the cursor may hold any subset of these columns in any order and unknown columns
     * are ignored. Names match case-sensitively except docAddtnlProps. The cursor is left on its
     * last row and is not closed here; each caller closes it.
     */
    public static ArrayList<DocumentDetail> composeDocumentDetail(Cursor data, Context ctx)
	{
		ArrayList<DocumentDetail> availableDocumentsDetail = new ArrayList<DocumentDetail>();
		int rowCount = data.getCount();
		int columnCount = data.getColumnCount();
		for (int i = 0; i < rowCount; i++)
		{
			// Absolute positioning makes the cursor's starting position irrelevant.
			data.moveToPosition(i);
			DocumentDetail availableDocDetail = new DocumentDetail();
			for (int j = 0; j < columnCount; j++)
			{
				String columnName = data.getColumnName(j);

				if (columnName.equals("id"))
				{
					availableDocDetail.setId(data.getString(j));
				}
				else if (columnName.equals("name"))
				{
					availableDocDetail.setName(data.getString(j));
				}
				else if (columnName.equals("type"))
				{
					availableDocDetail.setType(data.getInt(j));
				}
				else if (columnName.equals("updatedAt"))
				{
					availableDocDetail.setUpdateAt(data.getDouble(j));
				}
				else if (columnName.equals("latestInstanceId"))
				{
					availableDocDetail.setInstanceId(data.getString(j));
				}
				else if (columnName.equals("description"))
				{
					availableDocDetail.setDesc(data.getString(j));
				}
				else if (columnName.equals("parent"))
				{
					availableDocDetail.setParent(data.getString(j));
				}
				else if (columnName.equals("owner"))
				{
					availableDocDetail.setOwner(data.getString(j));
				}
				else if (columnName.equals("canvasHeight"))
				{
					availableDocDetail.setCanvasHeight(data.getString(j));
				}
				else if (columnName.equals("canvasWidth"))
				{
					availableDocDetail.setCanvasWidth(data.getString(j));
				}
				else if (columnName.equals("flashVars"))
				{
					availableDocDetail.setFlashVars(data.getString(j));
				}
				else if (columnName.equals("openDocURL"))
				{
					availableDocDetail.setOpenDocURL(data.getString(j));
				}
				else if (columnName.equals("wsURL"))
				{
					availableDocDetail.setWSURL(data.getString(j));
				}
				else if (columnName.equals("imageURL"))
				{
					// The imageURL column is stored through setKeywords.
					availableDocDetail.setKeywords(data.getString(j));
				}
				else if (columnName.equals("hyperlink"))
				{
					availableDocDetail.setHyperlinkURL(data.getString(j));
				}
				else if (columnName.equals("updateFlag"))
				{
					availableDocDetail.setUpdateFlag(data.getString(j));
				}
				else if (columnName.equals("thumbImg"))
				{
					availableDocDetail.setThumbNail(data.getBlob(j));
				}
				else if (columnName.equals("isSecure"))
				{
					// Only the string "1" marks the document secure; null, "0" or any other text
					// gives false.
					String col = data.getString(j);
					if (col != null && col.equalsIgnoreCase("1"))
					{
						availableDocDetail.setSecure(true);
					}
					else
					{
						availableDocDetail.setSecure(false);
					}
				}
				else if (columnName.equals("downloadedAt"))
                {
					availableDocDetail.setDownloadedAt(data.getString(j));
                }
				else if (columnName.equalsIgnoreCase("docAddtnlProps"))
				{
					// A null docAddtnlProps leaves the extra properties unset; otherwise
					// setAddtnlDocProps parses the packed string and may use ctx to cap the
					// offline TTL.
					String addDocProps = data.getString(j);
					if (addDocProps != null)
					{
						setAddtnlDocProps(availableDocDetail, addDocProps, ctx);
					}
				}
			}
			availableDocumentsDetail.add(availableDocDetail);
		}
		return availableDocumentsDetail;
	}

    /**
     * Uses the same column mapping as composeDocumentDetail but fills a single object: an empty
     * cursor gives null, and with several rows each later row overwrites the fields set by earlier
     * ones, so the last row wins for every column it carries.
     */
    public static DocumentDetail composeDocumentDetailsbyDocId(Cursor data, Context context)
	{
		DocumentDetail availableDocDetail = null;

		int rowCount = data.getCount();
		// With rowCount 0 the result stays null, which readAvailableDocsByDocId and
		// readOfflineDocsByDocId pass on to their callers.
		if (rowCount != 0)
		{
			availableDocDetail = new DocumentDetail();
			int columnCount = data.getColumnCount();
			for (int i = 0; i < rowCount; i++)
			{
				data.moveToPosition(i);

				for (int j = 0; j < columnCount; j++)
				{
					String columnName = data.getColumnName(j);

					if (columnName.equals("id"))
					{
						availableDocDetail.setId(data.getString(j));
					}
					else if (columnName.equals("name"))
					{
						availableDocDetail.setName(data.getString(j));
					}
					else if (columnName.equals("type"))
					{
						availableDocDetail.setType(data.getInt(j));
					}
					else if (columnName.equals("updatedAt"))
					{
						availableDocDetail.setUpdateAt(data.getDouble(j));
					}
					else if (columnName.equals("latestInstanceId"))
					{
						availableDocDetail.setInstanceId(data.getString(j));
					}
					else if (columnName.equals("description"))
					{
						availableDocDetail.setDesc(data.getString(j));
					}
					else if (columnName.equals("parent"))
					{
						availableDocDetail.setParent(data.getString(j));
					}
					else if (columnName.equals("owner"))
					{
						availableDocDetail.setOwner(data.getString(j));
					}
					else if (columnName.equals("canvasHeight"))
					{
						availableDocDetail.setCanvasHeight(data.getString(j));
					}
					else if (columnName.equals("canvasWidth"))
					{
						availableDocDetail.setCanvasWidth(data.getString(j));
					}
					else if (columnName.equals("flashVars"))
					{
						availableDocDetail.setFlashVars(data.getString(j));
					}
					else if (columnName.equals("openDocURL"))
					{
						availableDocDetail.setOpenDocURL(data.getString(j));
					}
					else if (columnName.equals("wsURL"))
					{
						availableDocDetail.setWSURL(data.getString(j));
					}
					else if (columnName.equals("imageURL"))
					{
						availableDocDetail.setKeywords(data.getString(j));
					}
					else if (columnName.equals("hyperlink"))
					{
						availableDocDetail.setHyperlinkURL(data.getString(j));
					}
					else if (columnName.equals("updateFlag"))
					{
						availableDocDetail.setUpdateFlag(data.getString(j));
					}
					else if (columnName.equals("thumbImg"))
					{
						availableDocDetail.setThumbNail(data.getBlob(j));
					}
					else if (columnName.equals("isSecure"))
					{
						String col = data.getString(j);
						if (col != null && col.equalsIgnoreCase("1"))
						{
							availableDocDetail.setSecure(true);
						}
						else
						{
							availableDocDetail.setSecure(false);
						}
					}
					else if (columnName.equals("downloadedAt"))
                    {
						availableDocDetail.setDownloadedAt(data.getString(j));
                    }
					else if (columnName.equalsIgnoreCase("docAddtnlProps"))
					{
						String addDocProps = data.getString(j);
						if (addDocProps != null)
						{
							setAddtnlDocProps(availableDocDetail, addDocProps, context);
						}
					}
				}
			}
		}

		return availableDocDetail;
	}

	/**
	 * Returns the first row's first column only when that column is named "id"; an empty cursor or
	 * a differently named first column gives null.
	 */
	public static String composeDocumentDetailsbysDocName(Cursor data, Context context)
	{
		String stringVal = null;

		int rowCount = data.getCount();
		if (rowCount != 0)
		{
			data.moveToFirst();
			String columnName = data.getColumnName(0);
			if (columnName.equals("id"))
			{
				stringVal = data.getString(0);
			}
		}

		return stringVal;
	}

	/**
	 * Collects the id column of every row in cursor order; the cursor must contain a column named
	 * id.
	 */
	private static ArrayList<String> composeOfflineDocIds(Cursor data)
	{
		ArrayList<String> offlineDocIds = new ArrayList<String>();
		int rowCount = data.getCount();
		for (int i = 0; i < rowCount; i++)
		{
			data.moveToPosition(i);
			offlineDocIds.add(data.getString(data.getColumnIndex("id")));
		}
		return offlineDocIds;
	}

	/**
	 * Removes the category row that matches connectionId and the category's id;
	 * removeDeletedCategoriesFromDB calls this once per queued category, so each deletion opens
	 * and closes its own adapter.
	 */
	public static void deleteCategory(Context context, CategoryInfo categoryInfo, long connectionId)
	{
		CategoryInfoTableAdapter categoryInfoTableAdapter = new CategoryInfoTableAdapter(context);
		categoryInfoTableAdapter.open();
		try
		{
			categoryInfoTableAdapter.deleteCategoryInfoByConnId(connectionId, categoryInfo.getId());
			categoryInfoTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}

	}

	/**
	 * Removes the document from the offline documents table for all connections and also removes
	 * its offline cache entries, whereas deleteOfflineDoc calls only deleteOfflinedocs.
	 */
	public static void deleteDownloadedDoc(final Context _context, final String docId)
	{
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		XCOfflineCacheTableAdapter offlineCacheTableAdapter = new XCOfflineCacheTableAdapter(_context);
		offlineDocsTableAdapter.deleteOfflinedocsAllConnection(docId);
		offlineCacheTableAdapter.deleteOfflineCaches(docId);
	}
	
	public static void deleteInstanceDocsByDocId(Context context, String docId)
	{
		InstanceInfoTableAdapter instanceInfoTableAdapter = new InstanceInfoTableAdapter(context);
		instanceInfoTableAdapter.deleteInstanceDocsbyDocId(docId);
	}

	public static void deleteOfflineDoc(final Context _context, final String docId)
	{
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		XCOfflineCacheTableAdapter offlineCacheTableAdapter = new XCOfflineCacheTableAdapter(_context);
		offlineDocsTableAdapter.deleteOfflinedocs(docId);
	}

	public static void deleteOfflineDocByConnId(final Context _context, final long connId)
	{
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		offlineDocsTableAdapter.deleteOfflinedocsByConnId(connId);
	}
	
	public static void deleteSnapshotOperations(Context _context, String docId, long connId)
	{
		SnapshotOperationsTableAdapter snapshotOperationsTableAdapter = new SnapshotOperationsTableAdapter(_context);
		snapshotOperationsTableAdapter.deleteSnapshotDocument(docId, connId);
	}
	
	/**
	 * Starts from the connection's own offline TTL and, when the offline table lists the document,
	 * replaces it with the offlineStorage.ttl server setting of the connection that stored it. If
	 * several rows match, the last row's connectionId is used; with no rows the starting value
	 * comes back unchanged. Example: default 30 and a stored setting "45" give 45, while a missing
	 * key keeps 30.
	 */
	private static int fetchOfflineTTL(BaseConnection connDtl, Context ctx, String id) throws Exception {
		int offlineTtl = connDtl.getOfflineStorageTTL();
		int connId = -1;
		OfflineDocsTableAdapter tbAdapter = new OfflineDocsTableAdapter(ctx);
		Cursor rs = tbAdapter.fetchConnIdFromDoc(id);
		
		if(rs != null && rs.getCount() > 0) {
			if(rs.moveToFirst()) {
				do {
					connId = rs.getInt(rs.getColumnIndex("connectionId"));
				} while(rs.moveToNext());
			}
			rs.close();
			// Reached only when rows exist yet the last connectionId read is -1; setAddtnlDocProps
			// catches this and uses a TTL of 0.
			if(connId == -1) {
				throw new Exception("connection not found");
			}
			HashMap<String, String> settings;
			ConnectionDbAdapter dbAdapter = new ConnectionDbAdapter(ctx);
			BaseConnection aConn = dbAdapter.fetchConnection(connId);
			settings = aConn.getServerSettings();
			if (settings.containsKey("offlineStorage.ttl")) {
				// A non-numeric setting throws NumberFormatException, which the caller also turns
				// into a TTL of 0.
				offlineTtl = Integer.parseInt(settings.get("offlineStorage.ttl"));
			}
		}
		
		return offlineTtl;
	}

	/**
	 * Reads the first column of each joined offline-document row as a category id; the list
	 * mirrors the query rows, including any repeats.
	 */
	public static ArrayList<Integer> getCategoriesListWithOfflineDocs(Context context)
	{
		ArrayList<Integer> categoriesList = new ArrayList<Integer>();
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(context);
		Cursor listOfCategoryIds = null;
		long longCategoryId;
		try
		{
			listOfCategoryIds = offlineDocsTableAdapter.fetchAllOfflinedocsWithJoinQuery();
			if (listOfCategoryIds != null)
			{
				listOfCategoryIds.moveToFirst();
				int count = listOfCategoryIds.getCount();

				// Counting down from getCount drives the loop instead of moveToNext's return
				// value; an empty cursor leaves the list empty.
				while (count != 0)
				{
					longCategoryId = listOfCategoryIds.getInt(0);
					int docCategoryId = (int) longCategoryId;
					categoriesList.add(docCategoryId);
					listOfCategoryIds.moveToNext();
					--count;
				}
				listOfCategoryIds.close();
			}
			offlineDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return categoriesList;
	}

	/**
	 * offlineContent picks which literal, "OfflineContent" or "OnlineContent", goes to the join
	 * query; rows are then read as in getCategoriesListWithOfflineDocs.
	 */
	public static ArrayList<Integer> getCategoriesListWithServerDocs(Context context, boolean offlineContent)
	{
		ArrayList<Integer> categoriesList = new ArrayList<Integer>();
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(context);
		Cursor listOfCategoryIds = null;
		long longCategoryId;
		try
		{
			listOfCategoryIds = serverDocsTableAdapter.fetchAllServerdocsWithJoinQuery(offlineContent ? "OfflineContent"
				: "OnlineContent");
			if (listOfCategoryIds != null)
			{
				listOfCategoryIds.moveToFirst();
				int count = listOfCategoryIds.getCount();

				while (count != 0)
				{
					longCategoryId = listOfCategoryIds.getInt(0);
					int docCategoryId = (int) longCategoryId;
					categoriesList.add(docCategoryId);
					listOfCategoryIds.moveToNext();
					--count;
				}
				listOfCategoryIds.close();
			}
			serverDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return categoriesList;
	}

	/**
	 * Builds the XML action list for one connection's pending category changes, URL-encodes it as
	 * UTF-8 and, only if that succeeds, deletes the categories queued in toBeDeleted; a
	 * SQLiteException makes it return null. Before encoding the shape is <actions>, then queued
	 * <create name="N"><assign docCuid="D"/></create> elements, then assign, unassign and delete
	 * elements in cursor order, then update and plain create elements, then </actions>.
	 */
	public static String getCategoriesToBeSynced(final Context _context, final long connId)
	{
        String encodedXML = null;
		StringBuilder builder = new StringBuilder();
		StringBuilder xmlStrForCatsToBeCreatedorUpdated = new StringBuilder();
		CategoryInfoTableAdapter categoryInfoTableAdapter = new CategoryInfoTableAdapter(_context);
		categoryInfoTableAdapter.open();
		// syncType is overwritten on every row, so after the loop it holds the type of the last
		// row read (or -1 for an empty cursor), and that single value governs both later checks.
		int syncType = -1;
		List<ToBeCreated> dataToBeCreated = null;
		try
		{
			dataToBeCreated = new ArrayList<ToBeCreated>();
			Cursor categoriesTobeDeletedCursor = categoryInfoTableAdapter.getCategoriesTobeSynced(connId);
			if (categoriesTobeDeletedCursor != null)
			{
				categoriesTobeDeletedCursor.moveToFirst();
				int count = categoriesTobeDeletedCursor.getCount();
				String catName = null;
				String docCuid = null;
				String catCuid = null;
				while (count != 0)
				{
					// Columns are read by position: 0 category name, 1 document cuid, 2 category
					// cuid, 3 sync type.
					catName = categoriesTobeDeletedCursor.getString(0);
					docCuid = categoriesTobeDeletedCursor.getString(1);
					catCuid = categoriesTobeDeletedCursor.getString(2);
					syncType = categoriesTobeDeletedCursor.getInt(3);
					// Type 11 rows are only collected here; their create elements are written
					// after this loop, so they come first in the output.
					if (syncType == 11)
					{
						ToBeCreated createdData = new ToBeCreated();
						createdData.setCatName(catName);
						createdData.setDocCuid(docCuid);						
						dataToBeCreated.add(createdData);
					}
					else if (syncType == 12)
					{
						// Types 12, 15 and 13 append assign, unassign and delete elements at once;
						// cuids are inserted as read, without escaping.
						String xmlStrForAssign = new String("<assign docCuid=\"" + docCuid + "\" catCuid=\"" + catCuid
							+ "\"/>");
						xmlStrForCatsToBeCreatedorUpdated.append(xmlStrForAssign);
					}
					
					else if (syncType == 15)
                    {
                        String xmlStrForUnAssign = new String("<unassign docCuid=\"" + docCuid + "\" catCuid=\"" + catCuid
                            + "\"/>");
                        xmlStrForCatsToBeCreatedorUpdated.append(xmlStrForUnAssign);
                    }
               
					else if (syncType == 13)
					{
						String xmlStrForDelete = new String("<delete cuid=\"" + catCuid + "\"/>");
						xmlStrForCatsToBeCreatedorUpdated.append(xmlStrForDelete);
					}
					else
					{
						// Any other type sets syncType to 9, so if such a row is the last one,
						// neither the assign children nor the create suppression below apply.
						syncType = 9;
					}

					categoriesTobeDeletedCursor.moveToNext();
					count--;
				}
				categoriesTobeDeletedCursor.close();
			}

			builder.append("<actions>");
			for (int i = 0; i < dataToBeCreated.size(); i++)
			{
				// Only the category name is escaped; a name A&B is written as name="A&amp;B".
				builder.append("<create name=\"" + escapeXmlAttr(dataToBeCreated.get(i).getCatName()) + "\">");
				// The docCuid child is added only when the last row read was type 11; rows of type
				// 11 followed by one of type 12 give create elements without assign children.
				if ((syncType == 11) && dataToBeCreated.get(i).getDocCuid() != null)
				{
					builder.append("<assign docCuid=\"" + dataToBeCreated.get(i).getDocCuid() + "\"/>");
				}				
				builder.append("</create>");
			}
			builder.append(xmlStrForCatsToBeCreatedorUpdated);
			// The second query yields name and cuid pairs: differing values produce an update
			// element, equal values produce a create element instead.
			Cursor categoriesTobeCreatedorUpdated = categoryInfoTableAdapter.getCategoriesTobeCreatedorUpdated(connId);
			if (categoriesTobeCreatedorUpdated != null)
			{
				categoriesTobeCreatedorUpdated.moveToFirst();
				int count = categoriesTobeCreatedorUpdated.getCount();
				String catName = null;
				String catCuid = null;				
				while (count != 0)
				{
					catName = categoriesTobeCreatedorUpdated.getString(0);
					catCuid = categoriesTobeCreatedorUpdated.getString(1);						
					
					// catName must not be null here, since equals is called on it.
					if (!catName.equals(catCuid))
					{
						String xmlStrFofUpdate = new String("<update cuid =\"" + catCuid + "\" name=\"" + escapeXmlAttr(catName) + "\"/>");
						builder.append(xmlStrFofUpdate);
					}
					else
					{
						// No separate create when the last sync action was already a create
						if (syncType != 11)
						{
							String xmlStrForCreate = new String("<create name=\"" + escapeXmlAttr(catName) + "\"/>");
							builder.append(xmlStrForCreate);
						}
					}
					categoriesTobeCreatedorUpdated.moveToNext();
					count--;
				}
				categoriesTobeCreatedorUpdated.close();
			}
			categoryInfoTableAdapter.close();
			builder.append("</actions>");
			// URL encoding turns the markup into a form-safe string, so "<actions>" becomes
			// "%3Cactions%3E"; every Java platform must support UTF-8, so the
			// UnsupportedEncodingException catch is not expected to run.
			encodedXML = URLEncoder.encode(builder.toString(), "UTF-8");

			// Runs only after the XML was built without an exception, so queued deletions are
			// applied only then; afterwards toBeDeleted is null.
			removeDeletedCategoriesFromDB(_context, connId);
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		catch (UnsupportedEncodingException e)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(e.getStackTrace()));
		}

		return encodedXML;
	}

	private static String escapeXmlAttr(final String value)
	{
		// TextUtils.htmlEncode escapes <, >, & and both quote characters, so the value cannot end
		// the surrounding attribute; null passes through, and string concatenation then writes it
		// as the text null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	public static CategoryInfo getFavoriteCategory()
	{
		// Builds a fresh in-memory Favorites category on each call without reading the database;
		// id and parent both use -888 and the cuid is "Fav".
		CategoryInfo favoriteCategory = new CategoryInfo();
		favoriteCategory.setId(-888);
		favoriteCategory.setName("Favorites");
		favoriteCategory.setMobile(true);
		favoriteCategory.setParent(-888);
		favoriteCategory.setSecure(false);
		favoriteCategory.setMobileDesign(false);
		favoriteCategory.setCuid("Fav");
		favoriteCategory.setLevel(0);
		favoriteCategory.setType(4);
		favoriteCategory.setFeatured(false);
		favoriteCategory.setUpdateAt("");
	
		return favoriteCategory;
	}
	

	public static boolean getInstanceDoc()
	{
		return isInstance;
	}

	public static String getInstanceDocId(final String instanceId)
    {
	    return instanceDocId.get(instanceId);
    }
	
	public static String getInstanceId()
	{
		return instanceId;
	}
	
	public static String getInstanceTime(final String iid)
    {
        return instanceTimes.get(iid);
    }
	public static String getInstanceTitle(final String iid)
	{
	    return instanceTitles.get(iid);
	}
	
	public static boolean getIsPvInstance()
    {
        return isPvInstance;
    }

	/**
	 * Copies every state field except docType, isPdfInstance, isViewOnTap and sqLiteDBHandler into
	 * a new MobiDbUtilityInstance; the maps and lists handed to its setters are the live static
	 * objects, and setMobiDbInstance reverses the process.
	 */
	public static MobiDbUtilityInstance getMobiDbInstance()
	{
		MobiDbUtilityInstance instance = new MobiDbUtilityInstance();
		instance.setDrilled(isDrilled);
		instance.setDocDrilledOnce(isDocDrilledOnce);
		instance.setDocFilteredOnce(isDocFilteredOnce);
		instance.setInstance(isInstance);
		instance.setFiltered(isFiltered);
		instance.setROO(isROO);
		instance.setOnlineDocROO(isOnlineDocROO);
		instance.setSnapShotArtifact(isSnapShotArtifact);
		instance.setHasPrompts(hasPrompts);
		instance.setAddToHome(addToHome);
		instance.setEmail(isEmail);
		instance.setSort(isSort);
		instance.setPvInstance(isPvInstance);
		instance.setDocFromOffline(isDocFromOffline);
		instance.setInstanceId(instanceId);
		instance.setInstanceDocId(instanceDocId);
		instance.setDocDownloadedFromGeo(docDownloadedFromGeo);
		instance.setSample(isSample);
		instance.setArePromptsApplied(arePromptsApplied);
        instance.setHierarchyEnabled(isHierarchyEnabled);
        instance.setHierarchyEnabledOnce(isHierarchyEnabledOnce);
        instance.setToBeDeleted(toBeDeleted);
        instance.setInstanceTitles(instanceTitles);
        instance.setInstanceTimes(instanceTimes);
        instance.setDocRefreshedOnce(isDocRefreshedOnce);
		instance.setPrompts(prompts);
		return instance;
	}
	
	public static HashMap<String, ArrayList<PromptValue>> getPrompts()
	{
		return prompts;
	}
	
	public static ArrayList<PromptValue> getPromptsFromId(String instanceId)
	{
		return prompts.get(instanceId);
	}
	
    public static ArrayList<CategoryInfo> getToBeDeleted()
    {
        return toBeDeleted;
    }

	public static boolean idDocDownloaded(final Context _context, final String docId)
	{
		// Answers from the offline documents table via isDocAdded; no in-memory state is
		// consulted.
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		return offlineDocsTableAdapter.isDocAdded(docId);
	}

	/**
	 * Resets the per-document state: flags become false, instanceId becomes null, and collections
	 * are cleared in place rather than replaced, so any other holder of the same map or list
	 * objects sees them emptied.
	 */
	public static void initializeMobiDbInstance()
	{
	    isDrilled = false;
		isDocDrilledOnce = false;
		isDocFilteredOnce = false;
		isInstance = false;
		isFiltered = false;
		isROO = false;
		isOnlineDocROO = false;
		isSnapShotArtifact = false;
		hasPrompts = false;
		addToHome = false;
		isEmail = false;
		isSort = false;
		isPvInstance = false;
		isDocFromOffline = false;
		instanceId = null;
		instanceDocId.clear();
		docDownloadedFromGeo.clear();
		isSample = false;
		arePromptsApplied = false;
        isHierarchyEnabled = false;
        isHierarchyEnabledOnce = false;
        // toBeDeleted is null after a completed sync, hence the check.
        if (toBeDeleted != null && toBeDeleted.size() > 0)
        {
            toBeDeleted.clear();
        }
        instanceTitles.clear();
        instanceTimes.clear();
        isDocRefreshedOnce = false;
        prompts.clear();
        }

	public static void insertCategory(Context context, CategoryInfo categoryInfo, long connectionId)
	{
		// Creates a personal category row for the connection; the true flag is forwarded to
		// createPersonalCategoryInfo.
		CategoryInfoTableAdapter categoryInfoTableAdapter = new CategoryInfoTableAdapter(context);
		categoryInfoTableAdapter.open();
		try
		{
			categoryInfoTableAdapter.createPersonalCategoryInfo(categoryInfo, connectionId, true);
			categoryInfoTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}

	}

	public static void insertCategoryDocRelationshipForCategory(Context context, CategoryInfo categoryInfo, String docId, boolean isAssigned, int docType, long connectionId)
	{
		// Records a document-to-category mapping with its assigned flag and document type through
		// DocsCategoryTableAdapter.
		DocsCategoryTableAdapter docsCategoryTableAdapter = new DocsCategoryTableAdapter(context);
		docsCategoryTableAdapter.open();
		try
		{			
			docsCategoryTableAdapter.createDocPersonalCategoryInfoMapping(categoryInfo, connectionId, docId, isAssigned, docType);
			docsCategoryTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}

	}

	public static boolean isAddToHome()
	{
		return addToHome;
	}

	public static boolean isArePromptsApplied()
    {
        return arePromptsApplied;
    }

	public static boolean isDocDrilled()
	{
		return isDrilled;
	}
    public static boolean isDocDrilledOnce() {
        return isDocDrilledOnce;
    }
    public static boolean isDocFiltered()
    {
        return isFiltered;
    }

    public static boolean isDocFilteredOnce() {
        return isDocFilteredOnce;
    }
	public static boolean isDocFromOffline()
    {
        return isDocFromOffline;
    }

    public static boolean isDocRefreshedOnce()
    {
        return isDocRefreshedOnce;
    }

	public static boolean isEmail()
	{
		return isEmail;
	}

	public static boolean isHasPrompts()
	{
		return hasPrompts;
	}

    public static boolean isHierarchyEnabled()
    {
        return isHierarchyEnabled;
    }
    public static boolean isHierarchyEnabledOnce()
    {
        return isHierarchyEnabledOnce;
    }

	public static boolean isOnlineDocROO()
    {
        return isOnlineDocROO;
    }

	/**
	 * @return the isROO
	 */
	public static boolean isROO()
	{
		return isROO;
	}

	public static boolean isSample()
    {
        return isSample;
    }

	public static boolean isSampleAdded(final Context _context, final String docId)
	{
		// Answers from the sample documents table, independent of the isSample flag.
		SampleDocsTableAdapter sampleDocsTableAdapter = new SampleDocsTableAdapter(_context);
		return sampleDocsTableAdapter.isSampleDocAdded(docId);
	}

	/**
	 * @return the isSnapShotArtifact
	 */
	public static boolean isSnapShotArtifact()
	{
		return isSnapShotArtifact;
	}

	public static boolean isSort()
	{
		return isSort;
	}

	public static ArrayList<DocumentDetail> readAvailableDocs(Context context)
	{
		// Loads every server document row through composeDocumentDetail; on SQLiteException the
		// empty list created here is returned.
		ArrayList<DocumentDetail> availableDocumentsDetail = new ArrayList<DocumentDetail>();
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(context);
		Cursor serverDocsCursor = null;
		try
		{
			serverDocsCursor = serverDocsTableAdapter.fetchAllServerdocs();
			if (serverDocsCursor != null)
			{
				availableDocumentsDetail = composeDocumentDetail(serverDocsCursor, context);
				serverDocsCursor.close();
			}
			serverDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return availableDocumentsDetail;
	}

	public static ArrayList<DocumentDetail> readAvailableDocs(Context context, String whereClause, String orderBy, int recordsSize,
			String[] docIds)
	{
		// Same as the overload without filters, but whereClause, orderBy, recordsSize and docIds
		// go straight to fetchAllServerdocs.
		ArrayList<DocumentDetail> availableDocumentsDetail = new ArrayList<DocumentDetail>();
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(context);
		Cursor serverDocsCursor = null;
		try
		{
			serverDocsCursor = serverDocsTableAdapter.fetchAllServerdocs(whereClause, orderBy, recordsSize, docIds);
			if (serverDocsCursor != null)
			{
				availableDocumentsDetail = composeDocumentDetail(serverDocsCursor, context);
				serverDocsCursor.close();
			}
			serverDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return availableDocumentsDetail;
	}

	public static ArrayList<DocumentDetail> readAvailableDocsByAuthor(Context context, String authorName, int limit,
			String docId, String[] docIds)
	{
		// authorName, limit, docId and docIds are handed unchanged to fetchAllServerdocsByAuthor;
		// rows map as in composeDocumentDetail.
		ArrayList<DocumentDetail> availableDocumentsDetail = new ArrayList<DocumentDetail>();
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(context);
		Cursor serverDocsCursor = null;
		try
		{
			serverDocsCursor = serverDocsTableAdapter.fetchAllServerdocsByAuthor(authorName, limit, docId, docIds);
			if (serverDocsCursor != null)
			{
				availableDocumentsDetail = composeDocumentDetail(serverDocsCursor, context);
				serverDocsCursor.close();
			}
			serverDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return availableDocumentsDetail;
	}

	public static ArrayList<DocumentDetail> readAvailableDocsByCategory(Context context, String categoryId, String sortId)
	{
		// categoryId is used as a selection fragment, as readFeaturedDocumentInfo shows by passing
		// "CategoryInfo.Id=<id>".
		ArrayList<DocumentDetail> availableDocumentsDetail = new ArrayList<DocumentDetail>();
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(context);
		Cursor serverDocsCursor = null;
		try
		{
			serverDocsCursor = serverDocsTableAdapter.fetchAllServerdocsByCategory(categoryId, sortId);
			if (serverDocsCursor != null)
			{
				availableDocumentsDetail = composeDocumentDetail(serverDocsCursor, context);
				serverDocsCursor.close();
			}
			serverDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return availableDocumentsDetail;
	}

	public static ArrayList<DocumentDetail> readAvailableDocsByDate(Context context, String startDate, String endDate,
			int dateRangeId)
	{
		// The date strings and dateRangeId are handed unchanged to fetchAllServerdocsByDate.
		ArrayList<DocumentDetail> availableDocumentsDetail = new ArrayList<DocumentDetail>();
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(context);
		Cursor serverDocsCursor = null;
		try
		{
			serverDocsCursor = serverDocsTableAdapter.fetchAllServerdocsByDate(startDate, endDate, dateRangeId);
			if (serverDocsCursor != null)
			{
				availableDocumentsDetail = composeDocumentDetail(serverDocsCursor, context);
				serverDocsCursor.close();
			}
			serverDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return availableDocumentsDetail;
	}

    public static DocumentDetail readAvailableDocsByDocId(final Context _context, final String docId)
	{
		// This empty DocumentDetail is returned when the cursor is null or a SQLiteException
		// occurs, while an empty cursor yields null from composeDocumentDetailsbyDocId, so callers
		// must handle both.
		DocumentDetail docDetail = new DocumentDetail();
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(_context);
		Cursor docDetailCursor = null;
		try
		{
			docDetailCursor = serverDocsTableAdapter.fetchAllServerDocsByDocId(docId);

			if (docDetailCursor != null)
			{
				docDetail = composeDocumentDetailsbyDocId(docDetailCursor, _context);
				docDetailCursor.close();
			}
			serverDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return docDetail;
	}
	
	/**
	 * Loads the server document like the two-argument overload, then relabels it as a personal
	 * view: the id becomes personalUID and the name gets a suffix, so "Sales" becomes
	 * "SalesPersonalView".
	 */
	public static DocumentDetail readAvailableDocsByDocId(final Context _context, final String docId, final String personalUID)
    {
        DocumentDetail docDetail = new DocumentDetail();
        ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(_context);
        Cursor docDetailCursor = null;
        try
        {
            docDetailCursor = serverDocsTableAdapter.fetchAllServerDocsByDocId(docId);
    
            if (docDetailCursor != null)
            {
                docDetail = composeDocumentDetailsbyDocId(docDetailCursor, _context);
                // composeDocumentDetailsbyDocId returns null when no row matched, which skips the
                // relabel.
                if (docDetail != null)
                {
                    docDetail.setId(personalUID);
                    docDetail.setName(docDetail.getName() + "PersonalView");
                }
                docDetailCursor.close();
            }
            serverDocsTableAdapter.close();
        }
        catch (SQLiteException ex)
        {
            SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
        }
        return docDetail;
    }

	public static ArrayList<DocumentDetail> readAvailableDocsByType(Context context, String docId, int limit, String sortId,
			String[] docIds)
	{
		// docId, limit, sortId and docIds are handed unchanged to fetchAllServerdocsByType.
		ArrayList<DocumentDetail> availableDocumentsDetail = new ArrayList<DocumentDetail>();
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(context);
		Cursor serverDocsCursor = null;
		try
		{
			serverDocsCursor = serverDocsTableAdapter.fetchAllServerdocsByType(docId, limit, sortId, docIds);
			if (serverDocsCursor != null)
			{
				availableDocumentsDetail = composeDocumentDetail(serverDocsCursor, context);
				serverDocsCursor.close();
			}
			serverDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return availableDocumentsDetail;
	}

	public static String readAvailableDocsBysDocName(final Context _context, final String docId)
	{
		// The empty string is returned when the cursor is null or a SQLiteException occurs, and
		// null comes back when the cursor has no rows or its first column is not id.
		String docUId = new String();
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(_context);
		Cursor docDetailCursor = null;
		try
		{
			docDetailCursor = serverDocsTableAdapter.fetchServerdocs(docId);

			if (docDetailCursor != null)
			{
				docUId = composeDocumentDetailsbysDocName(docDetailCursor, _context);
				docDetailCursor.close();
			}
			serverDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return docUId;
	}

	public static int readAvailableDocsCount(Context context, String whereClause)
	{
		// The -1 start is always overwritten by the adapter's count; no exception is caught here.
		int availableDocsCount = -1;
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(context);
		availableDocsCount = serverDocsTableAdapter.getDocumentsCount(whereClause);
		return availableDocsCount;
	}

	public static ArrayList<String> readDistinctAuthorInfoFromAvailableServerDocuments(Context context, boolean isFavOfflineDocs)
	{
		// Collects the owner column of each row from fetchAllDistinctAuthor; isFavOfflineDocs is
		// passed through to the query.
		ArrayList<String> distinctAuthorList = new ArrayList<String>();
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(context);
		Cursor authorlist;
		try
		{
			authorlist = serverDocsTableAdapter.fetchAllDistinctAuthor(isFavOfflineDocs);
			if (authorlist != null)
			{
				authorlist.moveToFirst();
				int count = authorlist.getCount();
				String authorName = null;
				while (count != 0)
				{
					authorName = authorlist.getString(authorlist.getColumnIndex("owner"));
					distinctAuthorList.add(authorName);
					authorlist.moveToNext();
					--count;
				}
				authorlist.close();
			}
			serverDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return distinctAuthorList;
	}
	
	public static ArrayList<String> readDistinctAuthorInfoFromOfflineContent(Context context,
    		boolean isFavOfflineDocs, final long connId)
		{
    		// Same as readDistinctAuthorInfoFromAvailableServerDocuments, but read from the
    		// offline table and limited by connId.
    		ArrayList<String> distinctAuthorList = new ArrayList<String>();
    		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(context);
    		Cursor authorlist;
    		try
    		{
    			authorlist = offlineDocsTableAdapter.fetchAllDistinctAuthor(isFavOfflineDocs, connId);
    			if (authorlist != null)
    			{
    				authorlist.moveToFirst();
    				int count = authorlist.getCount();
    				String authorName = null;
    				while (count != 0)
    				{
    					authorName = authorlist.getString(authorlist.getColumnIndex("owner"));
    					distinctAuthorList.add(authorName);
    					authorlist.moveToNext();
	    				--count;
	    			}
    				authorlist.close();
    			}
    			offlineDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return distinctAuthorList;
	}

	public static ArrayList<Integer> readDistinctTypeInfoFromAvailableServerDocuments(Context context, boolean isFavOfflineDocs)
	{
		// Collects the type column of each distinct-type row as an integer.
		ArrayList<Integer> distinctTypeList = new ArrayList<Integer>();
		ServerDocsTableAdapter serverDocsTableAdapter = new ServerDocsTableAdapter(context);
		Cursor typelist = null;
		try
		{
			typelist = serverDocsTableAdapter.fetchAllDistinctTypes(isFavOfflineDocs);
			if (typelist != null)
			{
				typelist.moveToFirst();
				int count = typelist.getCount();
				int typeInfo = 0;
				while (count != 0)
				{
					typeInfo = typelist.getInt(typelist.getColumnIndex("type"));
					distinctTypeList.add(typeInfo);
					typelist.moveToNext();
					--count;
				}
				typelist.close();
			}
			serverDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return distinctTypeList;
	}
	
	public static ArrayList<Integer> readDistinctTypeInfoFromOfflineContent(Context context,
    		boolean isFavOfflineDocs, final long connId)
	{
		// Same as readDistinctTypeInfoFromAvailableServerDocuments, but read from the offline
		// table and limited by connId.
		ArrayList<Integer> distinctTypeList = new ArrayList<Integer>();
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(context);
		Cursor typelist;
		try
		{
			typelist = offlineDocsTableAdapter.fetchAllDistinctType(isFavOfflineDocs, connId);
			if (typelist != null)
			{
				typelist.moveToFirst();
				int count = typelist.getCount();
				int typeInfo = 0;
				while (count != 0)
				{
					typeInfo = typelist.getInt(typelist.getColumnIndex("type"));
					distinctTypeList.add(typeInfo);
					typelist.moveToNext();
    				--count;
    			}
				typelist.close();
			}
			offlineDocsTableAdapter.close();
		}
    	catch (SQLiteException ex)
		{
    		SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return distinctTypeList;
	}

	public static ArrayList<DocumentDetail> readFeaturedDocumentInfo(Context ctx)
	{
		// Finds featured top-level categories for the current connection and concatenates the
		// server documents of each, in category cursor order; ctx must be a MobiContext, since the
		// connection id comes from its getConnDtl().
		CategoryInfoTableAdapter categoryInfoTableAdapter = new CategoryInfoTableAdapter(ctx);
		categoryInfoTableAdapter.open();
		ArrayList<DocumentDetail> documentDetailForFeaturedDoc = new ArrayList<DocumentDetail>();
		try
		{
			Cursor featuredTopLevelCategories = null;
			ArrayList<DocumentDetail> tempfeaturedDocInfo = null;

			String[] featuredTopLevelCatArgs = new String[5];
			// The four "1" arguments fill Mobile!=, Secure!=, MobileDesign!= and featured=, so a
			// category qualifies only when the first three are not 1 and featured is 1; Id -777 is
			// excluded by a literal in the query.
			featuredTopLevelCatArgs[0] = String.valueOf(((MobiContext) ctx).getConnDtl().getId());
			featuredTopLevelCatArgs[1] = String.valueOf(1);
			featuredTopLevelCatArgs[2] = String.valueOf(1);
			featuredTopLevelCatArgs[3] = String.valueOf(1);
			featuredTopLevelCatArgs[4] = String.valueOf(1);

			final String QUERY_FOR_FEATURED_TOPLEVEL_CATEGORIES = "ConnectionId= ? AND Mobile!= ? AND Secure!= ? AND MobileDesign!= ? AND Id != -777 AND featured = ?";

			featuredTopLevelCategories = categoryInfoTableAdapter.fetchAllParentCategoryInfoByConnId(
				QUERY_FOR_FEATURED_TOPLEVEL_CATEGORIES, null, featuredTopLevelCatArgs);

			if (featuredTopLevelCategories != null)
			{
				featuredTopLevelCategories.moveToFirst();

				int topCategoryCount = featuredTopLevelCategories.getCount();

				for (int i = 0; i < topCategoryCount; i++)
				{
					// Each category makes its own readAvailableDocsByCategory call with a separate
					// adapter and a null sort, and results are appended without removing repeats.
					tempfeaturedDocInfo = MobiDbUtility.readAvailableDocsByCategory(
						ctx,
						"CategoryInfo.Id="
							+ featuredTopLevelCategories.getInt(featuredTopLevelCategories
								.getColumnIndex("Id")), null);
					documentDetailForFeaturedDoc.addAll(tempfeaturedDocInfo);
					tempfeaturedDocInfo = null;
					featuredTopLevelCategories.moveToNext();
				}
				featuredTopLevelCategories.close();
			}
			categoryInfoTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(ctx).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return documentDetailForFeaturedDoc;
	}
	
	public static ArrayList<DocumentDetail> readOfflineDocs(final Context _context)
	{
		ArrayList<DocumentDetail> offlineDocs = new ArrayList<DocumentDetail>();
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		Cursor offlineDocs_cursor = null;
		try
		{
			// Return the empty list if the database is not available
		    if (!offlineDocsTableAdapter.isDBavailable(_context))
		    {
		    	// Returns the empty list without querying when isDBavailable reports no database.
		    	return offlineDocs;
		    }
		    offlineDocs_cursor = offlineDocsTableAdapter.fetchAllOfflinedocs();
			if (offlineDocs_cursor != null)
			{
				offlineDocs = composeDocumentDetail(offlineDocs_cursor, _context);
				offlineDocs_cursor.close();
			}
			offlineDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return offlineDocs;
	}

	public static ArrayList<DocumentDetail> readOfflineDocs(final Context _context, final long connId)
	{
		// Reads all offline documents stored for connId with the shared row mapping.
		ArrayList<DocumentDetail> offlineDocs = new ArrayList<DocumentDetail>();
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		Cursor offlineDocs_cursor = null;
		try
		{
			offlineDocs_cursor = offlineDocsTableAdapter.fetchAllOfflinedocs(connId);
			if(offlineDocs_cursor != null)
			{
				offlineDocs = composeDocumentDetail(offlineDocs_cursor, _context);
				offlineDocs_cursor.close();
			}
			offlineDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return offlineDocs;
	}

	public static ArrayList<DocumentDetail> readOfflineDocs(final Context _context, final String selection, final String orderBy, final int recordsSize, final String[] selectionArgs)
	{
		// selection, orderBy, recordsSize and selectionArgs are handed unchanged to
		// fetchAllOfflineDocs.
		ArrayList<DocumentDetail> offlineDocs = new ArrayList<DocumentDetail>();
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		Cursor offlineDocs_cursor = null;
		try
		{
			offlineDocs_cursor = offlineDocsTableAdapter.fetchAllOfflineDocs(selection, orderBy, recordsSize, selectionArgs);
			if(offlineDocs_cursor != null)
			{
				offlineDocs = composeDocumentDetail(offlineDocs_cursor, _context);
				offlineDocs_cursor.close();
			}
			offlineDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return offlineDocs;
	}

	public static ArrayList<DocumentDetail> readOfflineDocsByAuthor(final Context _context, final String authorName, final int recordsSize, final String docId, final String[] selectionArgs)
	{
		// Offline counterpart of readAvailableDocsByAuthor, with the arguments handed unchanged to
		// fetchAllOfflineDocsByAuthor.
		ArrayList<DocumentDetail> offlineDocs = new ArrayList<DocumentDetail>();
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		Cursor offlineDocs_cursor = null;
		try
		{
			offlineDocs_cursor = offlineDocsTableAdapter.fetchAllOfflineDocsByAuthor(authorName, recordsSize, docId, selectionArgs);
			if (offlineDocs_cursor != null)
			{
				offlineDocs = composeDocumentDetail(offlineDocs_cursor, _context);
				offlineDocs_cursor.close();
			}
			offlineDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return offlineDocs;
	}

	public static ArrayList<DocumentDetail> readOfflineDocsByCategory(final Context _context, final String selection, final String orderBy)
	{
		// selection and orderBy are handed unchanged to fetchAllOfflineDocsByCategory.
		ArrayList<DocumentDetail> offlineDocs = new ArrayList<DocumentDetail>();
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		Cursor offlineDocs_cursor = null;
		try
		{
			offlineDocs_cursor = offlineDocsTableAdapter.fetchAllOfflineDocsByCategory(selection, orderBy);
			if (offlineDocs_cursor != null)
			{
				offlineDocs = composeDocumentDetail(offlineDocs_cursor, _context);
				offlineDocs_cursor.close();
			}
			offlineDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return offlineDocs;
	}

	public static ArrayList<DocumentDetail> readOfflineDocsByDate(final Context _context, final String selection, final String selectionArgs, final int selectionArgsInt)
	{
		// The selection and both argument values are handed unchanged to
		// fetchAllOfflineDocsByDate.
		ArrayList<DocumentDetail> offlineDocs = new ArrayList<DocumentDetail>();
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		Cursor offlineDocs_cursor = null;
		try
		{
			offlineDocs_cursor = offlineDocsTableAdapter.fetchAllOfflineDocsByDate(selection, selectionArgs, selectionArgsInt);
			if (offlineDocs_cursor != null)
			{				
				offlineDocs = composeDocumentDetail(offlineDocs_cursor, _context);
				offlineDocs_cursor.close();
			}
			offlineDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return offlineDocs;
	}

	public static DocumentDetail readOfflineDocsByDocId(final Context _context, final String docId)
	{
		// Like readAvailableDocsByDocId but reads the offline table: a null cursor or
		// SQLiteException gives an empty DocumentDetail, and an empty cursor gives null.
		DocumentDetail docDetail = new DocumentDetail();
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		Cursor docDetailCursor = null;
		try
		{
			docDetailCursor = offlineDocsTableAdapter.fetchAllOfflineDocsByDocId(docId);

			if (docDetailCursor != null)
			{
				docDetail = composeDocumentDetailsbyDocId(docDetailCursor, _context);
				docDetailCursor.close();
			}
			offlineDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return docDetail;
	}

	public static ArrayList<DocumentDetail> readOfflineDocsByType(final Context _context, final String selection, final int selectionArgsInt, final String orderBy, final String[] selectionArgsString)
	{
		// The selection, integer argument, order and string arguments are handed unchanged to
		// fetchAllOfflineDocsByType.
		ArrayList<DocumentDetail> offlineDocs = new ArrayList<DocumentDetail>();
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		Cursor offlineDocs_cursor = null;
		try
		{
			offlineDocs_cursor = offlineDocsTableAdapter.fetchAllOfflineDocsByType(selection, selectionArgsInt, orderBy, selectionArgsString);
			if (offlineDocs_cursor != null)
			{
				offlineDocs = composeDocumentDetail(offlineDocs_cursor, _context);
				offlineDocs_cursor.close();
			}
			offlineDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return offlineDocs;
	}

	public static int readOfflineDocsCount(Context _context, String whereClause)
	{
		// Offline counterpart of readAvailableDocsCount, likewise without a catch.
		int offlineDocsCount = -1;
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		offlineDocsCount = offlineDocsTableAdapter.getDocumentsCount(whereClause);
		return offlineDocsCount;
	}

	public static ArrayList<String> readOflineDocIds(Context _context, final long connId)
	{
		// Returns only the ids of offline documents stored for connId, read by
		// composeOfflineDocIds.
		ArrayList<String> offlineDocIds = new ArrayList<String>();
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		Cursor offlineDocs_cursor = null;
		try
		{
			offlineDocs_cursor = offlineDocsTableAdapter.fetchOfflinedocsByConnId(connId);
			if(offlineDocs_cursor != null)
			{
				offlineDocIds = composeOfflineDocIds(offlineDocs_cursor);
				offlineDocs_cursor.close();
			}
			offlineDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return offlineDocIds;
	}

	public static ArrayList<CategoryInfo> readParentCategoryInfo(Context _context, String selection, String sortId,
			String[] args)
	{
		// Maps each category row to a CategoryInfo by named columns; MobileDesign is true only for
		// the string "1", and toBeSynced is true for any nonzero integer, so 2 gives true.
		ArrayList<CategoryInfo> availableCategoryInfo = new ArrayList<CategoryInfo>();
		Cursor catCursor = null;
		CategoryInfoTableAdapter categoryInfoTableAdapter = new CategoryInfoTableAdapter(_context);
		categoryInfoTableAdapter.open();
		try
		{
			catCursor = categoryInfoTableAdapter.fetchAllParentCategoryInfoByConnId(selection, sortId, args);
	
			if (catCursor != null)
			{
				
				catCursor.moveToFirst();
				int count = catCursor.getCount();
				CategoryInfo categoryInfo = null;
				boolean mobileDesign = false;
				while (count != 0)
				{
					categoryInfo = new CategoryInfo();
					categoryInfo.setId(catCursor.getInt(catCursor.getColumnIndex("Id")));
					categoryInfo.setName(catCursor.getString(catCursor.getColumnIndex("Name")));
					categoryInfo.setParent(catCursor.getInt(catCursor.getColumnIndex("Parent")));
					String col = catCursor.getString(catCursor.getColumnIndex("MobileDesign"));
					mobileDesign = (col != null && col.equalsIgnoreCase("1")) ? true : false;
					categoryInfo.setMobileDesign(mobileDesign);
					categoryInfo.setCuid(catCursor.getString(catCursor.getColumnIndex("Cuid")));	    		
					categoryInfo.setType(catCursor.getInt(catCursor.getColumnIndex("type")));
					categoryInfo.setToBeSynced((catCursor.getInt(catCursor.getColumnIndex("toBeSynced")) == 0) ? false
                        : true);
				availableCategoryInfo.add(categoryInfo);
				catCursor.moveToNext();
				--count;
				}
				catCursor.close();
			}
	
			categoryInfoTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
	
		return availableCategoryInfo;
	}
	
	public static ArrayList<DocumentDetail> readSampleDocs(final Context _context)
	{
		// Sample documents use the same row mapping as server documents.
		ArrayList<DocumentDetail> docsFromSampleDocTable = new ArrayList<DocumentDetail>();
		SampleDocsTableAdapter sampleDocsTableAdapter = new SampleDocsTableAdapter(_context);
		Cursor sampleDocsCussor = null;
		try
		{
			sampleDocsCussor = sampleDocsTableAdapter.fetchAllSampledocs();
			if(sampleDocsCussor != null)
			{
				docsFromSampleDocTable = composeDocumentDetail(sampleDocsCussor, _context);
				sampleDocsCussor.close();
			}
			sampleDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return docsFromSampleDocTable;
	}

	public static ArrayList<DocumentDetail> readSampleDocs(final Context _context, final String selection, final String orderBy, final String[] selectionArgs)
	{
		// selection, orderBy and selectionArgs are handed unchanged to fetchAllSampledocs; the
		// result holds sample documents despite the local variable names.
		ArrayList<DocumentDetail> offlineDocs = new ArrayList<DocumentDetail>();
		SampleDocsTableAdapter sampleDocsTableAdapter = new SampleDocsTableAdapter(_context);
		Cursor offlineDocs_cursor = null;
		try
		{
			offlineDocs_cursor = sampleDocsTableAdapter.fetchAllSampledocs(selection, orderBy, selectionArgs);
			if(offlineDocs_cursor != null)
			{
				offlineDocs = composeDocumentDetail(offlineDocs_cursor, _context);
				offlineDocs_cursor.close();
			}
			sampleDocsTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}
		return offlineDocs;
	}

    public static ArrayList<String> readSubCategories(Context context, String categoryId, String orderBy)
    {
        // Returns the Id column of each subcategory as a decimal string, so 42 becomes "42".
        ArrayList<String> subCategories = new ArrayList<String>();
        CategoryInfoTableAdapter categoryInfoTableAdapter = new CategoryInfoTableAdapter(context);
        categoryInfoTableAdapter.open();
        Cursor subCategoryCursor = null;
        try
        {
            subCategoryCursor = categoryInfoTableAdapter.fetchSubCategoriesByConnId(categoryId, orderBy);
            if (subCategoryCursor != null)
            {
                subCategoryCursor.moveToFirst();
                int count = subCategoryCursor.getCount();
                int categoryInfo;
                while (count != 0)
                {
                    categoryInfo = subCategoryCursor.getInt(subCategoryCursor.getColumnIndex("Id"));
                    subCategories.add(Integer.toString(categoryInfo));
                    subCategoryCursor.moveToNext();
                    --count;
                }
                subCategoryCursor.close();
            }
            categoryInfoTableAdapter.close();
        }
        catch (SQLiteException ex)
        {
            SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
        }
        return subCategories;
    }

	private static void removeDeletedCategoriesFromDB(final Context _context, final long connId)
	{
        // Deletes each queued category row for connId through deleteCategory, then drops the queue
        // by setting toBeDeleted to null, even when it was empty.
        if (toBeDeleted != null && toBeDeleted.size() > 0)
        {
            for (int i = 0; i < toBeDeleted.size(); i++)
            {
                deleteCategory(_context, toBeDeleted.get(i), connId);
            }
        }
		toBeDeleted = null;
	}

	public static void setAddToHome(final boolean addToHome)
	{
		MobiDbUtility.addToHome = addToHome;
    }

	// Properties are stored as pipe-separated "key:=:value" pairs
	private static void setAddtnlDocProps(final DocumentDetail documentInfo, String addtnlDocProps, Context ctx)
	{
		// Keys match case-insensitively and unknown keys are ignored; only NullPointerException is
		// caught, so a non-numeric snapshotDefaultRepotIndex or ttl value throws
		// NumberFormatException out to the caller of composeDocumentDetail.
		try
		{
			String[] splitByPipe = null;
			// The pipe is escaped because split takes a regular expression, where a bare | would
			// split between every character; "iid:=:42|read:=:true" gives the pieces "iid:=:42"
			// and "read:=:true".
			splitByPipe = addtnlDocProps.split("\\|");

			for (String splitByPipeElement : splitByPipe)
			{
				String[] splitByColon = null;
				splitByColon = splitByPipeElement.split(":=:");

				// An entry without the separator gives one piece and is skipped; a value that
				// itself contains ":=:" keeps only its first part, so "a:=:b:=:c" stores b.
				if (splitByColon == null || splitByColon.length < 2)
				{
					continue;
				}

				if ("createdAt".equalsIgnoreCase(splitByColon[0]))
                {
					documentInfo.setCreatedAt(splitByColon[1]);
                }
				else if ("iid".equalsIgnoreCase(splitByColon[0]))
                {
					documentInfo.setIid(splitByColon[1]);
                }
				else if ("sender".equalsIgnoreCase(splitByColon[0]))
                {
					documentInfo.setSender(splitByColon[1]);
                }
				else if ("read".equalsIgnoreCase(splitByColon[0]))
                {
					documentInfo.setInboxDocViewed(splitByColon[1]);
                }
				else if ("isSnapshot".equalsIgnoreCase(splitByColon[0]))
				{
					// Boolean.parseBoolean is true only for "true" in any letter case; "1" or
					// "yes" give false.
					if (Boolean.parseBoolean(splitByColon[1]))
                    {
						documentInfo.setSnapshotArtifact(true);
                    }
					else
					{
						documentInfo.setSnapshotArtifact(false);
					}
				}
				else if ("snapshotDefaultRepotIndex".equalsIgnoreCase(splitByColon[0]))
				{

					documentInfo.setReportIndex(Integer.parseInt(splitByColon[1]));
				}
				else if ("snapshotParentUniqueId".equalsIgnoreCase(splitByColon[0]))
                {
					documentInfo.setSnapshotParentUniqueId(splitByColon[1]);
                }
				else if ("isUpdateSnapshotRequest".equalsIgnoreCase(splitByColon[0]))
				{
					if (Boolean.parseBoolean(splitByColon[1]))
                    {
						documentInfo.setUpdateSnapshotRequest(true);
                    }
					else
					{
						documentInfo.setUpdateSnapshotRequest(false);
					}
				}
				else if ("instanceSnapshotParentUniqueId".equalsIgnoreCase(splitByColon[0]))
                {
					documentInfo.setInstanceSnapshotParentUniqueId(splitByColon[1]);
                }
				else if ("snapshotParentDocName".equalsIgnoreCase(splitByColon[0]))
				{					
					documentInfo.setSnapshotParentDocName(splitByColon[1]);
                }
				else if ("isPVCreatedFromInstance".equalsIgnoreCase(splitByColon[0]))
                {
					documentInfo.setSnapshotCreateFromInstance((splitByColon[1].equalsIgnoreCase("true") ? true : false));
                }
				else if ("appVersionCode".equalsIgnoreCase(splitByColon[0]))
				{
				    documentInfo.setAppVersionCode(splitByColon[1]);
				}
				else if ("ttl".equalsIgnoreCase(splitByColon[0]))
				{
					// The value must parse as an integer; -1 is always replaced by the
					// connection's TTL below when a connection is available.
					int ttlDocProp =Integer.parseInt(splitByColon[1]);
					
					
					// Only a MobiContext with a current connection can cap the value; any other
					// context stores the parsed ttl as it is.
					if(ctx!=null&&ctx instanceof MobiContext) {
						if(((MobiContext) ctx).getConnDtl()!=null) {							
							BaseConnection connDtl = ((MobiContext) ctx).getConnDtl();
							int offlineTtl = connDtl.getOfflineStorageTTL();
							
							// Without server settings the TTL is looked up from the connection
							// that stored this document, and any failure there sets it to 0;
							// documentInfo.getId() is filled only if the id column came before
							// docAddtnlProps in the cursor.
							if(!connDtl.isServerSettingsAvailable()) {
								try {
									offlineTtl = fetchOfflineTTL(connDtl, ctx,documentInfo.getId());
								} catch(Exception e) {
									sdmLogger.e(TAG, String.format("%s Connection is not available hence document can be deleted", e.getLocalizedMessage()));
									offlineTtl =0;
								}
							}
							// The smaller value wins and -1 always takes the connection value:
							// connection 30 with document 60 gives 30, with 10 gives 10, with -1
							// gives 30; after a lookup failure, 0 replaces any positive or -1
							// document value.
							if(offlineTtl < ttlDocProp ||ttlDocProp==-1)
								ttlDocProp =offlineTtl;

						}
					}
					documentInfo.setTtlInfo(ttlDocProp);
				}
			}
		}
		catch (NullPointerException ex)
		{
			sdmLogger.e(TAG, Arrays.toString(ex.getStackTrace()));
		}
	}

    public static void setArePromptsApplied(final boolean arePromptsApplied)
    {
        MobiDbUtility.arePromptsApplied = arePromptsApplied;
    }

	public static void setDocDrilled(final boolean isDrilled)
	{
		MobiDbUtility.isDrilled = isDrilled;
	}
    public static void setDocDrilledOnce(final boolean isDocDrilledOnce) {
        MobiDbUtility.isDocDrilledOnce = isDocDrilledOnce;
    }
    public static void setDocFiltered(final boolean isFiltered) {
        MobiDbUtility.isFiltered = isFiltered;
    }

    public static void setDocFilteredOnce(final boolean isDocFilteredOnce) {
        MobiDbUtility.isDocFilteredOnce = isDocFilteredOnce;
    }
	public static void setDocFromOffline(final boolean isDocFromOffline)
	{
		MobiDbUtility.isDocFromOffline = isDocFromOffline;
	}

    public static void setDocRefreshedOnce(final boolean isDocRefreshedOnce)
    {
        MobiDbUtility.isDocRefreshedOnce = isDocRefreshedOnce;
    }

	public static void setDocType(String type)
	{
		docType = type;
	}

	public static void setEmail(boolean isEmail)
	{
		MobiDbUtility.isEmail = isEmail;
	}

	public static void setHasPrompts(boolean hasPrompts)
	{
		MobiDbUtility.hasPrompts = hasPrompts;
	}

    public static void setHierarchyEnabled(final boolean isHierarchyEnabled)
    {
        MobiDbUtility.isHierarchyEnabled = isHierarchyEnabled;
    }

    public static void setHierarchyEnabledOnce(final boolean isHierarchyEnabledOnce)
    {
        MobiDbUtility.isHierarchyEnabledOnce = isHierarchyEnabledOnce;
    }

	public static void setInstanceDoc(final boolean instance)
	{
		isInstance = instance;
	}

	public static void setInstanceDocId(final String instanceId, final String docId)
    {
	    instanceDocId.put(instanceId, docId);
    }

	public static void setInstanceId(final String instanceId)
	{
		MobiDbUtility.instanceId = instanceId;
	}	
	/**
	 * Takes the value first and the instance id second, the reverse of the map's key and value
	 * order; setInstanceTitle below does the same.
	 */
	public static void setInstanceTime(final String time, final String instanceId)
	{
		MobiDbUtility.instanceTimes.put(instanceId, time);
	}	
	public static void setInstanceTitle(final String title, final String instanceId)
	{
		MobiDbUtility.instanceTitles.put(instanceId, title);
	}
	
	public static void setIsPvInstance(final boolean isPvInstance)
    {
        MobiDbUtility.isPvInstance = isPvInstance;
    }

	/**
	 * Restores the state captured by getMobiDbInstance: flags are copied, and the maps and lists
	 * are replaced by the objects the instance returns, so later changes here act on those
	 * objects. It then installs the instance's database handler for context through
	 * SQLiteDBHandler.setHandler.
	 */
	public static void setMobiDbInstance(MobiDbUtilityInstance instance, Context context)
	{
		isDrilled = instance.isDrilled();
		isDocDrilledOnce = instance.isDocDrilledOnce();
		isDocFilteredOnce = instance.isDocFilteredOnce();
		isInstance = instance.isInstance();
		isFiltered = instance.isFiltered();
		isROO = instance.isROO();
		isOnlineDocROO = instance.isOnlineDocROO();
		isSnapShotArtifact = instance.isSnapShotArtifact();
		hasPrompts = instance.isHasPrompts();
		addToHome = instance.isAddToHome();
		isEmail = instance.isEmail();
		isSort = instance.isSort();
		isPvInstance = instance.isPvInstance();
		isDocFromOffline = instance.isDocFromOffline();
		instanceId = instance.getInstanceId();
		instanceDocId = instance.getInstanceDocId();
		docDownloadedFromGeo = instance.getDocDownloadedFromGeo();
		isSample = instance.isSample();
		arePromptsApplied = instance.isArePromptsApplied();
        isHierarchyEnabled = instance.isHierarchyEnabled();
        isHierarchyEnabledOnce = instance.isHierarchyEnabledOnce();
        toBeDeleted = instance.getToBeDeleted();
        instanceTitles = instance.getInstanceTitles();
        instanceTimes = instance.getInstanceTimes();
        isDocRefreshedOnce = instance.isDocRefreshedOnce();
		prompts = instance.getPrompts();
		SQLiteDBHandler.setHandler(instance.getSqliteDbHandler(context));
	}
	
	public static void setOnlineDocROO(final boolean isOnlineDocROO)
    {
        MobiDbUtility.isOnlineDocROO = isOnlineDocROO;
    }
	
	public static void setPdfInstanceDoc(final boolean instance)
	{
		isPdfInstance = instance;
	}

	/**
	 * @param isRoo
	 *            the isROO to set
	 */
	public static void setROO(boolean isRoo)
	{
		MobiDbUtility.isROO = isRoo;
	}
	
	public static void setSample(final boolean isSample)
    {
        MobiDbUtility.isSample = isSample;
    }
	
	/**
	 * @param isSnapArtifact
	 *            the isSnapShotArtifact to set
	 */
	public static void setSnapShotArtifact(boolean isSnapArtifact)
	{
		MobiDbUtility.isSnapShotArtifact = isSnapArtifact;
	}

	public static void setSort(final boolean isSort)
	{
		MobiDbUtility.isSort = isSort;
	}

	public static void setSqLiteDBHandler(final SQLiteDBHandler sqLiteDBHandler)
	{
		MobiDbUtility.sqLiteDBHandler = sqLiteDBHandler;
	}

    public static void setToBeDeleted(ArrayList<CategoryInfo> catInfo)
    {
        // Stores the list itself, not a copy; getCategoriesToBeSynced later deletes these
        // categories and drops the reference.
        toBeDeleted = catInfo;
    }

	public static void setViewOnTap(boolean isViewOnTap)
	{
		MobiDbUtility.isViewOnTap = isViewOnTap;
	}

	public static void unassignCategoryDocRelationshipForCategory(Context context, CategoryInfo categoryInfo, String docId, long connectionId)
	{
		// Removes the document-to-category mapping through DocsCategoryTableAdapter.
		DocsCategoryTableAdapter docsCategoryTableAdapter = new DocsCategoryTableAdapter(context);
		docsCategoryTableAdapter.open();
		try
		{
			docsCategoryTableAdapter.unassignDocPersonalCategoryInfoMapping(categoryInfo, connectionId, docId);
			docsCategoryTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}

	}

	public static void updateCategory(Context context, CategoryInfo categoryInfo, long connectionId)
	{
		// Updates the category row for the connection; the true flag is forwarded to
		// updateCategoryInfo.
		CategoryInfoTableAdapter categoryInfoTableAdapter = new CategoryInfoTableAdapter(context);
		categoryInfoTableAdapter.open();
		try
		{
			categoryInfoTableAdapter.updateCategoryInfo(categoryInfo, connectionId, true);
			categoryInfoTableAdapter.close();
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}

	}

	public static void updateDBForOpenDoc(final MobiDbUtilityInstance instance, final Context _context)
	{
		// Calls getSqliteDbHandler only for its effects; the returned handler is neither kept nor
		// installed, unlike in setMobiDbInstance.
		instance.getSqliteDbHandler(_context);
	}

	public static void updateDefaultCategory(final Context _context, final CategoryInfo categInfo, final long connId)
	{
		// Tries an update first and creates the default category row only when
		// updateDefaultCategoryInfo returns false, so one call either updates or inserts.
		DefaultCategoryAdapter defaultCategoryAdapter = new DefaultCategoryAdapter(_context);
		defaultCategoryAdapter.open();
		try
		{
			boolean isDefCatUpdated = defaultCategoryAdapter.updateDefaultCategoryInfo(categInfo, connId);
			if (!isDefCatUpdated)
			{
				defaultCategoryAdapter.createDefaultCategoryInfo(categInfo.getId(), categInfo.getName(), connId, categInfo.getCuid(), categInfo.getDefCatType());
			}
		}
		catch (SQLiteException ex)
		{
			SDMLogger.getInstance(_context).e(TAG, Arrays.toString(ex.getStackTrace()));
		}

	}

	public static void updateOfflineDoc(final Context _context, final DocumentDetail updatedDocs, final long connId)
	{
		// Writes the changed DocumentDetail through updateOfflinedocs.
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		offlineDocsTableAdapter.updateOfflinedocs(updatedDocs);
	}
	
	public static void addOfflineDoc(final Context _context, final DocumentDetail docDetail, final long connId)
	{
		// Stamps a document and stores it as offline content: snapshot artifacts get a fresh
		// updatedAt and createdAt, every document gets downloadedAt, and the TTL is capped by the
		// current connection's offline TTL before createOfflinedocs writes the row; _context must
		// be a MobiContext that has a connection.
		OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter(_context);
		final Date date = new Date();
		final TimeZone timezone = TimeZone.getDefault();
		// Hour on the 12-hour clock with no AM/PM marker, then an unpadded day and a two-digit
		// month, in the default zone and locale.
		SimpleDateFormat dateformat = new SimpleDateFormat("hh:mm, d/MM/yyyy", Locale.getDefault());
	    dateformat.setTimeZone(timezone);
		if (docDetail.isSnapshotArtifact())
        {
				// Whole seconds since the epoch stored as a double; the integer division drops
				// milliseconds, so 1234567 ms gives 1234.0.
				docDetail.setUpdateAt((double) (Calendar.getInstance().getTimeInMillis() / 1000));
                docDetail.setCreatedAt(dateformat.format(date));
        }

		int docTtl = docDetail.getTtlInfo();
		
		BaseConnection connDtl = ((MobiContext) _context).getConnDtl();
		docDetail.setDownloadedAt(dateformat.format(date));
		// Same capping as in setAddtnlDocProps: with connection 30, document 60 gives 30, document
		// 10 stays 10, and -1 becomes 30.
		docTtl = (connDtl.getOfflineStorageTTL() < docTtl || docTtl ==-1) ? connDtl.getOfflineStorageTTL() : docTtl;
		docDetail.setTtlInfo(docTtl);
		offlineDocsTableAdapter.createOfflinedocs(docDetail, connId);
	}
	
}
