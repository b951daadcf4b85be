package com.sap.mobile.lib.cache;

/**
 * The cache could not answer.
 */
public class CacheException extends Exception {

	private static final long serialVersionUID = 1L;

	public CacheException(String message) {
		super(message);
	}
}
