/*
 * Shows the end-user licence agreement in a dialog and either records acceptance or closes the
 * app's task. newInstance stores the context and package info in static fields, and onCreateDialog
 * reads the context, so newInstance must run first. That context must be an Activity, because the
 * decline handler casts it. Accept commits an "eula_" preference flag, logs, and dismisses the
 * dialog. Decline logs and finishes the task.
 */
package com.sap.mobi.io;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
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
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

public class MobiEula extends DialogFragment {
	private AlertDialog builder;
	private ContextThemeWrapper ctw;
	@SuppressLint("InflateParams")
	private LayoutInflater inflater;
	/**
	 * Static, so every instance shares the context set by the most recent newInstance call.
	 */
	private static Context mContext;
	private static PackageInfo versionInfo;
	private SDMLogger mLogger;
	private String TAG;

	public static MobiEula newInstance(final Context context, final PackageInfo info) {
		final MobiEula f = new MobiEula();
		mContext = context;
		versionInfo = info;
		return f;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		mLogger = SDMLogger.getInstance(mContext);
		// Log prefix made from the app package name and this class's fully qualified name. For
		// example, package "p" and class "q.MobiEula" give "p.q.MobiEula :::: ".
		TAG = mContext.getPackageName() + "." + this.getClass().getName() + " :::: ";
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		// UIUtility.isGingerBread() chooses the app's own DialogTheme; otherwise the platform Holo
		// light dialog theme is used.
		if (UIUtility.isGingerBread()) {
			ctw = new ContextThemeWrapper(mContext, R.style.DialogTheme);
		} else {
			ctw = new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light_Dialog);
		}

		final AlertDialog.Builder builderInitialize;

		if (UIUtility.isGingerBread()) {
			builderInitialize = new AlertDialog.Builder(ctw);
		} else {
			builderInitialize = new AlertDialog.Builder(ctw);
		}

		// The dialog is created before its content exists, and the inflated layout is attached
		// with setView just before it is returned.
		builder = builderInitialize.create();

		inflater = (LayoutInflater) ctw.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		final View Layout = inflater.inflate(R.layout.mobi_legal_layout, null);

		final String title = mContext.getString(R.string.eula_title);
		// The updates notice comes first and is joined directly to the main agreement text, with
		// no separator added.
		final String content = mContext.getString(R.string.eula_mobi_updates) + mContext.getString(R.string.eula_mobi);

		final TextView g_title = (TextView) Layout.findViewById(R.id.mobi_legal_title);
		g_title.setText(mContext.getString(R.string.eula_title));

		final TextView bodyText = (TextView) Layout.findViewById(R.id.mobi_legal_bodytext);
		bodyText.setText(mContext.getString(R.string.eula_title));
		bodyText.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		// Sets the text style before the HTML body is applied, so the style covers the final text.
		bodyText.setTextAppearance(mContext, R.style.LegalTextFont);
		bodyText.setPadding(20, 10, 15, 10);
		bodyText.setText(Html.fromHtml(content));

		final Button posButton = (Button) Layout.findViewById(R.id.mobi_legal_pos);
		posButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("eula_", true);
				// commit() writes synchronously, so the acceptance flag is stored before the
				// dialog is dismissed.
				editor.commit();
				mLogger.i(TAG, "EULA Accepted button clicked");
				builder.dismiss();
			}
		});

		final Button negButton = (Button) Layout.findViewById(R.id.mobi_legal_neg);
		negButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLogger.i(TAG, "EULA Cancel button clicked as EULA declined");
				// Below Lollipop, finishAffinity closes this activity and the ones below it in the
				// task. From Lollipop on, finishAndRemoveTask also removes the task from recents.
				// Either way the cast throws if the stored context is not an Activity.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					((Activity) mContext).finishAffinity();
				} else {
					((Activity) mContext).finishAndRemoveTask();
				}
			}
		});
		builder.setView(Layout);
		return builder;
	}
}
