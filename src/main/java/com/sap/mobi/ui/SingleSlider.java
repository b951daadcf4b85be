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
import android.widget.ImageView;

import com.sap.mobi.R;

import java.math.BigDecimal;

/**
 * Widget that lets users seek a value in a range.
 * 
 * Applications set the range (minimum, maximum, interval) at construction
 * time and can place the current seekbar value by calling methods on the
 * widget. The application can also set itself up to listen for changes to
 * the seekbar value by attaching a OnSeekBarChangeListener.
 */
public class SingleSlider<T extends Number> extends ImageView {
	private final T absoluteMinValue, absoluteMaxValue;
	private final NumberType numberType;
	private final double absoluteMinValuePrim, absoluteMaxValuePrim;
	/**
	 * normalizedValue is the thumb position in [0, 1] across the track. previousValueSelected
	 * holds the position at the last read or set and is used to tell the drag direction.
	 */
	private double normalizedValue = 0D, previousValueSelected = 0D;
	private OnSeekBarChangeListener<T> listener;
	private final Paint paint = new Paint();
	private final Bitmap thumbImage = BitmapFactory.decodeResource(
			getResources(), R.drawable.ic_slider_normal_mdpi);
	private final Bitmap thumbPressedImage = BitmapFactory.decodeResource(
			getResources(), R.drawable.ic_slider_normal_mdpi_pressed);
	private final float thumbWidth = thumbImage.getWidth();
	private final float thumbHalfWidth = 0.5f * thumbWidth;
	private final float thumbHalfHeight = 0.5f * thumbImage.getHeight();
	private final float lineHeight = 0.5f * thumbHalfHeight;
	/**
	 * Padding equals half the thumb width, so at 0 or 1 the thumb bitmap still fits inside the
	 * view.
	 */
	private final float padding = thumbHalfWidth;
	private T interval;
	private boolean notifyWhileDragging = false;
	private boolean notifyWhileDraggingRight = false;
	
	boolean thumbPressed;

	/**
	 * Constructor
	 * 
	 * @param absoluteMinValue
	 *            The minimum value
	 * @param absoluteMaxValue
	 *            The maximum value
	 * @throws IllegalArgumentException
	 *             Will be thrown if min/max value types are not one of Long,
	 *             Double, Integer, Float, Short, Byte or BigDecimal
	 */
	public SingleSlider(T absoluteMinValue, T absoluteMaxValue, T interval,
			Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		absoluteMinValuePrim = absoluteMinValue.doubleValue();
		absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
		// The class of the minimum alone fixes the type of returned values. Unsupported classes
		// throw IllegalArgumentException.
		numberType = NumberType.fromNumber(absoluteMinValue);
		this.interval = interval;

		// make the slider focusable
		setFocusable(true);
		setFocusableInTouchMode(true);
		previousValueSelected = 0D;
	}

	private void drawThumb(float screenCoord, boolean pressed, Canvas canvas) {
		canvas.drawBitmap(pressed ? thumbPressedImage : thumbImage, screenCoord
				- thumbHalfWidth,
				(0.5f * getHeight()) - thumbHalfHeight, paint);
	}

	private boolean isInThumbRange(float touchX, double normalizedThumbValue) {
		// Only horizontal distance counts. A press within half a thumb width of the thumb's center
		// grabs it.
		return Math.abs(touchX - normalizedToScreen(normalizedThumbValue)) <= thumbHalfWidth;
	}

