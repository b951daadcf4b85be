package com.sap.mobile.lib.request;

/**
 * A worker that takes requests from an {@link IRequestManager} and sends them.
 */
public interface IConnectionHandler {

	public boolean isModifyingRequestQueue();

	public boolean isStopped();

	public boolean isSuccessful();

	/**
	 * Sends the current request; blocks until it is done.
	 */
	public int makeHttpRequest();

	public void processRequestsFromQueue();

	public void setCleanupRequestsOnError(boolean cleanup);

	public void terminate();
}
