package com.sap.mobi.logger;

/**
 * The Class SDMPersistenceException.
 */
public class SDMPersistenceException extends Exception {

	/**
	 * Fixed serialization id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -1829084403391894125L;

	/**
	 * Instantiates a new SDM persistence exception.
	 */
	public SDMPersistenceException() {
	}

	/**
	 * Instantiates a new SDM persistence exception.
	 *
	 * @param className the detail message
	 */
	public SDMPersistenceException(String className) {
		// The className argument becomes the detail message returned by getMessage().
		super(className);
	}

	/**
	 * Instantiates a new SDM persistence exception.
	 *
	 * @param e the cause
	 */
	public SDMPersistenceException(Throwable e) {
		super(e);
	}

	/**
	 * Instantiates a new SDM persistence exception.
	 *
	 * @param className the detail message
	 * @param e the cause
	 */
	public SDMPersistenceException(String className, Throwable e) {
		super(className, e);
	}

}
