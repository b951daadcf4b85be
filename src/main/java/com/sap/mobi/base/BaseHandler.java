package com.sap.mobi.base;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.logger.SDMLogger;

/*
 * Base Handler 
 * Extends to Handler and implements T Generic Class 
 * you can control with any base thread
 * 
 * 
 */
public abstract class BaseHandler<T extends BaseThread> extends Handler {
	/**
	 * Kept so subclasses can reach the activity, for example to read its preferences.
	 */
	protected FragmentActivity activity;
	/**
	 * Stays null until setCurrentThreadToHandler is called, so callers must handle a null thread
	 * before that point.
	 */
	protected T currentThread;
	private SDMLogger logger;
	
	public BaseHandler(FragmentActivity activity) {
		this.activity = activity;
		this.logger = SDMLogger.getInstance(activity); // SDMLogger 
	}
	
	public FragmentActivity getActivity() {
		return activity;
	}
	
	/*
	 * T  
	 * Name         :  getCurrentThreadFromHanlder
	 * Purpose      :  to get the current thread which is attached to handler
	 * Parameters   :  NONE
	 * 
	  */
	public T getCurrentThreadFromHanlder() {
		return currentThread;
	}
	public SDMLogger getLogger() {
		return this.logger;
	}
	/*
	 * SharedPreferences 
	 * Name         :   getSharedPreferences
	 * Purpose      :   To get access to shared preferences to set values
	 * Parameters   :   NONE
	 * 
	  */
	public SharedPreferences getSharedPreferences () {
		// Every handler reads the activity's default preference file, so values written here are
		// shared with the rest of the app.
		return PreferenceManager.getDefaultSharedPreferences(this.getActivity());
	}
	/*
	 * void 
	 * Name         :   setCurrentThreadToHandler
	 * Purpose      :   To set the current thread to this handler instance
	 * Parameters   :   T
	 * 
	  */
	public void setCurrentThreadToHandler(T thread ){
		// Replaces any thread set earlier; the handler keeps only the last one.
		this.currentThread = thread;
	}
}
