package com.sap.mobile.lib.configuration;

import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;

/**
 * A preference could not be read, written or removed; the error code tells why.
 */
public class PreferencesException extends SDMPreferencesException {

	private static final long serialVersionUID = 1L;

	public PreferencesException(int errorCode, String message) {
		super(errorCode, message);
	}

	public PreferencesException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}
}
