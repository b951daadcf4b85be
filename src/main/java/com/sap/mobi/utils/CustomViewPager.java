/*
 * Watches touches on a view pager, turns fast horizontal flings into page changes, and records in
 * the application's MobiContext whether the last gesture was a swipe. customTouchEvent and
 * onTouchEvent run the same steps. A down event resets the distance and the velocity tracker, move
 * events add to both, an up event decides the direction, and a cancel releases the tracker. When
 * the pager shows a document opened from a geo map, page changes go to the GeoMapPopupFragment
 * instead of the pager.
 */
package com.sap.mobi.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.geo.GeoMapPopupFragment;

public class CustomViewPager extends ViewPager {
	/**
	 * When true, swipes are handed to geopopup, which must be set by then.
	 */
	private Boolean isDocFromGeo = false;
	private float lastX;
	private GeoMapPopupFragment geopopup;

	private float lastY;
	private VelocityTracker vTracker = null;
	private Context context;
	/**
	 * Total horizontal travel since the last down event, summed from the absolute step of each
	 * move.
	 */
	private float xDistance;
	private float yDistance;
	private boolean isSwipEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Every event first clears the swipe flag. Only an up event that triggers a page change sets
	 * it back to true, so the flag reflects the latest gesture alone.
	 */
	public void customTouchEvent(MotionEvent event) {
		((MobiContext) context.getApplicationContext()).setSwipe(false);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			lastX = event.getX();
			lastY = event.getY();
			if (vTracker == null)
				vTracker = VelocityTracker.obtain();
			else
				vTracker.clear();
			vTracker.addMovement(event);
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = event.getX();
			final float curY = event.getY();
			xDistance += Math.abs(curX - lastX);
			yDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;
			vTracker.addMovement(event);
			// Velocity is computed in pixels per second (a 1000 ms unit), the scale of the plus or
			// minus 3000 thresholds below.
			vTracker.computeCurrentVelocity(1000);
			break;
		case MotionEvent.ACTION_UP:
			if (vTracker != null) {
				Boolean isRtl = UIUtility.isRTL(context);
				// A leftward fling needs more than 50 px of travel and a velocity below -3000
				// px/s. It moves to the next page in left-to-right layouts and to the previous one
				// in right-to-left layouts. E.g. 40 px at -4000 px/s changes nothing.
				if (xDistance > 50 && vTracker.getXVelocity() < -3000
						&& isSwipEnabled) {
					if (!isDocFromGeo) {
						if (!isRtl) {
							setCurrentItem(getCurrentItem() + 1, true);
						} else
							setCurrentItem(getCurrentItem() - 1);
					} else {
						if (!isRtl)
							geopopup.handleViewFromViewPager(1);
						else
							geopopup.handleViewFromViewPager(-1);
					}
				} else if (vTracker.getXVelocity() > 3000 && isSwipEnabled) {
					if (!isDocFromGeo) {
						if (!isRtl) {
							setCurrentItem(getCurrentItem() - 1);
						} else {
							setCurrentItem(getCurrentItem() + 1, true);
						}
					} else {
						if (isRtl)
							geopopup.handleViewFromViewPager(1);
						else
							geopopup.handleViewFromViewPager(-1);
					}
				} else {
					// no swipe: leave the swipe flag unset
					break;
				}

				((MobiContext) context.getApplicationContext()).setSwipe(true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (vTracker != null) {
				// The tracker is released only on cancel; after an up event it is kept and cleared
				// on the next down event.
				vTracker.recycle();
				vTracker = null;
			}
			break;
		}

	}

	public GeoMapPopupFragment getGeopopup() {
		return geopopup;
	}

	public Boolean getIsDocFromGeo() {
		return this.isDocFromGeo;
	}

	public boolean isSwipEnabled() {
		return isSwipEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returns false so touches still reach the child views while this pager watches every
		// gesture.
		customTouchEvent(event);
		return false;
	}

	/**
	 * super.onTouchEvent is never called, so ViewPager's own dragging does not run and pages
	 * change only through the setCurrentItem calls here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		((MobiContext) context.getApplicationContext()).setSwipe(false);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			lastX = event.getX();
			lastY = event.getY();
			if (vTracker == null)
				vTracker = VelocityTracker.obtain();
			else
				vTracker.clear();
			vTracker.addMovement(event);
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = event.getX();
			final float curY = event.getY();
			xDistance += Math.abs(curX - lastX);
			yDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;
			vTracker.addMovement(event);
			vTracker.computeCurrentVelocity(1000);
			break;
		case MotionEvent.ACTION_UP:
			if (vTracker != null) {
				Boolean isRtl = UIUtility.isRTL(context);
				if (xDistance > 50 && vTracker.getXVelocity() < -3000
						&& isSwipEnabled) {
					if (!isDocFromGeo) {
						if (!isRtl)
							setCurrentItem(getCurrentItem() + 1, true);
						else
							setCurrentItem(getCurrentItem() - 1);
					} else {
						if (!isRtl)
							geopopup.handleViewFromViewPager(1);
						else
							geopopup.handleViewFromViewPager(-1);
					}
				} else if (vTracker.getXVelocity() > 3000 && isSwipEnabled) {
					if (!isDocFromGeo) {
						if (!isRtl) {
							setCurrentItem(getCurrentItem() - 1);
						} else {
							setCurrentItem(getCurrentItem() + 1, true);
						}
					} else {
						if (isRtl)
							geopopup.handleViewFromViewPager(1);
						else
							geopopup.handleViewFromViewPager(-1);
					}
				} else {
					// no swipe: leave the swipe flag unset
					break;
				}
				((MobiContext) context.getApplicationContext()).setSwipe(true);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (vTracker != null) {
				vTracker.recycle();
				vTracker = null;
			}
			break;
		}
		return false;

	}

	public void setGeopopup(GeoMapPopupFragment geopopup) {
		this.geopopup = geopopup;
	}

	public void setIsDocFromGeo(Boolean isDocFromGeo) {
		this.isDocFromGeo = isDocFromGeo;
	}

	public void setSwipEnabled(boolean isSwipEnabled) {
		this.isSwipEnabled = isSwipEnabled;
	}

}
