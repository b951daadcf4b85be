package com.sap.mobi.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sap.mobi.R;

import biserver.BiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal categories made on the device and synced to the replacement BI server. */
@RunWith(RobolectricTestRunner.class)
// a screen tall enough for every document of the listing
@Config(qualifiers = "w400dp-h2000dp")
public class PersonalCategoriesTest {

	private HomeActionBarActivity home;

	@Before
	public void logIn() throws Exception {
		home = Home.logIn(BiServer.start(0));
	}

	/**
	 * A category created for a downloaded document (unticked and ticked again) is synced with the
	 * server, whose next listing shows it in the drawer with the document.
	 */
	@Test
	public void aNewCategoryForADocumentReachesTheServer() {
		Home.download(home, "Headcount", "W2");
		Home.quickAction(home, "Headcount", "Assign categories");
		View categories = Home.dialog(home, "categories");
		create(categories, "My reports");
		View mine = row(categories, "My reports");
		mine.findViewById(R.id.checkbox).performClick();
		mine.findViewById(R.id.checkbox).performClick();
		categories.findViewById(R.id.categ_done).performClick();
		Home.waitFor("the sync", () -> !Home.app().isSyncRequired());

		home = Home.pullToRefresh(home);
		ListView drawer = (ListView) home.findViewById(R.id.categorylv);
		assertEquals(Arrays.asList("Finance", "Human Resources", "My reports", "Regional Sales"), Home.texts(drawer));
		Home.tap(drawer, "My reports");
		assertEquals(Arrays.asList("TODAY", "Headcount"), Home.rows(home));
	}

	/** The home menu's Manage categories renames a personal category, then deletes it, on the server too. */
	@Test
	public void aCategoryIsRenamedThenDeleted() {
		View categories = manage();
		create(categories, "Drafts");
		done(categories);

		categories = manage();
		Home.tap(categories, "Drafts");
		View edit = Home.dialog(home, "CreateCategory");
		((EditText) edit.findViewById(R.id.cat_edittext)).setText("Final");
		edit.findViewById(R.id.categ_done).performClick();
		done(categories);
		assertTrue(Home.texts(manage()).contains("Final"));

		categories = Home.dialog(home, "categories");
		row(categories, "Final").findViewById(R.id.deleteIcon).performClick();
		Home.tap(Home.dialog(home, "deleteCategoriesDailog"), "OK");
		done(categories);
		assertFalse(Home.texts(manage()).contains("Final"));
	}

	/** The home screen turned while a category is being renamed comes back without the rename dialog. */
	@Test
	public void theHomeTurnsWhileACategoryIsRenamed() {
		View categories = manage();
		create(categories, "Drafts");
		done(categories);
		ActivityController<HomeActionBarActivity> turned = Robolectric.buildActivity(HomeActionBarActivity.class,
				home.getIntent()).setup();
		home = turned.get();
		Home.idle();
		Home.tap(manage(), "Drafts");
		Home.dialog(home, "CreateCategory");
		turned.recreate();
		Home.idle();
		assertFalse(turned.get().isFinishing());
		assertNull(turned.get().getSupportFragmentManager().findFragmentByTag("CreateCategory"));
	}

	private View manage() {
		shadowOf(home).clickMenuItem(R.id.menu_manage_categories);
		Home.idle();
		return Home.dialog(home, "categories");
	}

	/** Done syncs the changes; the server's next listing is then read. */
	private void done(View categories) {
		categories.findViewById(R.id.categ_done).performClick();
		Home.waitFor("the sync", () -> !Home.app().isSyncRequired());
		home = Home.pullToRefresh(home);
	}

	private static void create(View categories, String name) {
		Home.tap(categories, "Create new category");
		((EditText) categories.findViewById(R.id.cat_edittext)).setText(name);
		categories.findViewById(R.id.edit_done_btn).performClick();
		Home.idle();
	}

	private static View row(View categories, String name) {
		ListView list = (ListView) categories.findViewById(R.id.categories_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Home.texts(list.getChildAt(i)).contains(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no category " + name);
	}
}
