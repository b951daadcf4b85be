/*
 * Holds one outgoing request's content, header text and sent byte count for tracing. Headers are
 * given either as ready text or as a map that is turned into "Name: value\r\n" lines.
 * TraceController reads getContent as the request line and getHeaders as the header block.
 */
package com.sap.smd.e2e.trace.bustrans.impl;

import com.sap.smd.e2e.trace.bustrans.IRequest;

import java.util.Map;

public class Request implements IRequest {
	private String headers = "";
	private String content = "";
	private long bytesSent;
	private Map<String, String> headerMap;

	/**
	 * Lines follow the map's key iteration order; for example {Host=a, Accept=b} can give "Host:
	 * a\r\nAccept: b\r\n".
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
		// Puts the content and a CRLF in front of the header text.
		return content + "\r\n" + headers;
	}

	public long getSentBytes() {
		return bytesSent;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public void setHeaders(Map<String, String> requestHeaders) {
		// A null map leaves the earlier headers unchanged.
		if (requestHeaders != null) {
			headers = serializeHeaders(requestHeaders);
		}
	}

	public void setSentBytes(long totalBytesSent) {
		bytesSent = totalBytesSent;
	}
	
	
}
