package com.sap.mobi.ui;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;
import com.sap.mobi.utils.MobiQuickActionsItem;
import com.sap.mobi.utils.SortQuickActions;

import biserver.BiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen after a login as demo to the replacement BI server: the documents, the drawer's
 * categories, the BI inbox, search and favorites. The screen is tall enough to lay out every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class BrowseTabFragmentTest {

	private HomeActionBarActivity home;

	@Before
	public void logIn() throws Exception {
		home = Home.logIn(BiServer.start(0));
	}

	/** Grouped by type, then only the downloaded documents (none yet). */
	@Test
	public void documentsGroupByTypeAndShowOnlyTheDownloaded() {
		Home.sortBy(home, "Type:");
		home = Home.open(Home.started(HomeActionBarActivity.class));
		assertEquals(Arrays.asList("ANALYSIS APPLICATION", "Revenue Explorer", "DASHBOARD", "Sales Dashboard", "Support Dashboard",
				"HYPERLINK", "Sales by Region (link)", "PDF", "Phone List", "Price List", "REPORT", "Budget", "Headcount",
				"Open Orders", "Quarterly Revenue", "Sales by Region", "Store Map", "STORY", "Product Story"), Home.rows(home));

		Home.sortBy(home, "Show only downloaded");
		home = Home.open(Home.started(HomeActionBarActivity.class));
		assertEquals(Collections.emptyList(), Home.rows(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.nodocview).getVisibility());
	}

	/** A server category of the drawer, favorites (empty), then all documents again. */
	@Test
	public void theDrawerShowsOneCategoryAtATime() {
		ListView categories = (ListView) home.findViewById(R.id.categorylv);
		assertEquals(Arrays.asList("Finance", "Human Resources", "Regional Sales"), Home.texts(categories));
		Home.tap(categories, "Finance");
		assertEquals(Arrays.asList("TODAY", "Budget"), Home.rows(home));
		assertEquals("Finance", title());

		home.findViewById(R.id.favorites_header).performClick();
		assertEquals(Collections.emptyList(), Home.rows(home));
		assertEquals(home.getString(R.string.favorites), title());

		home.findViewById(R.id.categories_header).performClick();
		assertEquals(14, Home.rows(home).size());
		assertEquals(home.getString(R.string.all_reports), title());
	}

	/** Pulling the list refreshes it again once the drawer, opened and closed, is out of the way. */
	@Test
	public void pullToRefreshComesBackWhenTheDrawerCloses() {
		View swipe = home.findViewById(R.id.home_swipe_view);
		assertTrue(swipe.isEnabled());
		home.getmDrawerLayout().openDrawer(GravityCompat.START, false);
		assertFalse(swipe.isEnabled());
		home.getmDrawerLayout().closeDrawer(GravityCompat.START, false);
		assertTrue(swipe.isEnabled());
	}

	/** The inbox is fetched from the server when it is first shown. */
	@Test
	public void theInboxListsWhatWasSentToTheUser() {
		home.findViewById(R.id.inbox_listview_header).performClick();
		Home.waitFor("the inbox", () -> Home.rows(home).contains("Price List"));
		assertEquals(Arrays.asList("TODAY", "Sales by Region", "Price List"), Home.rows(home));
		assertEquals(home.getString(R.string.BIInbox), title());
	}

	/** An unread inbox report is marked read on the server, then offers to be marked unread. */
	@Test
	public void anInboxReportIsMarkedRead() {
		home.findViewById(R.id.inbox_listview_header).performClick();
		Home.waitFor("the inbox", () -> Home.rows(home).contains("Sales by Region"));
		assertTrue(Home.quickActions(home, "Sales by Region").contains("Mark as read"));
		Home.quickAction(home, "Sales by Region", "Mark as read");

		home = Home.open(Home.started(HomeActionBarActivity.class));
		assertTrue(Home.quickActions(home, "Sales by Region").contains("Mark as unread"));
	}

	/** A read inbox item of another type (a PDF) is marked unread on the server, then offers to be marked read. */
	@Test
	public void anInboxPdfIsMarkedUnread() {
		home.findViewById(R.id.inbox_listview_header).performClick();
		Home.waitFor("the inbox", () -> Home.rows(home).contains("Price List"));
		Home.quickAction(home, "Price List", "Mark as unread");

		home = Home.open(Home.started(HomeActionBarActivity.class));
		assertTrue(Home.quickActions(home, "Price List").contains("Mark as read"));
	}

	/** The search box of the action bar narrows the list to the matching names. */
	@Test
	public void searchNarrowsTheListAndCountsTheMatches() {
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("sales", true);
		Home.idle();
		assertEquals(Arrays.asList("TODAY", "Sales by Region (link)", "Sales by Region", "Sales Dashboard"),
				Home.rows(home));
		assertEquals(Arrays.asList("Search Results: 'sales' (3)"),
				Home.texts(home.findViewById(R.id.grid_view_search_criteria)));
	}

	/** A document added to the favorites is listed there until it is removed. */
	@Test
	public void favoritesAreAddedAndRemoved() {
		Home.quickAction(home, "Headcount", "Add to favorites");
		assertEquals(View.VISIBLE, Home.row(home, "Headcount").findViewById(R.id.img_fav).getVisibility());
		home.findViewById(R.id.favorites_header).performClick();
		assertEquals(Arrays.asList("TODAY", "Headcount"), Home.rows(home));

		Home.quickAction(home, "Headcount", "Remove from favorites");
		assertEquals(Collections.emptyList(), Home.rows(home));
		assertFalse(Home.texts(home.findViewById(R.id.mainlv)).contains("Headcount"));
	}

	/** The default category, ticked in the chooser of the home menu, is what the next login shows. */
	@Test
	public void theDefaultCategoryChosenFromTheMenuShowsAtTheNextLogin() throws Exception {
		shadowOf(home).clickMenuItem(R.id.menu_default_category);
		View chooser = Home.dialog(home, "default_category");
		assertTrue(Home.texts(chooser).contains(home.getString(R.string.default_category)));
		ListView categories = (ListView) chooser.findViewById(R.id.categories_list);
		assertEquals(Arrays.asList("Finance", "Human Resources", "Mobile"), Home.texts(categories));
		categories.getChildAt(0).findViewById(R.id.checkbox).performClick();
		chooser.findViewById(R.id.categ_done).performClick();

		shadowOf(home).clickMenuItem(R.id.menu_logout);
		Home.dialog(home, "dialog").findViewById(R.id.pos).performClick();
		Home.started(HomeActionBarActivity.class);
		ServerLogin.tapConnection(Robolectric.buildActivity(ManageConnectionListActivity.class).setup().get());
		Intent login = Home.started(HomeActionBarActivity.class);
		assertTrue(login.getBooleanExtra("isFromLogin", false));
		home = Home.open(login);
		assertEquals("Finance", title());
		assertEquals(Arrays.asList("TODAY", "Budget"), Home.rows(home));
	}

	/** The sort popup shown at a point of the home screen opens on the home screen's window. */
	@Test
	public void theSortPopupShownAtAPointOpensOnTheHomeWindow() {
		View sort = home.findViewById(R.id.menu_sort);
		SortQuickActions popup = new SortQuickActions(home.getApplicationContext(), SortQuickActions.VERTICAL);
		popup.addActionItem(new MobiQuickActionsItem(57, home.getString(R.string.date_modified), null), home);
		popup.show(100, 100, sort);
		View shown = shadowOf(Home.app()).getLatestPopupWindow().getContentView().getRootView();
		assertEquals(sort.getWindowToken(), ((WindowManager.LayoutParams) shown.getLayoutParams()).token);
	}

	private String title() {
		return ((TextView) home.findViewById(R.id.category_title)).getText().toString();
	}
}
