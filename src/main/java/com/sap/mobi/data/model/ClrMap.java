package com.sap.mobi.data.model;

/**
 * contains conditional expressions for a chart
 */
public class ClrMap extends Structure {
	
	//Variable declaration starts
	private String expValue;
	/**
	 * The three fields start null and are stored as given. Nothing here parses formula or qual.
	 */
	private String formula;
	private String qual;
	//Variable declaration end

	public String getExpValue() {
		return this.expValue;
	}

	public String getFormula() {
		return this.formula;
	}

	public String getQual() {
		return this.qual;
	}

	public void setExpValue(String expValue) {
		this.expValue = expValue;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public void setQual(String qual) {
		this.qual = qual;
	}

}
