package com.galdazo.gesture;

import android.content.Context;
import android.graphics.PointF;

/**
 * One finger dragging: reports how far it moved since the previous event.
 */
public class MoveGestureDetector extends PointerGestureDetector {

	public interface OnMoveGestureListener {
		boolean onMove(MoveGestureDetector detector);
	}

	public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	private final OnMoveGestureListener mListener;
	private final PointF mFocusDelta = new PointF();

	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		super(1);
		mListener = listener;
	}

	@Override
	boolean onStep(float x0, float y0, float x1, float y1) {
		mFocusDelta.set(x0 - mPrevX0, y0 - mPrevY0);
		return mListener.onMove(this);
	}

	public PointF getFocusDelta() {
		return mFocusDelta;
	}
}
