package com.sap.mobi.notifications;

/**
 * One update alert of the notifications panel: a document of the current connection that needs an
 * update (type "alertUpdateRequired") or has just been updated (type "alertUpdated"). Stored in the
 * NotificationAlert table by NotificationAlertTableAdapter.
 */
public class NotificationAlert {

	private String docId;
	private String docName;
	private String instanceId;
	private Integer contentType;
	/** Last update of the document, in seconds. */
	private double lastUpdated;
	private int isRead;
	private int isAlert;
	private String alertType;

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	/** Null for the header rows of the panel, which are not documents. */
	public Integer getContentType() {
		return contentType;
	}

	public void setContentType(Integer contentType) {
		this.contentType = contentType;
	}

	public long getLastUpdated() {
		return (long) lastUpdated;
	}

	/** A null time (document not found locally) is kept as 0. */
	public void setLastUpdated(Double lastUpdated) {
		this.lastUpdated = lastUpdated == null ? 0 : lastUpdated.doubleValue();
	}

	double getLastUpdatedValue() {
		return lastUpdated;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsAlert() {
		return isAlert;
	}

	public void setIsAlert(int isAlert) {
		this.isAlert = isAlert;
	}

	public String getAlertType() {
		return alertType;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}
}
