/*
 * Describes one form on a prompts screen: an index, a label, an operator, an rlov flag, a bid
 * string, one FormObject, one FormWidget and a list of FormTargets. The object and widget are
 * created with the form and the target list starts empty, so their getters return non-null until a
 * setter passes null.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;

/**
 * contains forms to be displayed on prompts screen
 */
public class Form extends Structure{

	// Variable declaration starts
	int index;
	/**
	 * These fields have no access modifier, so other classes in this package can read or write
	 * them without going through the accessors.
	 */
	String label;
	String operator;
	boolean rlov;

	String bid;
	FormObject formObject = new FormObject();
	FormWidget formWidget = new FormWidget();
	ArrayList<FormTarget> formTargets = new ArrayList<FormTarget>();
	// Variable declaration end

	public void addFormTarget(FormTarget temp) {
		this.formTargets.add(temp);
	}

	public String getBid() {
		return this.bid;
	}

	public FormObject getFormObject() {
		return this.formObject;
	}

	public ArrayList<FormTarget> getFormTargets() {
		return this.formTargets;
	}

	public FormWidget getFormWidget() {
		return this.formWidget;
	}

	public int getIdx() {
		return this.index;
	}

	public String getLbl() {
		return this.label;
	}

	public String getOp() {
		return this.operator;
	}

	public boolean isRlov() {
		return this.rlov;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setFormObject(FormObject formObject) {
		this.formObject = formObject;
	}

	public void setFormWidget(FormWidget formWidget) {
		this.formWidget = formWidget;
	}

	public void setIdx(int index) {
		this.index = index;
	}

	public void setLbl(String label) {
		this.label = label;
	}

	public void setOp(String operator) {
		this.operator = operator;
	}

	public void setRlov(boolean rlov) {
		this.rlov = rlov;
	}

}
