/*
 * Holds a received response's code, header text, body and received byte count. TraceController
 * copies the code, headers and byte count into a MessageResult when a response is present. The
 * response code is 200 until setResponseCode is called.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IResponse;

import java.util.Map;

public class Response implements IResponse {
	private String headers = "";
	private String content = "";
	private int responseCode = 200;
	private long bytesReceived;
	private Map<String, String> headerMap;

	/**
	 * Each entry becomes "Name: value\r\n" in the map's key iteration order; for example
	 * {Server=x} gives "Server: x\r\n".
	 */
	private String serializeHeaders(Map<String, String> headers) {
		String tempHeaders = "";
		for (String headerName : headers.keySet()) {
			String header = headerName + ": " + headers.get(headerName) + "\r\n";
			tempHeaders += header;
		}
		return tempHeaders;
	}

	public String getContent() {
		return content;
	}

	public String getHeaders() {
		return headers;
	}

	public long getReceivedBytes() {
		return bytesReceived;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public void setHeaders(Map<String, String> responseHeaders) {
		// A null map leaves the earlier headers unchanged, which start as the empty string.
		if (responseHeaders != null) {
			headers = serializeHeaders(responseHeaders);
		}
	}

	public void setReceivedBytes(long totalBytesReceived) {
		bytesReceived = totalBytesReceived;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

}
