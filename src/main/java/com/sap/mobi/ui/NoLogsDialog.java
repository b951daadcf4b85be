/*
 * Dialog about diagnostic logs, built from a custom layout, that either just informs or asks to
 * clear the logs. newInstance maps a state code to a message resource and stores the title, the
 * message and a button mode in the arguments. onCreateDialog reads these back and wires the
 * buttons. The positive button deletes the two log files under the app's shared folder, and both
 * buttons dismiss the dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

import java.io.File;

public class NoLogsDialog extends DialogFragment {

	private String TAG = "NoLogsDialog";
	/**
	 * Static and set in newInstance, or in onCreateDialog if newInstance has not run in this
	 * process.
	 */
	private static SDMLogger mLogger;

	AlertDialog alertDialog;

	/**
	 * Does nothing when the shared folder is absent. Otherwise it deletes mobilogger1 and
	 * mobilogger2 where present, ignoring whether each deletion succeeds.
	 */
	private void clearLog() {
		mLogger.i(TAG,"clearLog  method entered ");
		File logdir = null;
		File filePointer1 = null;
		File filePointer2 = null;
		logdir = new File(this.getActivity()
				.getApplicationContext().getFilesDir(), "shared");
		if(!logdir.exists()){
			return;
		}
		filePointer1 = new File(logdir, "mobilogger1");
		filePointer2 = new File(logdir, "mobilogger2");
		//Call delete on the existing log file if it exists.
		if (filePointer1.exists()) {
			filePointer1.delete();
		}
		if (filePointer2.exists()) {
			filePointer2.delete();
		}

	}

	/**
	 * Create a new instance of NoLogsDialog, providing
	 * "title, state and type" as arguments.
	 */

	public static NoLogsDialog newInstance(int title, int state, int displayCancel,Context context) {
		NoLogsDialog frag = new NoLogsDialog();
		mLogger = SDMLogger.getInstance(context);
		// States 0 to 3 each select a message; any other state leaves message at 0.
		int message = 0;
		if (state == 0) {
			message = R.string.log_nologs_tosend;
		} else if (state == 1) {
			message = R.string.log_nologs_exists;
		} else if (state == 2) {
			message = R.string.log_clear_logs_confirm;
		} else if (state == 3) {
			message = R.string.empty_log;
		}
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		// displayCancel is stored as "type", and 0 makes a one-button dialog.
		args.putInt("type", displayCancel);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mLogger == null) {
			mLogger = SDMLogger.getInstance(getActivity());
		}
		mLogger.i(TAG,"onCreateDialog method entered");
		int title = getArguments().getInt("title");
		int message = getArguments().getInt("message");
		int type = getArguments().getInt("type");
		ContextThemeWrapper ctw = null;
		// When UIUtility.isGingerBread() holds, the app's DialogTheme is used; otherwise the Holo
		// light dialog theme.
		if (UIUtility.isGingerBread()) {
			ctw = new ContextThemeWrapper(this.getActivity(),R.style.DialogTheme);
		} else {
			ctw = new ContextThemeWrapper(this.getActivity(),android.R.style.Theme_Holo_Light_Dialog);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		// The inflater comes from the themed context, so the custom layout takes that theme.
		LayoutInflater mInflater = (LayoutInflater) ctw
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.custom_dialog_layout, null);
		TextView h = (TextView) view.findViewById(R.id.header_text);
		TextView h1 = (TextView) view.findViewById(R.id.body_text);
		h.setText(title);
		h1.setText(message);
		Button posButton = (Button) view.findViewById(R.id.pos);
		posButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearLog();
				(NoLogsDialog.this.getDialog()).dismiss();
			}
		});// End of setOnClickListener for POS
		Button negButton = (Button) view.findViewById(R.id.neg);
		negButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				(NoLogsDialog.this.getDialog()).dismiss();
			}
		});// End of setOnClickListener for NEG

		// Type 0 hides the positive button and its separator and relabels the negative button as
		// OK, so the only action dismisses without clearing logs.
		if (type == 0) {
			ImageView vImg = (ImageView) view
					.findViewById(R.id.ver_seperator);
			vImg.setVisibility(View.GONE);
			negButton.setText(this.getString(R.string.ok));
			posButton.setVisibility(View.GONE);
		}
		builder.setView(view);
		builder.setView(view);
		alertDialog = builder.create();
		// A touch outside the dialog does not close it.
		alertDialog.setCanceledOnTouchOutside(false);
		return alertDialog;
	}
}
