/*
 * Builds the GetMobileDocumentsMessage request that lists one connection's offline documents with
 * their update times, as a verifyUpdate element with one doc child each. getMessage first calls
 * getOfflineDocDetails, which reloads the documents from the database and refills three parallel
 * lists read back by index. Snapshot documents are reported under their parent id and also
 * recorded in the offline snapshot map held on MobiContext.
 */
package com.sap.server.messages;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the GetMobileDocumentsMessage request from the documents in the offline doc store.
 */

public class GetMobileDocumentMessage {
	
	private String TAG = "GetMobileDocumentMessage";
	private Context mContext = null;
	private long connId;
	 // list of doc details for offline document
	private ArrayList<DocumentDetail> documents = new ArrayList<DocumentDetail>();
	
	// list of doc Names for offline document.
	private ArrayList<String> offlineDocNames = new ArrayList<String>();
	
	// list of offline document update times
	private ArrayList<Long> offlineDocUpdateTime = new ArrayList<Long>();
	private ArrayList<String> offlineDocInstanceId = new ArrayList<String>();
	
	public GetMobileDocumentMessage(Context context, Long connectionId) {
        this.connId = connectionId;
        mContext = context;
    }

	public String getMessage(Context context) throws UnsupportedEncodingException {
		
		// get list of all offline doc
		getOfflineDocDetails();
		StringBuilder sb = new StringBuilder();
		Boolean autoupdate=PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).getBoolean("bi_auto_update", false);
		// inbox="true" is requested only when the connection enables auto-update and the
		// bi_auto_update preference, which defaults to false, is on.
		sb.append(((MobiContext)mContext.getApplicationContext()).getConnDtl().isAutoUpdateEnabled(mContext)&& autoupdate ? "<request inbox=\"true\">": "<request>");
		sb.append("<verifyUpdate>");
		for (int i = 0; i < offlineDocNames.size(); i++) {
			sb.append("<doc");
            sb.append(" id=\"");
            sb.append(offlineDocNames.get(i));
            sb.append("\" ");
            sb.append("docTime=\"");
            sb.append(offlineDocUpdateTime.get(i));
            sb.append("\" ");
            // instTime is left out when the instance id is null, which is always so for a snapshot
            // not created from an instance.
            if(offlineDocInstanceId.get(i)!=null)
            {
            	sb.append("instTime=\"");
            	sb.append(offlineDocInstanceId.get(i));
            	sb.append("\"");
            }
            sb.append("/>");
		}
		sb.append("</verifyUpdate>");
		sb.append("</request>");

		StringBuilder finalString = new StringBuilder();
		finalString.append("message=");
		finalString.append("GetMobileDocumentsMessage");
		finalString.append("&requestSrc=");
		// Unlike the other requests here, this envelope has no tctt or packed parameter.
		finalString.append(UIUtility.isHoneycombTablet(context)?"androidtablet":"androidphone");
		finalString.append("&data=");
		finalString.append(URLEncoder.encode(sb.toString(), "UTF-8"));

		return finalString.toString();
	}	

	/**
	 * Each kept document adds exactly one entry to each of offlineDocNames, offlineDocUpdateTime
	 * and offlineDocInstanceId, so index i points at the same document in all three. Documents
	 * with a non-null inbox-viewed value are skipped entirely.
	 */
	public void getOfflineDocDetails() {
		if (documents != null) {
			// get list of documents from database.
			documents = MobiDbUtility.readOfflineDocs(mContext, connId);
			offlineDocNames.clear();
			offlineDocUpdateTime.clear();
			offlineDocInstanceId.clear();
			HashMap<String, String[]> snapshotInfo = ((MobiContext)mContext.getApplicationContext()).getOfflineSnapshotDocsMap();
			// store document Names, document time in different list for processing message
			for (int i = 0; i < documents.size(); i++) {
					if(documents.get(i).getInboxDocViewed()!=null)
						continue;
				    
				    if(!documents.get(i).isSnapshotArtifact())
				    {
				    	offlineDocNames.add(documents.get(i).getId());
				    	// updateAt is truncated to a whole number for docTime, so 1234.9 becomes
				    	// 1234.
				    	offlineDocUpdateTime.add(Long.valueOf(documents.get(i).getUpdateAt().longValue()));
				    	offlineDocInstanceId.add(documents.get(i).getInstanceId());
				    }
				    else
				    {
					    	DocumentDetail doc = documents.get(i);
					    	// map value: parent, update time, created-from-instance flag, instance id
					    	String[] mapValue = new String[4];
					    	mapValue[0] = doc.getParent();
					    	mapValue[1] = Double.toString(doc.getUpdateAt());
					    	if(doc.isSnapshotCreateFromInstance())
					    	{  	String createdFromInstance ="true";
					    		mapValue[2]=createdFromInstance;
					    		mapValue[3]=doc.getInstanceId();
					    		offlineDocInstanceId.add(doc.getInstanceId());
					    	}
					    	else
					    	{
					    		String createdFromInstance = "false";
					    		mapValue[2]=createdFromInstance;
					    		offlineDocInstanceId.add(null);
					    	}
					    	
					    	// Entries are keyed by the snapshot's own id and are only added or
					    	// overwritten here, never removed; the map is stored back on
					    	// MobiContext after the loop.
					    	snapshotInfo.put(doc.getId(), mapValue);
				    	
					    	// The server is asked about the parent document, carrying the
					    	// snapshot's update time.
					    	offlineDocNames.add(doc.getParent());
					    	offlineDocUpdateTime.add(Long.valueOf(doc.getUpdateAt().longValue()));
				    }				   
				}
			((MobiContext)mContext.getApplicationContext()).setOfflineSnapshotDocsMap(snapshotInfo);
			}
	}
	
	
}
