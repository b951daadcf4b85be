package com.sap.mobi.viewer;

import android.app.AlertDialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sap.mobi.R;
import com.sap.mobi.ui.CustomProgressDialogFragment;

/**
 * This class helps in showing popup dialog fragment component in the UI and
 * also manages progress dialogs.
 * 
 * 
 */

public abstract class PopupDialogManager {

	private AlertDialog alertdialog = null;
	private CustomProgressDialogFragment dialogFragment = null;
	protected HtmlViewerActivity activity = null;

	/**
	 * constructor to assign the HtmlViewerActivity class to activity variable
	 */
	public PopupDialogManager(HtmlViewerActivity iactivity) {
		activity = iactivity; // html viewer activity intance
	}

	/**
	 * create a custom progress dialog to dialog fragment
	 */
	private void createDialogFragment(String mesg) {
		if (mesg == null) {
			mesg = activity.getResources().getString(R.string.mesg_xcelsius);
		}
		dialogFragment = new CustomProgressDialogFragment(mesg);
		dialogFragment.setCancelListener(new View.OnClickListener() {
			public void onClick(View v) {
				// cancel the task and close this viewer activity
				cancelDialogFragment();
			}
		});
	}

	protected abstract String getDialogTag();

	/**
	 * removes the dialog fragment and closes the viewer
	 */
	public void cancelDialogFragment() {
		// clean up the viewer and redirect if opened with the SAP url
		activity.redirectIfSapUrl();
		// get the fragment manager
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// get the fragment to dismiss
		dialogFragment = (CustomProgressDialogFragment) fm
				.findFragmentByTag(getDialogTag());
		if (dialogFragment != null)
			ft.remove(dialogFragment).commitAllowingStateLoss();
		activity.finish();
	}

	/*
	 * get the alert dailog instance
	 */
	public AlertDialog getAlertDialog() {
		alertdialog = new AlertDialog.Builder(activity).create();
		return alertdialog;
	}

	/**
	 * get the dialog fragment instance
	 * 
	 * @return {@link CustomProgressDialogFragment}
	 */
	public CustomProgressDialogFragment getCustomProgressDialogFragment() {
		return dialogFragment;
	}

	/**
	 * hide the dailog fragment
	 */
	public void hideDialogFragment() {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// get the fragment to dismiss
		dialogFragment = (CustomProgressDialogFragment) fm
				.findFragmentByTag(getDialogTag());
		if (dialogFragment != null)
			ft.remove(dialogFragment).commitAllowingStateLoss();
	}

	/**
	 * show the progress dialog with message
	 * 
	 * @param mesg
	 *            string to be shown in the dialog fragment
	 */
	public void showDialogFragment(String mesg) {

		if (dialogFragment == null) {
			createDialogFragment(mesg);
		}
		dialogFragment.show(activity.getSupportFragmentManager(),
				getDialogTag());
	}
}
