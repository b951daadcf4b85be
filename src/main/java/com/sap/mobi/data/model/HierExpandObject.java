/*
 * Carries the parameters of one expand request as plain fields: action type, block, document and
 * report ids, mid, sidRef and a list of values. Nothing here validates them or sends them
 * anywhere.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;

public class HierExpandObject {
	
	private int actionType;
	private int blockId;
	private String docId;
	private String mid;
	private int repId;
	private String sidRef;
	/**
	 * setValues stores the caller's list itself and getValues returns that same list, so both
	 * sides see later changes. The list is null until setValues is called.
	 */
	private ArrayList<String> values;

	public int getActionType() {
		return this.actionType;
	}

	public int getBlockId() {
		return this.blockId;
	}

	public String getDocId() {
		return docId;
	}

	public String getMid() {
		return this.mid;
	}

	public int getRepId() {
		return this.repId;
	}

	public String getSidRef() {
		return this.sidRef;
	}

	public ArrayList<String> getValues() {
		return this.values;
	}

	public void setActionType(final int actionType) {
		this.actionType = actionType;
	}

	public void setBlockId(final int blockId) {
		this.blockId = blockId;
	}

	public void setDocId(final String docId) {
		this.docId = docId;
	}

	public void setMid(final String mid) {
		this.mid = mid;
	}

	public void setRepId(final int repId) {
		this.repId = repId;
	}

	public void setSidRef(final String sidRef) {
		this.sidRef = sidRef;
	}

	public void setValues(final ArrayList<String> values) {
		this.values = values;
	}
}
