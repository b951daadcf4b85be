package com.sap.mobile.lib.sdmconnectivity;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.supportability.ISDMLogger;

import javax.net.ssl.TrustManager;

/**
 * Abstract base class for connection handlers implementations.
 */
public abstract class AbstractConnectionHandler extends Thread implements ISDMConnectionHandler
{
	// request currently being processed
	protected ISDMRequest currentRequest;
	
	
	protected boolean cleanupRequestsOnError = true;
	
	protected boolean failed = false;
	
	protected boolean enabled = true;
	
	
	protected ISDMConnectivitiyParameters connectivityParameters = null;
	
	protected ISDMLogger logger = null;
	
	protected ISDMPreferences preferences = null;
	
	/**
	 * Responses with these codes count as success, so client and server errors such as 400, 404
	 * and 500 appear here as well as 200, 201 and 204.
	 */
	protected int[] successStatusCodes = { 200, 422, 405, 500, 501, 201, 204, 409, 403 , 401 , 400, 404 };
	
	
	// set when the handler is terminated
	protected volatile boolean terminated = false;
	
	// queue manager for items to be processed
	protected ISDMRequestManager requestManager = null;
	
	/**
	 * Private setter with no caller here, so after construction getErrorCode() returns whatever
	 * the constructor stored.
	 */
	protected TrustManager trustManagers[] = null;
	
	private volatile long mPerfStart = 0; 
	
	private volatile long mPerfValue = 0; 
	
	/**
	 * Instantiates a new abstract connection handler.
	 * 
	 * @param requestManager
	 *          the request manager
	 * 
	 * @param logger
	 *          the logger
	 */
	public AbstractConnectionHandler(final ISDMRequestManager requestManager, final ISDMLogger logger, final ISDMPreferences preferences)
	{
		super();

		// The preferences check runs only after logger and requestManager pass, so a null logger
		// is reported first.
		if (logger == null)
		{
			throw new IllegalArgumentException("Argument 'logger' must not be null.");
		}
		
		if (requestManager == null)
		{
			throw new IllegalArgumentException("Argument 'requestManager' must not be null.");
		}
		if (preferences == null)
		{
			throw new IllegalArgumentException("Preferences can not be null!!! ConnectionHandler will not work.");
		}
			

		this.requestManager = requestManager;
		this.logger = logger;
		this.preferences = preferences;
		
		// The request manager must return non-null connectivity parameters, or the header call
		// below throws NullPointerException.
		this.connectivityParameters = requestManager.getConnectivityParameters();
		
		// logger has to be initialized before (!!!)
		this.logger.setHeaderData(null, null, null, null, null, connectivityParameters.getUserName(), null, this.connectivityParameters.getLanguage(), connectivityParameters.getBaseUrl());

	}
 
	/**
	 * empty string.
	 * 
	 * @return the string
	 */
	protected static String emptyString()
	{
		String str = "";
		
		return str;
	}
	
	/**
	 * Gets the request type by id 
	 * @param nRequestType
	 *          the id
	 * 
	 * @return the request type in String.
	 */
	public static String getRequestTypeById(int nRequestType)
	{
		// Ids 1 to 4 map to GET, POST, PUT and DELETE; any other id yields "ERROR".
		String requestType = "ERROR";
		
		switch(nRequestType)
		{
			case 1:
			{
				requestType = "GET";
				break;
			}
			case 2:
			{
				requestType = "POST";
				break;
			}
			case 3:
			{
				requestType = "PUT";
				break;
			}
			case 4:
			{
				requestType = "DELETE";
				break;
			}
		}
		
		return requestType;
		
	}

	/**
	 * Determines the type of a request
	 */
	private void processRequestType()
	{
		if (currentRequest == null)
		{
			// there is absolutely nothing to process
			return;
		}
		
		// A request without a listener is dropped without being sent, since nobody could receive
		// its result.
		if (currentRequest.getListener() == null)
		{
			// no listener - nothing will be notified
			return;
		}

		// Timing is measured only at log level 1 or lower.
		long perfStart = 0;
		if (logger.getLogLevel() <= 1) perfStart = System.currentTimeMillis(); 
		
		// we have to perform HTTP request
		if (currentRequest != null)
		{
			makeHttpRequest();
		}
		
		if (logger.getLogLevel() <= 1)
		{
			
			mPerfValue = System.currentTimeMillis() - perfStart;
			logger.p("SDMConnectivity", "AbstractConnectionHandler.processRequestType() was done in " + mPerfValue + "ms");
		}
		
	}

