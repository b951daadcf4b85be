/*
 * Holds, with no logic of its own, three DocumentDetail references, a URL string, an open-doc id
 * and a dId value, each read and written through its own accessor pair.
 */
package com.sap.mobi.document.models;

public class OpenDocObjectDetails {

	private String dId;
	/**
	 * The three DocumentDetail slots are independent: setting one never changes another, and each
	 * stays null until its setter is called.
	 */
	private DocumentDetail docDetailFromBrowse;
	private DocumentDetail docDetailBaseDocId;
	private DocumentDetail docDetail;
	private String url;
	private String openDocId;

	public DocumentDetail getDocDetail() {
		return docDetail;
	}

	public DocumentDetail getDocDetailBaseDocId() {
		return docDetailBaseDocId;
	}

	public DocumentDetail getDocDetailFromBrowse() {
		return docDetailFromBrowse;
	}

	public String getOpenDocId() {
		return openDocId;
	}

	public String getUrl() {
		return url;
	}

	public String getdId() {
		return dId;
	}

	public void setDocDetail(DocumentDetail docDetail) {
		this.docDetail = docDetail;
	}

	public void setDocDetailBaseDocId(DocumentDetail docDetailBaseDocId) {
		this.docDetailBaseDocId = docDetailBaseDocId;
	}

	public void setDocDetailFromBrowse(DocumentDetail docDetailFromBrowse) {
		this.docDetailFromBrowse = docDetailFromBrowse;
	}

	public void setOpenDocId(String openDocId) {
		this.openDocId = openDocId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

}
