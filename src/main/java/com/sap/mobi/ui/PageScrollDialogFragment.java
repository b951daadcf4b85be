/*
 * Shows a bottom-anchored seek bar dialog for picking a page. Before the dialog is created, the
 * caller sets the zero-based current page, the page count and an OnDismissListener. onCreateDialog
 * maps seek bar positions 0..count-1 onto the labels 1..count. When the thumb is released, the
 * position is stored with setPageNum, the dialog is dismissed and the listener is called, so the
 * caller can then read getPageNum.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

import java.util.Arrays;

public class PageScrollDialogFragment extends DialogFragment {
	/**
	 * Zero-based selected page. It starts from currentPageNumber when the dialog is built and
	 * changes only when the thumb is released.
	 */
	private SeekBar mPager_seekbar;
	private int mPageNum;
	private Context context;
	private LayoutInflater inflater;
	private String TAG = null;
	/**
	 * Zero-based. It defaults to the first page when no caller sets it.
	 */
	private int currentPageNumber = 0;
	/**
	 * Total pages. The seek bar maximum is this value minus one.
	 */
	private int maxNumberOfPages;
	private ContextThemeWrapper ctw;
	public PageScrollDialogFragment() {
	}
	public PageScrollDialogFragment(Context context) {
		this.context = context;
	}
	private OnDismissListener listener;
	SDMLogger logger;
	public static PageScrollDialogFragment newInstance(Context context) {
		return new PageScrollDialogFragment(context);
	}

	public int getCurrentPageNumber() {
		return currentPageNumber;
	}

	public int getMaxNumberOfPages() {
		return maxNumberOfPages;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstaceState) {

		TAG = getActivity().getPackageName() + "." + getClass().getName()
				+ " :::: ";
		logger = SDMLogger.getInstance(getActivity());
		logger.i(TAG, "PageScrollDialogFragment started");
		if (UIUtility.isGingerBread()) {
			ctw = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
		} else {
			ctw = new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Light_Dialog);
		}

		AlertDialog.Builder builder;
		if (UIUtility.isGingerBread()) {
			builder = new AlertDialog.Builder(ctw);
		} else {

			builder = new AlertDialog.Builder(ctw);
		}
		// Back-button cancel is allowed. Closing this way does not reach onStopTrackingTouch, so
		// neither mPageNum nor the listener is touched.
		builder.setCancelable(true);

		inflater = (LayoutInflater) ctw
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup vg = (ViewGroup) inflater.inflate(
				R.layout.mobi_action_item_seekbar, null);

		mPager_seekbar = (SeekBar) vg.findViewById(R.id.page_seekBar);
		mPageNum = getCurrentPageNumber();
		final TextView pageNumberText = (TextView) vg
				.findViewById(R.id.seekbar_page_number);
		pageNumberText.setText(this.getResources().getString(R.string.page));
		final int pageCount = getMaxNumberOfPages();
		// With 10 pages the maximum is 9, giving positions 0 to 9.
		mPager_seekbar.setMax(pageCount - 1);

		// The label shows the page string followed by a one-based position. For example, mPageNum
		// 3 with 10 pages gives "4/10".
		pageNumberText.setText(this.getResources().getString(R.string.page)
				+ " " + (mPageNum + 1) + "/" + pageCount);
		mPager_seekbar.setProgress(mPageNum);

		mPager_seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Position 0 and the general branch give the same text. Position 4 of 10
						// pages reads "5/10".
						if (progress == 0)
							pageNumberText
									.setText(PageScrollDialogFragment.this
											.getResources().getString(
													R.string.page)
											+ " 1/" + pageCount);
						else
							pageNumberText
									.setText(PageScrollDialogFragment.this
											.getResources().getString(
													R.string.page)
											+ " "
											+ (progress + 1)
											+ "/"
											+ pageCount);
					}

					// While the thumb is pressed, the label reads the page at the thumb's current
					// position.
					public void onStartTrackingTouch(SeekBar seekBar) {
						pageNumberText
								.setText(PageScrollDialogFragment.this
										.getResources().getString(
												R.string.page)
										+ " " + (seekBar.getProgress() + 1)
										+ "/" + pageCount);

					}

					// Releasing the thumb commits the choice. Any exception from these steps,
					// including one from the listener, is logged with its stack trace and not
					// rethrown.
					public void onStopTrackingTouch(SeekBar seekBar) {
						try { 

							// this is needed for setting the progress bar until
							// the page finished loading.
							seekBar.setSecondaryProgress(seekBar.getProgress());

							//setting the seekbar value as the page number
							setPageNum(seekBar.getProgress());
							// setPageNum has already run, so the listener reads the new page
							// through getPageNum.
							dismiss();
							listener.onDismiss();
						} catch (Exception e) {
							logger.e("MobiQuickAction.addActionItem()",
									Arrays.toString(e.getStackTrace()));

						}

					}

				});

		builder.setView(vg);
		final AlertDialog dlg = builder.create();
		Window window = dlg.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// Anchors the dialog to the bottom of the screen. Clearing FLAG_DIM_BEHIND leaves the
		// content behind it undimmed.
		wlp.gravity = Gravity.BOTTOM;
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);

		// An outside touch cancels the dialog without changing the page or calling the listener.
		dlg.setCanceledOnTouchOutside(true);
		return dlg;
	}

	public void setCurrentPageNumber(int currentPageNumber) {
		this.currentPageNumber = currentPageNumber;
	}

	public void setMaxNumberOfPages(int maxNumberOfPages) {
		this.maxNumberOfPages = maxNumberOfPages;
	}

	/**
	 * Get the current page number of mobi action bar.
	 * 
	 * @return current page number of the MobiActionBar
	 */
	public int getPageNum() {
		// Uses the logger assigned in onCreateDialog.
		logger.i("MobiQuickActions.getPageNum()","End...");
		return mPageNum;
	}

	public void setPageNum(int mPageNum) {
		logger.i("MobiQuickActions.setPageNum(int pageNum)","Start...");
		this.mPageNum = mPageNum;
		logger.i("MobiQuickActions.setPageNum(int pageNum)","End...");
	}

	public void setOnDismissListener(OnDismissListener listener) {
		this.listener = listener;
	}

	/**
	 * Called only from onStopTrackingTouch, after the page is stored and the dialog is dismissed.
	 */
	public interface OnDismissListener {

		void onDismiss();

	}
}
