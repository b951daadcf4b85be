/*
 * Offers to turn on logging. Confirming writes level 3 under the "mobiloggerdb" key in the default
 * shared preferences and ticks the enable_log_toggle checkbox in the host activity. Cancelling
 * only closes the dialog.
 */
package com.sap.mobi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.sap.mobi.R;
import com.sap.mobi.utils.UIUtility;

public class LoggerDialogFragment extends DialogFragment {
	/**
	 * Assigned in onCreateDialog, so it is null until a dialog has been created.
	 */
	private static String loglevelSet;	
	private AlertDialog alertDialog;
	/**
	 * Activity that holds enable_log_toggle. With the no-argument constructor it falls back to
	 * getActivity() in onCreateDialog.
	 */
	private Activity mContext = null;
	private SharedPreferences.Editor sprefsEditor;
	private CheckBox enableLogButton;
	
	public LoggerDialogFragment() {
	}

	public LoggerDialogFragment(Activity ctx) {
		this.mContext = ctx;
	}
	
	private static String TAG = "LoggerDialogFragment";
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		ContextThemeWrapper style = null;
		if (UIUtility.isGingerBread()) {
			style = new ContextThemeWrapper(getActivity(), R.style.DialogTheme );	
		} else {
			style = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog );
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(style);
		final LayoutInflater inflater = (LayoutInflater)style.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View notificationView = inflater.inflate(R.layout.log_level_custom_dialog_layout, null);


		loglevelSet = "mobiloggerdb";
		sprefsEditor = PreferenceManager.getDefaultSharedPreferences((getActivity().getApplicationContext())).edit(); 
		if (mContext == null) {
			mContext = getActivity();
		}
		// Looked up in the activity's own views, not in this dialog's layout. applyLogLevel uses
		// it after saving the preference.
		enableLogButton = ((CheckBox)mContext.findViewById(R.id.enable_log_toggle));
		
		

		Button pos =(Button)notificationView.findViewById(R.id.loglevel_pos);		

		pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyLogLevel();
			}
		});

		Button neg = (Button)notificationView.findViewById(R.id.loglevel_neg);
		neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});


		builder.setView(notificationView);
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}

	protected void applyLogLevel() {
		// commit() writes synchronously, so the preference is stored before the dialog closes and
		// the checkbox is ticked.
		sprefsEditor.putInt(loglevelSet, 3).commit();
		getDialog().dismiss();		
		enableLogButton.setChecked(true);		
	}

	protected void dismissDialog() {
		getDialog().dismiss();
	}

	

}
