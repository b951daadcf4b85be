/*
 * Sizes and places the embedded map as fractions of the screen, with separate width, height and
 * x/y fractions for portrait and landscape set from outside through the setters.
 * onConfigurationChanged multiplies the fractions for the new orientation by the display size and
 * applies the result to the parent FrameLayout. On a Honeycomb tablet in mobile design it also
 * moves that parent and pins any ImageView child to the parent's top-right corner.
 * enterToFullScreen instead stretches the parent and the view to the full display width. The
 * layout methods call getView(), so they need the view to exist and its parent to be a
 * FrameLayout.
 */
package com.sap.mobi.geo;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.sap.mobi.utils.UIUtility;

@SuppressWarnings("deprecation")
public class GeoMapFragment extends GeoMapHostFragment implements
		View.OnTouchListener, ViewSwitcher.ViewFactory {
	private int repPartID;
	/**
	 * Fractions of the display size, not pixels; each is multiplied by a display dimension and
	 * truncated to int, so the default 0 yields a zero-size box. Example: landScapeWidth 0.5 on a
	 * 1280 px wide display gives 640 px.
	 */
	private float portraitWidth = 0;
	private float portraitHeight = 0;
	private float landScapeWidth = 0;
	private float landScapeHeight = 0;

	/**
	 * Offsets as fractions of the display, used only in the Honeycomb tablet mobile-design branch,
	 * where 5 px is added after scaling.
	 */
	private float xPortrait = 0;
	private float yPortrait = 0;
	private float xLandscape = 0;
	private float yLandscape = 0;

	private boolean isFullScreen;
	private boolean isMobileDesign;

	/**
	 * Raised above the map in onViewCreated, so it has to be set before the view is created.
	 */
	private ImageView actionView;

	@Override
	protected Class<? extends Activity> getActivityClass() {
		return GeoMapActivity.class;
	}

	public ImageView getActionView() {
		return actionView;
	}

	public float getLandScapeHeight() {
		return landScapeHeight;
	}

	public float getLandScapeWidth() {
		return landScapeWidth;
	}

	public float getPortraitHeight() {
		return portraitHeight;
	}

	public float getPortraitWidth() {
		return portraitWidth;
	}

	public int getRepPartID() {
		return repPartID;
	}

	public float getxLandscape() {
		return xLandscape;
	}

	public float getxPortrait() {
		return xPortrait;
	}

	public float getyLandscape() {
		return yLandscape;
	}

	public float getyPortrait() {
		return yPortrait;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public boolean isMobileDesign() {
		return isMobileDesign;
	}

	public void enterToFullScreen() {
		DisplayMetrics displayMetrics = getView().getContext().getResources()
				.getDisplayMetrics();

		int width = displayMetrics.widthPixels;
		// Height is the device display height plus 32 times the value from getDeviceDensityDPI,
		// cast to int after the multiplication.
		int height = UIUtility.getDeviceDisplayHeight(getView().getContext(),
				isMobileDesign)
				+ (int) (UIUtility.getDeviceDensityDPI(getView().getContext()) * 32.0);
		FrameLayout layout = (FrameLayout) getView().getParent();
		// The parent is pinned 5 px from the top-left and given the same size as the view; if the
		// view has no parent, only the view itself is resized.
		int psdx = 5;
		int psdy = 5;
		if (layout != null) {
			layout.setX(psdx);
			layout.setY(psdy);
			LayoutParams lp = new LayoutParams(width, height);
			layout.setLayoutParams(lp);
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				height);
		getView().setLayoutParams(params);
	}

	@Override
	public View makeView() {
		return null;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only a Honeycomb tablet in mobile design gets repositioning and corner-icon placement;
		// every other device only has its parent resized.
		if (UIUtility.isHoneycombTablet(getView().getContext()) && isMobileDesign) {
			int width = UIUtility.getDeviceDisplayWidth(getActivity()
					.getApplicationContext());
			int height = UIUtility.getDeviceDisplayHeight(getActivity(), true);

			// Full screen adds the same 32-times-density strip that enterToFullScreen adds.
			if (isFullScreen) {
				height += (int) (UIUtility.getDeviceDensityDPI(getActivity()) * 32.0);
			}
			LayoutParams params = null;
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				FrameLayout layout = (FrameLayout) getView().getParent();
				int psdx = (int) (xLandscape * width);
				int psdy = (int) (yLandscape * height);
				// Landscape fractions drive both position and size here despite the local names.
				// Example: xLandscape 0.1 on a 1280 px width gives psdx 128, moved to 133 after
				// the 5 px margin.
				int portraitW = (int) (landScapeWidth * width);
				int portraitH = (int) (landScapeHeight * height);
				if (layout != null) {
					psdx += 5;
					layout.setX(psdx);
					psdy += 5;
					layout.setY(psdy);
					LayoutParams lp = new LayoutParams(portraitW, portraitH);
					layout.setLayoutParams(lp);
				}
				params = new LayoutParams(portraitW, portraitH);
				// With no parent the method returns here, so the view keeps its old layout params.
				if (layout == null)
					return;
				int count = layout.getChildCount();
				for (int i = 0; i < count; i++) {
					// Children are matched by class-name substring, so any ImageView subclass also
					// counts.
					String clazz = layout.getChildAt(i).getClass().getName();
					if (clazz.contains("ImageView")) {
						android.widget.FrameLayout.LayoutParams paramsImage = new android.widget.FrameLayout.LayoutParams(
								32, 32);
						// A 32 px icon with left margin of the width minus 37 ends 5 px short of
						// the right edge; for a 600 px wide box the margin is 563 and the icon
						// spans 563 to 595.
						paramsImage.leftMargin = portraitW - 37;
						paramsImage.topMargin = 6;
						layout.getChildAt(i).setLayoutParams(paramsImage);

					}
				}

			} else {
				FrameLayout layout = (FrameLayout) getView().getParent();
				int psdx = (int) (xPortrait * width);
				int psdy = (int) (yPortrait * height);
				int portraitW = (int) (portraitWidth * width);
				int portraitH = (int) (portraitHeight * height);
				if (layout != null) {
					psdx += 5;
					layout.setX(psdx);
					psdy += 5;
					layout.setY(psdy);
					LayoutParams lp = new LayoutParams(portraitW, portraitH);
					layout.setLayoutParams(lp);
				}
				params = new LayoutParams(portraitW, portraitH);
				if (layout != null) {
					int count = layout.getChildCount();
					for (int i = 0; i < count; i++) {
						String clazz = layout.getChildAt(i).getClass()
								.getName();
						if (clazz.contains("ImageView")) {
							android.widget.FrameLayout.LayoutParams paramsImage = new android.widget.FrameLayout.LayoutParams(
									32, 32);
							paramsImage.leftMargin = portraitW - 37;
							paramsImage.topMargin = 6;
							layout.getChildAt(i).setLayoutParams(paramsImage);

						}
					}
				}
			}

			// params is non-null here because both orientation branches assign it before reaching
			// this line.
			getView().setLayoutParams(params);

		} else {
			DisplayMetrics displayMetrics = getView().getContext()
					.getResources().getDisplayMetrics();

			int width = displayMetrics.widthPixels;
			// This branch uses the raw pixel width from DisplayMetrics but UIUtility's height, and
			// adds no full-screen strip.
			int height = UIUtility.getDeviceDisplayHeight(getView().getContext(), isMobileDesign);
			LayoutParams params = null;

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				int landScapeW = (int) (landScapeWidth * width);
				int landScapeH = (int) (landScapeHeight * height);
				boolean isSupportedForMobileDevices = UIUtility
						.isTheDeviceAICSMobilePhone(getView().getContext());

				FrameLayout layout = ((FrameLayout) getView().getParent());

				// Both non-null cases build the same params; only the parent is resized, and its
				// position is left as is.
				if (layout == null) {
					return;
				} else if (UIUtility.isHoneycombTablet(getView().getContext())) {
					params = new LayoutParams(landScapeW, landScapeH);

				} else {
					params = new LayoutParams(landScapeW, landScapeH);
				}

			} else {
				int potraitW = (int) (portraitWidth * width);
				int potraitH = (int) (portraitHeight * height);
				boolean isSupportedForMobileDevices = UIUtility
						.isTheDeviceAICSMobilePhone(getView().getContext());

				FrameLayout layout = ((FrameLayout) getView().getParent());

				if (layout == null) {
					return;
				} else if (UIUtility.isHoneycombTablet(getView().getContext())) {
					params = new LayoutParams(potraitW, potraitH);

				} else {
					params = new LayoutParams(potraitW, potraitH);
				}
			}
			// The parent is fetched again; it is non-null because both branches return when it is
			// null.
			FrameLayout layout = ((FrameLayout) getView().getParent());
			layout.setLayoutParams(params);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Returning true consumes every touch delivered to this listener.
		return true;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Brings the action icon in front of sibling views only if it was set before the view was
		// created.
		if (actionView != null) {
			actionView.bringToFront();
		}
	}

	public void setActionView(ImageView actionView) {
		this.actionView = actionView;
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	public void setLandScapeHeight(float landScapeHeight) {
		this.landScapeHeight = landScapeHeight;
	}

	public void setLandScapeWidth(float landScapeWidth) {
		this.landScapeWidth = landScapeWidth;
	}

	public void setMobileDesign(boolean isMobileDesign) {
		this.isMobileDesign = isMobileDesign;
	}

	public void setPortraitHeight(float portraitHeight) {
		this.portraitHeight = portraitHeight;
	}

	public void setPortraitWidth(float portraitWidth) {
		this.portraitWidth = portraitWidth;
	}

	public void setRepPartID(int repPartID) {
		this.repPartID = repPartID;
	}

	public void setxLandscape(float xLandscape) {
		this.xLandscape = xLandscape;
	}

	public void setxPortrait(float xPortrait) {
		this.xPortrait = xPortrait;
	}

	public void setyLandscape(float yLandscape) {
		this.yLandscape = yLandscape;
	}

	public void setyPortrait(float yPortrait) {
		this.yPortrait = yPortrait;
	}
}
