package com.sap.mobi.data.model;

import java.util.ArrayList;

/**
 * Wraps a list of LOV entries with a separate list of value strings, an error object, a status
 * string, a partial flag and an allow-all-values flag. Entries are added to lovValues with
 * addLovValue. The whole lov list is replaced with setLov or the list constructor.
 */
public class ListOfValues {
	/**
	 * allowAllValues is true by default in both constructors, so it must be cleared explicitly
	 * when not allowed.
	 */
	boolean allowAllValues = true;
	ErrorObject errorObject;
	ArrayList<LOV> lov = new ArrayList<LOV>();
	ArrayList<String> lovValues = new ArrayList<String>();
	boolean partial;
	String status;

	public ListOfValues() {
	}

	/**
	 * Stores the caller's list itself, not a copy. The other three assignments match the fields'
	 * defaults. lovValues still starts as a new empty list.
	 */
	public ListOfValues(final ArrayList<LOV> lov) {
		this.lov = lov;
		errorObject = null;
		partial = false;
		status = null;
	}

	public void addLovValue(final String mLovValue) {
		lovValues.add(mLovValue);
	}

	public ErrorObject getErrorObject() {
		return errorObject;
	}

	public ArrayList<LOV> getLov() {
		return lov;
	}

	public ArrayList<String> getLovValues() {
		return lovValues;
	}

	public boolean isAllowAllValues() {
		return allowAllValues;
	}

	public boolean isIspartial() {
		return partial;
	}

	/**
	 * Returns the status string, which is null until setStatus is called.
	 */
	public String isStatus() {
		return status;
	}

	public void setErrorObject(final ErrorObject errorObject) {
		this.errorObject = errorObject;
	}

	public void setIsAllowAllValues(final boolean isAllowAllValues) {
		allowAllValues = isAllowAllValues;
	}

	public void setIspartial(final boolean ispartial) {
		partial = ispartial;
	}

	public void setLov(final ArrayList<LOV> lov) {
		this.lov = lov;
	}

	public void setStatus(final String status) {
		this.status = status;
	}
}
