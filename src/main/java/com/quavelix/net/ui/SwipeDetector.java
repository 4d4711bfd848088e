package com.quavelix.net.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that tells, once the finger lifts, whether the touch was a sideways swipe and
 * in which direction. It never consumes the touch, so clicks still reach the view.
 */
public class SwipeDetector implements View.OnTouchListener {

	/** How far, in pixels, the finger must travel sideways for a swipe. */
	private static final int MIN_DISTANCE = 100;

	private float downX, downY;
	private boolean swiped;
	private boolean right;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			swiped = false;
			break;
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			swiped = Math.abs(deltaX) >= MIN_DISTANCE
					&& Math.abs(deltaX) > Math.abs(event.getY() - downY);
			right = deltaX > 0;
			break;
		}
		return false;
	}

	/** Whether the last touch was a swipe. */
	public boolean swipeDetected() {
		return swiped;
	}

	/** Whether the last swipe went left to right. */
	public boolean isSwipeRight() {
		return right;
	}
}
