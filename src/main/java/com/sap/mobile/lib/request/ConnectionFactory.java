package com.sap.mobile.lib.request;

import android.os.Build;

import com.sap.mobile.lib.configuration.IPreferenceChangeListener;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.sdmconnectivity.ConnectionProtocolEnum;
import com.sap.mobile.lib.sdmconnectivity.HttpsTrustManager;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Hashtable;
import java.util.Iterator;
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
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Factory used for creation of HTTP client based on the request method.
 */
public class ConnectionFactory implements IPreferenceChangeListener {

	/**
	 * Logger used for writing logs to logcat.
	 */
	private static ILogger mLogger = null;
	/**
	 * Request manager is used in this class due to the connectivty parameters.
	 */
	private static IRequestManager mRequestManager = null;
	/**
	 * HTTP Header as Key Value Pair
	 */
	private final Hashtable<String, String> request_headers = new Hashtable<String, String>();
	/**
	 * The Request method.
	 */
	private int requestMethod = -1;
	/**
	 * The Proxy host can be setup through this.
	 */
	private String mProxyHost = "";
	/**
	 * The Proxy port can be setup through this.
	 */
	private int mProxyPort = 0;
	/**
	 * Preferences stored in this object.
	 */
	private IPreferences mPreferences = null;
	/**
	 * Hosts for which the proxy is bypassed.
	 */
	private String BypassProxy = "bypass";
	/**
	 * Tag used for logging to logcat.
	 */
	private static final String TAG = "Connectivity";
	/**
	 * logging PERF
	 */
	protected boolean performanceLoggingEnabled = false;

	/**
	 * Performance agent
	 */
	PerformanceAgent performanceAgent;

	/**
	 * Tag used for performance logging
	 */
	private final String PERFORMANCE_TAG = "PERF";
	/**
	 * Logger used for writing logs to Supportability for client logging framework.
	 */
	private static ClientLogger clientLogger;

