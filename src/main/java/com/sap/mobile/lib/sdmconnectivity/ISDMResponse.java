package com.sap.mobile.lib.sdmconnectivity;

import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * The answer handed to {@link ISDMNetListener#onSuccess}: an HTTP response with its body.
 */
public interface ISDMResponse extends HttpResponse {

	public String getCookie();

	public String getCorelationId();

	public int getCurrentOffset();

	public int getDataStream(byte[] buffer, int offset);

	public int getDataStream(byte[] buffer, int offset, int timeout, String id);

	/**
	 * One entry per header name.
	 */
	public Map<String, String> getHeadersMap();

	public boolean isDataAvailable();

	public void setCorelationId(String id);
}
