/*
 * Sends one BI inbox sync request on a worker thread and reports the result to the caller's
 * handler as empty messages. run locks screen rotation and then calls sendBIInboxSyncRequest. That
 * method builds the request from requestParams when it is set, and otherwise from docId and
 * readFlag. It posts the request directly when the connection type lacks bit 0x1000, and through
 * SUP when it has it. The direct path parses the response inline. The SUP path parses it when
 * responseHandler gets message 26. Parsing reads the response held by the shared ServiceConnector
 * instance, so it only works after a post.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.server.messages.GetBIInboxSyncMessage;
import com.sap.xml.biviewer.parsing.ResponseParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * BIInboxSyncThread class is a thread utility which sends a request to the
 * server to sync the BI inbox.
 */

public class BIInboxSyncThread extends Thread {

	Context context;
	Handler handler;
	String docId;
	DocumentInformation inboxSyncInfo;
	boolean pendingSync = false;
	/**
	 * Volatile because setRunningRequired can be called from another thread. It is checked before
	 * posting and, on the direct path, again after postData returns.
	 */
	private volatile boolean running = true;
	private boolean readFlag = true;
	String errMsg = null;
	int action;
	SDMLogger logger;
	HashMap <String, Integer> requestParams = null;

	public BIInboxSyncThread(String docId, int action, Context context,
			Handler handler) {
		super();
		this.docId = docId;
		this.action = action;
		this.context = context;
		this.handler = handler;
		// Only action 50 sets readFlag true; every other action clears it. readFlag is used only
		// by the docId-based request message.
		if (action == 50)
			readFlag = true;
		else
			readFlag = false;
		logger = SDMLogger.getInstance(context);
	}
	
	
	/**
	 * Map-based constructor. docId stays null and readFlag keeps its true default, because the
	 * non-null requestParams makes both send paths build the request from the map.
	 */
	public BIInboxSyncThread(HashMap <String, Integer> requestParams, Context context,
			Handler handler) {
		super();
		this.requestParams = requestParams;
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
		return inboxSyncInfo;
	}

	public void setRunningRequired(boolean required) {
		running = required;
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
	 * Created during construction by the no-argument Handler constructor, so it is bound to the
	 * looper of the thread that builds this object, not to this worker thread. Any code other than
	 * 26 copies the connector's server response message into errMsg and sends 41.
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
	 * sendBIInboxSyncRequest sends the BI inbox sync request to the
	 * server
	 */
	private void sendBIInboxSyncRequest() {
		try {
			ServiceConnector connector = ServiceConnector.getInstance(context,
					false);
			
			BaseConnection connDetails = ((MobiContext) context
					.getApplicationContext()).getConnDtl();
			// A cancel before posting clears pendingSync and calls
			// Utility.setRunningRequired(true). Nothing is sent and the handler gets no message.
			if (running == false) {
				pendingSync = false;
				Utility.setRunningRequired(true);
				return;
			} else if (connDetails != null
					&& (Utility.getSupType(connDetails.getType()) & 0x1000) == 0x1000) {
				if(requestParams != null){
					connector.postDataThrouSUP(responseHandler, GetBIInboxSyncMessage
							.getMessage(requestParams, context), 600000);
				} else
					connector.postDataThrouSUP(responseHandler, GetBIInboxSyncMessage
						.getMessage(docId, readFlag, context), 600000);
			} else {
				if(requestParams != null)
					connector.postData(GetBIInboxSyncMessage.getMessage(requestParams, context), 600000);
				else
					connector.postData(GetBIInboxSyncMessage.getMessage(
						docId, readFlag, context), 600000);
				// The direct path expects postData to have stored the response on the connector
				// when it returns. A cancel that arrived meanwhile skips parsing, and no message
				// is sent.
				if (running == false) {
					Utility.setRunningRequired(true);
					return;
				}
				onResponseReceived();
			}
		} catch (UnsupportedEncodingException ex) {
			// Only an encoding failure while building the message is caught. It is logged, and the
			// handler receives nothing.
			logger.e("DocumentDataThread",
					Arrays.toString(ex.getStackTrace()));
		}
	}

	private void onResponseReceived() {
		InputStream inputStream = null;
		try {
			inputStream = ServiceConnector.getInstance(context, false)
					.getServerResponse().getInputStream();
			if (inputStream != null) {
				inboxSyncInfo = ResponseParser.ParserBIInboxSyncMessage(
						context, inputStream);
				// A parsed result with no error object counts as success. The Utility flag is
				// reset, pendingSync is cleared and 938 is sent.
				if (inboxSyncInfo.getErrorObject() == null) {
					
					Utility.setRunningRequired(true);
					pendingSync = false;
					
					if (handler != null) {
						handler.sendEmptyMessage(938);
					}
					
				} else {
					logger.e("onResponseReceived()", inboxSyncInfo.getErrorObject().getMessage());				
					// An error message containing any of the three listed codes is reported as 33
					// and leaves errMsg untouched. Every other error message is stored in errMsg
					// and reported as 41.
					if(inboxSyncInfo.getErrorObject().getMessage().contains("MOB 00003") || inboxSyncInfo.getErrorObject().getMessage().contains("MOB02003") || inboxSyncInfo.getErrorObject().getMessage().contains("MOB00931"))
					{
						if (handler != null) {
							handler.sendEmptyMessage(33);
						}
					} else{
					
					setErrmsg(inboxSyncInfo.getErrorObject().getMessage());					
					if (handler != null) {
						handler.sendEmptyMessage(41);
					}
				  }
				}
				
			} 
			else {
				// When handler is null, a missing stream produces no report at all.
				if (handler != null) {
					onFailure();
				}
			}
		} finally {
			// Closes the response stream on every exit from the parsing block.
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
		sendBIInboxSyncRequest();
	}
}
