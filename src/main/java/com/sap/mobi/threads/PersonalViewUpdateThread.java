/*
 * Sends a personal-view update request on a background thread and applies the XML reply, reporting
 * to mHandler: message 82 once the request is posted, 83 after a successful parse, and 84 from
 * sendFailureMessage with the error text under the key "docOpenFailure". run() locks screen
 * rotation and calls sendRequest(), which can rewrite the document id in the request, then posts
 * either through SUP, where responseHandler later calls onResponseReceived(), or directly,
 * followed by onResponseReceived() on this thread. setRunningRequired(false) stops the work at the
 * running checks.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.FileUtility;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.xml.biviewer.parsing.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

public class PersonalViewUpdateThread extends Thread {

	Message pendingMessage = null;
	private Handler mHandler = null;
	/**
	 * Volatile so that a setRunningRequired call from another thread is seen at the next check.
	 */
	private volatile boolean running = true;
	private String requestParam = null, responseFileFullName = null;
	private boolean threadExecutionSuccess = true;
	private String errorMsg = null;
	private int repId;
	private String personalViewParentDocId = null;
	private Context mContext;
	boolean replaceDocId = false;

	// Handles the SUP response
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 26 leads to parsing; any other message takes the server response's
			// message as the error. On the SUP route sendRequest also sends 82, so mHandler can
			// receive it twice.
			if(msg.what == 26) {

				if (!running) {
					return;
				}
				mHandler.sendEmptyMessage(82);
				onResponseReceived();

			} else {
				ServiceConnector serviceConnetor = ServiceConnector
						.getInstance(mContext, false);
				errorMsg = serviceConnetor
						.getServerResponse().getMessage();

				sendFailureMessage();

			}
		}
	};

	private SDMLogger sdmlogger;

	public PersonalViewUpdateThread(String personalViewRequestParam,
			String personalViewHotAreaFile, String personalViewParentDocId, 
			int repId, Context mContext, Handler mHandler, boolean replaceDocId) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.requestParam = personalViewRequestParam;
		this.responseFileFullName = personalViewHotAreaFile;
		this.repId = repId;
		sdmlogger = SDMLogger.getInstance(mContext);
		this.personalViewParentDocId = personalViewParentDocId;
		this.replaceDocId = replaceDocId;
	}

	/**
	 * Writes the reply to a temp file named after responseFileFullName with "_temp" appended, in
	 * the same folder, passes a copy to writeToZipFile under the original name and then to
	 * encriptDataFile, and parses the temp file with the report id and parent doc id set.
	 * Afterwards the zip output and the temp file are deleted and the parser's doc id is reset to
	 * null.
	 */
	private void onResponseReceived() {
		InputStream responseStream = null;

		try {
			responseStream = ServiceConnector.getInstance(
					mContext, false).getServerResponse()
					.getInputStream();

			if (responseStream != null) {
				XMLParser parser = new XMLParser(mContext);
				
				// If param message is with Report interaction then set parser
				// action to filter message
				if (requestParam.contains("FilterMessage")) {
					// Requests containing FilterMessage switch the parser to action 38.
					parser.setAction(38);
				}

				//Set PV DOC ID AND REP ID
				parser.setRepId(repId);
				parser.setPvDocIdForUpdate(personalViewParentDocId);

				InputStream is = null;
				try {

					File screenDetailsFile = new File(
							responseFileFullName);
					String filePath = screenDetailsFile.getParent();
					String fileName = screenDetailsFile.getName();
					String zipedFileName = fileName.replaceAll("", "");

					String tempFilePath = FileUtility.writeToFile(responseStream,
							filePath, fileName + "_temp");
					File tempFile = new File(tempFilePath);
					is = new FileInputStream(tempFilePath);

					String outputZipFilePath = FileUtility.writeToZipFile(is, filePath,
							zipedFileName);

					FileUtility.encriptDataFile(outputZipFilePath, mContext);

					if (parser.parseXMLFile(tempFile, -1)) {
						threadExecutionSuccess = true;

					} else {
						errorMsg = parser.getErrorMsg();
						threadExecutionSuccess = false;
					}
					
					File file = new File(outputZipFilePath);
					if (file.exists())
						file.delete();
					
					if (tempFile.exists())
						tempFile.delete();

				} catch (Exception e) {
					errorMsg = Arrays.toString(e
							.getStackTrace());
					threadExecutionSuccess = false;
				} finally {
					Utility.closeStream(is);
				}
				parser.setPvDocIdForUpdate(null);

			} else {
				// A null stream fails with errorMsg unchanged; sendFailureMessage substitutes the
				// default text if it is still null.
				threadExecutionSuccess = false;
			}

			if (threadExecutionSuccess) {
				mHandler.sendEmptyMessage(83);
			} else {
				sendFailureMessage();
			}

		} catch (Exception e) {
			sdmlogger.e("PersonalViewUpdateThread",
					Arrays.toString(e.getStackTrace()));
			sendFailureMessage();
		} finally {
			Utility.closeStream(responseStream);
		}
	}

	private void sendRequest() {
		try {
			
			ServiceConnector serviceConnetor = ServiceConnector.getInstance(mContext, false);

			if (!running) {
				return;
			}

			BaseConnection conn  = ((MobiContext) mContext.getApplicationContext()).getConnDtl();
			if(replaceDocId) {
				
				// Replaces the quoted value after the URL-encoded marker document+id+%3D+%22 with
				// the instance doc id of personalViewParentDocId. Example:
				// a=document+id+%3D+%22OLD%22+b becomes a=document+id+%3D+%22NEW%22+b. Without the
				// marker or a closing %22 the request is left unchanged.
				String[] arr = requestParam.split("document\\+id\\+%3D\\+%22");
				if(arr != null && arr.length > 1) {
					String[] arr2 = arr[1].split("%22", 2); 
					if(arr2 != null && arr2.length > 1) {
						requestParam = arr[0] + 
						"document+id+%3D+%22" +
						MobiDbUtility.getInstanceDocId(personalViewParentDocId) +
						"%22" + arr2[1];
					}
				}
			}
			// A null connection throws here and ends in sendFailureMessage. Both routes use a
			// 600000 ms (ten-minute) timeout.
			if ((Utility.getSupType(conn.getType()) & 0x1000) == 4096) {
				serviceConnetor.postDataThrouSUP(responseHandler, requestParam, 600000); // don't change the time out
				if (!running) {
					return;
				}
				mHandler.sendEmptyMessage(82);

			} else {
				serviceConnetor.postData(requestParam, 600000); // don't change the
				// time out
				if (!running) {
					return;
				}
				mHandler.sendEmptyMessage(82);

				onResponseReceived();

			}

		} catch (final Exception e) {
			sdmlogger.e("", Arrays.toString(e.getStackTrace()));
			sendFailureMessage();

		}

	}

	/**
	 * Uses "docOpenFailure" both as the Bundle key and as the fallback text when no error was
	 * recorded.
	 */
	void sendFailureMessage() {
		Message msg = new Message();
		Bundle data = new Bundle();
		msg.what = 84;
		if (errorMsg == null) {
			errorMsg = "docOpenFailure";
		}
		data.putString("docOpenFailure", errorMsg);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	@Override
	public void run() {
		super.run();
		if (!running) {
			return;
		}
		
		UIUtility.lockScreenRotation(mContext);
		
		sendRequest();
	}

	public void setRunningRequired(boolean running) {
		this.running = running;
	}
}
