/*
 * Hosts exactly one child and, in portrait orientation, gives it twice the container's width so
 * that only half of it is visible at a time. onMeasure records the orientation and sizes the
 * child, and showPage picks which half onLayout places in view. In landscape the child matches the
 * container and the page choice has no visible effect.
 */
package com.galdazo.canvas;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ExpandingContainer extends FrameLayout {
    /**
     * Page choices for showPage; in portrait, SHOW_BOTH places the child the same way as
     * SHOW_LEFT.
     */
    public static final int SHOW_BOTH = 0;
    public static final int SHOW_LEFT = 1;
    public static final int SHOW_RIGHT = 2;
    /**
     * Set in onMeasure, so it reflects the orientation as of the last measure pass.
     */
    private boolean mIsPortrait;
    private int mShowPage;

    public ExpandingContainer(Context context) {
        super(context);
    }

    public ExpandingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int c = getChildCount();
        if(c != 1)
            throw new IllegalStateException("Expanding container must contain exactly 1 child");
        mIsPortrait =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();
        // In portrait, a 400-pixel-wide container measures its child at 800 pixels; in landscape
        // the child gets the same width as the container.
        final int w2 = mIsPortrait ? w *2 : w;
        final View child = getChildAt(0);
        measureChildWithMargins(child,
                MeasureSpec.makeMeasureSpec(w2, MeasureSpec.EXACTLY), 0,
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY), 0);
    }

    public void showPage(int page) {
        // A relayout is requested only when the page changes in portrait; in landscape the stored
        // value simply waits for the next layout.
        if(mShowPage != page) {
            mShowPage = page;
            if(mIsPortrait) {
                requestLayout();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int c = getChildCount();
        if(c != 1)
            throw new IllegalStateException("Expanding container must contain exactly one child");
        final View child = getChildAt(0);
        final int width = r-l;
        final int height = b-t;
        if(mIsPortrait) {
            switch (mShowPage) {
                case SHOW_BOTH:
                case SHOW_LEFT:
                    child.layout(0, 0, width, height);
                    break;
                case SHOW_RIGHT:
                    // Shifting the child left by the container width brings its right half into
                    // view: with a width of 400, the child spans from -400 to 400.
                    child.layout(-width, 0, width, height);
                    break;
            }
        }
        else {
            child.layout(0,0,width,height);
        }
    }
}
