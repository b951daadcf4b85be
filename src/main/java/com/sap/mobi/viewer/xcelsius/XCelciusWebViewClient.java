/*
 * Connects page navigation to XCViewerAPI. URLs starting with "xc-call" are not loaded; they go to
 * performFunctionCallFromJSWithURL to start command fetching. After each page finishes loading,
 * the action bar is hidden on Honeycomb phones and tablets, on the activity's UI thread.
 */
package com.sap.mobi.viewer.xcelsius;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sap.mobi.utils.UIUtility;

import java.util.Arrays;

public class XCelciusWebViewClient extends WebViewClient{ 
	private Activity activity = null;	
	private XCViewerAPI xcViewerAPI = null;	
	private String TAG;
	public XCelciusWebViewClient() {
	}
	
	/**
	 * The activity gives the context for the action bar and logging, and viewerAPI receives the
	 * intercepted command URLs.
	 */
	public XCelciusWebViewClient(Activity activity, XCViewerAPI viewerAPI) {
		this.activity = activity;
		xcViewerAPI = viewerAPI;
		TAG = XCUtility.getTAGName(activity.getPackageName(), this);
	}

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The action bar is changed through runOnUiThread so the work runs on the activity's UI
		// thread.
		activity.runOnUiThread(new Runnable(){
		    @Override
		    public void run() {
		    	try
		  		{
		    		//Hide the Action Bar under HC.
		    		if(UIUtility.isHoneycombTablet(activity.getApplicationContext()) || 
	    					UIUtility.isHoneycombMobile(activity.getApplicationContext())){
		    			
		    			ActionBar actionBar = activity.getActionBar();
		    			if(actionBar != null){
		    			  actionBar.hide();
		    			} 
	    			}
		    		
		  		}catch(Exception e){
		  				  XCUtility.log(Log.ERROR, TAG, Arrays.toString(e.getStackTrace()), activity);      
		  		} 
		    }
      });
	}
	
	public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap){
		super.onPageStarted(paramWebView,paramString, paramBitmap);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString){
		// Returning true keeps the WebView from navigating to the command URL, while false lets
		// every other URL load normally.
		if (paramString.startsWith("xc-call")) {
			xcViewerAPI.performFunctionCallFromJSWithURL(paramWebView, paramString);
			return true;
		} 
		return false;
	  }		
}
