package com.sap.mobile.lib.sdmconfiguration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sap.mobile.lib.supportability.ISDMLogger;

import java.io.File;
import java.security.Security;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * The {@code ISDMPreferences} interface using Android shared preferences for storage and
 * retrieval.
 */
public class SDMPreferences implements SharedPreferences.OnSharedPreferenceChangeListener, ISDMPreferences, SDMConstants {

	private static final String DEFAULT_PARSER_STRING_SUBFOLDER_NAME = "SDMParser";

	private static final String DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME = "SDMPersistence";

	/**
	 * Current logging level; only messages at or above this level are written.
	 */
	protected int logLevel;

	/**
	 * Tag for {@link SDMPreferences} specific logging messages.
	 */
		private final static String TAG = "SDMPreferences";

	/**
	 * Key of the {@link Integer} preference holding the logging level.
	 */
	private final static String SDM_CONFIGURATION_LOG_LEVEL = "SDM_LOG_LEVEL";

	/**
	 * Registered change listeners per preference key.
	 */
	protected Hashtable<String, Set<ISDMPreferenceChangeListener>> preferenceListeners = new Hashtable<String, Set<ISDMPreferenceChangeListener>>();

	/**
	 * Hardcoded default values of the preferences.
	 */
	protected Hashtable<String, Object> defaults = new Hashtable<String, Object>();

	protected ISDMLogger logger;

