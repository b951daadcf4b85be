/*
 * Shows a confirmation dialog before a document refresh and passes the user's answer to the host
 * activity. The positive button closes the dialog and calls doPositiveClick on the host activity
 * cast to MobiReportHolder, passing isRefresh unchanged; the negative button just logs and closes.
 * A copy rebuilt from saved state dismisses itself.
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

/**
 * This class loads the confirmation dialog shown before a document
 * is refreshed
 */
public class ConfirmationRefreshtFragment extends DialogFragment {

	
	private int title;
	private AlertDialog alrtDlg;
	/**
	 * Stored by the constructor but never read in this class.
	 */
	private String docId;
	/**
	 * Not used here except to pass it on to MobiReportHolder.doPositiveClick.
	 */
	private boolean isRefresh;
	private String TAG = null;
	private SDMLogger sdmLogger;
	private String docName = null;
    
	
	/**
	 * constructor used by the framework when it recreates the fragment
	 */
	public ConfirmationRefreshtFragment() {
	}

	/**
	 * constructor
	 */
	public ConfirmationRefreshtFragment(int headerTitle,
			String docId,boolean isRefresh) {
		this.docId = docId;
		title = headerTitle;
		this.isRefresh = isRefresh;
	}	
	
	/**
	 * Method creates a dialog asking the user to confirm the refresh
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {		
		ContextThemeWrapper dialogContext = null;
		if(UIUtility.isGingerBread()) {	
			dialogContext = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);
		} else {
			dialogContext = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);	
		}
		
		AlertDialog.Builder alBuilder = new AlertDialog.Builder(dialogContext);
		LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_layout, null);
			
		TextView header=(TextView)layout.findViewById(R.id.header_text);
		header.setText(title);
		
		TextView body=(TextView)layout.findViewById(R.id.body_text);
		body.setText(R.string.refresh_confirm_msg);
		
		
		TAG = getActivity().getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		sdmLogger.i(TAG, "ConfirmationRefreshtFragment started");
		
		Button pos = (Button) layout.findViewById(R.id.pos); // exit = yes
		pos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback; the cast throws ClassCastException
				// if the host activity is not a MobiReportHolder.
				getDialog().dismiss();
				((MobiReportHolder)getActivity()).doPositiveClick(isRefresh);
			}
		});

		/* Cancel button click */
		Button neg = (Button) layout.findViewById(R.id.neg); // back = No
		neg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doNegativeClick();

			}
		});
		
	    alBuilder.setView(layout);
	    alrtDlg = alBuilder.create();
		alrtDlg.setCanceledOnTouchOutside(false);
	    return alrtDlg;
	}
	
	/**
	 * dismiss the dialog
	 */
	public void doNegativeClick() {
		sdmLogger.i(TAG, "Delete canceled");
		this.getDialog().dismiss();
	}
	
	/**
	 * Method handles onCreate event
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-argument constructor restores no fields, so a rebuilt instance closes itself
		// right away.
		if(savedInstanceState != null) {
			this.dismiss();
		}
	    super.onCreate(savedInstanceState);	    
	}
}
