package com.sap.mobile.lib.request;

import android.content.Context;
import android.util.Log;

import com.sap.mobile.lib.configuration.IPreferenceChangeListener;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.sdmconnectivity.HttpsTrustManager;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.performance.android.lib.PerformanceAgent;
import com.sap.performance.android.lib.PerformanceAgentImpl;
import com.sap.performance.android.lib.intervals.IntervalsType;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.e2e.trace.passport.PassportFactory;
import com.sap.smp.client.supportability.ClientLogLevel;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;
import com.sap.smp.client.version.request.ComponentVersion;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeaderIterator;

/**
 * Controller for the connection handler threads used by the application.
 * 
 * Deals with all asynchronous requests and the queueing of requests.
 * 
 */
@SuppressWarnings("all")
public class RequestManager implements IPreferenceChangeListener,IRequestManager {

	/**
	 * Thrown when the configured connection handler class or its constructor cannot be loaded.
	 * Callers report it to listeners with state 5.
	 */
	static final class InvalidHandlerClassException extends Exception {
		private static final long serialVersionUID = 17593987L;

		public InvalidHandlerClassException() {
			super();
		}

		public InvalidHandlerClassException(String message) {
			super(message);
		}

		public InvalidHandlerClassException(String message, Throwable cause) {
			super(message, cause);
		}

		public InvalidHandlerClassException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Class to hold references to a 'Sap-Passport' header value and the
	 * associated request's correlation ID.
	 * 
	 */
	public class PassportAndCorrId {
		public String passport = null;
		public String corrId = null;

		public PassportAndCorrId(String nPassport, String nCorrId) {
			this.passport = nPassport;
			this.corrId = nCorrId;
		}
	}

	private enum LIBRARY {
		LOAD, MISSING, PRESENT
	}

	/**
	 * Thread object to handle dispatching success notifications. This ensures
	 * that the listener's onSuccess method is called from a different thread
	 * than any connection handler instances.
	 * 
	 */
	protected static class SuccessThread extends Thread {
		private final ConcurrentLinkedQueue<SuccessObject> queue;
		private boolean run;

		private SuccessThread() {
			super();
			this.run = true;
			this.queue = new ConcurrentLinkedQueue<SuccessObject>();
			this.setName("SuccessThread");
		}

		/**
		 * Notify thread to die.
		 */
		public void die() {
			// Pending notifications are dropped before the flag is cleared, so no listener is
			// called after die() returns from its own pass.
			this.queue.clear();
			this.run = false;
			// We also need to run the loop once to
			// ensure that the thread actually stops
			synchronized (this) {
				this.notify();
			}
		}

		/**
		 * Add new object to dispatch queue.
		 * 
		 * @param success
		 */
		public void notify(SuccessObject success) {
			// The item is queued before the wake-up. A woken thread then finds it on its next
			// poll() instead of going straight back to wait().
			this.queue.add(success);
			// Wake up thread
			synchronized (this) {
				this.notify();
			}
		}

		/** Main loop for thread. */
		@Override
		public void run() {
			// run is checked only at the top of each pass. A thread parked in wait() leaves only
			// when notify() wakes it, so die() has to notify after clearing the flag.
			while (this.run) {
				// Get next object to process
				SuccessObject current = this.queue.poll();
				if (current != null) {
					// Object is available, process it
					current.execute();
				} else {
					// No object, wait here
					try {
						// An interrupt is swallowed. The loop re-checks run and the queue, so an
						// interrupt alone never stops this thread.
						synchronized (this) {
							if (this.run && this.queue.isEmpty()) {
								this.wait();
							}
						}
					} catch (InterruptedException ex) {
					}
				}
			}
		}
	}

	/**
	 * Class to hold the parameter for any individual OnSuccess notification.
	 * This is for internal use only.
	 * 
	 * 
	 */
	protected class SuccessObject {
		private final INetListener listener;
		private final IRequest request;
		private final IResponse response;

		/**
		 * Constructor
		 * 
		 * @param listener
		 * @param request
		 * @param response
		 */
		SuccessObject(INetListener listener, IRequest request, IResponse response) {
			this.listener = listener;
			this.request = request;
			this.response = response;
			// The listener must not be null because toString() is called on it. sendOnSuccess
			// ensures this. A null request marks a push notification.
			if (logger.getLogLevel() <= 3) {
			StringBuilder msg = new StringBuilder("A SuccessObject has born");
			msg.append(" Listener:").append(listener.toString()).append(" Request:")
					.append(request == null ? "null (push)" : request.toString()).append(" Response:")
					.append(response == null ? "null" : response.toString());
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			logger.d("Connectivity", msg.toString());
			else
				clientLogger.logDebug(msg.toString());
			}
		}

		/** Execute the notification to request listener. */
		public void execute() {
			try {
				StringBuilder msg = new StringBuilder();
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
					if (logger.getLogLevel() <= 3) {
						msg.append("Notifying ").append(this.listener.toString()).append(" with response:")
						.append(this.response == null ? "null!" : this.response.toString());
						logger.d("Connectivity", msg.toString());
					}
				}else
			
				clientLogger.logDebug(msg.toString());
				// Timing runs only at log level 1 or lower. mPerfStart and mPerfValue are single
				// instance fields shared by every timed section.
				if (logger.getLogLevel() <= 1){
					mPerfStart = System.currentTimeMillis();
				}
					this.listener.onSuccess(this.request, this.response);
					if (logger.getLogLevel() <= 1) {
					mPerfValue = System.currentTimeMillis() - mPerfStart;
					logger.p("Connectivity", "Listener notification was done in " + mPerfValue + "ms");
				}
			} catch (Exception ex) {
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.e("Connectivity", "Error during calling OnSuccess()!", ex);
				else clientLogger.logError("Error during calling OnSuccess()!", ex);
			}
		}
	}

	/**
	 * Constant for defining the maximum number of threads that should be
	 * started.
	 */
	public static final int MAX_THREADS = 4;
	public static AuthenticationChallengeListener authenticationListener;

	private static Context context = null;

	/**
	 * The logger instance.
	 */
	protected static ILogger logger;
	protected IConnectionHandler[] connectionHandlers;

	private static INetListener iNetListener = null;
	MutualSSLChallengeListener mutualSSLChallengeListener;
	SSLChallengeListener sslChallengeListener;

