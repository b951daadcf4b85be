package com.sap.mobi.data.model;

/**
 * This is a generic class contains errors from response
 */
public class ErrorObject {

	// Variable declaration starts
	private static String errorMessage;

	// Variable declaration end

	public String getMessage() {
		return ErrorObject.errorMessage;
	}

	public void setMessage(String strMsg) {
		// Null or a lone newline is ignored, and the message already stored is kept.
		if (strMsg != null && !strMsg.equalsIgnoreCase("\n")) {
			ErrorObject.errorMessage = strMsg;
		}
	}
}
