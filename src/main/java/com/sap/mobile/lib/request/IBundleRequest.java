package com.sap.mobile.lib.request;

/**
 * Requests queued and sent together, one after another.
 */
public interface IBundleRequest {

	public void addRequest(IRequest request);

	public void clearRequests();

	public IRequest[] getRequests();

	public void removeRequest(IRequest request);
}
