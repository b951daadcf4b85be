/*
 * Describes where one element sits on a report page. It holds int position and size (x, y, w, h),
 * element, layout and report ids, a page-break int, an attributes string, and four strings naming
 * horizontal and vertical attachment targets and anchors. All of these are plain accessors with no
 * checks.
 */
package com.sap.mobi.data.model;

public class Layout {
	private int elementid;
	/**
	 * x, y, w and h are plain ints with no unit or range check. Negative or zero sizes are stored
	 * as given.
	 */
	private int x;
	private int y;
	private int w;
	private int h;
	private int id;
	private int report_id;
	private String attributes;
	/**
	 * pagebreak is set to 0 explicitly, which is also its Java default, so getPagebreak returns 0
	 * until set.
	 */
	private int pagebreak = 0;
	/**
	 * The four attachment strings are null until set. Callers must treat null as "no attachment
	 * given".
	 */
	private String hAttachTo;
	private String vAttachTo;
	private String hAttachAnchor;
	private String vAttachAnchor;

	public String getAttributes() {
		return attributes;
	}

	public int getElementid() {
		return elementid;
	}

	public int getH() {
		return h;
	}

	public int getId() {
		return id;
	}

	public int getPagebreak() {
		return pagebreak;
	}

	public int getReport_id() {
		return report_id;
	}

	public int getW() {
		return w;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String gethAttachAnchor() {
		return hAttachAnchor;
	}

	public String gethAttachTo() {
		return hAttachTo;
	}

	public String getvAttachAnchor() {
		return vAttachAnchor;
	}

	public String getvAttachTo() {
		return vAttachTo;
	}

	public void setAttributes(final String attributes) {
		this.attributes = attributes;
	}

	public void setElementid(final int elementid) {
		this.elementid = elementid;
	}

	public void setH(final int h) {
		this.h = h;
	}

	public void setId(final int id) {
		this.id = id;
	}

	public void setPagebreak(final int pagebreak) {
		this.pagebreak = pagebreak;
	}

	public void setReport_id(final int report_id) {
		this.report_id = report_id;
	}

	public void setW(final int w) {
		this.w = w;
	}

	public void setX(final int x) {
		this.x = x;
	}

	public void setY(final int y) {
		this.y = y;
	}

	public void sethAttachAnchor(final String hAttachAnchor) {
		this.hAttachAnchor = hAttachAnchor;
	}

	public void sethAttachTo(final String hAttachTo) {
		this.hAttachTo = hAttachTo;
	}

	public void setvAttachAnchor(final String vAttachAnchor) {
		this.vAttachAnchor = vAttachAnchor;
	}

	public void setvAttachTo(final String vAttachTo) {
		this.vAttachTo = vAttachTo;
	}
}
