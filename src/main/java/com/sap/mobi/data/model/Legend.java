/*
 * Adds legend placement strings to Structure: horizontal and vertical alignment, location,
 * orientation and hierarchy. Each is null until its setter is called.
 */
package com.sap.mobi.data.model;

public class Legend extends Structure {
	private String hAlign;
	private String hierarchy;
	private String loc;
	private String ori;
	private String vAlign;

	public String getHierarchy() {
		return hierarchy;
	}

	public String getLoc() {
		return loc;
	}

	public String getOri() {
		return ori;
	}

	public String gethAlign() {
		return hAlign;
	}

	public String getvAlign() {
		return vAlign;
	}

	public void setHierarchy(final String hierarchy) {
		this.hierarchy = hierarchy;
	}

	public void setLoc(final String loc) {
		this.loc = loc;
	}

	public void setOri(final String ori) {
		this.ori = ori;
	}

	public void sethAlign(final String hAlign) {
		this.hAlign = hAlign;
	}

	public void setvAlign(final String vAlign) {
		this.vAlign = vAlign;
	}
}
