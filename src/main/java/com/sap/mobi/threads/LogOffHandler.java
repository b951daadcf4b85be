/*
 * Drives the UI side of logging off and the optional re-login that follows, reacting to status
 * messages. Each message carries logoffstatus, logoffrequestlogintype and logoffconndialog in its
 * data bundle. Status 1 shows a non-cancelable progress dialog; status 2 clears the session state,
 * navigates and hands over to loginAfterLogoff; any other status only removes the dialog.
 * loginAfterLogoff either restores the connection and starts the matching login, version or SSO
 * flow, or clears the connection and opens the home or connection-list screen. The work-offline
 * preference and checkVersion both suppress the dialog and the online cleanup.
 */
package com.sap.mobi.threads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.ConnectionFactory;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.ui.CustomProgressDialogFragment;
import com.sap.mobi.ui.FormAuthDialogFragment;
import com.sap.mobi.ui.HomeActionBarActivity;
import com.sap.mobi.ui.ManageConnectionListActivity;
import com.sap.mobi.ui.OfflineAlertDialogFragment;
import com.sap.mobi.ui.SavePasswordFragment;
import com.sap.mobi.utils.ServiceConnector;

import java.util.Arrays;

public class LogOffHandler extends Handler {
	FragmentActivity activity;
	CustomProgressDialogFragment progressDialog;
	LogOffThread logOffThread;
	/**
	 * One tag is used both to show the progress dialog and to find it again in clearDialog.
	 */
	private String DialogTag = "Logoff";
	private boolean isWorkOffline = false;
	BaseConnection connection;
	private GetVersionHandler versionHandler = null;
	private GetVersionThread versionThread = null;
	BaseLoginHandler loginHandler = null;
	BaseLoginThread loginThread = null;
	
	/**
	 * When true, handleMessage neither shows the progress dialog nor performs the online cleanup
	 * and re-login for status 2; set through setCheckVersion.
	 */
	boolean checkVersion = false;

	public LogOffHandler(FragmentActivity activity) {
		this.activity = activity;
	}

