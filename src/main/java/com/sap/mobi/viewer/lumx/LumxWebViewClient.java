/*
 * Web view client for the viewer screen. It tells the viewer when a page has finished loading, and
 * it answers client-certificate requests with the key and chain stored under the context's alias.
 * Load errors are shown in the dialog manager's alert. Navigation is routed three ways: to the
 * start-up activity, to the viewer's open-document handler, or back into the same view.
 */
package com.sap.mobi.viewer.lumx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.WebView;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.ui.HomeStartUpActivity;
import com.sap.mobi.ui.ShowDialogBetweenActivities;
import com.sap.mobi.utils.KeyChainManager;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.viewer.HtmlWebViewClient;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Locale;

@SuppressLint("NewApi")
public class LumxWebViewClient extends HtmlWebViewClient {

	private String TAG = "LumxWebViewClient";
	private LumxViewerActivity lumxViewerActivity;
	
	public LumxWebViewClient(LumxPopupDialogManager dialogManager,LumxViewerActivity lumxViewerActivity) {
		super(dialogManager,lumxViewerActivity);
		this.lumxViewerActivity = lumxViewerActivity;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// This flag on the viewer is set once any page finishes, after the base class has run.
		lumxViewerActivity.getLumxViewer().setPageFinishedLoading(true);
		Log.i(TAG,"on Page Finished ().........");
	}
	
	@Override
	public void onReceivedClientCertRequest(WebView view,
			ClientCertRequest request) {
		String Alias=((MobiContext) lumxViewerActivity.getApplicationContext()).getAlias();
    	// An empty alias cancels the request, so the server sees no certificate. Otherwise the
    	// private key and chain for that alias come from the connector's key manager.
    	if (!Alias.isEmpty()){
    		PrivateKey privateKeyArr = ((KeyChainManager)ServiceConnector.getInstance(lumxViewerActivity, false).getKeyMainager()).
    				getPrivateKey(Alias);
    			X509Certificate[] certChainArr=((KeyChainManager)ServiceConnector.getInstance(lumxViewerActivity, false).getKeyMainager()).
    				getCertificateChain(Alias);
			
            request.proceed(privateKeyArr, certChainArr);
    	}
    	else {
    		request.cancel();
    	}
	}
	
	@Override
	public void	onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		Log.e(TAG, "Error: "+description);
		// The alert is reused from the dialog manager, and its OK button only dismisses it.
		AlertDialog alertDialog = dialogManager.getAlertDialog();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(description);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
		alertDialog.show();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i(TAG, "url to be loaded" + url);
		
		// A URL containing this scheme is handed to HomeStartUpActivity as intent data behind a
		// progress dialog, and this activity finishes.
		if (url.contains("sapbi://")) {
			Intent callMainActIntent = new Intent(
					lumxViewerActivity,
					HomeStartUpActivity.class);
			ShowDialogBetweenActivities waitDlg = new ShowDialogBetweenActivities(
					lumxViewerActivity); 
			waitDlg.showProgressiveDialog();
			callMainActIntent.setData(Uri.parse(url));
			lumxViewerActivity.startActivity(callMainActIntent);
			lumxViewerActivity.finish();
			return true;
		} else if( url.toLowerCase(Locale.ENGLISH).contains("OpenDocument".toLowerCase(Locale.ENGLISH)) || url.toLowerCase(Locale.ENGLISH).contains("opendoc".toLowerCase(Locale.ENGLISH))){
			
			// The matching is case-insensitive, so "openDoc" or "OPENDOCUMENT" anywhere in the URL
			// is sent to the viewer rather than loaded.
			lumxViewerActivity.getLumxViewer().sendOpenDocRequest(url);
			return true;
		}
		else {

			// Every other URL is loaded in the same view as a POST with a one-byte body. Returning
			// true keeps the default load from also running.
			view.postUrl(url, new byte[1]);
			return true;

		}
	}

}
