package com.sap.mobile.lib.persistence;

import com.sap.mobile.lib.sdmpersistence.SDMPersistenceException;

/**
 * A read or write of the persistence store failed.
 */
public class PersistenceException extends SDMPersistenceException {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
