/*
 * Integer codes for layout modes (1 to 3) and for report element kinds (101 to 108);
 * ReportPartBound tests view types against the three table codes here.
 */
package com.sap.mobi.layout;

public interface LayoutConstants {

	public static final int AUTO_LAYOUT = 1;
	public static final int CARD_LAYOUT = 2;
	public static final int SINGLE_LAYOUT = 3;

	public static final int EREPORT = 101;
	public static final int EPAGE = 102;
	public static final int ECELL = 103;
	public static final int ESECTION = 104;
	public static final int EVTABLE = 105;
	public static final int EHTABLE = 106;
	public static final int EXTABLE = 107;
	public static final int EPIECHART = 108;

}
