/*
 * Detects horizontal swipes that start at the left or right edge of a frame layout and reports
 * which side was swiped to a listener. onInterceptTouchEvent checks where each gesture goes down.
 * When it lands within the edge slop of either side, it records the side and the start x and takes
 * the event stream away from the children. onTouchEvent then feeds those events to a velocity
 * tracker. When the finger lifts, it tests travel distance and fling speed before calling the
 * listener. The right-edge band is measured from the width stored in onSizeChanged.
 */
package com.galdazo.canvas;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout wrapper that will detect edge swipes
 */
public class EdgeSwipeLayout extends FrameLayout {
    /**
     * Callback fired at most once per gesture, when the finger lifts after an accepted edge swipe.
     */
    public interface OnEdgeSwipeListener {
        /**
         * The given side was swiped.
         *
         * @param side One of {@link Gravity#RIGHT} or
         *             {@link Gravity#LEFT}.
         */
        void onSwipeEdge(int side);
    }

    private static final int LEFT_SIDE = Gravity.LEFT;
    private static final int RIGHT_SIDE = Gravity.RIGHT;
    /**
     * Scale factors applied to the system slop values in init; at 1.0 the system values are used
     * unchanged.
     */
    private static final float PAGING_SLOP_MULTIPLIER = 1.0f;
    private static final float EDGE_SLOP_MULTIPLIER = 1.0f;
    /**
     * True from an edge ACTION_DOWN until the gesture ends; it gates both interception and
     * velocity tracking.
     */
    private boolean mIsScrolling;
    private float mInitialX;
    /**
     * Minimum inward travel, in pixels, that a swipe must exceed to count.
     */
    private int mPagingDist;
    private int mEdgeSlop;
    /**
     * Holds LEFT_SIDE or RIGHT_SIDE, or Gravity.NO_GRAVITY when the current gesture did not start
     * at an edge.
     */
    private int mSide;
    private int mMinFling;
    private int mMaxFling;
    /**
     * Container width from the last onSizeChanged; zero until the first size change.
     */
    private int mWidth;
    private OnEdgeSwipeListener mOnEdgeSwipe;
    private VelocityTracker mTracker;

    public EdgeSwipeLayout(Context context) {
        super(context);
        init(context);
    }

    public EdgeSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EdgeSwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Reads the density-scaled edge slop, paging touch slop and fling velocity limits once, so the
     * thresholds follow the device's screen density.
     */
    private void init(Context context) {
        final ViewConfiguration config = ViewConfiguration.get(context);
        mEdgeSlop = (int) (EDGE_SLOP_MULTIPLIER * config.getScaledEdgeSlop());
        mPagingDist = (int) (PAGING_SLOP_MULTIPLIER*config.getScaledPagingTouchSlop());
        mMinFling = config.getScaledMinimumFlingVelocity();
        mMaxFling = config.getScaledMaximumFlingVelocity();
    }

    public void setOnEdgeSwipeListener(OnEdgeSwipeListener l) {
        mOnEdgeSwipe = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The masked action strips the pointer index bits, so multi-touch variants of DOWN and UP
        // still match the cases below.
        final int action = MotionEventCompat.getActionMasked(ev);
        boolean intercept = false;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                // A touch within mEdgeSlop pixels of the left border starts a left swipe; because
                // the DOWN itself is intercepted, later events go straight to onTouchEvent instead
                // of to the children.
                if(mInitialX < mEdgeSlop) {
                    mIsScrolling = true;
                    mSide = LEFT_SIDE;
                    intercept = true;
                }
                else if (mInitialX > mWidth - mEdgeSlop) {
                    mIsScrolling = true;
                    intercept = true;
                    mSide = RIGHT_SIDE;
                }
                else {
                    // Touches away from both edges are left to the children and reset any earlier
                    // side.
                    mIsScrolling = false;
                    mSide = Gravity.NO_GRAVITY;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only reached while the DOWN was not intercepted, so this keeps passing the
                // gesture through to the children.
                intercept = mIsScrolling;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsScrolling = false;
                intercept = false;
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Movements are recorded only for edge gestures; the tracker is created lazily on the
        // first such event and released on UP.
        if(mIsScrolling) {
            if(mTracker == null)
                mTracker = VelocityTracker.obtain();
            mTracker.addMovement(ev);
        }
        final int action = ev.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        switch (actionCode) {
            case MotionEvent.ACTION_UP:
                if(mIsScrolling) {
                    final float x = ev.getX();
                    // A unit of 1000 gives velocity in pixels per second, matching the scaled
                    // fling limits from ViewConfiguration.
                    mTracker.computeCurrentVelocity(1000); //pixels/s
                    float velocity = mTracker.getXVelocity();
                    // Direction is judged by the distance below, so only the size of the speed
                    // matters here.
                    if(velocity < 0)
                        velocity *= -1;
                    float distance = 0;
                    // Distance is measured inward from the starting edge. For example, a left
                    // swipe from x=5 to x=120 travels 115, while a right swipe needs x to
                    // decrease. Motion back toward the edge gives a negative value that never
                    // passes.
                    switch (mSide) {
                        case LEFT_SIDE:
                            distance= x - mInitialX;
                            break;
                        case RIGHT_SIDE:
                            distance =mInitialX -  x;
                            break;
                    }
                    // The swipe counts only if travel exceeds the paging slop and the speed lies
                    // strictly between the minimum and maximum fling velocities; the nested null
                    // check is this if's only body.
                    if (distance > mPagingDist && velocity < mMaxFling && velocity > mMinFling)
                    if(mOnEdgeSwipe != null) {
                        mOnEdgeSwipe.onSwipeEdge(mSide);
                    }
                }
                // State is cleared on every UP, whether or not the swipe was accepted, so the next
                // gesture starts fresh.
                mSide = Gravity.NO_GRAVITY;
                mIsScrolling = false;
                if(mTracker != null) {
                    mTracker.recycle();
                    mTracker = null;
                }
        }
        // Consumes every event that reaches this view, so touches not claimed by a child stop
        // here.
        return true;
    }
}
