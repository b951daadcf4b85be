/*
 * Shows a bundled HTML page from the app's assets in a WebView, with a loading spinner shown over
 * it while a page loads. onCreateView inflates the layout and attaches both clients. It then posts
 * a runnable that enables JavaScript, DOM storage and a database at the app's "mobimaster"
 * database path, swaps in a new chrome client and loads the page. The view client switches spinner
 * and WebView visibility on page start and finish. It keeps asset URLs in the WebView and sends
 * every other URL out through an ACTION_VIEW intent.
 */
package com.sap.mobi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.sap.mobi.R;

import java.util.regex.Pattern;

public class MakitFragment extends Fragment {

    private static final String MAKIT_URL = "file:///android_asset/www/main_column.html";
    /**
     * find() matches anywhere in the URL, so any URL containing "android_asset" counts as a local
     * page.
     */
    private static final Pattern sSiteUrlPattern = Pattern.compile("android_asset"); // local asset pages
    private WebView mWebView; // the WebView instance
    
    /**
     * The view which shows up while the WebView is loading
     */
    private View mLoadingSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tell the Activity that we have a menu to show
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup container,
        Bundle savedInstanceState) {
        
        // inflate a "content view" that includes the WebView, and also a Loading Spinner
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_webview_with_spinner, null);
        // Set explicitly because inflating with a null root drops the root's layout params from
        // the XML.
        contentView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
        	android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        mLoadingSpinner = contentView.findViewById(R.id.loading_spinner);  
        
        // get the WebView from the inflated
        mWebView = (WebView) contentView.findViewById(R.id.webview);  

        		mWebView.setWebChromeClient(mWebChromeClient);
        		mWebView.setWebViewClient(mWebViewClient);
    		
        // Runs later on the UI thread, so the settings and getActivity() are read at that time
        // rather than during onCreateView.
        mWebView.post(new Runnable() { 
			
			@Override
			public void run() {
				mWebView.getSettings().setJavaScriptEnabled(true);
	            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	            mWebView.getSettings().setDomStorageEnabled(true);
	            mWebView.getSettings().setDatabaseEnabled(true);
	            // creates the app's databases directory if it does not exist yet
	            getActivity().getApplicationContext().getDir("databases",0).getPath(); 
	            String databasePath = getActivity().getApplicationContext().getDatabasePath("mobimaster").getPath();
	            mWebView.getSettings().setDatabasePath(databasePath);
	            
	            // Replaces mWebChromeClient attached above. The new client overrides only the
	            // quota callback, raising the quota to 4*1024*1024 = 4,194,304 bytes.
	            mWebView.setWebChromeClient(new WebChromeClient() {
	                @Override
	                public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
	                    quotaUpdater.updateQuota(4*1024*1024);

	                }
	            });
	            // Loads the page as a POST whose body is a single zero byte, rather than through
	            // loadUrl.
	            mWebView.postUrl(MAKIT_URL, new byte[1]);
			}
		});
        
        return contentView;
    }
    
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        // Console messages from the page are ignored while this client is attached.
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceId) {
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants 4,194,304 bytes whenever the database quota is exceeded.
            quotaUpdater.updateQuota(4*1024*1024);

        }
    };

    private WebViewClient mWebViewClient = new WebViewClient() {
        /**
         * Show the WebView, and hide the Loading Spinner
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoadingSpinner.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }

        /**
         * Hide the WebView and show the LoadingSpinner
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoadingSpinner.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);  
        }

        /**
         * Load asset URLs in the WebView; open any other URL in an external viewer.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (sSiteUrlPattern.matcher(url).find()) {
                return false;
            } else {
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the error code and description to the user, then falls through to the default
            // handling.
            Toast.makeText(view.getContext(), "Error " + errorCode + ": " + description, Toast.LENGTH_LONG).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };
}
