/*
 * Runs document download and update operations through one shared instance, queueing the downloads
 * on a fixed pool of four threads. startDownload first publishes status 20 to the document
 * observable kept on the application context, then branches on document type. Types 1, 21 and 7 go
 * to a DocumentDownloadThread on the pool. Types 5 and 8 are finished on the calling thread by
 * writing offline records directly, and any other type returns after that first status. statusMap
 * links instance ids to document ids through updateHashMap, getHashMapValue and RemovefromHashMap.
 * clearAllDownload shuts the pool down and drops the shared instance, so the next getInstance
 * builds a new pool.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.database.Cursor;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.notifications.NotificationAlert;
import com.sap.mobi.notifications.NotificationAlertTableAdapter;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.providers.OfflineDocsTableAdapter;
import com.sap.mobi.providers.ServerDocsTableAdapter;
import com.sap.mobi.threads.DocumentDownloadThread;
import com.sap.mobi.ui.DocumentStatusChangeObservable;
import com.sap.mobi.ui.DocumentStatusChangeObserver;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OperationManagement {
	
	/**
	 * Set on each startDownload call; the two private helpers publish through it and are only
	 * reached from there.
	 */
	private static DocumentStatusChangeObservable docObservable;
	private static Context mContext = null;
	private  String TAG = "OperationManagement";
	
	private static ThreadPoolExecutor threadPool = null;
	private static SDMLogger sdmLogger = null; 
	
	private static OperationManagement opMgmt = null;
	
	private boolean fetchLatestInstance = false;
	private static HashMap<String,String> statusMap = null;
	
	public OperationManagement(Context context){
		
		OperationManagement.mContext = context;
		sdmLogger = SDMLogger.getInstance(mContext);
		LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

		// Core and maximum sizes are both 4 and the queue is unbounded, so at most four downloads
		// run at once and later ones wait in order; the 100-hour keep-alive has no effect on core
		// threads.
		threadPool  = new ThreadPoolExecutor(4,4, 100, TimeUnit.HOURS, queue);
    	 statusMap = new HashMap<String,String>();
		
	}
	
	private void downloadOfDocumentWithoutData(DocumentDetail docDetail,int action){
		MobiDbUtility.setAddToHome(true);
		MobiDbUtility.addOfflineDoc(mContext,docDetail, ((MobiContext)mContext.getApplicationContext()).getConnDtl().getId());
		docDetail.setAction(action);
		docDetail.setStatus(100);
		docObservable.setDocOperationStatus(docDetail);
	}
	
	/**
	 * Only the context from the call that creates the instance is kept; contexts passed later are
	 * ignored until clearAllDownload resets opMgmt.
	 */
	public static OperationManagement getInstance(Context mContext){
		
		if (null == opMgmt)
			opMgmt = new OperationManagement(mContext);

		return opMgmt;
	}
	
	private void updateOfDocumentWithoutData(DocumentDetail docDetail,int action){
	
	
		try {
			Utility.decriptDocumentFile(mContext,9, docDetail.getId(), docDetail.getType());
			
			
			// The offline copy lives at <database folder>/<connection id>/offline/<doc id>. For
			// connection 3 and doc "abc", ".../3/offline/abc" is renamed to
			// ".../3/offline/abc_temp" if it exists.
			String baseFolderName = mContext.getDatabasePath(docDetail.getId()).getParentFile().getAbsolutePath()
								+"/"+((MobiContext)mContext.getApplicationContext()).getConnDtl().getId()
								+"/offline/"
								+docDetail.getId()
								;
								
			File OfflineFile=new File(mContext.getDatabasePath(docDetail.getId()).getParentFile().getAbsolutePath()
								+"/"+((MobiContext)mContext.getApplicationContext()).getConnDtl().getId()
								+"/offline/"
								+docDetail.getId());
			if(OfflineFile.exists()){
				String targetPathforCachedData = baseFolderName + "_temp";
				OfflineFile.renameTo(new File(targetPathforCachedData));
			}
			
						
		} catch (Exception e) {
			// A failure in decryption or renaming is only logged, and the record update below
			// still runs.
			sdmLogger.e( TAG , Arrays.toString( e.getStackTrace() ));
		}
		
		ServerDocsTableAdapter serverDocsAdapter = new ServerDocsTableAdapter((MobiContext) mContext
	    		   .getApplicationContext());
	    
	    OfflineDocsTableAdapter offlineDocsTableAdapter = new OfflineDocsTableAdapter((MobiContext) mContext
	    		   .getApplicationContext());
		
		Cursor serverDocRecord = serverDocsAdapter.fetchAllServerDocsByDocId(docDetail.getId());
		Cursor offlineDocRecord = offlineDocsTableAdapter.fetchAllOfflineDocsByDocId(docDetail.getId());
		String updateFlag = offlineDocRecord.getString(offlineDocRecord.getColumnIndex("updateFlag"));
		
		double updateAtServer = serverDocRecord.getDouble(serverDocRecord.getColumnIndex("updatedAt"));
		
		// The offline record takes the server's updatedAt value, whatever its update flag is.
		offlineDocsTableAdapter.updateOfflineDoc(docDetail.getId(), updateAtServer, "updatedAt");
		// An alert of type "alertUpdated" is written only when a flag is set. A flag of "1" is
		// then cleared to null, and any other value is replaced with "16".
		if (updateFlag != null) {

    		DocumentDetail document = MobiDbUtility.readAvailableDocsByDocId(mContext,docDetail.getId());

    		
    		NotificationAlertTableAdapter notifTableAdp = new NotificationAlertTableAdapter(mContext);
    		
    		NotificationAlert alert = new NotificationAlert();
    		alert.setDocId(document.getId());
    		alert.setDocName(document.getName());
    		alert.setInstanceId(document.getInstanceId());
    		alert.setContentType(document.getType());
    		alert.setLastUpdated(document.getUpdateAt());
    		alert.setAlertType("alertUpdated");
    		notifTableAdp.updateSuccessfulAlert(alert);
    		if(updateFlag.equals("1")){
    		
    			offlineDocsTableAdapter.updateOfflineDoc(docDetail.getId(), (String) null, "updateFlag");
    		}
    		else
    			offlineDocsTableAdapter.updateOfflineDoc(docDetail.getId(),"16", "updateFlag");
    	}
		
		serverDocRecord.close();
		offlineDocRecord.close();
		
		// Completion is published as status 100 with docUpdated set, using the action the caller
		// passed.
		docDetail.setAction(action);
		docDetail.setStatus(100);
		docDetail.setDocUpdated(true);
		docObservable.setDocOperationStatus(docDetail);		
	}
	
	public void RemovefromHashMap(String instance){
		    statusMap.remove(instance);
	}
	
	public void clearAllDownload(){
		
		// shutdownNow interrupts running downloads and drops queued ones; because opMgmt is
		// nulled, this pool is never reused.
		threadPool.shutdownNow();
		opMgmt = null;
		DocumentStatusChangeObservable docObservable_ = ((MobiContext) mContext).getDocObservable();
		if( docObservable_ != null)
			docObservable_.clearHashMap();
		DocumentStatusChangeObserver docObserver =  ((MobiContext) mContext).getDocObserver();
		if( docObserver != null){
			docObserver.clearDocIdtoViewMapping();
			docObserver.clearDocIdtoNotificationViewMapping();
		}
	}
	
	public String getHashMapValue(String instance){
			return statusMap.get(instance);
	}
    
    public void startDownload(DocumentDetail docDetail,int action , boolean isFromBackground){
    	// mContext is cast straight to MobiContext here, so getInstance must first be called with
    	// the application's MobiContext and not an Activity.
    	docObservable = ((MobiContext) mContext).getDocObservable();
    	
    	if(docObservable == null){
    		docObservable = new DocumentStatusChangeObservable();
    		 ((MobiContext) mContext).setDocObservable(docObservable);
    	}
    	 docObservable.addObserver(((MobiContext) mContext).getDocObserver());
    	 
    	 docDetail.setAction(action);
    	 docDetail.setStatus(20);
    	 docDetail.setBackground(isFromBackground);
    	 docObservable.setDocOperationStatus(docDetail);
    	 
		DocumentDownloadThread dwnldThread;

		// Action 48 on types 5 and 8 refreshes an existing offline document; any other action adds
		// a new offline record. Neither case starts a thread.
		switch (docDetail.getType()) {
			case 1:
			case 21:
				dwnldThread = new DocumentDownloadThread(docDetail,mContext);
				break;
			case 5:
				// no data to download, only the offline record is updated
				if (action == 48) {
					updateOfDocumentWithoutData(docDetail, action);
					return;
				} else {
					downloadOfDocumentWithoutData(docDetail, action);
					return;
				}
			case 7:
				dwnldThread = new DocumentDownloadThread(docDetail,mContext);
				break;
			case 8:
				if (action == 48) {
					updateOfDocumentWithoutData(docDetail, action);
					return;
				} else {
					downloadOfDocumentWithoutData(docDetail, action);
					return;
				}
			default:
				// unsupported document type
				return;
		}
    	
		dwnldThread.setAction(action);
		 
		// The flag is set before execute so it is already on when the download thread starts.
		Utility.setRunningRequired(true);
		threadPool.execute(dwnldThread);
     }
    public void updateHashMap(String instanceId,String docId){
	 	 statusMap.put(instanceId, docId);
    }
    	
}
