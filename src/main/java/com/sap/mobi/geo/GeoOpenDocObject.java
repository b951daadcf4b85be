/*
 * Holds the document id, report name, report part name and request URL parsed from one
 * open-document request, plus the position counter it was created with;
 * GeoUtility.createOpenDocObject fills it in.
 */
package com.sap.mobi.geo;

public class GeoOpenDocObject {
	private String doc_id;

	/**
	 * These defaults remain when the request names no report or report part.
	 */
	private String reportName = "FR";
	private String reportPartName = "FRP";
	private String url;

	private int position;

	public String getDoc_id() {
		return doc_id;
	}

	public int getPosition() {
		return position;
	}

	public String getReportName() {
		return reportName;
	}

	public String getReportPartName() {
		return reportPartName;
	}

	public String getUrl() {
		return url;
	}

	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public void setReportPartName(String reportPartName) {
		this.reportPartName = reportPartName;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
