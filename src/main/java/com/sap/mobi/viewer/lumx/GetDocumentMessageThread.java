package com.sap.mobi.viewer.lumx;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BOE.BOEConnection;
import com.sap.mobi.data.model.ServerResponse;
import com.sap.mobi.document.models.DocumentDetail;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.xmlparse.FolderXMLPullParser;

import java.io.InputStream;

/**
 * Thread that requests the details of an instance document for Lumira and
 * passes them to the given handler
 * 
 */
public class GetDocumentMessageThread extends Thread {

	private String TAG = "GetDocumentMessageThread";
	// Handler from lumira which needs to be updated with the instance id.
		private Handler dmHandler;
		/**
		 * The no-argument Handler binds to the Looper of the thread that constructs this object,
		 * not the thread that runs it. Construct it on a thread that has a Looper.
		 */
		Handler responseHandler = new Handler() {
			
			@Override
			public void handleMessage(final Message msg) {
				// The message content is ignored; the response is read back from the
				// ServiceConnector.
				onResponseReceieved();

			}
		};
		
		public Activity activity;

		/**
		 * Id of the instance document to request
		 */
		private String instanceId;

		/**
		 * Constructor
		 * 
		 * @param activity
		 *            Lumx Activity
		 * @param handler
		 *            Lumx handler
		 */
		public GetDocumentMessageThread(final Activity activity,
				final Handler handler, String instanceId) {
			this.activity = activity;
			dmHandler = handler;
			this.instanceId = instanceId;
		}

		/**
		 * Handle error message Calls the dmHandler with the error to display
		 * 
		 * @param msgString
		 *            The error to be reported to the dmHandler
		 */
		private void handleErrorResponse(final String msgString) {
			final Message msg = new Message();
			final Bundle messageBundle = new Bundle();
			messageBundle.putString("docOpenFailure", msgString);
			msg.setData(messageBundle);
			dmHandler.sendMessage((msg));

		}
		

		/**
		 * Call this method when there is a response from the server. Parses the
		 * document details and sends them to the dmHandler
		 * 
		 */
		private void onResponseReceieved() {
			try {
				// The connector is fetched with the same arguments as in run, and its last server
				// response is read.
				final ServiceConnector serviceConnector = ServiceConnector
						.getInstance(activity.getApplicationContext(), false,
								false, null, true);
				final ServerResponse response = serviceConnector
						.getServerResponse();
				final InputStream inputStream = response.getInputStream();
				// A null stream marks a failed request; the response message is forwarded as the
				// failure text.
				if (inputStream != null) {
					final DocumentDetail values = new FolderXMLPullParser(activity)
							.parseDocMetadataForLumx(inputStream);
					final Message message = new Message();
					final Bundle messageBundle = new Bundle();
					// These keys must match those GetDocumentMessageHandler reads.
					messageBundle.putString("cuid", values.getId()); 
					messageBundle.putString("id", values.getInstanceId());
					messageBundle.putString("name", values.getName());
					messageBundle.putString("type", values.getDocType());
					
					
					message.setData(messageBundle);
					dmHandler.sendMessage(message);

				} else {
					final String msgString = response.getMessage();
					handleErrorResponse(msgString);
					
				}
			} catch (Exception e) {
				SDMLogger.getInstance(activity).e(TAG,
						e.getLocalizedMessage());
				handleErrorResponse(e.getMessage());
			}

		}

		/**
		 * Thread run method
		 * 
		 */
		@Override
		public void run() {
			final ServiceConnector serviceConnector = ServiceConnector
					.getInstance(activity.getApplicationContext(), false, false,
							null, true);
			final BOEConnection connectionDetail = ((BOEConnection) ((MobiContext) activity
					.getApplicationContext()).getConnDtl());
			String resourceUrl;
			try {
				// The test is true when bit 0x1000 (4096) is set. That branch replies
				// asynchronously through responseHandler; the other branch posts and parses on
				// this thread.
				if (connectionDetail !=null  && (Utility.getSupType(connectionDetail.getType()) & 0x1000) == 4096) {
						String instanceParam =  "idtype=id&id="
								+ instanceId;
						// For instanceId "abc" this gives
						// "requestSrc=androidtablet&latest=true&idtype=id&id=abc".
						resourceUrl = "requestSrc="+"androidtablet"+"&latest=true"+"&"+instanceParam;
					serviceConnector.postDataThrouSUP(responseHandler, resourceUrl,
							120000);
				} else {
					String instanceParam = "idtype=id&id="
							+ instanceId;
					resourceUrl = "requestSrc="+"androidtablet"+"&latest=true"+"&"+instanceParam;

					serviceConnector.postDataToMobServer(resourceUrl,
							120000);
					onResponseReceieved();
				}
			} catch (final Exception e) {
				// Failures here are logged and reported to dmHandler.
				SDMLogger.getInstance(activity).e(TAG,
						e.getLocalizedMessage());
				handleErrorResponse(e.getMessage());
			}
		}
}
