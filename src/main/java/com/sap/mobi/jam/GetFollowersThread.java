/*
 * Worker thread that loads a group's followers. run marks a new JAMUtility with 136, sends
 * jamstatus 113 so the listener can show progress, and then calls getFollowersOfTheGroup.
 * setRunningRequired passes a stop or continue flag to that JAMUtility and keeps the 136 marker.
 * Exceptions are logged, not rethrown.
 */
package com.sap.mobi.jam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

public class GetFollowersThread extends Thread {

	private FragmentActivity activity;
	private Handler handler;
	private JAMHelper helperObj;
	private volatile boolean running = true;
	private JAMUtility jamObj;
	private int groupid;
	private String TAG = "GetFollowersThread";
	
	public GetFollowersThread(FragmentActivity activity, Handler serviceHandler, JAMHelper helperObj, int gid) {
		this.activity = activity;
		handler = serviceHandler;
		this.helperObj = helperObj;
		this.groupid = gid;
	}
	
	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		// This thread is created without a Runnable target, so Thread.run here does nothing.
		super.run();
		jamObj = new JAMUtility(activity, handler, helperObj);
		jamObj.setCurrentRunningThread(136);
		try {
			Message msg = new Message();
			Bundle msgBundle = new Bundle();
			msgBundle.putInt("jamstatus", 113);
			msg.setData(msgBundle);
			handler.sendMessage(msg);
			jamObj.getFollowersOfTheGroup(groupid);
		} catch (Exception e) {
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	 * Depends on run having created jamObj; the running flag is also updated for isRunning.
	 */
	public void setRunningRequired(boolean pagingRequired) {
		this.running = pagingRequired;
		jamObj.setRunning(pagingRequired);
		jamObj.setCurrentRunningThread(136);		
	}
	
}