	/**
	 * Indicates whether the application is in offline mode or not. Offline mode
	 * should be set when a INetListener is set successfully for this
	 * RequestManager
	 */
	private static boolean isOffline = false;
	/**
	 * Three-state cache of the optional-library probe, shared by all instances because it is
	 * static. LOAD means not yet probed. The first probe moves it to PRESENT or MISSING, and later
	 * calls skip Class.forName.
	 */
	private static LIBRARY Persistence_Cache_LibraryEnum = LIBRARY.LOAD;

	private static LIBRARY Persistence_LibraryEnum = LIBRARY.LOAD;

	/**
	 * The connection information object that allows the connection handler to
	 * authenticate itself against the back-end.
	 */
	private IConnectivityParameters mParameters = null;

	/**
	 * The handler class name for the main request dispatching thread. The
	 * handler class must implement IConnectionHandler.
	 */
	protected String mainHandlerClassName = "com.sap.mobile.lib.request.SocketConnectionHandler";

	/**
	 * Performance agent used to time requests end to end.
	 */
	PerformanceAgent performanceAgent;
	protected boolean passportEnabled = false;

	private final IPreferences mPreferences;

	/**
	 * The main request queue. Any request in this queue is processed with
	 * 'normal' priority.
	 */
	protected Vector<Object> normalQueue = new Vector<Object>();

	protected Vector<IRequest> highPriorityQueue = new Vector<IRequest>();

	/**
	 * The list of requests that are modifying in nature and shall be fulfilled
	 * while offline.
	 */
	protected Vector<IRequest> modifyingRequestQueue = new Vector<IRequest>();

	/**
	 * Time tracer for performance tuning
	 */
	private volatile long mPerfStart = 0;
	/**
	 * Time tracer for performance tuning
	 */
	private volatile long mPerfValue = 0;

	protected boolean performanceLoggingEnabled = false;

	/**
	 * The number of threads to spawn. This should be the number of requests
	 * that should be processed in parallel.
	 */
	private int mThreads;

	private final String PERFORMANCE_TAG = "PERF";
	int queuedCount = 0;

	/**
	 * The thread that dispatches the OnSuccess() calls on all listeners.
	 */
	protected SuccessThread successThread = null;
	/**
	 * Supportability Client Logger instance
	 */
	private ClientLogger clientLogger = null;

