package com.sap.mobile.lib.persistence;

/**
 * A read or write of the persistence store failed. Unchecked: callers that build a store
 * catch it around code that declares nothing.
 */
public class PersistenceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
