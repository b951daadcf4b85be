package com.sap.mobile.lib.sdmconnectivity;

/**
 * Receives the outcome of an {@link ISDMRequest}.
 */
public interface ISDMNetListener {

	/**
	 * Called when the request failed; the response may be null.
	 */
	public void onError(ISDMRequest request, ISDMResponse response, ISDMRequestStateElement requestStateElement);

	/**
	 * Called on the success thread with the server's answer.
	 */
	public void onSuccess(ISDMRequest request, ISDMResponse response);
}
