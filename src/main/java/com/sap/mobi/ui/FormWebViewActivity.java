/*
 * Activity that hosts a WebView for form-based login, with the start URL and import flag read from
 * the "formurl" and "isimport" extras. After every page finishes, the client asks the page to
 * serialize its DOM into the "HTMLOUT" bridge. parseForsuccess then starts a form-based login
 * thread, or stores the cookie and starts the import task, or shows a toast on failure. DOMAIN
 * links the two steps: it holds the URL of the last finished page, whose cookie is read. Without
 * extras only the layout is shown and no request is made.
 */
package com.sap.mobi.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sap.mobi.R;
import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseLoginHandler;
import com.sap.mobi.connections.BaseLoginThread;
import com.sap.mobi.connections.ConnectionFactory;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;
import java.util.List;

public class FormWebViewActivity extends FragmentActivity {
    
    /**
     * Static list shared by all instances, refilled with one cookie string before each
     * MobiContext.setCookies call.
     */
    private static List<String> cookiesList = new ArrayList<String>();
    private BaseLoginHandler loginhandler = null;
    private BaseLoginThread loginThread = null;
    /**
     * Gives the anonymous and inner classes a direct reference to this activity when creating the
     * import task.
     */
    private final FragmentActivity fragmentActivity = this;
    
    private String TAG = "WebviewActivity";
    
    private SDMLogger sdmLogger;
    
    private WebView mWebView;
    private String webString = "";
    private String DOMAIN = "";
    private boolean isImport;
    private ImportConnectionActivity.CorpReqSenderAsyncTask task;
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        if (UIUtility.isHoneycombTablet(getApplicationContext())) {
            setTheme(android.R.style.Theme_Holo_Light);
        }
        setContentView(R.layout.form_auth);
        
        Bundle extras = getIntent().getExtras();
        // The logger, the WebView setup and the first request all depend on extras being present.
        if (extras != null) {
            String url = extras.getString("formurl");
            isImport = extras.getBoolean("isimport", false);
            sdmLogger = SDMLogger.getInstance(this);
            sdmLogger.i(TAG, "FormWebViewActivity started");
            mWebView = (WebView) findViewById(R.id.webView1);
            mWebView.getSettings().setJavaScriptEnabled(true);
            
            mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            mWebView.setWebViewClient(new MyWebViewClient());
            // The body is a single zero byte, so the first request is sent as a POST.
            mWebView.postUrl(url, new byte[1]);
            
            mWebView.setWebChromeClient(new WebChromeClient() {
                
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Chrome progress runs 0 to 100 and setProgress takes 0 to 10000; for example
                    // 30 becomes 3000.
                    FormWebViewActivity.this.setProgress(progress * 100);
                }
            });
        }
    }  
    
    private class MyWebViewClient extends WebViewClient {
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DOMAIN = url;

            // Requests serialization of every finished page through the bridge, not only selected
            // URLs.
            view.postUrl("javascript:window.HTMLOUT.showHTML((new XMLSerializer()).serializeToString(document));", new byte[1]);
            
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            // Navigations are sent again as POSTs with the same one-byte body inside this WebView.
            view.postUrl(url, new byte[1]);
            return true;
        }
    }
    
    class MyJavaScriptInterface {
        
        @SuppressWarnings("unused")
        public void showHTML(String html) {
            webString = html;
            
            parseForsuccess(webString);
            
        }
    }
    
    /**
     * Checks the page text in order: a success result, then an import page containing "Mobile",
     * then any text containing "failure". A page matching none of them does nothing.
     */
    private void parseForsuccess(String webString) {
        
        // Plain substring check: Result and status="success" must be separated by exactly one
        // space.
        if (webString.contains("Result status=\"success\"")) {
            CustomProgressDialogFragment f = (CustomProgressDialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("login");
            if (f != null) {
                f.dismiss();
            }
            String cookie =CookieManager.getInstance().getCookie(DOMAIN) ;
            cookiesList.clear();
            cookiesList.add(cookie);
            ((MobiContext) getApplicationContext()).setCookies(cookiesList);
            ((MobiContext) getApplicationContext()).setFormAuthentication(true);
            CookieSyncManager cookieManager = CookieSyncManager.getInstance();
            cookieManager.sync();
            // Requires a connection in MobiContext; if getConnDtl() returns null, this line
            // throws.
            loginhandler = ConnectionFactory.createLoginHandler(((MobiContext) getApplicationContext())
                    .getConnDtl().getType(), ((MobiContext) getApplicationContext())
                    .getConTypeMetaData(), this);
            loginThread = ConnectionFactory.createLoginExecutor(((MobiContext) getApplicationContext())
                    .getConnDtl().getType(), ((MobiContext) getApplicationContext())
                    .getConTypeMetaData(), this, loginhandler);
            loginThread.setFormBased(true).setLoginRequired(true);
            loginThread.start();
            
            try {
                // Waits at most 200 ms; the handler is attached to the thread whether or not it
                // has finished.
                loginThread.join(200);
            } catch (InterruptedException e) {
                sdmLogger.e(TAG, e.getLocalizedMessage());
            }
            loginhandler.setCurrentThreadToHandler(loginThread);
            
        } else if (isImport && webString.contains("Mobile")) {
            String cookie = CookieManager.getInstance().getCookie(DOMAIN);
            cookiesList.clear();
            cookiesList.add(cookie);
            ((MobiContext) getApplicationContext()).setCookies(cookiesList);
            CookieSyncManager cookieManager = CookieSyncManager.getInstance();
            cookieManager.sync();
            // finish() only schedules the end of the activity, so the task below still starts with
            // this activity as its context.
            finish();
            
            if (task != null) {
                task.cancel(true);
            }
            task = new ImportConnectionActivity.CorpReqSenderAsyncTask(fragmentActivity, 1);
            task.execute();
            
            
        } else if (webString.contains("failure")) {
            // Any page text containing "failure" shows the cert_auth_cancelled message and logs an
            // error; the activity stays open.
            Toast.makeText(this, getResources().getString(R.string.cert_auth_cancelled),
                Toast.LENGTH_SHORT).show();
            sdmLogger.e(TAG, "Failure web view Form Authentication");
        }
        
    }
    
    /**
     * Outside import, back also clears the selected connection in MobiContext before the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!isImport) {
            ((MobiContext) getApplicationContext()).setConnDtl(null);
        }
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        finish();
    }
    
}
