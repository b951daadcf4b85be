/*
 * Runs queued HTTP requests on a worker thread, and for offline-stored requests keeps the local
 * request database consistent with what was sent. processRequestsFromQueue takes one request or
 * bundle from the request manager and hands each request to processRequestType. processRequestType
 * either deletes a request that no listener can receive, or calls the subclass's makeHttpRequest
 * and then deletes or re-marks the stored copy. The static libraryState caches, across all
 * handlers, whether the persistence implementation class can be loaded, so the lookup runs at most
 * until it first succeeds or fails.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import javax.net.ssl.TrustManager;

/**
 * All connection handlers will inherit this abstract class, each connection
 * handler runs on its own thread and gets the requests from the request
 * manager.
 */
public abstract class AbstractConnectionHandler extends Thread implements
		IConnectionHandler {
	/**
	 * Start time of the current processRequestsFromQueue call, recorded only when the log level is
	 * 1 or lower.
	 */
	private volatile long mPerfStart = 0;

	/**
	 * Last measured duration in milliseconds, written by both timing blocks and reported through
	 * logger.p.
	 */
	private volatile long mPerfValue = 0;

	/**
	 * Returns an empty string.
	 * 
	 * @return
	 */
	protected static String emptyValue() {
		return "";
	}

	/**
	 * Returns the name of the request type for the particular request code
	 * 
	 * @param requestType
	 * @return
	 */
	public static String getRequestTypeById(int requestType) {

		// Any code not matched below yields "ERROR" rather than null.
		String type = "ERROR";
		switch (requestType) {
		case IRequest.GET:
			type = "GET";
			break;
		case IRequest.POST:
			type = "POST";
			break;
		case IRequest.PUT:
			type = "PUT";
			break;
		case IRequest.DELETE:
			type = "DELETE";
			break;
		case IRequest.PATCH:
			type = "PATCH";
			break;
		}

		return type;

	}
	/**
	 * Only stored by setCleanupRequestsOnError; nothing in this class reads it.
	 */
	protected boolean cleanupOnError = true;
	protected IRequest currentRequest;
	protected boolean failed = false;
	protected int[] expectedStatusCodes = new int[] { 200, 422, 405, 500, 501, 201, 204, 409, 403, 401, 400,404};
	protected IRequestManager requestManager = null;
	protected IPreferences preferences = null;
 
	protected IConnectivityParameters connectivityParameters = null;
	protected ILogger logger = null;
	protected ClientLogger clientLogger=null;
	protected boolean retryEnabled = true;
	/**
	 * Volatile because terminate may be called from another thread than the one that reads
	 * isStopped.
	 */
	protected volatile boolean stopped = false;
	protected TrustManager[] trustManagers = null;

	/**
	 * Static, so one handler's lookup result applies to every handler: LOAD means not yet checked,
	 * and the first check moves it to PRESENT or MISSING for good.
	 */
	protected static LIBRARY libraryState = LIBRARY.LOAD;

	/**
	 * Passed to requestManager.getRequest on every dequeue.
	 */
	protected boolean modifyingQueue;

	/**
	 * A constructor that takes the RequestManager instance and a logger.
	 * 
	 * @param requestManager
	 *            : The root request manager that handles requests from all the
	 *            connection handlers
	 * @param logger
	 *            : A utility to log information
	 * @param preferences
	 *            : preferences used to externalize configuration parameters
	 */
	public AbstractConnectionHandler(IRequestManager requestManager,
			ILogger logger, IPreferences preferences) {
		if (logger == null) {
			throw new IllegalArgumentException(
					"Argument 'logger' must not be null.");
		}
		if (requestManager == null) {
			throw new IllegalArgumentException(
					"Argument 'requestManager' must not be null.");
		}

		if (preferences == null) {
			throw new IllegalArgumentException(
					"Preferences can not be null!!! ConnectionHandler will not work.");
		}

		// requestManager must be stored before connectivityParameters is read from it, and the
		// parameters must be in place before the logger header below reads the user name, language
		// and base URL.
		this.requestManager = requestManager;
		this.logger = logger;
		// Uses preferences.getContext, so this relies on the null check on preferences above.
		clientLogger = Supportability.getInstance().getClientLogger(preferences.getContext(),
				"com.sap.smp.request");
		this.preferences = preferences;
		this.connectivityParameters = requestManager.getConnectivityParameters();

		logger.setHeaderData(null, null, null, null, null,
				connectivityParameters.getUserName(), null,
				connectivityParameters.getLanguage(),
				connectivityParameters.getBaseUrl());

	}

	/**
	 * Appends the language code in URL for filtering responses and error
	 * messages coming from SMP Mobile Server.
	 * 
	 * @param url
	 */
	protected String appendLanguage(String url) {
		// Null or empty URLs are returned as they are, and nothing is logged for them.
		if (url != null && !url.equals("")) {
			String lang = connectivityParameters.getLanguage();
			if (lang != null && !lang.equals("")) {
				char paramSeparator = '?';
				if (url.indexOf(paramSeparator) >= 0) {
					if (url.endsWith("/")) {
						url = url.substring(0, url.length() - 1);
					}
					paramSeparator = '&';
				}
				url = url + paramSeparator + "sap-language=" + lang;
			}
			// This runs even when no language was appended, so the logged URL may be unchanged.
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			logger.d(
					"Connectivity",
					"adding backend language to url: " + url);

			}
			else {
				clientLogger.logDebug("adding backend language to url: " + url);
				
			}
		}
		return url;
	}

	/**
	 * Extracts the host part of the given URL.
	 * 
	 * @return
	 */
	protected String extractHost(String urlText) {
		String host = null;
		int protocolEnd = urlText.indexOf("/") + 2;
		int nextSlash = urlText.indexOf("/", protocolEnd);
		if (nextSlash < 0) {
			nextSlash = urlText.length();
		}
		host = urlText.substring(protocolEnd, nextSlash);
		return host;
	}

	@Override
	public boolean isModifyingRequestQueue() {
		return modifyingQueue;
	}

	@Override
	public boolean isStopped() {
		return stopped;
	}

	@Override
	public boolean isSuccessful() {
		return !failed;
	}

	@Override
	public abstract int makeHttpRequest();

	/**
	 * Before deleting a processed request from the DB, check if it is already
	 * inserted (asychronous insert operation). If it is not inserted yet, wait
	 * for the insert operation to finish.
	 * 
	 * If this is not done, it might happen that the request is deleted before
	 * the insert itself has happened, leaving the request data persistent in
	 * the DB, although the request has been processed.
	 */
	private void processRequestType() {
		// Covers the case where the dequeued object was neither a request nor a bundle, so
		// currentRequest was never set.
		if (currentRequest == null) {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.d("Connectivity", " request is empty . aborting");
			else
				clientLogger.logDebug(" request is empty . aborting");
			
			return;
		}

		// The table is derived from the request URL, so every DBWrapper below reads and writes the
		// table that holds this request.
		String tableName = RequestManager.getTableName(currentRequest
				.getRequestUrl());

		// A request is dropped without being sent when no one can receive the result. Online, this
		// means it has no listener of its own. Offline, it means a non-core write has no
		// manager-level listener, or a non-core GET has no listener of its own.
		if ((currentRequest.getListener() == null && !RequestManager
				.isOffline())
				|| (RequestManager.isOffline()
						&& !currentRequest.isCoreServiceRequest()
						&& requestManager.getListener() == null && currentRequest
							.getRequestMethod() != IRequest.GET)
				|| (RequestManager.isOffline()
						&& !currentRequest.isCoreServiceRequest()
						&& currentRequest.getListener() == null && currentRequest
							.getRequestMethod() == IRequest.GET)) {

			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.d("Connectivity", " No listener . Terminating the request");
			else
				clientLogger.logDebug(" No listener . Terminating the request");

			// check once whether the persistence library is available
			if (libraryState == LIBRARY.LOAD) {
				try {
					Class
							.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
					libraryState = LIBRARY.PRESENT;
				} catch (ClassNotFoundException e) {
					libraryState = LIBRARY.MISSING;
					if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
						logger
							.e(
									"Connectivity",
									"Exception in AbstractConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. "
											+ e);
					else
						clientLogger
						.logError("Exception in AbstractConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. "
								+ e);
					
					return;
				}
			}

			else if (libraryState == LIBRARY.MISSING) {
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.e(
						"Connectivity",
						"Persistence library is missing. Please add persistence library when offline is enabled. ");
				else
					clientLogger.logError(
							"Persistence library is missing. Please add persistence library when offline is enabled. ");
				
				return;
			}

			try {
				DBWrapper dbWrapper = new DBWrapper(logger, requestManager
						.getPreferences().getContext(), tableName);

				// Only requests that were persisted have a blob id; without one, there is nothing
				// to delete.
				if (currentRequest.getBlobId() != null) {
					if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.d(
							"Connectivity",
							" Deleting the request from db for blob Id "
									+ currentRequest.getBlobId());
					else
						clientLogger.logDebug(
								" Deleting the request from db for blob Id "
										+ currentRequest.getBlobId());
						dbWrapper.deleteRequest(currentRequest.getBlobId());
				}
			} catch (PersistenceException e) {
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.e("Connectivity",
						"Persistence exception in AbstractConnectionHandler "
								+ e);
				else
					clientLogger.logError(
						"Persistence exception in AbstractConnectionHandler "
								+ e);
				
			} catch (Exception e) {

				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.e("Connectivity",
							" exception in AbstractConnectionHandler " + e);
				else
					clientLogger.logError(
							" exception in AbstractConnectionHandler " + e);
			}

		} else {
			long perfStart = 0;
			// Timing is done only at log level 1 or lower; at higher levels perfStart stays 0 and
			// the block at the end is skipped.
			if (logger.getLogLevel() <= 1) {
				perfStart = System.currentTimeMillis();
			}

			if (this.currentRequest != null) {
				// The subclass sends the request. The returned code decides below whether the
				// stored copy is deleted or kept for a later retry.
				int responseCode = makeHttpRequest();

				// Incase the request was not processed , the state of the data
				// in the DB has to be NOT-PROCESSED. So that it will be again
				// picked up and processed later.

				if (currentRequest.getRequestMethod() != IRequest.GET) {
					if (requestManager != null
							&& RequestManager.isOffline()
							&& !currentRequest.isCoreServiceRequest()
							&& currentRequest.getBlobId() != null) {
						try {

							// check once whether the persistence library is
							// available
							if (libraryState == LIBRARY.LOAD) {
								try {
									Class
											.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
									libraryState = LIBRARY.PRESENT;
								} catch (ClassNotFoundException e) {
									libraryState = LIBRARY.MISSING;
									if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
										logger
											.e(
													"Connectivity",
													"Exception in AbstractConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. "
															+ e);
									else
										clientLogger
										.logError("Exception in AbstractConnectionHandler.Persistence library is missing. Please add persistence library when offline is enabled. "
												+ e);
									return;
								}
							}

							else if (libraryState == LIBRARY.MISSING) {

								if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
									logger
										.e("Connectivity",
									"Persistence library is missing. Please add persistence library when offline is enabled. ");
								else
									clientLogger
									.logError("Persistence library is missing. Please add persistence library when offline is enabled. ");
								
								return;
							}

							DBWrapper dbWrapper = new DBWrapper(logger,
									requestManager.getPreferences()
											.getContext(), tableName);

							// Insertion may still be running on another thread. Without waiting,
							// the delete below could run first and leave an already-processed
							// request in the table.
							if (!dbWrapper.isRequestInserted(currentRequest
									.getBlobId())) {
								// Waiting on the request's own monitor means whatever inserts it
								// must notify on that same object. The loop re-checks the table
								// after each wake-up, so early or spurious wake-ups keep waiting.
								synchronized (currentRequest) {
									if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
									logger
											.d("Connectivity",
													"Waiting for the insert thread to finish for request "
															+ currentRequest
																	.getBlobId());
									else
										clientLogger
										.logDebug("Waiting for the insert thread to finish for request "
												+ currentRequest
														.getBlobId());
									// The request might have been already
									// inserted by another thread.
									// If it is not inserted wait .
									try {
										while (!dbWrapper
												.isRequestInserted(currentRequest
														.getBlobId())) {
											currentRequest.wait();
										}
									} catch (InterruptedException ex) {
										if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
										logger.d(
												"Connectivity",
												"Execption " + ex);
										else
											clientLogger.logDebug(
													"Execption " + ex);
									}
									
									
									
									if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
									logger.d(
											"Connectivity",
											"Exiting wait "
													+ currentRequest
															.getBlobId());
									else
										clientLogger.logDebug(
												"Exiting wait "
														+ currentRequest
																.getBlobId());
								}
							}
							// -999 is the one code treated as "not processed": the stored row is
							// kept and re-marked so it is picked up again. Any other code,
							// including error statuses, deletes it.
							if (responseCode != -999) {
								if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
								logger
										.d(
												"Connectivity",
												" Deleting the request from db for blob Id "
														+ currentRequest
																.getBlobId());
								else
									clientLogger
									.logDebug(" Deleting the request from db for blob Id "
											+ currentRequest
													.getBlobId());
								dbWrapper.deleteRequest(currentRequest
										.getBlobId());
							} else {
								if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
								logger
										.d(
												"Connectivity",
												" Marking request NOT-PROCESSED to later execution"
														+ currentRequest
																.getBlobId());
								else
									clientLogger
									.logDebug(" Marking request NOT-PROCESSED to later execution"
											+ currentRequest
													.getBlobId());
								dbWrapper.updateRequestStatus(currentRequest
										.getBlobId());
							}
						} catch (PersistenceException e) {
							if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
							logger
									.e(
											"Connectivity",
											"Persistence exception in AbstractConnectionHandler "
													+ e);
							else
								clientLogger.logError(
										"Persistence exception in AbstractConnectionHandler "
												+ e);
						} catch (Exception e) {
							if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
							logger.e(
									"Connectivity",
									" exception in AbstractConnectionHandler "
											+ e);
							else
								clientLogger.logError(
										" exception in AbstractConnectionHandler "
												+ e);					
						}
					}
				}
			}
			// perfStart was set at the top of this branch under the same level check, so the
			// measured value covers only this request.
			if (logger.getLogLevel() <= 1) {
				mPerfValue = System.currentTimeMillis() - perfStart;
				logger.p(
						"Connectivity",
						"AbstractConnectionHandler.processRequestType() was done in "
								+ mPerfValue + "ms");
			}
		}

	}

	/**
	 * Returns the URL unchanged; subclasses may override it to rewrite URLs.
	 */
	protected String prepareUrl(String url) {
		return url;
	}

	/**
	 * Takes the next request or bundle of requests from the request manager
	 * and processes each request in it by calling makeHttpRequest().
	 */
	@Override
	public void processRequestsFromQueue() {
		/** Lock the current thread on the current Object. **/
		synchronized (this) {
			if (logger.getLogLevel() <= 1) {
				mPerfStart = System.currentTimeMillis();
			}

			
			try {
				/** Get the first request of the queue **/
				IBundleRequest bundleRequest = null;
				Object nextRequest = requestManager
						.getRequest(modifyingQueue);
				
				// Returning here also skips clearing currentRequest and the timing log at the end.
				if(nextRequest == null)
					return;
				
				if (nextRequest instanceof IRequest) {
					this.currentRequest = (IRequest) nextRequest;
				} else
					if (nextRequest instanceof IBundleRequest) {
					bundleRequest = (IBundleRequest) nextRequest;
				}

				if (bundleRequest != null) {
					IRequest[] bRequests = bundleRequest.getRequests();
					
					// Bundle members run one after another in array order, each becoming
					// currentRequest in turn, so a failure reports against the member being
					// processed at that moment.
					for (int i = 0; i < bRequests.length; i++) {
						this.currentRequest = bRequests[i];
						this.processRequestType();
					}
				} else {
					this.processRequestType();
				}
			} catch (final Exception e) {
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.e(
						"Connectivity",
						"AbstractConnectionHandler::processRequestsFromQueue(): An error has occurred in processRequestsFromQueue.",
						e);
				else
					clientLogger.logError(
							"AbstractConnectionHandler::processRequestsFromQueue(): An error has occurred in processRequestsFromQueue.",
							e);

			// The error element wraps the caught exception and is passed to the failing request's
			// listener, if it has one.
			final RequestStateElement requestElement = new RequestStateElement(
					5, -1, e);
			if (currentRequest != null && currentRequest.getListener() != null) {
				currentRequest.getListener().onError(this.currentRequest, null,
						requestElement);
			} else {

					if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger
							.e(
									"Connectivity",
									"AbstractConnectionHandler::processRequestsFromQueue():Listener is not set. ..",
									e);
					else
						clientLogger
								.logError(
										"AbstractConnectionHandler::processRequestsFromQueue():Listener is not set. ..",
										e);
			}}    
			// Cleared so that a later cycle that dequeues nothing does not reuse the previous
			// request.
			this.currentRequest = null;
			if (logger.getLogLevel() <= 1) {
				mPerfValue = System.currentTimeMillis() - mPerfStart;
				logger
						.p(
								"Connectivity",
								"AbstractConnectionHandler.processRequestsFromQueue() was done in "
										+ mPerfValue + "ms");
			}
		}
	}

	@Override
	public void setCleanupRequestsOnError(boolean cleanup) {
		this.cleanupOnError = cleanup;
	}

	public void setModifyingRequestQueue(boolean value) {
		this.modifyingQueue = value;
	}

	/**
	 * Terminates the processing of the connection handler.
	 * 
	 */
	@Override
	public void terminate() {
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
		logger.d("Connectivity", "Terminating!");
		else
			clientLogger.logDebug("Terminating!");
		// Only raises the flag that isStopped reports; it neither interrupts the thread nor waits
		// for any work in progress.
		this.stopped = true;

	}

	/**
	 * The three values track the lookup of the persistence implementation class used by
	 * processRequestType.
	 */
	protected enum LIBRARY {
		LOAD, MISSING, PRESENT
	}
}
