package com.sap.mobi.annotations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * A crop selection over the image of a CropView. cropRect is kept in bitmap coordinates; matrix
 * maps them to the view, and selectionRect is the result in view coordinates.
 * getTouchCoordinates answers with one of the edge flags below.
 */
class SelectView {

	enum ModifyType {
		None, Move, Grow
	}

	static final int GROW_NONE = 1;
	static final int GROW_LEFT_EDGE = 2;
	static final int GROW_RIGHT_EDGE = 4;
	static final int GROW_TOP_EDGE = 8;
	static final int GROW_BOTTOM_EDGE = 16;
	static final int MOVE = 32;

	/** How near (px) to an edge a touch must be to grab it. */
	private static final float HYSTERESIS = 20f;
	/** Smallest selection side, in view pixels. */
	private static final float MIN_SIZE = 25f;

	Matrix matrix;
	Rect selectionRect;
	RectF cropRect;
	private final RectF imageRect;
	private final View view;
	private ModifyType type = ModifyType.None;
	/** The image blurred, drawn outside the selection; null when no blur is chosen. */
	private Bitmap outsideBitmap;
	private final Paint framePaint = new Paint();
	private final Paint shadePaint = new Paint();

	SelectView(View view, Matrix matrix, Rect imageRect, RectF cropRect) {
		this.view = view;
		this.matrix = new Matrix(matrix);
		this.imageRect = new RectF(imageRect);
		this.cropRect = cropRect;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3f);
		framePaint.setAntiAlias(true);
		shadePaint.setColor(Color.argb(100, 0, 0, 0));
		selectionRect = computeLayout();
	}

	void setType(ModifyType type) {
		if (this.type != type) {
			this.type = type;
			view.invalidate();
		}
	}

	void setOutsideBitmap(Bitmap bitmap) {
		outsideBitmap = bitmap;
		view.invalidate();
	}

	/**
	 * Recomputes the selection on the screen from the matrix and redraws it.
	 */
	void invalidate() {
		selectionRect = computeLayout();
		view.invalidate();
	}

	private Rect computeLayout() {
		RectF r = new RectF(cropRect);
		matrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	/**
	 * Which part of the selection (x, y) lies on: the OR of the edges within reach, MOVE inside it,
	 * GROW_NONE outside it.
	 */
	int getTouchCoordinates(float x, float y) {
		Rect r = computeLayout();
		boolean verticalCheck = (y >= r.top - HYSTERESIS) && (y < r.bottom + HYSTERESIS);
		boolean horizontalCheck = (x >= r.left - HYSTERESIS) && (x < r.right + HYSTERESIS);
		int edge = 0;
		if (verticalCheck && Math.abs(r.left - x) < HYSTERESIS) {
			edge |= GROW_LEFT_EDGE;
		}
		if (verticalCheck && Math.abs(r.right - x) < HYSTERESIS) {
			edge |= GROW_RIGHT_EDGE;
		}
		if (horizontalCheck && Math.abs(r.top - y) < HYSTERESIS) {
			edge |= GROW_TOP_EDGE;
		}
		if (horizontalCheck && Math.abs(r.bottom - y) < HYSTERESIS) {
			edge |= GROW_BOTTOM_EDGE;
		}
		if (edge == 0) {
			edge = r.contains((int) x, (int) y) ? MOVE : GROW_NONE;
		}
		return edge;
	}

	/**
	 * Moves (edge MOVE) or grows the selection by a distance on the screen, kept inside the image.
	 */
	void handleMotion(int edge, float dx, float dy) {
		Rect r = computeLayout();
		if (r.width() == 0 || r.height() == 0) {
			return;
		}
		// screen pixels to bitmap pixels
		float xScale = cropRect.width() / r.width();
		float yScale = cropRect.height() / r.height();
		dx *= xScale;
		dy *= yScale;
		if (edge == MOVE) {
			float moveX = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
			float moveY = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
			cropRect.offset(moveX, moveY);
		} else {
			float minWidth = MIN_SIZE * xScale;
			float minHeight = MIN_SIZE * yScale;
			if ((edge & GROW_LEFT_EDGE) != 0) {
				cropRect.left = Math.max(imageRect.left, Math.min(cropRect.left + dx, cropRect.right - minWidth));
			}
			if ((edge & GROW_RIGHT_EDGE) != 0) {
				cropRect.right = Math.min(imageRect.right, Math.max(cropRect.right + dx, cropRect.left + minWidth));
			}
			if ((edge & GROW_TOP_EDGE) != 0) {
				cropRect.top = Math.max(imageRect.top, Math.min(cropRect.top + dy, cropRect.bottom - minHeight));
			}
			if ((edge & GROW_BOTTOM_EDGE) != 0) {
				cropRect.bottom = Math.min(imageRect.bottom, Math.max(cropRect.bottom + dy, cropRect.top + minHeight));
			}
		}
		invalidate();
	}

	/**
	 * Draws the image outside the selection shaded (and blurred when chosen), then the frame: white
	 * at rest, orange while it is moved or resized.
	 */
	void drawSelection(Canvas canvas) {
		Rect r = selectionRect;
		canvas.save();
		canvas.clipOutRect(r);
		if (outsideBitmap != null) {
			canvas.drawBitmap(outsideBitmap, matrix, null);
		}
		canvas.drawPaint(shadePaint);
		canvas.restore();
		framePaint.setColor(type == ModifyType.None ? Color.WHITE : Color.rgb(255, 140, 0));
		canvas.drawRect(r, framePaint);
	}
}
