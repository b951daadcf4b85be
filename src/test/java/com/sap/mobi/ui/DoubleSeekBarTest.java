package com.sap.mobi.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The filter dialog's range slider: dragging a thumb selects a range and tells the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DoubleSeekBarTest {

	private DoubleSeekBar<Long> bar;
	private final List<long[]> changes = new ArrayList<long[]>();

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		bar = new DoubleSeekBar<Long>(0L, 100L, activity);
		bar.setOnDoubleSeekBarChangeListener(new DoubleSeekBar.OnDoubleSeekBarChangeListener<Long>() {
			@Override
			public void onDoubleSeekBarValuesChanged(DoubleSeekBar<?> b, Long min, Long max) {
				changes.add(new long[] { min, max });
			}
		});
		layOut(bar);
	}

	private static void layOut(View slider) {
		slider.measure(View.MeasureSpec.makeMeasureSpec(224, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		slider.layout(0, 0, 224, slider.getMeasuredHeight());
	}

	/** Drags from one x to another; the track runs from x=12 (value 0) to x=212 (value 100). */
	private void drag(float fromX, float toX) {
		drag(bar, fromX, toX);
	}

	private static void drag(View bar, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
		bar.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 5, 0));
		bar.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 5, 0));
	}

	@Test
	public void draggingBothThumbsSelectsTheRange() {
		drag(12, 62);
		drag(212, 162);
		long[] last = changes.get(changes.size() - 1);
		assertEquals(25L, last[0]);
		assertEquals(75L, last[1]);
		assertEquals(Long.valueOf(25), bar.getSelectedMinValue());
		assertEquals(Long.valueOf(75), bar.getSelectedMaxValue());
	}

	@Test
	public void theMinThumbStopsAtTheMaxThumb() {
		drag(212, 112);
		drag(12, 200);
		long[] last = changes.get(changes.size() - 1);
		assertEquals(50L, last[0]);
		assertEquals(50L, last[1]);
	}

	/** The input control's slider with a step: a range set off the step, as a previous filter sets it, reads back as set. */
	@Test
	public void aRangeSetOffTheStepReadsBack() {
		DoubleSlider<Long> slider = new DoubleSlider<Long>(0L, 100L, 10L, activity);
		slider.setSelectedMinValue(25L);
		slider.setSelectedMaxValue(75L);
		assertEquals(Long.valueOf(25), slider.getSelectedMinValue());
		assertEquals(Long.valueOf(75), slider.getSelectedMaxValue());
	}

	/** With a step, the min thumb dragged up to a max set off the step stops there, and the max stays. */
	@Test
	public void theMinThumbStopsAtAMaxOffTheStep() {
		DoubleSlider<Long> slider = new DoubleSlider<Long>(0L, 64L, 8L, activity);
		slider.setSelectedMaxValue(36L);
		slider.setOnDoubleSeekBarChangeListener(new DoubleSlider.OnDoubleSeekBarChangeListener<Long>() {
			@Override
			public void SeekBarValuesChanged(Long min, Long max) {
				changes.add(new long[] { min, max });
			}
		});
		layOut(slider);
		drag(slider, 12, 118);
		for (long[] change : changes) {
			assertTrue(change[0] + " " + change[1], change[0] <= change[1] && change[1] == 36L);
		}
	}
}
