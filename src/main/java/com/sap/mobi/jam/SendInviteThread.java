/*
 * Sends group invitations on a background thread. It posts a jamstatus 117 message to the handler,
 * then passes the token array, group id and address string to JAMUtility.sendInvite, which also
 * receives the handler. An exception is only logged, and no failure message is posted from here.
 */
package com.sap.mobi.jam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

public class SendInviteThread extends Thread {

	private String[] oauthToken;
	FragmentActivity activity;
	private Handler handler;
	private static String TAG = "SendInviteThread";
	private JAMUtility jamObj;
	private String emailAddresses;
	private int grpID;
	private JAMHelper helperObj;

	public SendInviteThread(FragmentActivity activity, Handler mHandler,JAMHelper helperObj,
			String[] oauthToken, String email, int groupID) {
		this.activity = activity;
		this.handler = mHandler;
		this.emailAddresses = email;
		this.grpID = groupID;
		this.oauthToken = oauthToken;
		this.helperObj=helperObj;
	}

	@Override
	public void run() {
		// JAMUtility is built before the try, so an exception from its constructor is not caught
		// by run.
		jamObj = new JAMUtility(activity, handler,helperObj);
		try {
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("jamstatus", 117);
			message.setData(bundle);
			handler.sendMessage(message);
			jamObj.sendInvite(oauthToken, grpID, emailAddresses);

		} catch (Exception e) {
			MobiDbUtility.sdmLogger.e(TAG,Arrays.toString(e.getStackTrace()));	
		} 
	}
}
