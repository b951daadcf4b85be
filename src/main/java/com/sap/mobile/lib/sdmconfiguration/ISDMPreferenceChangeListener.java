package com.sap.mobile.lib.sdmconfiguration;

/**
 * Told when a preference it registered for changes.
 */
public interface ISDMPreferenceChangeListener {

	public void onPreferenceChanged(String key, Object newValue);
}
