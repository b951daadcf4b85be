package com.sap.mobile.lib.sdmconnectivity;

import android.net.Uri;
import android.os.Build;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferenceChangeListener;
import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;

import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * My ConnectionFactory class.
 */
public class ConnectionFactory implements ISDMPreferenceChangeListener
{

	private static final String TAG = "SDMConnectivity";     
	/**
	 * Static, so every factory shares it, and each constructor that reads the preference
	 * overwrites it.
	 */
	private static String BypassProxy="bypass";
	
	/** This hashtable contains the headers used for the request **/
	private final Hashtable<String, String> request_headers = new Hashtable<String, String>();
	
	/**
	 * Request method (1 GET, 2 POST, 3 PUT, 4 DELETE).
	 */
	private int requestMethod = -1;
	
	private String mProxyHost = "";
	
	
	
	private int mProxyPort = 0;
	
	/**
	 * Static fields used by the static getHttpClient; each new factory replaces them for all
	 * callers, and getHttpClient needs one factory to have been built first.
	 */
	private static ISDMLogger mLogger = null;
	
	private static ISDMRequestManager mRequestManager = null;
	
	private ISDMPreferences mPreferences = null;
	
	/**
	 * Instantiates a new connection factory.
	 * 
	 * @param logger
	 *          the logger
	 * @param preferences
	 *          the preferences
	 */
	public ConnectionFactory(final ISDMLogger logger, final ISDMRequestManager requestManager, final ISDMPreferences preferences)
	{
		super();
		
		if (logger == null)
		{
			throw new IllegalArgumentException("Argument 'logger' must not be null.");
		}
		
		if (requestManager == null)
		{
			throw new IllegalArgumentException("Argument 'requestManager' must not be null.");
		}
		
		mLogger = logger;
		mRequestManager = requestManager;
		
		this.mPreferences = preferences;
		
		if (this.mPreferences == null)
		{
			throw new IllegalArgumentException("Argument 'preferences' must not be null.");
		}

		this.mPreferences.registerPreferenceChangeListener("SDM_CONNECTIVITY_PROXY_HOST", this);
		this.mPreferences.registerPreferenceChangeListener("SDM_CONNECTIVITY_PROXY_PORT", this);
		// Log level changes are only logged in onPreferenceChanged; proxy host and port are
		// updated in place.
		this.mPreferences.registerPreferenceChangeListener("SDM_LOG_LEVEL", this);
		
		try 
		{
			this.mProxyHost = this.mPreferences.getStringPreference("SDM_CONNECTIVITY_PROXY_HOST");  
			this.mProxyPort = this.mPreferences.getIntPreference("SDM_CONNECTIVITY_PROXY_PORT");
			BypassProxy=this.mPreferences.getStringPreference("BYPASS_PROXY");
			
		}
		catch (SDMPreferencesException ex)
		{
		    // On failure the proxy stays empty with port 0, so no proxy is set in makeRequest.
		    mLogger.e(TAG, "SDMPreferences error!", ex);
	    }
		catch (final Exception ex) 
		{
			// Unknown exception - better catch it
			mLogger.wtf(TAG, "Error regarding getting preferences!", ex);
		}
	}
	
