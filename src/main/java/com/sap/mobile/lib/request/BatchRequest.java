/*
 * Assembles a multipart batch body from individual requests and sends it as one POST to the batch
 * URL. The requests list holds, in insertion order, either single GET requests or ArrayLists that
 * form change sets of write requests. Calls to addRequestToChangeset collect writes into an open
 * change set. addRetrieveRequestToBatch, closeExistingChangeSet and buildBatchBody each close that
 * set into the list. buildBatchBody must run before sending, since it is what stores the
 * serialized body as this request's data.
 */
package com.sap.mobile.lib.request;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

public class BatchRequest extends BaseRequest {

	private static String CHANGESET_BOUNDARY_TEXT = "c0h1a0n1g0e";
	protected static String batchBoundary = "b0a1c0t1h";
	protected String batchUrl = null;

	protected ArrayList<Object> requests;
	private ArrayList<IRequest> currentChangeSet;

	public BatchRequest(String url) {
		batchUrl = url;
		requests = new ArrayList<Object>();
		setRequestUrl(batchUrl);
		setRequestMethod(IRequest.POST);
	}

	/**
	 * Serializes one part as a request line, then its header lines, then a body for write methods.
	 * A method code not matched leaves method null, and the line then starts with "null".
	 */
	private String getRequestData(IRequest currentRequest) {
		String method = null;
		if (currentRequest.getRequestMethod() == IRequest.GET) {
			method = "GET";
		} else if (currentRequest.getRequestMethod() == IRequest.POST) {
			method = "POST";
		} else if (currentRequest.getRequestMethod() == IRequest.PUT) {
			method = "PUT";
		} else if (currentRequest.getRequestMethod() == IRequest.DELETE) {
			method = "DELETE";
		} else if (currentRequest.getRequestMethod() == IRequest.PATCH) {
			method = "PATCH";
		}
		StringBuffer requestData = new StringBuffer();
		requestData.append("\n");
		requestData.append(method + " " + currentRequest.getRequestUrl()
				+ " HTTP/1.1\r\n");
		// For BaseRequest instances, getHeaders also merges ETag and CSRF headers into the part.
		Map<String, String> headers = currentRequest.getHeaders();
		for (String key : headers.keySet()) {
			requestData.append(key + ": " + headers.get(key));
			requestData.append("\r\n");
		}
		if (method != null
				&& (method.equalsIgnoreCase("PUT")
						|| method.equalsIgnoreCase("POST") || method
							.equalsIgnoreCase("PATCH"))) {
			// The payload is decoded as UTF-8 text, so PUT, POST and PATCH parts need non-null
			// data.
			requestData.append("\r\n"
					+ new String(currentRequest.getData(), Charset
							.forName("UTF-8")));
		}

		requestData.append("\r\n\r\n");
		return requestData.toString();
	}

	protected void buildBatchBody() throws ConnectivityException {
		StringBuffer requestBody = new StringBuffer();
		IRequest currentRequest = null;
		// Numbers each change set's boundary: the first one uses CHANGESET_BOUNDARY_TEXT followed
		// by 1, the second by 2, and so on, so nested boundaries never collide.
		int changeSetBoundCount = 1;

		// close the currently active change set
		if (currentChangeSet != null)
			closeExistingChangeSet();

		if (requests == null)
			throw new ConnectivityException(
					"Cannot build the Batch request! Batch request not initialized or no requests added");

		for (int i = 0; i < requests.size(); i++) {
			Object obj = requests.get(i);
			if (obj instanceof IRequest) {
				currentRequest = (IRequest) obj;
				requestBody.append("--" + batchBoundary + "\n"
						+ "Content-Type: application/http\n"
						+ "Content-Transfer-Encoding: binary\n");

				requestBody.append(getRequestData(currentRequest));
			} else if (obj instanceof ArrayList<?>) {

				requestBody.append("\n--" + batchBoundary
						+ "\nContent-Type: multipart/mixed; boundary="
						+ CHANGESET_BOUNDARY_TEXT + changeSetBoundCount
						+ "\n\n");

				for (int j = 0; j < ((ArrayList<?>) obj).size(); j++) {
					currentRequest = (IRequest) ((ArrayList<?>) obj).get(j);
					requestBody.append("--"
							+ CHANGESET_BOUNDARY_TEXT
							+ changeSetBoundCount
							+ "\nContent-Type: application/http\nContent-Transfer-Encoding: binary\n");
					requestBody.append(getRequestData(currentRequest));

				}
				requestBody.append("\r\n\r\n--" + CHANGESET_BOUNDARY_TEXT
						+ changeSetBoundCount + "--\n");
				changeSetBoundCount++;
			}
		}

		// The closing boundary is written even with no parts, which gives a body with only the
		// terminator.
		requestBody.append("--" + batchBoundary + "--");

		setData(requestBody.toString().getBytes(Charset.forName("UTF-8")));
	}

	public void addRequestToChangeset(IRequest request)
			throws ConnectivityException {
		if (currentChangeSet == null) {
			currentChangeSet = new ArrayList<IRequest>();
		}

		// Change sets accept only write requests, and a batch cannot be nested in one.
		if (request.getRequestMethod() == IRequest.GET) {
			throw new ConnectivityException(
					"Invalid opertaion: Cannot add a GET request to the change set");
		}
		if (request instanceof BatchRequest) {
			throw new ConnectivityException(
					"Invalid opertaion: Cannot add a Batch request to the change set");
		}
		currentChangeSet.add(request);
	}

	public void addRetrieveRequestToBatch(IRequest request)
			throws ConnectivityException {
		if (requests == null) {
			requests = new ArrayList<Object>();
		}

		// Closing happens before the type check, so even a rejected non-GET request ends the open
		// change set.
		if (currentChangeSet != null)
			closeExistingChangeSet();

		if (request.getRequestMethod() != IRequest.GET) {
			throw new ConnectivityException(
					"Invalid opertaion: Cannot add a request other than GET request");
		} else
			requests.add(request);
	}

	public void closeExistingChangeSet() throws ConnectivityException {
		// Throws when no change set is open, so calling this twice in a row fails on the second
		// call.
		if (currentChangeSet == null)
			throw new ConnectivityException(
					"Cannot close change set! Change Set not initialized or closed already");
		requests.add(currentChangeSet);
		// Clearing the field lets the next addRequestToChangeset start a fresh change set.
		currentChangeSet = null;
	}

}
