/*
 * One layout page whose bounds are grouped into lines, each line being a list of ReportPartBound.
 */
package com.sap.mobi.layout;

import java.util.ArrayList;

public class PageInfo {

	ArrayList<ArrayList<ReportPartBound>> lines;

	/**
	 * lines starts empty rather than null.
	 */
	public PageInfo() {
		lines = new ArrayList<ArrayList<ReportPartBound>>();
	}

	public ArrayList<ArrayList<ReportPartBound>> getLines() {
		return lines;
	}

	public String toXMLLayout(){
		String layOutXML = "";

		return layOutXML;
	}
}
