/*
 * Holds one value offered by a filter: its display text, a distinct count, a selected flag and a
 * double raw value, all set in the constructor. Only the selected flag can change afterward.
 */
package com.sap.mobi.data.model;

public class FilterData {

	private int distinctCount;

	private boolean isSelected;

	private double rawValue;

	private String value;

	public FilterData(String value, int distinctCount, boolean isSelected, double raw) {
		this.value = value;
		this.distinctCount = distinctCount;
		this.isSelected = isSelected;
		this.rawValue = raw;
	}

	public int getDistinctCount() {
		return this.distinctCount;
	}

	public double getRawValue() {
		return this.rawValue;
	}

	public String getValue() {
		return this.value;
	}

	public boolean isSelected() {
		return this.isSelected;
	}

	public void setSelected(boolean selected) {
		this.isSelected = selected;
	}

}
