package com.sap.mobi.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fits its bitmap into the view (base matrix) and lets subclasses pan it on top of
 * that (pan matrix). The image matrix is always base followed by pan.
 */
class CustomImageView extends ImageView {

	/** The bitmap shown, or null before one is set. */
	protected Bitmap displayedBitmap;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix panMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] values = new float[9];

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		displayedBitmap = bitmap;
		fitBitmap();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitBitmap();
	}

	/**
	 * Base matrix: the whole bitmap, scaled down (never up) to fit the view and centred.
	 */
	private void fitBitmap() {
		if (displayedBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float w = displayedBitmap.getWidth();
		float h = displayedBitmap.getHeight();
		float scale = Math.min(1f, Math.min(getWidth() / w, getHeight() / h));
		baseMatrix.reset();
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
		setImageMatrix(getDisplayMatrix());
	}

	private Matrix getDisplayMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(panMatrix);
		return displayMatrix;
	}

	/**
	 * Zoom of the pan matrix: 1 while the image is shown at its fitted size.
	 */
	protected float getScale() {
		panMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Moves the image by the given screen distance.
	 */
	protected void translate(float deltaX, float deltaY) {
		panMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getDisplayMatrix());
	}

	/**
	 * Pans the image and redraws it.
	 */
	protected void panBy(float deltaX, float deltaY) {
		translate(deltaX, deltaY);
		invalidate();
	}

	/**
	 * Brings the image back into view along the given axes: an image smaller than the view is
	 * centred, a larger one is moved so that no gap shows at its edges.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		if (displayedBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, displayedBitmap.getWidth(), displayedBitmap.getHeight());
		getDisplayMatrix().mapRect(rect);
		float deltaX = 0;
		float deltaY = 0;
		if (vertical) {
			deltaY = centerDelta(rect.top, rect.bottom, getHeight());
		}
		if (horizontal) {
			deltaX = centerDelta(rect.left, rect.right, getWidth());
		}
		if (deltaX != 0 || deltaY != 0) {
			panBy(deltaX, deltaY);
		}
	}

	private static float centerDelta(float start, float end, int viewSize) {
		float size = end - start;
		if (size < viewSize) {
			return (viewSize - size) / 2f - start;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}
}
