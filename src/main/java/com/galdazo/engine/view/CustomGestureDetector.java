package com.galdazo.engine.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tracks taps, show press, long press and scrolls like the platform detector. onScroll also says
 * whether a long press came first, and onUp reports gestures that did not end as a tap.
 */
public class CustomGestureDetector {
    public interface OnGestureListener {


        /**
         * Called when a long press or a scroll ends, never after a single tap. The shown callers
         * always pass false as the first argument, because the flag is cleared before the call.
         */
        void onUp(boolean inLongPress, MotionEvent event);

        /**
         * Notified of a tap event.
         *
         * @param e The down motion event of the touch.
         */
        void onShowPress(MotionEvent e);

        /**
         * Notified when a tap occurs with the up {@link MotionEvent}
         * that triggered it.
         *
         * @param e The up motion event that completed the first tap
         * @return true if the event is consumed, else false
         */
        boolean onSingleTapUp(MotionEvent e);

        /**
         * Notified when the long press occurs with the initial on down {@link MotionEvent}
         * that triggered it.
         *
         * @param e
         */
        boolean onLongPress(MotionEvent e);

        /**
         * Notified when a scroll occurs with the initial on down {@link MotionEvent} and the
         * current move {@link MotionEvent}. The distance in x and y is also supplied for
         * convenience.
         *
         * @param e1 The first down motion event that started the scrolling.
         * @param e2 The move motion event that triggered the current onScroll.
         * @param distanceX The distance along the X axis that has been scrolled since the last
         *              call to onScroll. This is NOT the distance between {@code e1}
         *              and {@code e2}.
         * @param distanceY The distance along the Y axis that has been scrolled since the last
         *              call to onScroll. This is NOT the distance between {@code e1}
         *              and {@code e2}.
         * @return true if the event is consumed, else false
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, boolean afterLongPress, float distanceX, float distanceY);

        /**
         * Notified when a tap occurs with the down {@link MotionEvent}
         * that triggered it. This will be triggered immediately for
         * every down event. All other events should be preceded by this.
         *
         * @param e The down motion event.
         */
        boolean onDown(MotionEvent e);
    }

    /**
     * Stored squared so the slop test can compare squared distances without a square root.
     */
    private int mTouchSlopSquare;

    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int SHOW_PRESS = 1;
    private static final int LONG_PRESS = 2;

    private boolean mInLongPress;
    private boolean mAlwaysInTapRegion;

    private MotionEvent mCurrentDownEvent;
    private MotionEvent mPreviousUpEvent;

    /**
     * True while the user is still touching after a down event.
     */
    private boolean mStillDown;
    private boolean mDeferConfirmSingleTap;

    /**
     * Holds the value returned by onLongPress. While it is false, moves after a long press are
     * dropped.
     */
    private boolean mDetectMotionAfterLongPress;

    private float mLastFocusX;
    private float mLastFocusY;
    private float mDownFocusX;
    private float mDownFocusY;


    private final Handler mHandler;
    private final OnGestureListener mListener;

    /**
     * Runs on the looper of the handler passed in, or otherwise on the looper of the constructing
     * thread.
     */
    private class GestureHandler extends Handler {
        GestureHandler() {
            super();
        }

        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PRESS:
                    mListener.onShowPress(mCurrentDownEvent);
                    break;
                case LONG_PRESS:
                    dispatchLongPress();
                    break;

