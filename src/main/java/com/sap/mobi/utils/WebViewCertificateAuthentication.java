/*
 * Answers a WebView's request for a client certificate. installOrChooseCertificates opens the
 * system key chooser with this object as the callback, and the chosen alias comes back through
 * alias. That method loads the certificate chain and private key from KeyChain and either proceeds
 * with them or cancels the request.
 */
package com.sap.mobi.utils;

import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.support.v4.app.FragmentActivity;
import android.webkit.ClientCertRequest;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public class WebViewCertificateAuthentication implements KeyChainAliasCallback {
    private ClientCertRequest request;
    private FragmentActivity fragmentActivity;

    public WebViewCertificateAuthentication(ClientCertRequest request, FragmentActivity activity) {
        this.fragmentActivity = activity;
        this.request = request;

    }

    @Override
    public void alias(String alias) {
        // No key was chosen
        if (alias == null) {
            // Cancelling on every failure path tells the WebView to stop waiting for a
            // certificate.
            request.cancel();
            return;
        }

        try {
            // KeyChain calls alias on a background thread, where these blocking lookups are
            // allowed.
            X509Certificate[] certificates = KeyChain.getCertificateChain(fragmentActivity.getApplicationContext(), alias);
            PrivateKey privateKey = KeyChain.getPrivateKey(fragmentActivity.getApplicationContext(), alias);

            if (privateKey == null || certificates == null || certificates.length == 0) {

                request.cancel();
            } else {
                request.proceed(privateKey, certificates);
            }

        } catch (InterruptedException | KeyChainException e) {
           Arrays.toString(e.getStackTrace());
           request.cancel();
        }

    }

    /*
     * call this method on authentication
     */
    public void installOrChooseCertificates() {
        // Offers keys of the listed algorithm types; no issuer, host, port or preselected alias is
        // passed.
        KeyChain.choosePrivateKeyAlias(fragmentActivity, this,
                new String[]{"RSA", "EC", "AES",
                        "HmacSHA256", "HmacSHA384", "HmacSHA512"},
                null,
                null,
                -1,
                null);
    }

}
