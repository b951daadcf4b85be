package com.sap.mobi.data.model;

/**
 * One report of a document, as listed in the document's metadata: its id and name.
 */
public class DocumentMetadataReport {

	private int reportId;
	private String reportName;

	public int getReportId() {
		return reportId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
}
