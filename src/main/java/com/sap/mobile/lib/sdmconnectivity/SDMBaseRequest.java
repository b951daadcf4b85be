/*
 * Holds one network request's method value, URL, body, priority, listener and headers, and builds
 * the header map that goes out with it. getHeaders merges the ETag headers set by setETag into the
 * request's map. When the static X-CSRF flag in SDMConnectivityParameters is on, it also adds a
 * token header and a joined cookie header. currentHost, xcsrfToken and cookies are static, so
 * every request instance reads the same values; RouteManager.addHeaders writes currentHost.
 */
package com.sap.mobile.lib.sdmconnectivity;

import com.sap.smd.e2e.trace.bustrans.impl.Request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SDMBaseRequest implements ISDMRequest {

	protected int requestMethod;
	protected String requestUrl;
	protected byte[] data;
	private InputStream iStream;
	protected int priority;
	protected ISDMNetListener listener;
	protected Map<String, String> headers;
	protected static String currentHost = "";
	/**
	 * The token and the cookie header are added only while this is non-empty; the empty string
	 * means no token is stored yet.
	 */
	protected static String xcsrfToken = "";
	protected static ArrayList<String> cookies = new ArrayList<String>();
	protected boolean streamEnabled = false;
    private Request iRequest;

	protected HashMap<String, String> extraHeaders = new HashMap<String, String>();

	/**
	 * Defaults are method value 1, which getHeaders treats as the token-fetch case, and priority
	 * 2.
	 */
	public SDMBaseRequest() {
		this.requestMethod = 1;
		this.priority = 2;
		
	}

	private String passport = "";
	private String transId = "";

	@Override
	public boolean useCookies() {
		return false;
	}

	@Override
	public byte[] getData() {
		return this.data;
	}

	@Override
	public InputStream getDataStream() {
		return this.iStream;
	}

    @Override
    public Request getE2eRequest() {
        return iRequest;
    }
	@Override
	public Map<String, String> getHeaders() {
		// Created lazily; a map given to setHeaders is written into directly rather than copied.
		if (this.headers == null) {
			this.headers = new HashMap<String, String>();
		}
		if (!this.extraHeaders.isEmpty()) {
			for (Map.Entry<String, String> entry : this.extraHeaders
					.entrySet()) {
				this.headers.put(entry.getKey(), entry.getValue());
			}
		}
		// Method value 1 asks the server for a token by sending Fetch. Any other method sends the
		// stored token and joins any stored cookies with "; ", so a=1 and b=2 become a=1; b=2.
		if (true == SDMConnectivityParameters.isXcsrfEnabled) {
			if (this.requestMethod == 1) {
				this.headers.put("x-csrf-token", "Fetch");
			} else {
				if (!"".equals(xcsrfToken)) {
					this.headers.put("x-csrf-token", xcsrfToken);
					if (!cookies.isEmpty()) {
						String cookieStr = cookies.get(0);
						for (int i = 1; i < cookies.size(); i++) {
							cookieStr+= "; " + cookies.get(i);
						}
						this.headers.put("cookie", cookieStr);
					}
				}
			}

		}
		
		return this.headers;
	}

	@Override
	public ISDMNetListener getListener() {
		return this.listener;
	}

	@Override
	public String getPassport() {
		return this.passport;
	}

	@Override
	public int getPriority() {
		return this.priority;
	}

	@Override
	public int getRequestMethod() {
		return this.requestMethod;
	}

	@Override
	public String getRequestUrl() {
		return this.requestUrl;
	}

	@Override
	public String getTransId() {
		return this.transId;
	}

	@Override
	public boolean isStreamEnabled() {
		return this.streamEnabled;
	}

	@Override
	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public void setDataStream(InputStream iStream) {
		this.iStream = iStream;
	}

    @Override
    public void setE2eRequest(Object request) {
        // An argument that is not a Request throws ClassCastException.
        this.iRequest = (Request) request;
    }
	/**
	 * Sets Etag along with match type to the request. Match type 1 sets
	 * If-Match, 2 sets If-None-Match and 3 sets If-Range; any other value
	 * throws an IllegalArgumentException.
	 */
	public void setETag(String etag, int matchType) {
		// Clearing first keeps at most one ETag header. With an unknown match type the earlier
		// header is still removed before the exception is thrown.
		if (this.extraHeaders != null) {
			this.extraHeaders.clear();
		}

		switch (matchType) {
		case 1:
			this.extraHeaders.put("If-Match", etag);
			break;
		case 2:
			this.extraHeaders.put("If-None-Match", etag);
			break;
		case 3:
			this.extraHeaders.put("If-Range", etag);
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
	public void setListener(ISDMNetListener listener) {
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

	@Override
	public void setRequestMethod(int method) {
		this.requestMethod = method;
	}

	@Override
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	@Override
	public void setStreamEnabled(boolean isEnabled) {
		this.streamEnabled = isEnabled;
	}

	@Override
	public void setTransId(String transId) {
		this.transId = transId;
	}
}
