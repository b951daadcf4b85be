/*
 * Holds the outcome passed to listeners on error: an error code, HTTP status, exception and raw
 * response, which stay -1 or null until set. The constructors chain, each adding one field to a
 * simpler form, and the HttpResponse forms take the status code from the response.
 */
package com.sap.mobile.lib.sdmconnectivity;

import org.apache.http.HttpResponse;

public class SDMRequestStateElement implements ISDMRequestStateElement {
	protected int errorCode = -1;
    protected int httpStatusCode = -1;
    protected Exception exception = null;
    protected HttpResponse httpResponse;

    public SDMRequestStateElement(){
    }

    public SDMRequestStateElement(int errorCode){
        this.errorCode = errorCode;
    }

    public SDMRequestStateElement(int errorCode, int httpStatusCode){
        this(errorCode);
        this.httpStatusCode = httpStatusCode;
    }

    public SDMRequestStateElement(int errorCode, int httpStatusCode, Exception exception){
        this(errorCode, httpStatusCode);
        this.exception = exception;
    }

    public SDMRequestStateElement(int errorCode, Exception exception){
        this(errorCode);
        this.exception = exception;
    }

    /**
     * If the response or its status line is null, the NullPointerException is caught and the
     * status stays -1. A response with status 404 yields httpStatusCode 404.
     */
    public SDMRequestStateElement(int errorCode, HttpResponse httpResponse){
    	this(errorCode);
    	this.httpResponse = httpResponse;
    	try {
			this.httpStatusCode = httpResponse.getStatusLine().getStatusCode();
		} 
    	catch (NullPointerException e) {
				//could be null - no big deal 
			this.httpStatusCode = -1; 
		}
    }
    
    public SDMRequestStateElement(int errorCode, HttpResponse httpResponse, Exception exception){
    	this(errorCode, httpResponse);
    	this.exception = exception;
    }

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public Exception getException() {
		return exception;
	}

	@Override
	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	@Override
	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	@Override
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public void setException(Exception exception) {
		this.exception = exception;	
	}

	@Override
	public void setHttpResponse(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	@Override
	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}
}
