package com.sap.mobi.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.sap.mobi.cache.MobiContext;
import com.sap.mobi.document.models.NotificationsAdapter;
import com.sap.mobi.logger.SDMLogger;
import com.sap.mobi.notifications.NotificationAlert;
import com.sap.mobi.notifications.NotificationAlertTableAdapter;

import java.util.HashMap;

/**
 * Handle Swipe Event to delete on the notification list and update the document holder with the
 * relevant notification update
 * 
 */
public class SwipeDeleteAnimator implements View.OnTouchListener {

	private static final int DURATION_OF_MOVE = 150; // ms
	private static final int DURATION_OF_SWIPE = 250; // ms
	HashMap<Long, Integer> savedItemTops = new HashMap<Long, Integer>();

	/**
	 * True if we are swiping, false otherwise.
	 */
	boolean isSwiping = false;
	boolean isTapCandidate = false;
	boolean isAnimating = false;
	float startOffset = 0;
	float touchDownX = 0.0f;
	float maxAlpha = 1.0f;
	protected Context context;
	ListView notificationList;
	String logPrefix = null;
	private SDMLogger sdmLogger;

	/**
	 * The context must be a MobiContext, because the list being animated is taken from it and
	 * every later adapter lookup goes through that list.
	 */
	public SwipeDeleteAnimator(Context context) {
		this.context = context;
		notificationList = ((MobiContext) context).getNotificationView();
		logPrefix = this.context.getPackageName() + "." + this.getClass().getName() + " :::: ";
		sdmLogger = SDMLogger.getInstance(context);
	}

