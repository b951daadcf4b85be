/*
 * Drives the UI side of an SSO2 cookie login on the main thread, acting on status messages posted
 * by an SSO2CookieThread. Status 1 shows a non-cancelable progress dialog whose cancel listener
 * calls cancelLogin. Status 2 removes that dialog and acts on the HTTP response code. A 401 opens
 * the save-password dialog and a 200 starts a GetVersionThread to continue the login. Any other
 * code shows an error, clears the connection in MobiContext and returns to a screen chosen by the
 * connection-dialog origin. The worker must be registered through setCurrentThreadToHandler before
 * a cancel can stop it.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.ui.ErrorDialogFragment;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.ManageConnectionListActivity;
import com.sap.mobi.ui.SavePasswordFragment;
import com.sap.mobi.ui.SettingsMultiPaneActivity;
import com.sap.mobi.ui.SettingsSinglePaneDetailsActivity;
import com.sap.mobi.utils.UIUtility;

import java.net.HttpURLConnection;

public class SSO2CookieHandler extends Handler {

	private FragmentActivity activity = null;
	private BaseConnection connectionDetail = null;
	private HttpURLConnection urlconnection = null;
	private CustomProgressDialogFragment dialogFragment;
	private SSO2CookieThread sso2CookieThread = null;
	/**
	 * Tag under which handleMessage shows the progress dialog and clearDialog looks it up again;
	 * both must use this same value.
	 */
	private String sso2CookieTag = "sso2Cookie"; 
	/**
	 * Both fields are set only after a 200 response; once versionThread is non-null, cancelLogin
	 * no longer resets the connection or navigates away.
	 */
	GetVersionHandler versionHandler = null;
	GetVersionThread   versionThread  = null;

	/**
	 * Leaves connectionDetail null, and that null is what a 401 passes on to SavePasswordFragment.
	 */
	public SSO2CookieHandler(FragmentActivity activity) {
		this.activity = activity;
	}

	public SSO2CookieHandler(FragmentActivity ctx, BaseConnection connection) {
		this.activity = ctx;
		this.connectionDetail = connection;
	}

	/**
	 * dismiss progress dialog.
	 */
	private void clearDialog() {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// The field is reassigned from the fragment manager, so this lookup by tag decides whether
		// anything is removed; null means no dialog is showing and nothing happens.
		dialogFragment = (CustomProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(sso2CookieTag);
		if( dialogFragment != null ) {
			try {
				// commitAllowingStateLoss lets the removal go ahead even after the activity saved
				// its state; an IllegalStateException from either call is only logged.
				fragmentTransaction.remove(dialogFragment).commitAllowingStateLoss();
				dialogFragment.dismiss();
			}
			catch (IllegalStateException ex) {
				SDMLogger mLogger = SDMLogger.getInstance(activity.getApplicationContext());
				mLogger.e("IllegalStateException", ex.getMessage());
			}
		}
	}
		
	/**
	 * Handles failure message received from sso2Cookie thread.
	 * 
	 * @param connDialog
	 * @param errorMsg
	 */
	private void handleFailureMessage(int connDialog, String errorMsg) {

		// A null message falls back to the generic mob06031 string; both branches add the dialog
		// under the tag frag without waiting for saved state.
		if (errorMsg != null) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment(activity, errorMsg);
			fragmentTransaction.add(errorDialogFragment, "frag");
			fragmentTransaction.commitAllowingStateLoss();
		}else{
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment(activity, activity.getResources().getString(R.string.mob06031));
			fragmentTransaction.add(errorDialogFragment, "frag");
			fragmentTransaction.commitAllowingStateLoss();
		}
		// Reset connection details in mobicontext
		((MobiContext) activity.getApplicationContext()).setConnDtl(null);
		// Navigation happens after the error dialog is queued and the connection is reset, so the
		// next screen starts with no connection details in MobiContext.
		startScreen(connDialog);
	}

	/**
	 * Starts the screen that belongs to the given connection dialog origin.
	 */
	private void startScreen(int connDialog) {
		Intent intent = null;
		// connDialog is the origin code sent by the thread: 1 opens home with both flags false, 2
		// opens connection settings and 4 opens the connection list; any other value, including
		// the default 0, starts nothing.
		if (connDialog == 1) {
			// the home screen intent is prepared and started
			Intent homeIntent = new Intent(activity.getApplicationContext(), HomeActionBarActivity.class);
			homeIntent.putExtra("is_sample_home", false);
			homeIntent.putExtra("is_retrieve_server_doc", false);
			activity.startActivity(homeIntent);
		} else if (connDialog == 2) {
			((MobiContext) activity.getApplicationContext()).setIntent(null);
			// When UIUtility.isHoneycombTablet is false the single-pane settings screen is used,
			// otherwise the multi-pane one; the intent stored in MobiContext is cleared first.
			if (!UIUtility.isHoneycombTablet(activity)) {
				intent = new Intent(activity, SettingsSinglePaneDetailsActivity.class);
			} else {
				intent = new Intent(activity, SettingsMultiPaneActivity.class);
			}
			intent.putExtra("is_add_conn", false);
		}else if(connDialog==4){
			intent = new Intent(activity,ManageConnectionListActivity.class);
		}

		// intent stays null for case 1, which already started home, and for unmatched values, so
		// nothing is started twice.
		if( intent != null ) {
			activity.startActivity(intent);
		}
	}

	/**
	 * To cancel connection process.
	 */
	protected void cancelLogin() {
		// Clearing the running flag makes the worker skip its status 2 message if it has not sent
		// it yet, so no password or error dialog follows the cancel.
		if (sso2CookieThread != null) {
			sso2CookieThread = getCurrentThreadFromHanlder();
			sso2CookieThread.setRunningRequired(false);
		}

		// The connection is reset and the origin screen restored only while no GetVersionThread
		// exists. The SAP BI URL flag is cleared and the progress dialog removed in every case.
		if (sso2CookieThread != null && versionThread == null) {
			// set connection details in MobiContext to null
			((MobiContext) activity.getApplicationContext()).setConnDtl(null);
			startScreen(sso2CookieThread.getConnectionDialog());
		}
		((MobiContext) activity.getApplicationContext()).setSapBiURL(false);

		clearDialog();
	}

	/**
	 * Returns current sso2Cookie thread from handler.
	 */
	public SSO2CookieThread getCurrentThreadFromHanlder() {
		return sso2CookieThread;
	}

	@Override
	public void handleMessage(Message msg) {

		// In offline mode no progress dialog is shown at status 1, but status 2 is still handled.
		boolean work_offline = PreferenceManager.getDefaultSharedPreferences(
				activity).getBoolean(
						"work_offline", false);

		Bundle data = msg.getData();
		// Keys, including the triple-s spelling, must match those SSO2CookieThread.run puts. A
		// missing key reads as 0 or false, so the status 1 message yields responseCode 0 and
		// connDialog 0.
		int responseCode = data.getInt("ssso2CookieResponseCode");
		int status = data.getInt("ssso2CookieStatus");
		int connDialog = data.getInt("loginconndialog");
		boolean isSso2CookieThreadBasic = data.getBoolean("sso2Cookie_basic");

		switch (status) {
		case 1:

			if (!work_offline) {
				dialogFragment = new CustomProgressDialogFragment(
						activity.getResources().getString(R.string.login_mesg));
				dialogFragment.setCancelable(false);
				dialogFragment.show(activity.getSupportFragmentManager(),
						sso2CookieTag);

				dialogFragment
				.setCancelListener(new View.OnClickListener() {
					public void onClick(View v) {
						cancelLogin();
					}
				});
			}
			break;

		case 2:
			clearDialog();

			// sso2Cookie_basic is set by the thread only for a 401 whose WWW-Authenticate header
			// names Basic; it selects the SavePasswordFragment variant with the extra true
			// argument.
			if (responseCode == 401) {
				LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				SavePasswordFragment dialog;
				if(isSso2CookieThreadBasic){
					dialog = new SavePasswordFragment(inflater, 1, 3, connectionDetail, true);
				}else{
					dialog = new SavePasswordFragment(inflater, 1, 3, connectionDetail);
				}
				dialog.show(activity.getSupportFragmentManager() , "dialog");
			}else if(responseCode == 200){

				// GetVersion
				versionHandler = new GetVersionHandler(activity);

				// On success the login continues with a GetVersionThread whose handler receives
				// the thread reference; versionThread being non-null also changes what cancelLogin
				// does here.
				versionThread = new GetVersionThread(activity, true,
						versionHandler, true);
				versionThread.start();

				// set current thread to handler
				versionHandler.setCurrentThreadToHandler(versionThread);
			}else {

				// Any other code, such as 500 or the 0 left when the request threw before a
				// response, becomes mob06099 followed by (HTTP 500) or (HTTP 0).
				String errorMsg = activity.getResources().getString(
						R.string.mob06099)
						+ " (HTTP " + responseCode + ")";
				if (errorMsg != null) {
					handleFailureMessage(connDialog, errorMsg);
				}
			}

			break;
		}
	}

	/**
	 * sets current sso2Cookie thread to handler.
	 * 
	 * @param sso2CookieThread
	 */
	public void setCurrentThreadToHandler(SSO2CookieThread sso2CookieThread) {
		this.sso2CookieThread = sso2CookieThread;
	}
}
