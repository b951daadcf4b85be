/*
 * Turns touch events into four directional swipe callbacks by passing each event to a
 * GestureDetector. Its listener sorts a fling by its dominant axis and checks it against distance
 * and speed thresholds. The four callbacks do nothing here, so behavior comes from overriding
 * them. Exceptions raised while handling a fling are logged, not thrown.
 */
package com.sap.mobi.viewer.lumx;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sap.mobi.logger.SDMLogger;

import java.util.Arrays;

public class SwipeListener implements View.OnTouchListener {


	private GestureDetector gestureDetector;
	SDMLogger logger;
	private String TAG = "SwipeListener";


	public SwipeListener (Context context){
		gestureDetector = new GestureDetector(context, new GestureListener());
		logger = SDMLogger.getInstance(context);
	}

	public void onSwipeLeft() {
	}

	public void onSwipeRight() {
	}

	public void onSwipeUp() {
	}

	public void onSwipeDown() {
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns whatever the detector reports for this event.
		return gestureDetector.onTouchEvent(event);
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * The units are pixels for distance and pixels per second for velocity. A swipe must
		 * exceed both values along its dominant axis.
		 */
		private static final int SWIPE_THRESHOLD = 100;
		private static final int SWIPE_VELOCITY_THRESHOLD = 100;

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// The larger displacement picks the axis. For example, diffX 150, diffY 40 and
				// velocityX 300 gives onSwipeRight, while diffX 80 on the same axis gives nothing.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) { 
						if (diffX > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft(); 
						}
					}
				} else {
					if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) { 
						if (diffY > 0) {
							onSwipeDown();
						} else {
							onSwipeUp();
						}
					}
				}
			} catch (Exception exception) {
				// Any exception is only logged as its stack trace, so a bad event never reaches
				// the caller.
				logger.e(TAG, Arrays.toString(exception.getStackTrace())); 	
			} 
			// The fling is always reported as not consumed, whether or not a callback ran.
			return false;
		}
	}
}
