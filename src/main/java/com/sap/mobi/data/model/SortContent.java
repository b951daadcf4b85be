/*
 * Holds a sort direction code and a flag for whether the sort is numeric; both come from the
 * constructor and can be replaced through the setters.
 */
package com.sap.mobi.data.model;

public class SortContent {
	private int sortDir;
	private boolean isNumeric;

	public SortContent(int sortDir, boolean isNumeric) {
		this.sortDir = sortDir;
		this.isNumeric = isNumeric;
	}

	public int getSortDir() {
		return sortDir;
	}

	public boolean isNumeric() {
		return isNumeric;
	}

	public void setNumeric(boolean isNumeric) {
		this.isNumeric = isNumeric;
	}

	public void setSortDir(int sortDir) {
		this.sortDir = sortDir;
	}
}
