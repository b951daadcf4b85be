package com.sap.mobi.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Webi reports in MobiReportHolder, opened from the home screen of a login to the replacement BI server. */
@RunWith(RobolectricTestRunner.class)
public class MobiReportHolderTest {

	/** Job 45: a report opens with its table's cells. */
	@Test
	public void aReportOpensWithItsTable() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		assertEquals(Arrays.asList("Region|Product|Revenue|Units", "East|Laptop|103,000|68", "East|Phone|18,500|37"),
				Webi.rows(holder).subList(0, 3));
	}

	/** Job 56: a tap on a drillable cell drills down to the next level for that member, a tap there drills up. */
	@Test
	public void aTapDrillsDownAndUp() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Webi.tap(holder, "West");
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("City"));
		assertEquals(Arrays.asList("City|Product|Revenue|Units", "Seattle|Phone|15,500|31", "Seattle|Laptop|39,000|26",
				"San Diego|Tablet|17,600|25", "San Diego|Phone|12,000|24"), Webi.rows(holder));
		Webi.tap(holder, "San Diego");
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("Region"));
		assertEquals(10, Webi.rows(holder).size());
	}
}
