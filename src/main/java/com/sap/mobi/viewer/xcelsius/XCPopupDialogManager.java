package com.sap.mobi.viewer.xcelsius;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.sap.mobi.R;
import com.sap.mobi.ui.CustomProgressDialogFragment;

/**
 * Manages various popup dialogs in presenter.
 * 
 */

public class XCPopupDialogManager {

	/**
	 * A single AlertDialog is created lazily and reused for every alert.
	 */
	private AlertDialog alertDialog = null;
	private CustomProgressDialogFragment dialogFragment = null;
	private XCDViewerActivity activity = null;
	private String TAG;

	/**
	 * Constructor of XCPopupDialogManager
	 * 
	 * @param activity
	 *            aim to get Fragment Manager to generate dialog fragment.
	 */

	public XCPopupDialogManager(XCDViewerActivity activity) {
		this.activity = activity;
		TAG = XCUtility.getTAGName(activity.getPackageName(), this);
	}

	/**
	 * Create alert dialog, here we use android AlertDialog
	 */

	private void createAlertDialog() {
		// The neutral OK button only dismisses the dialog.
		alertDialog = new AlertDialog.Builder(activity).create();

		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
	}

	/**
	 * Create dialog fragment, here we use customized DialogFragment
	 * CustomProgressDialogFragment
	 * 
	 * @param baseMessage
	 *            The text which will be displayed when loading the report.
	 */

	private void createDialogFragment(String baseMessage) {
		// A null message falls back to the default loading text.
		if (baseMessage == null) {
			baseMessage = activity.getResources().getString(
					R.string.mesg_xcelsius_load);

		}
		dialogFragment = new CustomProgressDialogFragment(baseMessage);
		dialogFragment.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				cancelDialogFragment();

			}
		});

	}

	/**
	 * Cancel dialog fragment: cleans up the session, removes the dialog
	 * fragment and finishes the activity.
	 */

	public void cancelDialogFragment() {
		// The session is cleaned up before the dialog is removed and the activity finished. The
		// lookup uses the same tag as showDialogFragment.
		activity.cleanUpSession();
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		dialogFragment = (CustomProgressDialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag(
						"loading indicator");
		if (dialogFragment != null) {
			ft.remove(dialogFragment).commitAllowingStateLoss();
		}
		activity.finish();
	}

	/**
	 * Get alert dialog
	 * 
	 * @return alert dialog
	 */

	public AlertDialog getAlertDialog() {
		return alertDialog;
	}

	/**
	 * Get dialog fragment
	 * 
	 * @return dialog fragment
	 */

	public CustomProgressDialogFragment getCustomProgressDialogFragment() {
		return dialogFragment;
	}

	/**
	 * Dismiss/Remove current dialog fragment(customized DialogFragment).
	 * 
	 */

	public void hideDialogFragment() {

		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		CustomProgressDialogFragment fragment;
		fragment = (CustomProgressDialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag(
						"loading indicator");

		// If nothing is registered under the tag, the held instance is dismissed directly. In both
		// cases the field is reset, so the next show builds a new dialog.
		if (fragment != null) {
			ft.remove(fragment).commitAllowingStateLoss();
		} else {
			if (dialogFragment != null) {
				dialogFragment.dismiss();
			}
			XCUtility.log(Log.DEBUG, TAG, "null!", activity);
		}

		dialogFragment = null;
	}

	/**
	 * Show alert dialog with content we designed.
	 */

	public void showAlertDialog(String title, String mesg) {
		if (alertDialog == null)
			createAlertDialog();

		// While the alert is showing, a new title and message are ignored. A visible progress
		// dialog is dismissed first.
		if (!alertDialog.isShowing()) {
			alertDialog.setTitle(title);
			alertDialog.setMessage(mesg);
			if (dialogFragment != null && dialogFragment.isVisible()) {
				dialogFragment.dismiss();
			}
			alertDialog.show();
		}
	}

	/**
	 * Show customized dialog fragment
	 * 
	 * @param message
	 *            The message you want show in the dialog fragment.
	 */
	public void showDialogFragment(String message) {
		// An existing instance is reused, so the message only takes effect when a new dialog is
		// created.
		if (dialogFragment == null) {
			createDialogFragment(message);
		}
		dialogFragment.show(activity.getSupportFragmentManager(),
				"loading indicator");
	}
}
