/*
 * Holds one snapshot record: a byte array of client info and twelve string fields of ids,
 * parameters and request details. It only stores and returns values; every field is null until
 * set, and nothing is parsed or checked here.
 */
package com.sap.mobi.data.model;

public class Snapshot {
	/**
	 * Stored and returned by reference, so changes the caller makes to the array after
	 * setClientInfo, or through getClientInfo, alter this snapshot's data.
	 */
	private byte[] clientInfo;
	private String reportid;
	private String snapshotcontentid;
	private String parentcontentid;
	private String cachelocation;
	/**
	 * A plain string; nothing here parses it or checks its format.
	 */
	private String timestamp;
	private String userid;
	private String requestparam;
	private String reqinfo;
	private String responseparam;
	private String additionalinfo;
	private String connid;
	private String blockid;

	public String getAdditionalinfo() {
		return additionalinfo;
	}

	public String getBlockid() {
		return blockid;
	}

	public String getCachelocation() {
		return cachelocation;
	}

	public byte[] getClientInfo() {
		return clientInfo;
	}

	public String getConnid() {
		return connid;
	}

	public String getParentcontentid() {
		return parentcontentid;
	}

	public String getReportid() {
		return reportid;
	}

	public String getReqinfo() {
		return reqinfo;
	}

	public String getRequestparam() {
		return requestparam;
	}

	public String getResponseparam() {
		return responseparam;
	}

	public String getSnapshotcontentid() {
		return snapshotcontentid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getUserid() {
		return userid;
	}

	public void setAdditionalinfo(String additionalinfo) {
		this.additionalinfo = additionalinfo;
	}

	public void setBlockid(String blockid) {
		this.blockid = blockid;
	}

	public void setCachelocation(String cachelocation) {
		this.cachelocation = cachelocation;
	}

	/**
	 * The parameter is named collection but is simply the byte array kept as clientInfo.
	 */
	public void setClientInfo(byte[] collection) {
		this.clientInfo = collection;
	}

	public void setConnid(String connid) {
		this.connid = connid;
	}

	public void setParentcontentid(String parentcontentid) {
		this.parentcontentid = parentcontentid;
	}

	public void setReportid(String reportid) {
		this.reportid = reportid;
	}

	public void setReqinfo(String reqinfo) {
		this.reqinfo = reqinfo;
	}

	public void setRequestparam(String requestparam) {
		this.requestparam = requestparam;
	}

	public void setResponseparam(String responseparam) {
		this.responseparam = responseparam;
	}

	public void setSnapshotcontentid(String snapshotcontentid) {
		this.snapshotcontentid = snapshotcontentid;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
