package com.sap.mobile.lib.sdmconnectivity;

import java.util.Vector;

/**
 * Queues requests and hands them to its connection handlers.
 */
public interface ISDMRequestManager {

	public Vector<ISDMRequest> getAllRequests();

	public ISDMConnectivitiyParameters getConnectivityParameters();

	public int getQueueSize();

	/**
	 * Takes the next request (an {@link ISDMRequest} or an {@link ISDMBundleRequest}) off the
	 * queue, or returns null.
	 */
	public Object getRequest();

	public boolean hasRequests();

	public void makeRequest(ISDMBundleRequest requests);

	public void makeRequest(ISDMRequest request);

	public void sendOnSuccess(ISDMNetListener listener, ISDMRequest request, ISDMResponse response);

	public void setMainHandlerClassName(String mainHandlerClassName);

	public void terminate();
}
