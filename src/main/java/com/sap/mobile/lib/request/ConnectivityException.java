package com.sap.mobile.lib.request;

/**
 * A request could not be built or sent.
 */
public class ConnectivityException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectivityException(String message) {
		super(message);
	}
}
