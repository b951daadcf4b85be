/*
 * Runs the request for the JAM group list off the UI thread. Before fetching, it posts a message
 * whose bundle carries "jamstatus" 109 to whichever handler it was built with, then asks its
 * JAMUtility to fetch the groups. The two constructors differ only in the handler type. Both build
 * the JAMUtility at once, so setRunningRequired can be called before start(). Exceptions in run()
 * are logged as stack traces and are not rethrown.
 */
package com.sap.mobi.jam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

/**
 * This class is the thread responsible for getting the list of groups from JAM server.
 */
public class GetGroupsThread extends Thread
{

    private Handler   handlerObj;
    private JAMHandler handler;
    private JAMUtility jamObj;
    FragmentActivity activity;
    private JAMHelper helperObj;
    /**
     * volatile makes a value written by setRunningRequired on one thread visible to isRunning()
     * callers on any other thread.
     */
    private volatile boolean  running = true;
    private String   TAG      = "GetGroupsThread";

    public GetGroupsThread(FragmentActivity activity, Handler handlerObj, JAMHelper helperObj)
    {
        this.activity = activity;
        this.handlerObj = handlerObj;
        this.helperObj = helperObj;
        jamObj = new JAMUtility(activity, handlerObj, helperObj);
    }
    
    public GetGroupsThread(FragmentActivity activity, JAMHandler handler, JAMHelper helperObj)
    {
        this.activity = activity;
        this.handler = handler;
        this.helperObj = helperObj;
        jamObj = new JAMUtility(activity, handler, helperObj);
    }

    public boolean isRunning()
    {
        return running;
    }

    @Override
    public void run()
    {
        jamObj.setCurrentRunningThread(112);
        try
        {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("jamstatus", 109);
            message.setData(bundle);
            // Only one of handler and handlerObj is set, depending on the constructor used, so the
            // status goes to the non-null one.
            if (handler != null)
            	handler.sendMessage(message);
            else
            	handlerObj.sendMessage(message);
            jamObj.getGroups();
        }
        catch (Exception e)
        {
            MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * The flag is also pushed into the JAMUtility, and 112 is recorded again as its current
     * thread, as in run().
     */
    public void setRunningRequired(boolean running)
    {
        this.running = running;
        jamObj.setRunning(running);
        jamObj.setCurrentRunningThread(112);
    }
}
