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

/**
 * The filter dialog's range slider: dragging a thumb selects a range and tells the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DoubleSeekBarTest {

	private DoubleSeekBar<Long> bar;
	private final List<long[]> changes = new ArrayList<long[]>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		bar = new DoubleSeekBar<Long>(0L, 100L, activity);
		bar.setOnDoubleSeekBarChangeListener(new DoubleSeekBar.OnDoubleSeekBarChangeListener<Long>() {
			@Override
			public void onDoubleSeekBarValuesChanged(DoubleSeekBar<?> b, Long min, Long max) {
				changes.add(new long[] { min, max });
			}
		});
		bar.measure(View.MeasureSpec.makeMeasureSpec(224, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bar.layout(0, 0, 224, bar.getMeasuredHeight());
	}

	/** Drags from one x to another; the track runs from x=12 (value 0) to x=212 (value 100). */
	private void drag(float fromX, float toX) {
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
}
