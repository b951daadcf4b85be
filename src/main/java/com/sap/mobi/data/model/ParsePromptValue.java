/*
 * Holds the parsed result of a prompt-value request: a list of PromptValue entries, a status
 * string, and an ErrorObject that stays null unless set.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;

public class ParsePromptValue {
	private ErrorObject errorObject = null;
	/**
	 * Starts as an empty list, so callers can iterate without a null check. setPromptValueList
	 * replaces it with the caller's list, which may be null.
	 */
	private ArrayList<PromptValue> promptValueList = new ArrayList<PromptValue>();
	private String Status;

	public ErrorObject getErrorObject() {
		return errorObject;
	}

	public ArrayList<PromptValue> getPromptValueList() {
		return promptValueList;
	}

	public String getStatus() {
		return Status;
	}

	public void setErrorObject(final ErrorObject errorObject) {
		this.errorObject = errorObject;
	}

	public void setPromptValueList(final ArrayList<PromptValue> promptValueList) {
		this.promptValueList = promptValueList;
	}

	public void setStatus(final String status) {
		this.Status = status;
	}
}
