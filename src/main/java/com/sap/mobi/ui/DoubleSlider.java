package com.sap.mobi.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sap.mobi.R;

import java.math.BigDecimal;

/**
 * A slider with two thumbs for selecting a range between an absolute minimum and an absolute maximum value.
 * 
 * @param <T>
 */
public class DoubleSlider <T extends Number> extends ImageView {

	/**
	 * Identifies which thumb a touch grabbed; a null pressedThumb means the touch hit neither.
	 */
	private enum Thumb {
		MIN, MAX
	};

	/**
	 * Set on ACTION_DOWN by evalPressedThumb and read by normalizedToValue to pick which
	 * normalized field receives the snapped position. After an overlapping touch, at most one
	 * stays true.
	 */
	boolean minThumbInRange, maxThumbInRange;

	private enum NumberType {
		LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

		/**
		 * Any other Number type, such as BigInteger, throws IllegalArgumentException. A null value
		 * reaches getClass() and throws NullPointerException.
		 */
		public static <E extends Number> NumberType fromNumber(E value) {
			if (value instanceof Long) {
				return LONG;
			} else if (value instanceof Double) {
				return DOUBLE;
			} else if (value instanceof Integer) {
				return INTEGER;
			} else if (value instanceof Float) {
				return FLOAT;
			} else if (value instanceof Short) {
				return SHORT;
			} else if (value instanceof Byte) {
				return BYTE;
			} else if (value instanceof BigDecimal) {
				return BIG_DECIMAL;
			}
			throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
		}
		@SuppressWarnings("unchecked")
		public Number toNumber(double value) {
			switch (this) {
			case LONG:
				return new Long((long) value);
			case DOUBLE:
				return new Double(value);
			case INTEGER:
				return new Integer((int) value);
			case FLOAT:
				return new Float(value);
			case SHORT:
				return new Short((short) value);
			case BYTE:
				return new Byte((byte) value);
			case BIG_DECIMAL:
				return new BigDecimal(value);
			}
			throw new InstantiationError("can't convert " + this + " to a Number object");
		}
	}

	/**
	 * A callback listener.
	 *
	 * @param <T>
	 */
	public static interface OnDoubleSeekBarChangeListener <T> {
		void SeekBarValuesChanged(T minValue, T maxValue);
	}

