/*
 * Base that holds the bounds to place and their grouping into lines and pages.
 */
package com.sap.mobi.layout;

import java.util.ArrayList;

public abstract class LayoutHandler {

	ArrayList<ReportPartBound> bounds = new ArrayList<ReportPartBound>();

	ArrayList<ArrayList<ReportPartBound>> lines;
	ArrayList<PageInfo> pages;

}
