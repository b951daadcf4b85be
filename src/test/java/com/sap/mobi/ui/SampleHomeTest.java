package com.sap.mobi.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.BIView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home screen without a connection: the bundled sample documents. */
@RunWith(RobolectricTestRunner.class)
public class SampleHomeTest {

	/** The sample home on a tablet: grid to list, then grouped by title, then in descending order. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void samplesSwitchToTheListAndRegroupByTitleDescending() {
		HomeActionBarActivity home = Home.sample();
		assertNull("grid cells", home.findViewById(R.id.tvauthor));
		home.findViewById(R.id.grid_list_icon).performClick();
		HomeActionBarActivity tablet = home;
		Home.waitFor("list rows", () -> tablet.findViewById(R.id.tvauthor) != null);

		Home.sortBy(home, "Title");
		home = Home.open(Home.started(HomeActionBarActivity.class));
		List<String> rows = Home.rows(home);
		assertEquals(Arrays.asList("P", "Product margins", "R", "Regional revenue", "S", "Sales overview"),
				rows.subList(0, 6));

		Home.sortBy(home, "Descending");
		home = Home.open(Home.started(HomeActionBarActivity.class));
		assertEquals(Arrays.asList("S", "Sustainability", "Store performance", "Sales overview", "R"),
				Home.rows(home).subList(0, 5));
	}

	/** A sample report opens in the report viewer without a connection and shows its table. */
	@Test
	public void aSampleReportOpensWithoutAConnection() {
		HomeActionBarActivity home = Home.sample();
		Home.row(home, "Sales overview").performClick();
		Intent open = Home.started(MobiReportHolder.class);
		assertTrue(open.getBooleanExtra("isSampleDocIdSelected", false));

		MobiReportHolder viewer = Robolectric.buildActivity(MobiReportHolder.class, open).setup().get();
		Home.waitFor("the sample's report", () -> {
			return Home.texts(viewer.getWindow().getDecorView()).contains("Report 1");
		});
		assertEquals(Arrays.asList("Year|Revenue|Margin", "2011|1,200|310", "2012|1,350|355", "2013|1,480|402"),
				Webi.rows(viewer));
		// readable: each cell's text on a fill of another colour, the header's set apart from the rows'
		int header = fill(Webi.cell(viewer, "Year"));
		int row = fill(Webi.cell(viewer, "2011"));
		assertNotEquals(text(Webi.cell(viewer, "Year")), header);
		assertNotEquals(text(Webi.cell(viewer, "2011")), row);
		assertNotEquals(header, row);
	}

	/** The colour drawn behind a cell's text: its style's fill where one is drawn, else the cell's. */
	private static int fill(BIView cell) {
		Drawable fill = cell.getImageView() != null && cell.getImageView().getBackground() != null
				? cell.getImageView().getBackground() : cell.getBackground();
		return ReflectionHelpers.getField(fill, "mFillColor");
	}

	private static int text(BIView cell) {
		return ((TextView) cell.findViewById(BIView.CONTENTVIEW_ID)).getCurrentTextColor();
	}
}