	/**
	 * Constructor for ConnectionFactory.
	 * 
	 * @param logger
	 *            Logger used for writing logs to logcat. If not passed exception will be thrown.
	 * @param requestManager
	 *            Request manager is used in this class due to the connectivty parameters. If not passed exception will be thrown.
	 * @param preferences
	 *            Preferences stored in this object. If not passed exception will be thrown.
	 */
	public ConnectionFactory(ILogger logger, IRequestManager requestManager, IPreferences preferences) {
		if (logger == null) {
			throw new IllegalArgumentException("Argument 'logger' must not be null."); //$NON-NLS-1$
		}
		if (requestManager == null) {
			throw new IllegalArgumentException("Argument 'requestManager' must not be null."); //$NON-NLS-1$
		}
		// These fields are static, so each new factory replaces the logger and request manager
		// that getHttpClient uses for every instance.
		mLogger = logger;
		mRequestManager = requestManager;

		// Read once here; later changes to the manager's setting are not seen by this factory.
		performanceLoggingEnabled = mRequestManager.isPerformanceLoggingEnabled();

		mPreferences = preferences;
		if (mPreferences == null) {
			throw new IllegalArgumentException("Argument 'preferences' must not be null."); //$NON-NLS-1$
		}
		// Proxy host and port changes reach makeRequest through onPreferenceChanged. LOG_LEVEL is
		// registered but that method ignores it, and BYPASS_PROXY is not registered, so it is read
		// only below.
		mPreferences.registerPreferenceChangeListener("CONNECTIVITY_PROXY_HOST", this); //$NON-NLS-1$
		mPreferences.registerPreferenceChangeListener("CONNECTIVITY_PROXY_PORT", this); //$NON-NLS-1$
		mPreferences.registerPreferenceChangeListener("LOG_LEVEL", this); //$NON-NLS-1$

		// Static and replaced by each new factory. It is set before the reads below so their catch
		// blocks can log through it.
		clientLogger = Supportability.getInstance().getClientLogger(preferences.getContext(), "com.sap.smp.request"); //$NON-NLS-1$
		// A failed read skips the later ones. If the host read fails, the port stays 0 and
		// BypassProxy stays "bypass", so no configured proxy is used.
		try {
			mProxyHost = mPreferences.getStringPreference("CONNECTIVITY_PROXY_HOST"); //$NON-NLS-1$
			mProxyPort = mPreferences.getIntPreference("CONNECTIVITY_PROXY_PORT"); //$NON-NLS-1$
			BypassProxy = mPreferences.getStringPreference("BYPASS_PROXY"); //$NON-NLS-1$
		} catch (PreferencesException e) {
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				mLogger.e(TAG, "Preferences error!", e); //$NON-NLS-1$
			} else {
				clientLogger.logError("Preferences error!", e); //$NON-NLS-1$
			}
		} catch (Exception e) {
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				mLogger.w(TAG, "Error regarding getting preferences!", e); //$NON-NLS-1$
			} else {
				clientLogger.logWarning("Error regarding getting preferences!", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns the DefaultHttpClient for given currentUrl
	 * 
	 * @param currentUrl
	 *            URL the client is created for.
	 * @return DefaultHttpClient of requested url, or null if the URL is null or the SSL socket factory could not be set up.
	 */
	public static DefaultHttpClient getHttpClient(String currentUrl) {
		// A null URL yields null rather than a client.
		if (currentUrl == null) {
			return null;
		}
		long logstart = 0;
		// Timing runs only at log level 1 or lower; the same check at the end decides whether the
		// duration is logged.
		if (mLogger.getLogLevel() <= 1) {
			logstart = System.currentTimeMillis();
		}
		// These casts assume the request manager is a RequestManager; any other IRequestManager
		// causes a ClassCastException here.
		ILogger logger = ((RequestManager) mRequestManager).getLogger();
		IConnectivityParameters connectivityParams = mRequestManager.getConnectivityParameters();

		HttpParams httpParameters = new BasicHttpParams();
		Preferences preferences = (Preferences) ((RequestManager) mRequestManager).getPreferences();

		// If the connection timeout read fails, the socket timeout is not set either, and both
		// keep the HttpClient defaults.
		try {
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					preferences.getIntPreference("CONNECTIVITY_CONNECTION_TIMEOUT")); //$NON-NLS-1$
			HttpConnectionParams.setSoTimeout(httpParameters,
					preferences.getIntPreference("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT")); //$NON-NLS-1$
		} catch (PreferencesException e) {
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				mLogger.e(TAG, "Error getting timeout preferences", e); //$NON-NLS-1$
			} else {
				clientLogger.logError("Error getting timeout preferences", e); //$NON-NLS-1$
			}
		}

		// Without Expect: 100-continue, request bodies are sent at once instead of after an
		// interim response.
		HttpProtocolParams.setUseExpectContinue(httpParameters, false);
		HttpProtocolParams.setHttpElementCharset(httpParameters, "ISO-8859-1"); //$NON-NLS-1$

		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		// The user agent is copied from the platform's http.agent system property.
		HttpProtocolParams.setUserAgent(httpParameters, System.getProperty("http.agent")); //$NON-NLS-1$

		// Redirects are only switched off here; when enabled, HttpClient's default handling
		// applies.
		if (!connectivityParams.isAutoRedirectEnabled()) {
			HttpClientParams.setRedirecting(httpParameters, false);
		}

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);

		ConnectionProtocolEnum connectionProtocol;
		// The match is case-sensitive, so anything not starting with lower-case "https" is treated
		// as HTTP.
		if (currentUrl.startsWith("https")) { //$NON-NLS-1$
			connectionProtocol = ConnectionProtocolEnum.HTTPS;
		} else {
			connectionProtocol = ConnectionProtocolEnum.HTTP;
		}

