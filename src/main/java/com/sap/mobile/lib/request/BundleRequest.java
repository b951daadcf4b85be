package com.sap.mobile.lib.request;

import java.util.Vector;

/**
 * Request that holds more than one request under it.
 */
public class BundleRequest implements IBundleRequest {

	boolean bundleFlag = false;
	/**
	 * Vector of requests to be executed.
	 */
	private Vector<IRequest> requests = new Vector<IRequest>();

	/**
	 * Add request to bundle.
	 */
	@Override
	public void addRequest(IRequest request) {
		requests.add(request);
	}

	/**
	 * Remove all requests from bundle.
	 */
	@Override
	public void clearRequests() {
		requests.clear();
	}

	/**
	 * Get list of requests in bundle.
	 */
	@Override
	public IRequest[] getRequests() {
		// Copies into a new array sized to the current count, so callers get a snapshot that does
		// not change the bundle.
		IRequest[] requestArray = new IRequest[requests.size()];
		requests.toArray(requestArray);
		return requestArray;
	}

	/**
	 * Remove request from bundle.
	 */
	@Override
	public void removeRequest(IRequest request) {
		// Removes only the first equal entry; a request added twice stays once.
		requests.remove(request);
	}
}
