package com.sap.smp.rest;

/**
 * A failure of an SMP client call. The error code is the HTTP status of a failed request, a
 * 7xxxx code of the client itself, or 8xxxx for a connectivity error (80000 + its code).
 */
public class SMPException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public SMPException(String message) {
		super(message);
	}

	public SMPException(String message, Throwable cause) {
		super(message, cause);
	}

	public SMPException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
