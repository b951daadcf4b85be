/*
 * Keeps an ordered list of ISDMRequest objects in a Vector. getRequests returns a new array each
 * time, so changing that array leaves the bundle unchanged.
 */
package com.sap.mobile.lib.sdmconnectivity;

import java.util.Vector;

public class SDMBundleRequest implements ISDMBundleRequest {
	private Vector<ISDMRequest> requests;

	public SDMBundleRequest() {
		this.requests = new Vector<ISDMRequest>();
	}

	@Override
	public void addRequest(ISDMRequest request) {
		requests.add(request);
	}

	@Override
	public void clearRequests() {
		requests.clear();
	}

	@Override
	public ISDMRequest[] getRequests() {
		ISDMRequest[] SDMRequests = new ISDMRequest[requests.size()];
		requests.toArray(SDMRequests);
		return SDMRequests;
	}

	@Override
	public void removeRequest(ISDMRequest request) {
		// Removes only the first equal entry; a request that is not in the list is ignored.
		requests.remove(request);
	}
}
