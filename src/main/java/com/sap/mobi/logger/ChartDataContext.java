/*
 * Maps integer chart ids to chart type names through a static lookup table that is filled on first
 * use.
 */
package com.sap.mobi.logger;

import java.util.HashMap;
import java.util.Map;

public class ChartDataContext
{
	private static Map<Integer, String> cdcMap = new HashMap<Integer, String>();
	private ChartDataContext() {
	}
	
	public static String getChartType(int cId) {
		// The table is filled only when empty, so only the first call does the work; several ids
		// share a name, e.g. 112, 117, 1121 and 1171 all give "bar".
		if (cdcMap.isEmpty()) {
			cdcMap.put(112, "bar");
			cdcMap.put(110, "line");
			cdcMap.put(108, "pie");
			cdcMap.put(111, "stackedcolumn");
			cdcMap.put(109, "column");
			cdcMap.put(117, "bar");
			cdcMap.put(116, "bubble");
			cdcMap.put(120, "combined_bar_line");
			cdcMap.put(121, "dual_combined_bar_line");
			cdcMap.put(122, "waterfallcolumn");
			cdcMap.put(123, "dual_bar");
			cdcMap.put(1121, "bar");
			cdcMap.put(1101, "line");
			cdcMap.put(1081, "pie");
			cdcMap.put(1111, "stackedcolumn");
			cdcMap.put(1091, "column");
			cdcMap.put(1171, "bar");
			cdcMap.put(1161, "bubble");
			cdcMap.put(1201, "combined_bar_line");
			cdcMap.put(1211, "dual_combined_bar_line");
			cdcMap.put(1221, "waterfallcolumn");
			cdcMap.put(1231, "dual_bar");
		}
		// An id not in the table, such as 113, gives null.
		return cdcMap.get(cId);
	}
}
