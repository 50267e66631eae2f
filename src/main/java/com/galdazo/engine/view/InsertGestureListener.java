/*
 * Gesture callbacks for insert mode, driven through its own CustomGestureDetector. A tap selects
 * the object under the finger or inserts a new one on empty space, a long press on an object
 * starts moving it, scrolls after that long press move the view, and lifting after a move or long
 * press ends the drag.
 */
package com.galdazo.engine.view;

import android.view.MotionEvent;

class InsertGestureListener extends CustomGestureDetector.SimpleGestureListener {

    private GaldazoCanvasView mCanvas;
    private CustomGestureDetector mDetector;

    InsertGestureListener(GaldazoCanvasView canvasView) {
        mCanvas = canvasView;
        mDetector = new CustomGestureDetector(mCanvas.getContext(), this);
    }

    public boolean dispatchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Clearing a text selection uses up the tap.
        if (!mCanvas.deselectCurrentText()) {
            float x = e.getX();
            float y = e.getY();
            CanvasObject o = mCanvas.selectObjectAt(x,y);
            if (o != null) {
                mCanvas.dispatchObjectSelected(o);
            } else {
                mCanvas.insertObjectAt(x, y);
            }
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, boolean afterLongPress, float distanceX, float distanceY) {
        // Scrolls before any long press are ignored; afterLongPress is true only once the detector
        // has dispatched a long press.
        if (afterLongPress) {
            mCanvas.moveView(distanceX, distanceY);
        }
        return true;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        CanvasObject o = mCanvas.selectObjectAt(x, y);
        if (o != null) {
            mCanvas.startMove(o, x,y);
        }
        return true;
    }

    @Override
    public void onUp(boolean inLongPress, MotionEvent event) {
        mCanvas.releaseFromDragging(event.getX(), event.getY());
    }
}
