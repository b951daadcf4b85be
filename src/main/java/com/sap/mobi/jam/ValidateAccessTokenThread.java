/*
 * Validates the access token on a background thread through JAMUtility.validateAccessToken, first
 * posting jamstatus 109 to the JAMHandler. Any exception inside the try is logged and then
 * reported to the same handler as status 98.
 */
package com.sap.mobi.jam;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

public class ValidateAccessTokenThread extends Thread{
	private static String TAG = "ValidateAccessTokenThread";
	private JAMHandler handler;
	FragmentActivity activity;
	private JAMHelper helperObj; 
	
	public ValidateAccessTokenThread(FragmentActivity activity,JAMHandler handler,JAMHelper helperObj){
		this.activity=activity;
		this.helperObj=helperObj;
		this.handler=handler;
	}
	@Override
	public void run() {
		// Built outside the try, so a failure in the JAMUtility constructor is neither caught nor
		// reported as 98.
		JAMUtility jamObj=new JAMUtility(activity,handler,helperObj);
		try {		
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("jamstatus", 109);
			message.setData(bundle);
			handler.sendMessage(message);
			jamObj.validateAccessToken();
			
		} catch (Exception e) {
			MobiDbUtility.sdmLogger.e(TAG,Arrays.toString(e.getStackTrace()));	
			// report the failure to the handler
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("jamstatus", 98);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
}
