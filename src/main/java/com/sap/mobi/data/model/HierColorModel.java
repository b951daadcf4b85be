/*
 * Pairs an int color with a pidTree string through plain accessors; color is 0 and pidTree null
 * until set.
 */
package com.sap.mobi.data.model;

public class HierColorModel {
	private int color;
	private String pidTree;

	public int getColor() {
		return color;
	}

	public String getPidTree() {
		return pidTree;
	}

	public void setColor(final int color) {
		this.color = color;
	}

	public void setPidTree(final String pidTree) {
		this.pidTree = pidTree;
	}
}
