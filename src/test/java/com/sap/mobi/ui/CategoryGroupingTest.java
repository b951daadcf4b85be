package com.sap.mobi.ui;

import com.sap.mobi.R;

import biserver.BiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The drawer's choices grouped by category (grace's logon setting feature.home.sort.option, which
 * BrowseTabFragmentTest's demo has not): each choice of the drawer lists only its own documents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CategoryGroupingTest {

	@Test
	public void theChosenCategoryFavoritesAndInboxEachListTheirOwnDocuments() throws Exception {
		HomeActionBarActivity home = Home.logIn(BiServer.start(0), "grace", "shelves");
		Home.quickAction(home, "Headcount", "Add to favorites");
		Home.tap(home.findViewById(R.id.categorylv), "Regional Sales");
		assertEquals(Arrays.asList("SALES", "Sales by Region", "SALES ON TABLETS", "Sales by Region"), Home.rows(home));

		home.findViewById(R.id.favorites_header).performClick();
		assertEquals(Arrays.asList("HUMAN RESOURCES", "Headcount"), Home.rows(home));

		home.findViewById(R.id.inbox_listview_header).performClick();
		Home.waitFor("the inbox", () -> Home.rows(home).contains("Budget"));
		assertEquals(Arrays.asList("INBOX", "Budget"), Home.rows(home));
	}
}
