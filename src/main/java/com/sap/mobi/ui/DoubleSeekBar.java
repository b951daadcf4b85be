package com.sap.mobi.ui;

import android.content.Context;

/**
 * Range slider of the filter dialog: the two-thumb DoubleSlider without a snapping interval, whose
 * listener is also told which bar moved.
 */
public class DoubleSeekBar<T extends Number> extends DoubleSlider<T> {

	/**
	 * Told of both selected values on every thumb move and on release.
	 */
	public static interface OnDoubleSeekBarChangeListener<T> {
		void onDoubleSeekBarValuesChanged(DoubleSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * The thumbs start at the absolute ends; values come back in the type of absoluteMinValue.
	 */
	public DoubleSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(absoluteMinValue, absoluteMaxValue, null, context);
	}

	public void setOnDoubleSeekBarChangeListener(final OnDoubleSeekBarChangeListener<T> listener) {
		setOnDoubleSeekBarChangeListener(new DoubleSlider.OnDoubleSeekBarChangeListener<T>() {
			@Override
			public void SeekBarValuesChanged(T minValue, T maxValue) {
				listener.onDoubleSeekBarValuesChanged(DoubleSeekBar.this, minValue, maxValue);
			}
		});
	}
}
