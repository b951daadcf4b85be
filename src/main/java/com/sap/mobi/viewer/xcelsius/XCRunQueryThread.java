/*
 * Runs one dashboard query command on a background thread and reports the result back to the page
 * as JavaScript calls made through the viewer API. The constructor takes the command id and the
 * parameter array from the command list. run() reads up to four positional parameters: the target
 * URL, a header list, the request body and the data source name. If the "work_offline" preference
 * is on and online running is not forced, the result comes from the viewer API's offline cache.
 * Otherwise the body is POSTed to the URL, and a 200 reply goes to the JavaScript success callback
 * and cache writer; any other status or any exception calls the failure callback with the command
 * id.
 */
package com.sap.mobi.viewer.xcelsius;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.providers.MobiDbUtility;
import com.sap.mobi.utils.ServiceConnector;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class XCRunQueryThread extends Thread {
	
	/**
	 * TAG is static, so each new instance's constructor overwrites the one value shared by all
	 * instances.
	 */
	private static String TAG;
	String commandId;
	JSONArray queryParams;
	XCViewerAPI viewerApi;
	WebView webView;
	Context context;

	/**
	 * When true, the query goes to the network even while the work_offline preference is on.
	 */
	Boolean forceOnline;
	

	/**
	 * commandArray must hold a String at index 1 and a JSONArray at index 2; index 0 is not read,
	 * and wrong types throw ClassCastException here in the constructor rather than inside run().
	 */
	public XCRunQueryThread(ArrayList commandArray, WebView webView,XCViewerAPI api, Boolean runOnline) {
		this.commandId = (String) commandArray.get(1);
		this.queryParams = (JSONArray) commandArray.get(2);
		this.webView = webView;
		this.viewerApi = api;
		this.forceOnline = runOnline;
		TAG	= XCUtility.getTAGName(webView.getContext().getPackageName(), this);
		context = this.webView.getContext().getApplicationContext();
	}

	private void callBackFunction(final String url) {
		this.viewerApi.queryCallBack(url);
	}

	/**
	 * Both strings are escaped with stringEncode so that backslashes, quotes and line breaks
	 * cannot end the single-quoted JavaScript literals early, e.g. a response of it's is embedded
	 * as it\'s. The value returned by the success callback is passed to writeToCache together with
	 * the escaped request and response.
	 */
	private void onResponseReceived(String responseResult, String requestResult) {

		XCUtility.log(Log.DEBUG, TAG, "String encode start", context);
		String encodedRequestResult = XCUtility.stringEncode(requestResult);
		String encodedResponseResult = XCUtility.stringEncode(responseResult);
		XCUtility.log(Log.DEBUG, TAG, "String encode end", context);

		String function = "javascript:XcelsiusAndroid.writeToCache("
				+ "xcelsius.runtime.ViewerAPI._internal_commandSuccessCallback('"
				+ commandId + "','" + encodedResponseResult + "'),'"
				+ encodedRequestResult + "','" + encodedResponseResult + "')";
		this.callBackFunction(function);
	}

	@Override
	public void run() {
		super.run();
		try {
			 // The parameters are optional from the end: an array of size 2 gives a URL and
			 // headers but leaves the query body and the data source as empty strings.
			 Integer size = queryParams.length();
			 String paramOfdataSource= "";
			 JSONArray paramOfQuery= new JSONArray();
			 String queryString = "";
			 String query = "";

			if(size > 0) {
				paramOfdataSource = (String) queryParams.get(0);
			}
			if(size > 1) {
				paramOfQuery =  (JSONArray) queryParams.get(1);

			}
			if(size > 2) {
				query = (String) queryParams.get(2);
			}
			
		 	SharedPreferences prefs = 
	                PreferenceManager.getDefaultSharedPreferences(this.webView.getContext().getApplicationContext());
		 	  
		 	// The preference is read on every run, so a change takes effect with the next query.
		 	Boolean workOffline = prefs.getBoolean("work_offline", false);
		 	
		 	String dataSource = "";
		 	if(size > 3) {
		 		dataSource = (String) queryParams.get(3);
			}
		 	
		 	if(workOffline && !forceOnline) {
		 		// The cache is looked up with the same escaped query text that onResponseReceived
		 		// passes to writeToCache as the request. A null result becomes the failure
		 		// callback; cached data is placed into the literal exactly as stored.
		 		queryString = XCUtility.stringEncode(query);
		 		String data = viewerApi.getOfflineCacheData(dataSource, queryString);
		 		String function = "";
		 		if(data == null) {
		 			function = "javascript:" + "XcelsiusAndroid.runQueryFinishedCallback("
		 					+ "xcelsius.runtime.ViewerAPI._internal_commandFailedCallback('"
		 					+ commandId + "'));";
		 			
		 		}
		 		else
		 		{
		 		    function = "javascript:" + "XcelsiusAndroid.runQueryFinishedCallback("
				 					+ "xcelsius.runtime.ViewerAPI._internal_commandSuccessCallback('"
				 					+ commandId + "','" + data + "'));";
		 		}
		 		this.viewerApi.loadUrl(function);
		 		XCUtility.log(Log.DEBUG, TAG, "native call back: " + function, context);
		 	}
		 	else {
				StringEntity stringEntity;
				JSONObject jsObject = null;
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();

				String url = paramOfdataSource;

	            // apply url with schema and path
				if (!url.startsWith("http://") && !url.startsWith("https://"))
				    url = "http://" + url;

				URL execURL = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) execURL.openConnection();
				try {
				connection.setDoOutput(true);
            	connection.setRequestMethod("POST");
            	
                List<String> responses = ServiceConnector.getInstance((MobiContext)context.getApplicationContext(), false).getCookie();
                // the server's session cookies go only to the server's own host, by its own protocol
                String serverUrl = ((MobiContext)context.getApplicationContext()).getURL();
                URL serverURL = serverUrl == null ? null : new URL(serverUrl);
                if (responses != null && !responses.isEmpty() && serverURL != null
                        && serverURL.getProtocol().equals(execURL.getProtocol()) && serverURL.getHost().equalsIgnoreCase(execURL.getHost())) {
               	    for( String cookieEntry : responses ) {
               	    	connection.addRequestProperty("Cookie", cookieEntry.replaceAll("\r\n", " "));
               	    }
                }
                
                // Both the connect and the read limits are two minutes (120000 ms).
                connection.setConnectTimeout(120000);
                connection.setReadTimeout(120000);
                connection.setUseCaches(true);
                connection.addRequestProperty("Content-type", "application/json");
                connection.addRequestProperty("Accept", "application/json");


				// Each header entry must be a JSONObject with String "name" and "value" members;
				// any other shape throws and ends in the failure callback.
				for(int i=0; i<paramOfQuery.length(); i++) {
					jsObject = (JSONObject) paramOfQuery.get(i); 
					connection.addRequestProperty(((String) jsObject.get("name")).replaceAll("\r\n", " "), ((String) jsObject.get("value")).replaceAll("\r\n", " ")); 
                }
				stringEntity = new StringEntity(query);

                // The body is sent as UTF-8 bytes, and the output stream is closed before the
                // status is read.
                byte [] query_input_byte = query.getBytes("UTF-8");

                DataOutputStream outputStream = new DataOutputStream( connection.getOutputStream() );
                outputStream.write(query_input_byte);
                outputStream.flush();
                outputStream.close();

                connection.connect();
                int statusCode = connection.getResponseCode();
                // Only 200 counts as success; any other code, even another 2xx such as 204, takes
                // the failure branch.
                if( statusCode == HttpURLConnection.HTTP_OK ) {

                	InputStream is = connection.getInputStream();

                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                    byte [] buffer = new byte[4096];

                    // read bytes from the input stream and store them in buffer
                    int len = 0;
                    // The whole body is collected in memory, 4096 bytes per read, until read
                    // returns -1.
                    while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                    is.close();

                	// The bytes are decoded with the platform default charset, which is UTF-8 on
                	// Android.
                	onResponseReceived(new String(byteBuffer.toByteArray()), query);
                	
                }
                else {
                	// This failure callback is called directly, not wrapped in
                	// runQueryFinishedCallback as it is in the offline branch.
                	String function = "javascript:xcelsius.runtime.ViewerAPI." +
                			"_internal_commandFailedCallback('" + commandId + "');";
                	this.viewerApi.loadUrl(function);
                }
				} finally {
                connection.disconnect();
				}
		 	}
		}
		catch(Exception ex) {
			// Exceptions from either branch end up here, including parameter ClassCastExceptions
			// and network errors. The stack trace text becomes the second argument of the failure
			// callback.
			String function="";
			XCUtility.log(Log.ERROR, TAG, "fail to run query", context);
			MobiDbUtility.sdmLogger.e(TAG, Arrays.toString(ex.getStackTrace()));
			if (Arrays.toString(ex.getStackTrace()) != null) {
				function = "javascript:xcelsius.runtime.ViewerAPI." +
                       "_internal_commandFailedCallback('" + commandId + "','"+Arrays.toString(ex.getStackTrace())+ "');";
			}
			else{
				function = "javascript:xcelsius.runtime.ViewerAPI." +
						   "_internal_commandFailedCallback('" + commandId + "');";
			}
			// If delivering the failure callback also throws, that error is only logged.
			try {
			this.viewerApi.loadUrl(function);
			}
			catch (Exception e) {
				XCUtility.log(Log.ERROR, TAG, Arrays.toString(ex.getStackTrace()), context);
			}

		}
	}

}
