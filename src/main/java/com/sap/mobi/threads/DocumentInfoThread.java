/*
 * Fetches a document's metadata on a worker thread, stores it in that document's SQLite database,
 * and tells the caller's handler what to do next through the message code. run locks screen
 * rotation, then sendDocumentInfoRequest posts GetDocumentMetadataMessage for docId and freshCopy.
 * It parses inline when posting directly, or on responseHandler message 26 when posting through
 * SUP. The volatile running flag is checked between steps, so a cancel from another thread stops
 * the work early. Each such stop calls Utility.setRunningRequired(true) and clears inProgress.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.provider.SQLiteDBHandler;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.server.messages.GetDocumentMetadataMessage;
import com.sap.xml.biviewer.parsing.ResponseParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * DocumentInfoThread class is a thread utility which sends a request to the
 * server to download the document information.
 */

public class DocumentInfoThread extends Thread {

	Context context;
	Handler handler;
	String docId;
	DocumentInformation documentInfo;
	/**
	 * Read only when the request is built in run. It must therefore be set through setFreshCopy
	 * before the thread starts to take effect.
	 */
	boolean freshCopy;
	public boolean isRefresh;
	/**
	 * Decides which MobiDbUtility ROO flag a ROO response sets: setROO when true, setOnlineDocROO
	 * when false.
	 */
	boolean docDownloaded;
	boolean inProgress = false;
	private SQLiteDBHandler sqLiteDBHandler;
	private volatile boolean running = true;
	String errMsg = null;
	SDMLogger logger;

	int action;

	public DocumentInfoThread(String docId, int action, Context context,
			Handler handler) {
		super();
		this.docId = docId;
		this.action = action;
		this.context = context;
		this.handler = handler;
		logger = SDMLogger.getInstance(context);
	}

	/**
	 * Gets the document Information Parameters.
	 * 
	 * @return DocumentInformation
	 */
	public DocumentInformation getDocumentInformation() {
		return documentInfo;
	}

	public void setRunningRequired(boolean required) {
		running = required;
	}

	public void setDocDownloaded(boolean docDownloaded) {
		this.docDownloaded = docDownloaded;
	}

