/*
 * Default sizes for table headers, rows and padding, and the minimum chart height on tablets.
 */
package com.sap.mobi.layout;

public interface TableConstants {

	/*
	 * Constants for the tables
	 */
	public static final int MIN_CHART_HEIGHT_TABLET = 350;
	public static final int DEFAULT_TABLE_HEADER_HEIGHT = 38;
	public static final int DEFAULT_ROW_HEIGHT = 28;
	public static final int DEFAULT_PADDING = 15;

}
