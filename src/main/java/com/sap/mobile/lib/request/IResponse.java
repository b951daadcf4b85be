package com.sap.mobile.lib.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * The answer handed to {@link INetListener#onSuccess}: an HTTP response with its body, and for a
 * batch the answers of its parts.
 */
public interface IResponse extends HttpResponse {

	/**
	 * The part answers of a batch, in order.
	 */
	public ArrayList<IResponse> getBatchResponse();

	public HashMap<IRequest, IResponse> getBatchResponseMap();

	public String getCookie();

	public String getCorelationId();

	public int getCurrentOffset();

	public int getDataStream(byte[] buf, int offset);

	public int getDataStream(byte[] buf, int offset, int size, String unit);

	/**
	 * One entry per header name.
	 */
	public Map<String, String> getHeadersMap();

	public boolean isDataAvailable();

	public void setCorelationId(String id);
}
