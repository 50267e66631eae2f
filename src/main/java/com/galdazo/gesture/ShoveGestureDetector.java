package com.galdazo.gesture;

import android.content.Context;

/**
 * Two fingers held about level (within 20 degrees) moving up or down together: reports their mean
 * vertical movement since the previous event.
 */
public class ShoveGestureDetector extends PointerGestureDetector {

	private static final double MAX_SLANT = Math.toRadians(20);

	public interface OnShoveGestureListener {
		boolean onShove(ShoveGestureDetector detector);
	}

	public static class SimpleOnShoveGestureListener implements OnShoveGestureListener {
		@Override
		public boolean onShove(ShoveGestureDetector detector) {
			return false;
		}
	}

	private final OnShoveGestureListener mListener;
	private float mDelta;

	public ShoveGestureDetector(Context context, OnShoveGestureListener listener) {
		super(2);
		mListener = listener;
	}

	@Override
	boolean onStep(float x0, float y0, float x1, float y1) {
		if (Math.atan2(Math.abs(y1 - y0), Math.abs(x1 - x0)) > MAX_SLANT
				|| Math.atan2(Math.abs(mPrevY1 - mPrevY0), Math.abs(mPrevX1 - mPrevX0)) > MAX_SLANT)
			return false;
		mDelta = (y0 + y1 - mPrevY0 - mPrevY1) / 2;
		return mListener.onShove(this);
	}

	/**
	 * Pixels moved down (negative: up) since the previous event.
	 */
	public float getShovePixelsDelta() {
		return mDelta;
	}
}
