/*
 * Table view codes numbered from 100, separate from LayoutConstants' 105 to 107.
 */
package com.sap.mobi.layout;

public interface MobiChartTypes {

	public static final int EVTABLE = 100;
	public static final int EHTABLE = 101;
	public static final int EXTABLE = 102;

}
