/*
 * Holds a set of hierarchy-related attributes for one cell: an int indent, five identifier strings
 * and an int sign. They are read and written only through plain accessors, with no checks.
 */
package com.sap.mobi.data.model;

public class HCellAttributes {

	private int indt;
	private String maid;
	private String mid;
	private String mpid;
	private String pidtree;
	private String sidRef;
	/**
	 * sign starts at -1 rather than 0, so getSign returns -1 until setSign is called. The other
	 * fields keep their Java defaults.
	 */
	private int sign = -1;

	public int getIndt() {
		return indt;
	}

	public String getMaid() {
		return maid;
	}

	public String getMid() {
		return mid;
	}

	public String getMpid() {
		return mpid;
	}

	public String getPidtree() {
		return pidtree;
	}

	public String getSidRef() {
		return sidRef;
	}

	public int getSign() {
		return sign;
	}

	public void setIndt(final int indt) {
		this.indt = indt;
	}

	public void setMaid(final String maid) {
		this.maid = maid;
	}

	public void setMid(final String mid) {
		this.mid = mid;
	}

	public void setMpid(final String mpid) {
		this.mpid = mpid;
	}

	public void setPidtree(final String pidtree) {
		this.pidtree = pidtree;
	}

	public void setSidRef(final String sidRef) {
		this.sidRef = sidRef;
	}

	public void setSign(final int sign) {
		this.sign = sign;
	}
}
