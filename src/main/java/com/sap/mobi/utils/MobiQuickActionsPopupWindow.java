package com.sap.mobi.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sap.mobi.logger.SDMLogger;

/**
 * This class makes it easier to display a popupwindow. Subclasses can hook
 * into {@link #onPreShow()} and call {@link #preShow()} before showing it.
 */

public class MobiQuickActionsPopupWindow {
	protected View contentView;
	protected PopupWindow popupWindow;
	protected Context context;
	protected WindowManager windowManager;
	protected Drawable backgroundDrawable = null;
	private boolean bIsDismissed = true;
	private SDMLogger sdmLogger = null;
	private String TAG;

	/**
	 * Create a PopupWindow to display the QuickActionsView only.
	 */
	public MobiQuickActionsPopupWindow(Context context) {
		this.context = context;

		popupWindow = new PopupWindow(context);
		// The flag starts as false here, so the first dismiss() call closes the window. preShow()
		// sets it back to false before each later show.
		bIsDismissed = false;

		/**
		 * Intercept the key,touch events and detect them. so that we close the
		 * popup when clicked outside.
		 */
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {


				// ACTION_OUTSIDE only arrives because preShow() makes the window
				// outside-touchable. Closing it here bypasses dismiss(), so bIsDismissed stays
				// false.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

					popupWindow.dismiss();
					return true;
				}

				return false;
			}
		});


		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		
		TAG = context.getPackageName() +"."+ this.getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(this.context);
		sdmLogger.i(TAG, "MobiQuickActionsPopupWindow");
	}

	/**
	 * Hook called by preShow() before the popup window is configured.
	 */
	protected void onPreShow() {

	}

	/**
	 * Pre show call before the popup shows. Inheriting classes should call this
	 * before they do anything else.
	 */
	protected void preShow() {
		sdmLogger.i("MobiQuickActionsPopupWindow.preShow()", "Start...");
		bIsDismissed = false;
		// setContentView must have been called before showing; otherwise this throws.
		if (null == contentView) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}
		// The hook runs before the background is chosen, so a subclass can still set
		// backgroundDrawable here.
		onPreShow();

		// A non-null background is always set. An empty BitmapDrawable stands in when none was
		// given, because outside-touch dismissal depends on the window having a background.
		if (null == backgroundDrawable) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(backgroundDrawable);
		}

		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(contentView);
		sdmLogger.i("MobiQuickActionsPopupWindow.preShow()", "End...");
	}

	/**
	 * Dismiss the popup window.
	 */
	public void dismiss() {
		sdmLogger.i("MobiQuickActionsPopupWindow.dismiss()", "Start...");
		if (!bIsDismissed) {
			bIsDismissed = true;
			popupWindow.dismiss();
		}
		sdmLogger.i("MobiQuickActionsPopupWindow.dismiss()", "End...");
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	protected void onDismiss() {

	}

	/**
	 * Sets the background drawable of the popup window
	 * 
	 * @param backgroundDrawable
	 *            Drawable to use for popup window background
	 */
	public void setBackgroundDrawable(Drawable backgroundDrawable) {
		sdmLogger.i("MobiQuickActionsPopupWindow.setBackgroundDrawable()", "Start...");
		this.backgroundDrawable = backgroundDrawable;
		sdmLogger.i("MobiQuickActionsPopupWindow.setBackgroundDrawable()", "End...");
	}

	/**
	 * Set up the root ViewGroup and its view contents
	 * 
	 * @param layoutResID
	 *            Layout resource id associated with the ViewGroup to use for
	 *            the popup window and its contents
	 */
	public void setContentView(int layoutResID) {
		sdmLogger.i("MobiQuickActionsPopupWindow.setContentView(int layoutResID)", "Start...");
		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with no parent means the layout root's own layout params are not applied. The
		// popup size comes from the WRAP_CONTENT set in preShow().
		setContentView(inflator.inflate(layoutResID, null));
		sdmLogger.i("MobiQuickActionsPopupWindow.setContentView(int layoutResID)", "End...");
	}

	/**
	 * Set up the root ViewGroup and its view contents
	 * 
	 * @param root
	 *            ViewGroup to use for the popup window and its contents
	 */
	public void setContentView(View root) {
		sdmLogger.i("MobiQuickActionsPopupWindow.setContentView(View root)", "Start...");
		// The view is kept so that preShow() can apply it again and can tell whether one was set.
		contentView = root;

		popupWindow.setContentView(root);
		sdmLogger.i("MobiQuickActionsPopupWindow.setContentView(View root)", "End...");
	}

	/**
	 * Set on dismiss listener for the popup window.
	 * 
	 * @param listener
	 *            listener invoked when the popup window is dismissed.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		sdmLogger.i("MobiQuickActionsPopupWindow.setOnDismissListener()", "Start...");
		popupWindow.setOnDismissListener(listener);
		sdmLogger.i("MobiQuickActionsPopupWindow.setOnDismissListener()", "End...");
	}
}
