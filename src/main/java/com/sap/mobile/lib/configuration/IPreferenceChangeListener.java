package com.sap.mobile.lib.configuration;

/**
 * Told when a preference it registered for changes.
 */
public interface IPreferenceChangeListener {

	public void onPreferenceChanged(String key, Object newValue);
}
