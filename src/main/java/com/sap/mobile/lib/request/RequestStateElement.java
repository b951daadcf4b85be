/*
 * Holds the outcome of a processed request: an error code, an HTTP status, an optional exception
 * and the raw response. Both codes start at -1, meaning not set. Every constructor chains through
 * the single-argument one, so the error code is always assigned first, and the setters can change
 * any field later.
 */
package com.sap.mobile.lib.request;

import org.apache.http.HttpResponse;

/**
 * This POJO class contains the details such as error code, http status and response after processing
 *the request. 
 */
public class RequestStateElement implements IRequestStateElement{
	protected int errorCode = -1;
	protected int httpStatusCode = -1;
	protected Exception exception = null;
	protected HttpResponse httpResponse;
	
	public RequestStateElement(){
		
	}
	
	public RequestStateElement(int errorCode){
		this.errorCode = errorCode;
	}

	public RequestStateElement(int errorCode, int httpStatusCode){
		this(errorCode);
		this.httpStatusCode = httpStatusCode;		
	}

	public RequestStateElement(int errorCode, HttpResponse response){
		this(errorCode);
		this.httpResponse = response;

		// A null response, or one without a status line, raises a NullPointerException here. That
		// is caught, so the status stays -1 while httpResponse keeps whatever was passed in,
		// possibly null.
		try{
			this.httpStatusCode = response.getStatusLine().getStatusCode();
		}
		catch(NullPointerException ex){
			httpStatusCode = -1;
		}
	}

	public RequestStateElement(int errorCode, int httpStatusCode, Exception exception){
		this(errorCode, httpStatusCode);
		this.exception = exception;
	}

	public RequestStateElement(int errorCode, HttpResponse response, Exception exception){
		this(errorCode, response);
		this.exception = exception;
	}

	public RequestStateElement(int errorCode, Exception exception){
		this(errorCode);
		this.exception = exception;
	}
	
	@Override
	public int getErrorCode() {		
		return this.errorCode;
	}

	@Override
	public Exception getException() {
		return this.exception;
	}

	@Override
	public HttpResponse getHttpResponse() {
		return this.httpResponse;
	}

	@Override
	public int getHttpStatusCode() {
		return this.httpStatusCode;
	}

	@Override
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public void setException(Exception ex) {
		this.exception = ex;
	}

	@Override
	public void setHttpResponse(HttpResponse httpResponse) {
		this.httpResponse=httpResponse;
	}

	@Override
	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}
}
