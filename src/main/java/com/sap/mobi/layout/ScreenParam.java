package com.sap.mobi.layout;

/**
 * Position and size of a view on a page as fractions of the page's width and height (0 to 1);
 * CustomFrameLayout multiplies them by the page size in the current orientation.
 */
public class ScreenParam {

	private float x;
	private float y;
	private float width;
	private float height;

	public ScreenParam(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getHeight() {
		return height;
	}

	public float getWidth() {
		return width;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
