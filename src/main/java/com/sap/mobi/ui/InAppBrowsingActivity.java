/*
 * Loads the URL from the "inapp_browsing_url" extra into a JavaScript-enabled WebView and shows it
 * as the action bar title. Both the first load and every followed link are sent as a POST with a
 * one-byte body. A progress dialog stays up until loading reaches 100, and the home button acts as
 * back.
 */
package com.sap.mobi.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sap.mobi.R;
import com.sap.mobi.utils.UIUtility;

/**
 * Activity class to handle In-App Browsing.
 * Mobi opens the url specified inside this Activity.
 * 
 */
public class InAppBrowsingActivity extends FragmentActivity {
	private String TAG = "InAppBrowsingActivity";
	private WebView webView;
	private String openUrl = "";
	/**
	 * Handles the home item as back, then returns the item unchanged for the default handling.
	 */
	public MenuItem actionBarMenuItems(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			break;
		default:
			break;
		}

		return item;
	}

	/**
	 * Sets up the web view and loads the url passed in the intent.
	 * 
	 * @param savedInstanceState
	 *            contains the data it most recently supplied in
	 *            onSaveInstanceState(Bundle), else it is null.
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UIUtility.isHoneycombTablet(getApplicationContext())) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		setContentView(R.layout.inappbrowsing);
		webView = (WebView) findViewById(R.id.inmobi_browisng);
		openUrl = getIntent().getStringExtra("inapp_browsing_url");
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(openUrl);
		actionBar.setDisplayHomeAsUpEnabled(true);
		final ShowDialogBetweenActivities progressHelper = new ShowDialogBetweenActivities(this);
		progressHelper.showProgressiveDialog();
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels the WebView's own GET navigation, so only this POST
				// loads.
				view.postUrl(url, new byte[1]);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if(progress == 100) {
					progressHelper.dismissProgressDialog();
				}
				// Window progress runs from 0 to 10000, so page progress 100 becomes 10000.
				InAppBrowsingActivity.this.setProgress(progress * 100);
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.postUrl(openUrl, new byte[1]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(actionBarMenuItems(item));
	}

}
