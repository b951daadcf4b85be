/*
 * Background thread that removes offline cache data for a connection, deleting both the cache
 * table rows and the matching files under the database path. With a document id, it deletes only
 * that document's row and the path <databasePath><connectionId>/offline/<documentId>. With a null
 * id, it deletes every cache row for the connection and the whole <databasePath><connectionId>
 * path.
 */
package com.sap.mobi.eventhandlers;

import android.content.Context;

import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.XCOfflineCacheTableAdapter;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.Utility;

public class XcelsiusDeleteThread extends Thread {

	private Context context;
	private String TAG = "XcelsiusDeleteThread";
	private XCOfflineCacheTableAdapter xcmDbHelper;
	private Long connectionId;
	private String documentId;
	private EventHandler eventHandler;
	private static SDMLogger sdmlogger;

	public XcelsiusDeleteThread(Context context,EventHandler eventHandler, Long connectionId, String documentId) {
		this.context = context;
		this.eventHandler = eventHandler;
		this.connectionId = connectionId;
		this.documentId = documentId;
		sdmlogger = SDMLogger.getInstance(this.context);
		xcmDbHelper = new XCOfflineCacheTableAdapter(context);
	}

	@Override
	public void run() {
		super.run();
		sdmlogger.i(TAG, "Thread started");
		// A null document id means the whole connection is cleared, not a single cached document.
		if (documentId != null) {
			xcmDbHelper.deleteOfflineCache(connectionId, documentId);
			FileUtility.deleteFile(Utility.getDatabasePath(context)+connectionId+"/"+"offline"+"/"+ documentId);	
		} else {
			xcmDbHelper.deleteOfflineCachesByConnId(connectionId);
			FileUtility.deleteFile(Utility.getDatabasePath(context)+connectionId);
		}
	}

}
