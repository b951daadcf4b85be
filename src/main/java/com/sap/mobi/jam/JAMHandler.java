/*
 * Drives the UI side of the JAM login and group-loading flow. Worker threads post messages whose
 * bundle carries an int under "jamstatus", and handleMessage turns each code into a step on the
 * handler's looper thread. Codes 96 and 109 open one shared progress dialog, and the error codes,
 * 101 and 110 close it. The success codes hand off to JAMHelper, which stores tokens and starts
 * the next thread or screen. handleMessage and the cancel path share two pieces of state: the
 * dialog reference and the helper's current-thread marker, which is 112 for the groups thread.
 */
package com.sap.mobi.jam;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.ui.CustomProgressDialogFragment;

/**
 * Public class JAMHandler.
 */
public class JAMHandler extends Handler {

      private String TAG = "JAMHandler";
      private FragmentActivity fragmentActivity = null;
      private JAMHelper jamHelperObj = null;
      /**
       * The one progress dialog this handler owns; null means none is showing. Every close path
       * sets it back to null, so the next 96 or 109 opens a fresh one. A repeated 96 or 109 while
       * one is open reuses it instead of stacking a second.
       */
      private CustomProgressDialogFragment dialogFragment = null;
      /**
       * Holds only the code of the latest message, and nothing else reads it.
       */
      private int status;
      private SDMLogger mLogger;

      public JAMHandler(FragmentActivity activity, JAMHelper helperObj) {
            mLogger = SDMLogger.getInstance(activity);
            mLogger.i(TAG, "JAMHandler");
            this.fragmentActivity = activity;
            this.jamHelperObj = helperObj;
      }


      @Override
      public void handleMessage(Message message) {
            super.handleMessage(message);

            Bundle bundle = message.getData();
            // getInt yields 0 when the key is missing, and 0 matches no case, so such a message is
            // ignored.
            this.status = bundle.getInt("jamstatus");

            switch (this.status) {
                  case 96:
                        // show progress dialog while logging in
                        if (dialogFragment == null) {
                              Resources  resource = fragmentActivity.getApplicationContext().getResources();
                              dialogFragment = new CustomProgressDialogFragment(resource.getString(R.string.loading));
                              dialogFragment.show(fragmentActivity.getSupportFragmentManager(),
                                          "startlogin");
                              // Cancelling from the dialog goes through handleCancel, which closes
                              // the dialog and stops the groups thread when that is the one marked
                              // as running.
                              dialogFragment.setCancelListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                                handleCancel();
                                          }
                              });
                        }
                        break;

                  case 98:
                        // clear the stored login and request a new token
                        this.jamHelperObj.clearJamStatusInMobiContext();
                        // The persisted token pair and logged-in flag are wiped before the login
                        // restarts at the request-token step. The new thread's 96 then reuses any
                        // dialog still open.
                        new JamRequestTokenThread(fragmentActivity, this, this.jamHelperObj).start();
                        break;

                  case 97:
                        // token is valid, load the groups list
                        this.jamHelperObj.invokeGroupsListDialogFragment();
                        break;

                  case 104:
                        // dismiss the progress dialog
                        if (dialogFragment != null) {
                              dialogFragment.dismiss();
                              dialogFragment = null;
                        }

                        // display error msg
                        this.jamHelperObj.showErrorDialog(fragmentActivity.getResources().getString(R.string.mesg_recieve_oauthtoken));
                        break;

                  case 101:
                        // fetch the request token and dismiss dialog, call invokeOAuthAuth
                        this.jamHelperObj.setOAuthToken(bundle.getString("oauth_token"));
                        // Both request-token values must be stored before invokeOAuthAuthorization
                        // below, which builds the authorize URL from the helper's oAuthToken. A
                        // missing "oauth_token" becomes the text "null" in that URL through string
                        // concatenation.
                        this.jamHelperObj.setOAuthTokenSecret(bundle.getString("oauth_token_secret"));

                        if (dialogFragment != null) {
                              dialogFragment.dismiss();
                              dialogFragment = null;
                        }
                        // call invoke oauth
                        this.jamHelperObj.invokeOAuthAuthorization();
                        break;

                  case 105:
                        // dismiss the progress dialog
                        if (dialogFragment != null) {
                              dialogFragment.dismiss();
                              dialogFragment = null;
                        }
                        // display error msg
                        this.jamHelperObj.showErrorDialog(fragmentActivity.getResources().getString(R.string.mesg_recieve_accesstoken));
                        break;

                  case 103:
                        // store the access token and update mobicontext with it
                        this.jamHelperObj.setAccessToken(bundle.getString("oauth_token"));
                        // updateJAMStatusInMobiContext persists whatever accessToken and
                        // accessTokenSecret the helper holds at that moment, so both setters must
                        // run before it.
                        this.jamHelperObj.setAccessTokenSecret(bundle.getString("oauth_token_secret"));
                        this.jamHelperObj.updateJAMStatusInMobiContext();

                        // call invokeGroupsListDialogFragment () from JAMHelper
                        this.jamHelperObj.invokeGroupsListDialogFragment();
                        break;

                  case 109:

                        // show progress dialog
                        if (dialogFragment == null) {
                              Resources resource = fragmentActivity.getApplicationContext().getResources();
                              dialogFragment = new CustomProgressDialogFragment(resource.getString(R.string.loading));
                              dialogFragment.show(fragmentActivity.getSupportFragmentManager(),
                                          "getgroups");
                              dialogFragment.setCancelListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                                handleCancel();
                                          }
                              });
                        }
                        break;

                  case 111:
                        // dismiss dialog and display error msg
                        if (dialogFragment != null) {
                              dialogFragment.dismiss();
                              dialogFragment = null;
                        }
                        this.jamHelperObj.showErrorDialog(fragmentActivity.getResources().getString(
                                    R.string.mesg_groups_error));
                        break;

                  case 110:

                        // dismiss progress dialog and populate groups list dialog fragment
                        if (dialogFragment != null) {
                              dialogFragment.dismiss();
                              dialogFragment = null;
                        }
                        // The list dialog opens only when the groups thread is still the marked
                        // current thread and reports isRunning(). When the user cancels,
                        // handleCancel calls setRunningRequired(false) on that same thread.
                        if (this.jamHelperObj.getCurrentRunningThread() == 112) {
                              if (this.jamHelperObj.getGroupsThread() != null && this.jamHelperObj.getGroupsThread().isRunning()) {
                                    GroupsListDialogFragment groupsListDialog = new GroupsListDialogFragment(
                                                fragmentActivity, this.jamHelperObj);
                                    groupsListDialog.show(fragmentActivity.getSupportFragmentManager(),
                                                "CURRENT_GROUPS");
                                    // The helper keeps this instance so other code can reach the
                                    // open list through getGroupsDialogInstance.
                                    this.jamHelperObj.setGroupsDialogInstance(groupsListDialog);
                              }
                        }
                        break;

            }
      }

      /**
       * Private void handleCancel.
       */
      private void handleCancel() {
            if (dialogFragment != null) {
                  dialogFragment.dismiss();
                  dialogFragment = null;
            }
            // Only the groups thread, marker 112, is told to stop. Login threads and the profile
            // thread keep running after a cancel, and any status they post later is still handled
            // by handleMessage.
            if (this.jamHelperObj.getCurrentRunningThread() == 112) {
                  if (this.jamHelperObj.getGroupsThread() != null) {
                        this.jamHelperObj.getGroupsThread().setRunningRequired(false);
                  }
            }
      }
}