	private final Paint paint = new Paint();
	private final Bitmap thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_slider_normal_mdpi);
	private final Bitmap thumbPressedImage = BitmapFactory.decodeResource(getResources(),
			R.drawable.ic_slider_normal_mdpi_pressed);
	private final float thumbWidth = thumbImage.getWidth();
	private final float thumbHalfWidth = 0.5f * thumbWidth;
	private final float thumbHalfHeight = 0.5f * thumbImage.getHeight();
	private final float lineHeight = 0.5f * thumbHalfHeight;
	// padding is a value such that the thumbs outer bounds are
	// always inside our clip rect
	private final float padding = thumbHalfWidth;
	/**
	 * Both positions stay within 0..1, and the setters keep min <= max.
	 */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	private Thumb pressedThumb = null;
	private boolean notifyWhileDragging = false;
	private boolean notifyWhileDraggingRight=false;
	private final T absoluteMinValue, absoluteMaxValue;
	private final double absoluteMinValuePrim, absoluteMaxValuePrim; 
	private final NumberType numberType;
	private OnDoubleSeekBarChangeListener<T> listener;
	private T interval;
	/**
	 * These record the last position a getter saw so the drag direction can be detected. They
	 * start at 0 and 1 to match the initial normalized values.
	 */
	private double previousMaxValueSelected;
	private double previousMinValueSelected;
	
	public DoubleSlider(T absoluteMinValue,T absoluteMaxValue,T interval, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		absoluteMinValuePrim = absoluteMinValue.doubleValue();
		absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
		// Every value handed back is built with the type of absoluteMinValue, so max and interval
		// should use the same type.
		numberType = NumberType.fromNumber(absoluteMinValue);
		this.interval=interval;
		previousMaxValueSelected=1;
		previousMinValueSelected=0;
		this.setFocusable(true); 
		this.setFocusableInTouchMode(true); 
	}

	private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
		canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage, screenCoord - thumbHalfWidth,
				(float) getHeight() * 0.5f - thumbHalfHeight, paint);
	}

	/**
	 * When both thumbs are within reach, a touch on the right half grabs MIN and one on the left
	 * half grabs MAX. This picks the thumb that still has room to move away from the other. The
	 * other flag is cleared so only the grabbed thumb gets snapped.
	 */
	private Thumb evalPressedThumb(float touchX) {
		Thumb result = null;
		minThumbInRange = isInThumbRange(touchX, normalizedMinValue);
		maxThumbInRange = isInThumbRange(touchX, normalizedMaxValue);
		if (minThumbInRange && maxThumbInRange) {
			float screenCoord = touchX / (float) getWidth();
			if (screenCoord > 0.5f) {
				maxThumbInRange = false;
				result = Thumb.MIN;
			} else {
				minThumbInRange = false;
				result = Thumb.MAX;
			}
		} else if (minThumbInRange) {
			result = Thumb.MIN;
		} else if (maxThumbInRange) {
			result = Thumb.MAX;
		}
		return result;
	}

	private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
		// The hit area is one thumb width wide, centred on the thumb.
		return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbHalfWidth;
	}

	// converts normalized value to screen space
	private float normalizedToScreen(double normalizedCoord) {
		// Example: width 300 and thumb width 40 give padding 20, so 0.5 maps to 20 + 0.5 * 260 =
		// 150.
		return (float) (padding + normalizedCoord * ((float) getWidth() - padding * 2));
	}

	/*
	 * Converts screen space x-coordinates into normalized values
	 */
	private double screenToNormalized(float screenCoord) {
		int width = getWidth();
		// Before layout the width can be 0, which would give a zero or negative divisor.
		if (width <= 2 * padding) {
			return 0d;
		} else {
			double result = (screenCoord - padding) / ((float) width - 2 * padding);
			return Math.min(1d, Math.max(0d, result));
		}
	}

	// snaps the value of the thumb being dragged to the interval grid
	private T normalizedToValue(double normalized, Thumb thumb) {
		// Example: min 0, max 100, interval 10 and normalized 0.37 give v = 37. Then extra = 37 /
		// 10 + 1 = 4.7, which snaps to 40 when moving right and 30 when moving left. A value
		// already on the grid, such as 30 (extra 4.0), is left as is.
		Double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
		Double d = v;
		if(interval!=null)
		{
			Double intPrim= Double.valueOf(interval.toString());
			double extra=(d.doubleValue()-absoluteMinValuePrim)/intPrim + 1;
			boolean hasExtra=extra - (int) extra != 0;
			
			// An off-grid value of a thumb that is not being dragged is returned unsnapped.
			if(hasExtra){
				
				
				// The snapped position is written back into the normalized field, so the thumb is
				// redrawn on the grid.
				if (minThumbInRange && thumb == Thumb.MIN) {
					if (notifyWhileDraggingRight)
						d =absoluteMinValuePrim+intPrim * ((int) extra);
					else
						d =absoluteMinValuePrim+intPrim * ((int) extra - 1);
					// Rounding up can pass the maximum when the range is not a multiple of the
					// interval. For example, max 95 with interval 10 turns 93 into 100, which is
					// clamped to 95.
					if (d > absoluteMaxValuePrim)
						d = absoluteMaxValuePrim;
					if (d < absoluteMinValuePrim)
						d =absoluteMinValuePrim;
					if (d > absoluteMinValuePrim + normalizedMaxValue * (absoluteMaxValuePrim - absoluteMinValuePrim))
						d = absoluteMinValuePrim + normalizedMaxValue * (absoluteMaxValuePrim - absoluteMinValuePrim);
					double temp = d.doubleValue();
					normalizedMinValue = (temp - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
		
				} else if (maxThumbInRange && thumb == Thumb.MAX) {
					if (notifyWhileDraggingRight)
						d =absoluteMinValuePrim+ intPrim *((int) extra);
					else
						d =absoluteMinValuePrim+ intPrim * ((int) extra - 1);
					if (d > absoluteMaxValuePrim)
						d = absoluteMaxValuePrim;
					if (d < absoluteMinValuePrim)
						d = absoluteMinValuePrim;
					double temp = d.doubleValue();
					normalizedMaxValue = (temp - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
		
				} else
					return (T) numberType.toNumber(d);
				return (T) numberType.toNumber(d);
			}
		}
		
		return (T) numberType.toNumber(d);
	}

	/**
	 * Returns the normalized value from a give Number value.
	 */
	@SuppressWarnings("unchecked")
	private double valueToNormalized(T value) {
		if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
			// prevent division by zero, simply return 0.
			return 0d;
		}
		return (value.doubleValue() - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim);
	}

	/**
	 * Returns the absolute maximum value of the range that has been set at
	 * construction time.
	 * 
	 * @return The absolute maximum value of the range.
	 */
	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	/**
	 * Returns the absolute minimum value of the range that has been set at
	 * construction time.
	 * 
	 * @return The absolute minimum value of the range.
	 */
	public T getAbsoluteMinValue() {
		return absoluteMinValue;
	}

	/**
	 * Returns the currently selected max value.
	 * 
	 * @return The currently selected max value.
	 */
	public T getSelectedMaxValue() {
		// Each call records the current position and sets the rounding direction used by
		// normalizedToValue. A second call without movement therefore sees no rightward move and
		// rounds down. At 0 the absolute minimum is returned directly, and at 1 with no change the
		// absolute maximum.
		if(normalizedMaxValue==0){
			previousMaxValueSelected=normalizedMaxValue;
			return absoluteMinValue;
		}
		if(normalizedMaxValue==previousMaxValueSelected && normalizedMaxValue==1){
			previousMaxValueSelected=normalizedMaxValue;
			return absoluteMaxValue;
		}
		if(normalizedMaxValue>previousMaxValueSelected) notifyWhileDraggingRight=true;
		else notifyWhileDraggingRight=false;
		previousMaxValueSelected=normalizedMaxValue;
		return normalizedToValue(normalizedMaxValue, Thumb.MAX);
	}

	/**
	 * Returns the currently selected min value.
	 * 
	 * @return The currently selected min value.
	 */
	public T getSelectedMinValue() {
		// At 1 the absolute maximum is returned directly, without snapping.
		if(normalizedMinValue==1){
			previousMinValueSelected=normalizedMinValue;
			return absoluteMaxValue;
		}
		if(normalizedMinValue>previousMinValueSelected) notifyWhileDraggingRight=true;
		else notifyWhileDraggingRight=false;
		previousMinValueSelected=normalizedMinValue;
		return normalizedToValue(normalizedMinValue, Thumb.MIN);
	}

	/**
	 * Returns true if the listener is notified during threshold dragging.
	 * 
	 * @return True if the listener should be notified during threshold
	 *         dragging.
	 */
	public boolean isNotifyWhileDragging() {
		return notifyWhileDragging;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw seek bar background line
		final RectF rect = new RectF(padding, 0.5f * (getHeight() - lineHeight), getWidth() - padding, 0.5f
				* (getHeight() + lineHeight));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		// Drawn from padding to width minus padding so the thumbs at both ends stay inside the
		// view.
		canvas.drawRoundRect(rect, 4f, 4f, paint);

		// draw seek bar active range line
		rect.left = normalizedToScreen(normalizedMinValue);
		rect.right = normalizedToScreen(normalizedMaxValue);
		paint.setColor(Color.rgb(255, 165, 0));
		paint.setColor(Color.rgb(0, 190, 0));
		canvas.drawRoundRect(rect, 4f, 4f, paint);

		// draw minimum thumb - if in "touched" state, draw the "pressed" image
		drawThumb(normalizedToScreen(normalizedMinValue), Thumb.MIN.equals(pressedThumb), canvas);
		// draw maximum thumb
		drawThumb(normalizedToScreen(normalizedMaxValue), Thumb.MAX.equals(pressedThumb), canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// height never exceeds the thumb image height
		int minw = 200;
		int desiredWidth = View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED ? minw
				: View.MeasureSpec.getSize(widthMeasureSpec);
		int minh = thumbImage.getHeight();
		int desiredHeight = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED ? minh
				: Math.min(minh, View.MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcel) {
		// This expects the Bundle built by onSaveInstanceState, and the keys must match.
		Bundle bundle = (Bundle) parcel;
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		normalizedMinValue = bundle.getDouble("MIN");
		normalizedMaxValue = bundle.getDouble("MAX");
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		bundle.putDouble("MIN", normalizedMinValue);
		bundle.putDouble("MAX", normalizedMaxValue);
		return bundle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pointer-index bits are not masked, so secondary-pointer actions match no case and are
		// ignored.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressedThumb = evalPressedThumb(event.getX());
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// Set on every move, so the listener is notified during a drag whatever was set
				// earlier.
				this.setNotifyWhileDragging(true);
				if (pressedThumb == null) {
					break;
				}
				if (Thumb.MIN.equals(pressedThumb)) {
					setNormalizedMinValue(screenToNormalized(event.getX()));
				} else if (Thumb.MAX.equals(pressedThumb)) {
					setNormalizedMaxValue(screenToNormalized(event.getX()));
				}

				if (notifyWhileDragging) {
					if (listener != null) {
						listener.SeekBarValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressedThumb = null;
				invalidate();
				
				if (listener != null) {
					listener.SeekBarValuesChanged(getSelectedMinValue(), getSelectedMaxValue());
				}
				break;
		}
		// Consuming every event keeps MOVE and UP coming to this view after DOWN.
		return true;
	}

	/**
	 * This is a private method. Seting max value (normalized value between 0..1)
	 * 
	 * @param d
	 *            The new normalized max value to set.
	 */
	private void setNormalizedMaxValue(double d) {
		// The max thumb can never go below the min thumb.
		normalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(d, normalizedMinValue)));
		invalidate();
	}

	/**
	 * This is a private method. Seting min value (normalized value between 0..1)
	 * 
	 * @param d
	 *            The new normalized min value to set.
	 */
	private void setNormalizedMinValue(double d) {
		// The min thumb can never go above the max thumb.
		normalizedMinValue = Math.max(0d, Math.min(1d, Math.min(d, normalizedMaxValue)));
		invalidate();
	}

	/**
	 * If this is set to true, the listener is notified during dragging operation continously. \n\n Defaults to false.
	 * 
	 * @param flag
	 */
	public void setNotifyWhileDragging(boolean flag) {
		this.notifyWhileDragging = flag;
	}

	/**
	 * Registers the give callback listener.
	 * 
	 * @param listener
	 *            The callback to register.
	 */
	public void setOnDoubleSeekBarChangeListener(OnDoubleSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Sets the currently selected maximum value. The widgets view will automatically invalidate.
	 * 
	 * @param value
	 *            The Number value to set the maximum value to.
	 */
	public void setSelectedMaxValue(T value) {
		if (0d == absoluteMaxValuePrim - absoluteMinValuePrim) {
			setNormalizedMaxValue(1d);
		} else {
			setNormalizedMaxValue(valueToNormalized(value));
		}
		// Syncing the previous value keeps a programmatic change from being read as a drag
		// direction by the next getter.
		previousMaxValueSelected=normalizedMaxValue;
	}

	/**
	 * Sets the currently selected minimum value. The widgets view will automatically invalidate.
	 * 
	 * @param value
	 *            The Number value to set the minimum value to.
	 */
	public void setSelectedMinValue(T value) {
		if (0d == absoluteMaxValuePrim - absoluteMinValuePrim) {
			setNormalizedMinValue(0d); // prevent division by zero, simply set
			// min to 0.
		} else {
			setNormalizedMinValue(valueToNormalized(value));
		}
		previousMinValueSelected=normalizedMinValue;
	}
}
