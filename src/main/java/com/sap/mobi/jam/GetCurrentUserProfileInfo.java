package com.sap.mobi.jam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

/**
 * Thread that fetches a user's profile info from the JAM server.
 */
public class GetCurrentUserProfileInfo extends Thread {

	private static final String TAG = "GetCurrentUserProfileInfo";
	private FragmentActivity activity;
	private Handler handler;
	private JAMHelper helperObj;
	private volatile boolean running = true;
	private JAMUtility jamObj;
	private int userID = 0;

	/**
	 * With this constructor, userID stays 0.
	 */
	public GetCurrentUserProfileInfo(FragmentActivity activity, Handler serviceHandler, JAMHelper helperObj) {
		this.activity = activity;
		handler = serviceHandler;
		this.helperObj = helperObj;
	}

	/**
	 * Used to set the UserID for which the user profile is fetched
	 */
	public GetCurrentUserProfileInfo(FragmentActivity activity, Handler serviceHandler, JAMHelper helperObj, int userID) {
		this.activity = activity;
		handler = serviceHandler;
		this.helperObj = helperObj;
		this.userID = userID;
	}

	/**
	 * Used to check if the thread is running or not for this operation
	 */
	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		jamObj = new JAMUtility(activity, handler, helperObj);
		try {
			Message msg = new Message();
			Bundle msgBundle = new Bundle();
			// Sending 129 before the request lets the dialog show progress and mark the profile
			// fetch as active.
			msgBundle.putInt("jamstatus", 129);
			msg.setData(msgBundle);
			handler.sendMessage(msg);

			jamObj.getCurrentUserProfile(userID);
			
		} catch (Exception e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	 * Used to set the thread is running or not for this operation
	 */
	public void setRunningRequired(boolean pagingRequired) {
		// jamObj is created in run(), so this must only be called after run() has started.
		this.running = pagingRequired;
		jamObj.setRunning(pagingRequired);
		jamObj.setCurrentRunningThread(139);
	}

}