	private void clearDialog() {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction fmTransaction = fragmentManager
				.beginTransaction();
		// Retrieve dialog fragment
		progressDialog = (CustomProgressDialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag(DialogTag);
		// The fragment is looked up by tag rather than taken from the field, so a dialog shown by
		// an earlier message is still found; when none is attached nothing happens.
		if (null != progressDialog) {
			try {
				// commitAllowingStateLoss lets the removal go ahead even after the activity saved
				// its state; an IllegalStateException is logged and otherwise ignored.
				fmTransaction.remove(progressDialog).commitAllowingStateLoss();
			} catch (IllegalStateException ex) {
				SDMLogger.getInstance(activity.getApplicationContext()).e(
						"IllegalStateException", ex.getMessage());
			}
		}
	}

	/**
	 * Opens the home screen, or stores the intent while the switch activity
	 * is shown.
	 */
	protected void startHomeActivity() {

		Intent homeIntent = new Intent(activity.getApplicationContext(),
				HomeActionBarActivity.class);
		homeIntent.putExtra("is_sample_home", false);
		homeIntent.putExtra("is_retrieve_server_doc", false);
		homeIntent.putExtra("is_logoff", true);
		if (((MobiContext) activity.getApplicationContext())
				.isSwitchActivityShown()) {
			((MobiContext) activity.getApplicationContext())
					.setIntent(homeIntent);
		} else {
			activity.startActivity(homeIntent);
		}
	}

	protected void loginAfterLogoff(int requestLoginType,
			BaseConnection connection, int connDialog) {
		// Only login type 3 restores the connection and logs in again; any other value leaves no
		// connection set and only navigates.
		if (requestLoginType == 3) {
			((MobiContext) activity.getApplicationContext())
					.setConnDtl(connection);
			BaseConnection connectObject = ((MobiContext) activity
					.getApplicationContext()).getConnDtl();
			boolean userNamePasswordFlag = false;
			// Stored credentials count only when both save-password flags are set; SSO connections
			// skip this requirement.
			if (connectObject.isSavePassword()
					&& connectObject.isSavePasswordForMS()) {
				userNamePasswordFlag = true;
			}
			// With a non-empty user name and saved credentials, or with SSO, login starts without
			// asking; otherwise SavePasswordFragment asks for the credentials.
			if ((!connection.getUserName().equals("") && userNamePasswordFlag)
					|| connectObject.isSSO()) {
				// When a version check is required, the SSO type picks the flow: query-string SSO2
				// cookies get their own thread, form SSO shows the form login dialog at its URL,
				// and everything else runs a version request.
				if (connectObject.isGetVersionRequired()) {
					if (connectObject.isSSO()
							&& "SSO2COOKIE_QueryString"
									.equalsIgnoreCase(connectObject.getSsoType())) {
						SSO2CookieHandler ssoHandler = new SSO2CookieHandler(
								activity, connectObject);
						SSO2CookieThread thread = new SSO2CookieThread(
								activity, connectObject, connDialog,
								ssoHandler, false);
						thread.start();
						// set current thread to sso2 handler for other
						// operations
						ssoHandler.setCurrentThreadToHandler(thread);
					} else if(connectObject.isSSO()&& "SSO_FORM".equalsIgnoreCase(connectObject.getSsoType())){
					    String ssoFormURL=connectObject.getSsoFormURL();
					    FormAuthDialogFragment dialog = new FormAuthDialogFragment(
                                R.string.basic_auth, activity, false, ssoFormURL);
					    dialog.show(activity.getSupportFragmentManager(), activity.getResources().getString(R.string.basic_auth));
					}
					else {
						final boolean isSendLogoffRequest = false;
						versionHandler = new GetVersionHandler(activity);
						// Connection types 4098 and 4099 go through SmpEndpointsThread with the
						// version handler, passing false for the logoff-request flag; other types
						// use GetVersionThread directly.
						if(connectObject.getType()==4098 ||
							connectObject.getType()==4099){
							SmpEndpointsThread threadAlias = new SmpEndpointsThread(activity, versionHandler, isSendLogoffRequest,connDialog);
							threadAlias.start();
							versionHandler.setSmpThread(threadAlias);
						}else{
						versionThread = new GetVersionThread(
								activity, connDialog, versionHandler);
						versionThread.start();
						versionHandler.setCurrentThreadToHandler(versionThread);
						}
					}

				} else {
					// No version check: the handler and the executor both come from
					// ConnectionFactory for the connection's type and metadata, and the thread is
					// marked as requiring login and told which dialog started it.
					loginHandler = ConnectionFactory
							.createLoginHandler(((MobiContext) activity
									.getApplicationContext()).getConnDtl()
									.getType(),
									((MobiContext) activity
											.getApplicationContext())
											.getConTypeMetaData(), activity);
					loginThread = ConnectionFactory.createLoginExecutor(
							((MobiContext) activity.getApplicationContext())
									.getConnDtl().getType(),
									((MobiContext) activity
											.getApplicationContext())
											.getConTypeMetaData(), activity, loginHandler);
					loginThread.setConnectionType(false).setLoginRequired(true);
					loginThread.setConnectionDialog(connDialog);
					loginThread.start();
					try {
						// Waits at most 200 ms for the login thread before registering it with the
						// handler; the login keeps running if it takes longer.
						loginThread.join(200);
					} catch (InterruptedException e) {
						SDMLogger.getInstance(activity.getApplicationContext())
								.e("InterruptedException",
										Arrays.toString(e.getStackTrace()));
					}
					loginHandler.setCurrentThreadToHandler(loginThread);
				}

			} else {
				LayoutInflater li = (LayoutInflater) activity
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);

				SavePasswordFragment dialog = new SavePasswordFragment(li, 1,
						connDialog, connectObject);
				dialog.show(activity.getSupportFragmentManager(), "dialog");

			}

		} else {
			((MobiContext) activity.getApplicationContext()).setConnDtl(null);
			// connDialog 4 returns to the connection list; any other value goes to the home
			// screen.
			if (connDialog == 4) {
				startManageConnectionsActivity();
			} else {
				startHomeActivity();
			}
		}
	}

