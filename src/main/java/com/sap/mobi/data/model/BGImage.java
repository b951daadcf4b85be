package com.sap.mobi.data.model;

/**
 * A background image of a report: its id (referred to by a style's bgImgId) and the image as a
 * base64 string.
 */
public class BGImage {

	private int id;
	private String bgImg;
	private int reportId;

	public String getBgImg() {
		return bgImg;
	}

	public int getId() {
		return id;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}
}
