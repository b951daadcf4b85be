/*
 * Runs the access-token step of the OAuth login on a background thread. run first posts status 96
 * to the JAMHandler, which opens the loading dialog on the handler's thread. It then calls
 * JAMUtility.loginStepThree with the request token, verifier and secret captured when the thread
 * was built. Any exception is only logged here and this class sends no status for it, so the
 * dialog stays until another status arrives or the user cancels.
 */
package com.sap.mobi.jam;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.sap.mobi.providers.MobiDbUtility;

import java.util.Arrays;

/**
 * Public class JamAccessTokenThread.
 */
public class JamAccessTokenThread extends Thread {

      private static final String TAG = "JamAccessTokenThread";
      private String OauthToken, verfierTokenStrings, oAuthTokenSecret;
      private JAMHandler handler;
      private JAMHelper helperObj;
      FragmentActivity activity = null;

      /**
       * Constructor JamAccessTokenThread.
       * 
       * @param activity
       *            FragmentActivity
       * @param handle
       *            JAMHandler
       * @param obj
       *            JAMHelper
       * @param oAuthToken
       *            String
       * @param oAuthVerifierToken
       *            String
       * @param oAuthTokenSecret
       *            String
       */
      public JamAccessTokenThread(FragmentActivity activity, JAMHandler handle, JAMHelper obj, String oAuthToken,
                  String oAuthVerifierToken, String oAuthTokenSecret) {
            this.activity = activity;
            this.handler = handle;
            this.helperObj = obj;
            this.verfierTokenStrings = oAuthVerifierToken;
            this.oAuthTokenSecret = oAuthTokenSecret;
            this.OauthToken = oAuthToken;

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
                  // Sent before the network step so the dialog is up while that step runs.
                  // sendMessage only queues the message, so the dialog can appear after
                  // loginStepThree has already begun.
                  handler.sendMessage(startLoadingMessage);
                  jamUtilityObj.loginStepThree(OauthToken, verfierTokenStrings, oAuthTokenSecret);
            } catch (Exception e) {
                  MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            }
      }
}
