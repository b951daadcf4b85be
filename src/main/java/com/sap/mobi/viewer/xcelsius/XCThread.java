/*
 * Fetches a document's raw content on a background thread and reports progress to a Handler
 * through messages whose Bundle holds an integer under "xcelsiusstatus". run() first sends 1, or 4
 * for an update. Sample and downloaded documents then get 2 without any request. Otherwise, for an
 * update, the stored encrypted file is renamed aside, and a request built from docId is posted.
 * That post either answers later through statusHandler or is handled inline; onResponseReceived
 * then writes the reply to storage and reports 2 or 6, or the caller reports 3. The volatile
 * running flag, set through setRunningThread, lets another thread stop the reporting between
 * steps.
 */
package com.sap.mobi.viewer.xcelsius;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.Utility;
import com.sap.server.messages.GetRawDocumentContentMessage;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class XCThread extends Thread
{
	private Context context;
	private String TAG;
	/**
	 * Checked before and after each blocking step; once false, later checks skip the response
	 * handling and the failure messages.
	 */
	private volatile boolean running = true;
	private Handler mhandler;
	private boolean isSampleDoc= false;
	private boolean isDocumentUpdate= false;
	/**
	 * Set to true by onResponseReceived only after the content has been written; the callers then
	 * read it to decide whether to send status 3.
	 */
	private boolean xcelsiusResult = false;
	private boolean isDownLoadedDoc = false;
	private boolean isAddToHome = false;
	private XCViewerAPI xcViewAPI = null;
	private int docType;
	private String docId = null;

	public XCThread(Context ctx, Handler handler, boolean sampleDoc, boolean isDownloaded, boolean isHome, String docid, boolean documentUpdate, int doctype) {
		context = ctx;
		TAG = XCUtility.getTAGName(context.getPackageName(), this);
		mhandler = handler;
		isSampleDoc= sampleDoc;
		isDownLoadedDoc = isDownloaded;
		isAddToHome = isHome;
		docId = docid;
		isDocumentUpdate = documentUpdate;
		docType=doctype;
	}
	public XCThread(Context ctx, Handler handler, boolean sampleDoc, boolean isDownloaded, boolean isHome, String docid, boolean documentUpdate, XCViewerAPI api, int doctype) {
		context = ctx;
		TAG = XCUtility.getTAGName(context.getPackageName(), this);
		mhandler = handler;
		isSampleDoc= sampleDoc;
		isDownLoadedDoc = isDownloaded;
		isAddToHome = isHome;
		docId = docid;
		isDocumentUpdate = documentUpdate;
		xcViewAPI = api;
		docType=doctype;
	}
	/**
	 * Reads the latest response held by the shared ServiceConnector instance, so it only makes
	 * sense after a post has finished. It sends 7 before writing and 2 (6 for an update) after. A
	 * null stream or a write exception leaves xcelsiusResult false and sends nothing here.
	 */
	private void onResponseReceived(){

		InputStream is = ServiceConnector.getInstance(context.getApplicationContext(), false).getServerResponse().getInputStream();
		if(!running) {
			return;
		}
		if(is != null) {
			try {
				Message status = new Message();
				Bundle bund = new Bundle();
				bund.putInt("xcelsiusstatus", 7);
				status.setData(bund);
				mhandler.sendMessage(status);
				// This cast requires the context given to the constructor to be a MobiContext.
				MobiContext mCtx = (MobiContext) context;
				long handleofCntxt =  mCtx.getConnDtl().getId();
				FileUtility.writeToFile(isAddToHome,  is, docId, handleofCntxt,docType, context);
			}
			catch (Exception ex)
			{
				XCUtility.log(Log.ERROR, TAG, ex.getLocalizedMessage(), context);
				xcelsiusResult = false;
				return;
			}

			Message status = new Message();
			Bundle bund = new Bundle();
			if (isDocumentUpdate)
			{
				bund.putInt("xcelsiusstatus", 6);

			}
			else {
				bund.putInt("xcelsiusstatus", 2);
			}
			status.setData(bund);
			mhandler.sendMessage(status);
			XCUtility.log(Log.DEBUG, TAG, "Login status is success", context);
			xcelsiusResult = true;
		}
		else {
			xcelsiusResult = false;
		}
	}

	private void postData(String data){

		XCUtility.log(Log.DEBUG, TAG,"postDocumentListRequest method called ",context);
		if (!running) {
			xcelsiusResult = false;
			return;
		}
		// get the instance of service connector
		ServiceConnector serviceConnectorObj =  ServiceConnector.getInstance(context.getApplicationContext(), false, true, null, false);

		// get the connection details object which contains all connection details here
		MobiContext mlApp = (MobiContext)  context.getApplicationContext();
		BaseConnection conDtl = mlApp.getConnDtl();

		try {
			if (!running) {
				xcelsiusResult = false;
				return;
			}
			// If bit 0x1000 (4096) of the connection type code is set, the post is asynchronous
			// and its reply arrives in statusHandler; any other type, or a null conDtl, posts
			// synchronously and handles the response inline.
			if ((conDtl != null)
					&& ((Utility.getSupType(conDtl.getType())& 0x1000) == 4096)) {

				serviceConnectorObj.postDataThrouSUP(statusHandler, data, 120000);
			}else{
				serviceConnectorObj.postDataToMobServer(data, 120000);
				if (!running) {
					xcelsiusResult = false;
					return;
				}
				onResponseReceived();
				if (running && !xcelsiusResult) {
					sendFailureStatus();
				}
			}
		} catch (Exception e) {
			XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), context);
			xcelsiusResult = false;
			if (running) {
				sendFailureStatus();
			}
		}
	}

	private void sendFailureStatus() {
		Message status = new Message();
		Bundle bund = new Bundle();
		bund.putInt("xcelsiusstatus", 3);
		status.setData(bund);
		mhandler.sendMessage(status);
	}
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that constructs
	 * this XCThread, so its messages run there. The message contents are not read; any message
	 * triggers the response handling.
	 */
	Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// check if the thread is not interrupted
			if (running) {
				onResponseReceived();
				if (running) {
					if (!xcelsiusResult) {

						Message status = new Message();
						Bundle bund = new Bundle();
						bund.putInt("xcelsiusstatus", 3);
						status.setData(bund);
						mhandler.sendMessage(status);
					}
					return;
				}
			}
			xcelsiusResult = false;
		}

	};
	public String getDocId() {
		return docId;
	}

	/**
	 * Renames <databases folder>/<connection id>/offline/<docid>/<docid>.encr to the same path
	 * plus "_temp", e.g. d1.encr becomes d1.encr_temp. Returns true also when no such file exists;
	 * returns false only when an exception is thrown, such as a null connection.
	 */
	public boolean renameDocument(String docid, int block) {
		File filename = null;
		boolean result = false;
		try {

			String fName = null;
			File database = context.getDatabasePath(docid);
			File dbPath 		= database.getParentFile();
			MobiContext mlApp = (MobiContext) context;
			BaseConnection con_dtl = mlApp.getConnDtl();
			long connectionId = con_dtl.getId();
			fName = dbPath.getAbsolutePath()
					+  "/"
					+  connectionId
					+ "/offline/" + docid+ "/" + docid + ".encr";
			filename = new File(fName);
			if (filename != null && filename.exists()) {
				String tempFileName = fName + "_temp";
				File temp = new File(tempFileName);
				filename.renameTo(temp);
			}
			result = true;
		} catch (Exception e) {
			XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), context);
			return result;
		}
		return result;
	}

	@Override
	public void run() {
		super.run();

		Message status = new Message();
		Bundle bund = new Bundle();
		if (isDocumentUpdate)
		{
			bund.putInt("xcelsiusstatus", 4);
		}
		else {
			bund.putInt("xcelsiusstatus", 1);
		}
		status.setData(bund);
		mhandler.sendMessage(status);
		// Sample and downloaded documents need no fetch; status 2 is sent by the shared send at
		// the end of run.
		if(isSampleDoc || isDownLoadedDoc) {
			status = new Message();
			bund = new Bundle();
			bund.putInt("xcelsiusstatus", 2);
			status.setData(bund);
		}
		else
		{
			try {
				if (isDocumentUpdate)
				{
					// Status 5 is sent and no request is made when the rename step fails.
					if (!renameDocument(docId, 7)) {
						status = new Message();
						bund = new Bundle();
						bund.putInt("xcelsiusstatus", 5);
						status.setData(bund);
						mhandler.sendMessage(status);
						return ;
					}

				}
				GetRawDocumentContentMessage msgObj = new GetRawDocumentContentMessage();
				String message = msgObj.getRawDocumentContentMessage(docId, context);
				// postData sends every later status message itself, so this return skips the final
				// shared send.
				postData(message);
				return;

			}
			catch (UnsupportedEncodingException e){
				XCUtility.log(Log.ERROR, TAG, e.getLocalizedMessage(), context);
				status = new Message();
				Bundle failedBund = new Bundle();
				failedBund.putInt("xcelsiusstatus", 3);
				status.setData(failedBund);


			}
		}

		mhandler.sendMessage(status);

	}
	/**
	 * Called from another thread; passing false suppresses the response handling and status
	 * messages that follow the next check.
	 */
	public void setRunningThread(boolean state) {
		running = state;
	}
}