    /**
	 * Gets the HTTP client.
	 * 
	 * @param url
	 *          the url
	 * 
	 * @return the HTTP client
	 */
	public static DefaultHttpClient getHttpClient(final String url)
	{
		// if we receive null on url input then HTTP client is also null - end of the story
		if (url == null)
		{
			return null;
		}
		
		long perf_start = 0;
		if (mLogger.getLogLevel() <= 1)
		{
			perf_start = System.currentTimeMillis();
		}
		// The request manager must be an SDMRequestManager, or these casts throw
		// ClassCastException.
		ISDMLogger logger = ((SDMRequestManager)mRequestManager).getLogger();
		ISDMConnectivitiyParameters params = mRequestManager.getConnectivityParameters();
		BasicHttpParams httpParameters = new BasicHttpParams();
		
		try
		{
			SDMPreferences preferences = (SDMPreferences) ((SDMRequestManager)mRequestManager).getPreferences();
			
			// Set the timeout in milliseconds until a connection is established. The default value is zero, that means the timeout is not used.
			int timeoutConnection = preferences.getIntPreference("SDM_CONNECTIVITY_CONNECTION_TIMEOUT");
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			
			// Set the socket timeout in milliseconds, which is the timeout for waiting for data.
			int timeoutSocket = preferences.getIntPreference("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT");
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		}
		catch (final SDMPreferencesException ex)
		{
			mLogger.e(TAG, "Error getting timeout preferences", ex);
		}
		
		// disable expect-continue handshake
		HttpProtocolParams.setUseExpectContinue(httpParameters, false);
	
		// set the charset to use for request strings
		HttpProtocolParams.setHttpElementCharset(httpParameters, "ISO-8859-1");
		// Header elements are encoded as ISO-8859-1 and bodies are sent without waiting for a
		// 100-continue reply.
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		
		String agent = System.getProperty("http.agent");
		HttpProtocolParams.setUserAgent(httpParameters, agent);

		if (!params.isAutoRedirectEnabled())
		{
			HttpClientParams.setRedirecting(httpParameters, false);
		}
		// create client
		final DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		ConnectionProtocolEnum protocol_type;
		
		if (url.startsWith("https"))
		{
			protocol_type = ConnectionProtocolEnum.HTTPS;
		}
		else
		{
			protocol_type = ConnectionProtocolEnum.HTTP;
		}
		
		// finding the port by "correct iterating" through the url
		String tmp_sap_port = "";
		int index_of_domain = url.indexOf(":", 9);
		int index_of_page = url.indexOf("/", index_of_domain);
		int sap_port = 0;
		try
		{
			tmp_sap_port = url.substring(index_of_domain + 1, index_of_page);
		}
		catch (final IndexOutOfBoundsException e)
		{
		    // Nothing to do here
		}
		
		
		if (!tmp_sap_port.equals(""))
		{
			try 
			{
				sap_port = (new Integer(tmp_sap_port)).intValue();
			}
			catch (final NumberFormatException nfe)
			{
				sap_port = 0;
			}
		}
		
		// Port 0 means no usable port in the URL, so the preference for the scheme is used.
		if (sap_port == 0)
		{
			try 
			{
				if (protocol_type == ConnectionProtocolEnum.HTTPS)
				{
					sap_port = ((SDMRequestManager)mRequestManager).getPreferences().getIntPreference("SDM_CONNECTIVITY_HTTPS_PORT");
				}
				else
				{
					sap_port = ((SDMRequestManager)mRequestManager).getPreferences().getIntPreference("SDM_CONNECTIVITY_HTTP_PORT");
				}
			}
			catch (final SDMPreferencesException e)
			{
				final int defaultPort = (protocol_type == ConnectionProtocolEnum.HTTPS) ? 443 : 1080;
				logger.wtf(TAG, defaultPort + " should always be an Integer value", e);
				sap_port = defaultPort;
			}
		}
		
		// configure https protocol if needed
		if (protocol_type == ConnectionProtocolEnum.HTTPS)
		{

			mLogger.d(TAG, "HTTPS protocol.");
			
			try
			{
				// The custom socket factory is registered only if trust managers or a trust
				// listener are set, or on Android 4.0 and later; otherwise the client keeps its
				// default HTTPS scheme.
				if ((( SDMRequestManager) mRequestManager).getConnectivityParameters().getTrustManagers() != null || HttpsTrustManager.trustManagerListener != null || Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					mLogger.i(TAG, "Initializing socket factory, server certificate not provided in the application");
					TrustSAPSSLSocketFactory sf = new TrustSAPSSLSocketFactory(null, null, mRequestManager);
	
					
					// Register our socket factory in the scheme registry for https 
					Scheme sch = new Scheme(protocol_type.toString(), sf, sap_port);
	
					// Add the scheme to the client connection manager
					httpclient.getConnectionManager().getSchemeRegistry().register(sch);
				}
			}
			catch (final Exception e)
			{
				mLogger.e(TAG, "SAPSSLSocketFactory error", e);
				
				// Callers receive null when the socket factory cannot be built.
				return null;
			}
		}

		//set username and password for the connection
		if ((params.getUserName() != null) && (params.getUserPassword() != null ))
		{
			// The credentials are offered only to the host of the requested URL.
			httpclient.getCredentialsProvider().setCredentials(new AuthScope(Uri.parse(url).getHost(), AuthScope.ANY_PORT), new UsernamePasswordCredentials(params.getUserName(), params.getUserPassword()));
		}
	
		if (mLogger.getLogLevel() <= 1)
		{
			long perf_result = System.currentTimeMillis() - perf_start;
			mLogger.p(TAG, "ConnectionFactory.getHttpClient() was done in " + perf_result + "ms");
		}
		
		return httpclient;
	}

	/**
	 * Removes all the HTTP headers if any.
	 */
	public void clearHeaders()
	{
		request_headers.clear();
	}

	/**
	 * Does nothing.
	 * 
	 */
	public void close()
	{
	}

