package com.sap.mobi.data.model;

/**
 * A document object (dimension, measure, ...) from the qualifications table: its query id, name,
 * qualification type and formula.
 */
public class QualificationInfo {

	private String id;
	private String name;
	private String type;
	private String formula;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
