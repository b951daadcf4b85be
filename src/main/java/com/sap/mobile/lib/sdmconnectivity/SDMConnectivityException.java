package com.sap.mobile.lib.sdmconnectivity;

public final class SDMConnectivityException extends Exception {
	private static final long serialVersionUID = 7149406586293143746L;
	/**
	 * Constructs a new exception with {@code null} as its detail message. The
	 * cause is not initialized, and may subsequently be initialized by a call
	 * to {@link #initCause}.
	 */
	public SDMConnectivityException() {

	}

	/**
	 * Constructs a new exception with the specified detail message. The cause
	 * is not initialized, and may subsequently be initialized by a call to
	 * {@link #initCause}.
	 * <p>
	 * <p>The {@link #getMessage()} method returns {@code message}.
	 *
	 * @param message the detail message. The detail message is saved for
	 *                later retrieval by the {@link #getMessage()} method.
	 */
	public SDMConnectivityException(String message) {
		super(message);
	}

	/**
	 * Constructs a new exception with the specified detail message and
	 * cause.
	 * <p>
	 * <p> Note that the detail message associated with {@code cause} is
	 * <i>not</i> automatically incorporated into this exception's detail
	 * detail message.
	 *
	 * @param message the detail message. The detail message is saved for
	 *                later retrieval by the {@link #getMessage()} method.
	 * @param cause   the cause. A {@code null} value is permitted, and
	 *                indicates that the cause is nonexistent or unknown.
	 */
	public SDMConnectivityException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new exception with the specified cause and a detail
	 * message of {@code (cause==null ? null : cause.toString())} (which
	 * typically contains the class and detail message of {@code cause}).
	 *
	 * @param cause the cause. A {@code null} value is permitted, and
	 *              indicates that the cause is nonexistent or unknown.
	 */
	public SDMConnectivityException(Throwable cause) {
		super(cause);
	}

}