		// search for URL ports
		int port = 0;
		int startPos = currentUrl.indexOf(":", 9); //$NON-NLS-1$
		int endPos = currentUrl.indexOf("/", startPos); //$NON-NLS-1$
		String sPort = ""; //$NON-NLS-1$
		try {
			sPort = currentUrl.substring(startPos + 1, endPos); // cut port
		} catch (IndexOutOfBoundsException e) {
			// no explicit port in the URL
		}
		if (!"".equals(sPort)) { //$NON-NLS-1$
			try {
				port = new Integer(sPort);
			} catch (NumberFormatException e) {
				// not numeric, the default port is used
			}
		}
		// 0 means no port was found in the URL, so the protocol's preference is used.
		if (port == 0) {
			try {
				port = preferences.getIntPreference(connectionProtocol == ConnectionProtocolEnum.HTTPS ? "CONNECTIVITY_HTTPS_PORT" //$NON-NLS-1$
						: "CONNECTIVITY_HTTP_PORT"); //$NON-NLS-1$
			} catch (PreferencesException e) {
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					logger.w(TAG, (connectionProtocol == ConnectionProtocolEnum.HTTPS ? 443 : 1080) + " should always be an Integer value", e); //$NON-NLS-1$
				} else {
					clientLogger.logWarning((connectionProtocol == ConnectionProtocolEnum.HTTPS ? 443 : 1080) + " should always be an Integer value", e); //$NON-NLS-1$
				}
				port = connectionProtocol == ConnectionProtocolEnum.HTTPS ? 443 : 1080;
			}
		}
		// Only HTTPS gets a custom scheme; HTTP keeps the client's default registry.
		if (connectionProtocol == ConnectionProtocolEnum.HTTPS) {
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				mLogger.d(TAG, "HTTPS protocol."); //$NON-NLS-1$
			} else {
				clientLogger.logDebug("HTTPS protocol."); //$NON-NLS-1$
			}
			// The socket factory is installed only when trust managers are configured,
			// HttpsTrustManager.trustManagerListener is set, or the API level is 14 or higher. Otherwise
			// the client's default scheme stays.
			try {
				// install SSL socket
				if (((RequestManager) mRequestManager).getConnectivityParameters().getTrustManagers() != null || HttpsTrustManager.trustManagerListener != null
						|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						mLogger.i(TAG, "Initializing socket factory, server certificate not provided in the application"); //$NON-NLS-1$
					} else {
						clientLogger.logInfo("Initializing socket factory, server certificate not provided in the application"); //$NON-NLS-1$
					}
					// A null or false preference selects TrustSAPSSLSocketFactory; only an
					// explicit true selects InternalTlsSocketFactory.
					Boolean enableSniTlsFactory = preferences.getBooleanPreference("REQUEST_ENABLE_SNI_TLS_FACTORY"); //$NON-NLS-1$

					SocketFactory sslSocketFactory = null;
					if (enableSniTlsFactory != null && !enableSniTlsFactory.equals(false)) {
						sslSocketFactory = new InternalTlsSocketFactory(mRequestManager);
					} else {
						sslSocketFactory = new TrustSAPSSLSocketFactory(null, null, mRequestManager);
					}
					// Registered under the protocol's name with the chosen port, replacing any
					// entry of the same name.
					Scheme sch = new Scheme(connectionProtocol.toString(), sslSocketFactory, port);

					SchemeRegistry socketRegistry = client.getConnectionManager().getSchemeRegistry();
					socketRegistry.register(sch);
				}
			} catch (Exception e) {
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					logger.e("ConnectionFactory", "SAPSSLSocketFactory error", e); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					clientLogger.logError("SAPSSLSocketFactory error", e); //$NON-NLS-1$
				}
				// Any TLS setup failure returns null rather than a client without the custom
				// factory.
				return null;
			}
		}
		// set credentials for http client
		if ((connectivityParams.getUserName() != null) && (connectivityParams.getUserPassword() != null)) {
			// Credentials are offered to any host, port and realm, and only when both user name
			// and password are set.
			AuthScope authScope = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM);
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(connectivityParams.getUserName(), connectivityParams.getUserPassword());
			client.getCredentialsProvider().setCredentials(authScope, creds);
		}
		if (mLogger.getLogLevel() <= 1) {
			long tmp = System.currentTimeMillis() - logstart;
			mLogger.p(TAG, "ConnectionFactory.getHttpClient() was done in " + tmp + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return client;
	}

	/**
	 * Clearing all previously set headers.
	 */
	public void clearHeaders() {
		request_headers.clear();
	}

	/**
	 * Closing the response. Currently does nothing.
	 */
	public void close() {
	}

	/**
	 * Get connection HTTP headers in form of map.
	 * 
	 * @return Map containing set of headers with key-value pairs.
	 */
	public Map<String, String> getConnectionHeaders() {
		// Returns the live table, not a copy; changes made through it affect later requests.
		return request_headers;
	}

	/**
	 * Making a HTTP Request.
	 * 
	 * @param strUrl
	 *            URL of the endpoint. Can be with some parameters in it.
	 * @param request
	 *            Posting data.
	 * @return Response of the request for HTTP.
	 */
	@SuppressWarnings("deprecation")
	public HttpResponse makeRequest(String strUrl, byte[] request) throws IOException {
		try {
			if (strUrl == null) {
				return null;
			}
			long logstart = 0;
			if (mLogger.getLogLevel() <= 1) {
				logstart = System.currentTimeMillis();
			}
			HttpUriRequest httpUriRequest;
			switch (requestMethod) {
			case IRequest.GET:
				httpUriRequest = new HttpGet(strUrl);
				break;
			case IRequest.POST: {
				httpUriRequest = new HttpPost(strUrl);
				// POST, PUT and PATCH send the request array as the body; GET and DELETE ignore
				// it.
				ByteArrayEntity entity = new ByteArrayEntity(request);
				((HttpPost) httpUriRequest).setEntity(entity);
			}
				break;
			case IRequest.PUT: {
				httpUriRequest = new HttpPut(strUrl);
				ByteArrayEntity entity = new ByteArrayEntity(request);
				((HttpPut) httpUriRequest).setEntity(entity);
			}
				break;
			case IRequest.DELETE:
				httpUriRequest = new HttpDelete(strUrl);
				break;
			case IRequest.PATCH: // if User Sets The Request Type to PATCH
			{
				httpUriRequest = new HttpPatch(strUrl);
				ByteArrayEntity entity = new ByteArrayEntity(request);
				((HttpPatch) httpUriRequest).setEntity(entity);
			}
				break;
			default:
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					mLogger.e("ConnectionFactory", "Unknown method: " + requestMethod); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					clientLogger.logError("Unknown method: " + requestMethod); //$NON-NLS-1$
				}
				throw new HttpException("Unknown method: " + requestMethod); //$NON-NLS-1$
			}
			HttpResponse httpResponse = null;
			synchronized (httpUriRequest) {
				// Hashtable iteration order is unspecified, so headers are added in no fixed
				// order.
				Iterator<Map.Entry<String, String>> requestIterator = request_headers.entrySet().iterator();
				boolean isXRequestSet = false;
				while (requestIterator.hasNext()) {
					Map.Entry<String, String> entry = requestIterator.next();
					// The key must match "X-Request-With" exactly, including case, to suppress the
					// automatic header below.
					isXRequestSet = isXRequestSet || entry.getKey().equals("X-Request-With"); //$NON-NLS-1$
					httpUriRequest.addHeader(entry.getKey(), entry.getValue());
				}
				// Only POST, PUT and PATCH get the default "X-Request-With: X" header, and only
				// when the caller has not set one.
				if ((requestMethod == IRequest.POST || requestMethod == IRequest.PUT || requestMethod == IRequest.PATCH) && !isXRequestSet) {
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						mLogger.d(TAG, "Automatically adding HTTP header 'X-Request-With:X'"); //$NON-NLS-1$
					} else {
						clientLogger.logDebug("Automatically adding HTTP header 'X-Request-With:X'"); //$NON-NLS-1$
					}
					httpUriRequest.addHeader("X-Request-With", "X"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Null when TLS setup failed; the cause is logged there and an IOException
				// reaches the caller instead.
				DefaultHttpClient client = getHttpClient(strUrl);
				if (client == null) {
					throw new IOException("HTTP client could not be created, see the log for the TLS setup error"); //$NON-NLS-1$
				}
				// A malformed URL throws URISyntaxException, rethrown unwrapped. Its host goes
				// into a static field, so the most recent request's host is the one the trust
				// manager sees.
				URI uri = new URI(strUrl);
				// Host of the current request for the trust manager
				HttpsTrustManager.expectedHostname = uri.getHost();
				// Set Proxy to http post if provided
				if (mProxyHost != null && !(mProxyHost.equals("")) && mProxyPort != 0 //$NON-NLS-1$
						&& (BypassProxy == null || !BypassProxy.contains(uri.getHost()))) {
					// Reached only when the host is non-empty, the port is non-zero and
					// BypassProxy does not contain the request host. The test is by substring:
					// "a.example,b.example" bypasses host "b.example".
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						mLogger.d(TAG, "Setting proxy to '" + mProxyHost + ":" + mProxyPort + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					} else {
						clientLogger.logDebug("Setting proxy to '" + mProxyHost + ":" + mProxyPort + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					HttpHost proxy = new HttpHost(mProxyHost, mProxyPort);

					HttpParams params = client.getParams();
					params.setParameter("http.route.default-proxy", proxy); //$NON-NLS-1$
				} else {
					// Otherwise the system selector's first choice is used. NO_PROXY or a non-inet
					// address leaves the client without a proxy.
					ProxySelector selector = ProxySelector.getDefault();
					List<Proxy> ps = null;

					if (selector != null) {
						ps = selector.select(uri);
						if (ps.size() > 0) {
							Proxy p = ps.get(0);
							SocketAddress address = p.address();

							if (!p.equals(Proxy.NO_PROXY) && (address instanceof InetSocketAddress)) {
								InetSocketAddress socketAddress = (InetSocketAddress) address;
								HttpHost proxy = new HttpHost(socketAddress.getHostName(), socketAddress.getPort());
								HttpParams params = client.getParams();
								params.setParameter("http.route.default-proxy", proxy); //$NON-NLS-1$
							}
						}
					}

				}

				RouteManager.addHeaders(httpUriRequest, client);
				long time = System.currentTimeMillis();
				long time1 = 0;

				if (performanceLoggingEnabled) {
					performanceAgent = PerformanceAgentImpl.getInstance();

					performanceAgent.startInterval("makeRequest-N/W", IntervalsType.HttpRequest); //$NON-NLS-1$

					httpResponse = client.execute(httpUriRequest);

					performanceAgent = PerformanceAgentImpl.getInstance();
					performanceAgent.stopInterval("makeRequest-N/W"); //$NON-NLS-1$

					mLogger.p(PERFORMANCE_TAG,
							("N/W-Headers:" + performanceAgent.getInterval("makeRequest-N/W").getIntervalDescriptionAsString())); //$NON-NLS-1$  //$NON-NLS-2$

					mLogger.p(PERFORMANCE_TAG,
							("N/W-Readings:" + performanceAgent.getInterval("makeRequest-N/W").getIntervalDataAsString())); //$NON-NLS-1$  //$NON-NLS-2$

				} else {
					httpResponse = client.execute(httpUriRequest);
				}
				// Added only while tracing is running. The first stamp is taken before execute,
				// the second after it returns, which may be before the body is read.
				if (BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted()) {
					time1 = System.currentTimeMillis();
					httpResponse.addHeader("BTXW_firstByteSent", new Long(time).toString()); //$NON-NLS-1$
					httpResponse.addHeader("BTXW_lastByteReceived", new Long(time1).toString()); //$NON-NLS-1$
				}
				if (mLogger.getLogLevel() <= 1) {
					long tmp = System.currentTimeMillis() - logstart;
					mLogger.p(TAG, "ConnectionFactory.makeRequest() was done in " + tmp + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Keep the cookies of the response for the session route
				List cookies = client.getCookieStore().getCookies();
				// Cookies collected by this client are kept on the route named by
				// BaseRequest.sessionCookie.
				RouteManager.getRoute(BaseRequest.sessionCookie).storeCookie(cookies);
			}
			return httpResponse;
		} catch (Throwable t) {
			// Any Throwable, checked ones included, reaches the caller unwrapped; the callers
			// catch the connection failures (IOException) one by one.
			throw rethrow(t);
		}
	}

	/**
	 * Handling changes from proxy. Fired from preferences.
	 * 
	 * @param key
	 *            Key of the preference.
	 * @param value
	 *            Object value of the preference.
	 */
	@Override
	public void onPreferenceChanged(String key, Object value) {
		// A null key or value is ignored, so no preference can be cleared to null this way.
		if (key == null || value == null) {
			return;
		}
		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			mLogger.d(TAG, "Got preference change notification: '" + key + "' to value '" + value + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} else {
			clientLogger.logDebug("Got preference change notification: '" + key + "' to value '" + value + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if ("CONNECTIVITY_PROXY_HOST".equals(key)) { //$NON-NLS-1$
			mProxyHost = (String) value;
		} else if ("CONNECTIVITY_PROXY_PORT".equals(key)) { //$NON-NLS-1$
			// Assumes an Integer value; any other type throws ClassCastException, as a non-String
			// host does above.
			mProxyPort = (Integer) value;
		}
	}

	/**
	 * Setting connection HTTP header value. Any previous key-value pair value will be overwritten.
	 * 
	 * @param sHeaderFiled
	 *            Header key.
	 * @param sHeaderValue
	 *            Header value.
	 */
	public void setConnectionHeader(String sHeaderFiled, String sHeaderValue) {
		// A null key is ignored. A null value makes Hashtable.put throw NullPointerException.
		if (sHeaderFiled == null) {
			return;
		}
		request_headers.put(sHeaderFiled, sHeaderValue);
	}

	/**
	 * Setting request method for the next request.
	 * 
	 * @param requestMethod
	 *            Int value of request method (GET 1, POST 2, PUT 3, DELETE 4, PATCH 5).
	 */
	public void setRequestMethod(int requestMethod) {
		this.requestMethod = requestMethod;
	}

	/**
	 * Rethrows any throwable, checked ones included, without wrapping it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no checked declaration is
		// required. The return type lets callers write "throw rethrow(t)".
		throw (T) thrown;
	}

}
