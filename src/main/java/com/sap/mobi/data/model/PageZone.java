/*
 * Extends Structure with a zone type string and an ordered list of PageZoneElement children.
 * Children are appended one at a time with addPageZoneElement.
 */
package com.sap.mobi.data.model;

import java.util.ArrayList;

public class PageZone extends Structure {
	private ArrayList<PageZoneElement> pageZoneElements;

	private String pgZoneType;

	/**
	 * The list is created here so addPageZoneElement works right away. getPageZoneElements returns
	 * this same list, not a copy.
	 */
	public PageZone() {
		pageZoneElements = new ArrayList<PageZoneElement>();
	}

	public void addPageZoneElement(final PageZoneElement pageZoneElement) {
		pageZoneElements.add(pageZoneElement);
	}

	public ArrayList<PageZoneElement> getPageZoneElements() {
		return pageZoneElements;
	}

	public String getPgZoneType() {
		return pgZoneType;
	}

	public void setPgZoneType(final String pgZoneType) {
		this.pgZoneType = pgZoneType;
	}
}
