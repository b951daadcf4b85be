/*
 * Holds a category name and document CUID pair, both null until set.
 */
package com.sap.mobi.ui;

public class ToBeCreated {
    private String catName		= null;
    private String docCuid		= null;
	
	public String getCatName() {
		return catName;
	}
	
	public String getDocCuid() {
		return docCuid;
	}
	
	public void setCatName(String catName) {
		this.catName = catName;
	}

	public void setDocCuid(String docCuid) {
		this.docCuid = docCuid;
	}
}
