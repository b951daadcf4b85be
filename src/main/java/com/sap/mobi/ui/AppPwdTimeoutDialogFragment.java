/*
 * Asks the user to confirm a new app-password timeout, and applies it only when OK is pressed. The
 * caller must call setPwdTimeoutView first to hand over the settings label and the chosen option
 * index. On OK, the index selects a string from app_pwd_timeout_val for the label and is saved
 * through AppPasswordAdapter.updateTimeOut. Cancel closes the dialog and changes nothing.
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
import com.sap.mobi.providers.AppPasswordAdapter;
import com.sap.mobi.utils.UIUtility;

public class AppPwdTimeoutDialogFragment extends DialogFragment{
	private static SDMLogger mLogger;
	private String TAG = "AppPwdTimeoutDialogFragment";
	AlertDialog alertDialog;
	/**
	 * Settings label that shows the current timeout; the OK handler rewrites its text.
	 */
	private TextView  pwdTimeout;
	/**
	 * Index into the app_pwd_timeout_val array; it is also the value passed to updateTimeOut.
	 */
	private int timeoutOpt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A restored instance has lost the label and index set by setPwdTimeoutView, so it
		// dismisses itself rather than show a confirmation it could not complete.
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
		View alertView = inflater.inflate(R.layout.custom_dialog_layout, null);

		TextView tv = (TextView) alertView.findViewById(R.id.header_text);
		tv.setText(getString(R.string.app_pwd_security));

		TextView bodytext = (TextView) alertView.findViewById(R.id.body_text);
		bodytext.setText(getString(R.string.app_pwd_security_text));

		Button pos = (Button) alertView.findViewById(R.id.pos);
		pos.setText(getString(R.string.ok));
		pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The label is updated from the same array the option list uses, so the index must
				// be within that array's bounds; for example, option 2 shows items[2].
				String[] items = getResources().getStringArray(R.array.app_pwd_timeout_val);
				pwdTimeout.setText(items[timeoutOpt]);
				// A new AppPasswordAdapter on the application context writes the stored timeout,
				// so the change lasts after this fragment is gone.
				AppPasswordAdapter mAdapter = new AppPasswordAdapter(getActivity().getApplicationContext());
				mAdapter.updateTimeOut(timeoutOpt);
				getDialog().dismiss();
			}
		});

		Button neg = (Button) alertView.findViewById(R.id.neg);
		neg.setText(getString(R.string.cancel));
		neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		builder.setView(alertView);
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	/**
	 * Must be called before show(); the OK button uses both values, and neither is set anywhere
	 * else.
	 */
	public void setPwdTimeoutView(TextView pwdTimeout, int option) {
		this.pwdTimeout = pwdTimeout;
		this.timeoutOpt = option;
	}
}
