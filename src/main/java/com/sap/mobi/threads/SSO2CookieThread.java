/*
 * Worker thread that performs the SSO2 cookie query for one connection and reports to the handler
 * in two steps. It sends a status 1 message before the request, then a status 2 message with the
 * response code, the connection-dialog origin and, for a Basic challenge, a basic flag. The
 * request resolves the password and URL-encodes the credentials. These are then substituted into a
 * body template, a URL template or the first two query parameters, or else sent in a Basic
 * Authorization header. Cookies and the connection URL are stored in MobiContext, and
 * setRunningRequired(false) from another thread suppresses the status 2 message.
 */
package com.sap.mobi.threads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.connections.BaseConnection;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.providers.ConnectionDbAdapter;
import com.sap.mobi.utils.CryptoFile;
import com.sap.mobi.utils.ServiceConnector;
import com.sap.mobi.utils.Utility;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class SSO2CookieThread extends Thread {
	
	private Handler mhandler = null;
	/**
	 * volatile because setRunningRequired is called from the UI thread while run reads the flag on
	 * this thread.
	 */
	private volatile boolean running = true;
	private FragmentActivity activity = null;
	private BaseConnection connectionDetails;
	private HttpURLConnection urlconnection = null;
	/**
	 * responseCode stays 0 if the request fails before a response is read.
	 */
	private int responseCode,connectionDialog = 0;
	/**
	 * Static, so the last query's cookies are shared by every instance; the list is replaced, not
	 * merged, on each query that reaches that point.
	 */
	private static List<String> cookies = new ArrayList<String>();
	/**
	 * basicAuth records a Basic challenge on a 401; sso2CookieBasic selects header-based
	 * credentials instead of template substitution.
	 */
	private boolean basicAuth=false, sso2CookieBasic=false;
	String logTag = null;
	SDMLogger logger;

	public SSO2CookieThread(FragmentActivity activity, BaseConnection connectionDetails, int connectionDialog, Handler mhandler, boolean sso2CookieBasic){
		this.activity = activity;
		this.connectionDetails = connectionDetails;
		this.connectionDialog = connectionDialog;
		this.mhandler = mhandler;
		logTag = this.activity.getPackageName() + "."+this.getClass().getName()+" :::: ";
		logger = SDMLogger.getInstance(this.activity);
		this.sso2CookieBasic = sso2CookieBasic;
	}
	
	/**
	 * Returns connection Dialog
	 */
	public int getConnectionDialog(){
		return connectionDialog;
	}

	/**
	 * Sends the SSO2 cookie query for the given connection and stores the received cookies.
	 * 
	 * @param connection
	 */
	public void queryRequestResponse(BaseConnection connection) {
		try {
			String un = connection.getUserName();
			char[] pwdChars = "".toCharArray();
			char[] seed = Utility.toCharArray(new ConnectionDbAdapter(activity.getApplicationContext()).getSeed(connection.getId()));
			CryptoFile crypt = new CryptoFile(activity.getApplicationContext());
			try {

				pwdChars = Utility.getPasswordForConnection(
						activity.getApplicationContext(),
						connection.getId());
				// A saved password is decrypted with the connection's seed; otherwise the password
				// the user typed is used. Any failure here is only logged and the request still
				// goes ahead.
				pwdChars = connection.isSavePassword() ? crypt.decryptData(seed, pwdChars) : connection.getUserEnteredPwd();
			} catch (Exception e) {
				logger.e(logTag ,Arrays.toString(e.getStackTrace()));
			}
			String p = Utility.convertToString(pwdChars);

			// Encoding comes before substitution so characters such as & or = in a credential do
			// not split the query; a space becomes +.
			un = URLEncoder.encode(un, "UTF-8");
			p = URLEncoder.encode(p, "UTF-8");
			String QueryServerURL = connection.getSso2CookieQueryURL();
			String queryBodyString = connection.getSso2CookieQueryBody();
			URL url;

			if (!QueryServerURL.contains("https") && !QueryServerURL.contains("http://")) {
				QueryServerURL = "http://" + QueryServerURL;
			}
			if (!sso2CookieBasic) {
				// Precedence: a body template wins, then $USER$ and $PWD$ placeholders in the URL,
				// and only then the query parameters themselves.
				if (queryBodyString != null) {
					queryBodyString = queryBodyString.replace("$USER$", un).replace("$PWD$", p);
				} else {
					if (QueryServerURL.contains("$USER$")) {
						QueryServerURL = QueryServerURL.replace("$USER$", un).replace("$PWD$", p);
					} else {
						// Example: x?login=a&pass=b becomes x?login=USER&pass=PWD, with USER and
						// PWD being the encoded values. Only keys are kept, a parameter without =
						// contributes nothing, and keys after the second are not copied.
						int iQs = QueryServerURL.indexOf("?");
						if (iQs != -1) {
							String url1 = QueryServerURL.substring(0, iQs).trim();
							String qs = QueryServerURL.substring(iQs + 1, QueryServerURL.length()).trim();
							String[] qsArr = qs.split("&");
							QueryServerURL = url1 + "?";
							// first parameter takes the user, second the password
							for (int i = 0; i < qsArr.length; i++) {
								int iEq = qsArr[i].indexOf("=");
								if (iEq != -1) {
									String sKey = qsArr[i].substring(0, iEq);
									if (i == 0)
										QueryServerURL += sKey + "=" + un;
									if (i == 1)
										QueryServerURL += sKey + "=" + p;
									if (i < qsArr.length - 1)
										QueryServerURL += "&";
								}
							}
						}
					}
				}
			}
			url = new URL(QueryServerURL);

			if (!url.getProtocol().contains("https"))
				urlconnection = (HttpURLConnection) url.openConnection();
			else
				urlconnection = (HttpsURLConnection) url.openConnection();
			
			urlconnection.setRequestProperty("Content-Type", "text/html");
			urlconnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			System.setProperty("http.keepAlive", "false"); 
			if(sso2CookieBasic){
				// add basic auth header 
				String auth_string = un + ":" + p;
				// NO_WRAP keeps the Base64 value on one line, as an HTTP header value requires.
				String base64 = Base64.encodeToString(auth_string.getBytes("UTF-8"),Base64.NO_WRAP);
				auth_string = "Basic "+ base64;
				urlconnection.setRequestProperty("Authorization", auth_string);
			}
			// A body template or Basic mode forces POST; in Basic mode without a body the stream
			// is opened and closed empty. Otherwise the request stays a GET.
			if (queryBodyString != null || sso2CookieBasic) {
				urlconnection.setRequestMethod("POST");
				urlconnection.setDoOutput(true);
				OutputStreamWriter out = new OutputStreamWriter(urlconnection.getOutputStream(),"UTF-8");
				if (queryBodyString != null) {
					out.write(queryBodyString);
				}
				out.flush();
				out.close();
			}

			// An IOException whose message mentions an authentication challenge is mapped to 401
			// in the catch below, so the user is still asked for a password.
			responseCode = urlconnection.getResponseCode();
			if (responseCode == 401) {
				String wwwAuthenticate = urlconnection
						.getHeaderField("WWW-Authenticate");
				// Case-insensitive check; any header containing basic sets basicAuth, which run
				// forwards as sso2Cookie_basic.
				if (wwwAuthenticate != null
						&& wwwAuthenticate.toUpperCase().contains("BASIC")) {
					basicAuth =true;
				}
			}

			// Cookies and the URL are stored only when no exception occurred before this point.
			cookies = ServiceConnector.getSetCookies(urlconnection);
			((MobiContext) activity.getApplicationContext()).setCookies(cookies);
			((MobiContext) activity.getApplicationContext()).setURL(urlconnection.getURL().toString());

		} catch (MalformedURLException ex) {
			logger.e(logTag +" MalformedURLException " ,Arrays.toString(ex.getStackTrace()));
		} catch (IOException ex) {
			if(ex.getMessage() != null && ex.getMessage().contains("authentication challenge")) {
				responseCode=401;
			} 
			logger.e(logTag +" IOException " ,Arrays.toString(ex.getStackTrace()));
		} catch (Exception ex) {
			logger.e(logTag +" Exception ",Arrays.toString(ex.getStackTrace()));
		} finally {
			// Disconnect runs on every path; urlconnection is still null only if the failure came
			// before the connection was opened.
			if (urlconnection != null) {
				urlconnection.disconnect();
			}
		}
	}

	@Override
	public void run() {

		// notify the handler to start connection in UI thread
		Message startMsg = new Message();
		Bundle startBundle = new Bundle();
		startBundle.putInt("ssso2CookieStatus",1);
		startMsg.setData(startBundle);
		// Sent before the request so the handler can show its progress dialog; this message
		// carries no response code.
		mhandler.sendMessage(startMsg);

		// start the connection
		queryRequestResponse(connectionDetails);

		// A cancelled login ends here, so the handler never sees a status 2 message for it.
		if (!running) {
			return;
		}

		// notify the handler with the response code.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("ssso2CookieStatus",2);
		bundle.putInt("ssso2CookieResponseCode", responseCode);
		bundle.putInt("loginconndialog", connectionDialog);
		// The key is put only on a Basic 401; when it is missing the handler reads false.
		if(basicAuth) {
			bundle.putBoolean("sso2Cookie_basic",true);
		}
		msg.setData(bundle);

		mhandler.sendMessage(msg);

	}
	/**
	 * To set running Required or not
	 * @param isRunning
	 */
	public void setRunningRequired(boolean isRunning) {
		running = isRunning;

	}
}
