/*
 * Keeps one checked flag and rebuilds the drawable state whenever that flag changes, so
 * state_checked reaches the background and other drawables only while the row is checked.
 */
package com.galdazo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * Row text that shows state_checked to its drawables, so a selector background marks the chosen
 * row.
 */
public class HilightTextView extends TextView implements Checkable {
	private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

	private boolean mChecked;

	public HilightTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		// An unchanged value skips the drawable-state refresh.
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so that mergeDrawableStates has room to add state_checked.
		final int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE);
		}
		return state;
	}
}
