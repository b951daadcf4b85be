package com.sap.mobile.lib.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.sap.mobile.lib.supportability.ILogger;

/**
 * Keeps, per resource URL, the delta link under which the server hands out only what changed
 * since the resource was last read. The links live in the application's shared preferences
 * file "com.sap.mobile.lib.cache", so they outlive the process.
 */
public class Cache {

	private static final String TAG = "Cache";
	private static final String STORE = "com.sap.mobile.lib.cache";

	private final Context context;
	private final ILogger logger;
	private SharedPreferences deltaLinks;

	public Cache(Context context, ILogger logger) {
		this.context = context;
		this.logger = logger;
	}

	/**
	 * Opens the store; until then {@link #getDeltaLink(String)} fails.
	 */
	public void initializeCache() {
		deltaLinks = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
		if (logger != null && logger.getLogLevel() <= 3)
			logger.d(TAG, "Cache initialized with " + deltaLinks.getAll().size() + " delta links");
	}

	/**
	 * @return the delta link stored for the URL, or null if there is none.
	 * @throws CacheException if the cache is not initialized or the URL is null.
	 */
	public String getDeltaLink(String url) throws CacheException {
		if (deltaLinks == null)
			throw new CacheException("Cache is not initialized");
		if (url == null)
			throw new CacheException("URL must not be null");
		return deltaLinks.getString(url, null);
	}
}
