/*
 * Replays requests that were stored for offline sending, on its own thread. It continues only when
 * the "SQLCipher" preferences report that a key was generated and the persistence implementation
 * class can be loaded; the load result is cached in a static field. Stored routes are then
 * restored into RouteManager.routes. For each table, every stored request has its saved
 * preferences copied into one shared Preferences object and is handed to a new RequestManager
 * whose queue holds only that request. Each log message goes to Logger or ClientLogger, depending
 * on RequestSupportabilitySettings.
 */
package com.sap.mobile.lib.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.configuration.Preferences;
import com.sap.mobile.lib.configuration.PreferencesException;
import com.sap.mobile.lib.persistence.PersistenceException;
import com.sap.mobile.lib.sdmconnectivity.SUPRoute;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.mobile.lib.supportability.Logger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class retrieves the pending requests from the database and process the requests in a Separate thread
 */
public class PendingRequestProcessor extends Thread{
	private static final String TAG = "Connectivity";
	private IRequestManager reqmgr;
	private Logger logger = null;
	private IConnectivityParameters param;
	private Preferences pref;
	private Context context;
	private ClientLogger clientLogger = null;
	private enum LIBRARY {
		LOAD, MISSING, PRESENT
	};
	/**
	 * Static, so the lookup result is shared by every instance in the process. LOAD means the
	 * class lookup has not been tried yet. After MISSING, later runs log an error and return
	 * without touching the database.
	 */
	private static LIBRARY LibraryEnum = LIBRARY.LOAD; // we don't know either if it's present of not


	public PendingRequestProcessor(Context con) {
		super();
		context = con;
	}

	/**
	 * Method for copying the stored preferences for a request.
	 * @param prefserialized : serialized preferences values , logger 
	 */
	private void populatePrefernces(IPreferences prefob,Map<String,?>prefserialized, ILogger logger2) {
		// Each value is copied according to its runtime type. Values of any other type are skipped
		// without a log. A PreferencesException is logged and the loop goes on with the next key.
		// The catch uses clientLogger, so this must only be called after run() has assigned it.
		for (String entry : prefserialized.keySet()) {
			Object prefvalue=prefserialized.get(entry);
			try{
				if (prefvalue instanceof Integer) {
					prefob.setIntPreference(entry, (Integer)prefvalue);
				}
				else if (prefvalue instanceof Long) {
					prefob.setLongPreference(entry, (Long)prefvalue);
				} 
				else if (prefvalue instanceof Float) {
					prefob.setFloatPreference(entry, (Float)prefvalue);
				}
				else if (prefvalue instanceof String) {
					prefob.setStringPreference(entry, (String)prefvalue);
				}
				else if (prefvalue instanceof Boolean) {
					prefob.setBooleanPreference(entry, (Boolean)prefvalue);
				}

			} catch (PreferencesException e) {
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					logger2.d(TAG, "Exception while reading prefernce from serialized Request" +e);
				}else {
					clientLogger.logDebug("Exception while reading prefernce from serialized Request" + e);
				}
			}
		} // Iterate over keys

	}

	@Override
	public void run() {
		List<String> tables=null;
		// The flag defaults to false when it is absent, which leads to the final else branch: one
		// debug log and no replay.
		SharedPreferences prefs = context.getSharedPreferences("SQLCipher",Context.MODE_PRIVATE);
		boolean isPresent = prefs.getBoolean("KeyAlreadyGenerated", false);
		logger = new Logger();
		logger.logToAndroid(true);
		// Assigned before any branch below can log through it, including the calls made from
		// populatePrefernces.
		clientLogger = Supportability.getInstance().getClientLogger(
				context, "com.sap.smp.request");
		DBWrapper db = null;
		if (isPresent) {
			if (LibraryEnum == LIBRARY.LOAD) {
				try {
					// Only checks that the class can be loaded; the outcome is remembered in
					// LibraryEnum, so the lookup runs at most once per process unless it fails.
					Class.forName("com.sap.mobile.lib.persistence.PersistenceManagerImpl");
					LibraryEnum = LIBRARY.PRESENT;
				} catch (ClassNotFoundException e) {
					LibraryEnum = LIBRARY.MISSING;
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						logger.e(TAG, "Exception in PendingRequestProcessor."
								+ "Persistence library is missing. Please add persistence library when offline is enabled. " + e);
					}else {
						clientLogger.logError("Exception in PendingRequestProcessor."
								+ "Persistence library is missing. Please add persistence library when offline is enabled. "+ e);
					}
					return;
				}
			}
			else if (LibraryEnum == LIBRARY.MISSING) {
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					logger.e(TAG, "Persistence library is missing. Please add persistence library when offline is enabled. ");
				}else {
					clientLogger.logError("Persistence library is missing. Please add persistence library when offline is enabled. ");
				}
				return;
			}
			// One Preferences object is reused for all requests. Keys written for an earlier
			// request remain unless a later request's stored preferences overwrite them.
			pref = new Preferences(context,logger);
			try {
				tables=db.getTables(logger,context);
				if (tables!=null) {
					// reload routes first.
					db = new DBWrapper(logger,context,"ROUTE_MANAGER") ;
					HashMap<String, SUPRoute> routes=db.readRoutes();
					// A null or empty result leaves the routes already held in memory unchanged.
					if (routes!=null && !routes.isEmpty()) {
						RouteManager.routes=routes;
					}
					for (String table : tables) {
						// Each table gets its own DBWrapper, and its stored requests are read from
						// that table alone.
						db= new DBWrapper(logger,context,table);
						List<SerializableOfflineObject> requestlist=db.readRequests();
						if (requestlist !=null && !requestlist.isEmpty()){
							for (SerializableOfflineObject sob : requestlist) {
								//convert the properties
								populatePrefernces(pref,sob.getPrefernces(),logger);
								param=sob.getParameters(); // get the parameters
								// now reconstitute request.
								IRequest request=sob.getRequest();
								try {
									// A fresh RequestManager is built per stored request. Its
									// queue is a one-element Vector holding just that request, and
									// prepareSocketHandler is then called on it.
									reqmgr=new RequestManager(logger, pref, param ,1);
								    Vector<IRequest> vrec=new Vector<IRequest>();
								    vrec.add(request);
								    reqmgr.setModifyingRequestQueue(vrec); // add pending request
									reqmgr.prepareSocketHandler(true, false, true);
								} catch (RequestManager.InvalidHandlerClassException e) {
									if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
										logger.d(TAG, "Exception while reading Request" +e);
									}else {
										clientLogger.logDebug("Exception while reading Request" +e);
									}
								}							}
							
						}else {
							if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
								logger.d(TAG, "readRequests() returned empty");
							}else {
								clientLogger.logDebug("readRequests() returned empty");
							}
						}
					}

				}else {
					if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
						logger.d(TAG, "getTables returned nothing");
					}else {
						clientLogger.logDebug("getTables returned nothing");
					}

				}
			}catch(PersistenceException pex){
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					logger.e(TAG, "Persistence exception in PendingRequestProcessor " + pex);
				}else {
					clientLogger.logError("Persistence exception in PendingRequestProcessor " + pex);
				}
			} catch (Exception e) {
				if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
					logger.e(TAG, "Exception  in PendingRequestProcessor " + e);
				}else {
					clientLogger.logError("Exception  in PendingRequestProcessor " + e);
				}
			}

		} else {
			if (!RequestSupportabilitySettings.getInstance().isUsingSupportability()) {
				logger.d(TAG, "encryption key is null. Terminating execution of pending requests.");
			} else {
				clientLogger.logDebug("encryption key is null. Terminating execution of pending requests.");
			}
		}

	}


}
