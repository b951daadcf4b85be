package com.sap.mobi.viewer.hyperlink;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.sap.mobi.R;
import com.sap.mobi.utils.Utility;
import com.sap.mobi.viewer.HtmlWebViewClient;

/**
 * Custom Web View Client class for the hyperlink viewer
 * 
 */
public class HyperlinkWebViewClient extends HtmlWebViewClient {

	private HyperlinkViewerActivity hyperlinkActivity;
	private AuthDialog authDialog;
	private HttpAuthHandler authHandler = null;
	private String TAG = "HyperlinkViewer";

	/**
	 * Constructor
	 */
	public HyperlinkWebViewClient(
			final HyperlinkPopupDialogManager hyperlinkPopupDialogManager,
			final HyperlinkViewerActivity activity) {
		// The concrete activity is kept for the credential getters, while the inherited
		// viewerActivity supplies the fragment manager and resources.
		super(hyperlinkPopupDialogManager, activity);
		hyperlinkActivity = activity;
	}

	/**
	 * Close the dialog and send authenticate request
	 * 
	 */
	public void closeDialog() {
		// Only valid after onReceivedHttpAuthRequest has stored the dialog and the handler; before
		// that both fields are unset.
		authDialog.dismiss();
		// The credentials are read from the activity when this is called, so the activity must
		// already hold the entered username and password.
		authHandler.proceed(hyperlinkActivity.getUsername(),
				hyperlinkActivity.getPassword());
	}

	/**
	 * Called when the mobile viewer page finished loading.
	 * 
	 * @param view
	 *            the web view
	 * @param url
	 *            the webview URL
	 */
	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
	}

	/**
	 * Called when the mobile viewer page has an error.
	 * 
	 * @param view
	 *            the web view
	 * @param errorCode
	 *            the error code
	 * @param description
	 *            Description
	 * @param failingUrl
	 *            the Url of the failed URL
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(final WebView view, final int errorCode,
			final String description, final String failingUrl) {
		final AlertDialog alertDialog = dialogManager.getAlertDialog();
		alertDialog.setTitle("Error"); // Set Alert dialog title here
		alertDialog.setMessage(description); // Set alert dialog message here
		// The button listener does nothing, so pressing OK only dismisses the dialog.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			// Overriding the handle Click Event of Alert Dialog
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Posts the URL to the web view and returns whether the URL is handled by
	 * the custom client
	 * 
	 * @param view
	 *            View the web view
	 * @param url
	 *            the webview URL
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {
		// Post the URL with a body of a single zero byte
		final byte[] zeroChar = new byte[1];
		// Every followed link is sent as a POST whose body is a single zero byte.
		view.postUrl(url, zeroChar);
		return true;
	}

	/**
	 * Called when the http authentication has been received.
	 * 
	 * @param view
	 *            the web view
	 * @param handler
	 *            the authentication handler
	 * @param host
	 *            the host
	 * @param realm
	 *            the realm string
	 */
	@Override
	public void onReceivedHttpAuthRequest(final WebView view,
			final HttpAuthHandler handler, final String host, final String realm) {
		// The handler is kept so closeDialog can answer the request later; each new request
		// replaces the previous handler and dialog.
		authHandler = handler;
		authDialog = new AuthDialog(R.string.login, hyperlinkActivity,
				142);
		authDialog.show(viewerActivity.getFragmentManager(),
				viewerActivity.getResources().getString(R.string.basic_auth));
	}

	/**
	 * Gets called when the SSL error is being received
	 * 
	 * @param view
	 *            The webview to display the page
	 * @param handler
	 *            The handler for the error
	 * @param error
	 *            The object which has the error information
	 */
	@Override
	public void onReceivedSslError(final WebView view,
			final SslErrorHandler handler, final SslError error) {
		// The request is never continued on any SSL error; the error page text is built from the
		// primary error code only.
		handler.cancel();
		// Cancel the request and show an error page instead
		view.loadData(
				Utility.handleSSLError(error.getPrimaryError(), viewerActivity),
				"text/html; charset=utf-8", "utf-8");
	}
	
}