	public LogOffThread getCurrentThreadFromHanlder() {
		return logOffThread;
	}

	@Override
	public void handleMessage(Message msg) {

		// The work-offline preference is read again for every message, so a change takes effect at
		// the next status.
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		isWorkOffline = sharedPrefs.getBoolean("work_offline", false);
		Bundle dataBundle = msg.getData();
		int logoffStatus = dataBundle.getInt("logoffstatus");
		int requestLoginType = dataBundle.getInt("logoffrequestlogintype");
		int connDialog = dataBundle.getInt("logoffconndialog");
		switch (logoffStatus) {
		// Status 1 clears the cached document properties in every case; the progress dialog
		// appears only when online and not checking the version.
		case 1:
			((MobiContext) activity.getApplicationContext()).lumxDocsProperties = null;
			if (!isWorkOffline && !checkVersion) {
				progressDialog = new CustomProgressDialogFragment(activity
						.getResources().getString(R.string.mesg_logoff));
				progressDialog.show(activity.getSupportFragmentManager(),
						DialogTag);
				progressDialog.setCancelable(false);
			}
			break;
		case 2:
			((MobiContext) (activity.getApplicationContext()))
					.setCategoryIdForHoneyCombCategoryListView(-1);
			if (!isWorkOffline && !checkVersion) {
				// The connection to restore is taken from the message bundle before the session's
				// connection, alias and both cookie stores are cleared.
				connection = dataBundle.getParcelable("connobject");
				((MobiContext) activity.getApplicationContext())
						.setConnDtl(null);
				((MobiContext) activity.getApplicationContext())
						.setAlias("");
				((MobiContext) activity.getApplicationContext()).clearCookies();
				ServiceConnector.clearCookies();

				// Navigation for connDialog 1 or 4 happens before loginAfterLogoff starts a login;
				// without one, loginAfterLogoff navigates itself. The dialog is removed last.
				if (requestLoginType == 3 && connDialog == 1) {
					startHomeActivity();
				} else if (requestLoginType == 3 && connDialog == 4) {
					startManageConnectionsActivity();
				}

				loginAfterLogoff(requestLoginType, connection, connDialog);
				clearDialog();
			}

			// When working offline the online branch above is skipped, so this is the connection
			// that was already set.
			BaseConnection connectObject = ((MobiContext) activity
					.getApplicationContext()).getConnDtl();

			// Offline SSO without offline access is refused: an alert is shown, the connection is
			// dropped and the home screen is opened.
			if (isWorkOffline && connectObject.isSSO()
					&& !connectObject.isSsoOfflineAccessEnabled()) {
				OfflineAlertDialogFragment curDialog = OfflineAlertDialogFragment
						.newInstance(
								activity.getResources().getString(
										R.string.offline_alert), true);
				curDialog.show(activity.getSupportFragmentManager(), "Offline");
				((MobiContext) activity.getApplicationContext())
						.setConnDtl(null);
				startHomeActivity();
			}

			break;

		default:
			// Any other status ends the logoff display by removing the progress dialog.
			clearDialog();
			break;
		}
	}

	public void setCheckVersion(boolean checkVersion) {
		this.checkVersion = checkVersion;
	}

	public void setCurrentThreadToHandler(LogOffThread currentThread) {
		this.logOffThread = currentThread;
	}

	public void startManageConnectionsActivity() {
		Intent in = new Intent(activity, ManageConnectionListActivity.class);
		activity.startActivity(in);
	}
}
