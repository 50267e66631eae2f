package com.galdazo.gesture;

import android.content.Context;

/**
 * Two fingers turning: reports the turn of the line between them since the previous event.
 */
public class RotateGestureDetector extends PointerGestureDetector {

	public interface OnRotateGestureListener {
		boolean onRotate(RotateGestureDetector detector);
	}

	public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}

	private final OnRotateGestureListener mListener;
	private float mDelta;

	public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
		super(2);
		mListener = listener;
	}

	@Override
	boolean onStep(float x0, float y0, float x1, float y1) {
		mDelta = (float) Math.toDegrees(Math.atan2(mPrevY1 - mPrevY0, mPrevX1 - mPrevX0) - Math.atan2(y1 - y0, x1 - x0));
		if (mDelta > 180)
			mDelta -= 360;
		else if (mDelta < -180)
			mDelta += 360;
		return mListener.onRotate(this);
	}

	/**
	 * Previous angle minus current, in degrees; positive when the fingers turn anticlockwise on
	 * screen.
	 */
	public float getRotationDegreesDelta() {
		return mDelta;
	}
}
