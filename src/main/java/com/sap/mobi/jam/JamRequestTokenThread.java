/*
 * Runs the request-token step of the OAuth login on a background thread. run posts status 96 so
 * the JAMHandler shows its loading dialog, then calls JAMUtility.loginStepOne. JAMHelper starts it
 * when no login is stored, and JAMHandler starts a new one on status 98. Exceptions are only
 * logged, and no status is posted for them.
 */
package com.sap.mobi.jam;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

/**
 * Public class JamRequestTokenThread.
 */
public class JamRequestTokenThread extends Thread {

      private static final String TAG = "JamRequestTokenThread";
      private JAMHandler handler;
      private JAMHelper helperObj;
      FragmentActivity activity = null;

      /**
       * Constructor JamRequestTokenThread.
       * 
       * @param activity
       *            FragmentActivity
       * @param handle
       *            JAMHandler
       * @param obj
       *            JAMHelper
       */
      public JamRequestTokenThread(FragmentActivity activity, JAMHandler handle, JAMHelper obj) {
            this.activity = activity;
            this.helperObj = obj;
            this.handler = handle;

      }

      /*
       * (non-Javadoc)
       * 
       * @see java.lang.Thread#run()
       */
      @Override
      public void run() {
            JAMUtility jamUtilityObj = new JAMUtility(activity, handler, helperObj);
            try {

                  Message startLoadingMessage = new Message();
                  Bundle bundle_status = new Bundle();
                  bundle_status.putInt("jamstatus", 96);
                  startLoadingMessage.setData(bundle_status);
                  // If a dialog is already open, the handler reuses it, so a restart through
                  // status 98 does not stack a second dialog.
                  handler.sendMessage(startLoadingMessage);
                  jamUtilityObj.loginStepOne();

            } catch (Exception e) {
                  MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            }
      }
}
