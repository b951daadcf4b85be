package com.sap.mobile.lib.request;

import java.io.InputStream;
import java.util.Map;

/**
 * Request POJO for Push Feature. 
 *
 */
public class PushRequest implements IRequest{
	/**
	 * Only priority, listener, tag, blob, core-service, cache and delta fields hold state. URL,
	 * method, headers, passport, transaction ID and body are fixed at null, 0 or false, and their
	 * setters discard the value.
	 */
	private static final long serialVersionUID = 1L;
	private int priority;
	String blobId;
	boolean cookiesEnabled = false;
	/**
	 * Transient, so a deserialized request has a null listener until setListener is called again.
	 */
	private transient INetListener listener;
	private boolean isCoreServiceRequest = false;
	private String cacheUrlKey = null;
	private String requestTAG = null;
	private String cacheEntryId = null;
	/**
	 * Delta handling is enabled by default. 
	 */
	private boolean disableDeltaHandling = false;
	/**
	 * This method returns the HTTP headers as Map.
	 */
	@Override
	public Map<String, String> getHeaders() {
		// Returns null, not an empty map, so callers must check before iterating.
		return null;
	}

	/**
	 * This method gets the listener associated with this request. 
	 */
	@Override
	public INetListener getListener() {
		return listener;
	}

	/**
	 * This method returns the Passport associated with the request. 
	 */
	@Override
	public String getPassport() {
		return null;
	}

	/**
	 * This method represents the priority of the request.
	 */
	@Override
	public int getPriority() {
		return priority;
	}

	/**
	 * This method returns the HTTP method type associated with the request.
	 */
	@Override
	public int getRequestMethod() {
		// Always 0, whatever was passed to setRequestMethod.
		return 0;
	}

	/**
	 * This method returns the URL associated with the request
	 */
	@Override
	public String getRequestUrl() {
		return null;
	}

	/**
	 * This method returns the trans Id associated with the request
	 */
	@Override
	public String getTransId() {
		return null;
	}

	/**
	 * This method indicates if the request needs to be handled using a stream
	 * processor
	 */
	@Override
	public boolean isStreamEnabled() {
		// Always false, because setStreamEnabled ignores its argument.
		return false;
	}

	/**
	 * This method is not supported for PushRequest
	 */
	@Override
	public void setStreamEnabled(boolean enabled) {
	}

	/**
	 * This method sets the Headers for the HTTP request
	 */
	@Override
	public void setHeaders(Map<String, String> headers) {
		//eater
	}	
	/**
	 * This method sets the listener for the request.
	 */
	@Override
	public void setListener(INetListener lis) {
		this.listener = lis;
	}

	/**
	 * This method sets the passport associated with the request.
	 */
	@Override
	public void setPassport(String passport) {
		//eater
	}

	/**
	 * This method sets the priority for the Request
	 */
	@Override
	public void setPriority(int priority) {
		this.priority = priority;		
	}

	/**
	 * This method sets the HTTP request method. 
	 */
	@Override
	public void setRequestMethod(int i) {
		//eater
	}

	/**
	 * This method sets the URL for the request
	 */
	@Override
	public void setRequestUrl(String url) {
		//eater
	}

	/**
	 * This method sets the trans Id for the Request.
	 */
	@Override
	public void setTransId(String transId) {
		//eater
	}

	/**
	 * This method sets the Tag for the request.
	 */
	@Override
	public void setRequestTAG(String tag) {
		this.requestTAG = tag;
	}

	/**
	 * This method returns if cookies have to be included for the request
	 */
	@Override
	public boolean useCookies() {
		// Always false; the cookiesEnabled field does not affect this result.
		return false;
	}

	/**
	 * This method returns the Tag associated with the request.
	 */
	@Override
	public String getRequestTAG() {
		return requestTAG;
	}

	/**
	 * This method is used for disabling the delta handling for the
	 * request. The default is set to <b>false</b>. Meaning the delta handling
	 * is enabled by default for this request.
	 * 
	 */
	@Override
	public void disableDeltaHandling(boolean disable) {
		// true disables delta handling, false enables it. isDeltaHandlingDisabled returns this
		// stored value.
		this.disableDeltaHandling = disable;		
	}

	@Override
	public void setCacheUrlKey(String Key) {
		this.cacheUrlKey = Key;		
	}

	@Override
	public String getCacheUrlKey() {
		return this.cacheUrlKey;
	}

	@Override
	public void setCacheEntryId(String EntryId) {
		this.cacheEntryId = EntryId;
	}

	@Override
	public String getCacheEntryId() {
		return this.cacheEntryId;
	}

	@Override
	public String getBlobId() {
		return blobId;
	}
	@Override
	public void setBlobId(String blobID) {
		this.blobId=blobID;
	}
	@Override
	public void setCoreServiceRequest(boolean cService) {
		isCoreServiceRequest = cService;
	}

	@Override
	public boolean isCoreServiceRequest() {
		return isCoreServiceRequest;
	}
	@Override
	public boolean isDeltaHandlingDisabled() {
		return this.disableDeltaHandling;
	}

	/**
	 * This method is not supported for PushRequest
	 */
	@Override
	public byte[] getData() {
		// getData and getDataStream both return null, so a push request never carries a body.
		return null;
	}

	/**
	 * This method is not supported for PushRequest
	 */
	@Override
	public InputStream getDataStream() {
		return null;
	}

	/**
	 * This method is not supported for PushRequest
	 */
	@Override
	public void setData(byte[] data) {
		
	}

	/**
	 * This method is not supported for PushRequest
	 */
	@Override
	public void setDataStream(InputStream is) {
		
	}

}
