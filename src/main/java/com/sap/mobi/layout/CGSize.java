/*
 * Mutable float width and height, both zero until set; ReportPartBound truncates them to int.
 */
package com.sap.mobi.layout;

public class CGSize {

	public CGSize() {

	}

	float width;

	float height;

	public float getHeight() {
		return this.height;
	}

	public float getWidth() {
		return this.width;
	}

	public void setHeight(float h) {
		this.height = h;
	}

	public void setWidth(float w) {
		this.width = w;
	}

}
