package com.sap.mobi.ui;

import android.content.Context;
import android.view.Menu;
import android.widget.Spinner;

import com.sap.mobi.R;
import com.sap.server.messages.RefreshMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A report narrowed by the server: input controls and prompts. */
@RunWith(RobolectricTestRunner.class)
// the geo map's activity runs in a local activity manager
@Config(shadows = {LocalActivityHost.Parent.class, LocalActivityHost.NoSdkSandbox.class})
public class ReportFilteringTest {

	/** The report part's input control, its values from the server, applied by the server. */
	@Test
	public void anInputControlFiltersTheReportPart() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		shadowOf(holder).clickMenuItem(R.id.report_part_filter);
		Webi.choose(holder, holder.getString(R.string.choose_values));
		Webi.waitUntil(() -> Webi.shownTexts(holder).contains("Tablet"));
		Webi.choose(holder, "Laptop");
		Webi.choose(holder, "Tablet");
		Webi.choose(holder, holder.getString(R.string.done));
		Webi.choose(holder, holder.getString(R.string.done));
		Webi.waitUntil(() -> !Webi.rows(holder).toString().contains("Phone"));
		assertEquals(Arrays.asList("Region|Product|Revenue|Units", "East|Laptop|103,000|68", "East|Tablet|22,400|32",
				"West|Laptop|39,000|26", "West|Tablet|17,600|25", "North|Laptop|72,000|48", "North|Tablet|9,800|14"),
				Webi.rows(holder));
	}

	/** A tap on a member in a table filters the tables that it is linked to (element linking). */
	@Test
	public void aTapFiltersTheLinkedTable() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Webi.find(holder.getWindow().getDecorView(), Spinner.class).setSelection(1);
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("Region|Revenue"));
		Webi.tap(holder, "West");
		// the filtering dialog holds the screen until the report is shown filtered
		Webi.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		holder.findViewById(R.id.next).performClick();
		Webi.frames(holder);
		Webi.waitUntil(() -> Webi.rows(holder).contains("Phone|27,500|55"));
		assertEquals(Arrays.asList("Product|Revenue|Units", "Phone|27,500|55", "Laptop|39,000|26", "Tablet|17,600|25"),
				Webi.rows(holder));
		// the table tapped in keeps all its members
		holder.findViewById(R.id.prev).performClick();
		Webi.frames(holder);
		assertEquals(4, Webi.rows(holder).size());
	}

	/** A refresh from a phone names a phone as its source, as the other messages do. */
	@Test
	public void aRefreshFromAPhoneNamesAPhone() throws Exception {
		String message = RefreshMessage.getRefreshMessage(null, "W2", null, RuntimeEnvironment.getApplication());
		assertTrue(message, message.contains("requestSrc=androidphone&"));
	}

	/** Refresh with prompts; the answers chosen from the prompt's values narrow the report. */
	@Test
	public void promptAnswersNarrowTheReport() throws Exception {
		MobiReportHolder holder = Webi.open("W2");
		shadowOf(holder).clickMenuItem(R.id.prompt_refresh_report);
		Webi.waitUntil(() -> Webi.shownTexts(holder).contains("Spain"));
		Webi.choose(holder, "France");
		Webi.choose(holder, "Spain");
		Webi.choose(holder, holder.getString(R.string.done));
		Webi.waitUntil(() -> !Webi.rows(holder).toString().contains("Germany"));
		assertEquals(Arrays.asList("Country|Department|Headcount", "France|Sales|14", "France|Support|9",
				"France|Research|21", "Spain|Sales|11", "Spain|Support|7"), Webi.rows(holder));
	}

	/** A document refreshed on open asks for its prompts when it is opened; the answers narrow it. */
	@Test
	public void aDocumentRefreshedOnOpenAsksForItsPrompts() throws Exception {
		MobiReportHolder holder = Webi.tap("W5");
		Webi.waitUntil(() -> Webi.shownTexts(holder).contains("Germany"));
		Webi.choose(holder, "Spain");
		Webi.choose(holder, holder.getString(R.string.done));
		Webi.waitUntil(() -> Webi.rows(holder).size() == 3);
		assertEquals(Arrays.asList("Customer|Country|Product|Amount", "Alba Foods|Spain|Laptop|3,000", "Bodega Sol|Spain|Phone|1,000"),
				Webi.rows(holder));
	}

	/** A report of more than one part (a table, a map) has a document-level control, which filters every part. */
	@Test
	public void aDocumentControlFiltersEveryPart() throws Exception {
		Webi.installMaps();
		MobiReportHolder holder = Webi.open("W4");
		// the menu as the action bar makes it
		Menu menu = ReflectionHelpers.callConstructor(Class.forName("com.android.internal.view.menu.MenuBuilder")
				.asSubclass(Menu.class), ClassParameter.from(Context.class, holder));
		holder.onCreateOptionsMenu(menu);
		holder.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.filter_report).isVisible());
		shadowOf(holder).clickMenuItem(R.id.filter_report);
		Webi.choose(holder, holder.getString(R.string.choose_values));
		Webi.waitUntil(() -> Webi.shownTexts(holder).contains("North"));
		Webi.choose(holder, "East");
		Webi.choose(holder, "North");
		Webi.choose(holder, holder.getString(R.string.done));
		Webi.choose(holder, holder.getString(R.string.done));
		Webi.waitUntil(() -> Webi.rows(holder).size() == 4);
		assertEquals(Arrays.asList("Store|Region|Latitude|Longitude|Revenue|Staff", "Harbour Street|East|42.3601|-71.0589|42,000|12",
				"Fifth Avenue|East|40.7128|-74.0060|61,000|18", "Loop|North|41.8781|-87.6298|72,000|21"), Webi.rows(holder));
		// the map: a point per store left
		holder.findViewById(R.id.next).performClick();
		Webi.frames(holder);
		Webi.waitUntil(() -> Webi.points(holder).size() == 3);
		assertEquals(3, Webi.points(holder).size());
	}
}
