/*
 * Mutable rectangle that pairs an origin point with a size; both stay null until they are set.
 */
package com.sap.mobi.layout;

public class CGRect {
	public CGRect() {

	}

	Point origin;

	CGSize size;

	public Point getOrigin() {
		return this.origin;
	}

	public CGSize getSize() {
		return this.size;
	}

	public void setOrigin(Point origin) {
		this.origin = origin;
	}

	public void setSize(CGSize size) {
		this.size = size;
	}
}