	/**
	 * Sets the action to run when animator finishes.
	 * 
	 * @param animator
	 * @param actionOnFinish
	 */
	private void setAnimatorFinalAction(final Animator animator, final Runnable actionOnFinish) {

		if (actionOnFinish != null) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					actionOnFinish.run();
				}
			});
		}
	}

	/**
	 * Correct the scene when an item is removed
	 * 
	 * @param view
	 * @param startX
	 * @param endX
	 * @param startY
	 * @param endY
	 * @param actionOnFinish
	 */
	private void shiftView(View view, float startX, float endX,
			float startY, float endY, Runnable actionOnFinish) {

		view.animate().setDuration(DURATION_OF_MOVE);

		if (startX != endX) {
			ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(view,
					View.TRANSLATION_X, startX, endX);
			moveAnimator.setDuration(DURATION_OF_MOVE);
			moveAnimator.start();

			setAnimatorFinalAction(moveAnimator, actionOnFinish);
			// Only one animator gets the final action, so it runs once even when both X and Y
			// move.
			actionOnFinish = null; // use only one final action
		}

		if (startY != endY) {
			ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(view,
					View.TRANSLATION_Y, startY, endY);
			moveAnimator.setDuration(DURATION_OF_MOVE);
			moveAnimator.start();

			setAnimatorFinalAction(moveAnimator, actionOnFinish);
		}
	}

	/**
	 * Update the notification list after deleting an item
	 * 
	 * @param listView
	 */
	private void updateRemainingViews(final ListView listView, View swipedView) {

		// Save top of each view to shift it from the old to the new one
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		// Tops are keyed by item id, not by position, because positions change once the item is
		// removed.
		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			long itemID = notificationList.getAdapter()
					.getItemId(firstVisiblePosition + i);
			if (child != swipedView) {
				savedItemTops.put(itemID, child.getTop());
			}
		}

		// Handle the removal
		int positionForView = notificationList
				.getPositionForView(swipedView);
		if (positionForView >= 0) {
			try {
				NotificationAlert nodeAlert = (NotificationAlert) notificationList
						.getAdapter().getItem(positionForView);
				((NotificationsAdapter) notificationList.getAdapter())
						.remove(nodeAlert);
				NotificationAlertTableAdapter notifyAlert = new NotificationAlertTableAdapter(
						context);
				nodeAlert.setIsAlert(0);
				if (nodeAlert.getAlertType().equals(
						"alertUpdateRequired")) {
					notifyAlert.updateAlertMarkAsRead(nodeAlert, true);
				} else if (nodeAlert.getAlertType().equals(
						"alertUpdated")) { // For 'update
															// complete' alerts,
															// clear the
															// previous alerts
															// from db.
					notifyAlert.deleteNotificationForDocument(nodeAlert
							.getDocId());
				}

				((NotificationsAdapter) notificationList
						.getAdapter()).getLatestNotificationsAdapter();

			} catch (NullPointerException e) {
				sdmLogger.e(logPrefix,
						"Notification swipe error: getPositionForView");
			}
		}
		// Have a listener to animate changes
		final ViewTreeObserver observer = listView.getViewTreeObserver();
		// Row tops are read again here, once the list has laid out the rows without the removed
		// item. Each moved row starts at its old top and slides to its new one.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				// The listener removes itself so the shift runs only for this one layout pass.
				observer.removeOnPreDrawListener(this);
				int firstVisiblePosition = listView
						.getFirstVisiblePosition();
				boolean isFirst = true;
				for (int i = 0; i < listView.getChildCount(); i++) {
					View child = listView.getChildAt(i);

					long itemID = notificationList.getAdapter()
							.getItemId(firstVisiblePosition + i);
					Integer startTop = savedItemTops.get(itemID);
					int top = child.getTop();
					// This row was not on screen before the removal. It is treated as coming from
					// one row height plus the divider below it, or above it for the first child.
					if (startTop == null) {
						// If the position could not be correctly found,
						// suppose it was the first one and here comes # 2
						int delta = child.getHeight()
								+ listView.getDividerHeight();
						if (i > 0)
							startTop = top + delta;
						else
							startTop = top - delta;

					}

					int delta = startTop - top;
					if (delta != 0) {
						// Only the first shifted row carries the action that ends the lock on the
						// list. That lock was set in ACTION_UP; if no row moves, it is released
						// after the loop.
						if (isFirst)
							shiftView(child, 0, 0, delta, 0, new Runnable() {

								@Override
								public void run() {
									isSwiping = false;
									isAnimating = false;

									notificationList.setEnabled(true);
								}
							});
						else
							shiftView(child, 0, 0, delta, 0, null);
						isFirst = false;
					}
				}

				if (isFirst) {
					isSwiping = false;
					isAnimating = false;

					notificationList.setEnabled(true);
				}

				// The saved tops apply only to this removal. Clearing them keeps stale entries
				// from shifting rows on the next swipe.
				savedItemTops.clear();
				// Returning true lets this frame draw with the rows already offset.
				return true;
			}
		});
	}

	/**
	 * Handles the swipe event for item
	 */
	@Override
	public boolean onTouch(final View v, MotionEvent event) {

		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {

			// Disable interaction until animation done
			if (isAnimating) {
				return true;
			}

			isTapCandidate = true;
			v.setPressed(true);
			touchDownX = event.getX();

			return true;
		}

		case MotionEvent.ACTION_MOVE: {
			v.setPressed(true);

			// Disable interaction until animation done
			if (isAnimating) {
				isTapCandidate = false;
				return true;
			}

			// getX is relative to the view, which has already moved by its translation. Adding the
			// translation back gives the finger's shift from the touch-down point.
			float deltaX = (event.getX() + v.getTranslationX() - touchDownX);
			float deltaXAbs = Math.abs(deltaX);
			// A move of more than 2 px turns the gesture into a swipe, so it can no longer count
			// as a tap.
			if (!isSwiping && deltaXAbs > 2) {
				isSwiping = true;
				isTapCandidate = false;
				// This stops the ListView from taking the gesture over as a vertical scroll.
				v.getParent().requestDisallowInterceptTouchEvent(true);
			}

			if (isSwiping) {
				isTapCandidate = false;
				// Update item: alpha and X shift
				v.setTranslationX(deltaX);
				// Alpha fades with distance. For example, 100 px on a 400 px row gives 0.75.
				v.setAlpha(maxAlpha - Math.abs(deltaX) / v.getWidth());
				v.getParent().requestDisallowInterceptTouchEvent(true);
			}

			return true;
		}

		case MotionEvent.ACTION_UP: {
			v.setPressed(false);

			// IF Click
			if (isTapCandidate) {
				try {
					if(((NotificationsAdapter) notificationList.getAdapter()).getCallback() !=null){
					int positionForView = notificationList
							.getPositionForView(v);
					NotificationAlert nodeAlert = (NotificationAlert) notificationList
							.getAdapter().getItem(positionForView);
					((NotificationsAdapter) notificationList.getAdapter())
							.getCallback().manageNotification(nodeAlert,
									"alertOpen");
					}
				} catch (NullPointerException e) {
					sdmLogger.e(logPrefix, "Notification swipe error: ACTION_UP");
				}
			}

			if (isAnimating) {
				return true;
			}

			// if no swipe, bail out
			if (!isSwiping) {
				break;
			}

			// A swipe beyond a quarter of the width removes the item
			try {
				boolean remove = false;
				float fractionCovered = 0.0f;
				float targetTranslationX = 0.0f;

				// Calcula posição atual
				// negativo para lado esquerdo
				// positivo para o direito
				// usa o X atual + o translate atual - o X inicial
				float targetX = event.getX() + v.getTranslationX() - touchDownX;

				// The quarter width uses integer division. With a 400 px row, a drag of more than
				// 100 px removes the item. A drag of 150 px gives fractionCovered 0.375, and the
				// fly-out then runs (1 - 0.375) * 250 ≈ 156 ms.
				if (Math.abs(targetX) > v.getWidth() / 4) {
					remove = true;
					fractionCovered = Math.abs(targetX) / v.getWidth();

					if (targetX < 0) {
						targetTranslationX = -v.getWidth();
					} else {
						targetTranslationX = v.getWidth();
					}
				} else {
					remove = false;
					fractionCovered = maxAlpha - Math.abs(targetX) / v.getWidth();
					targetTranslationX = 0;
				}

				double pathCovered;

				// Duration of the remaining part of the swipe
				pathCovered = Math.abs((int) ((1 - fractionCovered) * DURATION_OF_SWIPE));

				// commit the changes
				isAnimating = true;
				// The list stays disabled until the slide-back ends, or until the remaining rows
				// finish shifting.
				notificationList.setEnabled(false);
				final boolean removeItem = remove;
				v.animate()
						.setDuration((int) pathCovered)
						.alpha(removeItem ? 0 : maxAlpha)
						.translationX(targetTranslationX)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// Alpha and translation are reset before removal because the
								// ListView reuses this row view.
								v.setAlpha(maxAlpha);
								v.setTranslationX(0);
								if (removeItem) {
									updateRemainingViews(notificationList, v);
								} else {
									isSwiping = false;
									isAnimating = false;

									notificationList.setEnabled(true);
								}

								isTapCandidate = false;
							}
						});
				return true;
			} catch (NullPointerException e) {
				sdmLogger.e(logPrefix, "Notification swipe error: Animation");
				return true;
			}
		}

		case MotionEvent.ACTION_CANCEL: {
			v.setTranslationX(0);
			// The abs(0) term is zero, so the row returns to full alpha.
			v.setAlpha(maxAlpha - Math.abs(0) / v.getWidth());

			v.setPressed(false);
			break;
		}

		default: {
			v.setPressed(false);
			// Other actions are not consumed.
			return false;
		}
		}
		isTapCandidate = false;
		return true;
	}
}
