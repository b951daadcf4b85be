/*
 * Carries out the delete callback by starting an XcelsiusDeleteThread, so the deletion runs off
 * the caller's thread.
 */
package com.sap.mobi.eventhandlers;

import android.content.Context;

public class XcelsiusDeleteEvent implements ConnectionDeleteEvent{

	@Override
	public void DeleteConnectionReceiver(Long connectionId, String cacheId,Context context) {
		// The EventHandler is built here on the calling thread, so that thread must have a Looper.
		EventHandler eventHandler = new EventHandler(context);
		XcelsiusDeleteThread thread = new XcelsiusDeleteThread(context,eventHandler,connectionId,cacheId);
		thread.start();
	}

}
