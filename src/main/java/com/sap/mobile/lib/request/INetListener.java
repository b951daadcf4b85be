package com.sap.mobile.lib.request;

/**
 * Receives the outcome of an {@link IRequest}.
 */
public interface INetListener {

	/**
	 * Called when the request failed; the response may be null.
	 */
	public void onError(IRequest request, IResponse response, IRequestStateElement requestStateElement);

	/**
	 * Called on the success thread with the server's answer.
	 */
	public void onSuccess(IRequest request, IResponse response);
}
