/*
 * Asks the user to confirm logging out of the current connection, then runs one of several logout
 * paths from doPositiveClick. onCreateDialog builds the view and reads the connection name from
 * MobiContext for the message. It also sets TAG, sdmLogger and inflater, which the button handlers
 * use later. Outside work-offline mode, logout is handed to a LogOffThread paired with a
 * LogOffHandler. In work-offline mode it either shows SavePasswordFragment when credentials are
 * not kept or starts HomeActionBarActivity directly. The multiConn and connectionDialog codes
 * given at construction choose the branch.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.threads.LogOffHandler;
import com.sap.mobi.threads.LogOffThread;
import com.sap.mobi.utils.UIUtility;

import java.util.Arrays;

public class LogOutConfirmationDialog extends DialogFragment{

	private AlertDialog alrtDlg;
	/**
	 * Value 3 selects the paths that use cdetails. Otherwise the online logoff runs as mode 1, and
	 * offline it checks for 1 together with connectionDialog 2.
	 */
	private int multiConn;
	private String title;
	private String TAG = null;
	private SDMLogger sdmLogger;
	/**
	 * In offline mode with multiConn 3, values 1 and 4 dismiss this dialog and pass the connection
	 * id. Value 2 leaves it open and passes connection 0. Other values do nothing in that branch.
	 */
	private int connectionDialog;
	private BaseConnection cdetails = null;
	/**
	 * Set in onCreateDialog and handed to SavePasswordFragment, so the offline prompts rely on the
	 * dialog having been created.
	 */
	private LayoutInflater inflater;
	private boolean isWorkOffline;
	/**
	 * When null, only isSavePassword (or SSO) decides whether to skip the password prompt.
	 * Otherwise isSavePasswordForMS must also be set.
	 */
	private String lastLoginTime;
	private static final String FRAGMENT_DIALOG = "dialog";


	/**
	 * Leaves isWorkOffline false, so a positive click always takes the LogOffThread path.
	 */
	public LogOutConfirmationDialog(String t, int mConn, BaseConnection cDetails, int connectionDialog) {
		this.multiConn = mConn;
		this.cdetails = cDetails;
		this.connectionDialog = connectionDialog;
		this.title = t;
	}

	/**
	 * lastLoginTime stays null, so the offline password check looks only at isSavePassword and
	 * isSSO.
	 */
	public LogOutConfirmationDialog(String t, int mConn, BaseConnection cDetails, int connectionDialog, boolean isFromWorkOffline) {
		this.multiConn = mConn;
		this.cdetails = cDetails;
		this.connectionDialog = connectionDialog;
		this.title = t;
		this.isWorkOffline = isFromWorkOffline;
	}

	public LogOutConfirmationDialog(String t, int mConn, BaseConnection cDetails, int connectionDialog, boolean isFromWorkOffline, String lastLoginTime) {
		this.multiConn = mConn;
		this.cdetails = cDetails;
		this.connectionDialog = connectionDialog;
		this.title = t;
		this.isWorkOffline = isFromWorkOffline;
		this.lastLoginTime = lastLoginTime;
	}


	public void doNegativeClick(){
		// Cancelling logs and dismisses without touching MobiContext state.
		sdmLogger.i(TAG, "LogOut canceled");
		this.getDialog().dismiss();
	}

	public void doPositiveClick() {

		try {
			// The list position, filter text and alias are reset before any branch, so every
			// logout path starts from cleared list state.
			final MobiContext mobiContext = (MobiContext) getActivity().getApplicationContext();
			((MobiContext) getActivity().getApplicationContext()).setListIndex(0);
			((MobiContext) getActivity().getApplicationContext()).setListTop(0);
			mobiContext.setFilterText(null);
			mobiContext.setAlias("");
			if (isWorkOffline) {
				if (multiConn == 3) {
					if (connectionDialog == 1 || connectionDialog == 4) {
						getDialog().dismiss();
						sdmLogger.i(TAG, "LogOut confirmed in offline mode");
						// For example, isSavePassword true and isSSO false skips the prompt and
						// goes straight to HomeActionBarActivity.
						if (lastLoginTime == null) {
							if (!(cdetails.isSavePassword()) && !cdetails.isSSO()) {
								getDialog().dismiss();
								// SavePasswordFragment takes over from here, and no intent is
								// started in this branch.
								DialogFragment savePasswordDialog = new SavePasswordFragment(
										inflater, 1, 3, cdetails);
								FragmentManager fm = getFragmentManager();
								savePasswordDialog.show(fm, FRAGMENT_DIALOG);
							}
							else {
								mobiContext.setConnDtl(cdetails);
								getDialog().dismiss();
								// mobiContext already holds cdetails through setConnDtl. The
								// intent carries is_logoff true and the connection's id.
								final Intent intent = new Intent(
										(this.getActivity()),
										HomeActionBarActivity.class);
								intent.putExtra("is_sample_home", false);
								intent.putExtra("is_retrieve_server_doc",
										false);
								intent.putExtra("is_logoff", true);
								intent.putExtra("connection", cdetails.getId());
								this.getActivity().startActivity(intent);

							}
						} else {
							// Both flags are needed to skip the prompt. For example,
							// isSavePassword true with isSavePasswordForMS false and no SSO still
							// shows SavePasswordFragment.
							if (!(cdetails.isSavePassword() && cdetails
									.isSavePasswordForMS()) && !cdetails.isSSO()) {
								getDialog().dismiss();
								DialogFragment savePasswordDialog = new SavePasswordFragment(
										inflater, 1, 3, cdetails);
								FragmentManager fm = getFragmentManager();
								savePasswordDialog.show(fm, FRAGMENT_DIALOG);
							}
							else {
								mobiContext.setConnDtl(cdetails);
								getDialog().dismiss();
								final Intent intent = new Intent(
										(this.getActivity()),
										HomeActionBarActivity.class);
								intent.putExtra("is_sample_home", false);
								intent.putExtra("is_retrieve_server_doc",
										false);
								intent.putExtra("is_logoff", true);
								intent.putExtra("connection", cdetails.getId());
								this.getActivity().startActivity(intent);

							}
						}
					} else if(connectionDialog == 2) {
						// Unlike the 1/4 branch, this dialog is not dismissed here, and the
						// connection extra is 0 rather than the connection id.
						sdmLogger.i(TAG, "In Work offline mode start Home Screen activity ");
						if (lastLoginTime == null) {
							if (!(cdetails.isSavePassword()) && !cdetails.isSSO()) {
								//Save password Fragment pops up
								final DialogFragment savePasswordDialog = new SavePasswordFragment(
										inflater, 1, 3, cdetails);
								final FragmentManager fm = getFragmentManager();
								savePasswordDialog.show(fm, FRAGMENT_DIALOG);
							} else {
								//open Work offline mode if password is already saved
								mobiContext.setConnDtl(cdetails);
								final Intent intent = new Intent(
										(this.getActivity()),
										HomeActionBarActivity.class);
								intent.putExtra("is_sample_home", false);
								intent.putExtra("is_logoff", true);
								intent.putExtra("is_retrieve_server_doc",
										false);
								intent.putExtra("connection", 0); // work offline flow
								this.getActivity().startActivity(intent);

							}
						} else {
							if (!(cdetails.isSavePassword()
									&& cdetails.isSavePasswordForMS()) && !cdetails.isSSO()) {
								//Save password Fragment pops up
								DialogFragment savePasswordDialog = new SavePasswordFragment(
										inflater, 1, 3, cdetails);
								FragmentManager fm = getFragmentManager();
								savePasswordDialog.show(fm, FRAGMENT_DIALOG);
							} else {  //open Work offline mode if password is already saved
								mobiContext.setConnDtl(cdetails);
								final Intent intent = new Intent(
										(this.getActivity()),
										HomeActionBarActivity.class);
								intent.putExtra("is_sample_home", false);
								intent.putExtra("is_logoff", true);
								intent.putExtra("is_retrieve_server_doc",
										false);
								intent.putExtra("connection", 0); // work offline flow
								this.getActivity().startActivity(intent);
							}
						}
					}

				} else if (multiConn == 1 && connectionDialog == 2) {
					// Clears the active connection and starts HomeActionBarActivity with
					// is_add_conn false.
					getDialog().dismiss();
					mobiContext.setConnDtl(null);
					final Intent i = new Intent(getActivity(), HomeActionBarActivity.class);
					i.putExtra("is_add_conn", false);
					getActivity().startActivity(i);
				} else {
					// Any other offline combination only flags the offline logout and clears the
					// connection. The host is cast to HomeActionBarActivity to refresh its options
					// menu.
					getDialog().dismiss();
					//if offline logout done
					mobiContext.setOfflineLogout(true);
					mobiContext.setConnDtl(null);
					((HomeActionBarActivity) getActivity()).invalidateOptionsonLogoutHoneycomb();
					return;
				}
				// Offline handling never reaches the LogOffThread below.
				return;
			} else {
				getDialog().dismiss();
				sdmLogger.i(TAG, "LogOut confirmed");

				// The thread is started first and then registered with the same handler through
				// setCurrentThreadToHandler.
				final LogOffHandler logOffHandler = new LogOffHandler((this.getActivity()));
				LogOffThread logOffThread = null;
				if (multiConn == 3) {
					logOffThread = new LogOffThread((this.getActivity()),
							3, connectionDialog, cdetails, logOffHandler);
					logOffThread.start();
				} else {
					// Without multiConn 3, logoff runs as mode 1 with no connection details.
					logOffThread = new LogOffThread((this.getActivity()),
							1, connectionDialog, null, logOffHandler);
					logOffThread.start();
				}
				logOffHandler.setCurrentThreadToHandler(logOffThread);
			}
		} catch (Exception e) {
			// Any failure in the branches above is logged with its stack trace and not rethrown.
			sdmLogger.e(TAG, "e=" + Arrays.toString(e.getStackTrace()));
		}
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		// This local shadows the cdetails field. It is used only for the message text, while
		// doPositiveClick uses the connection given to the constructor.
		final BaseConnection cdetails = ((MobiContext) getActivity().getApplicationContext()).getConnDtl();
		ContextThemeWrapper style = null;
		// isGingerBread picks the app's DialogTheme. Otherwise the Holo light dialog theme is
		// used.
		if (UIUtility.isGingerBread()) {
			style = new ContextThemeWrapper(getActivity(),R.style.DialogTheme );	
		} else {
			style = new ContextThemeWrapper(getActivity(),android.R.style.Theme_Holo_Light_Dialog );			
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(style);
		inflater = (LayoutInflater)style.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View notificationView = inflater.inflate(R.layout.custom_dialog_layout, null);
		
		((TextView) notificationView.findViewById(R.id.header_text)).setText(title);
		((TextView) notificationView.findViewById(R.id.body_text))
		.setText((getResources().getString(R.string.confirm_logout_1)+ " " + cdetails.getName() + "." + getResources()
				.getString(R.string.confirm_logout_2)));

		// TAG and sdmLogger are first set here. The click handlers log through them, so they
		// depend on this method having run.
		TAG = getActivity().getPackageName()
				+ "." + this.getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(this.getActivity());
		sdmLogger.i(TAG, "LogOutConfirmationDialog started");

		Button pos = (Button) notificationView.findViewById(R.id.pos);

		pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPositiveClick();
			}
		});

		Button neg = (Button) notificationView.findViewById(R.id.neg);
		neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNegativeClick();
			}
		});

 
		builder.setView(notificationView);
		// Touching outside does not close the dialog. setRetainInstance(true) keeps this fragment,
		// and the fields set by its constructor, across configuration changes.
		alrtDlg = builder.create();
		alrtDlg.setCanceledOnTouchOutside(false);
		setRetainInstance(true);
		return alrtDlg;
	}
	
    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops a retained dialog from being dismissed when its view
        // is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }


}
