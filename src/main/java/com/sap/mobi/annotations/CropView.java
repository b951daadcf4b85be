/*
 * A zoomable image view that draws a list of selection rectangles over its bitmap and lets a touch
 * drag or resize one of them. Image pans are mirrored into each selection's matrix, and each
 * layout copies the image matrix into them, so they stay aligned with the bitmap. A touch-down
 * picks the active selection and moves feed it deltas. The view then pans to keep that selection
 * inside its edges and recenters.
 */
package com.sap.mobi.annotations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Custom CropView Class
 * 
 */
class CropView extends CustomImageView {
	/**
	 * onDraw paints later entries over earlier ones, while the touch-down hit test gives earlier
	 * entries priority.
	 */
	ArrayList<SelectView> selectViews = new ArrayList<SelectView>();
	float lastTouchX;
	float lastTouchY;
	int activeEdge;
	SelectView activeSelectView = null;
	/**
	 * Cleared on every touch-down and set on any move that has an active selection.
	 */
	private boolean isCroppingRectResized = false;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void translate(float deltaX, float deltaY) {
		super.translate(deltaX, deltaY);
		for (int i = 0; i < selectViews.size(); i++) {
			SelectView cropRegion = selectViews.get(i);
			cropRegion.matrix.postTranslate(deltaX, deltaY);
			cropRegion.invalidate();
		}
	}

	/**
	 * Pans by how far the selection sticks out past this view's edges. The opposite edge is
	 * checked only when the left or top edge is inside. Example: rect left -30 with view left 0
	 * gives xDelta 30; with left inside, rect right 520 against view right 500 gives -20.
	 */
	protected void keepInBounds(SelectView cropRegion) {
		Rect cropRect = cropRegion.selectionRect;

		int xDelta = Math.max(0, this.getLeft() - cropRect.left);
		xDelta = (xDelta != 0) ? xDelta : Math.min(0, this.getRight() - cropRect.right);

		int yDelta = Math.max(0, this.getTop() - cropRect.top);
		yDelta = (yDelta != 0) ? yDelta : Math.min(0, this.getBottom() - cropRect.bottom);

		if (xDelta != 0 || yDelta != 0) {

			panBy(xDelta, yDelta);

		}
	}

	/**
	 * Adds a selection view and redraws the image.
	 */
	public void addtoSelectViews(SelectView cropRegion) {
		// Inserting at the current size appends, so the new selection is painted on top but
		// hit-tested last.
		int currentIndex = selectViews.size();
		selectViews.add(currentIndex, cropRegion);
		invalidate(); // redraw the image
	}

	/**
	 * Returns whether the crop rect was resized during the current gesture.
	 */
	public boolean isCroppingRectResized() {
		return isCroppingRectResized;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < selectViews.size(); i++) {
			SelectView cropRegion = selectViews.get(i);
			cropRegion.drawSelection(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (displayedBitmap == null)
			return;

		// Each layout with a bitmap resets every selection to the image matrix, so they map
		// coordinates the same way the bitmap does.
		for (SelectView cropRegion : selectViews) {
			cropRegion.matrix.set(getImageMatrix());
			cropRegion.invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int edge;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isCroppingRectResized = false;
			// The first selection whose hit test is not 1 wins; the inner break leaves only the
			// loop.
			for (int i = 0; i < selectViews.size(); i++) {
				SelectView cropRegion = selectViews.get(i);
				edge = cropRegion.getTouchCoordinates(event.getX(), event.getY());
				// 1 means the touch did not hit this selection, 32 means a move
				if (edge != 1) {
					activeEdge = edge;
					activeSelectView = cropRegion;
					lastTouchX = event.getX();
					lastTouchY = event.getY();
					activeSelectView.setType((edge == 32) ? SelectView.ModifyType.Move : SelectView.ModifyType.Grow);
					break;
				}
			}

			break;
		case MotionEvent.ACTION_UP:
			if (activeSelectView != null) {
				activeSelectView.setType(SelectView.ModifyType.None);
			}
			activeSelectView = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (activeSelectView != null) {
				this.isCroppingRectResized = true;
				// The deltas are measured from the previous event, not from the gesture start, so
				// the last position is updated right after.
				activeSelectView.handleMotion(activeEdge, event.getX() - lastTouchX, event.getY() - lastTouchY);
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				keepInBounds(activeSelectView);
				CropEditorActivity.getBlurSeekbar().setProgress(0);
			}

			break;

		}
		// This runs for every event, with or without an active selection: a lift always recenters,
		// but a move recenters only at a scale of exactly 1.0.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			center(true, true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (getScale() == 1.0f)
				center(true, true);
			break;
		}
		return true;
	}

	/**
	 * Sets the crop rect resized flag.
	 */
	public void setCroppingRectResized(boolean isCroppingRectResized) {
		this.isCroppingRectResized = isCroppingRectResized;
	}
}
