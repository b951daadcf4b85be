/*
 * Fetches profile images for the comments held by the JAMHelper on a background thread, passing
 * them to a JAMUtility built with the given activity and handler. The JAMUtility is created inside
 * run(), so jamObj stays null until the thread starts, and any exception is logged as a stack
 * trace.
 */
package com.sap.mobi.jam;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

/**
 * This class is the thread responsible for fetching the profile images for comments.
 * 
 */
public class GetProfileImagesThread extends Thread
{

    private static final String TAG       = "GetProfileImagesThread";
    private JAMUtility          jamObj;

    private FragmentActivity    activity;
    private Handler             handler;
    private JAMHelper           helperObj;

    public GetProfileImagesThread(FragmentActivity activity, Handler handler, JAMHelper helperObj)
    {
        this.activity = activity;
        this.handler = handler;
        this.helperObj = helperObj;
    }

    @Override
    public void run()
    {
        // This thread was created without a Runnable, so Thread.run() does nothing here.
        super.run();

        jamObj = new JAMUtility(activity, handler, helperObj);
        jamObj.setCurrentRunningThread(137);
        try
        {
            jamObj.getProfileImages(helperObj.getComments());
        }
        catch (Exception e)
        {
            MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
    }

}
