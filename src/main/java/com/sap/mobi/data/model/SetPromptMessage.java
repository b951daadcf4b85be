/*
 * Pairs a message string with an ErrorObject; both stay null until their setters are called.
 */
package com.sap.mobi.data.model;

public class SetPromptMessage {
	private String message;
	private ErrorObject errorObject = null;

	public ErrorObject getErrorObject() {
		return errorObject;
	}

	public String getMessage() {
		return message;
	}

	public void setErrorObject(ErrorObject errorObject) {
		this.errorObject = errorObject;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
