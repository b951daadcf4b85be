package com.sap.mobi.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Webi reports in MobiReportHolder, from the replacement BI server. */
@RunWith(RobolectricTestRunner.class)
public class MobiReportHolderTest {

	/** Job 45: a report opens with its table's cells. */
	@Test
	public void aReportOpensWithItsTable() throws Exception {
		MobiReportHolder holder = Webi.open("W1", "Sales by Region");
		System.out.println(Webi.rows(holder));
		assertEquals(Arrays.asList("Region|Product|Revenue|Units", "East|Laptop|103,000|68"),
				Webi.rows(holder).subList(0, 2));
	}
}
