package com.sap.mobi.utils;

import com.sap.mobi.data.model.ErrorObject;

/**
 * The error of a logoff reply: the ErrorObject of the other replies under the names that Logoff's
 * callers use.
 */
public class ErrorInformation extends ErrorObject {

	public String getErrorMessage() {
		return getMessage();
	}

	public void setErrorMessage(String errorMessage) {
		setMessage(errorMessage);
	}
}
