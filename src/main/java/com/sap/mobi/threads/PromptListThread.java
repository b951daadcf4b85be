/*
 * Fetches the prompt values of a document on a background thread and reports the outcome to the
 * caller's Handler as message 13 (a non-empty list is ready) or 14 (failure). run locks screen
 * rotation and calls sendPromptListRequest. That method posts a PromptMessage in one of two ways:
 * through postDataThrouSUP, whose reply reaches responseHandler, or through postData, after which
 * onResponseReceived runs directly on this thread. onResponseReceived parses the response held by
 * the shared ServiceConnector instance and stores either the list or the error text in fields. The
 * caller reads these through getPromptValueList and getErrMsg once its message arrives.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.data.model.DocumentInformation;
import com.sap.mobi.data.model.ParsePromptValue;
import com.sap.mobi.data.model.PromptValue;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.server.messages.PromptMessage;
import com.sap.xml.biviewer.parsing.ResponseParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class PromptListThread extends Thread {
	private Context mContext;
	private Handler mHandler;
	private DocumentInformation mDocumentInformation;
	private ArrayList<PromptValue> promptValueList = null;
	private String errMsg = null;
	private SDMLogger sdmLogger;
	/**
	 * Built as a field initializer, so it binds to the Looper of the thread that constructs this
	 * object, not to the worker thread. Code 26 leads to parsing; any other code copies the
	 * connector's server-response message into errMsg and sends 14.
	 */
	Handler responseHandler= new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 26) {
				onResponseReceived();
			}else {
				ServiceConnector objServicesConnector = ServiceConnector.getInstance(mContext, false);
				errMsg = objServicesConnector.getServerResponse().getMessage();
				mHandler.sendEmptyMessage(14);
			}
		}
	};

	public PromptListThread(DocumentInformation documentInformation,
			Context context, Handler handler) {
		mDocumentInformation = documentInformation;
		mContext = context;
		mHandler = handler;
		sdmLogger = SDMLogger.getInstance(context);
	}
	@Override
	public void run() {
		super.run();
		UIUtility.lockScreenRotation(mContext);
		sendPromptListRequest();
	}
	private void onResponseReceived() {

		// Declared outside the try so that the finally block can hand it to Utility.closeStream on
		// every path, including when no stream was returned.
		InputStream xmlInputStream = null;

		// An exception here is logged and reported to mHandler with 14.
		try {
			ServiceConnector dataConnector = ServiceConnector.getInstance(mContext, false);
			xmlInputStream = dataConnector.getServerResponse().getInputStream();
			if (xmlInputStream != null) {

				ParsePromptValue parsePromptValue = ResponseParser
						.ParserPromptValueMessage(mContext, xmlInputStream);
				// A parser error object takes priority over any parsed list: its message becomes
				// errMsg and 14 is sent.
				if (parsePromptValue.getErrorObject() != null) {
					setErrMsg(parsePromptValue.getErrorObject().getMessage());
					mHandler.sendEmptyMessage(14);
				} else {
					// This local shadows the field, which is assigned only for a non-empty list;
					// on a null or empty list the field keeps its previous value and 14 goes out
					// with errMsg unchanged.
					ArrayList<PromptValue> promptValueList = parsePromptValue
							.getPromptValueList();
					if (promptValueList != null && promptValueList.size() > 0) {
						this.promptValueList = parsePromptValue
								.getPromptValueList();
						mHandler.sendEmptyMessage(13);
					}else {
					
					mHandler.sendEmptyMessage(14);
				  }
				}
			} else {
				mHandler.sendEmptyMessage(14);
			}
		} catch (Exception ex) {
			sdmLogger.e("PromptListThread",
					Arrays.toString(ex.getStackTrace()));
			mHandler.sendEmptyMessage(14);
		} finally {
			Utility.closeStream(xmlInputStream);
		}
	}

	private void sendPromptListRequest() {
		try {
		PromptMessage objPromptMessage = new PromptMessage();
		ServiceConnector serviceConnector;
		serviceConnector = ServiceConnector.getInstance(mContext, false);
		BaseConnection baseConnection = ((MobiContext)mContext.getApplicationContext()).getConnDtl();
		int supType = Utility.getSupType(baseConnection.getType());

		// Tests bit 0x1000 of the connection's supType to choose the SUP transport over a direct
		// post.
		if((supType & 0x1000) == 4096)
		{
			serviceConnector.postDataThrouSUP(responseHandler,objPromptMessage.GetMessage(mDocumentInformation, mContext),600000);
		}
		else
		{
			// postData completes before onResponseReceived reads the connector's stored response,
			// so on this path parsing runs on the worker thread itself.
			serviceConnector.postData(
					objPromptMessage.GetMessage(mDocumentInformation, mContext), 600000);
			onResponseReceived();

		}
		} catch (UnsupportedEncodingException e) {
			sdmLogger.e("PromptListThread",
					Arrays.toString(e.getStackTrace()));
		}
	}
	public ArrayList<PromptValue> getPromptValueList() {
		return promptValueList;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
}
