/*
 * One-button alert with a custom layout whose header and message are chosen from the title
 * argument, a static SSO flag and the appPwd constructor value. The default constructor leaves
 * appPwd at -1, which selects the title-driven messages; any other value shows the reset-app
 * warning instead. OK dismisses the dialog, and it cannot be cancelled by touching outside.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

public class OfflineAlertDialogFragment extends DialogFragment{

	/**
	 * Static, set by newInstance and shared by all instances, so it stays set for later instances
	 * until the next newInstance call.
	 */
	private static boolean isSSO;
	SDMLogger logger;
	private String TAG = null;
	private int appPwd = -1;
	public OfflineAlertDialogFragment() {
		super();
		
	}
	public OfflineAlertDialogFragment(int appPwd) {
		super();
		this.appPwd = appPwd;
	}

	/**
	 * Create a new instance of OfflineAlertDialogFragment, providing "title"
	 * as an argument. 
	 */
	public static OfflineAlertDialogFragment newInstance(String title, boolean isSSOConnection) {
		OfflineAlertDialogFragment frag = new OfflineAlertDialogFragment();
		isSSO = isSSOConnection;
		Bundle args = new Bundle();
		args.putString("title", title);
		frag.setArguments(args);
		return frag;
	}

	public void doPositiveClick() {
		logger.d(TAG,"Need to login alteast once for connecting in Work offline mode");
		dismiss();
	}

	 @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fragment restored from saved state dismisses itself instead of showing again.
        if (savedInstanceState != null) {
            this.dismiss();
        }
        super.onCreate(savedInstanceState);
   }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper ctw = null;
		if (UIUtility.isGingerBread()) {
			ctw = new ContextThemeWrapper(this.getActivity(),R.style.DialogTheme);
		} else {
			ctw = new ContextThemeWrapper(this.getActivity(),android.R.style.Theme_Holo_Light_Dialog);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		LayoutInflater mInflater = (LayoutInflater) ctw
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.error_layout, null);
		
		String title;
		int retID;
		TextView header = ((TextView) view.findViewById(R.id.header_text));
		TextView content = ((TextView) view.findViewById(R.id.error_text));
		if(appPwd == -1)
		{
			title = getArguments().getString("title");
			// Checks run in order: the connections title first, then the SSO flag, then the NOLOGS
			// and NOLOGSTOSEND markers, so with isSSO true those markers show the SSO message. Any
			// other title is shown with the first-time offline message.
			if(this.getResources().getString(R.string.connections).equalsIgnoreCase(title))
			{
				header.setText(title);
				retID = R.string.no_connections;
			}
			else if(isSSO)
			{
				header.setText(R.string.offline_alert);
				retID = R.string.sso_X509_unauthorised_connection_sso;
			}
			else if("NOLOGS".equals(title))
			{
				header.setText(R.string.log_title);
				retID = R.string.log_nologs_exists;
			}
			else if("NOLOGSTOSEND".equals(title))
			{
				header.setText(R.string.log_title);
				retID = R.string.log_nologs_tosend;
			}
			else
			{
				header.setText(title);
				retID = R.string.first_time_work_offline;
			}
		}
		else
		{
			header.setText(R.string.reset_app_warning);
			retID = R.string.reset_app_warning_text;
		}
		content.setText(retID);
		// logger is set here, and doPositiveClick relies on it.
		TAG = getActivity().getPackageName() + "." + this.getClass().getName()+ " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG,"OfflineAlertDialogFragment started");
		builder.setView(view);
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		Button ok = (Button) view.findViewById(R.id.err_ok);
	    ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doPositiveClick();
			}
		});
		dialog.show();
		return dialog;
	}
}
