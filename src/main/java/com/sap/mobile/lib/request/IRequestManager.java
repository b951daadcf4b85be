package com.sap.mobile.lib.request;

import com.sap.mobile.lib.configuration.IPreferences;

import java.util.Vector;

/**
 * Queues requests and hands them to its connection handlers. The modifying queue holds the
 * requests kept for sending when the device is back online.
 */
public interface IRequestManager {

	public IConnectivityParameters getConnectivityParameters();

	/**
	 * The listener of offline requests.
	 */
	public INetListener getListener();

	public IPreferences getPreferences();

	/**
	 * Takes the next request (an {@link IRequest} or an {@link IBundleRequest}) off the normal or
	 * the modifying queue, or returns null.
	 */
	public Object getRequest(boolean modifyingRequest);

	public boolean hasRequests(boolean modifyingRequests);

	public boolean isPerformanceLoggingEnabled();

	/**
	 * Starts the connection handlers if they are not running.
	 */
	public void prepareSocketHandler(boolean cleanupRequestsOnError, boolean letThreadTimeOut,
			boolean modifyingRequest) throws RequestManager.InvalidHandlerClassException;

	public void setModifyingRequestQueue(Vector<IRequest> modifyingRequestQueue);

	public void terminate();
}
