package com.galdazo.gesture;

import android.view.MotionEvent;

/**
 * Follows the first one or two pointers from event to event. A step is reported only when the
 * same pointers were there in the previous event seen, so a pointer that goes down or up starts
 * the tracking over instead of making a jump.
 */
abstract class PointerGestureDetector {
	private final int mPointers;
	private final int[] mIds = {-1, -1};
	float mPrevX0, mPrevY0, mPrevX1, mPrevY1;

	PointerGestureDetector(int pointers) {
		mPointers = pointers;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (event.getPointerCount() < mPointers || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
			mIds[0] = -1;
			return false;
		}
		boolean same = true;
		for (int i = 0; i < mPointers; i++) {
			same &= event.getPointerId(i) == mIds[i];
			mIds[i] = event.getPointerId(i);
		}
		float x0 = event.getX(0), y0 = event.getY(0);
		float x1 = mPointers > 1 ? event.getX(1) : x0, y1 = mPointers > 1 ? event.getY(1) : y0;
		boolean handled = same && onStep(x0, y0, x1, y1);
		mPrevX0 = x0;
		mPrevY0 = y0;
		mPrevX1 = x1;
		mPrevY1 = y1;
		return handled;
	}

	/**
	 * Called with the current positions while the previous ones are still in mPrev*.
	 */
	abstract boolean onStep(float x0, float y0, float x1, float y1);
}
