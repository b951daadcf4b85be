package com.sap.mobile.lib.sdmconnectivity;

import org.apache.http.HttpResponse;

/**
 * Error state of a request: error code (1 HTTP, 2 parse, 3 network, 4 authentication, 5 client,
 * -1 none), HTTP status, cause and response.
 */
public interface ISDMRequestStateElement {

	public int getErrorCode();

	public Exception getException();

	public HttpResponse getHttpResponse();

	public int getHttpStatusCode();

	public void setErrorCode(int errorCode);

	public void setException(Exception exception);

	public void setHttpResponse(HttpResponse httpResponse);

	public void setHttpStatusCode(int httpStatusCode);
}
