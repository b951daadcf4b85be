package com.sap.mobile.lib.request;

import org.apache.http.HttpResponse;

/**
 * Error state of a request: error code, HTTP status, cause and response; -1 means not set.
 */
public interface IRequestStateElement {

	public int getErrorCode();

	public Exception getException();

	public HttpResponse getHttpResponse();

	public int getHttpStatusCode();

	public void setErrorCode(int errorCode);

	public void setException(Exception ex);

	public void setHttpResponse(HttpResponse httpResponse);

	public void setHttpStatusCode(int httpStatusCode);
}
