package com.sap.mobile.lib.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import com.sap.mobile.lib.supportability.ILogger;

import java.io.File;
import java.security.Security;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Holds the preferences of the libraries. The values are stored in the default
 * SharedPreferences of the application; for many keys a default value is
 * registered in {@link #fillDefaults(Context)}.
 * </p>
 * <p>
 * The key CONNECTIVITY_CONNECTION_TIMEOUT for example belongs to the
 * Connectivity library.
 * </p>
 */
public class Preferences implements OnSharedPreferenceChangeListener,
		Constants, IPreferences {

	/**
	 * Read by fillDefaults when an instance is built. Assigning a new name later leaves existing
	 * instances at the old path.
	 */
	public static String DEFAULT_PARSER_STRING_SUBFOLDER_NAME = "Parser";

	public static String DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME = "Persistence";

	private final Context context;

	/**
	 * The listeners which have to be notified, when a preference change occurs.
	 */
	protected Hashtable<String, Set<IPreferenceChangeListener>> changeListeners = new Hashtable<String, Set<IPreferenceChangeListener>>();

	/**
	 * Contains all default values of preferences. <br>
	 * Every constant or method with a default values has to be registered in
	 * the fillDefaults() method.
	 */
	protected Hashtable<String, Object> defaults = new Hashtable<String, Object>();

	/**
	 * The log level
	 */
	protected int logLevel = 6;

	protected ILogger logger;

	/**
	 * The app's default SharedPreferences. Writes made elsewhere in the app reach this instance
	 * through onSharedPreferenceChanged.
	 */
	private final SharedPreferences sharedPreferences;

	/**
	 * The order of steps matters. Defaults are filled before LOG_LEVEL is read, because with
	 * nothing stored getIntPreference falls back to the registered default. The change listener is
	 * registered last, once the logger level has been set.
	 */
	public Preferences(Context context, ILogger logger) {
		this.context = context;

		if (logger == null) {
			throw new IllegalArgumentException(
					"Argumnet 'logger' must not be null.");
		}
		if (context == null) {
			throw new IllegalArgumentException(
					"Argument 'context' must not be null.");
		}

		this.logger = logger;

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
				this.context);

		fillDefaults(context);

		try {
			// If the stored LOG_LEVEL has another class, PreferencesException is raised here and
			// the initial level of 6 is kept.
			logLevel = this.getIntPreference("LOG_LEVEL");
		} catch (PreferencesException e) {
			// Keep the default log level.
		}

		this.logger.setLogLevel(logLevel);
		// Log gates used across the class: debug messages need logLevel 3 or lower, info 4,
		// warnings 5 and errors 6.
		if (logLevel <= 3) {
			this.logger.d("Preferences",
					"Logger for Preferences has been set. Log level is: LOG_LEVEL");
		}

		// Add this instance as on preference change listener
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		if (logLevel <= 3) {
			this.logger
					.d("Preferences",
							"Preferences registered as SharedPreference ChangeListener");
		}
	}

	/**
	 * Check, whether a preference is valid and no restrictions are violated.
	 * 
	 * @param key
	 *            The preference key. Must not be null.
	 * @param value
	 *            The new preference value. May be null.
	 * @throws PreferencesException
	 *             if the preference value is not valid.
	 */
	private void checkPreference(String key, Object value)
			throws PreferencesException {
		if (logLevel <= 3) {
			logger.d("Preferences", "Entering to method 'checkPreference' with key: "
					+ key);
		}

		// Only the keys listed here are restricted; any other key falls through to the last branch
		// and is accepted as it is. For some keys a null value raises IllegalArgumentException and
		// for others PreferencesException. validatePreference only catches the latter.
		if (key.equals("CACHE_MAX_SEARCH_RESULTS")) {
			if (value == null) {
				if (logLevel <= 6) {
					logger.e("Preferences",
							"Maximum number of search results must not be null");
				}
				throw new IllegalArgumentException(
						"Maximum number of search results must not be null");
			} else if (!(value instanceof Integer)) {
				if (logLevel <= 6) {
					logger.e("Preferences",
							"Maximum number of search results must be an Integer");
				}
				throw new PreferencesException(
						252007,
						"Maximum number of search results must be an Integer");
			} else if (((Integer) value) < 0 || ((Integer) value) > 1000) {
				// The bounds are inclusive: 0 and 1000 pass, while -1 and 1001 are rejected. The
				// instanceof Integer tests mean only setIntPreference can store this key or
				// CACHE_CAPACITY.
				if (logLevel <= 6) {
					logger.e("Preferences", "Maximum number of search results (" + value
							+ ") must be between 0 and 1000");
				}
				throw new PreferencesException(
						252008,
						"Maximum number of search results must be between 0 and 1000");
			}

			if (logLevel <= 3) {
				logger.d("Preferences", "CACHE_MAX_SEARCH_RESULTS checked");
			}
		} else if (key.equals("CACHE_CAPACITY")) {
			if (value == null) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Capacity of Cache must not be null");
				}
				throw new IllegalArgumentException(
						"Capacity of Cache must not be null");
			} else if (!(value instanceof Integer)) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Capacity of Cache must be an Integer");
				}
				throw new PreferencesException(
						252009,
						"Capacity of Cache must be an Integer");
			}
			else if (((Integer) value) < 0 || ((Integer) value) > 1000) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Capacity of cache (" + value
							+ ") must be between 0 and 1000");
				}
				throw new PreferencesException(
						252010,
						"Capacity of cache must be between 0 and 1000");
			}

			if (logLevel <= 3) {
				logger.d("Preferences", "CACHE_CAPACITY checked");
			}
		} else if (key.equals("CACHE_PARSER_SEARCH_ATTRIBUTE")) {
			// A null search attribute is not an error. The stored value is removed so reads fall
			// back to the default, and the remaining checks are skipped. setStringPreference still
			// calls putString with null afterwards.
			if (value == null) {
				resetPreference(key);
				return;
			} else if (!(value instanceof String)) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Search attribute must be a string");
				}
				throw new PreferencesException(
						252011,
						"Search attribute must be a string");
			}

			if (logLevel <= 3) {
				logger.d("Preferences", "CACHE_PARSER_SEARCH_ATTRIBUTE checked");
			}
		} else if (key.equals("CACHE_SEARCH_ATTRIBUTE_XMLNS")) {
			if (value == null) {
				resetPreference(key);
				return;
			} else if (!(value instanceof String)) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Search attribute namespace must be a string");
				}
				throw new PreferencesException(
						252012,
						"Search attribute namespace must be a string");
			}

			if (logLevel <= 3) {
				logger.d("Preferences", "CACHE_SEARCH_ATTRIBUTE_XMLNS checked");
			}
		} else if (key.equals("PERSISTENCE_BYTE_BUFFER_SIZE")) {
			if (value == null) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Default buffer size must not be null");
				}
				throw new IllegalArgumentException(
						"Default buffer size must not be null");
			} else if (!(value instanceof Integer)) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Default buffer size must be an integer");
				}
				throw new PreferencesException(
						252013,
						"Default buffer size must be an integer");
			} else if (((Integer) value) < 1024 || ((Integer) value) > 131072) {
				// The range 1024 to 131072 is inclusive, that is 1 KiB to 128 KiB; the default of
				// 16384 lies inside it.
				if (logLevel <= 6) {
					logger.e("Preferences", "Default buffer size (" + value
							+ ") must be between 1024 and 131072");
				}
				throw new PreferencesException(
						252014,
						"Default buffer size must be between 1024 and 131072");
			}

			if (logLevel <= 3) {
				logger.d("Preferences", "PERSISTENCE_BYTE_BUFFER_SIZE checked");
			}
		} else if (key.equals("PERSISTENCE_CIPHER_TRANSFORMATION")) {
			// The name is accepted only if an installed provider offers a Cipher service for it.
			// Security.getProviders returns null when no provider matches the filter.
			if (value == null) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Invalid cipher name; " + value);
				}
				throw new PreferencesException(
						252015,
						"Invalid cipher name");
			} else if (!(value instanceof String)) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Invalid cipher name;");
				}
				throw new PreferencesException(
						252015,
						"Invalid cipher name");
			} else if (Security.getProviders("Cipher." + (String) value) == null) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Invalid cipher name; " + value);
				}
				throw new PreferencesException(
						252016,
						"Invalid cipher provider");
			}

			if (logLevel <= 3) {
				logger.d("Preferences", "PERSISTENCE_CIPHER_TRANSFORMATION checked");
			}
		} else if (key.equals("CONNECTIVITY_CONNECTION_TIMEOUT")
				|| key.equals("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT")) {
			// Both timeout keys share this branch, though the debug message names only the first.
			// Null fails the instanceof test, so it is reported as 252018 rather than as a null
			// argument. Zero passes; only negative values are rejected.
			if (value instanceof Integer) {
				if (((Integer) value) < 0) {
					if (logLevel <= 6) {
						logger.e("Preferences", "Timeout must be greater than 0");
					}
					throw new PreferencesException(
							252017,
							"Timeout (" + value + ") must be greater than 0");
				}

				if (logLevel <= 3) {
					logger.d("Preferences", "CONNECTIVITY_CONNECTION_TIMEOUT checked");
				}
			} else {
				if (logLevel <= 6) {
					logger.e("Preferences", "Timeout must be Integer");
				}
				throw new PreferencesException(
						252018,
						"Timeout must be Integer");
			}
		} else if (key.equals("PERSISTENCE_SECUREMODE")) {

			if (value == null) {
				if (logLevel <= 6) {
					logger.e("Preferences",
							"Persistence Secure Mode preference must not be null");
				}
				throw new IllegalArgumentException(
						"Persistence Secure Mode preference must not be null");
			} else if (!(value instanceof Boolean)) {
				if (logLevel <= 6) {
					logger.e("Preferences",
							"Persistence Secure Mode preference must be a Boolean");
				}
				throw new PreferencesException(
						252019,
						"Persistence Secure Mode preference must be a Boolean");
			}

			if (logLevel <= 3) {
				logger.d("Preferences", "PERSISTENCE_SECUREMODE checked");
			}
		} else if (key.equals("PERSISTENCE_FOLDER_PATH")) {
			if (value == null) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Persistence folder path must not be null");
				}
				throw new IllegalArgumentException(
						"Persistence folder path must not be null");
			} else if (!(value instanceof String)) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Persistence folder path must be a String");
				}
				throw new PreferencesException(
						252020,
						"Persistence folder path must be a String");
			} else {
				// Checking this key has a side effect: a missing folder is created. A failed
				// mkdirs is only logged. The canWrite test below then rejects the path, because a
				// folder that does not exist is not writable.
				File setFolder = new File((String) value);

				if (!setFolder.exists()) {
					try {
						if (!setFolder.mkdirs()) {
							if (logLevel <= 6) {
								logger.e("Preferences",
										"Invalid Persistence folder path ("
												+ value
												+ "); folder can not be created;");
							}
						}
					} catch (Exception e) {
						if (logLevel <= 6) {
							logger.e("Preferences",
									"Invalid Persistence folder path ("
											+ value
											+ "); folder can not be written;");
						}
						throw new PreferencesException(
								252021,
								"Invalid Persistence folder path; folder can not be written");
					}
				}

				if (!setFolder.canWrite()) {
					if (logLevel <= 6) {
						logger.e("Preferences", "Invalid Persistence folder path ("
								+ value + "); folder can not be written;");
					}
					throw new PreferencesException(
							252021,
							"Invalid Persistence folder path; folder can not be written");
				}
			}

			if (logLevel <= 3) {
				logger.d("Preferences", "PERSISTENCE_FOLDER_PATH checked");
			}
		} else if (key.equals("PARSER_FOLDER_PATH")) {
			// fillDefaults always registers PARSER_FOLDER_PATH, so this branch always rejects. Any
			// stored value is dropped by validatePreference, and the default under the files
			// directory is used.
			if (defaults.containsKey("PARSER_FOLDER_PATH")) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Parser folder path can not be modified");
				}
				throw new PreferencesException(
						252022,
						"Parser folder path can not be modified");
			} else {
				if (logLevel <= 3) {
					logger.d("Preferences", "PARSER_FOLDER_PATH checked");
				}
			}
		} else if (key.equals("LOG_LEVEL")) {
			// Checking a valid level also applies it: logLevel and the logger change here, before
			// the caller has committed the value. The accepted range is 1 to 8 inclusive.
			if (value == null) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Invalid log level: " + value);
				}
				throw new PreferencesException(252023,
						"Invalid log level");
			}
			if (!(value instanceof Integer)) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Invalid log level tpye");
				}
				throw new PreferencesException(252024,
						"Invalid log level type");
			}

			if (((Integer) value) < 1
					|| ((Integer) value) > 8) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Invalid log level: " + value);
				}
				throw new PreferencesException(252023,
						"Invalid log level");
			} else {
				logLevel = (Integer) value;
				logger.setLogLevel(logLevel);
				if (logLevel <= 3) {
					logger.d("Preferences", "LOG_LEVEL checked");
				}

			}

		} else {

			if (logLevel <= 3) {
				logger.d("Preferences", "Exiting from method 'checkPreference'");
			}
		}
	}

	/**
	 * Registers the fallback value for each known key. The class of each value decides which typed
	 * getter can read the key, so a changed default must keep its type, for example 20000 as
	 * Integer and not 20000L. A key listed here cannot be removed with removePreference, and
	 * containsPreference reports it as present. This method runs from the constructor while
	 * logLevel still holds its initial 6, so its debug output never appears.
	 */
	private void fillDefaults(Context context) {
		if (logLevel <= 3) {
			logger.d("Preferences", "Entering to method 'fillDefaults'");
		}

		/* ***************** Default Values for CONNECTIVITY ********************* */

		// The default connection time-out
		defaults.put("CONNECTIVITY_CONNECTION_TIMEOUT", 20000);
		defaults.put("CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", 20000);

		// Default http port
		defaults.put("CONNECTIVITY_HTTP_PORT", 1080);

		// Default https port
		defaults.put("CONNECTIVITY_HTTPS_PORT", 443);

		// Value of SAP application ID header
		defaults.put("SAP_APPLICATIONID_HEADER_VALUE", "APP.1.0.0.0");

		// Default proxy host
		defaults.put("CONNECTIVITY_PROXY_HOST", "");

		// Default proxy port
		defaults.put("CONNECTIVITY_PROXY_PORT", 0);
		
		// Default handler class name
		defaults.put("CONNECTIVITY_HANDLER_CLASS_NAME", "com.sap.mobile.lib.request.SocketConnectionHandler");
		
		// Enable SNI TLS 
		defaults.put("REQUEST_ENABLE_SNI_TLS_FACTORY", true);
				
		/* ****************** Default Values for PARSER ************************* */

		// The default folder path for parsing functions
		String parserDefaultFolderPath = context.getFilesDir()
				.getAbsolutePath()
				+ File.separator
				+ DEFAULT_PARSER_STRING_SUBFOLDER_NAME;
		// For a files directory "<files>", the result is "<files>/Parser". The subfolder name is
		// read only at this point.
		defaults.put("PARSER_FOLDER_PATH", parserDefaultFolderPath);

		/* *************** Default Values for PERSISTENCE ********************** */

		// The default folder path for persistence functions
		String persistenceDefaultFolderPath = context.getCacheDir()
				.getAbsolutePath()
				+ File.separator
				+ DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME;
		defaults.put("PERSISTENCE_FOLDER_PATH", persistenceDefaultFolderPath);

		// Default persistence secure mode preference
		defaults.put("PERSISTENCE_SECUREMODE", true);

		// The default size of bytebuffers
		defaults.put("PERSISTENCE_BYTE_BUFFER_SIZE", 16384); // equals 0x4000
															// (hex) or 16 kB.

		// The default cipher transformation
		defaults.put("PERSISTENCE_CIPHER_TRANSFORMATION", "AES");

		/* ****************** Default Values for CACHING ************************* */

		// Caching
		defaults.put("CACHE_CAPACITY", 250);

		// Maximum number of entities, which should be returned for one search
		// or similar open query.
		defaults.put("CACHE_MAX_SEARCH_RESULTS", 25);

		// The default xmlns namespace value for search attributes
		defaults.put("CACHE_SEARCH_ATTRIBUTE_XMLNS",
				"http://www.sap.com/Protocols/SAPData");

		// The default XML attribute name of the search attribute.
		defaults.put("CACHE_PARSER_SEARCH_ATTRIBUTE", "searchable");

		/* ****************** Default Values for LOGGING ************************* */

		defaults.put("LOG_LEVEL", 6);
		defaults.put("SAPPASSPORT_ENABLED", false);
		defaults.put("BUSINESSTRANSACTION_ENABLED", false);

		if (logLevel <= 3) {
			logger.d("Preferences", "Default preferences has been built up.");
		}
	}

	/**
	 * Returns the preference with a specific key. Every preference type is
	 * allowed. <b>Do not forget to check the return value for null!</b>
	 * 
	 * @param key
	 *            The preference key. The key must not be <code>null</code>.
	 * @return The stored preference-value for the key. May be
	 *         <code>null</code>.
	 * @throws ClassCastException
	 *             Thrown, if the preference-value to the key is none of the
	 *             supported preference types.
	 */
	private <T> T getPreference(String key) {

		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}

		/*
		 * Because the SharedPreferences does not have an possibility for a
		 * generic request it is necessary to try every preference type.
		 * Preferences returns only with values as long as they are of the same
		 * class.
		 */

		if (sharedPreferences.contains(key) || defaults.containsKey(key)) {

			// boolean
			try {
				Boolean resultBoolean = this.getBooleanPreference(key);
				if (resultBoolean != null) {
					// this is necessary to realize an implicit and dynamic cast
					// in the return statement.
					return (T) resultBoolean;
				}
			} catch (ClassCastException cce) {
				// Exception is not relevant at this point
			} catch (PreferencesException pe) {
				// Not of this type; try the next one
			}

			// String
			try {
				String resultString = this.getStringPreference(key);
				if (resultString != null) {
					// this is necessary to realize an implicit and dynamic cast
					// in the return statement.
					return (T) resultString;
				}
			} catch (ClassCastException cce) {
				// Exception is not relevant at this point
			} catch (PreferencesException pe) {
				// Not of this type; try the next one
			}

			// Integer
			try {
				Integer resultInteger = this.getIntPreference(key);
				if (resultInteger != null) {
					// this is necessary to realize an implicit and dynamic cast
					// in the return statement.
					return (T) resultInteger;
				}
			} catch (ClassCastException cce) {
				// Exception is not relevant at this point
			} catch (PreferencesException pe) {
				// Not of this type; try the next one
			}

			// Long
			try {
				Long resultLong = this.getLongPreference(key);
				if (resultLong != null) {
					// this is necessary to realize an implicit and dynamic cast
					// in the return statement.
					return (T) resultLong;
				}
			} catch (ClassCastException cce) {
				// Exception is not relevant at this point
			} catch (PreferencesException pe) {
				// Not of this type; try the next one
			}

			// Float
			try {
				Float resultFloat = this.getFloatPreference(key);
				if (resultFloat != null) {
					// this is necessary to realize an implicit and dynamic cast
					// in the return statement.
					return (T) resultFloat;
				}
			} catch (ClassCastException cce) {
				// Exception is not relevant at this point
			} catch (PreferencesException pe) {
				// Not of this type
			}
		} else {
			return null;
		}

		// Reached when a key exists but no probed type fits both its stored value and its default.
		// An example is a stored Boolean under a key with an Integer default. validatePreference
		// catches this exception and resets the key.
		throw new ClassCastException(
				"There is no preference with the expected class with key + '"
						+ key + "'");
	}

	/**
	 * Confirms, whether the current preference-value is valid. If an invalid
	 * value is set for a preference, this preference is reseted to its default
	 * value (i.e. removing of the invalid value).
	 * 
	 * @param key
	 *            The preference key. Must <b>not</b> be <i>null</i>.
	 * @return The valid preference value or null. <b>Do not forget to check the
	 *         return value for null!</b>
	 */
	protected Object validatePreference(String key) {
		if (logLevel <= 3) {
			logger.d("Preferences",
					"Entering to method 'confirmPreferencePreference' with key: "
							+ key);
		}

		// getPreference can throw ClassCastException for a key whose value fits no probed type;
		// such a value is removed and the default is returned.
		Object value;
		try {
			value = this.getPreference(key);
		} catch (ClassCastException cce) {
			resetPreference(key);
			return defaults.get(key);
		}

		// There is no preference key saved at this point or the preference
		// value is currently null.
		if (value == null) {
			return null;
		}

		try {
			checkPreference(key, value);
		} catch (PreferencesException e) {
			// The preference was not valid, so remove it.
			Editor editor = sharedPreferences.edit();
			editor.remove(key);
			editor.commit();

			// Try to get the default value of this preference
			value = defaults.get(key);

			if (logLevel <= 5) {
				logger.w("Preferences", "Invalid preference value set for preference '"
						+ key
						+ "'; preference has been reseted to its default value.");
			}
		}

		return value;
	}

	/**
	 * Returns whether there is a preference stored for a given key.
	 * 
	 * @param key
	 *            The key. Must not be <i>null</i>.
	 * @return true, if there is a preference stored with this key. Otherwise
	 *         false.
	 */
	@Override
	public boolean containsPreference(String key) {
		if (logLevel <= 3) {
			logger.d("Preferences", "Entering to method 'containsPreference' with key: "
					+ key);
		}

		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}

		// Also true for keys that have only a default and no stored value.
		boolean result = defaults.containsKey(key)
				|| sharedPreferences.contains(key);

		if (logLevel <= 3) {
			logger.d("Preferences",
					"Exiting from method 'containsPreference' with result value:"
							+ result);
		}

		return result;
	}

	/**
	 * Gets all custom preferences.
	 * 
	 * @return All custom preferences as -&gt; key=value pairs.
	 */
	@Override
	public Map<String, ?> getAllPreferences() {
		// Returns only values stored in SharedPreferences; registered defaults are not included.
		return sharedPreferences.getAll();
	}

	/**
	 * Returns the preference with a specific key. Only a preference with the
	 * type 'boolean' is allowed and will be returned.
	 * 
	 * @param key
	 *            The preference key.
	 * @return The stored preference-value for the key. May be <code>null</code>
	 *         .
	 * @throws PreferencesException
	 *             Thrown, if the preference-value to the key is not the
	 *             expected preference type (boolean).
	 */
	@Override
	public Boolean getBooleanPreference(String key) throws PreferencesException {
		if (logLevel <= 3) {
			logger.d("Preferences",
					"Entering to method 'getBooleanPreference' with key: "
							+ key);
		}
		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}

		Object defaultValue = defaults.get(key);
		if (defaultValue == null && !sharedPreferences.contains(key)) {
			return null;
		}

		try {

			// The default is cast to Boolean while the argument is built. So a key whose
			// registered default has another class throws here even when a Boolean is stored. The
			// other typed getters behave the same way, so a key can only be read as the class of
			// its default.
			boolean result = sharedPreferences.getBoolean(key,
					(defaultValue != null) ? ((Boolean) defaultValue) : false);

			if (logLevel <= 3) {
				logger.d("Preferences",
						"Exiting from method 'getBooleanPreference' with result value:"
								+ result);
			}

			return result;

		} catch (ClassCastException cce) {
			throw new PreferencesException(
					252005,
					"Preference with key '" + key + "' is not a 'boolean' preference",
					cce);
		}

	}

	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * Returns the preference with a specific key. Only a preference with the
	 * type 'float' is allowed and will be returned.
	 * 
	 * @param key
	 *            The preference key.
	 * @return The stored preference-value for the key. May be <code>null</code>
	 *         .
	 * @throws PreferencesException
	 *             Thrown, if the preference-value to the key is not the
	 *             expected preference type (float).
	 */
	@Override
	public Float getFloatPreference(String key) throws PreferencesException {
		if (logLevel <= 3) {
			logger.d("Preferences", "Entering to method 'getFloatPreference' with key: "
					+ key);
		}
		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}
		Object defaultValue = defaults.get(key);
		if (defaultValue == null && !sharedPreferences.contains(key)) {
			return null;
		}

		// Only a Float default can be cast here; an Integer default is not converted.
		try {

			float result = sharedPreferences.getFloat(key, ((defaultValue != null) ? ((Float) defaultValue) : ((float)0.0)));

			if (logLevel <= 3) {
				logger.d("Preferences",
						"Exiting from method 'getFloatPreference' with result value:"
								+ result);
			}

			return result;
		} catch (ClassCastException cce) {
			throw new PreferencesException(
					252002,
					"Preference with key '" + key + "' is not a float preference",
					cce);
		}

	}

	/**
	 * Returns the preference with a specific key. Only a preference with the
	 * type 'int' is allowed and will be returned.
	 * 
	 * @param key
	 *            The preference key.
	 * @return The stored preference-value for the key. May be <code>null</code>
	 *         .
	 * @throws PreferencesException
	 *             Thrown, if the preference-value to the key is not the
	 *             expected preference type (int).
	 */
	@Override
	public Integer getIntPreference(String key) throws PreferencesException {
		if (logLevel <= 3) {
			logger.d("Preferences", "Entering to method 'getIntPreference' with key: "
					+ key);
		}
		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}

		Object defaultValue = defaults.get(key);
		if (defaultValue == null && !sharedPreferences.contains(key)) {
			return null;
		}

		try {

			int result = sharedPreferences.getInt(key, ((defaultValue != null) ? ((Integer) defaultValue) : 0));

			if (logLevel <= 3) {
				logger.d("Preferences",
						"Exiting from method 'getIntPreference' with result value:"
								+ result);
			}

			return result;
		} catch (ClassCastException cce) {
			throw new PreferencesException(
					252003,
					"Preference with key '" + key + "' is not an 'int' preference",
					cce);
		}

	}

	/**
	 * Returns the preference with a specific key. Only a preference with the
	 * type 'long' is allowed and will be returned.
	 * 
	 * @param key
	 *            The preference key.
	 * @return The stored preference-value for the key. May be <code>null</code>
	 *         .
	 * @throws PreferencesException
	 *             Thrown, if the preference-value to the key is not the
	 *             expected preference type (long).
	 */
	@Override
	public Long getLongPreference(String key) throws PreferencesException {
		if (logLevel <= 3) {
			logger.d("Preferences", "Entering to method 'getLongPreference' with key: "
					+ key);
		}
		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}

		Object defaultValue = defaults.get(key);
		if (defaultValue == null && !sharedPreferences.contains(key)) {
			return null;
		}

		try {

			long result = sharedPreferences.getLong(key, ((defaultValue != null) ? ((Long) defaultValue) : 0));

			if (logLevel <= 3) {
				logger.d("Preferences",
						"Exiting from method 'getLongPreference' with result value:"
								+ result);
			}

			return result;
		} catch (ClassCastException cce) {
			throw new PreferencesException(
					252004,
					"Preference with key '" + key + "' is not a 'long' preference",
					cce);
		}
	}

	/**
	 * Returns the preference with a specific key. Only a preference with the
	 * type 'String' is allowed and will be returned.
	 * 
	 * @param key
	 *            The preference key.
	 * @return The stored preference-value for the key. May be <code>null</code>
	 *         .
	 * @throws PreferencesException
	 *             Thrown, if the preference-value to the key is not the
	 *             expected preference type (String).
	 */
	@Override
	public String getStringPreference(String key) throws PreferencesException {
		if (logLevel <= 3) {
			logger.d("Preferences",
					"Entering to method 'getStringPreference' with key: " + key);
		}
		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}
		
		Object defaultValue = defaults.get(key);
		if (defaultValue == null && !sharedPreferences.contains(key)) {
			return null;
		}

		try {

			// Without a default the fallback is null. Keys with neither a stored value nor a
			// default have already returned above.
			String result = sharedPreferences
					.getString(key, ((defaultValue != null) ? ((String) defaultValue) : null));

			if (logLevel <= 3) {
				logger.d("Preferences",
						"Exiting from method 'getStringPreference' with result value:"
								+ result);
			}

			return result;
		} catch (ClassCastException cce) {
			throw new PreferencesException(
					252006,
					"Preference with key '" + key
							+ "' is not a 'String' preference", cce);
		}

	}

	/**
	 * This method is called by the SharedPreferences singleton, if a
	 * preference-value was changed.<br>
	 * This method <b>must not be called by any code directly!</b>.
	 * 
	 * @param sharedPreferences
	 *            The preferences.
	 * @param key
	 *            The preference-key.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (logLevel <= 3) {
			logger.d("Preferences",
					"Entering to method 'onSharedPreferenceChanged' with key: "
							+ key);
		}

		Set<IPreferenceChangeListener> foundChangeListeners = (key == null) ? null : changeListeners
				.get(key);

		// Validation, and the LOG_LEVEL update below, happen only when some listener is registered
		// for this exact key. A change to a key nobody listens to is neither checked nor reset.
		if (foundChangeListeners != null && !foundChangeListeners.isEmpty()) {
			// Check preference for validity, remove it, if it is invalid
			// (self healing)
			Object purifiedPreference = this.validatePreference(key);
			if (logLevel <= 3) {
				logger.d("Preferences", "Preference changed outside to: " + key + " = "
						+ purifiedPreference);
			}
			// Change the log level if needed
			if ("LOG_LEVEL".equalsIgnoreCase(key)) {
				// After an invalid value the default is assigned to logLevel here, while the
				// logger keeps the level it was last given. Without a listener on LOG_LEVEL, an
				// outside change does not reach this line at all.
				logLevel = (Integer) purifiedPreference;
			}

			if (logLevel <= 3) {
				logger.d("Preferences",
						"Preference change listener notifications have been started for key: "
								+ key);
			}

			// Iterate all found Preference Change Listeners, if any.
			try {
				// An exception from one listener ends the loop, and listeners later in the set are
				// not called for this change. Iteration follows HashSet order, so which listeners
				// are skipped is not fixed.
				for (IPreferenceChangeListener pChangeListener : copyListeners(foundChangeListeners)) {
					pChangeListener.onPreferenceChanged(key, purifiedPreference);
				}
			} catch (Exception ex) {
				if (logLevel <= 6) {
					logger.e("Preferences", "Preference change listener for key '" + key
							+ "' has thrown an exception ", ex);
				}
			}

			if (logLevel <= 3) {
				logger.d("Preferences", "Exiting from method 'onSharedPreferenceChanged'");
			}
		} else {
			if (logLevel <= 3) {
				logger.d("Preferences",
						"No preference change listener to notify for key: "
								+ key);
			}
		}
	}

	private synchronized Set<IPreferenceChangeListener> copyListeners(
			Set<IPreferenceChangeListener> listeners) {
		return new HashSet<IPreferenceChangeListener>(listeners);
	}

	/**
	 * Registers a preference change listener for the given key.
	 * 
	 * @param key
	 *            The preference key. Must not be <i>null</i>.
	 * @param changeListener
	 *            The preference change listener. Must not be <i>null</i>.
	 */
	@Override
	public synchronized void registerPreferenceChangeListener(String key,
			IPreferenceChangeListener changeListener) {
		if (logLevel <= 3) {
			logger.d("Preferences",
					"Entering to method 'registerPreferenceChangeListener' with key: "
							+ key);
		}

		if (changeListener == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'changeListener' must not be null.");
			}

			throw new IllegalArgumentException(
					"Argument 'changeListener' must not be null.");
		}

		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null.");
			}

			throw new IllegalArgumentException(
					"Argument 'key' must not be null.");
		}

		Set<IPreferenceChangeListener> preferenceChangeListeners = changeListeners
				.get(key);

		if (preferenceChangeListeners == null) {
			// A HashSet keeps each listener only once per key. Registering the same listener twice
			// has no extra effect, and a single unregister removes it.
			preferenceChangeListeners = new HashSet<IPreferenceChangeListener>();
			changeListeners.put(key, preferenceChangeListeners);
		}

		preferenceChangeListeners.add(changeListener);

		if (logLevel <= 4) {
			logger.i("Preferences",
					"Preference change listener has been added for key: " + key);
		}

		if (logLevel <= 3) {
			logger.d("Preferences",
					"Exiting from method 'registerPreferenceChangeListener'");
		}
	}

	@Override
	public void removePreference(String key) throws PreferencesException {
		// Unlike the other methods, errors here are logged whatever logLevel is. An empty key is
		// also rejected.
		if (key == null || "".equals(key)) {
			logger.e("Preferences", "No such key");
			throw new IllegalArgumentException();
		}
		// Keys with a registered default cannot be removed. resetPreference drops only the stored
		// value and leaves the default in effect.
		if (defaults.containsKey(key)) {
			logger.e("Preferences", "This preferences can not be deleted");
			throw new PreferencesException(
					252027,
					"This preferences can not be deleted");
		}
		if (sharedPreferences.contains(key)) {
			Editor editor = sharedPreferences.edit();
			editor.remove(key);
			editor.commit();
		} else {
			logger.e("Preferences", "No such preferences exists");
			throw new PreferencesException(252028,
					"No such preferences exists");
		}
	}

	/**
	 * Removes a preference-value for the key - in other words reset to its
	 * default value.
	 * 
	 * @param key
	 *            The preference key. Must <b>not</b> be <i>null</i>.
	 */
	@Override
	public void resetPreference(String key) {
		if (logLevel <= 3) {
			logger.d("Preferences", "Entering to method 'resetPreference' with key: "
					+ key);
		}
		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}

		// There is no check for a stored value. Afterwards the getters return the default, or null
		// when the key has none.
		Editor editor = sharedPreferences.edit();
		editor.remove(key);
		editor.commit();

		if (logLevel <= 4) {
			logger.i("Preferences", "Preference '" + key
					+ "' has been reseted to it's default value.");
		}
	}

	/**
	 * Adds or changes an existing preference-value for the key.
	 * 
	 * @param key
	 *            The preference key. Must not be <i>null</i>.
	 * @param value
	 *            The new preference boolean value.
	 */
	@Override
	public void setBooleanPreference(String key, boolean value)
			throws PreferencesException {
		if (logLevel <= 3) {
			logger.d("Preferences",
					"Entering to method 'setBooleanPreference' with: " + key
							+ " = " + value);
		}
		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}

		checkPreference(key, value);

		Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously and also notifies onSharedPreferenceChanged of this
		// instance.
		editor.commit();

		if (logLevel <= 4) {
			logger.i("Preferences", "Preference '" + key + "' (boolean) has been changed to "
					+ value);
		}
	}

	/**
	 * Adds or changes an existing preference-value for the key.
	 * 
	 * @param key
	 *            The preference key. Must not be <i>null</i>.
	 * @param value
	 *            The new preference float value.
	 */
	@Override
	public void setFloatPreference(String key, float value)
			throws PreferencesException {
		if (logLevel <= 3) {
			logger.d("Preferences", "Entering to method 'setFloatPreference' with: "
					+ key + " = " + value);
		}
		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}

		checkPreference(key, value);

		Editor editor = sharedPreferences.edit();
		editor.putFloat(key, value);
		editor.commit();

		if (logLevel <= 4) {
			logger.i("Preferences", "Preference '" + key + "' (float) has been changed to "
					+ value);
		}
	}

	/**
	 * Adds or changes an existing preference-value for the key.
	 * 
	 * @param key
	 *            The preference key. Must not be <i>null</i>.
	 * @param value
	 *            The new preference int value.
	 */
	@Override
	public void setIntPreference(String key, int value)
			throws PreferencesException {
		if (logLevel <= 3) {
			logger.d("Preferences", "Entering to method 'setIntPreference' with: " + key
					+ " = " + value);
		}
		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}

		// The check runs before the edit, so a rejected value is never written. The int is boxed
		// to Integer, which makes this the only setter that passes the Integer checks for the
		// cache, buffer, timeout and log level keys.
		checkPreference(key, value);

		Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();

		if (logLevel <= 4) {
			logger.i("Preferences", "Preference '" + key + "' (int) has been changed to "
					+ value);
		}
	}

	/**
	 * Adds or changes an existing preference-value for the key.
	 * 
	 * @param key
	 *            The preference key. Must not be <i>null</i>.
	 * @param value
	 *            The new preference long value.
	 */
	@Override
	public void setLongPreference(String key, long value)
			throws PreferencesException {
		if (logLevel <= 3) {
			logger.d("Preferences", "Entering to method 'setLongPreference' with: " + key
					+ " = " + value);
		}
		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}

		// The value is boxed to Long, so keys that require an Integer, such as CACHE_CAPACITY or
		// the timeouts, are rejected here even when the number is in range.
		checkPreference(key, value);

		Editor editor = sharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();

		if (logLevel <= 4) {
			logger.i("Preferences", "Preference '" + key + "' (long) has been changed to "
					+ value);
		}
	}

	/**
	 * Adds or changes an existing preference-value for the key.
	 * 
	 * @param key
	 *            The preference key. Must not be <i>null</i>.
	 * @param value
	 *            The new preference String value.
	 */
	@Override
	public void setStringPreference(String key, String value)
			throws PreferencesException {
		if (logLevel <= 3) {
			logger.d("Preferences", "Entering to method 'setStringPreference' with: "
					+ key + " = " + value);
		}
		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException(
					"Argument 'key' must not be null");
		}

		// A null value reaches the check as null. For the folder path it raises
		// IllegalArgumentException; for the search attributes it resets the key before the write
		// below.
		checkPreference(key, value);

		Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();

		if (logLevel <= 4) {
			logger.i("Preferences", "Preference '" + key + "' (String) has been changed to "
					+ value);
		}
	}

	/**
	 * Removes a preference change listener, which has been added former for the given key.
	 * @param key The key for which the preference change listener is registered.
	 * Must not be <i>null</i>.
	 * @param preferenceChangeListener The preference change listener. Must not be <i>null</i>.<br>
	 * In the case, when the {@link IPreferenceChangeListener} has not been registered
	 * for the key the listener could not be removed! This case is not treated
	 * as a fatal bug, i.e. a log entry will be generated, but no exception will be thrown.
	 * @throws IllegalArgumentException if the given key or listener is <i>null</i>.
	 */
	@Override
	public synchronized void unRegisterPreferenceChangeListener(String key,
			IPreferenceChangeListener preferenceChangeListener) {
		if (logLevel <= 3) {
			logger.d("Preferences",
					"Entering to method 'runRegisterPreferenceChangeListener' with key: "
							+ key);
		}

		if (preferenceChangeListener == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'changeListener' must not be null.");
			}

			throw new IllegalArgumentException(
					"Argument 'changeListener' must not be null.");
		}

		if (key == null) {
			if (logLevel <= 6) {
				logger.e("Preferences", "Argument 'key' must not be null.");
			}

			throw new IllegalArgumentException(
					"Argument 'key' must not be null.");
		}

		// Get the preference change listeners for the given key
		Set<IPreferenceChangeListener> preferenceChangeListeners = changeListeners
				.get(key);
		// Sets emptied by removals stay in the map. onSharedPreferenceChanged treats an empty set
		// the same as a missing one.
		if (preferenceChangeListeners == null) {
			// no such preference change listener found
			return;
		}

		boolean removed = preferenceChangeListeners.remove(preferenceChangeListener);
		if ( logLevel <= 4  &&  removed ) {
			logger.i("Preferences",
					"Preference change listener has been removed for key: "
							+ key);
		} else if ( logLevel <= 3 ) {
			logger.d("Preferences",
					"Preference change listener not found; could not be removed for key: "
							+ key);
		}

		if (logLevel <= 3) {
			logger.d("Preferences",
					"Exiting from method 'unRegisterPreferenceChangeListener'");
		}
	}

}
