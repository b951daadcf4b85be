/*
 * Asks the server to sync categories for the current connection, then notifies a handler with a
 * message whose bundle holds loginstatus 11. run does nothing when the work_offline preference is
 * true. Otherwise sendCategoriesSyncRequest posts GetCategoriesSyncMessage for the connection id.
 * The direct path parses inline. When the connection type has bit 0x1000 the request goes through
 * SUP, and syncHandler calls the same onResponseReceived on message 26.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;
import com.sap.server.messages.GetCategoriesSyncMessage;

import java.io.InputStream;
import java.util.Arrays;

/**
 * CategoriesSyncThread class is a thread utility which sends a request to the
 * server to sync the categories.
 */
public class CategoriesSyncThread extends Thread {

	String errMsg = null;
	SDMLogger logger;
	private Context mContext;
	/**
	 * Each constructor fills only one of mHandler and handler. As a result onResponseReceived
	 * sends its status message to at most one receiver.
	 */
	private BaseLoginHandler mHandler = null;
	private Handler handler = null;
	private BaseConnection connectionDetails = null;
	private SharedPreferences sharedPreferences = null;
	private boolean isWorkOffline;

	public CategoriesSyncThread(Context context, BaseLoginHandler handler) {
		super();
		this.mContext = context;
		this.mHandler = handler;
		logger = SDMLogger.getInstance(context);

	}
	
	public CategoriesSyncThread(Context context, Handler handler) {
		super();
		this.mContext = context;
		this.handler = handler;
		logger = SDMLogger.getInstance(context);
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
	 * Bound at construction to the looper of the constructing thread. For any code other than 26
	 * it only stores the server message in errMsg, and no status message follows.
	 */
	Handler syncHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 26) {
				onResponseReceived();
			} else {
				ServiceConnector connector = ServiceConnector.getInstance(
						mContext, false);
				errMsg = connector.getServerResponse().getMessage();
			}
		}
	};

	/**
	 * sendCategoriesSyncRequest sends the sync categories requests to the
	 * server
	 */
	private void sendCategoriesSyncRequest() {
		try {
			ServiceConnector connector = ServiceConnector.getInstance(mContext,
					false);
			connectionDetails = ((MobiContext) mContext
					.getApplicationContext()).getConnDtl();
			// With no connection details nothing is posted and no handler is notified.
			if (connectionDetails != null) {
				if ((Utility.getSupType(connectionDetails.getType()) & 0x1000) == 0x1000) {
					connector.postDataThrouSUP(syncHandler, GetCategoriesSyncMessage.getMessage(
							mContext, connectionDetails.getId()), 600000);
				} 
				 else {
					connector.postData(GetCategoriesSyncMessage.getMessage(
							mContext, connectionDetails.getId()), 600000);
					onResponseReceived();
				}
			}
		} catch (Exception ex) {
			// Any exception from building or posting is logged as a stack trace and swallowed, so
			// the caller gets no status message.
			logger.e("CategoriesSyncThread", Arrays.toString(ex.getStackTrace()));
		}
	}

	/**
	 * The sync flag is cleared whether or not a stream came back.
	 */
	private void onResponseReceived() {
		InputStream inputStream = null;
		try {
			inputStream = ServiceConnector.getInstance(
					mContext, false).getServerResponse().getInputStream();
			((MobiContext)mContext.getApplicationContext()).setSyncRequired(false);
			if (inputStream != null) {
				// Both outcomes are logged at error level and lead to the same loginstatus 11
				// message. Receivers cannot tell success from failure through this message.
				logger.e("CategoriesSyncThread", "Success while syncing the categories");	
			} else {
				logger.e("CategoriesSyncThread", "Error occurred while syncing the categories");
			}
			Message syncStatusMsg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("loginstatus", 11);
			syncStatusMsg.setData(bundle);
			if(mHandler != null){
				mHandler.sendMessage(syncStatusMsg);
			}
			if(handler != null){
				handler.sendMessage(syncStatusMsg);
			}
		} finally {
			Utility.closeStream(inputStream);
		}

	}
	
	@Override
	public void run() {
		UIUtility.lockScreenRotation(mContext);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		isWorkOffline = sharedPreferences.getBoolean(
				"work_offline", false);
		// Offline mode skips the request entirely, so no status message is sent either.
		if(!isWorkOffline) {
			sendCategoriesSyncRequest();
		}
	}
}
