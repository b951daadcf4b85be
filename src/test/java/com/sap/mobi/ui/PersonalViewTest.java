package com.sap.mobi.ui;

import com.sap.mobi.R;
import com.sap.mobi.ServerLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A personal view keeps a report as the user left it, and opens from the home screen's personal views. */
@RunWith(RobolectricTestRunner.class)
public class PersonalViewTest {

	@Test
	public void aPersonalViewOpensAsItWasSaved() throws Exception {
		HomeActionBarActivity home = saveViewDrilledTo("West");
		MobiReportHolder view = Webi.openFrom(home, "W1_PersonalView_.*");
		assertEquals(Arrays.asList("City|Product|Revenue|Units", "Seattle|Phone|15,500|31", "Seattle|Laptop|39,000|26",
				"San Diego|Tablet|17,600|25", "San Diego|Phone|12,000|24"), Webi.rows(view));
	}

	/** The update downloads the view's document again and replays the view's operations on it. */
	@Test
	public void anUpdatedPersonalViewDownloadsItsDocumentAgain() throws Exception {
		HomeActionBarActivity home = saveViewDrilledTo("North");
		Home.quickAction(home, Home.rows(home).get(1), home.getString(R.string.update));
		Home.waitFor("the update", () -> home.getSupportFragmentManager().findFragmentByTag("DocUpdate") == null);
		assertFalse(ServerLogin.dialogTexts().toString(),
				ServerLogin.dialogTexts().contains(home.getString(R.string.download_failed)));
		MobiReportHolder view = Webi.openFrom(home, "W1_PersonalView_.*");
		assertEquals(Arrays.asList("City|Product|Revenue|Units", "Chicago|Laptop|45,000|30", "Chicago|Tablet|9,800|14",
				"Detroit|Phone|11,000|22", "Detroit|Laptop|27,000|18"), Webi.rows(view));
	}

	/** W1 drilled to a region's cities, saved as a personal view; the home's personal views then shown. */
	private static HomeActionBarActivity saveViewDrilledTo(String region) throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Webi.tap(holder, region);
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("City"));
		shadowOf(holder).clickMenuItem(R.id.personal_view_create);
		Webi.choose(holder, holder.getString(R.string.save_cmd));
		holder.onBackPressed();

		HomeActionBarActivity home = Robolectric.buildActivity(HomeActionBarActivity.class).setup().get();
		home.findViewById(R.id.personalview_header).performClick();
		return home;
	}
}
