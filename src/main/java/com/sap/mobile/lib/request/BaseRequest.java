package com.sap.mobile.lib.request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic implementation of the IRequest interface. This class can be used
 * without having to implement the interface altogether.
 */
public class BaseRequest implements IRequest {
	/**
	 * Static fields, so the session cookie, CSRF token and cookies are shared by every request in
	 * the process.
	 */
	protected static String sessionCookie = "", csrfToken = "";
	private static final long serialVersionUID = -6469934579888130717L;
	protected static ArrayList<String> cookies = new ArrayList<String>();
	/**
	 * Per instance, so setStreamEnabled changes the setting for this request only. Transient, so
	 * a stored request keeps its serialized form.
	 */
	protected transient boolean streamEnabled = false;
	protected String requestUrl;
	private String blobId;

	protected byte[] data;
	protected Map<String, String> headers;
	/**
	 * Transient fields are not serialized, so a deserialized request has no listener and no data
	 * stream.
	 */
	protected transient INetListener listener;
	private transient InputStream iStream;
	protected int requestMethod = GET;
	protected int priority = 2;
	protected HashMap<String, String> etagHeaders = new HashMap<String, String>();
	private String passport = "";
	private String transId = "";
	private boolean isCoreServiceRequest = false;
	private String cacheUrlKey = null;
	private String requestTAG = null;
	private String cacheEntryId = null;
	private boolean disableDeltaHandling = false;

	@Override
	public void disableDeltaHandling(boolean value) {
		disableDeltaHandling = value;
	}

	/**
	 * Returns the blobId associated with this request.
	 * 
	 * @return String
	 */
	@Override
	public String getBlobId() {
		return blobId;
	}

	/**
	 * Returns the cache entry id of this request.
	 * 
	 * @return String
	 */
	@Override
	public String getCacheEntryId() {
		return cacheEntryId;
	}

	@Override
	public String getCacheUrlKey() {
		return cacheUrlKey;
	}

	/**
	 * Returns the payload for this request.
	 * 
	 * @return byte[]
	 */
	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public InputStream getDataStream() {
		return iStream;
	}

	/**
	 * Return the headers for this request.
	 * 
	 * @return Map<String,String>
	 */
	@Override
	public Map<String, String> getHeaders() {
		// Writes the ETag and CSRF entries into the stored map on every call. A map passed to
		// setHeaders is therefore modified and returned.
		if (headers == null)
			headers = new HashMap<String, String>();
		// Apply the ETag headers
		if (!etagHeaders.isEmpty()) {
			for (Map.Entry<String, String> entry : etagHeaders.entrySet()) {
				headers.put(entry.getKey(), entry.getValue());
			}

		}
		if (ConnectivityParameters.isXcsrfEnabled==true ) {
			if (requestMethod == BaseRequest.GET) {
				// GET asks the server for a token. Other methods send the stored token only once
				// one is set, with cookies joined as "a=1; b=2".
				headers.put("x-csrf-token", "Fetch");
			} else {
				if(!"".equals(csrfToken)){
					headers.put("x-csrf-token", csrfToken);
					// Send the stored cookies along with the token
					if(!cookies.isEmpty()){
						String cookieStr = cookies.get(0);
						for(int i=1; i < cookies.size(); i++){
							cookieStr = cookieStr + "; " + cookies.get(i);
						}
						headers.put("cookie", cookieStr);
					}
				}
				
			}
		}
		return headers;
	}

	/**
	 * Returns the listener registered for this request.
	 * 
	 * @return INetListener
	 */
	@Override
	public INetListener getListener() {
		return listener;
	}

	@Override
	public String getPassport() {
		return passport;
	}

	/**
	 * This can be used to find out the priority of the request.
	 * 
	 * @return int
	 */
	@Override
	public int getPriority() {
		return priority;
	}

	/**
	 * This method is used for getting the request method of the request.
	 * 
	 * @return
	 */
	@Override
	public int getRequestMethod() {

		return requestMethod;
	}

	/**
	 * getRequestTAG
	 * 
	 * @return
	 */
	@Override
	public String getRequestTAG() {
		return requestTAG;
	}

	@Override
	public String getRequestUrl() {
		return requestUrl;
	}

	@Override
	public String getTransId() {
		return transId;
	}

	/**
	 * Returns whether this request called by SMP core service.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isCoreServiceRequest() {
		return isCoreServiceRequest;
	}

	/**
	 * method to find whether delta handling is disabled
	 */
	@Override
	public boolean isDeltaHandlingDisabled() {
		return disableDeltaHandling;
	}

	/**
	 * Returns true if stream based processing is enabled, returns false
	 * otherwise.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isStreamEnabled() {
		return streamEnabled;
	}

	/**
	 * Sets the blob Id for this request.
	 * 
	 * @param blobId
	 */
	@Override
	public void setBlobId(String blobId) {
		this.blobId = blobId;
	}

	/**
	 * Sets the cache entry id of this request.
	 * 
	 * @param key
	 */
	@Override
	public void setCacheEntryId(String key) {
		cacheEntryId = key;
	}

	@Override
	public void setCacheUrlKey(String cacheUrlKey) {
		this.cacheUrlKey = cacheUrlKey;
	}

	@Override
	public void setCoreServiceRequest(boolean isCoreServiceRequest) {
		this.isCoreServiceRequest = isCoreServiceRequest;
	}

	/**
	 * Set the payload for this request.
	 * 
	 * @param data
	 */
	@Override
	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public void setDataStream(InputStream stream) {
		iStream = stream;
	}

	/**
	 * Set the eTagHeader for this request.
	 * 
	 * @param headerField
	 */
	public void setETag(String etag, int headerField) {
		// Only one ETag header is kept. Clearing happens before validation, so an unknown header
		// field still removes the previous ETag before throwing.
		if (this.etagHeaders != null)
			this.etagHeaders.clear();
		switch (headerField) {
		case 1:
			this.etagHeaders.put("If-Match", etag);
			break;
		case 2:
			this.etagHeaders.put("If-None-Match", etag);
			break;
		case 3:
			this.etagHeaders.put("If-Range", etag);
			break;
		default:
			throw new IllegalArgumentException("Unidentified header");
		}
	}

	@Override
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	@Override
	public void setListener(INetListener listener) {
		this.listener = listener;

	}

	@Override
	public void setPassport(String passport) {
		this.passport = passport;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;

	}

	/**
	 * This method is used to set the request method, by default all the
	 * requests are GET requests, if any changes has to be made call this
	 * method before you make the actual request.
	 * 
	 * @param method
	 */
	@Override
	public void setRequestMethod(int method) {

		this.requestMethod = method;

	}

	/**
	 * setRequestTAG
	 * 
	 * @param tag
	 */
	@Override
	public void setRequestTAG(String tag) {
		requestTAG = tag;
	}

	/**
	 * Sets the URL for this request.
	 * 
	 * @param url
	 *            the URL of this resource
	 */
	@Override
	public void setRequestUrl(String url) {
		requestUrl = url;
	}

	/**
	 * Sets whether stream based processing is to be enabled or not.
	 * 
	 * @param isEnabled
	 */
	@Override
	public void setStreamEnabled(boolean isEnabled) {
		streamEnabled = isEnabled;
	}

	@Override
	public void setTransId(String transId) {
		this.transId = transId;
	}

	/**
	 * Returns whether or not to use cookies for this request
	 * 
	 * @return
	 */
	@Override
	public boolean useCookies() {
		// Always false for this class.
		return false;
	}

}