	/**
	 * Constructor
	 * 
	 * @param l
	 *            The logger instance to use
	 * @param p
	 *            The preferences instance to use
	 * @param con
	 *            The connectivity parameters object for the main connection
	 *            handler
	 * @param threads
	 *            The maximum number of threads to spawn.
	 */
	public RequestManager(ILogger l, IPreferences p, IConnectivityParameters con, int threads) {
		super();
		// The logger is checked first because even the preferences failure below is reported
		// through it.
		if (l == null) {

			throw new IllegalArgumentException("Argument 'logger' must not be null.");
		}

		if (p == null) {
			l.w("Connectivity", "Preferences can not be null! RequestManager will not work.");
			throw new IllegalArgumentException("Preferences can not be null! RequestManager will not work.");
		}
		// The finally block makes sure the version info always reaches the Android log when
		// neither configured logger accepted it. That includes the case where obtaining the client
		// logger throws.
		boolean writtenToLog = false;
		// The logger is static. Constructing another RequestManager replaces it for every existing
		// instance and for SuccessObject logging.
		RequestManager.logger = l;
		this.mParameters = con;
		this.mPreferences = p;
		try {
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				// Log version info
				if (l.canLog() && l.getLogLevel() <= 4) {
					l.i("com.sap.smp.request", ComponentVersion.getAllInfo());
					writtenToLog = true;
				}
			} else {
				clientLogger = Supportability.getInstance()
						.getClientLogger(mPreferences.getContext(), "com.sap.smp.request");
				if (ClientLogLevel.INFO.isEnabled(clientLogger.getLogLevel())) {
					clientLogger.logInfo(ComponentVersion.getAllInfo());
					writtenToLog = true;
				}
			}
		} finally {
			if (!writtenToLog) {
				Log.i("com.sap.smp.request", ComponentVersion.getAllInfo());
			}
		}
		if (p != null) {
			context = p.getContext();
		}
		// Now handle preference handling
		if (this.mPreferences != null) {
			// Listeners are registered before the initial values are read, so a change made after
			// this point still updates the fields.
			this.mPreferences.registerPreferenceChangeListener("LOG_LEVEL", this);
			this.mPreferences.registerPreferenceChangeListener("CONNECTIVITY_HANDLER_CLASS_NAME", this);
			this.mPreferences.registerPreferenceChangeListener("SAPPASSPORT_ENABLED", this);
		}
		// Sync up the number of threads
		if (threads > RequestManager.MAX_THREADS) {
			this.mThreads = RequestManager.MAX_THREADS;
		} else {
			this.mThreads = threads;
		}
		if (this.mThreads < 1) {
			this.mThreads = 1;
		}
		// mainHandlerClassName is read first. If only the boolean read throws, the new class name
		// is kept and passportEnabled stays false. If the first read throws, the default
		// SocketConnectionHandler name remains.
		try {
			this.mainHandlerClassName = this.mPreferences.getStringPreference("CONNECTIVITY_HANDLER_CLASS_NAME");
			this.passportEnabled = this.mPreferences.getBooleanPreference("SAPPASSPORT_ENABLED");
		} catch (PreferencesException ex) {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				RequestManager.logger.e("Connectivity", "Preferences error!", ex);
			else clientLogger.logError("Preferences error!", ex);
		}
		if (logger.getLogLevel() <= 3) {
			StringBuilder init = new StringBuilder("Starting RequestManager with");
			init.append(" Logger:").append(l.getClass().getName()).append(" Preferences:")
					.append(p.toString()).append(" ConnectivityParameters:")
					.append(con == null ? "null!" : con.toString());
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				RequestManager.logger.d("Connectivity", init.toString());
			else clientLogger.logDebug(init.toString());
		}
	}

	public static String getTableName(String url) {

		String[] appIdsplit = url.split("/");
		String appId = "";
		if (appIdsplit != null && appIdsplit.length >= 4) {

			appId = appIdsplit[3];
			if (appId == null)
				return "";
			return url.substring(0, url.indexOf(appId) + appId.length());
		}
		return appId;

	}

	/**
	 * Returns an indicator whether the application is in offline mode.
	 * 
	 * @return true if it is, false otherwise.
	 */
	public static boolean isOffline() {
		return isOffline;
	}

	/**
	 * Processes a persistent request
	 * 
	 * @param request
	 *            The request to persist
	 */
	private void processPersistRequest(final IRequest request) {
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			logger.d("Connectivity", " creating queue manager");
		else clientLogger.logDebug(" creating queue manager");
		
		// If the persistence library is absent, the method returns before the request gets a blob
		// id or enters any queue. The listener is not told.
		if (Persistence_LibraryEnum == LIBRARY.LOAD)
			try {
				Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
				Persistence_LibraryEnum = LIBRARY.PRESENT;
			} catch (ClassNotFoundException e) {
				Persistence_LibraryEnum = LIBRARY.MISSING;
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.e("Connectivity",
						"Exception in RequestManager.Persistence library is missing. Please add persistence library when offline is enabled. "
								+ e);
				else clientLogger.logError("Exception in RequestManager.Persistence library is missing. Please add persistence library when offline is enabled. "
						+ e);
				return;
			}
		else if (Persistence_LibraryEnum == LIBRARY.MISSING) {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.e("Connectivity",
					"Persistence library is missing. Please add persistence library when offline is enabled. ");
			else clientLogger.logError("Persistence library is missing. Please add persistence library when offline is enabled. ");
			return;
		}
		
		/** unique id identifying the persisted request **/
		String blobId = UUID.randomUUID() + "";
		request.setBlobId(blobId);
		// The request is queued at once, while the database write runs on its own thread. A
		// consumer can take it from the queue before the write has finished.
		modifyingRequestQueue.add(request);
		// perform persistence
		final String url = request.getRequestUrl();
		try {
			new Thread(new Runnable() {
				public void run() {
					StringBuilder msg;
					try {

						String appID = getTableName(url);
						// A URL with fewer than four '/'-separated parts gives an empty table
						// name. Persistence is then skipped with no log, but the request stays in
						// modifyingRequestQueue.
						if (("").equalsIgnoreCase(appID)) {
							return;

						}
						if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
							logger.d("Connectivity", "appID" + appID);
						else
							clientLogger.logDebug("appID" + appID);

						DBWrapper wrapper = new DBWrapper(logger, mPreferences.getContext(), appID);

						// perform persistence
						synchronized (request) {
							wrapper.persistRequest(
									new SerializableOfflineObject(request, mPreferences.getAllPreferences(), mParameters));

							msg = new StringBuilder();

							msg.append("Notifying waiting thread for ").append(request.getBlobId());
							if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
								logger.d("Connectivity", msg.toString());
							else
								clientLogger.logDebug(msg.toString());

							request.notify();
						}

					} catch (final PreferencesException e) {
						msg = new StringBuilder();
						if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
							logger.d("Connectivity", msg.append(" Unable to persist request").append(e).toString());
						else clientLogger.logDebug(msg.append(" Unable to persist request").append(e).toString());
					} catch (final Exception e) {
						msg = new StringBuilder();
						if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
							logger.d("Connectivity", msg.append(" Error occured.Unable to persist request").append(e)
								.toString());
						
						else clientLogger.logDebug(msg.append(" Error occured.Unable to persist request").append(e)
								.toString());
					}
				}
			}).start();
		} catch (Exception e) {
			{
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.e("Connectivity", "Persistence exception in RequestManager " + e);
				else clientLogger.logError("Persistence exception in RequestManager " + e);
			}
		}

	}

	/** For Authentication Challenge HTTPChannel */
	public static void setAuthenticationChallengeListener(
			HttpChannelListeners.IAuthenticationChallengeListner listener) {
		// The listener is static, so setting it replaces the one used by every RequestManager.
		try {
			authenticationListener = new AuthenticationChallengeListener();
			authenticationListener.setAuthenticationChallenge(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts the Socket handler.
	 * 
	 * @param cleanupRequestsOnError
	 *            When set to true, erroneous requests will be cleaned from the
	 *            queue.
	 * @param letThreadTimeOut
	 *            When set to true the thread will die after a keep alive
	 *            timeout.
	 * @param modifyingRequest
	 *            Specifies if this handler is to fulfill requests in the
	 *            modifyingRequestQueue while offline
	 * 
	 * @throws InvalidHandlerClassException
	 *             When the configured class or its constructor can not be
	 *             found or accessed.
	 */
	private void startSocketHandler(boolean cleanupRequestsOnError, boolean letThreadTimeOut,
			boolean modifyingRequest) throws InvalidHandlerClassException {
		if (logger.getLogLevel() <= 1){
			mPerfStart = System.currentTimeMillis();
		}
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			logger.d("Connectivity", "Connection handler is '" + mainHandlerClassName + "' threads=" + mThreads);
		else clientLogger.logDebug("Connection handler is '" + mainHandlerClassName + "' threads=" + mThreads);
		// Create and start handler threads
		this.connectionHandlers = new IConnectionHandler[mThreads];
		// Create instances of connection handler
		Class<?>[] constructorParameterTypes = { IRequestManager.class, ILogger.class, IPreferences.class, Boolean.class };
		Object[] constructorParameters = { this, logger, mPreferences, Boolean.valueOf(modifyingRequest) };
		Class<?> mainHandlerClass = null;
		Constructor<?> clientsConstructor = null;
		try {
			// Load the handler class
			mainHandlerClass = Class.forName(this.mainHandlerClassName);
			// Get an instance of the constructor
			clientsConstructor = mainHandlerClass.getConstructor(constructorParameterTypes);
		} catch (ClassNotFoundException e) {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.e(this.getClass().getName(), "Can't find class: " + this.mainHandlerClassName, e);
			else clientLogger.logError("Can't find class: " + this.mainHandlerClassName, e);
			// Lookup failures abort before any handler is created, so connectionHandlers is left
			// as an array of nulls.
			throw new InvalidHandlerClassException("Handler class can not be found: " + this.mainHandlerClassName, e);
		} catch (SecurityException e) {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.e(this.getClass().getName(), "Can't find access class or constructor: " + this.mainHandlerClassName, e);
			else clientLogger.logError("Can't find access class or constructor: " + this.mainHandlerClassName, e);
			throw new InvalidHandlerClassException("Handler class or constructor can not be accessed", e);
		} catch (NoSuchMethodException e) {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.e(this.getClass().getName(), "Can't find cunstuctor: " + this.mainHandlerClassName, e);
			else clientLogger.logError("Can't find cunstuctor: " + this.mainHandlerClassName, e);
			throw new InvalidHandlerClassException("No valid constructor can be found for Handler class:  "
					+ this.mainHandlerClassName, e);
		}
		// Now create the threads
		for (int i = 0; i < this.connectionHandlers.length; i++) {
			// A failure in one slot is logged and the remaining slots are still filled. A slot can
			// end up null, or hold an instance that was never started if the cast to Thread fails.
			// The handler class must extend Thread to run at all.
			try {
				// Load up the IConnectionHandler
				this.connectionHandlers[i] = (IConnectionHandler) clientsConstructor.newInstance(constructorParameters);
				this.connectionHandlers[i].setCleanupRequestsOnError(cleanupRequestsOnError);
				// letThreadTimeOut is applied only to SocketConnectionHandler instances. Other
				// handler classes never receive it.
				if (this.connectionHandlers[i] instanceof SocketConnectionHandler) {
					((SocketConnectionHandler) this.connectionHandlers[i]).setLetThreadTimeOut(letThreadTimeOut);
				}
				// Call threads start
				((Thread) this.connectionHandlers[i]).start();
			} catch (Exception e) {
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.e(this.getClass().getName(), "Error calling ctor of " + this.mainHandlerClassName, e);
				else clientLogger.logError("Error calling ctor of " + this.mainHandlerClassName, e) ;
			}
		}
		if (logger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			logger.p("Connectivity", "RequestManager.startSocketHandler() was done in " + mPerfValue + "ms");

		}
	}

	/**
	 * Adds a SAP Passport it to the headers of the respective requests.
	 * 
	 * @param request
	 */
	public void addPassport(IRequest request) {
		// The headers map is created when absent. The correlation ID header is the root context
		// hex, the current e2e step and "-1", such as "<hex>-3-1". The logged corrId is the plain
		// root context hex without that suffix.
		PassportAndCorrId passportAndCorrId = this.getNetPassport(request);
		Map headers = request.getHeaders();
		if (headers == null) {
			headers = new HashMap();
		}
		headers.put("SAP-PASSPORT", passportAndCorrId.passport);
		headers.put(
				"X-CorrelationID",
				TraceController.getInstance().getRootContextId().getHex() + "-" + Logger.e2eStep + "-1");
		request.setPassport(passportAndCorrId.passport);
		request.setHeaders(headers);
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			logger.d("Connectivity",
				"Added Correlation ID and SAP Passport: " + passportAndCorrId.corrId + ", "
						+ passportAndCorrId.passport);
		else clientLogger
		.logDebug("Added Correlation ID and SAP Passport: " + passportAndCorrId.corrId + ", "
				+ passportAndCorrId.passport);
	}

	/**
	 * Clears all pending requests by dropping the persisted request table.
	 * Only has an effect in offline mode.
	 * 
	 */
	public void clearPendingRequests(ILogger logger, Context context) {
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			logger.d("Connectivity", "clearPendingRequests");
		else clientLogger.logDebug("clearPendingRequests");
		// Only offline mode has a persisted request table to drop. The library probe shares the
		// static state used by processPersistRequest.
		if (true == isOffline) {
			// clear all pending request
			if (Persistence_LibraryEnum == LIBRARY.LOAD) {
				try {
					logger.d("Connectivity", "attempting load persistence");
					Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
					Persistence_LibraryEnum = LIBRARY.PRESENT;
				} catch (ClassNotFoundException e) {
					Persistence_LibraryEnum = LIBRARY.MISSING;
					if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
						logger.d("Connectivity", " persistence lib load failed");
					else clientLogger.logDebug(" persistence lib load failed");
					if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
						logger.e("Connectivity",
							"Exception in RequestManager.Persistence library is missing. Please add persistence library when offline is enabled. "
									+ e);
					else clientLogger.logError("Exception in RequestManager.Persistence library is missing. Please add persistence library when offline is enabled. "
							+ e);
					return;
				}
			} else if (Persistence_LibraryEnum == LIBRARY.MISSING) {
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					RequestManager.logger.e("Connectivity",
						"Persistence library is missing. Please add persistence library when offline is enabled. ");
				else clientLogger.logError("Persistence library is missing. Please add persistence library when offline is enabled. ");
				return;
			}
			DBWrapper.dropRequestTable(RequestManager.logger, context);
		} else {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.d("Connectivity", "Not offline");
			else clientLogger.logDebug("Not offline");
		}
	}

	/**
	 * Enables performance logging.
	 */
	public void enablePerformanceLogging() {
		performanceLoggingEnabled = true;
	}

	/**
	 * Returns all pending requests in a Vector
	 * 
	 * @param modificationRequestsOnly
	 *            if true, only modifying requests will be returned
	 * @return All pending requests ordered by priority. 0-n means high priority
	 *         first.
	 */
	public synchronized Vector<IRequest> getAllRequests(boolean modificationRequestsOnly) {
		// Returns a new Vector each time. The caller can modify it without touching the live
		// queues.
		Vector<IRequest> result = new Vector<IRequest>();
		int i;
		if (modificationRequestsOnly) {
			for (i = 0; i < this.modifyingRequestQueue.size(); i++) {
				result.add(this.modifyingRequestQueue.elementAt(i));
			}
		} else {
			result.addAll(this.highPriorityQueue);
			for (i = 0; i < this.normalQueue.size(); i++) {
				// normalQueue is typed Vector<Object>, so every element must be an IRequest or
				// this cast throws.
				result.add((IRequest) this.normalQueue.elementAt(i));
			}
		}
		return result;
	}

	/**
	 * Accessor method for mParameters.
	 * 
	 * @return The connectivity parameters
	 */
	public IConnectivityParameters getConnectivityParameters() {
		return this.mParameters;
	}

	/** Get Listener */
	public INetListener getListener() {
		return iNetListener;
	}

	/**
	 * Returns the logger instance used by this RequestManager.
	 * 
	 * @return The logger instance
	 */
	public ILogger getLogger() {
		return RequestManager.logger;
	}

	/**
	 * Generate a new passport for use on server-side.
	 * 
	 * @return The new passport to put in the request header and the
	 *         corresponding correlation ID
	 */
	public synchronized RequestManager.PassportAndCorrId getNetPassport(IRequest request) {
		if (logger.getLogLevel() <= 1){
			mPerfStart = System.currentTimeMillis();
		}
		// Each call creates a new business-transaction GUID and stores its hex on the request as
		// transId. corrId is the same for every request under one root context.
		IPassport rawPassport = PassportFactory.createPassport();
		IGuid guid = GuidGenerator.generateBusinessTransactionId();
		rawPassport.setTransactionId(guid);
		rawPassport.setRootContextId(TraceController.getInstance().getRootContextId());
		rawPassport.setTraceFlag(TraceController.getInstance().getTraceFlag());
		String passport = rawPassport.getEncoded();
		String corrId = TraceController.getInstance().getRootContextId().getHex();

		// update the transId passed by TraceController
		request.setTransId(guid.getHex());
		RequestManager.PassportAndCorrId result = new RequestManager.PassportAndCorrId(passport, corrId);
		if (logger.getLogLevel() <= 1) {
			mPerfValue = System.currentTimeMillis() - mPerfStart;
			logger.p("Connectivity", "getNetPassPort() was done in " + mPerfValue + "ms");
		}
		// Supportability
		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			if (logger.getLogLevel() <= 3) {
				logger.d(
						"Connectivity",
						"Returning passport '" + result.passport + "' with correlation ID '" + result.corrId
								+ "'");
			}
		} else
			clientLogger.logDebug("Returning passport '" + result.passport + "' with correlation ID '" + result.corrId
					+ "'");
		return result;
	}

	public IPreferences getPreferences() {
		return mPreferences;
	}

	/**
	 * Returns the current queue size
	 * 
	 * @param modificationRequestsOnly
	 *            if true, only modifying requests will be included
	 * @return The size of the request queue
	 */
	public int getQueueSize(boolean modificationRequestsOnly) {
		// Return the queue size
		if (modificationRequestsOnly) {
			return this.modifyingRequestQueue.size();
		} else {
			// This is not synchronized, so the sum of the two sizes can be read while getRequest
			// is moving requests.
			return this.normalQueue.size() + this.highPriorityQueue.size();
		}
	}

	/**
	 * For internal use only! Gets the next request to process
	 * 
	 * @param modifyingRequest
	 *            if true, user modifying request queue else non-modifying
	 *            requests are dequeued
	 * @return A request object
	 */
	public synchronized Object getRequest(boolean modifyingRequest) {
		// High-priority requests are always drained before normal ones, and each queue is
		// first-in, first-out. When both queues are empty, firstElement throws
		// NoSuchElementException and null is returned.
		logger.p("Connectivity", "Entering REquestManager.getRequest()");
		Object result = null;
		if (modifyingRequest) {

			if (this.modifyingRequestQueue.size() > 0) {

				result = this.modifyingRequestQueue.firstElement();

				this.modifyingRequestQueue.removeElementAt(0);
			}
		} else {
			Vector targetQueue;

			try {

				if (this.highPriorityQueue.size() > 0) {

					result = this.highPriorityQueue.firstElement();

					targetQueue = this.highPriorityQueue;
				} else {
					result = this.normalQueue.firstElement();
					targetQueue = this.normalQueue;
				}

				targetQueue.removeElementAt(0);
			} catch (NoSuchElementException ex) {
			}
		}
		StringBuilder statusMsg = new StringBuilder("Exiting REquestManager.getRequest() with ");
		statusMsg.append(result == null ? "null." : "a request.");
		logger.p("Connectivity", statusMsg.toString());
		return result;
	}

	/**
	 * Returns if there are any request in the queue.
	 * 
	 * @param modifyingRequests
	 *            Defines which requests should be counted.
	 * @return True if there are pending requests, false otherwise.
	 */
	public synchronized boolean hasRequests(boolean modifyingRequests) {
		boolean result = false;
		if (modifyingRequests) {
			result = this.modifyingRequestQueue.size() > 0;
		} else {
			result = this.highPriorityQueue.size() > 0 || this.normalQueue.size() > 0;
		}
		return result;
	}

	/**
	 * Check whether performance logging has been enabled
	 * 
	 * @return true if logging is enabled
	 */
	public boolean isPerformanceLoggingEnabled() {
		return this.performanceLoggingEnabled;
	}

	public void makeRequest(IBundleRequest requests) {
		if (requests == null) {
			return;
		} else {
			IRequest[] reqArray = requests.getRequests();
			if (reqArray == null || reqArray.length == 0) {
				return;
			}
			/** PERFORMANCE LOGGING **/
			if (performanceLoggingEnabled) {
				performanceAgent = PerformanceAgentImpl.getInstance();
				performanceAgent.startInterval("makeRequest-E2E", IntervalsType.HttpRequest);
			}
			// Requests in the bundle are always queued. The passport header is added only while
			// business-transaction tracing is running.
			final boolean tracingStarted = BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted();
			{
				// Need to iterate over the requests, and add the passport
				// header to each request separately
				requests.clearRequests();
				boolean handlerErrorReported = false;
				for (int i = 0; i < reqArray.length; i++) {
					IRequest current = reqArray[i];
					if (tracingStarted)
						this.addPassport(current);
					requests.addRequest(current);

					// Add the request to the correct queue and persist
					boolean daemonStarted = false;
					// While offline, every request except request method 1 and core-service
					// requests goes to persistence instead of the in-memory queues. Priority 3
					// selects the high-priority queue.
					if (true == isOffline && 1 != current.getRequestMethod() && true != current.isCoreServiceRequest()) {
						daemonStarted = true;
						processPersistRequest(current);
					} else {
						Vector targetQueue = (current.getPriority() == 3) ? highPriorityQueue
								: normalQueue;
						targetQueue.add(current);
					}

					/* perform delta */
					if (1 == current.getRequestMethod() && true != current.isCoreServiceRequest()
							&& !current.isDeltaHandlingDisabled()) {

						if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
							logger.d("Connectivity", " deltaLink Handling");
						else clientLogger.logDebug(" deltaLink Handling");
						if (Persistence_Cache_LibraryEnum == LIBRARY.LOAD)
							try {
								Class.forName("com.sap.mobile.lib.cache.Cache");
								Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
								Persistence_Cache_LibraryEnum = LIBRARY.PRESENT;
							} catch (ClassNotFoundException e) {
								Persistence_Cache_LibraryEnum = LIBRARY.MISSING;
								if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
									logger.e(
										"Connectivity",
										"Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "
												+ e);
								else
									clientLogger.logError("Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "
											+ e);
							}
						else if (Persistence_Cache_LibraryEnum == LIBRARY.MISSING) {
							if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
								logger.e("Connectivity",
									"Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
							else
								clientLogger.logError("Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
						}
						if (Persistence_Cache_LibraryEnum == LIBRARY.PRESENT)
							DeltaLinkHandler.handle(current, logger, mPreferences);
					}
					try {
						// This runs once per request in the bundle. Only the first failing pass
						// starts a thread that reports the error to every non-null request
						// in the whole array, including ones not yet queued.
						prepareSocketHandler(true, false, daemonStarted);
					} catch (final InvalidHandlerClassException e) {
						if (handlerErrorReported)
							continue;
						handlerErrorReported = true;
						final INetListener temp = getListener();

						// Error in initialization, notify listener
						new Thread(new Runnable() {

							public void run() {
								final RequestStateElement state = new RequestStateElement(5, e);
								for (IRequest tempReq : reqArray) {
									if (null == tempReq)
										continue;

									// Offline non-core requests report to the manager-wide
									// listener. All others report to their own listener.
									INetListener listener = isOffline && true != tempReq.isCoreServiceRequest() ? temp
											: tempReq.getListener();
									if (null == listener)
										continue;
									listener.onError(tempReq, null, state);
								}
							}
						}).start();
					}
				}
			}
		}
	}

	/**
	 * Method for enqueueing a single request.
	 * 
	 * @param request
	 *            The request to handle
	 */
	public void makeRequest(IRequest request) {
		if (request == null) {
			return;
		}
		/** PREFORMANCE LOGGING **/
		if (performanceLoggingEnabled) {
			performanceAgent = PerformanceAgentImpl.getInstance();
			performanceAgent.startInterval("makeRequest-E2E", IntervalsType.HttpRequest);
		}

		// The headers must be a non-null HashMap. A null map or another Map type throws here, and
		// only ConnectivityException is caught. Content-Type is replaced with the multipart value
		// built from the batch boundary.
		if (request instanceof BatchRequest) {

			try {
				@SuppressWarnings("unchecked")
				HashMap<String, String> header = (HashMap<String, String>) request.getHeaders();
				
				if (header.containsKey("Content-Type")) {

					header.remove("Content-Type");

				}
				header.put("Content-Type", "multipart/mixed; boundary=" + BatchRequest.batchBoundary);
				request.setHeaders(header);
				((BatchRequest) request).buildBatchBody();

			} catch (ConnectivityException ex) {

				// A batch build failure is reported to the request's listener with state 5. The
				// request is not queued.
				final RequestStateElement state = new RequestStateElement(5, ex);

				INetListener listener = request.getListener();
				if (null != listener) {
					listener.onError(request, null, state);

				}
				return;

			}

		}

		if (BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted()) {
			this.addPassport(request);
		}

		// Not reading headers at the moment
		request.getHeaders();

		boolean daemonStarted = false;

		// Same offline rule as the bundle variant. Method 1 and core-service requests always go to
		// the in-memory queues.
		if (true == isOffline && 1 != request.getRequestMethod() && true != request.isCoreServiceRequest()) {
			daemonStarted = true;
			processPersistRequest(request);
		} else {
			Vector targetQueue = (request.getPriority() == 3) ? highPriorityQueue
					: normalQueue;
			// Vector's own locking guards the add. This method does not lock the manager, unlike
			// getRequest.
			targetQueue.add(request);
			if (logger.getLogLevel() <= 3) {
				StringBuilder msg = new StringBuilder();
				msg.append("A ");
				if (request.getPriority() == 3) {
					msg.append("high priority ");
				}
				msg.append("request has been added to the in-memory queue.");
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.d("Connectivity", msg.toString());
				else clientLogger.logDebug(msg.toString());
			}
		}

		/* perform delta */
		if (1 == request.getRequestMethod() && true != request.isCoreServiceRequest()
				&& !request.isDeltaHandlingDisabled()) {

			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.d("Connectivity", " deltaLink Handling");
			else clientLogger.logDebug(" deltaLink Handling");
			if (Persistence_Cache_LibraryEnum == LIBRARY.LOAD)
				try {
					Class.forName("com.sap.mobile.lib.cache.Cache");
					Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
					Persistence_Cache_LibraryEnum = LIBRARY.PRESENT;
				} catch (ClassNotFoundException e) {
					Persistence_Cache_LibraryEnum = LIBRARY.MISSING;
					if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
						logger.e(
							"Connectivity",
							"Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "
									+ e);
					else
						clientLogger.logDebug("Persistence/Cache library is missing.Delta handling will be disabled. Please add Persistence & Cache libraries to enable it. "
								+ e);
				}
			else if (Persistence_Cache_LibraryEnum == LIBRARY.MISSING) {
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.e("Connectivity",
						"Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");
				else clientLogger.logError("Delta handling is disabled. Please add Persistence & Cache libraries to enable it. ");	
			}
			if (Persistence_Cache_LibraryEnum == LIBRARY.PRESENT)
				DeltaLinkHandler.handle(request, logger, mPreferences);
		}

		try {
			prepareSocketHandler(true, false, daemonStarted);
		} catch (final InvalidHandlerClassException e) {
			final INetListener temp = isOffline && true != request.isCoreServiceRequest() ? getListener() : request
					.getListener();

			// Error in initialization, notify listener
			new Thread(new Runnable() {
				public void run() {
					final RequestStateElement state = new RequestStateElement(5, e);
					INetListener listener = temp;
					if (null != listener) {
						listener.onError(request, null, state);
					}
				}
			}).start();
		}
	}

	/**
	 * ON preference change
	 */
	public void onPreferenceChanged(String pref, Object newValue) {
		// Null names or values are ignored. A value of the wrong type for its key throws
		// ClassCastException from the casts below.
		if (pref == null || newValue == null) {
			return;
		}
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			logger.d("Connectivity", "Got preference change notification: '" + pref + "' to value '" + newValue
				+ "'");
		else clientLogger.logDebug("Got preference change notification: '" + pref + "' to value '" + newValue
				+ "'");

		if ("CONNECTIVITY_HANDLER_CLASS_NAME".equals(pref)) {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.d("Connectivity",
					"Changing main handler by preference from '" + this.mainHandlerClassName + "' to '" + newValue
							+ "'");
			else clientLogger.logDebug("Changing main handler by preference from '" + this.mainHandlerClassName + "' to '" + newValue
						+ "'");
			// The new class is used only the next time startSocketHandler runs. Handlers already
			// running are not replaced.
			this.mainHandlerClassName = (String) newValue;
		}
		if ("SAPPASSPORT_ENABLED".equals(pref)) {
			this.passportEnabled = ((Boolean) newValue).booleanValue();

		}
	}

	/**
	 * Will prepare for handling of a request by ensuring that the socket
	 * handler is started.
	 * 
	 * @param cleanupRequestsOnError
	 *            Will the thread clean pending requests when an error is
	 *            encountered.
	 * @param letThreadTimeOut
	 *            Should the thread die after keep alive timeout.
	 * @param modifyingRequest
	 *            Specifies if this handler is to fulfill requests in the
	 *            modifyingRequestQueue while offline
	 * 
	 * @throws InvalidHandlerClassException
	 *             when preferences has an incorrect handlerClassName set.
	 */
	public void prepareSocketHandler(boolean cleanupRequestsOnError, boolean letThreadTimeOut,
			boolean modifyingRequest) throws InvalidHandlerClassException {
		// Looks for a handler that is running and serves the same kind of queue. Only when none
		// is found does startSocketHandler build a new handler array, once.
		if (this.connectionHandlers != null) {
			boolean handlerRunning = false;
			for (IConnectionHandler tempCon : this.connectionHandlers) {
				// Stop at the first handler that is running for the same queue
				if (tempCon != null && !tempCon.isStopped()
						&& tempCon.isModifyingRequestQueue() == modifyingRequest) {
					handlerRunning = true;
					break;
				}
			}
			if (!handlerRunning) {
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.d("Connectivity", "Starting connection handler instance.");
				else clientLogger.logDebug("Starting connection handler instance.");
				startSocketHandler(cleanupRequestsOnError, letThreadTimeOut, modifyingRequest);
			}
		} else {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.d("Connectivity", "Starting connection handler instance(s).");
			else clientLogger.logDebug("Starting connection handler instance(s).");
			this.startSocketHandler(cleanupRequestsOnError, letThreadTimeOut, modifyingRequest);
		}
		// Make sure that the notification thread is started
		if (this.successThread == null) {
			if (logger.getLogLevel() <= 1){
				mPerfStart = System.currentTimeMillis();
			}
			this.successThread = new SuccessThread();
			this.successThread.start();
			if (logger.getLogLevel() <= 1) {
				mPerfValue = System.currentTimeMillis() - mPerfStart;
				logger.p("Connectivity", "SuccessThread started in " + mPerfValue + "ms");
			}
		}
	}

	/**
	 * Send log to server
	 * 
	 * @param url
	 */
	public void sendLog(String url) {
		// The request is added straight to the normal queue without prepareSocketHandler. It is
		// sent only once handlers are already running or another request starts them. UTF-8 is
		// always available, so the catch below is never reached.
		IRequest request = new BaseRequest();
		request.setRequestMethod(IRequest.POST);
		request.setRequestUrl(url);
		try {
			request.setData(logger.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {

		}
		this.normalQueue.add(request);

	}

	/**
	 * Hands a success notification to the notification thread.
	 * 
	 * @param listener
	 *            The listener instance that has successfully completed.
	 * @param req
	 *            The request object that caused this response
	 * @param res
	 *            The response object
	 */
	public void sendOnSuccess(INetListener listener, IRequest req, IResponse res) {
		if (listener == null) {
			return;
		}

		try {

			/** XCSRF token support **/

			if (true == ConnectivityParameters.isXcsrfEnabled && req.getRequestMethod() == IRequest.GET
					&& res.containsHeader("x-csrf-token")) {

				BaseRequest.csrfToken = res.getHeaders("x-csrf-token")[0].getValue();

				// Cookies are replaced wholesale only when the main handler is the IMO handler.
				// The old list is emptied, then every set-cookie value is appended in response
				// order.
				if (mainHandlerClassName
						.equalsIgnoreCase("com.sybase.mobile.lib.client.IMOConnectionHandler")) {

					HeaderIterator headerIterator = new BasicHeaderIterator(res.getAllHeaders(),
							"set-cookie");

					if (BaseRequest.cookies.size() != 0) {

						while (!BaseRequest.cookies.isEmpty()) {

							BaseRequest.cookies.remove(0);

						}
					}

					while (headerIterator.hasNext()) {

						BaseRequest.cookies.add(headerIterator.nextHeader().getValue());

					}

				}
			}
		} catch (Exception e) {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.d("Connectivity", "either xsrf or set-cookie not obtained from server");
			else clientLogger.logDebug("either xsrf or set-cookie not obtained from server");
		}

		SuccessObject dataObject = new SuccessObject(listener, req, res);

		SuccessThread current = this.successThread;
		if (current != null) {
			current.notify(dataObject);
		}
		if (performanceLoggingEnabled) {
			performanceAgent = PerformanceAgentImpl.getInstance();
			performanceAgent.stopInterval("makeRequest-E2E");
			logger.p(PERFORMANCE_TAG, "RR-Headers:" + performanceAgent.getInterval("makeRequest-E2E")
					.getIntervalDescriptionAsString());
			logger.p(PERFORMANCE_TAG, "RR-Readings:" + performanceAgent.getInterval("makeRequest-E2E")
					.getIntervalDataAsString());
		}

		// Supportability
		if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
			if (logger.getLogLevel() <= 3) {
				logger.d("Connectivity", "Sending success notification to " + listener.toString());
			}
		} else
			clientLogger.logDebug("Sending success notification to " + listener.toString());

	}

	/**
	 * Set listener which will be notified when a network state is changed
	 */
	public void setListener(INetListener iNetListener) {
		// Offline mode is static and shared by all instances. Setting a listener switches it on,
		// and no shown code switches it off.
		RequestManager.isOffline = true;
		RequestManager.iNetListener = iNetListener;
		// context is static and set only by the constructor. A listener set before any
		// RequestManager exists gets only an error log, and pending requests are not processed.
		if (null != context)
			new PendingRequestProcessor(context).start();
		else
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			logger.e("Connectivity",
				"Error in RequestManager. Please create RequestManager.class instance before setting the listner.");
		else clientLogger.logError("Error in RequestManager. Please create RequestManager.class instance before setting the listner.");	

	}

	/**
	 * Updates the fully qualified class name of the main connection handler
	 * used to communicate with the back-end.
	 * 
	 * @param name
	 *            The new class name to use.
	 */
	public final void setMainHandlerClassName(String name) {
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability()){
			if (logger.getLogLevel() <= 3) {
				logger.d("Connectivity", "mainHandlerClassName value old:" + this.mainHandlerClassName + " new:"
						+ name);
			}
		}else
			clientLogger.logDebug("mainHandlerClassName value old:" + this.mainHandlerClassName + " new:"
						+ name);
		this.mainHandlerClassName = name;
		
	}

	/**
	 * Enables the request manager to write requests directly to the queue while
	 * offline.
	 * 
	 * @param modifyingRequestQueue
	 */
	@SuppressWarnings("rawtypes")
	public void setModifyingRequestQueue(Vector<IRequest> modifyingRequestQueue) {
		// The caller's Vector becomes the live queue. Later additions here and removals by
		// getRequest happen in that same object.
		this.modifyingRequestQueue = modifyingRequestQueue;
	}

	/** For Mutual SSL HTTPChannel */
	public void setMutualSSLChallengeListener(HttpChannelListeners.IMutualSSLChallengeListener listener) {
		try {
			// A null listener is turned into an exception to reach the error log. Any listener set
			// earlier stays registered with HttpsTrustManager.
			if (listener != null) {

				mutualSSLChallengeListener = new MutualSSLChallengeListener();
				mutualSSLChallengeListener.setmSSLChallenge(listener);
				HttpsTrustManager.setClientCertificateListener(mutualSSLChallengeListener);
				if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
					logger.i("Connectivity", "Setting application Client Certificate Listener");
			else clientLogger.logInfo("Setting application Client Certificate Listener");
			} else
				throw new Exception();
		} catch (Exception e) {
			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.e("Connectivity", "Error eetting application Client Certificate Listener");
		else clientLogger.logError("Error eetting application Client Certificate Listener");
			e.printStackTrace();

		}
	}

	/** For SSL */
	public void setSSLChallengeListener(HttpChannelListeners.ISSLChallengeListener listener) {
		try {
			sslChallengeListener = new SSLChallengeListener();
			sslChallengeListener.setsslChallenge(listener);
			HttpsTrustManager.setTrustManagerListener(sslChallengeListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Terminate
	 */
	public synchronized void terminate() {
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			logger.d("Connectivity", "RequestManager terminate() ");
		else clientLogger.logDebug("RequestManager terminate() ");
		// When offline, both the in-memory modifying queue and the persisted request table are
		// cleared.
		if (true == isOffline) {
			modifyingRequestQueue.removeAllElements();
			clearPendingRequests(logger, mPreferences.getContext());
		} else {

			if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
				logger.d("Connectivity", "app is not offline ");
			else clientLogger.logDebug("app is not offline ");	
		}

		normalQueue.removeAllElements();
		highPriorityQueue.removeAllElements();
		if(!RequestSupportabilitySettings.getInstance().isUsingSupportability())
			logger.d("Connectivity", "RequestManager terminated!");
		else clientLogger.logDebug("RequestManager terminated!");	
		SuccessThread temp = this.successThread;
		this.successThread = null;
		if (temp != null) {
			temp.die();
		}
		// Now shutdown connection handler
		if (this.connectionHandlers == null) {
			return;
		}
		for (int i = 0; i < this.connectionHandlers.length; i++) {
			if (this.connectionHandlers[i] != null) {
				this.connectionHandlers[i].terminate();

			}
		}
		// Free references

		this.connectionHandlers = null;
	}

	public final static class AuthenticationChallengeListener implements
			HttpChannelListeners.IAuthenticationChallengeListner {
		private HttpChannelListeners.IAuthenticationChallengeListner httpauthentication_Listener = null;

		/**
		 * Set authentication challenge listener
		 * 
		 * @param httpauthentication_Listener
		 */
		private void setAuthenticationChallenge(
				HttpChannelListeners.IAuthenticationChallengeListner httpauthentication_Listener) {
			this.httpauthentication_Listener = httpauthentication_Listener;
		}

		/** callback on authentication failure **/
		public HttpChannelListeners.ICredential OnAuthenticationFailed(
				HttpChannelListeners.Authenticationschema Schema, HttpResponse response) {

			// Delegates without a null check, so a null wrapped listener throws on the first
			// authentication failure.
			return httpauthentication_Listener.OnAuthenticationFailed(Schema, response);
		}

	}

	public final static class SSLChallengeListener implements HttpsTrustManager.TrustManagerListener {
		private HttpChannelListeners.ISSLChallengeListener sslchallenge_Listener = null;

		/**
		 * Set SSL challenge listener
		 * 
		 * @param http_Listener
		 */
		private void setsslChallenge(HttpChannelListeners.ISSLChallengeListener http_Listener) {
			this.sslchallenge_Listener = http_Listener;
		}

		@Override
		public boolean checkServerTrusted(X509Certificate[] chain) {

			// Boolean.valueOf is unboxed again on return, so the result is exactly the wrapped
			// listener's answer.
			return Boolean.valueOf(sslchallenge_Listener.isServerTrusted(chain));

		}
	}

	public final static class MutualSSLChallengeListener implements HttpsTrustManager.ClientCertListener {
		private HttpChannelListeners.IMutualSSLChallengeListener msslchallenge_Listener = null;

		/**
		 * Set mutual SSL challenge listener
		 * 
		 * @param http_Listener
		 */
		private void setmSSLChallenge(HttpChannelListeners.IMutualSSLChallengeListener http_Listener) {
			this.msslchallenge_Listener = http_Listener;
		}

		/** callback on MutualSSLChallenge **/

		@Override
		public HttpsTrustManager.HttpsClientCertInfo getClientCertificate(String host) {

			// The host argument is not passed on. The listener gives the same certificate for
			// every host.
			return msslchallenge_Listener.getClientCertificate();

		}

	}

}
