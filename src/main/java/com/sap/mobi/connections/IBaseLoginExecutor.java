package com.sap.mobi.connections;

/**
 * This interface will be implemented by connection types to support
 * abstraction.
 */

public interface IBaseLoginExecutor {

	/**
	 * This flag determines whether the thread loop should be actually performed
	 * or not.
	 *
	 * @param running
	 *            the new running
	 */
	public void setRunning(boolean running);

	/**
	 * Returns the connection type handled by this executor.
	 *
	 * @return the connection type
	 */
	public int getConnectionType();

	/**
	 * This method checks if a threaded is to be fired specifically for
	 * connection type operation. For ex: login/get version/delete documents
	 *
	 * @return boolean for performing action or not
	 */
	public boolean isLoginRequired();

}
