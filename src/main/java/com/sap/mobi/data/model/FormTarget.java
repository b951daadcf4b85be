package com.sap.mobi.data.model;

/**
 * Contains qualifications and their types to be applied for selected object
 */
public class FormTarget extends Structure{

	// Variable declaration starts
	private String targetType;
	// Variable declaration end

	public String getTargetType() {
		return this.targetType;
	}

	/**
	 * Stores any string, including null. Nothing checks it against a set of types.
	 */
	public void setTargetType(String type) {
		this.targetType = type;
	}
}
