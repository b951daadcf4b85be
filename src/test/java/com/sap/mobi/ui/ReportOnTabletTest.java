package com.sap.mobi.ui;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.FreeCellView;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.data.model.FreeCell;
import com.sap.mobi.data.model.Report;
import com.sap.mobi.data.model.StyleDefinition;
import com.sap.mobi.layout.ReportPartBound;
import com.sap.mobi.layout.ScreenParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A report of a mobile-designed category on a tablet: its parts laid out together on a page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ReportOnTabletTest {

	/** A report part's action button shows it alone, full screen; back shows the page again. */
	@Test
	public void aReportPartGoesFullScreen() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Webi.find(holder.getWindow().getDecorView(), Spinner.class).setSelection(1);
		Webi.waitUntil(() -> Webi.rows(holder).get(0).startsWith("Region|Revenue"));
		View pager = holder.findViewById(R.id.mobi_report_pager);
		assertEquals(2, Webi.all(pager, TableView.class).size());
		long t = SystemClock.uptimeMillis();
		Webi.find(pager, ImageView.class).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Webi.frames(holder);
		assertEquals(1, Webi.all(pager, TableView.class).size());
		assertEquals(View.GONE, holder.findViewById(R.id.mobi_report_holder_pager_footer).getVisibility());
		holder.onBackPressed();
		Webi.frames(holder);
		assertEquals(2, Webi.all(pager, TableView.class).size());
	}

	/** On a right-to-left device a section's free cell sits at the mirror of its place, on the page. */
	@Test
	@Config(qualifiers = "ar-xlarge-land")
	public void aSectionFreeCellIsMirroredOnARightToLeftDevice() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		StyleDefinition style = new StyleDefinition();
		style.setColor("ffffff");
		style.setTxtColor("333333");
		Report report = new Report("W2");
		report.addStyleDefinition(style);
		FreeCell cell = new FreeCell();
		cell.setName("France");
		ReportPartBound bound = new ReportPartBound();
		bound.setCurXLandscape(0.25f);
		bound.setCurWidthLandscape(0.5f);
		TextView view = new FreeCellView(cell, bound, activity, report, true, 0, null).styleFreeCell(true, false);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width - width / 4 - width / 2 + 5, view.getX(), 0);
	}

	/** So does a report part that the page cannot show, in the frame that says so. */
	@Test
	@Config(qualifiers = "ar-xlarge-land")
	public void aPartNotShownIsMirroredOnARightToLeftDevice() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		ScreenParam place = new ScreenParam(0.25f, 0, 0.5f, 0.5f);
		View part = holder.getMobiReportHolderAdapter().getNotSupportedView(place, place, false, 1, 0);
		int width = holder.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width - width / 4 - width / 2, part.getX(), 0);
	}
}
