package com.sap.mobi.data.model;

/**
 * One chart property of a table: a key such as "yaxis/scalingmode/axismin/value" and its value,
 * as read from the table's attribute string.
 */
public class ChartProperties {

	private String key;
	private String val;

	public ChartProperties(String key, String val) {
		this.key = key;
		this.val = val;
	}

	public String getKey() {
		return key;
	}

	public String getVal() {
		return val;
	}
}
