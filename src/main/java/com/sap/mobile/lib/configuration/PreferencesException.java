package com.sap.mobile.lib.configuration;

/**
 * A preference could not be read, written or removed; the error code tells why. Unchecked:
 * callers catch it around code that declares nothing.
 */
public class PreferencesException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public PreferencesException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public PreferencesException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
