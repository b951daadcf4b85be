package com.sap.mobi.viewer;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.UIUtility;

import java.util.Arrays;

/**
 * WebViewClient class listen for all document loading events in webview and
 * customize as per requirement This class should extend to customize the
 * WebViewClient implementation In this class overrides onPageStarted() to set
 * default properties for the webview, such as enabling DOM storage and
 * JavaScript.
 * 
 */

public class HtmlWebViewClient extends WebViewClient {
	private static final String TAG = "HtmlWebViewClient";
	protected HtmlViewerActivity viewerActivity;
	protected PopupDialogManager dialogManager;

	public HtmlWebViewClient(PopupDialogManager dialogManager,
			HtmlViewerActivity iActivity) {
		viewerActivity = iActivity; // activity
		this.dialogManager = dialogManager; // CustomeProgress Dialog manager
	}

	/**
	 * 
	 * @param view
	 *            : webview that is starting to load the page
	 * @param url
	 *            : The URL to be loaded
	 * @param favicon
	 *            : The favicon for this page if it already exists in the
	 *            database
	 * 
	 *            This Used for setting global properties of the webview
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		view.getSettings().setDomStorageEnabled(true);
		view.getSettings().setLoadsImagesAutomatically(true);
		view.getSettings().setMixedContentMode(
				WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		view.getSettings().setJavaScriptEnabled(true);
		viewerActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (UIUtility.isHoneycombTablet(viewerActivity
							.getApplicationContext())) {
						ActionBar bar = viewerActivity.getActionBar();
						if (bar != null) {
							bar.hide();
						}
					}
				} catch (Exception e) {
					MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(e.getStackTrace()));
				}
			}
		});
	}
}
