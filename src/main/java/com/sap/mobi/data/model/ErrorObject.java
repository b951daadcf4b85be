package com.sap.mobi.data.model;

/**
 * This is a generic class contains errors from response
 */
public class ErrorObject {

	// Variable declaration starts
	private String errorMessage;

	// Variable declaration end

	public String getMessage() {
		return this.errorMessage;
	}

	public void setMessage(String strMsg) {
		// Null or a lone newline is ignored, and the message already stored is kept.
		if (strMsg != null && !strMsg.equalsIgnoreCase("\n")) {
			this.errorMessage = strMsg;
		}
	}
}