    /**
     * Performs an HTTP request to the server.
     * 
     * @param bytes
     *            the body, if body is not needed set this to null
     * @param urlString
     *            the URL to connect
     * @return the HttpResponse with the appropriate HTTP method executed
     * @throws HttpException
     *             - if HTTP protocol was not used successfully
     */
    public HttpResponse makeRequest(final String urlString, final byte[] bytes) 
    {
        try
        {
            if (urlString == null)
            {
                return null;
            }
            long perf_start = 0;
            
            if (mLogger.getLogLevel() <= 1)
            {
                perf_start = System.currentTimeMillis();
            }
            
            // select the HTTP method
            HttpUriRequest request;
            
            switch (this.requestMethod)
            {
                case 1:
                {
                    request = new HttpGet(urlString);
                    
                    break;
                }
                case 2:
                {
                    request = new HttpPost(urlString);
                    
                    if (bytes != null)
                    {
                        ((HttpPost) request).setEntity(new ByteArrayEntity(bytes));
                    }
                    break;
                }
                case 3:
                {
                    request = new HttpPut(urlString);
                    if (bytes != null)
                    {
                        ((HttpPut) request).setEntity(new ByteArrayEntity(bytes));
                    }
                    break;
                }
                case 4:
                {
                    request = new HttpDelete(urlString);
                    break;
                }
                default:
                {
                    mLogger.e(TAG, "Unknown method: " + this.requestMethod);
                    // Thrown inside the try, so the outer catch rethrows it to the caller
                    // unchanged.
                    throw new HttpException("Unknown method: " + this.requestMethod);
                }
            }
            
            synchronized (ConnectionFactory.class)
            {
                // set the HTTP headers
                boolean hasRequestedWith = false;
                for (final Map.Entry<String, String> header : request_headers.entrySet())
                {
                    hasRequestedWith = hasRequestedWith || header.getKey().equals("X-Request-With");
                    request.addHeader(header.getKey(), header.getValue());
                }
                
                if ((requestMethod == 2 || 
                        requestMethod == 3) && !hasRequestedWith)
                {
                    mLogger.d(TAG, "Automatically adding HTTP header 'X-Request-With:X'");
                    request.addHeader("X-Request-With", "X");
                }
                
                final DefaultHttpClient httpclient = getHttpClient(urlString);
                if (httpclient == null)
                {
                    throw new HttpException("Could not create HTTP client for: " + urlString);
                }
                URL url = new URL(urlString);
                // Set before execute so the trust manager can compare the certificate with this
                // request's host.
                HttpsTrustManager.expectedHostname = url.getHost();
                // The proxy applies only with a non-empty host and a non-zero port, and only if
                // the request host is not a substring of the bypass string.
                if (mProxyHost != null && !mProxyHost.equals("") && mProxyPort != 0 &&(BypassProxy==null || !BypassProxy.contains(url.getHost()))) 
                {
                    mLogger.d(TAG, "Setting proxy to '" + mProxyHost + ":" + mProxyPort + "'");
                    HttpHost proxy = new HttpHost(mProxyHost, mProxyPort);
                    
                    httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
                
                //try adding the cached cookies to this request 
                RouteManager.addHeaders(request, httpclient);
                
                // execute the request and record the send and receive times
                long firstByteSent = 0;
                long lastByteReceived = 0;
                HttpResponse response = null;
                
                firstByteSent = System.currentTimeMillis();
                
                response = httpclient.execute(request);
                
                lastByteReceived = System.currentTimeMillis();
                
                // When tracing is active, the send and receive times are attached to the response
                // as extra headers for later readers.
                if (BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted())
                {
                    response.addHeader("BTXW_firstByteSent", new Long(firstByteSent).toString());
                    response.addHeader("BTXW_lastByteReceived", new Long(lastByteReceived).toString());
                    
                    
                }
                
                if (mLogger.getLogLevel() <= 1)
                {
                    long perf_result = System.currentTimeMillis() - perf_start;
                    mLogger.p(TAG, "ConnectionFactory.makeRequest() was done in " + perf_result + "ms");
                }
                //now let's try to store new cookies certain to this request
                List<Cookie> cookies = httpclient.getCookieStore().getCookies();
                // New cookies are stored under SDMBaseRequest.currentHost rather than the host
                // parsed from urlString.
                RouteManager.getRoute(SDMBaseRequest.currentHost).storeCookie(cookies);
                return response;
            }
        }
        catch (final Throwable t)
        {
            // rethrow lets checked exceptions such as HttpException or IOException leave this
            // method unwrapped even though it declares none.
            throw rethrow(t);
        }
    }

	@Override
	public void onPreferenceChanged(final String key, final Object value)
	{
		if ((key == null) || (value == null))
		{
			return;
		}
		
		mLogger.d(TAG, "Got preference change notification: '" + key + "' to value '" + value + "'");

		if ("SDM_CONNECTIVITY_PROXY_HOST".equals(key))
		{
			this.mProxyHost = (String) value;
		}
		else if ("SDM_CONNECTIVITY_PROXY_PORT".equals(key))
		{
			// Values must be a String for the host and an Integer for the port, or these casts
			// throw ClassCastException.
			this.mProxyPort = ((Integer) value).intValue();
		}
	}

	/**
	 * Sets an HTTP header property request for the GET/POST request.
	 * 
	 * @param name
	 *            the header name
	 * @param value
	 *            the header value
	 */
	public void setConnectionHeader(final String name, final String value)
	{
		if (name == null)
		{
			return;
		}
		request_headers.put(name, value);
	}
	
	/**
	 * Sets the request method for the HTTP request (1 GET, 2 POST, 3 PUT, 4 DELETE).
	 * 
	 * @param method
	 *            the method to be set
	 */
	public void setRequestMethod(final int method)
	{
		requestMethod = method;
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call site, so the compiler accepts any
		// Throwable here. The return type lets callers write "throw rethrow(t)".
		throw (T) thrown;
	}
}
