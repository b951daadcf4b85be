package com.sap.mobile.lib.configuration;

import android.content.Context;

import java.util.Map;

/**
 * Typed key/value settings of the libraries, with listeners per key.
 */
public interface IPreferences {

	/**
	 * True if the key has a stored or a default value.
	 */
	public boolean containsPreference(String key);

	/**
	 * All stored values by key.
	 */
	public Map<String, ?> getAllPreferences();

	public Boolean getBooleanPreference(String key) throws PreferencesException;

	public Context getContext();

	public Float getFloatPreference(String key) throws PreferencesException;

	public Integer getIntPreference(String key) throws PreferencesException;

	public Long getLongPreference(String key) throws PreferencesException;

	public String getStringPreference(String key) throws PreferencesException;

	public void registerPreferenceChangeListener(String key, IPreferenceChangeListener changeListener);

	public void removePreference(String key) throws PreferencesException;

	/**
	 * Drops the stored value, so the default applies again.
	 */
	public void resetPreference(String key);

	public void setBooleanPreference(String key, boolean value) throws PreferencesException;

	public void setFloatPreference(String key, float value) throws PreferencesException;

	public void setIntPreference(String key, int value) throws PreferencesException;

	public void setLongPreference(String key, long value) throws PreferencesException;

	public void setStringPreference(String key, String value) throws PreferencesException;

	public void unRegisterPreferenceChangeListener(String key, IPreferenceChangeListener changeListener);
}
