/*
 * Shows the list of app-password timeout options and handles the user's choice. The list adapter
 * gets the stored timeout from AppPasswordAdapter. Picking a position above the stored value opens
 * AppPwdTimeoutDialogFragment to confirm it. Any other pick updates the label and stores the value
 * right away. setPwdTimeoutView must be called before show() so that either path can update the
 * label.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.document.models.AppPwdTimeoutAdapter;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.utils.UIUtility;

public class AppPwdTimeoutOptDialogFragment extends DialogFragment{
	private static SDMLogger mLogger;
	private String TAG = "AppPwdTimeoutOptDialogFragment";
	AlertDialog alertDialog;
	/**
	 * Label on the calling screen that shows the timeout; it is passed on to the confirmation
	 * dialog when one is needed.
	 */
	TextView pwdTimeoutText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null)
		{
			dismiss();

		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mLogger = SDMLogger.getInstance(getActivity().getApplicationContext());
		mLogger.i(TAG, "onCreateDialog method entered");
		AlertDialog.Builder builder;
		ContextThemeWrapper contextThemeWrapper;
		if(UIUtility.isGingerBread()){
			contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.DialogTheme); 
		}
		else 
		{
			contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog); 
		}
		builder = new AlertDialog.Builder(contextThemeWrapper);
		LayoutInflater inflater = (LayoutInflater) contextThemeWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alertView = inflater.inflate(R.layout.connection_list_custom_layout, null);

		TextView tv = (TextView) alertView.findViewById(R.id.conlist_header_text);
		tv.setText(getString(R.string.app_pwd_timeout));
		
		LinearLayout layout = (LinearLayout) alertView.findViewById(R.id.footer);
		// The layout's footer is hidden, so choosing a list item is the only way to act.
		layout.setVisibility(View.GONE);
		
		final AppPasswordAdapter mAdapter = new AppPasswordAdapter(getActivity().getApplicationContext());
		
		ListView listView = (ListView)alertView.findViewById(R.id.connections_list);
		// The adapter is given the stored timeout value along with the option list.
		AppPwdTimeoutAdapter mConnectionsListAdapter = new AppPwdTimeoutAdapter(getActivity().getApplicationContext(), mAdapter.getAppPwdTimeout());

		listView.setAdapter(mConnectionsListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
            	// This list closes before the next step, so the confirmation dialog never sits on
            	// top of it.
            	getDialog().dismiss();
            	// The list position is compared with the stored value directly. For example, with
            	// 1 stored, choosing position 3 opens the confirmation (tag
            	// "app_pwd_security_lowered"), while choosing 0 or 1 is applied at once.
            	if (arg2 > mAdapter.getAppPwdTimeout()) 
            	{
            		AppPwdTimeoutDialogFragment newFragment = new AppPwdTimeoutDialogFragment();
            		// The confirmation gets the same label and the chosen position, so it can
            		// finish the update only if the user confirms.
            		newFragment.setPwdTimeoutView(pwdTimeoutText,arg2);
            		newFragment.show(getActivity().getSupportFragmentManager(), "app_pwd_security_lowered");
				}
            	else
            	{
            		// Direct path: the label text comes from app_pwd_timeout_val at the chosen
            		// position, and that position is stored as the new timeout.
            		String[] items = getResources().getStringArray(R.array.app_pwd_timeout_val);
            		pwdTimeoutText.setText(items[arg2]);
            		mAdapter.updateTimeOut(arg2);
            	}

            }
        });
		

		builder.setView(alertView);
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	/**
	 * Must be set before an item is chosen; both branches of the click handler use this label.
	 */
	public void setPwdTimeoutView(TextView pwdTimeoutText) {
		this.pwdTimeoutText = pwdTimeoutText;

	}
}
