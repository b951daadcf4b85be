/*
 * Holds the object part of a prompt form: a custom id, an object type, a qual string, a selected
 * value and a var flag. All are set and read through plain accessors, and the flag defaults to
 * false.
 */
package com.sap.mobi.data.model;

/**
 * Form object used to form prompts model
 */
public class FormObject extends Structure{

	// Variable declaration starts
	private String custId;
	private String objType;
	private String qual;
	private String selval;
	private boolean var;
	// Variable declaration end

	public String getCustId() {
		return this.custId;
	}

	public String getObjType() {
		return this.objType;
	}

	public String getQual() {
		return this.qual;
	}

	public String getSelval() {
		return this.selval;
	}

	public boolean getVar() {
		return this.var;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public void setObjType(String type) {
		this.objType = type;
	}

	public void setQual(String qual) {
		this.qual = qual;
	}

	public void setSelval(String selval) {
		this.selval = selval;
	}

	public void setVar(boolean isVar) {
		this.var = isVar;
	}
}
