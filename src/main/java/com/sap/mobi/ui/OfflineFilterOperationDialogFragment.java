/*
 * Shows a non-cancelable alert built from the error layout, with a title and either the caller's
 * message or a default string, and handles its OK button. The click dismisses the alert. If the
 * isSapBIUrl flag is set, it also clears that flag, the MobiDbUtility ROO flag and the
 * application's SapBi URL flag, then finishes the host activity and opens HomeActionBarActivity.
 * Otherwise it does the same only when ROO is on. TAG and logger are assigned in onCreateDialog,
 * so doPositiveClick relies on the dialog having been created first.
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
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

public class OfflineFilterOperationDialogFragment extends DialogFragment
{
	/**
	 * Assigned in onCreateDialog together with logger.
	 */
	private String TAG = null;
	private String title;
	/**
	 * Read by doPositiveClick to choose its branch. It stays false unless a caller sets it through
	 * setSapBIUrl before the button is pressed.
	 */
	private boolean isSapBIUrl = false;
	/**
	 * Null means onCreateDialog shows the R.string.offline_filter text instead.
	 */
	String message = null;
	SDMLogger logger;

	public OfflineFilterOperationDialogFragment()
	{
	}

	public OfflineFilterOperationDialogFragment(final String title)
	{
		this.title = title;
	}

	public OfflineFilterOperationDialogFragment(final String title,
			final String message)
	{
		this.title = title;
		this.message = message;
	}

	/**
	 * Both factories pass their arguments to the matching constructor, which keeps them in fields.
	 */
	public static OfflineFilterOperationDialogFragment newInstance(
			final String title)
	{
		return new OfflineFilterOperationDialogFragment(
				title);
	}

	public static OfflineFilterOperationDialogFragment newInstance(
			final String title, final String message)
	{
		return new OfflineFilterOperationDialogFragment(
				title, message);
	}

	/**
	 * Both extras are sent as false.
	 */
	private void startHomeScreen()
	{
		final Intent intent = new Intent(getActivity(),
				HomeActionBarActivity.class);
		intent.putExtra("is_sample_home", false);
		intent.putExtra("is_retrieve_server_doc", false);
		getActivity().startActivity(intent);

	}

	/**
	 * Runs from the OK button. The dialog is dismissed before any flag changes, so the alert
	 * closes even when no branch below acts.
	 */
	public void doPositiveClick()
	{

		logger.d(TAG, "Need to login alteast once for connecting in Work offline mode");

		dismiss();
		// The isSapBIUrl flag is reset first, so a later click on this instance takes the other
		// branch.
		if (isSapBIUrl())
		{
			setSapBIUrl(false);
			if (MobiDbUtility.isROO())
				MobiDbUtility.setROO(false);
			final MobiContext mContext = (MobiContext) getActivity()
					.getApplicationContext();
			// Clears the flag kept on the application context, so it no longer reports the SapBi
			// URL once the home screen starts.
			mContext.setSapBiURL(false);
			getActivity().finish();
			startHomeScreen();
			HomeStartUpActivity.resetCustomURL();

		}
		else
		{
			// Without the SapBi flag, the activity is replaced only while ROO is on. Otherwise the
			// click just closes the alert.
			if (MobiDbUtility.isROO())
			{
				MobiDbUtility.setROO(false);
				getActivity().finish();
				startHomeScreen();
			}
		}
	}

	public boolean isSapBIUrl()
	{
		return isSapBIUrl;
	}

	/*
	 *  A dialog re-created from a saved state is dismissed right away.
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {

	    if (savedInstanceState != null) {
	        dismiss();
	    }

	    super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstaceState)
	{
		AlertDialog.Builder builder = null;
		final Context ctw;


		// Picks the app's DialogTheme on this version check and the Holo light dialog theme
		// otherwise. Both the builder and the inflater use the themed context.
		if (UIUtility.isGingerBread())
		{
			ctw = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
			builder = new AlertDialog.Builder(ctw);
		}
		else
		{
			ctw = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
			builder = new AlertDialog.Builder(ctw);
		}
		final LayoutInflater inflater = (LayoutInflater) ctw
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.error_layout, null);
		final TextView errHeader = (TextView) layout
				.findViewById(R.id.header_text);
		errHeader.setText(title);

		final TextView errText = (TextView) layout
				.findViewById(R.id.error_text);
		// A null message falls back to the default resource string. A non-null one, even empty, is
		// shown as given.
		if (message == null)
			errText.setText(R.string.offline_filter);
		else
			errText.setText(message);

		TAG = getActivity().getPackageName() + "." + getClass().getName()
				+ " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "OfflineAlertDialogFragment started");

		builder.setView(layout);
		// Both back-button cancel and outside touches are disabled, so the OK button is the only
		// way to close the alert.
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		final Button errOkBtn = (Button) layout.findViewById(R.id.err_ok);
		errOkBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doPositiveClick();

			}
		});
		dialog.show();
		return dialog;
	}

	public void setSapBIUrl(boolean isSapBIUrl)
	{
		this.isSapBIUrl = isSapBIUrl;
	}

}
