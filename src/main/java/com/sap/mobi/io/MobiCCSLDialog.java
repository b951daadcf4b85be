/*
 * Shows a privacy statement dialog and records whether the user accepts or rejects it. newInstance
 * must be called first: it stores the context in a static field that onCreateDialog and both
 * button listeners read. Accept passes a version key to Utility.setCCSLPreferences and dismisses
 * the dialog. Reject writes a "ccslReject" flag to the default shared preferences and finishes the
 * hosting activity.
 */
package com.sap.mobi.io;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.utils.Utility;

public class MobiCCSLDialog extends DialogFragment {
	/**
	 * Static, so it is shared by every instance and set only in newInstance; an instance the
	 * framework re-creates sees whatever value the last newInstance call left.
	 */
	private static Context mContext;
	String ccslNotice = null;
	private String title;

	/**
	 * constructor used by the framework when the fragment is re-created
	 */
	public MobiCCSLDialog() {
	}

	@SuppressLint("ValidFragment")
	public MobiCCSLDialog(final Context context) {
	}

	/**
	 * The constructor ignores its context argument, so the static field is the only place the
	 * context is kept.
	 */
	public static MobiCCSLDialog newInstance(final Context context) {
		final MobiCCSLDialog f = new MobiCCSLDialog(context);

		mContext = context;

		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// A fragment restored from saved state is dismissed instead of being shown again.
		if (savedInstanceState != null) {
			this.dismiss();
		}
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Dialog builder;
		// Wrapping the activity in the Holo light dialog theme makes both the inflated layout and
		// the AlertDialog use that theme.
		final ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog);
		final AlertDialog.Builder latestbuilder = new AlertDialog.Builder(ctw);

		final LayoutInflater inflater = (LayoutInflater) ctw.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// No parent is given because the view is handed to the dialog builder, which attaches it.
		final View Layout = inflater.inflate(R.layout.mobi_privacy_layout, null);

		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		mContext.getString(R.string.privacy_statement_title);
		final TextView latestPanelTitle = (TextView) Layout.findViewById(R.id.mobi_legal_title);
		latestPanelTitle.setText(getString(R.string.privacy_statement_title));

		String content = mContext.getString(R.string.privacy_mobi);

		TextView bodyText = (TextView) Layout.findViewById
				(R.id.mobi_privacy_bodytext);
		// The resource text is parsed as HTML, so any markup in it is shown as formatting rather
		// than as literal tags.
		bodyText.setText(Html.fromHtml(content));
		bodyText.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		bodyText.setPadding(20, 10, 15, 10);

		Button posButton = (Button) Layout.findViewById(R.id.mobi_legal_pos);
		posButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final String CCSLKeyName = mContext.getString(R.string.ccslVersionNumber);
				Utility.setCCSLPreferences(mContext, CCSLKeyName);
				getDialog().dismiss();
			}
		});

		Button negButton = (Button) Layout.findViewById(R.id.mobi_legal_neg);
		negButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = prefs.edit();
				// apply() writes the flag asynchronously. The hosting activity is then finished
				// without dismissing the dialog first.
				editor.putBoolean("ccslReject", true);
				editor.apply();

				getActivity().finish();
			}
		});

		latestbuilder.setView(Layout);
		latestbuilder.setView(Layout);
		builder = latestbuilder.create();
		// Touches outside the dialog do not close it, so the user has to use one of the two
		// buttons.
		builder.setCanceledOnTouchOutside(false);
		return builder;
	}
}
