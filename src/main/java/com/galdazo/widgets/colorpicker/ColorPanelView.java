/*
 * Fills the whole view with grey, then paints the colour over it inset by one dp on each side,
 * which leaves a one-dp grey border. setColor stores the colour and repaints.
 */
package com.galdazo.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch of one colour inside a thin grey border.
 */
public class ColorPanelView extends View {
	private final Paint mPaint = new Paint();
	private final float mBorder;
	private int mColor = Color.BLACK;

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One dp in pixels; at density 2 this gives a 2-pixel border.
		mBorder = getResources().getDisplayMetrics().density;
	}

	public void setColor(int color) {
		mColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(Color.GRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(mColor);
		canvas.drawRect(mBorder, mBorder, getWidth() - mBorder, getHeight() - mBorder, mPaint);
	}
}
