package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.utils.UIUtility;

/**
 * Asks the user to confirm that the password is to be saved on the device, after the save password
 * switch of a connection screen was turned on. Declining turns the switch off again.
 */
public class ConfirmationSaveDialogFragment extends DialogFragment {

	/**
	 * title is a string resource id, not text.
	 */
	private int title;
	private CompoundButton savePasswordSwitch;

	public ConfirmationSaveDialogFragment(int headerTitle, CompoundButton savePasswordSwitch) {
		this.title = headerTitle;
		this.savePasswordSwitch = savePasswordSwitch;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper dialogContext;
		if (UIUtility.isGingerBread()) {
			dialogContext = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		} else {
			dialogContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.custom_dialog_layout, null);

		((TextView) layout.findViewById(R.id.header_text)).setText(title);
		((TextView) layout.findViewById(R.id.body_text)).setText(R.string.save_password_confirm);

		Button pos = (Button) layout.findViewById(R.id.pos);
		pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button neg = (Button) layout.findViewById(R.id.neg);
		neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePasswordSwitch.setChecked(false);
				dismiss();
			}
		});

		builder.setView(layout);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// The switch is not saved in a Bundle, so the instance is kept across configuration changes.
		setRetainInstance(true);
		return dialog;
	}

	/** Backing out of the dialog declines as well. */
	@Override
	public void onCancel(DialogInterface dialog) {
		savePasswordSwitch.setChecked(false);
		super.onCancel(dialog);
	}
}
