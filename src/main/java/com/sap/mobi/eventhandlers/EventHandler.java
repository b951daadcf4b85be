/*
 * Handler that logs each incoming message and reads the xcelsiusstatus int from its data Bundle.
 * Statuses 1 to 3 take no action, and any other value is logged as unsupported.
 */
package com.sap.mobi.eventhandlers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sap.mobi.logger.SDMLogger;

public class EventHandler extends Handler {
	private String TAG = "EventHandler";
	private Context context;
	private static SDMLogger sdmlogger;

	public EventHandler(Context context) {
		this.context = context;
		sdmlogger = SDMLogger.getInstance(this.context);

	}

	@Override
	public void handleMessage(Message msg) {
		sdmlogger.i(TAG, "Message received in event handler");
		// A missing key yields 0 from Bundle.getInt, which falls to the default branch.
		int status = msg.getData().getInt("xcelsiusstatus");
		switch (status) {
		case 1:

			break;
		case 2:

			break;
		case 3:

			break;

		default:
			sdmlogger.i(TAG, "Unsupported event Message.");
			break;
		}
	}

}
