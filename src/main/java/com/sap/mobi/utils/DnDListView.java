package com.sap.mobi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.HeaderCellAdapter;

/**
 * List whose rows are reordered by dragging their handle (hc_dnd_img). Only a visible handle
 * tagged HeaderCellAdapter.unFreezed starts a drag. While dragging, a picture of the row follows
 * the finger and the row itself is hidden; on release the DropListener gets the old and the new
 * position and moves the item.
 */
public class DnDListView extends ListView {

	/**
	 * Moves the item at from so that it ends up at to.
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private int dragPosition = INVALID_POSITION;
	private View draggedRow;
	private Bitmap dragBitmap;
	/** Distance from the row's top to the finger when the drag started. */
	private int dragOffsetY;
	private int dragY;
	private final Paint dragPaint = new Paint();

	public DnDListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the floating row is drawn half transparent over the list
		dragPaint.setAlpha(160);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
				return true;
			}
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragY = (int) ev.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			int from = dragPosition;
			// the dragged row is shown again first, so that a drop on its own slot finds it
			stopDrag();
			int to = targetPosition((int) ev.getY());
			if (dropListener != null && to != INVALID_POSITION) {
				dropListener.drop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	/**
	 * Starts a drag when the point lies on a draggable row's handle.
	 */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.hc_dnd_img);
		if (handle == null || handle.getVisibility() != View.VISIBLE
				|| !HeaderCellAdapter.unFreezed.equals(handle.getTag())) {
			return false;
		}
		Rect hit = new Rect();
		handle.getHitRect(hit);
		if (!hit.contains(x - row.getLeft(), y - row.getTop())) {
			return false;
		}
		dragBitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()),
				Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(dragBitmap));
		dragPosition = position;
		dragOffsetY = y - row.getTop();
		dragY = y;
		draggedRow = row;
		draggedRow.setVisibility(View.INVISIBLE);
		invalidate();
		return true;
	}

	/**
	 * The row under y; above the first row gives 0, between two rows the lower one and below the last row the
	 * last position.
	 */
	private int targetPosition(int y) {
		int count = getCount();
		if (count == 0) {
			return INVALID_POSITION;
		}
		int position = pointToPosition(getWidth() / 2, y);
		if (position != INVALID_POSITION) {
			return position;
		}
		View first = getChildAt(0);
		if (first != null && y < first.getTop()) {
			return getFirstVisiblePosition();
		}
		// on the divider between two rows: the row below it
		for (int i = 0; i < getChildCount(); i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return Math.min(count - 1, getLastVisiblePosition());
	}

	private void stopDrag() {
		if (draggedRow != null) {
			draggedRow.setVisibility(View.VISIBLE);
		}
		draggedRow = null;
		dragPosition = INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, 0, dragY - dragOffsetY, dragPaint);
		}
	}
}
