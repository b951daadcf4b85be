/*
 * A FrameLayout that holds a page number, a report part id, a micro-chart flag and two ScreenParam
 * placements, one per orientation, and moves and resizes itself on every configuration change. The
 * chosen placement's fractional x, y, width and height are scaled by the current display size in
 * pixels, the box is shrunk by 10 and offset by 5. Nothing moves until the landscape placement is
 * set, and the portrait one must also be set before a switch to portrait.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.FrameLayout;

import com.sap.mobi.layout.ScreenParam;
import com.sap.mobi.logger.SDMLogger;

public class CustomFrameLayout extends FrameLayout {

	/**
	 * Stays 0 when the one-argument constructor is used.
	 */
	private int pageNo;
	private ScreenParam screenParamPortrait;
	private ScreenParam screenParamLandscape;
	private int reportPartId;
	private boolean containsMicroChart=false;
	private String TAG = "CustomFrameLayout";
	private SDMLogger sdmLogger;
	private Context context;

	public CustomFrameLayout(Context context) {

		super(context);
		this.context = context;

	}

	public CustomFrameLayout(Context context,int pageNo){

		super(context);
		this.pageNo = pageNo;
		this.context = context;

	}

	public int getPageNo() {

		return pageNo;

	}
	
	public int getReportPartId() {

		return reportPartId;

	}
	
	public ScreenParam getScreenParamPortrait() {

		return screenParamPortrait;
	}

	public ScreenParam getScreenParamLandscape() {

		return screenParamLandscape;

	}
	

	public boolean isContainsMicroChart() {
	
		return containsMicroChart;
	}

	

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		try {
			// Only the landscape placement is checked; a null portrait placement in portrait
			// throws, the catch logs it and the layout is left unchanged.
			if (screenParamLandscape != null) {

				int Width = context.getResources().getDisplayMetrics().widthPixels;
				int Height = context.getResources().getDisplayMetrics().heightPixels;
				
				// When the release string is exactly "3.1", 135 pixels are taken off the height
				// before scaling.
				if(Build.VERSION.RELEASE.equals("3.1"))
				Height = Height - 135;

				int height, width, X, Y;
				if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					X = (int) (screenParamLandscape.getX() * Width);
					Y = (int) (screenParamLandscape.getY() * Height);
					width = (int) (screenParamLandscape.getWidth() * Width);
					height = (int) (screenParamLandscape.getHeight() * Height);

				} else {
					X = (int) (screenParamPortrait.getX() * Width);
					Y = (int) (screenParamPortrait.getY() * Height);
					width = (int) (screenParamPortrait.getWidth() * Width);
					height = (int) (screenParamPortrait.getHeight() * Height);
				}
				
				// A 10-pixel shrink plus the 5-pixel shift below leaves a 5-pixel gap on every
				// side; for example, with width 1280 and fractions x 0.5 and width 0.25, X is 640
				// and width 320, so the view is 310 wide at x 645.
				width=width-10;
				height=height-10;
				android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						width, height);
				params.leftMargin = 5;
				params.topMargin = 5;
				params.rightMargin = 5;
				params.bottomMargin = 5;
				this.setLayoutParams(params);
				this.setX(X+5);
				this.setY(Y+5);
			}

		} catch (Exception e) {
			// The logger is only fetched when something fails.
			sdmLogger = SDMLogger.getInstance(context);
			sdmLogger.e(TAG, e.getLocalizedMessage());
		}

	}
	
	
	public void setContainsMicroChart(boolean containsMicroChart) {
	
		this.containsMicroChart = containsMicroChart;
	}

	public void setReportPartId(int reportPartId) {

		this.reportPartId = reportPartId;

	}
	
	public void setScreenParamLandscape(ScreenParam screenParamLandscape) {
		
		this.screenParamLandscape = screenParamLandscape;

	}

	public void setScreenParamPortrait(ScreenParam screenParamPortrait) {

		this.screenParamPortrait = screenParamPortrait;
	}
	

	
}
