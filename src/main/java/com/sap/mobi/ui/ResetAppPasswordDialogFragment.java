/*
 * Asks the user to confirm an application reset in a dialog built from custom_dialog_layout. The
 * positive button wipes application data through Utility.clearAppData, closes the dialog,
 * relaunches HomeActivity as the root of a new task and finishes the hosting activity. The
 * negative button only closes the dialog. Both click handlers reach the dialog through
 * confirmDialog, which is assigned at the end of onCreateDialog, before either button can be
 * pressed.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

public class ResetAppPasswordDialogFragment extends DialogFragment {

	/**
	 * Set only by onCreateDialog and read by both button handlers to dismiss the dialog.
	 */
	AlertDialog confirmDialog = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// A re-created instance (non-null saved state) is dismissed straight away instead of being
		// shown again.
		if (savedInstanceState != null) {
			dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		ContextThemeWrapper ctw;
		// UIUtility.isGingerBread picks the app's own DialogTheme; any other result uses the
		// platform Holo light dialog theme.
		if (UIUtility.isGingerBread()) {
			ctw = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		} else {
			ctw = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

		final LayoutInflater layoutInflater = (LayoutInflater) ctw
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = layoutInflater.inflate(R.layout.custom_dialog_layout,
				null);

		final TextView heading = (TextView) view
				.findViewById(R.id.header_text);
		heading.setText(getString(R.string.reset_application));

		final TextView msg = (TextView) (view
				.findViewById(R.id.body_text));
		msg.setText(getString(R.string.reset_app_text));

		final Button posButton = (Button) view.findViewById(R.id.pos);
		final Button negButton = (Button) view.findViewById(R.id.neg);
		builder.setView(view);
		posButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// Data is cleared while the fragment is still attached, because getActivity() is
				// needed again for the intent and finish() below.
				Utility.clearAppData(getActivity().getApplicationContext());
				confirmDialog.dismiss();
				Intent intent = new Intent(getActivity(), HomeActivity.class);
				// CLEAR_TOP combined with NEW_TASK removes any activities above HomeActivity, so
				// the reset app starts from HomeActivity rather than from the old stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				getActivity().finish();
			}
		});

		negButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				confirmDialog.dismiss();
			}
		});

		confirmDialog = builder.create();
		// The dialog can only be closed through its buttons or the back key, not by a touch
		// outside it.
		confirmDialog.setCanceledOnTouchOutside(false);
		return confirmDialog;
	}

}
