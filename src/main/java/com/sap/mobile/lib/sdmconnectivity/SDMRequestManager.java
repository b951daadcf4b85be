/*
 * Queues outgoing requests in two vectors and serves them to a pool of connection-handler threads,
 * which are built by reflection from a configurable class name. Listener success callbacks run on
 * one separate thread. makeRequest can add a passport and correlation header, then starts the
 * handlers and the success thread on first use through prepareSocketHandler, and finally enqueues
 * the request. Each handler is constructed with this manager, and getRequest hands out work with
 * the high-priority vector always drained first. The handler class name comes from preferences at
 * construction and can be changed later by onPreferenceChanged.
 */
package com.sap.mobile.lib.sdmconnectivity;

import android.util.Log;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferenceChangeListener;
import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.sdmconnectivity.HttpsTrustManager.ClientCertListener;
import com.sap.mobile.lib.sdmconnectivity.HttpsTrustManager.HttpsClientCertInfo;
import com.sap.mobile.lib.sdmconnectivity.HttpsTrustManager.TrustManagerListener;
import com.sap.mobile.lib.sdmconnectivity.SDMHttpChannelListeners.IAuthenticationChallengeListner;
import com.sap.mobile.lib.sdmconnectivity.SDMHttpChannelListeners.ICredential;
import com.sap.mobile.lib.sdmconnectivity.SDMHttpChannelListeners.IMutualSSLChallengeListener;
import com.sap.mobile.lib.sdmconnectivity.SDMHttpChannelListeners.ISSLChallengeListener;
import com.sap.mobile.lib.supportability.ISDMLogger;
import com.sap.mobile.lib.supportability.SDMLogger;
import com.sap.smd.e2e.trace.bustrans.BusTransXmlWriter;
import com.sap.smd.e2e.trace.bustrans.impl.Request;
import com.sap.smd.e2e.trace.bustrans.impl.TraceController;
import com.sap.smd.e2e.trace.passport.GuidGenerator;
import com.sap.smd.e2e.trace.passport.IGuid;
import com.sap.smd.e2e.trace.passport.IPassport;
import com.sap.smd.e2e.trace.passport.PassportFactory;
import com.sap.smp.client.version.connectivity.ComponentVersion;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeaderIterator;

public class SDMRequestManager implements ISDMPreferenceChangeListener, ISDMRequestManager {
	static{
		// Runs once when the class is loaded, not once per instance.
		Log.i("SDMConnectivity",ComponentVersion.getAllInfo());
	}
	private ISDMConnectivitiyParameters mParameters = null;
	/**
	 * Typed as Object because it mixes single ISDMRequest entries with whole ISDMBundleRequest
	 * entries; getAllRequests flattens the bundles back into requests.
	 */
	protected Vector<Object> normalRequests = new Vector<Object>();
	/**
	 * Only single requests with priority 3 land here, and getRequest empties this vector before it
	 * looks at normalRequests.
	 */
	protected Vector<ISDMRequest> highPriorityRequests = new Vector<ISDMRequest>();
	protected ISDMLogger logger = null;
	/**
	 * Stays null until the first makeRequest and is set back to null by terminate, so the next
	 * request builds a fresh set of handlers.
	 */
	protected ISDMConnectionHandler[] connectionHandlers;
	/**
	 * Default until the constructor reads the preference. It is read when handlers are started, so
	 * a change reaches only handlers created after the next terminate. sendOnSuccess compares
	 * against this default to decide whether to collect cookies.
	 */
	protected String mainHandlerClassName = "com.sybase.mobile.lib.client.IMOConnectionHandler";
	protected boolean passportEnabled = false;
	/**
	 * sets which connection handler should be used from now on
	 * @param mainHandlerClassName
	 */
	@Override
	public final void setMainHandlerClassName(String mainHandlerClassName) {
		if (this.logger.getLogLevel() <= 3)
				this.logger.d("SDMConnectivity", "mainHandlerClassName value old:" + this.mainHandlerClassName + " new:" + mainHandlerClassName);
		// Running handlers are unaffected; the new class is used the next time connectionHandlers
		// is null.
		this.mainHandlerClassName = mainHandlerClassName;
	}
	/**
	 * Created and started lazily by prepareSocketHandler, after which sendOnSuccess depends on it
	 * being non-null.
	 */
	protected SuccessThread successThread = null;//used to do the onSuccess notification in a separate thread
	/**
	 * The performance start counter. Used for any measuremet.
	 */
	private volatile long mPerfStart = 0;
	/**
	 * The performance value. Used for any measurement results.
	 */
	private volatile long mPerfValue = 0;
	int counter = 0;
	/**
	 * Default number of threads to make connections
	 */
	public static final int MAX_THREADS = 4;
	private final ISDMPreferences mPreferences;
	/**
	 * Always between 1 and MAX_THREADS after construction; it sets how many handler instances
	 * startSocketHandler creates.
	 */
	private int mThreads;

