/*
 * Gesture callbacks for edit mode, fed through dispatchEvent into its own CustomGestureDetector.
 * It returns true from onDown, turns a tap into opening the object under the finger for editing,
 * and ends any drag when the finger lifts after a move or long press.
 */
package com.galdazo.engine.view;

import android.view.MotionEvent;

class EditGestureListener extends CustomGestureDetector.SimpleGestureListener {

    private GaldazoCanvasView mCanvas;
    private CustomGestureDetector mDetector;

    EditGestureListener(GaldazoCanvasView canvasView) {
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
        // If a text selection was cleared the tap ends there; otherwise the object under the tap,
        // if any, is opened for editing.
        if (!mCanvas.deselectCurrentText()) {
            float x = e.getX();
            float y = e.getY();
            CanvasObject o = mCanvas.selectObjectAt(x,y);
            if (o != null) {
                mCanvas.ObjectSelectedForEdit(o);
            }
        }
        return true;    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, boolean afterLongPress, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return true;
    }

    @Override
    public void onUp(boolean inLongPress, MotionEvent event) {
        mCanvas.releaseFromDragging(event.getX(), event.getY());
    }
}
