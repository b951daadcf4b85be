/*
 * Adds four string attributes to Structure: an expression type, a formula, a region type and qId.
 * They are read and written only through plain getters and setters, which store whatever they are
 * given.
 */
package com.sap.mobi.data.model;

/**
 * This class contains Axis information
 */
public class Axis extends Structure{
	
	//Variable declaration starts
	private String expType;
	private String formula;
	private String regionType;
	private String qId;
	//Variable declaration end
	
	public String getExpType() {
		return this.expType;
	}
	
	public String getFormula() {
		return this.formula;
	}
	
	public String getRegionType() {
		return this.regionType;
	}
	
	public String getqId() {
		return this.qId;
	}
	
	public void setExpType(String expType) {
		this.expType = expType;
	}
	
	public void setFormula(String formula) {
		this.formula = formula;
	}
	
	public void setRegionType(String regionType) {
		this.regionType = regionType;
	}
	
	public void setqId(String qId) {
		this.qId = qId;
	}
}
