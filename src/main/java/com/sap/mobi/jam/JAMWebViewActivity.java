package com.sap.mobi.jam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sap.mobi.R;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

/**
 * Public class JAMWebviewActivity.
 */
public class JAMWebViewActivity extends FragmentActivity {

      private String TAG = "JAMWebviewActivity";
      private WebView mWebView;
      private Intent intent;
      private SDMLogger sdmLogger;
      
      @Override
      public void onBackPressed() {
            super.onBackPressed();
            JAMWebViewActivity.this.finish();
      }

      /*
       * (non-Javadoc)
       * 
       * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
       */
      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            sdmLogger = SDMLogger.getInstance(this);
            sdmLogger.i(TAG, "JamWebViewActivity ...");
            // requestFeature must run before setContentView, or the window throws.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            if (UIUtility.isHoneycombTablet(getApplicationContext())) {
              this.setTheme(android.R.style.Theme_Holo_Light);
            }
            setContentView(R.layout.jam_webview);

            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            CookieSyncManager.createInstance(this);
            CookieManager cm = CookieManager.getInstance();
            cm.removeAllCookie();

            intent = getIntent();
            if (intent != null) {
                  // getExtras() is expected to be non-null here; each branch of
                  // JAMHelper.invokeOAuthAuthorization that starts this activity puts this extra.
                  String OAuthURL = (String) (intent.getExtras().get("OAuthURL"));
                  mWebView = (WebView) (findViewById(R.id.webview));
                  mWebView.getSettings().setJavaScriptEnabled(true);
                  mWebView.getSettings().setCacheMode(
                        WebSettings.LOAD_DEFAULT);
                  mWebView.getSettings().setBuiltInZoomControls(true);

                  final ProgressDialog progressDialog = new ProgressDialog(this);
                  progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                  progressDialog.setMessage(getResources().getString(R.string.wait));
                  progressDialog.setCancelable(false);
                  
                  mWebView.setWebChromeClient(new WebChromeClient() {
                        
                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                              // Runs on each progress step, so the dialog reappears for every page
                              // load and closes when progress reaches 100. Calling setProgress(0)
                              // and then incrementProgressBy sets the value to exactly progress.
                              progressDialog.show();
                              progressDialog.setProgress(0);
                              progressDialog.incrementProgressBy(progress);
                              if (progress == 100 && progressDialog.isShowing())
                                    progressDialog.dismiss();
                        }

                  });

                  mWebView.setWebViewClient(new WebViewClient() {
                        
                        @Override
                        public void onPageFinished(WebView view, String url) {
                              super.onPageFinished(view, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                              if (url.contains("sapbi://ready")) {
                                    Uri uri = Uri.parse(url);
                                    String token = uri.getQueryParameter("oauth_verifier");
                                    // The launching intent is reused as the result, so it still
                                    // carries OAuthURL as well.
                                    intent.putExtra("oauth_verifier", token);
                                    JAMWebViewActivity.this.setResult(Activity.RESULT_OK, intent);
                                    // Detaching the chrome client stops later progress callbacks
                                    // from reopening the dialog while the activity finishes.
                                    view.setWebChromeClient(null);
                                    progressDialog.dismiss();
                                    JAMWebViewActivity.this.finish();
                                    return true;
                              } else {
                                    return false;
                              }
                        }
                  });

                  byte[] postData = new byte[1];
                  // postUrl sends the authorize request as a POST with a one-byte body instead of
                  // a GET.
                  mWebView.postUrl(OAuthURL, postData);
            }
      }

      /*
       * (non-Javadoc)
       * 
       * @see android.app.Activity#onDestroy()
       */
      @Override
      protected void onDestroy() {
            super.onDestroy();
            JAMWebViewActivity.this.finish();
      }
}
