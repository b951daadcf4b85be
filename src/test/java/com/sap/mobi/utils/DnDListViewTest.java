/*
 * Checks that dragging a row of the column list by its handle reorders the adapter. setUp fills a
 * HeaderCellAdapter with cells whose column indexes are 0, 1 and 2, wires a drop listener that
 * reinserts the dragged cell at the drop row, and lays the list out so its rows have positions.
 * dragHandle replays one down, move and up gesture from a row's handle to another row's middle,
 * then lays out again. order() reads the adapter back as a string of column indexes, so "120"
 * means column 0 now sits last.
 */
package com.sap.mobi.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.HeaderCellAdapter;
import com.sap.mobi.data.model.Cell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The column list of the table options dialog: dragging a row by its handle moves the column.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DnDListViewTest {

	private DnDListView list;
	private HeaderCellAdapter adapter;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so its content view can be
		// set and searched at once.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.table_hdr_layout);
		list = (DnDListView) activity.findViewById(android.R.id.list);
		adapter = new HeaderCellAdapter(activity);
		// Each cell gets column index i, which order() later reads back digit by digit.
		for (int i = 0; i < 3; i++) {
			Cell cell = new Cell();
			cell.setColIndex(i);
			cell.setText("col" + i);
			adapter.addCell(cell);
		}
		list.setAdapter(adapter);
		// the dialog's drop: move the dragged column to the drop row
		list.setDropListener(new DnDListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// getItem(from) is read before insertCell runs, so the cell moved is the one under
				// the drag start.
				adapter.insertCell(adapter.getItem(from), to);
			}
		});
		// Until a measure and layout pass has run, the list has no child rows, so getChildAt in
		// dragHandle would find nothing.
		layout();
	}

	private void layout() {
		// Exact specs fix the list at 480 by 800 whatever its parent asks for.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** Drags from the handle of the given row to the middle of another row. */
	private void dragHandle(int fromRow, int toRow) {
		View row = list.getChildAt(fromRow);
		View handle = row.findViewById(R.id.hc_dnd_img);
		float x = handle.getLeft() + handle.getWidth() / 2f;
		// The handle's top is relative to its row, so the row's top is added to reach list
		// coordinates. The x uses the handle's left alone, which matches the list only while the
		// row starts at the list's left edge.
		float y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
		View target = list.getChildAt(toRow);
		float toY = target.getTop() + target.getHeight() / 2f;
		// All three events share the down time t, so the list reads them as one gesture, with
		// event times 10 ms apart.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, toY, 0));
		// Lays the rows out again so they follow the adapter's new order before the next drag or
		// check.
		layout();
	}

	private String order() {
		StringBuilder s = new StringBuilder();
		// One digit per cell keeps the string readable only while there are fewer than ten
		// columns.
		for (int i = 0; i < adapter.getCount(); i++) {
			s.append(adapter.getItem(i).getColIndex());
		}
		return s.toString();
	}

	@Test
	public void draggingARowByItsHandleMovesTheColumn() {
		dragHandle(0, 2);
		assertEquals("120", order());
		// Dragging the last row back to the top restores the starting order.
		dragHandle(2, 0);
		assertEquals("012", order());
	}

	@Test
	public void aFrozenColumnCannotBeDragged() {
		adapter.addFreezeCell(0);
		// Notifies the adapter and lays the list out again so the rows reflect the frozen column
		// before the drag. The same drag as in the first test must then leave the order at 012.
		adapter.notifyDataSetChanged();
		layout();
		dragHandle(0, 2);
		assertEquals("012", order());
	}
}
