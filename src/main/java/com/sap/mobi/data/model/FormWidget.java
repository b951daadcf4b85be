/*
 * Describes the input widget of a prompt form: a widget type, a list flag, numeric min, max and
 * increment, and two lists of custom and default values. The lists start empty and grow only
 * through the add methods, which keep order and duplicates. There are no setters to replace the
 * lists, and the getters return the live lists.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains custom values types
 */
public class FormWidget extends Structure{

	// Variable declaration starts
	private List<String> customValues = new ArrayList<String>();
	private List<String> defValues = new ArrayList<String>();
	private double inc;
	private boolean list;
	private double max;
	private double min;
	private String widgetType;
	// Variable declaration end

	public void addCustomValue(String value) {
		this.customValues.add(value);
	}

	public void addDefValue(String value) {
		this.defValues.add(value);
	}

	public List<String> getCustomValues() {
		return this.customValues;
	}

	public List<String> getDefValues() {
		return this.defValues;
	}

	public double getInc() {
		return this.inc;
	}

	public double getMax() {
		return this.max;
	}

	public double getMin() {
		return this.min;
	}

	public String getWidgetType() {
		return this.widgetType;
	}

	public boolean isList() {
		return this.list;
	}

	public void setInc(double inc) {
		this.inc = inc;
	}

	public void setList(boolean list) {
		this.list = list;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}

}
