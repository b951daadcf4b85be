package com.sap.smp.client.supportability;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.sap.smp.client.version.supportabilityfacade.ComponentVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * A facade for obtaining implementations of {@link ClientLogManager}, {@link ClientLogger}, and {@link E2ETraceManager}
 * for the SMP client SDK.
 * </p>
 * <p>
 * The facade can be used without any further customization, in which case a default implementation of {@link ClientLogManager}
 * and {@link E2ETraceManager} will be loaded.
 * </p>
 * <p>
 * If another facade is to be used, then the APK will need an assets file called &ldquo;sap-supportability.properties&rdquo;
 * with the following keys:
 * <ul>
 * <li>clientLogManager</li>
 * <li>e2eTraceManager</li>
 * </ul>
 * which will bind to the facades to be used.
 * </p>
 */
public final class Supportability {

	/**
	 * Loaded by name through reflection, so moving or renaming these classes is not caught at
	 * compile time and the getters then throw IllegalStateException. They are used only when the
	 * properties file lacks the matching key.
	 */
	private static final String DEFAULT_ETM = "com.sap.smp.client.supportability.e2e.E2ETraceManagerImpl";
	private static final String DEFAULT_CLM = "com.sap.smp.client.supportability.log.ClientLogManagerImpl";
	private static final String LOGGER_ID = "com.sap.smp.supportability";
	private static final String NO_CLM_MSG = "No ClientLogManager is present. Make sure you have specified an implementation in the "
			+ "sap-supportability.properties file under assets or have included the default implementation libraries in "
			+ "the APK! Check the Javadoc of the Supportability class for details!";

	private static final String NO_ETM = "No E2ETraceManager is present. Make sure you have specified an implementation in the "
			+ "sap-supportability.properties file under assets or have included the default implementation libraries in "
			+ "the APK! Check the Javadoc of the Supportability class for details!";
	/**
	 * Keys and asset name must match the class Javadoc. A missing file or key selects the default
	 * implementation.
	 */
	private static final String PROP_CLM = "clientLogManager";
	private static final String PROP_ETM = "e2eTraceManager";
	private static final String SUPPORTABILITY_CFG = "sap-supportability.properties";
	private static final String TAG = "sap.Supportability";

	static {
		Log.i(TAG, ComponentVersion.getAllInfo());
	}

	/**
	 * Each load is attempted at most once per process. After a failed attempt the flag stays set,
	 * so every later getter call throws instead of retrying.
	 */
	private final AtomicBoolean isConfigLoadAttempted = new AtomicBoolean();
	private final AtomicBoolean isLogManInitialized = new AtomicBoolean();
	private final AtomicBoolean isTraceManInitialized = new AtomicBoolean();

	private volatile boolean isLogManLoadAttempted;
	private volatile boolean isTraceManLoadAttempted;

	/**
	 * Volatile so the unlocked null checks in the init methods see a fully built instance. props
	 * is only touched under the lock.
	 */
	private volatile ClientLogManager logMan;
	private Properties props;
	private volatile E2ETraceManager traceMan;

