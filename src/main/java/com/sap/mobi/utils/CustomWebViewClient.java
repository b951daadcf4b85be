/*
 * Once a chart page has loaded, tells the page's script which page to show and whether the range
 * selector and legend are visible, then has it draw the chart.
 */
package com.sap.mobi.utils;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sap.mobi.ui.CustomProgressDialog;

public class CustomWebViewClient extends WebViewClient {
	private int pageNo = -1;
	private boolean isRangeSelectorVisible = false;
	private boolean isLegendVisible = false;
	private int contentId;
	private CustomProgressDialog mProgress;
	private boolean isTablet = true;
	long timestamp = 0;

	/**
	 * Sets isTablet from the caller and leaves pageNo at -1; the other two constructors keep
	 * isTablet true, so their pages always get the script.
	 */
	public CustomWebViewClient(int contentId, boolean isTablet,
			CustomProgressDialog dialog) {
		this.contentId = contentId;
		this.isTablet = isTablet;
		this.mProgress = dialog;

	}

	public CustomWebViewClient(int pageNo, CustomProgressDialog dialog) {
		this.pageNo = pageNo;
		this.mProgress = dialog;

	}

	public CustomWebViewClient(int pageNo, boolean isRangeSelectorVisible,
			boolean isLegendVisible, CustomProgressDialog progress) {
		this.pageNo = pageNo;
		this.isRangeSelectorVisible = isRangeSelectorVisible;
		this.isLegendVisible = isLegendVisible;
		this.mProgress = progress;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The script is sent as a javascript: URL through postUrl with a one-byte body. The
		// booleans print as true or false, e.g. setPageNo(2, false, true).
		if (isTablet) {
			// set the page and draw the chart now, or once the page has loaded
			view.postUrl(
					"javascript:"
							+ "try {"
							+ "setPageNo("
							+ pageNo
							+ ", "
							+ isRangeSelectorVisible
							+ ", "
							+ isLegendVisible
							+ "); "
							+ "makeChart();"
							+ "}"
							+ "catch(e)"
							+ "{"
							+ "window.onload = function(){setPageNo("
							+ pageNo
							+ ", "
							+ isRangeSelectorVisible
							+ ", "
							+ isLegendVisible
							+ "); makeChart();}" + "}",
					new byte[1]);
		}

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

	}

}
