/*
 * Uploads the screenshot with the user's message off the calling thread and can be cancelled from
 * another thread. run posts jamstatus 124, builds a JAMUtility with the same handler, tags it 133
 * and calls uploadScreenshot. setRunningThread stores the flag and forwards it to that JAMUtility
 * once it exists.
 */
package com.sap.mobi.jam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

public class UploadScreenshotThread extends Thread {
	
	private static String TAG = "UploadScreenshotThread";
	/**
	 * Volatile because setRunningThread writes it from the cancelling thread while run reads it.
	 */
	private volatile boolean isRunning = true;
	 private FragmentActivity activity;
	 private JAMHelper helperObj;
	 private Handler handler;
	 private int groupID;
	 private String message;
	 private JAMUtility jamUtilityObj;
	 
	public UploadScreenshotThread(FragmentActivity activity,JAMHelper helperObj,Handler handler,int groupID,String message)
	 {
		 this.activity=activity;
		 this.helperObj=helperObj;
		 this.handler=handler;
		 this.groupID=groupID;
		 this.message=message;
	 }
	
	
	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		try {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("jamstatus", 124);
			message.setData(bundle);
			handler.sendMessage(message);
			jamUtilityObj = new JAMUtility(activity, handler,helperObj);
			jamUtilityObj.setCurrentRunningThread(133);
			// A cancel that came before jamUtilityObj was assigned only set isRunning, so the flag
			// is copied into the new JAMUtility before the upload starts.
			if (!isRunning) {
				jamUtilityObj.setRunning(false);
			}
		jamUtilityObj.uploadScreenshot( groupID,this.message);
			
		} catch (Exception e) {
			// An exception, such as a network failure, reports the upload failed (126).
			MobiDbUtility.sdmLogger.e(TAG,Arrays.toString(e.getStackTrace()));	
			Message failure = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("jamstatus", 126);
			failure.setData(bundle);
			handler.sendMessage(failure);
		} 
	}

	public void setRunningThread(boolean isRunning) {
		this.isRunning = isRunning;
		// The field is read once, so the null check and both calls act on the same object.
		JAMUtility utility = jamUtilityObj;
		if (utility != null) {
			utility.setRunning(isRunning);
			utility.setCurrentRunningThread(133);
		}
	
	}
}
