/*
 * Describes a filter shown on a filter panel: its ids, name, operator, widget type, slider bounds
 * kept as strings, the full value list, and the chosen values with their keys. Selections come in
 * through addSelectedValue, which fills the parallel selectedValues and selectedKeys lists. All
 * three lists start empty, and their setters replace them wholesale.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;

/**
 * contains filter element which displayed on filter panel
 */
public class FilterElement extends Structure{

	// Variable declaration starts
	private String customId;
	private String customType;
	private String filterId;
	private String formId;
	private boolean isMultiSelection;
	private String name;
	private String operator;
	private ArrayList<String> selectedKeys = new ArrayList<String>();
	private ArrayList<String> selectedValues = new ArrayList<String>();
	private String sliderMax;
	private String sliderMin;
	private ArrayList<String> values = new ArrayList<String>();
	private String widgetType;
	// Variable declaration end
	

	public FilterElement() {
		super();		
	}

	/**
	 * The no-argument constructor leaves every string field null. This constructor sets only the
	 * filter id, name, operator and custom id.
	 */
	public FilterElement(String filterID, String name, String operator, String customId) {
		super();
		this.filterId = filterID;
		this.name = name;
		this.operator = operator;
		this.customId = customId;
	}

	/**
	 * Accepts either "value&&key" or a plain value.
	 */
	public void addSelectedValue(String value) {
		// "East&&E01" splits into two parts, so "East" goes to the values and "E01" to the keys. A
		// plain "East", or "a&&" (split drops the trailing empty part), gives one part and is
		// stored whole as a value only, so the two lists can differ in length and indexes need not
		// line up. "a&&b&&c" gives three parts and is also stored whole. A null argument throws
		// NullPointerException.
		String[] tmpVal = value.split("&&");
		if (tmpVal.length == 2) {
			this.selectedValues.add(tmpVal[0]);
			this.selectedKeys.add(tmpVal[1]);
		} else {
			this.selectedValues.add(value);
		}
	}

	public String getCustomId() {
		return this.customId;
	}

	public String getCustomType() {
		return this.customType;
	}

	public String getFilterId() {
		return this.filterId;
	}

	public String getFormId() {
		return this.formId;
	}

	public String getName() {
		return this.name;
	}

	public String getOperator() {
		return this.operator;
	}

	public ArrayList<String> getSelectedKeys() {
		return this.selectedKeys;
	}

	public ArrayList<String> getSelectedValues() {
		return this.selectedValues;
	}

	public String getSliderMax() {
		return this.sliderMax;
	}

	public String getSliderMin() {
		return this.sliderMin;
	}

	public ArrayList<String> getValues() {
		return this.values;
	}

	public String getWidgetType() {
		return this.widgetType;
	}

	public boolean isMultiSelection() {
		return this.isMultiSelection;
	}

	public void setCustomId(String customId) {
		this.customId = customId;
	}

	public void setCustomType(String customType) {
		this.customType = customType;
	}

	public void setFilterId(String filterId) {
		this.filterId = filterId;
	}

	public void setFormId(String formID) {
		this.formId = formID;
	}

	public void setMultiSelection(boolean isMultiSelection) {
		this.isMultiSelection = isMultiSelection;
	}

	public void setName(String aName) {
		this.name = aName;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setSelectedKeys(ArrayList<String> selectedKeys) {
		this.selectedKeys = selectedKeys;
	}

	public void setSelectedValues(ArrayList<String> selectedValues) {
		this.selectedValues = selectedValues;
	}

	public void setSliderMax(String max) {
		this.sliderMax = max;
	}

	public void setSliderMin(String min) {
		this.sliderMin = min;
	}

	public void setValues(ArrayList<String> values) {
		this.values = values;
	}

	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}
}
