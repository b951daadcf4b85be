/*
 * Worker thread that loads a group's feed. run creates a JAMUtility, marks it with 132, sends
 * jamstatus 113 to the handler, and then calls getFeeds for the group ID. setRunningRequired
 * forwards the running flag to that same JAMUtility and re-marks it with 132. Exceptions from the
 * fetch are only logged.
 */
package com.sap.mobi.jam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

public class GetDiscussionThread extends Thread {

	FragmentActivity activity;
	private Handler handler;
	private JAMHelper helperObj;
	private volatile boolean running = true;
	private JAMUtility jamObj;
	private int groupID;
	private String TAG = "GetDiscussionThread";
	
	public GetDiscussionThread(FragmentActivity activity, Handler serviceHandler, JAMHelper helperObj, int groupID) {
		this.activity = activity;
		handler = serviceHandler;
		this.helperObj = helperObj;
		this.groupID = groupID;
	}
	
	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		jamObj = new JAMUtility(activity, handler, helperObj);
		// The 132 marker is set before the start message, so JAMUtility has it for the whole
		// fetch.
		jamObj.setCurrentRunningThread(132);
		try {
			Message msg = new Message();
			Bundle msgBundle = new Bundle();
			msgBundle.putInt("jamstatus", 113);
			msg.setData(msgBundle);
			handler.sendMessage(msg);			
			jamObj.getFeeds(groupID);
		} catch (Exception e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	 * jamObj exists only after run has begun; this must not be called before then.
	 */
	public void setRunningRequired(boolean pagingRequired) {
		this.running = pagingRequired;
		jamObj.setRunning(pagingRequired);
		jamObj.setCurrentRunningThread(132);
	}
	
}
