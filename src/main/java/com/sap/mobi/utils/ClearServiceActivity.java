/*
 * Runs as a sticky background service whose only work is to log the user off when the app's task
 * is removed. onTaskRemoved builds a log-off thread for the current connection, waits for it to
 * finish and then lets the base class handle the removal.
 */
package com.sap.mobi.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.threads.LogOffHandler;
import com.sap.mobi.threads.LogOffThread;

import java.util.Arrays;

public class ClearServiceActivity extends Service{
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate()
	{
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service if it is killed, so it is still
		// present to observe task removal.
		return START_STICKY;
	}

	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		clearData();
		super.onTaskRemoved(rootIntent);
	}

	public void clearData(){
		try {
			LogOffHandler logOffHandler = new LogOffHandler(Utility.getActivity());
			final LogOffThread logOffThread = new LogOffThread(Utility.getActivity(), 1, 0,((MobiContext) getApplicationContext()).getConnDtl(), logOffHandler);
			logOffThread.start();
			// join blocks until the log-off finishes, so the handler receives the thread only
			// after it has ended; an interrupt skips that step and is only logged.
			logOffThread.join();
			logOffHandler.setCurrentThreadToHandler(logOffThread);

		} catch (InterruptedException e) {
			MobiDbUtility.sdmLogger.e("ClearServiceActivity", Arrays.toString(e.getStackTrace()));
		}
	}
}
