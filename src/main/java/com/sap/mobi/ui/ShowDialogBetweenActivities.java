/*
 * Wraps one CustomProgressDialogFragment for an activity. showProgressiveDialog creates it lazily
 * with the loading string and shows it under the tag "loading indicator", and later calls reuse
 * it. dismissProgressDialog needs a prior show, because only that call creates the dialog.
 */
package com.sap.mobi.ui;

import android.support.v4.app.FragmentActivity;

import com.sap.mobi.R;

/**
 * This class is used to show CustomProgressDialogFragment 
 * between activities.
 * 
 * Usage:
 * 	showProgressiveDialog()
 *  dismissProgressDialog()
 */
public class ShowDialogBetweenActivities {
	private FragmentActivity mActivity = null;
	private CustomProgressDialogFragment dialogFragment = null;

	public ShowDialogBetweenActivities(FragmentActivity activity) {
		super();
		this.mActivity = activity;
	}

	private void createDialogFragment(String msgText) {
		if (null == msgText) {
			// A null message falls back to the Xcelsius loading string.
			msgText = mActivity.getResources().getString(R.string.mesg_xcelsius_load);
		}
		this.dialogFragment = new CustomProgressDialogFragment(msgText);
	}

	public void dismissProgressDialog() {
		this.dialogFragment.doCancelClick();
	}

	public void showProgressiveDialog() {
		if (null == this.dialogFragment) {
			this.createDialogFragment(mActivity.getResources().getString(R.string.loading));
		}
		this.dialogFragment.show(this.mActivity.getSupportFragmentManager(), "loading indicator");
	}

}
