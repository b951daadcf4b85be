/*
 * Serializable holder pairing a column name and a report id with a list of integer actions;
 * setActions keeps the list reference passed in rather than a copy.
 */
package com.sap.mobi.data.model;

import java.io.Serializable;
import java.util.List;

public class TableAction implements Serializable {

	private static final long serialVersionUID = 1L;
	public String getColName() {
		return colName;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
	public int getRepId() {
		return repId;
	}
	public void setRepId(int repId) {
		this.repId = repId;
	}
	public List<Integer> getActions() {
		return actions;
	}
	public void setActions(List<Integer> actions) {
		this.actions = actions;
	}
	private String colName;
	private int repId;
	private List<Integer> actions;
}