	/**
	 * The context's default shared preferences; writes to them from other code also reach
	 * onSharedPreferenceChanged.
	 */
	private final SharedPreferences sharedPreferences;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Android {@link Context} from where the instance called
	 * @param logger
	 *            logger used for the messages of this instance
	 */
	public SDMPreferences(Context context, ISDMLogger logger) {
        
		
		
		// The level starts at Log.ERROR, so debug messages from fillDefaults stay silent while the
		// stored level is not yet known.
		this.logLevel = Log.ERROR;
		if (logger == null) {
		    throw new IllegalArgumentException("Argumnet 'logger' must not be null.");
		}
		if (context == null) {
            throw new IllegalArgumentException("Argument 'context' must not be null.");
        }
		
		this.logger = logger;
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context); 
		fillDefaults(context);
		try {
			// Reads the stored level or the default Log.ERROR. A stored value of another type
			// leaves the level at Log.ERROR.
			logLevel = getIntPreference(SDM_CONFIGURATION_LOG_LEVEL);
		} catch (SDMPreferencesException e) {
		}
		logger.setLogLevel(logLevel);
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Logger for " + TAG + " has been set. Log level is: " + logLevel);
		}

		// Registered last, after the defaults and the level are in place, because a callback may
		// read both.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, TAG + " registered as SharedPreference ChangeListener");
		}
	}

	/**
	 * Check preference
	 * 
	 * @param key
	 * @param value
	 * @throws SDMPreferencesException
	 */
	private void checkPreference(String key, Object value) throws SDMPreferencesException {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'checkPreference' with key: " + key);
		}
		if (key.equals("SDM_CACHE_MAX_SEARCH_RESULTS")) {
			// Setters pass boxed primitives, so a null reaches these checks only through
			// setStringPreference. That case throws IllegalArgumentException, which
			// getValidPreference does not catch.
			if (value == null) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Maximum number of search results must not be null");
				}
				throw new IllegalArgumentException("Maximum number of search results must not be null");
			}
			if (value instanceof Integer == false) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Maximum number of search results must be an Integer");
				}
				throw new SDMPreferencesException(252007,
						"Maximum number of search results must be an Integer");
			}
			Integer intValue = (Integer) value;
			// 0 and 1000 are both allowed; the defaults of 250 for capacity and 25 for search
			// results lie in range.
			if (intValue < 0 || intValue > 1000) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Maximum number of search results (" + value + ") must be between 0 and 1000");
				}
				throw new SDMPreferencesException(252008,
						"Maximum number of search results must be between 0 and 1000");
			}
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "SDM_CACHE_MAX_SEARCH_RESULTS checked");
			}
			return;
		}

		if (key.equals("SDM_CACHE_CAPACITY")) {
			if (value == null) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Capacity of SDMCache must not be null");
				}
				throw new IllegalArgumentException("Capacity of SDMCache must not be null");
			}
			if (value instanceof Integer == false) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Capacity of SDMCache must be an Integer");
				}
				throw new SDMPreferencesException(252009,
						"Capacity of SDMCache must be an Integer");
			}
			Integer intValue = (Integer) value;
			if (intValue < 0 || intValue > 1000) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Capacity of cache (" + value + ") must be between 0 and 1000");
				}
				throw new SDMPreferencesException(252010,
						"Capacity of cache must be between 0 and 1000");
			}
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "SDM_CACHE_CAPACITY checked");
			}
			return;
		}

		if (key.equals("SDM_CACHE_PARSER_SEARCH_ATTRIBUTE")) {
			// For these two String keys, null is not an error: it removes the stored value so that
			// reads return the default.
			if (value == null) {
				this.resetPreference(key);
				return;
			}
			if (value instanceof String == false) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Search attribute must be a string");
				}
				throw new SDMPreferencesException(252011,
						"Search attribute must be a string");
			}
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "SDM_CACHE_PARSER_SEARCH_ATTRIBUTE checked");
			}
			return;
		}

		if (key.equals("SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS")) {
			if (value == null) {
				this.resetPreference(key);
				return;
			}
			if (value instanceof String == false) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Search attribute namespace must be a string");
				}
				throw new SDMPreferencesException(252012,
						"Search attribute namespace must be a string");
			}
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS checked");
			}
			return;
		}

		if (key.equals("SDM_PERSISTENCE_BYTE_BUFFER_SIZE")) {
			if (value == null) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Default buffer size must not be null");
				}
				throw new IllegalArgumentException("Default buffer size must not be null");
			}
			if (value instanceof Integer == false) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Default buffer size must be an integer");
				}
				throw new SDMPreferencesException(252013,
						"Default buffer size must be an integer");
			}
			int intValue = ((Integer) value).intValue();
			// Inclusive range of 1024 to 131072 (128 * 1024); the default 16384 (16 * 1024) lies
			// inside it.
			if (intValue < 1024 || intValue > 131072) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Default buffer size (" + value + ") must be between 1024 and 131072");
				}
				throw new SDMPreferencesException(252014,
						"Default buffer size must be between 1024 and 131072");
			}
			if (logLevel <= Log.DEBUG) {
		        logger.d(TAG, "SDM_PERSISTENCE_BYTE_BUFFER_SIZE checked");
			}
			return;
		}

		if (key.equals("SDM_PERSISTENCE_CIPHER_TRANSFORMATION")) {
			if (value == null) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Invalid cipher name; " + value);
				}
				throw new SDMPreferencesException(252015,
						"Invalid cipher name");
			}
			if (value instanceof String == false) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Invalid cipher name;");
				}
				throw new SDMPreferencesException(252015,
						"Invalid cipher name");
			}
			// The value is used as a provider filter of the form "Cipher.<value>", e.g.
			// "Cipher.AES" for the default. Security.getProviders returns null when no installed
			// provider matches.
			if (Security.getProviders("Cipher." + value) == null) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Invalid cipher name; " + value);
				}
				throw new SDMPreferencesException(252016,
						"Invalid cipher provider");
			}
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "SDM_PERSISTENCE_CIPHER_TRANSFORMATION checked");
			}
			return;
		}

		// Zero passes; only negative values throw 252017. A null value, or a Long from
		// setLongPreference, fails the instanceof test and throws 252018.
		if (key.equals("SDM_CONNECTIVITY_CONNECTION_TIMEOUT") || key.equals("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT")) {
			if (value instanceof Integer == true) {
				if ((Integer) value < 0) {
					if (logLevel <= Log.ERROR) {
						logger.e(TAG, "Timeout must be greater than 0");
					}
					throw new SDMPreferencesException(252017, "Timeout ("
							+ value + ") must be greater than 0");
				}
				if (logLevel <= Log.DEBUG) {
					logger.d(TAG, "SDM_CONNECTIVITY_CONNECTION_TIMEOUT checked");
				}
				return;
			}
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Timeout must be Integer");
			}
			throw new SDMPreferencesException(252018,
					"Timeout must be Integer");
		}

		if (key.equals("SDM_PERSISTENCE_SECUREMODE")) {
			if (value == null) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "SDMPersistence Secure Mode preference must not be null");
				}
				throw new IllegalArgumentException("SDMPersistence Secure Mode preference must not be null");
			} else if (value instanceof Boolean == false) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "SDMPersistence Secure Mode preference must be a Boolean");
				}
				throw new SDMPreferencesException(252019,
						"SDMPersistence Secure Mode preference must be a Boolean");
			} else {
				if (logLevel <= Log.DEBUG) {
					logger.d(TAG, "SDM_PERSISTENCE_SECUREMODE checked");
				}
				return;
			}
		}
		
		if (key.equals("SDM_PERSISTENCE_FOLDER_PATH")) {
			if (value == null) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "SDMPersistence folder path must not be null");
				}
				throw new IllegalArgumentException("SDMPersistence folder path must not be null");
			} else if (value instanceof String == false) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "SDMPersistence folder path must be a String");
				}
				throw new SDMPreferencesException(252020,
						"SDMPersistence folder path must be a String");
			} else {
				// Checking this key has a side effect on disk: a missing folder is created, even
				// on a read through getValidPreference.
				String folderPath = (String) value;
				File folder = new File(folderPath);
				if (folder.exists() == false) {
					try {
						boolean created = folder.mkdirs();
						// This throw is caught by the catch below and rethrown with the same code
						// 252021. A SecurityException from mkdirs ends up there too.
						if (created == false) {
							throw new SDMPreferencesException(
									252021,
									"Invalid SDMPersistence folder path; folder can not be written");
						}
					} catch (Exception e) {
						if (logLevel <= Log.ERROR) {
							logger.e(TAG, "Invalid SDMPersistence folder path (" + value
									+ "); folder can not be written;");
						}
						throw new SDMPreferencesException(
								252021,
								"Invalid SDMPersistence folder path; folder can not be written");
					}
				}
				// This runs for folders that existed before as well as for ones just created.
				if (folder.canWrite() == false) {
					if (logLevel <= Log.ERROR) {
						logger.e(TAG, "Invalid SDMPersistence folder path (" + value
								+ "); folder can not be written;");
					}
					throw new SDMPreferencesException(
							252021,
							"Invalid SDMPersistence folder path; folder can not be written");
				}
				if (logLevel <= Log.DEBUG) {
					logger.d(TAG, "SDM_PERSISTENCE_FOLDER_PATH checked");
				}
				return;
			}
		}
		if (key.equals("SDM_PARSER_FOLDER_PATH")) {
			// fillDefaults always puts this key, so every attempt to set it is rejected. A read
			// through getValidPreference also lands in the reset branch, which removes any stored
			// value and returns the default.
			if(defaults.containsKey("SDM_PARSER_FOLDER_PATH")){
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "SDMParser folder path can not be modified");
				}
				throw new SDMPreferencesException(252022,
						"SDMParser folder path can not be modified");
			}
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "SDM_PARSER_FOLDER_PATH checked");
			}
			return;
		}
		if (key.equals(SDM_CONFIGURATION_LOG_LEVEL)) {
			if (value == null) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Invalid log level: " + value);
				}
				throw new SDMPreferencesException(252023,
						"Invalid log level");
			} else if (value instanceof Integer == false) {
				if (logLevel <= Log.ERROR) {
					logger.e(TAG, "Invalid log level tpye");
				}
				throw new SDMPreferencesException(252024,
						"Invalid log level type");
			} else {
				Integer logLevelValue = (Integer) value;
				// accepted log levels range from 1 to 8
				if (logLevelValue < 1 || logLevelValue > 8) {
					if (logLevel <= Log.ERROR) {
						logger.e(TAG, "Invalid log level: " + value);
					}
					throw new SDMPreferencesException(252023,
							"Invalid log level");
				}
				// The new level takes effect during the check, before the caller commits the
				// value. A level of 3 (Log.DEBUG) makes the next debug line log at once.
				logLevel = logLevelValue;
				logger.setLogLevel(logLevel);
				if (logLevel <= Log.DEBUG) {
					logger.d(TAG, SDM_CONFIGURATION_LOG_LEVEL + " checked");
				}
				return;
			}
		}
		// Keys not listed above pass without any check.
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Exiting from method 'checkPreference'");
		}
		return;
	}

	/**
	 * Fill default values
	 * 
	 * @param context
	 */
	private void fillDefaults(Context context) {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'fillDefaults'");
		}
		// The timeout defaults of 20000 are the same values that the non-negative check accepts.
		defaults.put("SDM_CONNECTIVITY_CONNECTION_TIMEOUT", 20 * 1000);
		defaults.put("SDM_CONNECTIVITY_SOCKET_CONNECTION_TIMEOUT", 20 * 1000);
		defaults.put("SDM_CONNECTIVITY_HTTP_PORT", 1080);
		defaults.put("SDM_CONNECTIVITY_HTTPS_PORT", 443);
		defaults.put("SAP_APPLICATIONID_HEADER_VALUE", "APP.1.0.0.0");
		defaults.put("SDM_CONNECTIVITY_PROXY_HOST", "");
		defaults.put("SDM_CONNECTIVITY_PROXY_PORT", 0);
		defaults.put("SDM_CONNECTIVITY_HANDLER_CLASS_NAME", "com.sybase.mobile.lib.client.IMOConnectionHandler");
		String parserPath = context.getFilesDir().getAbsolutePath() + File.separator
				+ DEFAULT_PARSER_STRING_SUBFOLDER_NAME;
		defaults.put("SDM_PARSER_FOLDER_PATH", parserPath);
		defaults.put("SDM_PERSISTENCE_FOLDER_PATH", context.getCacheDir().getAbsolutePath() + File.separator
				+ DEFAULT_PERSISTENCE_STRING_SUBFOLDER_NAME);
		defaults.put("SDM_PERSISTENCE_SECUREMODE", true);
		// 16 * 1024 = 16384, inside the range of 1024 to 131072 enforced by checkPreference.
		defaults.put("SDM_PERSISTENCE_BYTE_BUFFER_SIZE", 1024 * 16);
		defaults.put("SDM_PERSISTENCE_CIPHER_TRANSFORMATION", "AES");
		defaults.put("SDM_CACHE_CAPACITY", 250);
		defaults.put("SDM_CACHE_MAX_SEARCH_RESULTS", 25);
		defaults.put("SDM_CACHE_SEARCH_ATTRIBUTE_XMLNS", "http://www.sap.com/Protocols/SAPData");
		defaults.put("SDM_CACHE_PARSER_SEARCH_ATTRIBUTE", "searchable");
		// Matches the starting level the constructor sets, so a missing stored level changes
		// nothing.
		defaults.put(SDM_CONFIGURATION_LOG_LEVEL, Log.ERROR);
		defaults.put("SAPPASSPORT_ENABLED", false);
		defaults.put("BUSINESSTRANSACTION_ENABLED", false);
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Default preferences has been built up.");
		}
	}

	/**
	 * Returns the preference object
	 * 
	 * @param key
	 *            The key of the preferences object.
	 * 
	 * @return The object whose key is {@code key}. If there is no such object and no default value present it will
	 *         return {@code null} value. If there is no such object but there stored default value the default value
	 *         will be returned.
	 * 
	 * @throws IllegalArgumentException
	 *             If {@code key} is {@code null} value.
	 * 
	 * @throws ClassCastException
	 *             If the preference can not be read as any of the supported types.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getPreference(String key) {
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		// A key known to neither store reads as null before any typed getter runs. Otherwise the
		// getters are tried in the fixed order Boolean, String, Integer, Long, Float, and the
		// first that neither throws nor returns null wins. Reordering them changes which type a
		// key resolves to.
		if ((sharedPreferences.contains(key) == false && defaults.containsKey(key) == false)) {
			return null;
		}

		Boolean booleanValue = null;
		try {
			// A key with a default of another type fails here because the cast of that default
			// throws, not the stored value. For example, "SDM_CACHE_CAPACITY" (default 250) skips
			// Boolean and String and resolves as Integer.
			booleanValue = getBooleanPreference(key);
			if (booleanValue != null) {
				return (T) booleanValue;
			}
		} catch (ClassCastException cce) {
		} catch (SDMPreferencesException spe) {
		}

		String stringValue = null;
		try {
			stringValue = getStringPreference(key);
			if (stringValue != null) {
				return (T) stringValue;
			}
		} catch (ClassCastException cce) {
		} catch (SDMPreferencesException spe) {
		}

		Integer integerValue = null;
		try {
			integerValue = getIntPreference(key);
			if (integerValue != null) {
				return (T) integerValue;
			}
		} catch (ClassCastException cce) {
		} catch (SDMPreferencesException spe) {
		}

		Long longValue = null;
		try {
			longValue = getLongPreference(key);
			if (longValue != null) {
				return (T) longValue;
			}
		} catch (ClassCastException cce) {
		} catch (SDMPreferencesException spe) {
		}

		Float floatValue = null;
		try {
			floatValue = getFloatPreference(key);
			if (floatValue != null) {
				return (T) floatValue;
			}
		} catch (ClassCastException cce) {
		} catch (SDMPreferencesException spe) {
		}

		// Reached only when every typed getter threw, e.g. a String stored under a key whose
		// default is an Integer.
		throw new ClassCastException("There is no preference with the expected class with key + '" + key + "'");
	}

	/**
	 * Confirm a {@link java.lang.Object} from preference whose key is given. This method will confirm the
	 * preference for correction. If there is no preference with {@code key} but exists default value, it will return
	 * with default value. If there is such preference but the value is not valid, the preference will be reseted; but
	 * it will not throw exception; read the log if you want to know that see that the value has been overwritten
	 * 
	 * @param key
	 *            The key of the preferences object.
	 * 
	 * @return The valid value, or {@code null} if there is neither a preference nor a default value for {@code key}.
	 * 
	 * @throws IllegalArgumentException
	 *             If {@code key} is {@code null} value.
	 */
	protected Object getValidPreference(String key) {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'confirmPreferencePreference' with key: " + key);
		}
		Object o;
		try {
			o = getPreference(key);
		} catch (ClassCastException cce) {
			resetPreference(key);
			return defaults.get(key);
		}
		if (o == null)
			return null;
		try {
			checkPreference(key, o);
		} catch (SDMPreferencesException e) {
			// The invalid value is removed and committed before the default is returned, so the
			// next read does not fail again. With no default, null is returned.
			SharedPreferences.Editor spe = sharedPreferences.edit();
			spe.remove(key);
			spe.commit();
			o = defaults.get(key);
			if (logLevel <= Log.WARN) {
				logger.w(TAG, "Invalid preference value set for preference '" + key
						+ "'; preference has been reseted to its default value.");
			}
		}
		return o;
	}

	/**
	 * Checks whether the {@code ISDMPreferences} contains a mapping for {@code key}. false if there isn't, true
	 * otherwise.
	 * 
	 * @param key
	 *            The key to check for.
	 * 
	 * @return true if the mapping {@code key} exists in the {@code ISDMPreferences}, false otherwise.
	 */
	@Override
	public boolean containsPreference(String key) {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'containsPreference' with key: " + key);
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		// True for every key with a default, even when nothing was ever stored under it.
		boolean result = defaults.containsKey(key) || sharedPreferences.contains(key);
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Exiting from method 'containsPreference' with result value:" + result);
		}
		return result;
	}

	/**
	 * Returns a {@link java.lang.Boolean} from preference whose key is given. If there is no such object, but exist
	 * default value it will return with default value. If there is such preference but the type is not compatible it
	 * will throw an exception.
	 * 
	 * @param key
	 *            The key of the preferences object.
	 * 
	 * @return The object whose key is {@code key}. If there is no such object and no default value present it will
	 *         return {@code null} value. If there is no such object but there stored default value the default value
	 *         will be returned.
	 * 
	 * @throws SDMPreferencesException
	 *             If the preference object is not an instance of {@code Boolean}.
	 * @throws IllegalArgumentException
	 *             If the {@code key} is {@code null} value.
	 */
	@Override
	public Boolean getBooleanPreference(String key) throws SDMPreferencesException {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'getBooleanPreference' with key: " + key);
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		// The default is cast to the requested type before the store is read. So a key whose
		// default has another type always throws 252005, even if a boolean was stored under it.
		Object defaultValue = defaults.get(key);
		if (defaultValue == null) {
			if (sharedPreferences.contains(key) == false) {
				return null;
			}
		}
		try {
			// The fallback false is never returned when there is no default, because the key was
			// just seen in the store.
			boolean result = sharedPreferences.getBoolean(key, defaultValue != null ? (Boolean) defaultValue : false);
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "Exiting from method 'getBooleanPreference' with result value:" + result);
			}
			return result;
		} catch (ClassCastException cce) {
			throw new SDMPreferencesException(252005,
					"Preference with key '" + key + "' is not a 'boolean' preference", cce);
		}
	}

	/**
	 * Returns a {@link java.lang.Float} from preference whose key is given. If there is no such object, but exist
	 * default value it will return with default value. If there is such preference but the type is not compatible it
	 * will throw an exception.
	 * 
	 * @param key
	 *            The key of the preferences object.
	 * 
	 * @return The object whose key is {@code key}. If there is no such object and no default value present it will
	 *         return {@code null} value. If there is no such object but there stored default value the default value
	 *         will be returned.
	 * 
	 * @throws SDMPreferencesException
	 *             If the preference object is not an instance of {@code Float}.
	 * @throws IllegalArgumentException
	 *             If the {@code key} is {@code null} value.
	 */
	@Override
	public Float getFloatPreference(String key) throws SDMPreferencesException {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'getFloatPreference' with key: " + key);
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		Object defaultValue = defaults.get(key);
		if (defaultValue == null) {
			if (sharedPreferences.contains(key) == false) {
				return null;
			}
		}
		try {
			// Float and Long have no defaults here, so these getters return null for unknown keys
			// and throw 252002 or 252004 for keys whose default has another type.
			float result = sharedPreferences.getFloat(key, defaultValue != null ? (Float) defaultValue : 0F);
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "Exiting from method 'getFloatPreference' with result value:" + result);
			}
			return result;
		} catch (ClassCastException cce) {
			throw new SDMPreferencesException(252002,
					"Preference with key '" + key + "' is not a float preference", cce);
		}
	}

	/**
	 * Returns a {@link java.lang.Integer} from preference whose key is given. If there is no such object, but exist
	 * default value it will return with default value. If there is such preference but the type is not compatible it
	 * will throw an exception.
	 * 
	 * @param key
	 *            The key of the preferences object.
	 * 
	 * @return The object whose key is {@code key}. If there is no such object and no default value present it will
	 *         return {@code null} value. If there is no such object but there stored default value the default value
	 *         will be returned.
	 * 
	 * @throws SDMPreferencesException
	 *             If the preference object is not an instance of {@code Integer}.
	 * @throws IllegalArgumentException
	 *             If the {@code key} is {@code null} value.
	 */
	@Override
	public Integer getIntPreference(String key) throws SDMPreferencesException {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'getIntPreference' with key: " + key);
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		Object defaultValue = defaults.get(key);
		if (defaultValue == null) {
			if (sharedPreferences.contains(key) == false) {
				return null;
			}
		}
		try {
			int result = sharedPreferences.getInt(key, defaultValue != null ? (Integer) defaultValue : 0);
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "Exiting from method 'getIntPreference' with result value:" + result);
			}
			return result;
		} catch (ClassCastException cce) {
			throw new SDMPreferencesException(252003,
					"Preference with key '" + key + "' is not an 'int' preference", cce);
		}
	}

	/**
	 * Returns a {@link java.lang.Long} from preference whose key is given. If there is no such object, but exist
	 * default value it will return with default value. If there is such preference but the type is not compatible it
	 * will throw an exception.
	 * 
	 * @param key
	 *            The key of the preferences object.
	 * 
	 * @return The object whose key is {@code key}. If there is no such object and no default value present it will
	 *         return {@code null} value. If there is no such object but there stored default value the default value
	 *         will be returned.
	 * 
	 * @throws SDMPreferencesException
	 *             If the preference object is not an instance of {@code Long}.
	 * @throws IllegalArgumentException
	 *             If the {@code key} is {@code null} value.
	 */
	@Override
	public Long getLongPreference(String key) throws SDMPreferencesException {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'getLongPreference' with key: " + key);
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		Object defaultValue = defaults.get(key);
		if (defaultValue == null) {
			if (sharedPreferences.contains(key) == false) {
				return null;
			}
		}
		try {
			long result = sharedPreferences.getLong(key, defaultValue != null ? (Long) defaultValue : 0L);
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "Exiting from method 'getLongPreference' with result value:" + result);
			}
			return result;
		} catch (ClassCastException cce) {
			throw new SDMPreferencesException(252004,
					"Preference with key '" + key + "' is not a 'long' preference", cce);
		}
	}

	/**
	 * Returns a {@link java.lang.String} from preference whose key is given. If there is no such object, but exist
	 * default value it will return with default value. If there is such preference but the type is not compatible it
	 * will throw an exception.
	 * 
	 * @param key
	 *            The key of the preferences object.
	 * 
	 * @return The object whose key is {@code key}. If there is no such object and no default value present it will
	 *         return {@code null} value. If there is no such object but there stored default value the default value
	 *         will be returned.
	 * 
	 * @throws SDMPreferencesException
	 *             If the preference object is not an instance of {@code String}.
	 * @throws IllegalArgumentException
	 *             If the {@code key} is {@code null} value.
	 */
	@Override
	public String getStringPreference(String key) throws SDMPreferencesException {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'getStringPreference' with key: " + key);
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		Object defaultValue = defaults.get(key);
		if (defaultValue == null) {
			if (sharedPreferences.contains(key) == false) {
				return null;
			}
		}
		try {
			// With no default, the fallback null is never returned, because the key was just seen
			// in the store.
			String result = sharedPreferences.getString(key, defaultValue != null ? (String) defaultValue : null);
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "Exiting from method 'getStringPreference' with result value:" + result);
			}
			return result;
		} catch (ClassCastException cce) {
			throw new SDMPreferencesException(252006,
					"Preference with key '" + key + "' is not a 'String' preference", cce);
		}
	}

	/**
	 * Called by the store for every changed key, including writes made by this class's own setters
	 * and resets. It notifies only the listeners registered for that key.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'onSharedPreferenceChanged' with key: " + key);
		}
		// Only keys with at least one registered listener are read and checked. Changes to other
		// keys, including the log level, are not applied here.
		Set<ISDMPreferenceChangeListener> listeners = (key == null) ? null : preferenceListeners.get(key);
		if (listeners == null || listeners.isEmpty()) {
			if (logLevel <= Log.DEBUG) {
				logger.d(TAG, "No preference change listener to notify for key: " + key);
			}
			return;
		}
		// This read validates the new value. An invalid stored value is removed and its default is
		// handed to the listeners instead.
		Object value = getValidPreference(key);
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Preference changed outside to: " + key + " = " + value);
		}
		
		// The value is always a valid Integer here, because the log level key has an Integer
		// default and getValidPreference falls back to it. The logger's own level was already
		// updated inside checkPreference.
		if (SDM_CONFIGURATION_LOG_LEVEL.equalsIgnoreCase(key)) {
			logLevel = (Integer)value;
		}
		
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Preference change listener notifications have been started for key: " + key);
		}
		// The try wraps the whole loop, so an exception from one listener ends the loop. Listeners
		// later in the set are not called for this change.
		Set<ISDMPreferenceChangeListener> snapshot;
		synchronized (this) {
			snapshot = new HashSet<ISDMPreferenceChangeListener>(listeners);
		}
		try {
			for (ISDMPreferenceChangeListener listener : snapshot) {
				listener.onPreferenceChanged(key, value);
			}
		} catch (Exception e) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Preference change listener for key '" + key + "' has thrown an exception ", e);
			}
		}
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Exiting from method 'onSharedPreferenceChanged'");
		}
		return;
	}

	/**
	 * Registers a callback to be invoked when a change is detected involving an object whose key matches {@code key} parameter
	 * value
	 * 
	 * @param key
	 *            Key of the Preference
	 * @param changeListener
	 *            The callback that will run
	 */
	@Override
	public synchronized void registerPreferenceChangeListener(String key, ISDMPreferenceChangeListener changeListener) {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'registerPreferenceChangeListener' with key: " + key);
		}
		if (changeListener == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'changeListener' must not be null.");
			}
			throw new IllegalArgumentException("Argument 'changeListener' must not be null.");
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null.");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null.");
		}
		Set<ISDMPreferenceChangeListener> listeners = preferenceListeners.get(key);
		if (listeners == null) {
			// A set is created on first use per key. Registering the same listener twice for a key
			// keeps one entry.
			listeners = new HashSet<ISDMPreferenceChangeListener>();
			preferenceListeners.put(key, listeners);
		}
		listeners.add(changeListener);
		if (logLevel <= Log.INFO) {
			logger.i(TAG, "Preference change listener has been added for key: " + key);
		}
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Exiting from method 'registerPreferenceChangeListener'");
		}
		return;
	}
	
	/**
	 * Deletes a stored key that has no default. Keys with defaults must be reverted with
	 * resetPreference instead, and a missing key throws 252028 rather than being ignored.
	 */
	@Override
	public void removePreference(String key) throws SDMPreferencesException {
		// These messages are logged at every level, unlike the guarded calls elsewhere.
		if(key == null || "".equals(key)) {
			logger.e(TAG, "No such key");
			throw new IllegalArgumentException();
		}
		if (defaults.containsKey(key)) {
			logger.e(TAG, "This preferences can not be deleted");
			throw new SDMPreferencesException(252027,
					"This preferences can not be deleted");
		}
		if (!sharedPreferences.contains(key)) {
			logger.e(TAG, "No such preferences exists");
			throw new SDMPreferencesException(252028,
					"No such preferences exists");
		} else {
			SharedPreferences.Editor spe = sharedPreferences.edit();
			spe.remove(key);
			spe.commit();
		}
	}

	/**
	 * Reset the existing preference whose key is given to default value. If there is no such preference, nothing will be
	 * happen.
	 * 
	 * @param key
	 *            The key of the preferences object.
	 * 
	 * @throws IllegalArgumentException
	 *             If the key is {@code null} value.
	 */
	@Override
	public void resetPreference(String key) {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'resetPreference' with key: " + key);
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		} else {
			// Removing the stored value is what makes the getters fall back to the default. For a
			// key without a default the value is simply gone, and a key that was never stored
			// causes no error.
			SharedPreferences.Editor spe = sharedPreferences.edit();
			spe.remove(key);
			spe.commit();
			if (logLevel <= Log.INFO) {
				logger.i(TAG, "Preference '" + key + "' has been reseted to it's default value.");
			}
			return;
		}
	}

	/**
	 * Stores {@code aBoolean} as a preference which key is {@code key} parameter. If there is an existing boolean
	 * preference with same key it will be overwritten; if there is an other preference with different type and similar
	 * key, it will cause ClassCastException at next attempt to read preference
	 * 
	 * @param key
	 *            The key of the preference object
	 * @param aBoolean
	 *            value of the preference object
	 */
	@Override
	public void setBooleanPreference(String key, boolean aBoolean) throws SDMPreferencesException {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'setBooleanPreference' with: " + key + " = " + aBoolean);
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		// The check runs before the edit, so a rejected value is never written and the old stored
		// value stays.
		checkPreference(key, aBoolean);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, aBoolean);
		editor.commit();
		if (logLevel <= Log.INFO) {
			logger.i(TAG, "Preference '" + key + "' (boolean) has been changed to " + aBoolean);
		}
		return;
	}

	/**
	 * Stores a {@code aFloat} as a preference which key is {@code key} parameter. If there is an existing float
	 * preference with same key it will be overwritten; if there is an other preference with different type and similar
	 * key, it will cause ClassCastException at next attempt to read preference
	 * 
	 * @param key
	 *            The key of the preference object
	 * @param aFloat
	 *            value of the preference object
	 */
	@Override
	public void setFloatPreference(String key, float aFloat) throws SDMPreferencesException {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'setFloatPreference' with: " + key + " = " + aFloat);
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		checkPreference(key, aFloat);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putFloat(key, aFloat);
		editor.commit();
		if (logLevel <= Log.INFO) {
			logger.i(TAG, "Preference '" + key + "' (float) has been changed to " + aFloat);
		}
		return;
	}

	/**
	 * Stores a {@code aInt} as a preference which key is {@code key} parameter. If there is an existing int preference
	 * with same key it will be overwritten; if there is an other preference with different type and similar key, it
	 * will cause ClassCastException at next attempt to read preference
	 * 
	 * @param key
	 *            The key of the preference object
	 * @param aInt
	 *            value of the preference object
	 */
	@Override
	public void setIntPreference(String key, int aInt) throws SDMPreferencesException {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'setIntPreference' with: " + key + " = " + aInt);
		}
		
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		checkPreference(key, aInt);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, aInt);
		editor.commit();
		if (logLevel <= Log.INFO) {
			logger.i(TAG, "Preference '" + key + "' (int) has been changed to " + aInt);
		}
		return;
	}

	/**
	 * Stores a {@code aLong} as a preference which key is {@code key} parameter. If there is an existing long preference
	 * with same key it will be overwritten; if there is an other preference with different type and similar key, it
	 * will cause ClassCastException at next attempt to read preference
	 * 
	 * @param key
	 *            The key of the preference object
	 * @param aLong
	 *            value of the preference object
	 */
	@Override
	public void setLongPreference(String key, long aLong) throws SDMPreferencesException {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'setLongPreference' with: " + key + " = " + aLong);
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		// Long values never pass the Integer checks, e.g. a long timeout throws 252018.
		checkPreference(key, aLong);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(key, aLong);
		editor.commit();
		if (logLevel <= Log.INFO) {
			logger.i(TAG, "Preference '" + key + "' (long) has been changed to " + aLong);
		}
		return;
	}

	/**
	 * Stores a {@code aString} as a preference which key is {@code key} parameter. If there is an existing String
	 * preference with same key it will be overwritten; if there is an other preference with different type and similar
	 * key, it will cause ClassCastException at next attempt to read preference
	 * 
	 * @param key
	 *            The key of the preference object
	 * @param aString
	 *            value of the preference object
	 */
	@Override
	public void setStringPreference(String key, String aString) throws SDMPreferencesException {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'setStringPreference' with: " + key + " = " + aString);
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null");
		}
		// For the two search attribute keys, null passes the check after removing the stored
		// value.
		checkPreference(key, aString);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, aString);
		editor.commit();
		if (logLevel <= Log.INFO) {
			logger.i(TAG, "Preference '" + key + "' (String) has been changed to " + aString);
		}
		return;
	}

	/**
	 * Removes previously registered callback. If the given callback has not been registered for the key, nothing
	 * happens.
	 * 
	 * @param key
	 *            Key of the Preference
	 * @param changeListener
	 *            The callback to remove
	 */
	@Override
	public synchronized void unRegisterPreferenceChangeListener(String key, ISDMPreferenceChangeListener changeListener) {
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Entering to method 'runRegisterPreferenceChangeListener' with key: " + key);
		}
		if (changeListener == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'changeListener' must not be null.");
			}
			throw new IllegalArgumentException("Argument 'changeListener' must not be null.");
		}
		if (key == null) {
			if (logLevel <= Log.ERROR) {
				logger.e(TAG, "Argument 'key' must not be null.");
			}
			throw new IllegalArgumentException("Argument 'key' must not be null.");
		}
		Set<ISDMPreferenceChangeListener> listeners = preferenceListeners.get(key);
		// Emptied sets stay in the map; onSharedPreferenceChanged treats an empty set like a
		// missing one.
		if (listeners == null) {
			return;
		}
		boolean removed = listeners.remove(changeListener);
		// When the listener was not found and the level is above Log.DEBUG, nothing is logged.
		if (logLevel <= Log.INFO && removed) {
			logger.i(TAG, "Preference change listener has been removed for key: " + key);
		} else if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Preference change listener not found; could not be removed for key: " + key);
		}
		if (logLevel <= Log.DEBUG) {
			logger.d(TAG, "Exiting from method 'unRegisterPreferenceChangeListener'");
		}
		return;
	}

}