	/**
	 * Converts a normalized value into screen space.
	 * 
	 * @param normalizedCoord
	 *            The normalized value
	 * @return screen space value
	 */
	private float normalizedToScreen(double normalizedCoord) {
		// Example: width 200 and padding 10 put 0.5 at 10 + 0.5 * 180 = 100.
		return (float) (padding + normalizedCoord
				* (getWidth() - 2 * padding));
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalizedCord) {
		double v = absoluteMinValuePrim + normalizedCord
				* (absoluteMaxValuePrim - absoluteMinValuePrim);

		Double dInterval = 0D;

		if (null != interval) {
			// The interval is read through toString, so any Number class works. Without an
			// interval, the raw interpolated value is returned unsnapped.
			dInterval = Double.valueOf(interval.toString());
		} else {
			return (T) numberType.toNumber(v);
		}

		Double d = v;
		double numOfSteps = 0;
		// This is a one-based step count. Example: min 0, interval 5 and v 12 give 3.4. Dragging
		// right snaps to 3 * 5 = 15; otherwise it snaps to 2 * 5 = 10.
		numOfSteps = ((d - absoluteMinValuePrim) / dInterval) + 1;

		int in = (int) numOfSteps;
		double mIn = in;

		// snap a value between two steps to the step in the drag direction
		if ((numOfSteps - mIn) != 0) {
			if (notifyWhileDraggingRight) {
				v = absoluteMinValuePrim + mIn * dInterval;
			} else {
				v = absoluteMinValuePrim + (--in) * dInterval;
			}

			// The last step can pass the maximum when the range is not a multiple of the interval.
			// With max 12, interval 5 and v 11 dragging right, the result is 15, clamped to 12.
			if (v > absoluteMaxValuePrim) {
				v = absoluteMaxValuePrim;
			}
			if (v < absoluteMinValuePrim) {
				v = absoluteMinValuePrim;
			}

			// Writes the snapped position back so the thumb is drawn on the step rather than under
			// the finger.
			this.normalizedValue = (v - absoluteMinValuePrim)
					/ (absoluteMaxValuePrim - absoluteMinValuePrim);
		}

		return (T) numberType.toNumber(v);

	}

	/**
	 * Converts a screen space value into a normalized double.
	 * 
	 * @param screenCoord
	 *            The x-coordinate in screen space
	 * @return The normalized value
	 */
	private double screenToNormalized(float screenCoord) {
		int width = getWidth();
		// Also catches the zero width before the first layout.
		if (width <= 2 * padding) {
			// prevent division by zero, simply return 0.
			return 0d;
		} else {
			double result = (screenCoord - padding)
					/ (width - 2 * padding);
			return Math.min(1d, Math.max(0d, result));
		}
	}

	/**
	 * Sets the normalized selected value and redraws the widget.
	 */
	private void setNormalizedValue(double normalizedMaxValue) {
		normalizedValue = normalizedMaxValue;
		invalidate();
	}

	private double valueToNormalized(T value) {
		if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
			// prevent division by zero, simply return 0.
			return 0;
		}
		return (value.doubleValue() - absoluteMinValuePrim)
				/ (absoluteMaxValuePrim - absoluteMinValuePrim);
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
	 * Returns the currently selected value.
	 * 
	 * @return The currently selected value.
	 */

	public T getSelectedValue() {
		// This is not a pure getter. Direction is compared against the previous read before
		// converting, then the current position is stored, and the conversion may snap
		// normalizedValue.
		notifyWhileDraggingRight = (normalizedValue > previousValueSelected) ? true
				: false;

		previousValueSelected = normalizedValue;

		return normalizedToValue(normalizedValue);
	}

	/**
	 * Tell if the seek bar is notifying every value change, even while the user
	 * is still dragging the thumb, or if it's only notifying the final value
	 * after the user stopped dragging the thumb.
	 * 
	 * @return True if the seek bar is notifying for every value change.
	 */

	public boolean isNotifyWhileDragging() {
		return notifyWhileDragging;
	}