	/**
	 * Creates a new instance of SDMRequestManager
	 * 
	 * @param initLogger
	 *            the logger that should be used all over the Connectivity
	 *            package
	 * @param prefs
	 *            the preferences object
	 * @param params
	 *            ISDMConnectivitiyParameters object that contains the client id
	 *            and other parameters.
	 * @throws IllegalArgumentException
	 *             if any of the params ({@code initLogger} and {@code prefs})
	 *             are {@code null}
	 */
	public SDMRequestManager(ISDMLogger initLogger, ISDMPreferences prefs, final ISDMConnectivitiyParameters params,
			int threads) {
		// The logger is checked and assigned first so that a null prefs argument can still be
		// reported through it.
		if (initLogger == null)
			throw new IllegalArgumentException("Argument 'logger' must not be null.");
		this.logger = initLogger;
		this.mParameters = params;
		mPreferences = prefs;
		if (mPreferences == null) {
			logger.wtf("SDMConnectivity", "Preferences can not be null!!! SDMRequestManager will not work.");
			throw new IllegalArgumentException("Preferences can not be null!!! SDMRequestManager will not work.");
		}
		// The manager registers for three keys, and onPreferenceChanged reacts to two of them.
		mPreferences.registerPreferenceChangeListener("SDM_LOG_LEVEL", this);
		mPreferences.registerPreferenceChangeListener("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", this);
		mPreferences.registerPreferenceChangeListener("SAPPASSPORT_ENABLED", this);
		// Clamps the requested count, e.g. threads=10 gives 4 and threads=0 or -2 gives 1.
		if (threads > MAX_THREADS) {
			mThreads = MAX_THREADS;
		} else
			mThreads = threads;
		if(mThreads < 1){
			mThreads = 1;
	}
		// If a preference read throws, fields read before it keep their new values and later ones
		// keep their defaults. If the first read fails, the handler name stays the built-in
		// default and passportEnabled stays false.
		try {
			this.mainHandlerClassName = mPreferences.getStringPreference("SDM_CONNECTIVITY_HANDLER_CLASS_NAME");
			this.passportEnabled = mPreferences.getBooleanPreference("SAPPASSPORT_ENABLED");
		} catch (SDMPreferencesException e) {
			logger.e("SDMConnectivity", "SDMPreferences error!", e);
		}
		StringBuilder sb = new StringBuilder("Starting SDMRequestManager with") //
				.append(" Logger:").append(initLogger.getClass().getName())//
				.append(" Preferences:").append(prefs == null ? "null!" : prefs.toString()) //
				.append(" ConnectivityParameters:").append(params == null ? "null!" : params.toString());
		if (this.logger.getLogLevel() <= 3){
			this.logger.d("SDMConnectivity", sb.toString());
		}
	}
	// Listens to https certificate challenge
	public static AuthenticationChallengeListener authenticationListener;
	SSLChallengeListener sslChallengeListener;
	MutualSSLChallengeListener mutualSslChallengeListener;
	/**
	 * Wraps the application listener in a fresh delegate each time, replacing any earlier one for
	 * all instances.
	 */
	public static void setAuthenticationChallengeListener(IAuthenticationChallengeListner listner){

		try {
			authenticationListener = new AuthenticationChallengeListener();
			authenticationListener.setAuthenticationChallenge(listner);
		}catch (Exception e) {
				e.printStackTrace();
		}
	}

