/*
 * Pairs a list of filter values with a flag saying whether they are numeric, both given to the
 * constructor. setSortDir replaces the whole value list.
 */
package com.sap.mobi.data.model;

import java.util.List;

public class FilterContent {

	private List<FilterData> filData;

	private boolean isNumeric;

	public FilterContent(List<FilterData> filData, boolean isNumeric) {
		this.filData = filData;
		this.isNumeric = isNumeric;
	}

	public List<FilterData> getFilterData() {
		return this.filData;
	}

	public boolean isNumeric() {
		return this.isNumeric;
	}

	public void setIsNumeric(boolean numeric) {
		this.isNumeric = numeric;
	}

	public void setSortDir(List<FilterData> filData) {
		this.filData = filData;
	}

}