	/**
	 * Called from a finally block, so an exception here replaces any exception already thrown by
	 * props.load.
	 */
	private void closeStream(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			Log.e(TAG, "Error occured closing stream of " + SUPPORTABILITY_CFG, e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Get the instance of this class.
	 *
	 * @return the instance of this class (this is a singleton)
	 */
	public static Supportability getInstance() {
		return SingletonHolder.FACADE;
	}

	private void initClientLogger(Context context) {
		if (logMan == null) {
			synchronized (this) {
				if (logMan == null && !isLogManLoadAttempted) {
					isLogManLoadAttempted = true;

					loadConfig(context);

					String clma = null;
					if (props != null) {
						clma = props.getProperty(PROP_CLM);
					}

					if (clma == null) {
						Log.d(TAG, "Falling back to default ClientLogManager implementation.");
						clma = DEFAULT_CLM;
					}

					try {
						Class<ClientLogManager> lmClass = ClientLogManager.class;
						Class<?> implClass = Class.forName(clma);
						// newInstance needs an accessible no-argument constructor. A class of the
						// wrong type only logs a warning, and the null check below then throws.
						if (lmClass.isAssignableFrom(implClass)) {
							logMan = (ClientLogManager) implClass.newInstance();
						} else {
							Log.w(TAG, "ClientLogManager implementation does not implement required interfaces: " + clma);
						}
					} catch (ClassNotFoundException e) {
						Log.w(TAG, "Unable to load ClientLogManager implementation: " + clma, e);
					} catch (InstantiationException e) {
						Log.w(TAG, "Unable to instantiate ClientLogManager implementation: " + clma, e);
					} catch (IllegalAccessException e) {
						Log.w(TAG, "Unable to access ClientLogManager implementation for instantiation: " + clma, e);
					}

					if (logMan != null) {
						Log.d(TAG, "Successfully loaded ClientLogManager implementation: " + logMan.getClass());
					}
				}
			}
		}
		if (logMan == null) {
			throw new IllegalStateException(NO_CLM_MSG);
		}

		// Init runs under the lock, so other threads wait until it has finished. The flag is set
		// only after init completes, so a failed init is tried again on the next call.
		if (!isLogManInitialized.get()) {
			synchronized (this) {
				if (!isLogManInitialized.get()) {
					logMan.init(context);
					// Log the Member & Component Version String
					ClientLogger cLogger = logMan.getLogger(LOGGER_ID);
					// Saves the current level and forces INFO so the version line is written whatever the
					// configured level. The saved level is then restored.
					ClientLogLevel clogLevel = cLogger.getLogLevel();
					logMan.setLogLevel(ClientLogLevel.INFO, LOGGER_ID);
					cLogger.logInfo(ComponentVersion.getAllInfo());
					logMan.setLogLevel(clogLevel, LOGGER_ID);
					isLogManInitialized.set(true);
				}
			}
		}
	}

	private void initE2ETrace(Context context) {
		if (traceMan == null) {
			synchronized (this) {
				if (traceMan == null && !isTraceManLoadAttempted) {
					isTraceManLoadAttempted = true;

					loadConfig(context);

					String etm = null;
					if (props != null) {
						etm = props.getProperty(PROP_ETM);
					}

					if (etm == null) {
						Log.d(TAG, "Falling back to default E2ETraceManager implementation.");
						etm = DEFAULT_ETM;
					}

					try {
						Class<E2ETraceManager> tmClass = E2ETraceManager.class;
						Class<?> implClass = Class.forName(etm);
						if (tmClass.isAssignableFrom(implClass)) {
							traceMan = (E2ETraceManager) implClass.newInstance();
						} else {
							Log.w(TAG, "E2ETraceManager implementation does not implement required interfaces: " + etm);
						}
					} catch (ClassNotFoundException e) {
						Log.w(TAG, "Unable to load E2ETraceManager implementation: " + etm, e);
					} catch (InstantiationException e) {
						Log.w(TAG, "Unable to instantiate E2ETraceManager implementation: " + etm, e);
					} catch (IllegalAccessException e) {
						Log.w(TAG, "Unable to access E2ETraceManager implementation for instantiation: " + etm, e);
					}

					if (traceMan != null) {
						Log.d(TAG, "Successfully loaded E2ETraceManager implementation: " + traceMan.getClass());
					}
				}
			}
		}
		if (traceMan == null) {
			throw new IllegalStateException(NO_ETM);
		}

		if (isTraceManInitialized.compareAndSet(false, true)) {
			traceMan.init(context);
		}
	}

	/**
     * <p>
     * Get the client log manager instance. The Android context is required to initialize the client log manager where the
     * configuration setting for the Android application is stored.
     * </p>
     * <p>
     * Throws Exception {@link IllegalStateException} if no implementation for ClientLogManager can be loaded.
     * </p>
     *
     * @param context android context
     * @return the client log manager instance
     */
	public ClientLogManager getClientLogManager(Context context) {
		// The application context is passed on so the singleton never holds an Activity. A null
		// context throws NullPointerException.
		initClientLogger(context.getApplicationContext());
		return logMan;
	}

	private void loadConfig(Context context) {
		// The file is read at most once and shared by both managers.
		if (props == null && isConfigLoadAttempted.compareAndSet(false, true)) {
			AssetManager assetMan = context.getAssets();

			InputStream is = null;
			try {
				is = assetMan.open(SUPPORTABILITY_CFG);
			} catch (IOException e) {
				// Ignore as it most probably does not exist.
			}

			// is is null when the asset is absent. props then stays null and both managers fall
			// back to their defaults.
			if (is != null) {
				props = new Properties();
				try {
					props.load(is);
				} catch (IOException e) {
					Log.e(TAG, "Error occured reading " + SUPPORTABILITY_CFG, e);
					throw new IllegalStateException(e);
				} finally {
					closeStream(is);
				}
			}
		}
	}

	/**
	 * Get the client logger instance for a specific Android context and a string identifier for a logger. This method throws
	 * exceptions in the case the client log manager could not be instantiated.
	 *
	 * @param context the application context
	 * @param identifier the client logger identifier
	 * @return the client logger instance
	 */
	public ClientLogger getClientLogger(Context context, String identifier) {
		initClientLogger(context.getApplicationContext());
		return logMan.getLogger(identifier);
	}

	/**
	 * Retrieve the E2ETrace object being processed
	 * 
	 * @return - {@link E2ETrace}
	 */
	public E2ETrace getE2ETrace() {
		// Never triggers loading: returns null until getE2ETraceManager has succeeded at least
		// once.
		return (this.traceMan != null) ? this.traceMan.getActiveTrace() : null;
	}

	/**
	 * Obtain a E2E trace manager for the Supportability singleton.
	 *
	 * @param context android context
	 * @return the E2E trace manager instance
	 */
	public E2ETraceManager getE2ETraceManager(Context context) {
		initE2ETrace(context.getApplicationContext());
		return traceMan;
	}

	/**
	 * Holder idiom: class initialization creates the facade lazily and thread-safely on the first
	 * getInstance call.
	 */
	private static class SingletonHolder {
		private static final Supportability FACADE = new Supportability();
	}
}