	public void setSSLChallengeListener(ISSLChallengeListener listener){
		try {
			sslChallengeListener = new SSLChallengeListener();
			sslChallengeListener.setsslChallenge(listener);
			// Registers globally on HttpsTrustManager, so server-certificate decisions go through
			// the application listener.
			HttpsTrustManager.setTrustManagerListener(sslChallengeListener);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void setMutualSSLChallengeListener(IMutualSSLChallengeListener listener){
		try {
			// A null listener is turned into an exception so it takes the logged error path and
			// the previously installed client-certificate listener stays in place.
			if (listener == null)
				throw new Exception();
			mutualSslChallengeListener = new MutualSSLChallengeListener();
			mutualSslChallengeListener.setmSSLChallenge(listener);
			HttpsTrustManager.setClientCertificateListener(mutualSslChallengeListener);
			logger.i("SDMConnectivity", "Setting application Client Certificate Listener");
		}catch (Exception e) {
			logger.e("SDMConnectivity", "Error setting application Client Certificate Listener");
			e.printStackTrace();
		}
	}

	/**
	 * prepares the connection handler (if needed) and prepares the success thread
	 * 
	 * @param handleNullResponse
	 *            passed to {@link ISDMConnectionHandler#setCleanupRequestsOnError}
	 *            of the started instance(s)
	 * @throws InvalidHandlerClassException
	 */
	private synchronized void prepareSocketHandler(boolean handleNullResponse, boolean letThreadTimeOut)
			throws InvalidHandlerClassException {
		// Synchronized, so concurrent makeRequest calls create at most one handler set and one
		// success thread. Both flags only matter on the call that actually creates the handlers.
		if (connectionHandlers == null) {
			this.logger.d("SDMConnectivity", "Starting connection handler instance(s).");
			this.startSocketHandler(handleNullResponse, letThreadTimeOut);
		}
		if (this.successThread == null) {
			// Timing is measured only when the log level is 1 or lower.
			if (this.logger.getLogLevel() <= 1)
				this.mPerfStart = System.currentTimeMillis();
			this.successThread = new SuccessThread();
			this.successThread.start();
			if (this.logger.getLogLevel() <= 1) {
				this.mPerfValue = System.currentTimeMillis() - this.mPerfStart;
				this.logger.p("SDMConnectivity", "SuccessThread started in " + this.mPerfValue + "ms");
			}
		}
	}

	/**
	 * starts the connection handler instances
	 * 
	 * @param handleNullResponse
	 *            passed to {@link ISDMConnectionHandler#setCleanupRequestsOnError}
	 *            of the started instance(s)
	 * @throws InvalidHandlerClassException
	 */
	private void startSocketHandler(boolean handleNullResponse, boolean letThreadTimeOut)
			throws InvalidHandlerClassException {
		if (this.logger.getLogLevel() <= 1) {
			this.mPerfStart = System.currentTimeMillis();
		}
		this.logger.d("SDMConnectivity", "Connection handler is '" + this.mainHandlerClassName + "' threads=" + mThreads);

		final Constructor ctor;
		Object[] ctorParams;
		try {
			// The handler class must have a public constructor taking exactly (ISDMRequestManager,
			// ISDMLogger, ISDMPreferences); getConstructor finds no other.
			final Class[] ctorParamsClasses = new Class[3];
			ctorParamsClasses[0] = ISDMRequestManager.class;
			ctorParamsClasses[1] = ISDMLogger.class;
			ctorParamsClasses[2] = ISDMPreferences.class;
			ctorParams = new Object[] { this, logger, mPreferences };

			// A failure to find the class or constructor is the only path that raises
			// InvalidHandlerClassException to the caller.
			ctor = Class.forName(this.mainHandlerClassName).getConstructor(ctorParamsClasses);
			ctor.setAccessible(true);
		} catch (ClassNotFoundException ex) {
			this.logger.e("SDMConnectivity", "Can't find class: " + this.mainHandlerClassName, ex);
			throw new InvalidHandlerClassException("Handler class can not be found: " + this.mainHandlerClassName, ex);
		} catch (SecurityException se) {
			this.logger.e("SDMConnectivity", "Can't find access class or constructor: " + this.mainHandlerClassName,
					se);
			throw new InvalidHandlerClassException("Handler class or constructor can not be accessed", se);
		} catch (NoSuchMethodException nsme) {
			this.logger.e("SDMConnectivity", "Can't find cunstuctor: " + this.mainHandlerClassName, nsme);
			throw new InvalidHandlerClassException("No valid constructor can be found for Handler class:  "
					+ this.mainHandlerClassName, nsme);
		}

		// The array is sized before any instance is built, so an instance that fails leaves a null
		// slot, and terminate skips null slots.
		connectionHandlers = new ISDMConnectionHandler[mThreads];
		for (int i = 0; i < this.connectionHandlers.length; i++) {
			try {
				this.connectionHandlers[i] = (ISDMConnectionHandler) ctor.newInstance(ctorParams);
				this.connectionHandlers[i].setCleanupRequestsOnError(handleNullResponse);
				// letThreadTimeOut applies only to SocketConnectionHandler instances; other
				// handler classes ignore it.
				if(connectionHandlers[i] instanceof SocketConnectionHandler){
					((SocketConnectionHandler)connectionHandlers[i]).setLetThreadTimeOut(letThreadTimeOut);
				}
				((Thread) this.connectionHandlers[i]).start();
			} catch (Exception e) {
				this.logger.e("SDMConnectivity", "Error calling ctor of " + this.mainHandlerClassName, e);
			}
		}

		if (this.logger.getLogLevel() <= 1) {
				this.mPerfValue = System.currentTimeMillis() - this.mPerfStart;
			this.logger.p("SDMConnectivity", "SDMRequestManager.startSocketHandler() was done in " + this.mPerfValue
					+ "ms");
		}

	}

	/**
	 * Gets a passport from getNetPassport, which also stamps the request's transaction id, then
	 * writes the passport header and X-CorrelationID into the request's headers. The correlation
	 * value is the root context hex, a dash, the e2e step and "-1"; for example, hex "ab12" and
	 * step 3 give "ab12-3-1". If the request has no headers map, a new one is created and stored
	 * back.
	 */
	public void addPassport(ISDMRequest newReq) {
		PassportAndCorrId result = this.getNetPassport(newReq);
		Map<String, String> headers = newReq.getHeaders();
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put("SAP-PASSPORT", result.passport);
		headers.put("X-CorrelationID", TraceController.getInstance().getRootContextId().getHex() + "-" + SDMLogger.e2eStep
				+ "-1");
		newReq.setPassport(result.passport);
		newReq.setHeaders(headers);
		this.logger.d("SDMConnectivity", "Added Correlation ID and SAP Passport: " + result.corrId + ", "
				+ result.passport);
	}

	@Override
	public synchronized Vector<ISDMRequest> getAllRequests() {
		Vector<ISDMRequest> allRequests = new Vector<ISDMRequest>();
		allRequests.addAll(highPriorityRequests);
		for (int i = 0; i < normalRequests.size(); i++) {
			Object o = normalRequests.elementAt(i);
			if (o instanceof ISDMBundleRequest) {
				ISDMRequest[] arr = ((ISDMBundleRequest) o).getRequests();
				if (arr != null)
					for (int j = 0; j < arr.length; j++)
						allRequests.add(arr[j]);
			} else
				allRequests.add((ISDMRequest) o);
		}
		return allRequests;
	}

	/**
	 * Returns the connectivity parameters
	 * 
	 * @return ConnectivityParameters the connectivity parameters used by
	 *         RequestManager at creation
	 */
	@Override
	public ISDMConnectivitiyParameters getConnectivityParameters() {
		return this.mParameters;
	}

	/**
	 * get logger
	 */
	public ISDMLogger getLogger() {
		return this.logger;
	}

	/**
	 * This method returns with a passport and with a correlation ID for the
	 * given ISDMRequest object.
	 * 
	 * @param request
	 *            the request that the passport will assigned to.
	 * @return a {@link PassportAndCorrId} holding the SAPPassport string and
	 *         the corresponding corelation ID
	 */
	public synchronized PassportAndCorrId getNetPassport(ISDMRequest request) {
		if (this.logger.getLogLevel() <= 1) {
			this.mPerfStart = System.currentTimeMillis();
		}
		IPassport passport = PassportFactory.createPassport();
		IGuid bustrans = GuidGenerator.generateBusinessTransactionId();
		passport.setTransactionId(bustrans);
		passport.setRootContextId(TraceController.getInstance().getRootContextId());
		passport.setTraceFlag(TraceController.getInstance().getTraceFlag());
		String result = passport.getEncoded();
		String corrId = TraceController.getInstance().getRootContextId().getHex();
		// Stores the transaction id on the request so it matches the id encoded in the passport.
		request.setTransId(bustrans.getHex());

		PassportAndCorrId pair = new PassportAndCorrId(result, corrId);
		if (this.logger.getLogLevel() <= 1) {
			this.mPerfValue = System.currentTimeMillis() - this.mPerfStart;
			this.logger.p("SDMConnectivity", "getNetPassPort() was done in " + this.mPerfValue + "ms");
		}
		if (this.logger.getLogLevel() <= 3)
				this.logger.d("SDMConnectivity", "Returning passport '" + pair.passport
						+ "' with correlation ID '" + pair.corrId + "'");
		return pair;
	}

	public ISDMPreferences getPreferences() {
		return mPreferences;
	}

	@Override
	public int getQueueSize() {
		return this.normalRequests.size() + this.highPriorityRequests.size();
	}

	/**
	 * Fetches a new request from the queue for connection.
	 * 
	 * @return the next queued request, or {@code null} if the queue is empty.
	 */
	@Override
	public synchronized Object getRequest() {
		this.logger.p("SDMConnectivity", "Entering SDMREquestManager.getRequest()");
		Object req = null;
		try {
			if (highPriorityRequests.size() > 0) {
				req = this.highPriorityRequests.firstElement();
				this.highPriorityRequests.removeElementAt(0);
			} else {
				req = this.normalRequests.firstElement();
				this.normalRequests.removeElementAt(0);
			}
		} catch (NoSuchElementException ex) {
			// no elements in vector
		}
		String msg = (req == null) ? "null." : "a request.";
		this.logger.p("SDMConnectivity", "Exiting SDMREquestManager.getRequest() with " + msg);
		return req;
	}

	/** Tells 'if request queue has any object. */
	@Override
	public synchronized boolean hasRequests() {
		return (this.highPriorityRequests.size() > 0 || this.normalRequests.size() > 0);
	}

	@Override
	public void makeRequest(final ISDMBundleRequest requests) {
		if (requests == null)
			return;
		final ISDMRequest[] arr = requests.getRequests();
		if (arr == null || arr.length == 0)
			return;
		if (BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted()) {
			requests.clearRequests();
			for (int i = 0; i < arr.length; ++i) {
				final ISDMRequest request = arr[i];
				request.setE2eRequest(new Request());
				this.addPassport(request);
				requests.addRequest(request);
			}
		}

		try {
			// If the handler class cannot be loaded, the bundle is never queued. Instead, each
			// non-null request's listener gets onError with a state of error code 5 on a new
			// thread, so the callbacks happen after or alongside this call rather than inside it.
			this.prepareSocketHandler(true, false);// if handler is null it has to be created
		} catch (InvalidHandlerClassException ex) {
			new Thread(new Runnable() {
				public void run() {
					final SDMRequestStateElement state = new SDMRequestStateElement(5, ex);
					for (final ISDMRequest request : arr) {
						if (request == null)
							continue;
						final ISDMNetListener listener = request.getListener();
						if (listener != null) {
							listener.onError(request, null, state);
						}
					}
				}
			}).start();
			return;
		}
		// The whole bundle goes to normalRequests, whatever the priorities of its members.
		this.normalRequests.add(requests);
	}

	@Override
	public void makeRequest(final ISDMRequest request) {
		if (request == null)
			return;
		if (BusTransXmlWriter.getInstance().isBusinessTransactionTracingStarted()) {
			request.setE2eRequest(new Request());
			this.addPassport(request);
		}
		try {
			this.prepareSocketHandler(true, false);// if handler is null it has to be created
		} catch (InvalidHandlerClassException ex) {
			new Thread(new Runnable() {
				public void run() {
					final SDMRequestStateElement state = new SDMRequestStateElement(5, ex);
					final ISDMNetListener listener = request.getListener();
					if (listener != null) {
						listener.onError(request, null, state);
					}
				}
			}).start();
			return;
		}
		// The wildcard type lets one variable refer to either vector, even though their element
		// types differ.
		Vector<? super ISDMRequest> q = (request.getPriority() == 3) ? this.highPriorityRequests
				: this.normalRequests;
		q.add(request);
		StringBuilder sb = new StringBuilder().append("A ")//
				.append(request.getPriority() == 3 ? "high priority " : "")//
				.append("request has been added to the queue.");
		if (this.logger.getLogLevel() <= 3)
				this.logger.d("SDMConnectivity", sb.toString());
	}

	/**
	 * implements {@link ISDMPreferenceChangeListener} - updates the connection
	 * handler and the passport flag if preference changes
	 */
	@Override
	public void onPreferenceChanged(String key, Object newValue) {
		if (key == null || newValue == null)
			return;
		this.logger.d("SDMConnectivity", "Got preference change notification: '" + key + "' to value '" + newValue+ "'");
		if ("SDM_CONNECTIVITY_HANDLER_CLASS_NAME".equals(key)) {
			this.logger.d("SDMConnectivity", "Changing main handler by preference from '" + this.mainHandlerClassName
					+ "' to '" + newValue + "'");
			this.mainHandlerClassName = (String) newValue;
		}
		if ("SAPPASSPORT_ENABLED".equals(key)) {
			this.passportEnabled = (Boolean) newValue;
		}
	}

	/**
	 * Builds a request with method 2 whose body is the UTF-8 bytes of logger.toString(), and
	 * appends it straight to normalRequests. It adds no passport and does not start the handlers.
	 * The encoding exception cannot occur, since Java guarantees UTF-8.
	 */
	public void sendLog(String urlStr) {
		ISDMRequest r = new SDMBaseRequest();
		r.setRequestMethod(2);
		r.setRequestUrl(urlStr);
		try {
			r.setData(this.logger.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			;
		}
		this.normalRequests.add(r);
	}

	/**
	 * @param listener
	 * @param request
	 * @param response
	 */
	@Override
	public void sendOnSuccess(final ISDMNetListener listener, final ISDMRequest request, final ISDMResponse response) {
		if (listener == null)
			return;
		//ResponseCookiesXSRF
		try{
			//if xsrf is enabled get the token
			if(true == SDMConnectivityParameters.isXcsrfEnabled){
				if (request.getRequestMethod() == 1) {
					if (response.containsHeader("x-csrf-token")) {
						SDMBaseRequest.xcsrfToken = response.getHeaders("x-csrf-token")[0].getValue();
						//with the IMO connection handler get all set cookies
						if(mainHandlerClassName.equalsIgnoreCase("com.sybase.mobile.lib.client.IMOConnectionHandler")){
							// BasicHeaderIterator keeps only headers whose name matches
							// "set-cookie" ignoring case.
							HeaderIterator itr = new BasicHeaderIterator(response.getAllHeaders(), "set-cookie");
							if(SDMBaseRequest.cookies.size() != 0){
								//remove the old set cookie list
								while(!SDMBaseRequest.cookies.isEmpty()){
									SDMBaseRequest.cookies.remove(0);
								}
							}
							while(itr.hasNext()){
								Header h = itr.nextHeader();
								SDMBaseRequest.cookies.add(h.getValue());
							}
						}
					}
				}
			}

		}catch (Exception ex) {
			logger.d("SDMConnectivity","either xsrf or set-cookie not obtained from server");
		}
		// The listener's onSuccess runs later on the success thread, not on the caller's thread.
		SuccessObject sob = new SuccessObject(listener, request, response);
		this.successThread.notify(sob);
		if (this.logger.getLogLevel() <= 3) {
			this.logger.d("SDMConnectivity", "Sending success notification to " + listener.toString());
		}
	}

	/**
	 * Stop all connection handlers
	 */
	@Override
	public  synchronized void terminate() {
		this.normalRequests.removeAllElements();
		this.highPriorityRequests.removeAllElements();
		this.logger.d("SDMConnectivity", "RequestManager terminated!");
		final SuccessThread st = this.successThread;
		if (this.connectionHandlers == null)
			return;
		for (int i = 0; i < connectionHandlers.length; i++)
			if (connectionHandlers[i] != null)
				connectionHandlers[i].terminate();
		connectionHandlers = null;		
	}

	/**
	 * Plain pair returned by getNetPassport; addPassport puts the passport into the headers and
	 * logs corrId.
	 */
	public class PassportAndCorrId {

		public String passport = null;
		public String corrId = null;

		public PassportAndCorrId(String p, String c) {
			this.passport = p;
			this.corrId = c;
		}

	}

	/**
	 * A dedicated thread instance that contains a FIFO queue and a waiting
	 * logic. The main goal is to do the {@link SuccessObject#execute()} method
	 * asyncronously.
	 */
	protected static class SuccessThread extends Thread {
		private boolean run = true;
		/**
		 * Lock-free, so notify(SuccessObject) can add jobs without holding the monitor.
		 */
		private final ConcurrentLinkedQueue<SuccessObject> queue = new ConcurrentLinkedQueue<SuccessObject>();

		private SuccessThread() {
			super();
			this.setName("SDMSuccessThread");
		}

		/**
		 * dies asyncronously
		 */
		public void die() {
			this.queue.clear();
			this.run = false;
			synchronized (this) {
				this.notify();
			}
		}

		/**
		 * notifies the thread
		 * 
		 * @param object
		 */
		public void notify(SuccessObject object) {
			this.queue.add(object);
			synchronized (this) {
				this.notify();
			}
		}

		@Override
		public void run() {
			while (run) {
				SuccessObject job = queue.poll();
				if (job != null) {
					// Jobs run one at a time in FIFO order, so a slow listener delays every later
					// callback.
					job.execute();
				} else {
					try {
						synchronized (this) {
							if (run && queue.isEmpty())
								wait();
						}
					} catch (InterruptedException e) {
						;
					}
				}

			}
		}

	}

	/**
	 * SuccessObject does the listener notification
	 */
	protected class SuccessObject {
		private final ISDMNetListener listener;
		private final ISDMRequest request;
		private final ISDMResponse response;

		SuccessObject(final ISDMNetListener listener, final ISDMRequest request, final ISDMResponse response) {
			super();
			this.listener = listener;
			this.request = request;
			this.response = response;
			// listener.toString() needs a non-null listener, which sendOnSuccess ensures. The
			// request and response may be null.
			StringBuilder sb = new StringBuilder().append("A SuccessObject has born")//
					.append(" Listener:").append(listener.toString())//
					.append(" Request:").append((request == null) ? "null (push)" : request.toString())//
					.append(" Response:").append((response == null ? "null" : response.toString()));
			if (SDMRequestManager.this.logger.getLogLevel() <= 3)
						SDMRequestManager.this.logger.d("SDMConnectivity", sb.toString());
		}

		public void execute() {
			try {
				StringBuilder sbex = new StringBuilder().append("Notifying ")//
						.append(listener.toString()).append(" with response:")
						.append((response == null) ? "null!" : response.toString());
				if (SDMRequestManager.this.logger.getLogLevel() <= 3)
								SDMRequestManager.this.logger.d("SDMConnectivity", sbex.toString());
				if (SDMRequestManager.this.logger.getLogLevel() <= 1)
								SDMRequestManager.this.mPerfStart = System.currentTimeMillis();
				// Exceptions from the listener are caught below, so one failing callback does not
				// stop the success thread.
				this.listener.onSuccess(this.request, this.response);
				if (SDMRequestManager.this.logger.getLogLevel() <= 1) {
					SDMRequestManager.this.mPerfValue = System.currentTimeMillis() - SDMRequestManager.this.mPerfStart;
					SDMRequestManager.this.logger.p("SDMConnectivity", "Listener notification was done in "
							+ SDMRequestManager.this.mPerfValue + "ms");
				}
			} catch (Exception e) {
				SDMRequestManager.this.logger.e("SDMConnectivity", "Error during calling OnSuccess()!", e);
			}
		}
	}

	/**
	 * Raised only by startSocketHandler, when the handler class or its constructor cannot be found
	 * or accessed.
	 */
	final static class InvalidHandlerClassException extends Exception {

		private static final long serialVersionUID = 17593987;

		/**
		 * Creates an Exception.
		 */
		public InvalidHandlerClassException() {
		}

		/**
		 * Creates an Exception given a message.
		 * 
		 * @param message
		 *            The message of the Exception.
		 */
		public InvalidHandlerClassException(final String message) {
			super(message);
		}

		/**
		 * Creates an Exception given a message and a cause.
		 * 
		 * @param message
		 *            The message of the Exception.
		 * @param cause
		 *            The cause of the Exception.
		 */
		public InvalidHandlerClassException(final String message, final Throwable cause) {
			super(message, cause);
		}

		/**
		 * Creates an Exception given a cause.
		 * 
		 * @param cause
		 *            The cause of the Exception.
		 */
		public InvalidHandlerClassException(final Throwable cause) {
			super(cause);
		}
	}
	// //////////////////////////////////////
	// //////// SSL Challenge ////////////
	// //////////////////////////////////////

	public static final class SSLChallengeListener implements TrustManagerListener{

		private ISSLChallengeListener sslchallenge_Listener = null;
		/**
		 * Private, so only setSSLChallengeListener in the outer class can set the delegate.
		 */
		private void setsslChallenge(ISSLChallengeListener sslchallenge_Listener){
			this.sslchallenge_Listener = sslchallenge_Listener;
		}

		@Override
		public boolean checkServerTrusted(X509Certificate[] chain) {

				// The trust decision is left entirely to the application listener.
				return sslchallenge_Listener.isServerTrusted(chain);
		}
	}

	public static final class MutualSSLChallengeListener implements ClientCertListener{

		private IMutualSSLChallengeListener msslchallenge_Listener = null;
		private void setmSSLChallenge(IMutualSSLChallengeListener msslchallenge_Listener){
			this.msslchallenge_Listener = msslchallenge_Listener;
		}

		@Override
		public HttpsClientCertInfo getClientCertificate(String remoteURL) {

			// The remote URL is not passed on, so the application returns the same certificate for
			// any host.
			return msslchallenge_Listener.getClientCertificate();
		}
	}

	// //////////////////////////////////////
	// //////// Basic Authentication ////////////
	// //////////////////////////////////////

	public static final class AuthenticationChallengeListener implements IAuthenticationChallengeListner{

		private IAuthenticationChallengeListner httpauthentication_Listener = null;

		private void setAuthenticationChallenge(IAuthenticationChallengeListner httpauthentication_Listener){
			this.httpauthentication_Listener = httpauthentication_Listener;
		}


		@Override
		public ICredential OnAuthenticationFailed(
				com.sap.mobile.lib.sdmconnectivity.SDMHttpChannelListeners.Authenticationschema authenticationschema,
				HttpResponse response) {

			// Passes the schema and response through unchanged and returns the application's
			// credential.
			return httpauthentication_Listener.OnAuthenticationFailed(authenticationschema, response);
		}
	}
}
