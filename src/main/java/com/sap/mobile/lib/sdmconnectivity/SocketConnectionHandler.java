/*
 * A thread that takes queued requests from a request manager and runs them over HTTP through its
 * own ConnectionFactory. run sets started, then waits in 200 ms steps while the queue is empty,
 * and hands work to the inherited processRequestsFromQueue. makeHttpRequest prepares the URL for
 * currentRequest and calls performRequest, repeating while the status is 307, then handles 401 and
 * 407 through the authentication listener. performRequest sets headers, sends the request and
 * buffers the body into memory; it also records any auth challenge in the shared fields
 * hasAuthChallenge, realm and schemeName, may write trace data, and maps the status to a state
 * element. terminate and finishCurrentRequest set flags that these loops and performRequest check
 * between steps.
 */
package com.sap.mobile.lib.sdmconnectivity;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.Request;
import com.sap.smd.e2e.trace.bustrans.impl.Response;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;

/**
 * Connection handler for socket connections. It uses a ConnectionFactory to send the requests.
 */
final class SocketConnectionHandler extends AbstractConnectionHandler
{
    /**
     * When true, run counts its idle 200 ms sleeps and ends the thread after 900 of them (about
     * 180 seconds) if the queue is still empty; when false, an idle thread waits without limit.
     */
    private boolean mLetThreadTimeOut;

	public static final int HOST = 1;

	public static final int PATH = 2;

	public static final int SSL = 3;
	
	/**
	 * Static counter that each constructor call increments; it only numbers the thread name and
	 * the startup log line, so the first handler is #1.
	 */
	protected static int instanceCount = 0;
	
	/**
	 * run sets this to true and terminate sets it to false; performRequest returns without a
	 * result when it is false, both before sending and after the response.
	 */
	protected boolean started = false;
	
	/**
	 * Reset for every response in performRequest and set when a WWW-Authenticate header other than
	 * "Captcha" is seen; makeHttpRequest reads it after its request loop to decide whether to ask
	 * the authentication listener.
	 */
	boolean hasAuthChallenge = false;
		

	// Authentication header, field values
	String realm;

	/**
	 * Scheme token from the last WWW-Authenticate header parsed, e.g. "Basic" from 'Basic
	 * realm="r"'; realm holds a quoted value from that same header, or keeps its earlier value if
	 * the header has no quotes.
	 */
	String schemeName = "";

	/**
	 * Flag that indicates whether the current request has been cancelled or
	 * not.
	 */
	private volatile boolean finishCurrentRequest = false;

    private Timer mTimer;

	/** Underlying ConnectionFactory */
	protected ConnectionFactory connectionFactory;

	/**
	 * Constructor.
	 * 
	 * @param requestManager
	 *            associated RequestManager
	 */
	public SocketConnectionHandler(final ISDMRequestManager requestManager,
																 final ISDMLogger logger,
																 final ISDMPreferences preferences)
	{
		super(requestManager, logger, preferences);
		// The count is raised before the name is set, so the first instance is named
		// "SocketConnectionHandler #1".
		instanceCount++;
		
		// Each handler owns its own factory; terminate closes it.
		connectionFactory = new ConnectionFactory(logger, requestManager, preferences);
		
		this.setName("SocketConnectionHandler #" + instanceCount);
		final StringBuilder sb = new StringBuilder("Starting SocketConnectionHandler instance #");
		sb.append(instanceCount);
		sb.append(" with RequestManager:");
		sb.append(requestManager.toString());
		sb.append(" Logger:");
		sb.append(logger.getClass().getName());
		sb.append(" Preferences:");

		// A null preferences object is written as "null!" instead of calling toString on it.
		sb.append((preferences==null) ? "null!" : preferences.toString());
		
		// The startup message is logged only when the logger's level is 3 or lower.
		if(logger.getLogLevel() <= 3){
			logger.d("SDMConnectivity", sb.toString());
		}
	}

