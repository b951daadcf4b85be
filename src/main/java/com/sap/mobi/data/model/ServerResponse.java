package com.sap.mobi.data.model;

import java.io.InputStream;

/**
 * The outcome of one request to the server, as the connectors leave it for the threads that read
 * it: the body stream (HTTP 200 only), or a message. The message is "form", "basic",
 * "basic_redirect" or "cert" when the server asks for a log-in step (the URL then says where),
 * else an error text, else empty.
 */
public class ServerResponse {

	private String message = "";
	private String url;
	private InputStream inputStream;
	private int responseCode;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Marks a log-in step the server asks for, and the URL to show it at.
	 */
	public void setHTMLMessage(String type, String url) {
		this.message = type;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/**
	 * A log line telling what an HTTP status other than 200 means.
	 */
	public String getLogMessages(int responseCode) {
		String meaning;
		switch (responseCode) {
		case 400: meaning = "Bad request"; break;
		case 401: meaning = "Unauthorized: credentials missing or rejected"; break;
		case 403: meaning = "Forbidden"; break;
		case 404: meaning = "Not found: check the server URL"; break;
		case 405: meaning = "Method not allowed"; break;
		case 407: meaning = "Proxy authentication required"; break;
		case 408: meaning = "Request timeout"; break;
		case 500: meaning = "Internal server error"; break;
		case 502: meaning = "Bad gateway"; break;
		case 503: meaning = "Service unavailable"; break;
		case 504: meaning = "Gateway timeout"; break;
		default:
			if (responseCode >= 300 && responseCode < 400) meaning = "Redirection";
			else if (responseCode >= 400 && responseCode < 500) meaning = "Client error";
			else if (responseCode >= 500) meaning = "Server error";
			else meaning = "Unexpected response";
		}
		return "Server Response : " + responseCode + " " + meaning;
	}
}