	/**
	 * Adds the backend language to the URL.
	 * 
	 * @param url
	 *          the url to send to backend
	 * 
	 * @return the new URL with appended language info
	 */
	protected String appendLanguage(String url)
	{
		// Null or empty URLs are returned unchanged and not logged.
		if (url != null && !(url.equals("")))
		{
		
			String language = connectivityParameters.getLanguage();
			
			if ((language != null) && !(language.equals("")))
			{
				char char_type;
				
				/*
				 *  Determine if the URL already contains "?"
				 * 
				 * YES: we append "&sap-language=..."
				 * 
				 * NO: we append "?sap-language=..."
				 * */
				if ((url.indexOf('?')) >= 0)
				{
					if (url.endsWith("/"))
					{
						url = url.substring(0, url.length() - 1);
					}
					char_type = (char) '&';
				}
				else
				{
					char_type = (char) '?';
				}
				url += char_type + "sap-language=" + language;
			}

			logger.d("SDMConnectivity", "adding backend language to url: " + url);
		}
		
		return url;
		 
	}

	/**
	 * Hook for subclasses to prepare the URL; returns it unchanged.
	 * 
	 * @param url
	 *          the URL to be used in HTTP request
	 * 
	 * @return the URL
	 */
	protected String prepareUrl(String url)
	{
		return url;
	}
	
	protected String extractHost(String url)
	{
		int start = url.indexOf("/")+2;
		int end = url.indexOf("/",start);
		if (end < 0) end = url.length();
		return url.substring(start,end);
	}
	
	
	@Override
	public boolean isSuccessful()
	{
		return !failed;
	}
	
	@Override
	public abstract int makeHttpRequest();
	
	
	@Override
	public void processRequestsFromQueue()
	{
		
		// Holding the handler's lock serialises queue processing, so currentRequest belongs to one
		// call at a time.
		synchronized(this)
		{
			if (logger.getLogLevel() <= 1) mPerfStart = System.currentTimeMillis();
			
			try
			{
				// get the structure describing the request
				Object requestObj = requestManager.getRequest();
				
				
				if (requestObj == null)
				{
					// empty queue
					return;
				}
				
				
				ISDMBundleRequest bundleRequest = null;
				
				// An object of any other type sets neither variable; currentRequest keeps its
				// value from the previous call's reset and nothing is sent.
				if (requestObj instanceof ISDMRequest)
				{
					// if we have a single request - then we handle it here
					currentRequest = (ISDMRequest) requestObj;
				}
				else if (requestObj instanceof ISDMBundleRequest)
				{
					// if its a BUNDLE request the we are handling it here
					bundleRequest = (ISDMBundleRequest) requestObj;
				}
				
				
				
				
				if (bundleRequest != null)
				{
					// process every request of the bundle
					ISDMRequest[] changesets = bundleRequest.getRequests();            
					
					// Bundle requests run one after another; an exception ends the loop, and the
					// rest of the bundle is not processed.
					for (int i = 0; i < changesets.length; i++)
					{
						currentRequest = changesets[i];
						processRequestType();
					}
				}
				else
				{
					processRequestType();
				}
				
				
			}
			catch (Exception ex)
			{
				// The error goes to the listener of the request that was current when the
				// exception occurred.
				logger.e("SDMConnectivity", "AbstractConnectionHandler::processRequestsFromQueue(): An error has occurred in processRequestsFromQueue.", ex);
				// Inform the libraries user about this error
				SDMRequestStateElement stateElement = new SDMRequestStateElement(5, -1, ex);
				if (currentRequest != null)
				{
					currentRequest.getListener().onError(currentRequest, null, stateElement);
				}
			}
			
			// Cleared so the next call starts without a leftover request.
			currentRequest = null;
			
			if (logger.getLogLevel() <= 1)
			{
			
				mPerfValue = System.currentTimeMillis() - mPerfStart;
				logger.p("SDMConnectivity", "AbstractConnectionHandler.processRequestsFromQueue() was done in " + mPerfValue + "ms");
			}
		}
		
	}

	
	@Override
	public void setCleanupRequestsOnError(final boolean cleanupRequestsOnError)
	{
		this.cleanupRequestsOnError = cleanupRequestsOnError;
	}
	
	@Override
	public void terminate()
	{
		logger.d("SDMConnectivity", "Terminating!");
		
		// Only sets the volatile flag so another thread sees it; a request already running is not
		// interrupted.
		terminated = true;
	}
}
