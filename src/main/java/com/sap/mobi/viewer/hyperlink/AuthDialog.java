package com.sap.mobi.viewer.hyperlink;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

public class AuthDialog extends DialogFragment {

	private int title;
	private HyperlinkViewerActivity activity;
	private EditText username, password;
	private AlertDialog alrtDlg;
	private int action;
	private String TAG = null;

	private SDMLogger sdmLogger;

	public AuthDialog() {
	}

	public AuthDialog(int headerResourceId, HyperlinkViewerActivity activity,
			int action) {

		super();
		title = headerResourceId;
		this.activity = activity;
		this.action = action;
		sdmLogger = SDMLogger.getInstance(activity.getApplicationContext());
	}

	/**
	 * Takes Care Of Negative Click on the Basic Auth Dialog Fragment.Close the
	 * dialog fragment.
	 */
	public void doNegativeClick() {
		getDialog().dismiss();
	}

	/**
	 * 
	 * Takes Care Of Positive Click on the Basic Auth Dialog Fragment. Set the
	 * username and password obtained from the edit texts as the creds and,
	 * depending on the action, close the web view client's dialog or call a
	 * download file thread
	 * 
	 */
	public void doPositiveClick() {
		activity.setUserPass(username.getText().toString().trim(), password
				.getText().toString().trim());
		if (action == 142) {
			activity.getWebViewClient().closeDialog();
		} else if (action == 143) {
			activity.callDownloadThread();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fields are set only by the constructor, so a dialog restored from saved state
		// dismisses itself instead of showing again.
		if (savedInstanceState != null) {
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context ctc;
		AlertDialog.Builder builder = null;
		if (UIUtility.isGingerBread()) {

			ctc = new ContextThemeWrapper(getActivity(),
					R.style.DialogTheme);

		} else {
			ctc = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);

		}

		builder = new AlertDialog.Builder(ctc);

		LayoutInflater inflater = (LayoutInflater) ctc
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.basic_auth, null);
		((TextView) layout.findViewById(R.id.header_text)).setText(title);

		username = (EditText) layout.findViewById(R.id.username);
		password = (EditText) layout.findViewById(R.id.password);

		TAG = getActivity().getPackageName() + "." + this.getClass().getName()
				+ " :::: ";
		sdmLogger = SDMLogger.getInstance(getActivity());
		sdmLogger.i(TAG, "BasicAuthDialogFragment started");

		((Button) layout.findViewById(R.id.pos))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doPositiveClick();
					}
				});
		((Button) layout.findViewById(R.id.neg))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doNegativeClick();
					}
				});
		builder.setView(layout);
		alrtDlg = builder.create();
		alrtDlg.setCanceledOnTouchOutside(false);
		// disable backpress and menu button click
		alrtDlg.setCancelable(false);// this will disable backpress
		alrtDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// disable backpress, menu button click and search button click
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		return alrtDlg;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
}
