/*
 * Decrypts offline documents on a background thread through the database helper, passing it the
 * handler, then sends that handler a message with what set to 3 once the call returns.
 */
package com.sap.mobi.threads;

import android.os.Handler;
import android.os.Message;

import com.sap.mobi.cache.MobiContext;

public class WebiDbDecryptionThread extends Thread{
	
	private Handler mHandler;
	Message completionMessage;
	private MobiContext mContext;
	
	public WebiDbDecryptionThread(Handler h,MobiContext context){
		mHandler = h;
		mContext = context;
	}
	
	@Override
	public void run() {
		 		mContext.getMobiDbHelper().decryptOfflineDocs(mHandler);
		 		completionMessage = new Message();
		 		completionMessage.what= 3;
				mHandler.sendMessage(completionMessage);
	}
	

}
