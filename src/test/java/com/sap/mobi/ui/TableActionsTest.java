package com.sap.mobi.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.BIView;
import com.sap.mobi.utils.DnDListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;

/** The actions that a double tap on a table's header offers, applied in the table itself. */
@RunWith(RobolectricTestRunner.class)
public class TableActionsTest {

	@Test
	public void sortFilterAndHideColumns() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Webi.doubleTap(holder, "Revenue");
		Webi.choose(holder, holder.getString(R.string.sort_desc));
		assertEquals(Arrays.asList("East|Laptop|103,000|68", "North|Laptop|72,000|48", "West|Laptop|39,000|26"),
				Webi.rows(holder).subList(1, 4));
		// the filter list starts with every value chosen: a tap leaves one out
		Webi.doubleTap(holder, "Product");
		Webi.choose(holder, holder.getString(R.string.apply_filter));
		Webi.choose(holder, "Laptop");
		Webi.choose(holder, holder.getString(R.string.done));
		Webi.doubleTap(holder, "Units");
		Webi.choose(holder, holder.getString(R.string.hide) + " " + holder.getString(R.string.column));
		assertEquals(Arrays.asList("Region|Product|Revenue", "West|Phone|27,500", "East|Tablet|22,400",
				"East|Phone|18,500", "West|Tablet|17,600", "North|Phone|11,000", "North|Tablet|9,800"), Webi.rows(holder));
	}

	/** A frozen column's edge shows the theme's freeze shadow. */
	@Test
	public void aFrozenColumnShowsItsShadow() throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Webi.doubleTap(holder, "Region");
		Webi.choose(holder, holder.getString(R.string.freeze) + " " + holder.getString(R.string.column));
		View shadow = Webi.cell(holder, "Region").findViewById(BIView.RIGHT_BORDER_ID);
		assertEquals(0x40000000, ((GradientDrawable) shadow.getBackground()).getColor().getDefaultColor());
	}

	/** The table actions dialog: a column dragged by its handle moves in the table. */
	@Test
	public void reorderColumns() throws Exception {
		MobiReportHolder holder = moveColumn(2, columns -> columns.getChildAt(0).getTop() + 1f);
		assertEquals(Arrays.asList("Revenue|Region|Product|Units", "103,000|East|Laptop|68"), Webi.rows(holder).subList(0, 2));
	}

	/** A tap on a column's handle, a drop on its own row, leaves the columns as they are. */
	@Test
	public void tappingAHandleKeepsTheOrder() throws Exception {
		assertEquals("Region|Product|Revenue|Units", Webi.rows(moveColumn(0, null)).get(0));
	}

	/** A column let go on the divider between two rows lands in the row below it. */
	@Test
	public void aDropOnADividerTakesTheRowBelow() throws Exception {
		MobiReportHolder holder = moveColumn(0, columns -> (float) columns.getChildAt(1).getBottom());
		assertEquals("Product|Revenue|Region|Units", Webi.rows(holder).get(0));
	}

	/** A tree table: its members expand and collapse, and its sort is the server's. */
	@Test
	public void expandSortAndCollapseATree() throws Exception {
		MobiReportHolder holder = Webi.open("W3");
		Webi.tapIcon(holder, "Operations");
		Webi.waitUntil(() -> Webi.rows(holder).toString().contains("Facilities"));
		assertEquals(Arrays.asList("Division|Budget|Spent", "Operations|245,000|225,450", "Facilities|120,000|98,500",
				"Logistics|85,000|91,200", "Purchasing|40,000|35,750", "Technology|360,000|349,700",
				"Marketing|155,000|130,700"), Webi.rows(holder));
		Webi.doubleTap(holder, "Spent");
		Webi.choose(holder, holder.getString(R.string.sort_asc));
		Webi.waitUntil(() -> Webi.rows(holder).get(1).startsWith("Marketing"));
		assertEquals(Arrays.asList("Division|Budget|Spent", "Marketing|155,000|130,700", "Operations|245,000|225,450",
				"Purchasing|40,000|35,750", "Logistics|85,000|91,200", "Facilities|120,000|98,500",
				"Technology|360,000|349,700"), Webi.rows(holder));
		Webi.tapIcon(holder, "Operations");
		Webi.waitUntil(() -> !Webi.rows(holder).toString().contains("Facilities"));
		assertEquals(4, Webi.rows(holder).size());
	}

	/**
	 * Opens W1's table actions, drags the handle of the column list's row {@code from} to the y that
	 * {@code toY} gives (where it was pressed when null), and applies the new order.
	 */
	private static MobiReportHolder moveColumn(int from, Function<DnDListView, Float> toY) throws Exception {
		MobiReportHolder holder = Webi.open("W1");
		Webi.doubleTap(holder, "Region");
		Webi.choose(holder, holder.getString(R.string.table_actions));
		DnDListView columns = Webi.shown(holder, DnDListView.class);
		View row = columns.getChildAt(from);
		View handle = row.findViewById(R.id.hc_dnd_img);
		float x = handle.getLeft() + handle.getWidth() / 2f;
		float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
		float to = toY == null ? y : toY.apply(columns);
		long t = SystemClock.uptimeMillis();
		columns.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		columns.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to, 0));
		columns.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, to, 0));
		Webi.choose(holder, holder.getString(R.string.ok));
		return holder;
	}
}
