package com.sap.mobile.lib.sdmconnectivity;

/**
 * Requests queued and sent together, one after another.
 */
public interface ISDMBundleRequest {

	public void addRequest(ISDMRequest request);

	public void clearRequests();

	public ISDMRequest[] getRequests();

	public void removeRequest(ISDMRequest request);
}