	/**
	 * Draws the widget on the given canvas.
	 * 
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw seek bar background line
		final RectF rect = new RectF(padding, 0.5f * (getHeight() - lineHeight),
				getWidth() - padding, 0.5f * (getHeight() + lineHeight));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		canvas.drawRoundRect(rect, 4.0f, 4.0f, paint);

		// draw seek bar active range line
		rect.left = normalizedToScreen(0d);
		rect.right = normalizedToScreen(normalizedValue);

		paint.setColor(Color.rgb(0x00, 0xbe, 0x00));
		canvas.drawRoundRect(rect, 4.0f, 4.0f, paint);

		// draw thumb
		drawThumb(normalizedToScreen(normalizedValue), thumbPressed, canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// With no width constraint the slider asks for 200 px. Height is the thumb bitmap height,
		// never more than the parent allows.
		int width = 200;
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(widthMeasureSpec)) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = thumbImage.getHeight();
		if (MeasureSpec.UNSPECIFIED != MeasureSpec.getMode(heightMeasureSpec)) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcel) {
		final Bundle bundle = (Bundle) parcel;
		// Assumes the Bundle built by onSaveInstanceState; the "SUPER" and "VAL" keys must match
		// there.
		super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
		normalizedValue = bundle.getDouble("VAL");
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Bundle bundle = new Bundle();
		bundle.putParcelable("SUPER", super.onSaveInstanceState());
		// Only the position survives; the listener, flags and previousValueSelected do not.
		bundle.putDouble("VAL", normalizedValue);
		return bundle;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag moves the thumb only if the press started on it.
			thumbPressed = isInThumbRange(event.getX(), normalizedValue);
			break;
		case MotionEvent.ACTION_MOVE:

			// Every move turns live notification on, overriding any earlier
			// setNotifyWhileDragging(false).
			setNotifyWhileDragging(true);


			// Move the pressed thumb to the new x-position.
			if (thumbPressed) {
				setNormalizedValue(screenToNormalized(event.getX()));
			}
			if (notifyWhileDragging && listener != null) {
				listener.SeekBarValuesChanged(getSelectedValue());
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			thumbPressed = false;
			invalidate();
			if (listener != null) {
				// Release or cancel always reports the final, possibly snapped, value.
				listener.SeekBarValuesChanged(getSelectedValue());
			}
			break;

		default:
		}
		return true;
	}

	/**
	 * Should the widget notify the listener callback while the user is still
	 * dragging a thumb? Default is false.
	 * 
	 */
	public void setNotifyWhileDragging(boolean flag) {
		this.notifyWhileDragging = flag;
	}


	public void setOnSeekBarChangeListener(
			OnSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}



	/**
	 * Sets the currently selected value. The widget will be invalidated
	 * and redrawn.
	 * 
	 * @param value
	 *            The Number value to set the selected value to.
	 */
	public void setSelectedValue(T value) {

		if (0 == absoluteMaxValuePrim - absoluteMinValuePrim) {
			// prevent division by zero, simply return 0.
			setNormalizedValue(0D);
		} else {
			setNormalizedValue(valueToNormalized(value));
		}
		// Later drag direction is measured from this value.
		previousValueSelected = normalizedValue;

	}

	/**
	 * Handles seek bar change events.
	 */
	public interface OnSeekBarChangeListener<T> {

		public void SeekBarValuesChanged(T value);

		public void SeekBarOnTouchRelease(T value);

	}



	/**
	 * Number types that can be used for SingleSlider
	 */
	private static enum NumberType {
		LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

		public static <E extends Number> NumberType fromNumber(E value)
				throws IllegalArgumentException {
			if (value instanceof Long) {
				return NumberType.LONG;
			}
			if (value instanceof Double) {
				return NumberType.DOUBLE;
			}
			if (value instanceof Integer) {
				return NumberType.INTEGER;
			}
			if (value instanceof Float) {
				return NumberType.FLOAT;
			}
			if (value instanceof Short) {
				return NumberType.SHORT;
			}
			if (value instanceof Byte) {
				return NumberType.BYTE;
			}
			if (value instanceof BigDecimal) {
				return NumberType.BIG_DECIMAL;
			}
			throw new IllegalArgumentException("Number class '"
					+ value.getClass().getName() + "' is not supported");
		}

		public Number toNumber(double value) {
			switch (this) {
			case LONG:
				// Casts truncate toward zero (2.9 becomes Integer 2), and Short and Byte wrap
				// values beyond their range.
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
			throw new InstantiationError("can't convert " + this
					+ " to a Number object");
		}
	}
}
