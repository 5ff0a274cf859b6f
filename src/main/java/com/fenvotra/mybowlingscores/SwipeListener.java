/*
 * Turns raw touches into swipe and double-tap callbacks. An activity passes each MotionEvent to
 * handleTouch, which feeds a GestureDetector that calls back into this listener. A fling that is
 * mostly sideways and passes either the distance or the speed threshold becomes onSwipe with
 * SWIPE_LEFT or SWIPE_RIGHT, and a double tap is passed straight on.
 */
package com.fenvotra.mybowlingscores;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Recognises horizontal swipes and double taps among the touches that an activity hands to it.
 * It consumes nothing, so the touches still reach the views.
 */
public class SwipeListener extends GestureDetector.SimpleOnGestureListener {
	public static final int SWIPE_LEFT = 3;
	public static final int SWIPE_RIGHT = 4;
	/**
	 * Pixels for the distance, and pixels per second for the speed, the units GestureDetector
	 * reports.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MIN_VELOCITY = 200;

	public interface SwipeCallback {
		void onSwipe(int direction);
		void onDoubleTap();
	}

	private final GestureDetector detector;
	private final SwipeCallback callback;

	public SwipeListener(Activity activity, SwipeCallback callback) {
		this.callback = callback;
		this.detector = new GestureDetector(activity, this);
	}

	public void handleTouch(MotionEvent ev) {
		detector.onTouchEvent(ev);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// GestureDetector can pass a null first event when it did not see the gesture's down
		// event.
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Mostly sideways, and long or fast enough.
		if (Math.abs(dx) > Math.abs(dy)
				&& (Math.abs(dx) > SWIPE_MIN_DISTANCE || Math.abs(velocityX) > SWIPE_MIN_VELOCITY)) {
			// A drag from x 600 to 100 gives dx = -500, so SWIPE_LEFT; either threshold is enough,
			// so a short drag still counts if it moves faster than 200 px/s.
			callback.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
			// handleTouch ignores the detector's result, so returning true here consumes nothing.
			return true;
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		callback.onDoubleTap();
		return true;
	}
}
