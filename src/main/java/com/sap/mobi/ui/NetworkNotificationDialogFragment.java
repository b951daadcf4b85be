/*
 * Dialog shown on a network change, whose OK and Cancel buttons move the app between online and
 * offline work. newInstance stores the state in a static field, with 0 selecting the disconnected
 * message, so the latest call decides the behaviour of every instance. OK after a lost connection
 * turns the work_offline preference on, remembers the connection id and deletes server document
 * rows. OK after a regained connection starts a login thread and turns the preference off. Cancel
 * after a lost connection drops the connection details, and the activity is finished on every path
 * except a started login.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.ConnectionFactory;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ServerDocsTableAdapter;

public class NetworkNotificationDialogFragment extends DialogFragment{

	/**
	 * Static: shared by all instances and overwritten by each newInstance call.
	 */
	static int networkState;
	private String TAG = null;
	SDMLogger logger;
	/**
	 * Static id of the connection active when going offline; on reconnect it is compared with the
	 * current connection to skip a login.
	 */
	private static long connId;

	/**
	 * Create a new instance of NetworkNotificationDialogFragment, providing "title and state"
	 * as an argument. 
	 */
	public static NetworkNotificationDialogFragment newInstance(String title,int state) {
		NetworkNotificationDialogFragment frag = new NetworkNotificationDialogFragment();
		networkState = state;
		Bundle args = new Bundle();
		args.putString("title", title);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Relies on onCreateDialog having run, since that is where logger is assigned.
	 */
	public void doNegativeClick() {
		logger.i(TAG,"Cancel Button clicked!! Dialog dismissed");
		// With no network and a connection present, cached server docs are deleted and the
		// connection and alias are cleared. The activity finishes in either case.
		if(((MobiContext)getActivity().getApplicationContext()).getConnDtl()!= null
				 && NetworkNotificationDialogFragment.networkState == 0){
			ServerDocsTableAdapter sdtAdapter = new ServerDocsTableAdapter(
					getActivity().getApplicationContext());
			sdtAdapter.deleteServerdocs();
			sdtAdapter.close();
			// Clearing connection details
			((MobiContext) getActivity().getApplicationContext()).setConnDtl(null);
			((MobiContext) getActivity().getApplicationContext()).setAlias("");
		}
		getActivity().finish();
	}

	public void doPositiveClick() {
			BaseConnection connDtl = ((MobiContext) getActivity()
					.getApplicationContext()).getConnDtl();
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this.getActivity());
			SharedPreferences.Editor editor = sharedPref.edit();
			 
			 LayoutInflater mInflater =  (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 View view =  mInflater.inflate(R.layout.network_options_layout,null);
			 final ToggleButton offlineToggle = (ToggleButton) view.findViewById(R.id.work_offline_toggle);
			 
			if (NetworkNotificationDialogFragment.networkState == 0) {
				if (connDtl != null) {
					editor.putBoolean("work_offline", true);
					offlineToggle.setChecked(true);
					// Remembered so that reconnecting to the same connection can skip a fresh
					// login.
					connId = connDtl.getId();
					// commit writes the preference synchronously before the server docs are
					// deleted.
					editor.commit();
					ServerDocsTableAdapter sdtAdapter = new ServerDocsTableAdapter(getActivity().getApplicationContext());
					sdtAdapter.deleteServerdocs();
					sdtAdapter.close();
				}

			} else {
				if (connDtl != null) {
					// The handler and the thread are both created for the current connection's
					// type, and the handler receives the thread once it has started.
					BaseLoginHandler loginHandler = ConnectionFactory.createLoginHandler(
							((MobiContext) getActivity().getApplicationContext()).getConnDtl().getType(), 
							((MobiContext) getActivity().getApplicationContext()).getConTypeMetaData(), getActivity());
					BaseLoginThread thread=ConnectionFactory.createLoginExecutor(((MobiContext) getActivity()
							.getApplicationContext()).getConnDtl().getType(), ((MobiContext) getActivity()
									.getApplicationContext()).getConTypeMetaData(), getActivity(),loginHandler);
					thread.setConnectionType(true);
					// Same connection as when going offline, so the thread runs without requiring
					// a login.
					if(connId == connDtl.getId()) {
						thread.setLoginRequired(false);
					}
					thread.start();
					loginHandler.setCurrentThreadToHandler(thread);
					editor.putBoolean("work_offline", false);
					offlineToggle.setChecked(false);
					editor.commit();
			    	// Returns early so the activity stays open while the login runs; all other
			    	// paths reach finish below.
			    	return;
				}

			}
			getActivity().finish();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		if (NetworkNotificationDialogFragment.networkState == 0) {
			builder.setMessage(R.string.network_notification_disconnected);
		} else {
			builder.setMessage(R.string.network_notification_connected);
		}
		// TAG and logger are first set here, and the click handlers depend on them.
		TAG = getActivity().getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG,"NetworkNotificationDialogFragment started");
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doPositiveClick();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doNegativeClick();
					}
				});
		AlertDialog dialog = builder.create();
		// The dialog is closed only through its buttons, not by a touch outside it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