	/**
	 * Linear search; returns true on the first match and false for an empty array.
	 */
	private boolean containsCode(final int checkThisCode,
			final int[] errorOrSuccessCodes) {
		boolean result = false;
		for (int i = 0; i < errorOrSuccessCodes.length; i++) {
			if (checkThisCode == errorOrSuccessCodes[i]) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Sends the current request to the given URL.
	 * @param url
	 *            URL to send the request to. A URL starting with "/" is
	 *            resolved against the host of the base URL.
	 * @return an {@link ISDMRequestStateElement} containing the result. NEVER
	 *         returns null.
	 */
	private synchronized ISDMRequestStateElement performRequest(final String url) {
		String targetURL = url;

        // startTime is only read when the level is 1, the same level at which the elapsed time is
        // logged at the end.
        final long startTime;
        if(logger.getLogLevel() == 1)
		{
			startTime = System.currentTimeMillis();
		}
        else
		{
			startTime = 0;
		}

		// Before run has started the thread, a default state element is returned and nothing is
		// sent.
		if(!started) return new SDMRequestStateElement();

		// Clears the previous request's headers before this request's headers are set.
		connectionFactory.clearHeaders();
		
		if(url.startsWith("/"))
		{
			final String baseUrl = requestManager.getConnectivityParameters().getBaseUrl();
			
			if (logger.getLogLevel() <= 3) {
				logger.d("SDMConnectivity",  "BaseURL:" + baseUrl);
			}
			
			// A relative path can't be resolved without a base URL, so state 5 is returned.
			if (baseUrl == null) {
				return new SDMRequestStateElement(5);
			}
			
			final StringBuilder sb = new StringBuilder();
			
			// A base URL that does not start with "https" in any letter case, including one
			// shorter than five characters, falls back to http.
			if(baseUrl.regionMatches(true, 0, "https", 0, 5))
				sb.append("https://");
			else
				sb.append("http://");
			
			sb.append(extractHost(baseUrl));
			sb.append(url);
			
			targetURL = sb.toString();
		}

		try 
		{
			// If the method can't be set, the request ends with state 1, which carries the
			// exception.
			connectionFactory.setRequestMethod(currentRequest.getRequestMethod());
		} 
		catch (Exception e1) {
			logger.e("SDMConnectivity", "Error in setting request method!", e1);
			return new SDMRequestStateElement(1, e1);
		}
		
		connectionFactory.setConnectionHeader("X-Requested-With", "XMLHttpRequest");
		
		// X-SAP-applicationId
		String applicationId;

		try
		{
			// A missing or empty preference, or one that is not a string, falls back to
			// "APP.1.0.0.0".
			applicationId = preferences.getStringPreference("SAP_APPLICATIONID_HEADER_VALUE");
		} catch (SDMPreferencesException e) {
			logger.wtf("SDMConnectivity", "SAP_APPLICATIONID_HEADER_VALUE should always be a String value", e);
			applicationId = "APP.1.0.0.0";
		}

		if(applicationId == null || applicationId.equals("")){
			applicationId = "APP.1.0.0.0";
		}

		connectionFactory.setConnectionHeader("X-SAP-applicationId", applicationId);

		// X-SAP-deviceId
		connectionFactory.setConnectionHeader("X-SAP-deviceId", emptyString());

		// Set the custom headers to the connection object
		final Map<String, String> customHeaders = currentRequest.getHeaders();
		
		// Custom headers are applied after the fixed ones, so a custom header with one of those
		// names is set last.
		if ((customHeaders != null) && !customHeaders.keySet().isEmpty()) {
			
			final Set<String> keys = customHeaders.keySet();
			for (final String key : keys) {
				connectionFactory.setConnectionHeader(key, customHeaders.get(key));
			}
		}

        // Declared outside the try so that the catch can attach whatever response was received to
        // the error state.
        HttpResponse response = null;
        try {
			// Checked again because terminate is not synchronized and may run on another thread
			// while the headers are being prepared.
			if(!started) return new SDMRequestStateElement();
			
			long sentBytes;

			System.currentTimeMillis();
            response = connectionFactory.makeRequest(targetURL, currentRequest.getData());
            System.currentTimeMillis();

			// The wrapper gets a new status line with the received code and reason, an empty
			// protocol name and version 0.1.
			SDMResponseImpl sdmResponse = new SDMResponseImpl(new BasicStatusLine(
					new ProtocolVersion("", 0, 1),
					response.getStatusLine().getStatusCode(),
					response.getStatusLine().getReasonPhrase()));
            
			final Header[] headers = response.getAllHeaders();
			// Reset before the scan so that a challenge from an earlier response does not carry
			// over.
			hasAuthChallenge = false;
			// Headers are scanned from last to first, so when there are several WWW-Authenticate
			// headers the first one in the response is parsed last and its scheme and realm are
			// kept.
			for (int i = (headers.length - 1); i >= 0; i--) 
			{
				final String name = headers[i].getName();
				final String value = headers[i].getValue();
				
				if (name.equalsIgnoreCase("content-type")) 
				{
					// Do nothing
				} 
				else if (name.equalsIgnoreCase("content-encoding")) 
				{
					// Do nothing
				} 
				else if (name.equalsIgnoreCase("WWW-Authenticate") && !value.equalsIgnoreCase("Captcha")) 
				{
					hasAuthChallenge = true;
					// The scheme is the text before the first space, e.g. "Digest" from 'Digest
					// realm="r", nonce="n"'.
					schemeName = value.split(" ", 2)[0];
					final Pattern pattern = Pattern.compile("\"([^\"]*)\"");
					final Matcher matcher = pattern.matcher(value);
					
					// Each quoted value overwrites realm, so the last quoted value is kept; in the
					// Digest example that is "n", not "r".
					while (matcher.find()) 
					{
						realm = matcher.group(1);
					} // end of info while loop
				} // end of WWW-Auth else

			} // end of header for loop

			// count packet size
			if ((response.getEntity() != null)) {
				final long len = response.getEntity().getContentLength();
				sentBytes = len;
			} 
			else 
			{
				sentBytes = 0;
			}
			
			String responseContentType = "";
			
			if((response.getEntity() != null))
			{
				if(response.getEntity().getContentType() != null)
				{
					responseContentType = response.getEntity().getContentType().getValue();
				}
			}
			
			InputStream responseInputStream = null;

            // The whole body is read into memory so that the caller's wrapper, readData and the
            // trace can each use the bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final HttpEntity entity = response.getEntity();

            if (entity != null) 
            {
    			InputStream iStream = entity.getContent();
    			
    			try
    			{
   			      int bytesReadCount;
   			      byte[] streamBuffer = new byte[1024];
   			      
   			      while(true)
   			      {
	   			      // read returns -1 at end of stream; any other count, including 0, is
	   			      // appended and the loop continues.
	   			      bytesReadCount = iStream.read(streamBuffer);
	   			      if (bytesReadCount > -1)
	   			      {
	   			         baos.write(streamBuffer, 0, bytesReadCount);
	   			      } else
	   			      {
	   			         break;
	   			      }
   			      }

                  baos.flush();
               }
               finally
               {
                  // The entity stream is closed even when reading fails.
                  iStream.close();
               }

    			// Two separate streams are made over the same buffered bytes: one for the caller,
    			// and one that readData decodes as UTF-8.
    			responseInputStream = new ByteArrayInputStream(baos.toByteArray());
    			
    			ByteArrayInputStream bis = new ByteArrayInputStream(baos.toByteArray());
    			
    			InputStreamReader inputStreamReader = new InputStreamReader(bis,"UTF-8");
    			readData(inputStreamReader);
            }
            
			if(responseInputStream == null)
			{
				responseInputStream = null;
			}
            
            sdmResponse.setHeaders(response.getAllHeaders());

            // When the response had no entity, body is null and the wrapper's getContent returns
            // null.
            final InputStream body = responseInputStream;
            final String contentLengthText = String.valueOf(sentBytes);
            // The wrapper reports the original declared length, no content type and a fixed
            // "Content-Encoding: UTF-8" header, and writeTo writes nothing, so the body can only
            // be read through getContent.
            sdmResponse.setEntity(new HttpEntity() {
                @Override
                public boolean isRepeatable() {
                    return false;
                }

                @Override
                public boolean isChunked() {
                    return false;
                }

                @Override
                public long getContentLength() {
                    // Parses the text form of sentBytes back into a number, so it returns the same
                    // value, e.g. -1 for an unknown length.
                    return new Long(contentLengthText);
                }

                @Override
                public Header getContentType() {
                    return null;
                }

                @Override
                public Header getContentEncoding() {
                    return new BasicHeader("Content-Encoding", "UTF-8");
                }

                @Override
                public InputStream getContent()  {
                    return body;
                }

                @Override
                public void writeTo(OutputStream outputStream) {

                }

                @Override
                public boolean isStreaming() {
                    return false;
                }

                @Override
                public void consumeContent() {
                    // Deprecated interface method
                }
            });
            
            
            // Trace data is only collected while a business transaction trace is running.
            if(BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted())
            {
            	final Response e2eRsp = new Response();

            	// If the request's e2e object is not a Request, the cast throws and the outer
            	// catch returns state 3.
            	Request        e2eReq = (Request) currentRequest.getE2eRequest();
            	
            	TraceController.getInstance().createStep(e2eReq);
            	// Raises the shared static step counter once per traced request.
            	SDMLogger.e2eStep++;
            	
            	String method = "GET";
            	
                // Method codes map to verbs: 2 is POST, 3 is PUT, 4 is DELETE; any other code is
                // written as GET.
                switch (currentRequest.getRequestMethod()) {
                    case 2:
                        method = "POST";
                        break;
                    case 3:
                        method = "PUT";
                        break;
                    case 4:
                        method = "DELETE";
                        break;
                }
            	
            	
            	e2eReq.setContent(method + " " + currentRequest.getRequestUrl() + " HTTP/1.1");
            	e2eReq.setHeaders(currentRequest.getHeaders());
            	// This counts the raw bytes of the payload. Example: the two bytes of "é" count
            	// as 2.
            	e2eReq.setSentBytes(currentRequest.getData()!=null?currentRequest.getData().length:0);

            	e2eRsp.setResponseCode(response.getStatusLine().getStatusCode());
            	
            	// If either timing header is absent, getFirstHeader returns null and the
            	// dereference throws, so the request ends in the outer catch with state 3.
            	long firstByteSent     = new Long(response.getFirstHeader("BTXW_firstByteSent").getValue());
            	long lastByteReceived  = new Long(response.getFirstHeader("BTXW_lastByteReceived").getValue());
            	
            	// The timing headers are removed before the rest are copied, so they don't appear
            	// in the traced response headers.
            	response.removeHeaders("BTXW_firstByteSent");
            	response.removeHeaders("BTXW_lastByteReceived");
            	// A map keeps only the last value of a header name that repeats.
            	Map<String, String> headerMap = new HashMap<String, String>();
            	
            	HeaderIterator hi = response.headerIterator();
            	while(hi.hasNext())
            	{
            		final Header h = hi.nextHeader();
            		headerMap.put(h.getName(), h.getValue());
            	}
            	
            	e2eRsp.setHeaders(headerMap);
            	String content       = "";
            	long   receivedBytes = 0;
            	
            	try 
            	{
            		// receivedBytes counts decoded characters, not bytes: the two-byte "é" counts
            		// as 1 here, while the request side counts 2.
            		content = new String(baos.toByteArray(), Charset.forName("UTF-8"));
                	receivedBytes = content.length();
					
				} catch (Exception e) {
				}

            	
            	e2eRsp.setContent(content);
            	e2eRsp.setReceivedBytes(receivedBytes);
            	
            	// Exceptions while recording the trace are ignored and do not change the request's
            	// result.
            	try
            	{
	            	TraceController.getInstance().addTransactionId(e2eReq, currentRequest.getTransId());

					TraceController.getInstance().addMessage(
							e2eReq, 
							e2eRsp, 
							firstByteSent,
							lastByteReceived
							);
            	}
            	catch(Exception e)
            	{
            	}
            }

			final int statusCode = response.getStatusLine().getStatusCode();

			// Checked after the response: if terminate ran in the meantime, state 1 is returned
			// and no listener is called.
			if(!started)
			{
				logger.d("SDMConnectivity", "SocketConnectionHandler not started.");
				return new SDMRequestStateElement(1);
			}
			
			// A cancelled request returns -1 without calling onSuccess.
			if (finishCurrentRequest) {
				logger.d("SDMConnectivity", "SocketConnectionHandler had a terminated request.");
				return new SDMRequestStateElement(-1);
			}

			// check the http status code
			// check if the request was successfully processed
			ISDMRequestStateElement errorCode = new SDMRequestStateElement();

			// Only these four codes are success; onSuccess is called here, inside performRequest,
			// and the element gets error code -1.
			if (statusCode == 200 
					|| statusCode == 201 
					|| statusCode == 202 
					|| statusCode == 204) 
			{
				// Send onSuccess to notifyListener
					((SDMRequestManager)requestManager).sendOnSuccess(currentRequest.getListener(), currentRequest, sdmResponse);

				errorCode.setHttpStatusCode(statusCode);
				errorCode.setErrorCode(-1);
				
			    if(logger.getLogLevel() == 1)
			    {
			    	try
			    	{
			    		// getEntity can be null; the resulting exception is caught so that only
			    		// this log line is skipped.
			    		logger.p("SDMConnectivity", "SocketConnectionHandler.performRequest() returns with request size:" + response.getEntity().getContentLength());
			    	}
			    	catch(NullPointerException npe)
			    	{
					
			    	}
			    }
			} 
			else if (statusCode == 0) {
				errorCode = new SDMRequestStateElement(1, sdmResponse);

			} else if (statusCode == 401) {
				// 401 maps to state 4, which makeHttpRequest does not pass to onError inside its
				// loop; it handles 401 through its challenge logic afterwards.
				errorCode = new SDMRequestStateElement(4, sdmResponse, null);
			} else if (statusCode == 307 || statusCode == 302 || statusCode == 301) {
				// Redirects get state 1 here; makeHttpRequest checks for 307 on its own and
				// follows its Location header.
				errorCode = new SDMRequestStateElement(1, sdmResponse,
						null);
			} else if (statusCode == 400) {
				errorCode = new SDMRequestStateElement(5, sdmResponse,
						null);
			} else if (statusCode > 401) {
				errorCode = new SDMRequestStateElement(1, sdmResponse,
						null);
			}

        	if(logger.getLogLevel() == 1)
			{
		        long elapsedTime = System.currentTimeMillis() - startTime;
		        logger.p("SDMConnectivity", "SocketConnectionHandler.performRequest() was done in " + elapsedTime + "ms");
			}

			logger.d("SDMConnectivity", "performRequest returns with status " + statusCode);

			return errorCode;

		} catch (Exception e) {

			logger.e("SDMConnectivity",
					"Error in making request!", e);
			
			// A request that failed after being cancelled returns state 1 instead of the
			// network-error state 3.
			if (finishCurrentRequest) {
				return new SDMRequestStateElement(1);
			}
			
			// The exception is replaced by a plain one with only the message, which becomes
			// "Unable to reach Backend URL" when the original had none, so only the message
			// reaches the caller.
			e = new Exception(e.getMessage() == null ? "Unable to reach Backend URL" : e.getMessage());

			return new SDMRequestStateElement(3, response, e);
		}
	}


	/**
	 * Reads the reader to end of stream in 4096-character chunks and returns the text; the reader
	 * is wrapped here but not closed.
	 */
	private String readData(InputStreamReader bufNonBlockingJsonReader) throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(bufNonBlockingJsonReader);
		int read;
		char[] buff = new char[1024*4];
		StringBuilder sb = new StringBuilder(); 
		
		while((read = bufferedReader.read(buff))>=0)
		{
			sb.append(buff, 0, read);
		}

		return sb.toString();
	}

	/**
	 * Marks the current request to be cancelled.
	 */
	public void finishCurrentRequest() {
		// The field is volatile, so the request thread sees the change; it is checked by the 307
		// loop and after each response.
		finishCurrentRequest = true;
	}

	/**
	 * Executes a single request. This method is blocking.
	 * 
	 * @return result
	 */
	@Override
	public synchronized int makeHttpRequest() {
		final long startTime;
		
		// A missing request, listener or URL returns 64001 without calling any listener.
		if (currentRequest == null) {
			logger.e("SDMConnectivity", "Request is null!");
			return 64001;
		} else if (currentRequest.getListener() == null) {
			logger.e("SDMConnectivity", "Request has no listener set!");
			return 64001;
		} else if(logger.getLogLevel() == 1) {
			startTime = System.currentTimeMillis();
		} else {
			startTime = 0;
		}

		// Clears any cancellation left from the previous request, so a finishCurrentRequest call
		// made before this point has no effect.
		finishCurrentRequest = false;

		String url = currentRequest.getRequestUrl();

		if (url == null) {
			logger.e("SDMConnectivity", "Request url is null!");
			return 64001;
		}

		// The language is appended first, and the result then goes through prepareUrl.
		url = prepareUrl(appendLanguage(url));
		
		if (logger.getLogLevel() <= 3) {
			logger.d("SDMConnectivity",  "Request URL:" + url);
		}

		int requestStatus = 0;
		ISDMRequestStateElement requestResponseElem = null;

		// Any status other than 307 ends the loop on the first pass. On 307 the response's
		// Location is prepared and requested on the next pass, until another status arrives or the
		// request is cancelled.
		while ((!finishCurrentRequest)) {
			
			if (url.startsWith("HTTPS")) {
				url = "https" + url.substring(5, url.length());
			}
			
			requestResponseElem = performRequest(url);
			requestStatus = requestResponseElem.getHttpStatusCode();
			
			if (logger.getLogLevel() <= 3) {
				logger.d("SDMConnectivity",  "Request status:" + requestStatus);
			}

			// redo the request with the new URL
			if (requestStatus == 307) {
				try {
					url = requestResponseElem.getHttpResponse().getFirstHeader("Location").getValue();
					if (url.startsWith("/")) {
						final String baseUrl = requestManager.getConnectivityParameters().getBaseUrl();
						String prefix = "http://";
						
						if (baseUrl.substring(0, 5).equalsIgnoreCase("https")) {
							prefix = "https://";
						}
						
						url = prefix + extractHost(baseUrl) + url;
					}
					
					url = prepareUrl(url);
				} catch (Exception e) {
					
					logger.e("SDMConnectivity", "Error", e);
					
					// If the redirect target can't be read or built, onError gets state 3 and
					// 64001 is returned.
					final ISDMRequestStateElement errorElem = new SDMRequestStateElement(3, e);
					currentRequest.getListener().onError(currentRequest, (ISDMResponse)requestResponseElem.getHttpResponse(), errorElem);
					return 64001;
				}
				
			} else {
				
				// onError is skipped for success (-1) and for 401 (4); 401 is handled after the
				// loop.
				if(requestResponseElem.getErrorCode()!=-1 && 
				   requestResponseElem.getErrorCode()!=4)
				{
					currentRequest.getListener().onError(currentRequest,(ISDMResponse) requestResponseElem.getHttpResponse(), requestResponseElem);
				}
				
				containsCode(requestStatus, successStatusCodes);
				break;
			}
		}

		// On 401 with a parsed challenge, realm and scheme are stored on the route for this URL.
		// If the listener returns credentials, the challenge is processed and the request is
		// retried by a recursive call; a null credential returns without notifying anyone. Without
		// a challenge or a listener, the manager is terminated and onError is called. Each of
		// these paths returns 2561, including after a retry.
		if (requestStatus == 401) {

			SDMHttpChannelListeners.ICredential userInfo = null;

			if (hasAuthChallenge) {

				SDMHttpChannelListeners.Authenticationschema challenge = new SDMHttpChannelListeners.Authenticationschema();
				challenge.realm = realm;
				challenge.schemaName = schemeName;
				final SUPRoute route=RouteManager.getRoute(url);
				route.setheaders("realm", realm);
				route.setheaders("schema", schemeName);
				
				if(SDMRequestManager.authenticationListener != null){
					userInfo = SDMRequestManager.authenticationListener.OnAuthenticationFailed(
							challenge, requestResponseElem.getHttpResponse());
					
					if(userInfo != null)
					{
						// Process the challenge automatically!
						challenge.processChallenge(userInfo, currentRequest);
						
						// Do next request automatically!
						makeHttpRequest();
					}
					
				}// User info was provided or null
				else{

					// Evaluate and notify the user
					requestManager.terminate();
					currentRequest.getListener().onError(
							currentRequest,
							(ISDMResponse)requestResponseElem.getHttpResponse(), requestResponseElem);
				}
				
			}// Authentication Challenge received from Server 
			else {

				// Evaluate and notify the user
				requestManager.terminate();
				currentRequest.getListener().onError(
						currentRequest,
						(ISDMResponse)requestResponseElem.getHttpResponse(), requestResponseElem);
			}
			
			return 2561;

		}// check if the request result was 401 (unauthorized access)
		 else if(requestStatus == 407)
		 {
			 SDMHttpChannelListeners.ICredential userInfo = null;
			 
			 // 407 follows the 401 path but makes no new request: processChallenge is called with
			 // any credentials returned, and 64001 is returned in every case.
			 if(hasAuthChallenge && SDMRequestManager.authenticationListener != null){
				 SDMHttpChannelListeners.Authenticationschema challenge = new SDMHttpChannelListeners.Authenticationschema();
				 challenge.realm =   realm;
				 challenge.schemaName = schemeName;
				 final SUPRoute route=RouteManager.getRoute(url);
					route.setheaders("realm", realm);
					route.setheaders("schema", schemeName);
				 userInfo = SDMRequestManager.authenticationListener.OnAuthenticationFailed(challenge, requestResponseElem.getHttpResponse());
				 if(userInfo != null)
					 challenge.processChallenge(userInfo,currentRequest);
			 }
			 else
			 {
				 requestManager.terminate();
				 currentRequest.getListener().onError(currentRequest,(ISDMResponse) requestResponseElem.getHttpResponse(), requestResponseElem);
			 }
			 return 64001;
		 }
		 else {
			// Every other status ends here with 64000, including cancellation and errors already
			// passed to onError in the loop.
			if(logger.getLogLevel()== 1)
			{
				long elapsedTime = System.currentTimeMillis() - startTime;
				logger.p("SDMConnectivity", "SocketConnectionHandler.makeHttpRequest() was done in " + elapsedTime + "ms");
			}

			return 64000;
        }
    }
	
	/**
	 * Processes queued requests until the connection handler is terminated.
	 * The connection handler sleeps while it's not busy.
	 */
	@Override
	public void run() {

		// Set when the thread begins, so performRequest does not send anything until run is
		// running.
		SocketConnectionHandler.this.started = true;
		
		while (true) {
			int i = 0;
			// Waits in 200 ms steps until work arrives or terminate is called; i only counts up
			// when timeout is enabled.
			while (!requestManager.hasRequests() &&
					 !terminated &&
					 i < 900) 
			{
				try 
				{
					sleep(200);
                    if (mLetThreadTimeOut)
                        i++;

				} catch (final InterruptedException e) {
					
					// An interrupt is logged and the wait goes on; it does not end the thread.
					logger.e("SDMConnectivity", "Socket connection thread InterruptedException", e);
				}
			}
			
			if (terminated)
			{
				// Once terminated is set, this thread is done.
				return;
			}
			
			// After the idle limit the thread ends only if the queue is still empty; otherwise it
			// goes on to the requests.
			if (mLetThreadTimeOut && i >= 900)
			{
                if (!requestManager.hasRequests())
                {
                    // This thread has timed out without requests, so it ends.
                    return;
                }
            }
            // Works through the queue, checking terminated before each call.
            while (requestManager.hasRequests()) {
                if (terminated) {
                	// Thread terminated just before processRequestsFromQueue
                    return;
                }
                processRequestsFromQueue();
            }
        }
    }

    public void setLetThreadTimeOut(boolean letThreadTimeOut)
    {
        mLetThreadTimeOut = letThreadTimeOut;
    }

    @Override
    public void terminate() {
    	
    	logger.d("SDMConnectivity", "SocketConnectionHandler is terminating.");
        
        // Setting both flags makes run stop at its next check and performRequest return early; the
        // factory is closed after that, and a failure to close it is only logged.
        terminated = true;
        started = false;

        // Clean up sockets here.
        try {
        	connectionFactory.close();
		} catch (final Exception e) {
			logger.e("SDMConnectivity", "Error closing ConnectionFactory!", e);
		}
    }
    
    /**
     * Indicates whether the current HTTP request was cancelled or not.
     * @return wasCancelled true if cancelled, false if not.
     */
    public boolean wasCancelled()
    {
    	return finishCurrentRequest;
    }
}
