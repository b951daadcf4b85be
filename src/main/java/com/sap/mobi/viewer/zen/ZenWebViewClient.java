package com.sap.mobi.viewer.zen;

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

import java.util.Locale;

public class ZenWebViewClient extends HtmlWebViewClient {
    private String TAG = "ZenWebViewClient";
    private ZenViewerActivity zenViewerActivity;

    public ZenWebViewClient(ZenPopupDialogManager dialogManager, ZenViewerActivity zenViewerActivity) {
        super(dialogManager, zenViewerActivity);
        this.zenViewerActivity = zenViewerActivity;
    }
    // Calls a custom method of Zenviewer Instance on page finished loading
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Set after the superclass handling has run.
        this.zenViewerActivity.getZenViewer().setPageFinishedLoading(true);
        Log.i(TAG, "on Page Finished ().........");
    }
    

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {

        String alias = ((MobiContext) zenViewerActivity.getApplicationContext()).getAlias();
        // A stored alias answers the request with that alias's private key and certificate chain
        // from the key chain manager; an empty alias cancels it.
        if (!alias.isEmpty()) {
            KeyChainManager keyChainManager = (KeyChainManager) ServiceConnector.getInstance(zenViewerActivity, false)
                    .getKeyMainager();
            request.proceed(keyChainManager.getPrivateKey(alias),
                    keyChainManager.getCertificateChain(alias));
        } else {
            request.cancel();
        }
    }

    /**
     * Logs the error and shows its description in an alert dialog.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e(TAG, "Error: " + description);

        // The OK listener does nothing itself, and the dialog closes when the button is pressed.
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
        if (url.contains("sapbi://")) {
            Intent intent = new Intent(zenViewerActivity, HomeStartUpActivity.class);
            new ShowDialogBetweenActivities(zenViewerActivity).showProgressiveDialog();
            intent.setData(Uri.parse(url));
            zenViewerActivity.startActivity(intent);
            zenViewerActivity.finish();
            return true;
        } else if (url.toLowerCase(Locale.ENGLISH).contains(
                "OpenDocument".toLowerCase(Locale.ENGLISH))
                || url.toLowerCase(Locale.ENGLISH).contains(
                        "opendoc".toLowerCase(Locale.ENGLISH))) {
            // Matched case-insensitively anywhere in the URL; for example
            // ".../OpenDoc/openDocument.jsp?id=1" matches.
            zenViewerActivity.getZenViewer().sendOpenDocRequest(url);
            return true;
        } else {
            // Any other URL is re-sent as a POST with a one-byte body. Because every branch
            // returns true, the web view never loads a navigation on its own.
            byte[] emptyBytes = new byte[1];
            view.postUrl(url, emptyBytes);
            return true;
        }
    }

}
