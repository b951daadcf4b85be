/*
 * Worker thread that creates a JAM group off the UI thread. run() first posts jamstatus 117 so the
 * dialog shows progress. It then calls JAMUtility.createNewGroup with the stored tokens, name,
 * description and privacy flag.
 */
package com.sap.mobi.jam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

public class CreateNewGroupThread extends Thread {

	private static final String TAG = "CreateNewGropuThread";
	private Handler handler;
	private JAMUtility jamObj ;
	private JAMHelper helperObj ;
	private String[] authtokens;
	private String grpName;
	private String grpDescription;
	private boolean isPrivate;
	FragmentActivity activity;
	
	public CreateNewGroupThread(FragmentActivity activity,Handler handler, JAMHelper helper,String[] accesstoken,
			String grpName,String grpDescription,boolean isPrivate) {
		this.activity = activity;
		this.handler = handler;
		helperObj = helper;
		this.authtokens = accesstoken;
		this.grpName = grpName;
		this.grpDescription = grpDescription;
		this.isPrivate = isPrivate;
		
	}
	
	@Override
	public void run() {
		
		jamObj = new JAMUtility(activity,handler,helperObj);
		// The ID is set on the JAMUtility made for this run, not on the dialog.
		jamObj.setCurrentRunningThread(134);
		
		try{
			// 117 tells the handler that group creation has started
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("jamstatus", 117);
			msg.setData(data);
			handler.sendMessage(msg);
			jamObj.createNewGroup(authtokens, grpName, grpDescription, isPrivate);
		}catch ( Exception e) {
			// This catch only logs the exception and posts no status to the handler.
			MobiDbUtility.sdmLogger.e( TAG, Arrays.toString(e.getStackTrace()));
		}
	}

}