	/**
	 * Gets the error message
	 * 
	 * @return errMsg
	 */
	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * sets the error message
	 * 
	 * @param errMsg
	 *            is a String
	 */
	public void setErrmsg(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * Gets the action
	 * 
	 * @return action
	 */
	public int getAction() {
		return action;
	}

	/**
	 * Gets the Document ID
	 * 
	 * @return docId
	 */
	public String getmDocId() {
		return docId;
	}

	/**
	 * sets the Document ID
	 * 
	 * @param docId
	 *            is a String
	 */
	public void setmDocId(String docId) {
		this.docId = docId;
	}

	/**
	 * sets freshcopy variable
	 * 
	 * @param linkClicked
	 *            is a boolean
	 */
	public void setFreshCopy(boolean linkClicked) {
		this.freshCopy = linkClicked;
	}

	public void setRefresh(boolean refresh) {
		this.isRefresh = refresh;
	}

	/**
	 * Bound at construction to the looper of the constructing thread. Any code other than 26
	 * copies the connector's server message into errMsg and sends 41.
	 */
	Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 26) {
				onResponseReceived();
			} else {
				ServiceConnector connector = ServiceConnector.getInstance(
						context, false);
				errMsg = connector.getServerResponse().getMessage();
				handler.sendEmptyMessage(41);
			}
		}
	};

	/**
	 * sendDocumentInfoRequest sends the document information requests to the
	 * server
	 */
	private void sendDocumentInfoRequest() {
		try {
			ServiceConnector connector = ServiceConnector.getInstance(context,
					false);
			BaseConnection connDetails = ((MobiContext) context
					.getApplicationContext()).getConnDtl();
			if (running == false) {
				inProgress = false;
				Utility.setRunningRequired(true);
				return;
			} else if (connDetails != null
					&& (Utility.getSupType(connDetails.getType()) & 0x1000) == 0x1000) {
				connector.postDataThrouSUP(responseHandler, GetDocumentMetadataMessage
						.getMessage(docId, freshCopy, context), 600000);
			} else {
				connector.postData(GetDocumentMetadataMessage.getMessage(
						docId, freshCopy, context), 600000);
				// Only the direct path marks the document as refreshed once. The mark is set
				// before the cancel check, so it stays even if the response is then dropped.
				if (isRefresh)
					MobiDbUtility.setDocRefreshedOnce(true);
				if (running == false) {
					Utility.setRunningRequired(true);
					return;
				}
				onResponseReceived();
			}

		} catch (UnsupportedEncodingException ex) {
			logger.e("DocumentInfoThread",
					Arrays.toString(ex.getStackTrace()));
		}
	}

	private void onResponseReceived() {
		InputStream inputStream = null;
		try {
			if (running == false) {
				Utility.setRunningRequired(true);
				inProgress = false;
				return;
			}
			inputStream = ServiceConnector.getInstance(context, false)
					.getServerResponse().getInputStream();
			if (running == false) {
				Utility.setRunningRequired(true);
				inProgress = false;
				return;
			}
			if (inputStream != null) {
				documentInfo = ResponseParser.ParserDocumentInfoMessage(
						context, inputStream);
				// Success needs no error object and at least one report. An error-free response
				// with an empty report list falls through to onFailure.
				if (documentInfo.getErrorObject() == null
						&& documentInfo.getReportList().size() > 0) {
					
					if (docDownloaded && documentInfo.getIsROO()) {
						MobiDbUtility.setROO(true);
					} else if (!docDownloaded && documentInfo.getIsROO()) {
						MobiDbUtility.setOnlineDocROO(true);
					}
					if (running == false) {
						Utility.setRunningRequired(true);
						inProgress = false;
						return;
					}
					sqLiteDBHandler = SQLiteDBHandler.getInstance(context, docId);
					if (running == false) {
						Utility.setRunningRequired(true);
						inProgress = false;
						return;
					}
					// If writing the metadata fails, the database is closed and deleted and then
					// the failure is reported as 41.
					boolean outcome = sqLiteDBHandler
							.createDocumentMetadata(documentInfo);
					if (running == false) {
						Utility.setRunningRequired(true);
						inProgress = false;
						return;
					}
					if (outcome) {
						boolean promptsRetrieved = false;
						if (documentInfo.getPromptList().size() > 0) {
							promptsRetrieved = true;
						}
						Bundle info = new Bundle();
						info.putBoolean("hasPrompts", promptsRetrieved);
						Message msg = new Message();
						msg.setData(info);
						// Since && binds tighter than ||, code 11 needs prompts together with
						// either action 1, action 4, or action 0 on a ROO document. The same
						// conditions without prompts, or isRefresh, give 28, and everything else
						// gives 12. For example, action 0 with no ROO, no refresh and prompts
						// present gives 12, and action 4 without prompts gives 28 only when
						// isRefresh is set.
						if ((action != 2
								&& (documentInfo.getIsROO() && action == 0) || action == 1)
								&& promptsRetrieved
								|| (action == 4 && promptsRetrieved)) {
							msg.what = 11;
						} else if ((action != 2
								&& (documentInfo.getIsROO() && action == 0) || action == 1)
								|| isRefresh) {
							msg.what = 28;
						} else {
							msg.what = 12;
						}
						handler.sendMessage(msg);
					} else {
						sqLiteDBHandler.closeSQLiteDB();
						sqLiteDBHandler.deleteDB();
						onFailure();
					}
				} else if (documentInfo.getErrorObject() == null) {
					onFailure();
				} else {
					logger.e("onResponseReceived()", documentInfo.getErrorObject().getMessage());
					// Error messages containing any of the three listed codes are reported as 33
					// and leave errMsg untouched. All others are stored and reported as 41.
					if(documentInfo.getErrorObject().getMessage().contains("MOB 00003") || documentInfo.getErrorObject().getMessage().contains("MOB02003") || documentInfo.getErrorObject().getMessage().contains("MOB00931"))
					{
						handler.sendEmptyMessage(33);
					} else{
					setErrmsg(documentInfo.getErrorObject().getMessage());
					handler.sendEmptyMessage(41);
					}
				}
			} else {
				// A missing response stream is reported as 41, with the doc_not_found string in
				// errMsg.
				onFailure();
			}
		} finally {
			Utility.closeStream(inputStream);
		}
	}

	/**
	 * Sends the ERROR Message to the user.
	 */
	private void onFailure() {
		errMsg = context.getResources().getString(R.string.doc_not_found);
		handler.sendEmptyMessage(41);
	}

	@Override
	public void run() {
		UIUtility.lockScreenRotation(context);
		sendDocumentInfoRequest();
	}
}
