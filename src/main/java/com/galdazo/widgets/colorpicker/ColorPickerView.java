/*
 * Holds the colour as HSV in mHsv (hue 0 to 360, saturation and value 0 to 1) plus a separate
 * alpha from 0 to 255, and builds the ARGB colour only when drawing or reporting. onMeasure
 * chooses the side of the square, onSizeChanged lays out the square and both bars from the final
 * size, and onDraw paints gradients and trackers from the current values. A touch chooses its part
 * on ACTION_DOWN and keeps driving that part through the moves, reporting each change to the
 * listener.
 */
package com.galdazo.widgets.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation/value square, a hue bar on its right and an optional alpha bar
 * below. Touching them picks a colour and reports it.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	/**
	 * The part that the touch in progress drives; it is NONE between touches.
	 */
	private static final int NONE = 0, SQUARE = 1, HUE = 2, ALPHA = 3;

	private final float mDensity;
	private final float mBarSize, mSpacing;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTracker = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mSquare = new RectF(), mHueBar = new RectF(), mAlphaBar = new RectF();
	private final float[] mHsv = new float[3];

	private int mAlpha = 0xFF;
	private boolean mShowAlpha = true;
	private int mTouched = NONE;
	private OnColorChangedListener mListener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mBarSize = 30 * mDensity;
		mSpacing = 10 * mDensity;
		mTracker.setStyle(Paint.Style.STROKE);
		mTracker.setStrokeWidth(2 * mDensity);
	}

	public void setAlphaSliderVisible(boolean visible) {
		mShowAlpha = visible;
		requestLayout();
		invalidate();
	}

	public void setColor(int color) {
		setColor(color, false);
	}

	/**
	 * Only this form with callback true reports to the listener; the one-argument setColor changes
	 * the colour silently.
	 */
	public void setColor(int color, boolean callback) {
		mAlpha = Color.alpha(color);
		Color.colorToHSV(color, mHsv);
		invalidate();
		if (callback && mListener != null) {
			mListener.onColorChanged(currentColor());
		}
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	private int currentColor() {
		return Color.HSVToColor(mAlpha, mHsv);
	}

	/**
	 * The height below the square taken by the alpha bar and its gap, or zero when the bar is
	 * hidden.
	 */
	private float extraHeight() {
		return mShowAlpha ? mSpacing + mBarSize : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, a fixed width of 400 px at density 2 with no padding gives 400 - 60 - 20 =
		// 320. With no width limit the side is 220 dp, a height limit can shrink it further, and
		// the side is never below zero.
		float side = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? 220 * mDensity
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - mBarSize - mSpacing;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() - extraHeight());
		}
		side = Math.max(side, 0);
		// The width adds the hue bar and its gap to the square, and the height adds the alpha
		// strip.
		setMeasuredDimension((int) (side + mBarSize + mSpacing) + getPaddingLeft() + getPaddingRight(),
				(int) (side + extraHeight()) + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float left = getPaddingLeft(), top = getPaddingTop();
		// The square and the hue bar share a top and a bottom; the alpha bar spans the full width
		// below them.
		float right = w - getPaddingRight(), bottom = h - getPaddingBottom() - extraHeight();
		mSquare.set(left, top, right - mBarSize - mSpacing, bottom);
		mHueBar.set(right - mBarSize, top, right, bottom);
		mAlphaBar.set(left, bottom + mSpacing, right, bottom + extraHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int hueColor = Color.HSVToColor(new float[] { mHsv[0], 1, 1 });
		// White to hue across, then transparent to black down: exactly the HSV colour at each point.
		mPaint.setShader(new LinearGradient(mSquare.left, 0, mSquare.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
		canvas.drawRect(mSquare, mPaint);
		mPaint.setShader(new LinearGradient(0, mSquare.top, 0, mSquare.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
		canvas.drawRect(mSquare, mPaint);

		// Seven stops at 0, 60 and so on up to 300, then 360 % 360 = 0 again, so the bar runs from
		// red back to red from top to bottom, matching the touch mapping hue = fraction * 360.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { i * 60 % 360, 1, 1 });
		}
		mPaint.setShader(new LinearGradient(0, mHueBar.top, 0, mHueBar.bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(mHueBar, mPaint);
		mPaint.setShader(null);

		// Saturation runs left to right and value runs bottom to top; on a 320-px square at the
		// origin, s 0.5 and v 0.75 give (160, 80).
		float x = mSquare.left + mHsv[1] * mSquare.width();
		float y = mSquare.top + (1 - mHsv[2]) * mSquare.height();
		// A black ring on light colours and a white one on dark colours keep the tracker visible.
		mTracker.setColor(mHsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(x, y, 6 * mDensity, mTracker);
		mTracker.setColor(Color.BLACK);
		y = mHueBar.top + mHsv[0] / 360 * mHueBar.height();
		canvas.drawRect(mHueBar.left, y - 2 * mDensity, mHueBar.right, y + 2 * mDensity, mTracker);

		if (mShowAlpha) {
			// The bar is drawn over light grey, from the current colour fully transparent on the
			// left to fully opaque on the right; alpha 128 on a 300-px bar puts the tracker about
			// 150.6 px in.
			int rgb = currentColor() & 0x00FFFFFF;
			mPaint.setColor(Color.LTGRAY);
			canvas.drawRect(mAlphaBar, mPaint);
			mPaint.setShader(new LinearGradient(mAlphaBar.left, 0, mAlphaBar.right, 0, rgb, 0xFF000000 | rgb, Shader.TileMode.CLAMP));
			canvas.drawRect(mAlphaBar, mPaint);
			mPaint.setShader(null);
			x = mAlphaBar.left + mAlpha / 255f * mAlphaBar.width();
			canvas.drawRect(x - 2 * mDensity, mAlphaBar.top, x + 2 * mDensity, mAlphaBar.bottom, mTracker);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The part under the first finger stays chosen until the finger lifts, even if the
			// finger leaves it. A press outside every part returns false, so the gesture is not
			// taken.
			if (mSquare.contains(x, y)) {
				mTouched = SQUARE;
			} else if (mHueBar.contains(x, y)) {
				mTouched = HUE;
			} else if (mShowAlpha && mAlphaBar.contains(x, y)) {
				mTouched = ALPHA;
			} else {
				return false;
			}
			// Stops a parent, such as a scrolling one, from taking the drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		// A move falls through to the update below and uses the part chosen on ACTION_DOWN.
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouched = NONE;
			return true;
		default:
			return true;
		}
		if (mTouched == SQUARE) {
			mHsv[1] = fraction(x, mSquare.left, mSquare.right);
			mHsv[2] = 1 - fraction(y, mSquare.top, mSquare.bottom);
		} else if (mTouched == HUE) {
			// A finger at y 80 on a 320-px bar starting at 0 gives hue 0.25 * 360 = 90.
			mHsv[0] = fraction(y, mHueBar.top, mHueBar.bottom) * 360;
		} else if (mTouched == ALPHA) {
			mAlpha = Math.round(fraction(x, mAlphaBar.left, mAlphaBar.right) * 255);
		} else {
			// With no part chosen, nothing changes and nothing is reported.
			return true;
		}
		invalidate();
		if (mListener != null) {
			mListener.onColorChanged(currentColor());
		}
		return true;
	}

	/**
	 * The share of the way from from to to, clamped to 0 to 1, so a finger dragged past an edge
	 * holds the value at that edge.
	 */
	private static float fraction(float v, float from, float to) {
		return Math.max(0, Math.min(1, (v - from) / (to - from)));
	}
}
