package com.sap.mobi.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;

/*
 * BaseThread 
 * This will be abstract class and will be extend to thread creation 
 * so that methods available here will be made available in all the extended thread
 * 
 * 
 */
public abstract  class BaseThread extends Thread  {

	private FragmentActivity activity;
	private Handler handler;
	private SDMLogger logger;
	
	/**
	 * Starts true; subclasses decide whether and when to poll it through isRunning.
	 */
	private volatile boolean running = true;
	
	public BaseThread(FragmentActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		this.logger = SDMLogger.getInstance(activity);
	}
	
	protected  SDMLogger getLogger() {
		return this.logger;
	}
	
	protected FragmentActivity getActivity() {
		return activity;
	}
	
	protected MobiContext getMobiContext () {
		// The cast requires the application object to be a MobiContext, or a ClassCastException is
		// thrown.
		return ((MobiContext)getActivity().getApplicationContext());
	}

	/*
     * BaseThread
     * Name          : createBundledMessage
     * Purpose       : Method to create the Message
     */
	protected Message createBundledMessage () {
		 Message bundlemsg = new Message();		 
		 Bundle data = new Bundle();
		 // An empty Bundle is attached up front so callers can put values through getData()
		 // without creating one.
		 bundlemsg.setData(data);
		 return bundlemsg;
	}
	/**
	 * Returns the handler given at construction, which is where this thread's messages are meant
	 * to go.
	 */
	public Handler getHandler() {
		return handler;
	}
	
	public boolean isRunning () {
		return this.running;
	}
	public void setRunning(boolean flag) {
		this.running = flag;
	}
}
