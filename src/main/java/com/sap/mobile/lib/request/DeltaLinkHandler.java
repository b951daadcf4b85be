/*
 * Replaces a request's URL with the delta link stored in the local cache for that URL, if one
 * exists. A single Cache shared by all calls is created and initialized on the first call, under a
 * lock on the class, using that call's context and logger. If the cache lookup fails, the error is
 * logged and the request is left unchanged.
 */
package com.sap.mobile.lib.request;

import com.sap.mobile.lib.cache.Cache;
import com.sap.mobile.lib.cache.CacheException;
import com.sap.mobile.lib.configuration.IPreferences;
import com.sap.mobile.lib.supportability.ILogger;
import com.sap.smp.client.supportability.ClientLogger;
import com.sap.smp.client.supportability.Supportability;

/**
 * This class handles the DeltaLink processing for a request.
 */
public class DeltaLinkHandler {

	/**
	 * Shared by every call; later calls reuse it even when they pass a different preferences
	 * context or logger.
	 */
	private static Cache cache;

	/**
	 * This method sets the delta url as Request Url if data is available in 
	 * cache.
	 *
	 * @param request IRequest
	 * @param logger ILogger
	 * @param iPrefs IPreferences
	 */
	public static void handle(IRequest request, ILogger logger, IPreferences iPrefs) {

		ClientLogger clientLogger = Supportability.getInstance()
				.getClientLogger(iPrefs.getContext(), "com.sap.smp.request");

		if (!RequestSupportabilitySettings.getInstance()
				.isUsingSupportability())
			logger.d(TAG, "handleDeltaLink: initializing cache");
		else
			clientLogger.logDebug("handleDeltaLink: initializing cache");

		
		synchronized (DeltaLinkHandler.class) {
			if (cache == null) {
				cache = new Cache(iPrefs.getContext(), logger);
				cache.initializeCache();
			}
		}

		String deltaLinkUrl = null;

		try {
			deltaLinkUrl = cache.getDeltaLink(request.getRequestUrl());
		} catch (CacheException e) {
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				logger.d(TAG, "handleDeltaLink: Error" + e);
			else
				clientLogger.logDebug("handleDeltaLink: Error" + e);
		}

		// Only a non-null, non-empty delta link replaces the URL; otherwise the original request
		// URL is kept.
		if (deltaLinkUrl != null && !"".equalsIgnoreCase(deltaLinkUrl)) {
			request.setRequestUrl(deltaLinkUrl);
			if (!RequestSupportabilitySettings.getInstance()
					.isUsingSupportability())
				logger.d(TAG, "handleDeltaLink: delta url set as request url");
			else
				clientLogger.logDebug("handleDeltaLink: delta url set as request url");
		}
	}

	/** The Constant TAG. */
	private static final String TAG = "Connectivity";

}
