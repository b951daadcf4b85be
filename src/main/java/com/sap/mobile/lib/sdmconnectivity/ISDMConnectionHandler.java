package com.sap.mobile.lib.sdmconnectivity;

/**
 * A worker that takes requests from an {@link ISDMRequestManager} and sends them.
 */
public interface ISDMConnectionHandler {

	public boolean isSuccessful();

	/**
	 * Sends the current request; blocks until it is done.
	 */
	public int makeHttpRequest();

	public void processRequestsFromQueue();

	public void setCleanupRequestsOnError(boolean cleanupRequestsOnError);

	public void terminate();
}
