package com.sap.mobi.data.model;

/**
 * Adds a title value and its orientation and horizontal and vertical alignment strings to
 * Structure. Each is null until set.
 */
public class LegendTitle extends Structure {
	private String hAlign;
	private String ori;
	private String vAlign;
	private String val;

	public String getOri() {
		return ori;
	}

	public String getVal() {
		return val;
	}

	public String gethAlign() {
		return hAlign;
	}

	public String getvAlign() {
		return vAlign;
	}

	public void setOri(final String ori) {
		this.ori = ori;
	}

	public void setVal(final String val) {
		this.val = val;
	}

	public void sethAlign(final String hAlign) {
		this.hAlign = hAlign;
	}

	public void setvAlign(final String vAlign) {
		this.vAlign = vAlign;
	}
}
