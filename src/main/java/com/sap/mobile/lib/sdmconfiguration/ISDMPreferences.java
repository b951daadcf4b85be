package com.sap.mobile.lib.sdmconfiguration;

/**
 * Typed key/value settings of the SDM libraries, with listeners per key.
 */
public interface ISDMPreferences {

	/**
	 * True if the key has a stored or a default value.
	 */
	public boolean containsPreference(String key);

	public Boolean getBooleanPreference(String key) throws SDMPreferencesException;

	public Float getFloatPreference(String key) throws SDMPreferencesException;

	public Integer getIntPreference(String key) throws SDMPreferencesException;

	public Long getLongPreference(String key) throws SDMPreferencesException;

	public String getStringPreference(String key) throws SDMPreferencesException;

	public void registerPreferenceChangeListener(String key, ISDMPreferenceChangeListener changeListener);

	public void removePreference(String key) throws SDMPreferencesException;

	/**
	 * Drops the stored value, so the default applies again.
	 */
	public void resetPreference(String key);

	public void setBooleanPreference(String key, boolean aBoolean) throws SDMPreferencesException;

	public void setFloatPreference(String key, float aFloat) throws SDMPreferencesException;

	public void setIntPreference(String key, int aInt) throws SDMPreferencesException;

	public void setLongPreference(String key, long aLong) throws SDMPreferencesException;

	public void setStringPreference(String key, String aString) throws SDMPreferencesException;

	public void unRegisterPreferenceChangeListener(String key, ISDMPreferenceChangeListener changeListener);
}
