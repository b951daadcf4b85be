/*
 * Holds the reply to a refresh request: a status, a token, a url, a cuid string, an optional error
 * and a send-by-email rights flag, each set and read through plain accessors.
 */
package com.sap.mobi.data;

import com.sap.mobi.data.model.ErrorObject;

public class RefreshResponce {
	
	private ErrorObject errorObject = null;
	private String Status;
	private String token;	
	private String url = null;
	private String cuid = null;
	/**
	 * Defaults to true, so the flag reads true unless the setter changes it. Being a Boolean, it
	 * can also be set to null.
	 */
	private Boolean sendByEmailRights = true;
	
	public String getCuid() {
		return cuid;
	}
	public ErrorObject getErrorObject() {
		return errorObject;
	}	
	public Boolean getSendByEmailRights() {
		return sendByEmailRights;
	}
	public String getStatus() {
		return Status;
	}
	public String getToken() {
		return token;
	}
	public String getUrl() {
		return url;
	}
	
	public void setCuid(String cuid) {
		this.cuid = cuid;
	}
	public void setErrorObject(ErrorObject errorObject) {
		this.errorObject = errorObject;
	}
	public void setSendByEmailRights(Boolean sendByEmailRights) {
		this.sendByEmailRights = sendByEmailRights;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