                default:
                    throw new RuntimeException("Unknown message type");
            }
        }
    }

    public CustomGestureDetector(Context context, OnGestureListener listener) {
        this(context, listener, null);
    }

    /**
     * Creates a GestureDetector with the supplied listener.
     * You may only use this constructor from a {@link android.os.Looper} thread.
     * @see android.os.Handler#Handler()
     *
     * @param listener the listener invoked for all the callbacks, this must
     * not be null.
     *
     * @throws NullPointerException if {@code listener} is null.
     */
    public CustomGestureDetector(Context context, OnGestureListener listener, Handler handler) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }

        if (handler != null) {
            mHandler = new GestureHandler(handler);
        } else {
            mHandler = new GestureHandler();
        }

        mListener = listener;

        init(context);
    }

    private void init(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        mTouchSlopSquare = touchSlop*touchSlop;
    }

    /**
     * Analyzes the given motion event and if applicable triggers the
     * appropriate callbacks on the {@link OnGestureListener} supplied.
     *
     * @param ev The current motion event.
     * @return true if the {@link OnGestureListener} consumed the event,
     *              else false.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // The focal point is the mean of all pointers. On ACTION_POINTER_UP the lifting pointer is
        // left out: pointers at x = 100 and 300 with the second lifting give 100, not 200. That
        // event always has two or more pointers, so div is at least 1.
        final int action = ev.getAction();
        final boolean pointerUp =
                (action & MotionEventCompat.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        final int skipIndex = pointerUp ? MotionEventCompat.getActionIndex(ev) : -1;
        // Determine focal point
        float sumX = 0, sumY = 0;
        final int count = MotionEventCompat.getPointerCount(ev);
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += MotionEventCompat.getX(ev, i);
            sumY += MotionEventCompat.getY(ev, i);
        }
        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;
        boolean handled = false;

        switch (action & MotionEvent.ACTION_MASK) {
            // Resetting both focus points keeps the focus jump from a new finger from being
            // reported as a scroll. Ending the tap region sends later moves to the plain scroll
            // branch.
            case MotionEvent.ACTION_POINTER_DOWN:
                // Forget earlier focus positions recorded.
                mLastFocusX = focusX;
                mDownFocusX = focusX;
                mLastFocusY = focusY;
                mDownFocusY = focusY;
                // Cancel long press or touch dragging.
                cancelTaps();
                break;

            case MotionEvent.ACTION_DOWN:
                mLastFocusX = focusX;
                mDownFocusX = focusX;
                mLastFocusY = focusY;
                mDownFocusY = focusY;
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();
                }
                // A copy is kept because the caller may recycle ev. The earlier copy is recycled
                // first so it is not leaked.
                mCurrentDownEvent = MotionEvent.obtain(ev);
                mAlwaysInTapRegion = true;
                mStillDown = true;
                mInLongPress = false;
                mDeferConfirmSingleTap = false;

                mHandler.removeMessages(LONG_PRESS);
                // Both timers count from the down time in uptime milliseconds. SHOW_PRESS fires
                // after the tap timeout, and LONG_PRESS after the tap timeout plus the long-press
                // timeout. Moving past slop, lifting or cancelling removes them.
                mHandler.sendEmptyMessageAtTime(LONG_PRESS, mCurrentDownEvent.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);

                mHandler.sendEmptyMessageAtTime(SHOW_PRESS, mCurrentDownEvent.getDownTime() + TAP_TIMEOUT);
                handled |= mListener.onDown(ev);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The focus is reset so the focus of the remaining pointers does not register as a
                // scroll on the next move.
                mLastFocusX = focusX;
                mDownFocusX = focusX;
                mLastFocusY = focusY;
                mDownFocusY = focusY;
                break;

            case MotionEvent.ACTION_MOVE:
                // After a long press, moves are ignored unless onLongPress returned true.
                if (mInLongPress && !mDetectMotionAfterLongPress) {
                    break;
                }
                // Distances are last minus current, so a focus moving from x = 100 to 130 reports
                // distanceX = -30.
                final float scrollX = mLastFocusX - focusX;
                final float scrollY = mLastFocusY - focusY;
                if (mAlwaysInTapRegion) {
                    // Deltas are cut to whole pixels before squaring. With a slop of 8 (square
                    // 64), a move of (6, 6) gives 72 and starts scrolling. That first scroll
                    // carries the whole distance travelled since the down.
                    final int deltaX = (int) (focusX - mDownFocusX);
                    final int deltaY = (int) (focusY - mDownFocusY);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);

                    if (distance > mTouchSlopSquare) {
                        handled = mListener.onScroll(mCurrentDownEvent, ev, mInLongPress, scrollX, scrollY);
                        mLastFocusX = focusX;
                        mLastFocusY = focusY;
                        mAlwaysInTapRegion = false;
                        mHandler.removeMessages(SHOW_PRESS);
                        mHandler.removeMessages(LONG_PRESS);
                    }

                } else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
                    handled = mListener.onScroll(mCurrentDownEvent, ev, mInLongPress, scrollX, scrollY);
                    mLastFocusX = focusX;
                    mLastFocusY = focusY;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;

            case MotionEvent.ACTION_UP:
                mStillDown = false;
                // The copy is taken before any listener runs and is kept as the previous up event.
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                // A long press or a scroll ends with onUp. A touch that never left the tap region
                // gets only onSingleTapUp.
                if (mInLongPress) {
                    mInLongPress = false;
                    mDetectMotionAfterLongPress = false;
                    mListener.onUp(mInLongPress, ev);
                } else if (mAlwaysInTapRegion) {
                    handled = mListener.onSingleTapUp(ev);
                } else {
                    mListener.onUp(mInLongPress, ev);
                }

                if (mPreviousUpEvent != null) {
                    mPreviousUpEvent.recycle();
                }
                // Hold the event we obtained above - listeners may have changed the original.
                mPreviousUpEvent = currentUpEvent;

                mHandler.removeMessages(SHOW_PRESS);
                mHandler.removeMessages(LONG_PRESS);
                break;
        }


        return handled;
    }

    /**
     * Drops pending show-press and long-press messages and resets the state without calling the
     * listener.
     */
    private void cancel() {
        mHandler.removeMessages(SHOW_PRESS);
        mHandler.removeMessages(LONG_PRESS);

        mStillDown = false;
        mInLongPress = false;
        mAlwaysInTapRegion = false;
        if (mInLongPress) {
            mInLongPress = false;
            mDetectMotionAfterLongPress = false;
        }
    }

    /**
     * Leaves the down event and mStillDown alone. Because the tap region ends, the following up is
     * reported through onUp, not as a tap.
     */
    private void cancelTaps() {
        mHandler.removeMessages(SHOW_PRESS);
        mHandler.removeMessages(LONG_PRESS);
        mAlwaysInTapRegion = false;
        if (mInLongPress) {
            mInLongPress = false;
            mDetectMotionAfterLongPress = false;
        }
    }

    /**
     * Runs from the handler once the long-press time passes with the finger still in the tap
     * region.
     */
    void dispatchLongPress() {
        mInLongPress = true;
        mDetectMotionAfterLongPress = mListener.onLongPress(mCurrentDownEvent);
    }

    /**
     * Defaults that do nothing and return false, so subclasses override only what they need.
     */
    public static class SimpleGestureListener implements OnGestureListener {

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onUp(boolean inLongPress, MotionEvent event) {
        }

        @Override
        public boolean onLongPress(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, boolean afterLongPress, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    }

}
