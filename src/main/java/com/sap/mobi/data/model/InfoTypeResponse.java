/*
 * Holds the result of an info-type lookup: id, name, status, int type, an optional hyperlink URL
 * and an optional ErrorObject. Each property is written and read through plain accessors.
 */
package com.sap.mobi.data.model;

public class InfoTypeResponse {
	/**
	 * errorObject and hyperlinkURL start as null and stay null unless set, so callers must check
	 * them before use.
	 */
	private ErrorObject errorObject = null;
	private String id;
	private String name;
	private String Status;
	private int type;
	private String hyperlinkURL = null;

	public ErrorObject getErrorObject() {
		return this.errorObject;
	}

	public String getHyperlinkURL() {
		return this.hyperlinkURL;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getStatus() {
		return this.Status;
	}

	public int getType() {
		return this.type;
	}

	public void setErrorObject(final ErrorObject errorObject) {
		this.errorObject = errorObject;
	}

	public void setHyperlinkURL(final String hyperlinkURL) {
		this.hyperlinkURL = hyperlinkURL;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public void setStatus(final String status) {
		this.Status = status;
	}

	public void setType(final int type) {
		this.type = type;
	}

}
