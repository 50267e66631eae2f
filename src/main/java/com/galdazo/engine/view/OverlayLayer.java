/*
 * Manages an offscreen ARGB bitmap drawn over the owner view for three interactions: a dashed
 * lasso selection (touchScissors), dragging a canvas object (startMove, touchMove, move) and
 * editing a clip object with move, pinch-scale and rotate gestures (startEdit, touchEdit). init
 * must run first, because every path draws into or erases mOverlay. Gesture listeners accumulate
 * scale, rotation and focus into fields, and touchEdit and stamp rebuild a matrix from them on
 * each call. releaseCurrentOverlay bakes that matrix into the clip bitmap and hands the object
 * back. A Handler shifts the lasso's dash phase every 300 ms to animate it.
 */
package com.galdazo.engine.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.galdazo.gesture.MoveGestureDetector;
import com.galdazo.gesture.RotateGestureDetector;
import com.galdazo.gesture.ShoveGestureDetector;

class OverlayLayer {

    /**
     * Squared distance of 13 px, compared with dx*dx + dy*dy so no square root is needed; a step
     * of (10, 9) gives 181 > 169 and counts as a move.
     */
    static final float MOVE_THRESH = 13 * 13;
    private static final Paint SELECTION_PAINT;
    private static final Paint ERASE_PAINT;
    private static final Paint SCISSOR_PAINT;
    private static final float[] DASHES = new float[]{10, 10};
    /**
     * Phases 0, 5, 10 and 15 along a 10-on, 10-off pattern; stepping through them shifts the
     * dashes 5 px at a time and covers the full 20 px period in four steps.
     */
    private static final DashPathEffect[] SCISSOR_EFFECT = new DashPathEffect[]{
            new DashPathEffect(DASHES, 0),
            new DashPathEffect(DASHES, 5),
            new DashPathEffect(DASHES, 10),
            new DashPathEffect(DASHES, 15)
    };
    private static final int ANIM = 1;
    Paint mClear;
    Canvas mOverlayCanvas;
    Bitmap mOverlay;
    RectF mInvalid;
    boolean mEnabled;
    /**
     * Object being dragged or edited; null while the lasso is shown, which is how stamp decides to
     * draw the overlay untransformed.
     */
    CanvasObject mObject;
    private Path mScissorsPath;
    private float mLastX;
    private float mLastY;
    private int mIndex;
    private GaldazoCanvasView mOwner;
    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
    private ShoveGestureDetector mShoveDetector;

    /**
     * Scale, rotation and focus are accumulated by the gesture listeners and reset by startEdit;
     * focus is where the scaled image center is placed.
     */
    private float mScaleFactor = 1f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private float mDownFocusX;
    private float mDownFocusY;
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Set once a lasso move passes MOVE_THRESH; only then does ACTION_UP close the path and report
     * a selection.
     */
    boolean mHasSelection;
    private boolean mAlwaysInTapRegion;
    private int mTouchSlopSquare;
    private int mAlpha = 255;
    /**
     * Created with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that builds this layer.
     */
    private Handler mAnim = new ScissorsHandler();
    private Matrix mMatrix = new Matrix();
    /**
     * Axis-aligned box around the lasso's points, grown by updateBounds.
     */
    RectF mBounding;

    static {
        SELECTION_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
        SELECTION_PAINT.setColor(Color.BLUE);
        SELECTION_PAINT.setStyle(Paint.Style.STROKE);
        SELECTION_PAINT.setStrokeWidth(2);

        ERASE_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR mode with a 4 px stroke, wider than the 2 px dashed stroke, so redrawing the path
        // with it wipes the old dashes before new ones are drawn.
        ERASE_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        ERASE_PAINT.setStyle(Paint.Style.STROKE);
        ERASE_PAINT.setStrokeWidth(4);
        ERASE_PAINT.setStrokeJoin(Paint.Join.MITER);

        SCISSOR_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);
        SCISSOR_PAINT.setStyle(Paint.Style.STROKE);
        SCISSOR_PAINT.setStrokeWidth(2);
        SCISSOR_PAINT.setStrokeJoin(Paint.Join.MITER);
        SCISSOR_PAINT.setPathEffect(SCISSOR_EFFECT[0]);
    }

    /**
     * Drag handler: ACTION_UP hands the object back to the owner and restores its previous mode.
     * ACTION_MOVE shifts the object only after the pointer has moved more than MOVE_THRESH from
     * the last accepted point, so small jitters add up until they pass 13 px. Always reports the
     * event as consumed.
     */
    public boolean touchMove(MotionEvent event) {
        if (mObject != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    mOwner.releaseFromDragging(event.getX(), event.getY());
                    mOwner.resetPreviousMode();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float offsX = mLastX - event.getX();
                    float offsY = mLastY - event.getY();
                    if ((offsX * offsX + offsY * offsY) > OverlayLayer.MOVE_THRESH) {
                        move(offsX, offsY);
                        mLastY = event.getY();
                        mLastX = event.getX();
                    }
                    break;
            }
        }
        return true;
    }

    public boolean touchEdit(MotionEvent event) {
        final int action = event.getAction();
        final boolean pointerUp =
                (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
        // The pointer being lifted is left out so the focus reflects only the fingers that stay
        // down; with three fingers and one lifting, two are summed and div is 2.
        final int skipIndex = pointerUp ? MotionEventCompat.getActionIndex(event) : -1;

        float sumX = 0, sumY = 0;
        final int count = MotionEventCompat.getPointerCount(event);
        for (int i = 0; i < count; i++) {
            if (skipIndex == i) continue;
            sumX += MotionEventCompat.getX(event, i);
            sumY += MotionEventCompat.getY(event, i);
        }

        final int div = pointerUp ? count - 1 : count;
        final float focusX = sumX / div;
        final float focusY = sumY / div;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            // Records the starting focus and falls into the ACTION_MOVE case, where the delta is
            // zero on the first pass.
            case MotionEvent.ACTION_DOWN: {
                mDownFocusX = focusX;
                mDownFocusY = focusY;
                mAlwaysInTapRegion = true;
                // fall through to the tap region check
            }

            case MotionEvent.ACTION_MOVE: {
                if (mAlwaysInTapRegion) {
                    // Deltas are truncated to int before squaring and are compared with the system
                    // touch slop squared.
                    final int deltaX = (int) (focusX - mDownFocusX);
                    final int deltaY = (int) (focusY - mDownFocusY);
                    int distance = (deltaX * deltaX) + (deltaY * deltaY);
                    if (distance > mTouchSlopSquare) {
                        mAlwaysInTapRegion = false;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mAlwaysInTapRegion) {
                    // There is no break here, so a tap also runs the ACTION_CANCEL case below
                    // after the owner has cancelled editing.
                    mOwner.cancelEditing(mObject);
                }
            }
            case MotionEvent.ACTION_CANCEL: {
                // As in releaseCurrentOverlay, a type 1 object gets the current matrix baked into a
                // new bitmap and its mask mapped. startEdit then resets scale, rotation and focus.
                if (mObject.type == CanvasObject.CLIP_OBJECT) {
                    Bitmap bitmap = ((ClipCanvasObject)mObject).getBitmap();
                    // The filter flag smooths the resampled pixels; the new bitmap is sized to the
                    // transformed bounds.
                    Bitmap kopia = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
                    ((ClipCanvasObject)mObject).setBitmap(kopia);
                    mMatrix.mapRect(mObject.getObjectMask());
                }
                // Resets the accumulated gesture values so the next matrix starts from the baked
                // result.
                startEdit(mObject);
                break;
            }
        }

        // One pointer feeds only the move detector; two or more feed the scale, rotate and shove
        // detectors instead.
        if (event.getPointerCount() == 1) {
            mMoveDetector.onTouchEvent(event);
        } else {
            mScaleDetector.onTouchEvent(event);
            mRotateDetector.onTouchEvent(event);
            mShoveDetector.onTouchEvent(event);
        }

        // Get the center of image:
        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

        // Rebuilt each event from the accumulated values: scale about the mask's top-left, then
        // rotate around the scaled center, then translate so that center sits at the mask's
        // top-left plus focus. A 100x50 mask at scale 2 with focus (50,25) translates by (-50,-25).
        mMatrix.reset();
        // Apply transformations
        mMatrix.postScale(mScaleFactor, mScaleFactor, mObject.getObjectMask().left, mObject.getObjectMask().top);
        mMatrix.postRotate(mRotationDegrees, mObject.getObjectMask().left + scaledImageCenterX, mObject.getObjectMask().top + scaledImageCenterY);
        mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
        // The overlay holds the object untransformed at its mask position: the old area is
        // cleared, the object is redrawn and the area to clear next time is updated. The matrix is
        // applied later, when stamp draws the overlay.
        if (mObject.type == CanvasObject.CLIP_OBJECT) {
            mOverlayCanvas.drawRect(mInvalid, mClear);
            drawObject(mObject);
            setInvalidRect(mObject);
            mOwner.invalidate();
        }
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor compounds and is clamped to 0.1..10; at 8 a pinch factor of 1.5 would
            // give 12 and is held at 10.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The detector's delta is subtracted, so the stored angle turns the opposite way from
            // the detector's sign.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }

    private class ShoveListener extends ShoveGestureDetector.SimpleOnShoveGestureListener {
        @Override
        public boolean onShove(ShoveGestureDetector detector) {
            // The shove delta in pixels is added to alpha, which is clamped to 0..255.
            mAlpha += detector.getShovePixelsDelta();
            if (mAlpha > 255) mAlpha = 255;
            else if (mAlpha < 0) mAlpha = 0;
            return true;
        }
    }

    OverlayLayer(GaldazoCanvasView owner) {
        mOwner = owner;
        mOverlayCanvas = new Canvas();
        mInvalid = new RectF();
        mEnabled = false;
        mClear = new Paint(Paint.ANTI_ALIAS_FLAG);
        mClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mScissorsPath = new Path();
        mBounding = new RectF();
        mScaleDetector = new ScaleGestureDetector(owner.getContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(owner.getContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(owner.getContext(), new MoveListener());
        mShoveDetector = new ShoveGestureDetector(owner.getContext(), new ShoveListener());
        ViewConfiguration configuration = ViewConfiguration.get(owner.getContext());
        int touchSlop = configuration.getScaledTouchSlop();
        // Squared once here so the tap check in touchEdit can compare squared distances.
        mTouchSlopSquare = touchSlop * touchSlop;
    }

    /**
     * Ask the OverlayLayer to initialize the given Bitmap to draw.
     */
    public void init(int w, int h) {
        // if size is different
        if (mOverlay != null && (mOverlay.getWidth() != w || mOverlay.getHeight() != h)) {
            // A bitmap of the same size is kept as it is, pixels included; only a size change
            // replaces it.
            mOverlay.recycle();
            mOverlay = null;
        }
        if (mOverlay == null) {
            mOverlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        mOverlayCanvas.setBitmap(mOverlay);
    }

    /**
     * Ask the OverlayLayer to stop paint the edgelines on the bitmap
     */
    public void disableScissors() {
        // Dropping pending ANIM messages stops the handler from redrawing the lasso after the
        // overlay has been cleared.
        mAnim.removeMessages(ANIM);
        mOverlay.eraseColor(0);
        mEnabled = false;
        mOwner.invalidate();
    }

    public Path getSelectedPath() {
        return mScissorsPath;
    }

    public RectF getBounding() {
        // A copy is returned, so callers cannot change the stored bounds.
        return new RectF(mBounding);
    }

    /**
     * Same as disableScissors except that the owner is not invalidated.
     */
    public void clearPath() {
        mAnim.removeMessages(ANIM);
        mOverlay.eraseColor(0);
        mEnabled = false;
    }

    void startEdit(CanvasObject obj) {
        mObject = obj;
        mEnabled = true;

        // Reset the values
        mScaleFactor = 1.f;
        mRotationDegrees = 0.f;
        mFocusX = 0.f;
        mFocusY = 0.f;
        mAlpha = 255;

        // The focus starts at half the mask size. For a 100x50 mask at scale 1, the scaled center
        // is (50, 25) and the translation is (50-50, 25-25) = (0, 0), so the first matrix is the
        // identity.
        mFocusX = obj.getObjectMask().width()/2;
        mFocusY = obj.getObjectMask().height()/2;

        // Sizes are truncated to int and fixed for this edit session; stamp and touchEdit scale
        // them by mScaleFactor.
        mImageHeight = (int)obj.getObjectMask().height();
        mImageWidth = (int)obj.getObjectMask().width();

        drawObject(mObject);
    }

    void rotate(double deltaAngle) {
        // Adds the angle directly, whereas RotateListener subtracts its delta.
        mRotationDegrees += deltaAngle;
    }

    void startMove(CanvasObject o, float x, float y) {
        startMove(o);
        // The touch point becomes the reference for the deltas in touchMove.
        mLastX = x;
        mLastY = y;
    }

    void startMove(CanvasObject object) {
        mObject = object;
        mEnabled = true;
        // The invalid rect is set before drawing, so the first move clears exactly the area drawn
        // here.
        setInvalidRect(mObject);
        drawObject(mObject);
    }

    private void setInvalidRect(CanvasObject object) {
        // Grows the mask by 4 px on each side so clearing also removes the 2 px selection outline;
        // a mask of (10,10,110,60) becomes (6,6,114,64).
        mInvalid.set(mObject.getObjectMask());
        mInvalid.inset(-4, -4);
    }

    private void drawObject(CanvasObject object) {
        object.draw(mOverlayCanvas);
        // draw rectangle around object...
        mOverlayCanvas.drawRect(object.getObjectMask(), SELECTION_PAINT);
    }

    CanvasObject releaseCurrentOverlay(boolean bCanceled) {
        CanvasObject o;
        // A cancelled release hands back the object unchanged and leaves mMatrix as it is.
        if (bCanceled) {
            mOverlay.eraseColor(0);
            mEnabled = false;
            o = mObject;
            mObject = null;
        } else {
            mOverlay.eraseColor(0);
            mEnabled = false;
            if (mObject.type == CanvasObject.CLIP_OBJECT) {
                Bitmap bitmap = ((ClipCanvasObject)mObject).getBitmap();
                Bitmap kopia = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);
                ((ClipCanvasObject)mObject).setBitmap(kopia);
                // mapRect replaces the mask with the axis-aligned box around the transformed mask,
                // so a rotated object gets a larger, upright mask.
                mMatrix.mapRect(mObject.getObjectMask());
            }
            o = mObject;
            mObject = null;
            // The matrix is cleared so it does not carry over to the next object.
            mMatrix.reset();
        }
        return o;
    }

    void move(float x, float y) {
        if (mObject != null) {
            mOverlayCanvas.drawRect(mInvalid, mClear);
            // The offsets are last minus current, so they are negated here. Going from (100,100)
            // to (120,90) gives offsets (-20, 10) and moves the mask by (+20, -10).
            mObject.getObjectMask().offset(-x, -y);
            drawObject(mObject);
            setInvalidRect(mObject);
            mOwner.invalidate();
        }
    }

    /**
     * Draw the Overlay Bitmap to the given Canvas
     */
    public void stamp(Canvas canvas, Matrix matrix) {
        // With an object present, the caller's matrix is reset and overwritten with the edit
        // transform, so its earlier contents are lost.
        if (mEnabled && mObject == null) {
            // The scissors' lasso has no object: it is drawn as it is.
            canvas.drawBitmap(mOverlay, 0, 0, null);
        } else if (mEnabled) {
            // Get the center of image:
            float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
            float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

            matrix.reset();
            // Apply transformations
            matrix.postScale(mScaleFactor, mScaleFactor, mObject.getObjectMask().left, mObject.getObjectMask().top);
            matrix.postRotate(mRotationDegrees, mObject.getObjectMask().left + scaledImageCenterX, mObject.getObjectMask().top + scaledImageCenterY);
            matrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);

            canvas.drawBitmap(mOverlay, matrix, null);
        }
    }

    public void startAnimate() {
        mIndex = 0;
        // Restarts at the first dash phase; the first step comes after 200 ms and the handler then
        // repeats every 300 ms until ANIM messages are removed.
        mAnim.sendMessageDelayed(mAnim.obtainMessage(ANIM, this), 200);
    }

    void redrawScissorPath() {
        // Clears the previous dashes with the wider clearing stroke, then draws the path again
        // with the current phase.
        mOverlayCanvas.drawPath(mScissorsPath, ERASE_PAINT);
        SCISSOR_PAINT.setPathEffect(SCISSOR_EFFECT[mIndex]);
        mOverlayCanvas.drawPath(mScissorsPath, SCISSOR_PAINT);
        mOwner.invalidate();
    }

    public boolean touchScissors(MotionEvent event) {
        float x, y;
        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mHasSelection = false;
                mEnabled = true;
                // The bounds start as an empty rect at the down point and grow with each accepted
                // move.
                mBounding.set(event.getX(), event.getY(), event.getX(), event.getY());
                mOverlay.eraseColor(0);
                mLastX = event.getX();
                mLastY = event.getY();
                mScissorsPath.reset();
                mScissorsPath.moveTo(mLastX, mLastY);
                mOwner.invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // A tap with no accepted move leaves mHasSelection false, so nothing is closed,
                // animated or reported.
                if (mHasSelection) {
                    mOverlayCanvas.drawPath(mScissorsPath, ERASE_PAINT);
                    // Closing adds a straight segment back to the down point so the lasso encloses
                    // an area.
                    mScissorsPath.close();
                    SCISSOR_PAINT.setPathEffect(SCISSOR_EFFECT[mIndex]);
                    mOverlayCanvas.drawPath(mScissorsPath, SCISSOR_PAINT);
                    mOwner.invalidate();
                    startAnimate();
                    mOwner.dispatchScissorsSelection();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                x = event.getX();
                y = event.getY();
                float dx = x - mLastX;
                float dy = y - mLastY;
                float distance = dx * dx + dy * dy;
                if (distance > MOVE_THRESH) {
                    mHasSelection = true;
                    mOverlayCanvas.drawPath(mScissorsPath, ERASE_PAINT);
                    // The control point is the midpoint of the segment, so each quad is drawn as a
                    // straight line from the last point to the new one.
                    mScissorsPath.quadTo(mLastX + dx * 0.5f, mLastY + dy * 0.5f, x, y);
                    // Only the two endpoints are needed, since the midpoint control point lies
                    // between them.
                    updateBounds(mLastX, mLastY, x, y);
                    mLastX = x;
                    mLastY = y;
                    SCISSOR_PAINT.setPathEffect(SCISSOR_EFFECT[mIndex]);
                    mOverlayCanvas.drawPath(mScissorsPath, SCISSOR_PAINT);
                    mOwner.invalidate();
                }
                break;
        }
        return true;
    }

    /**
     * Widens mBounding to include both points; from bounds (5,5,5,5), the points (10,2) and (3,8)
     * give (3,2,10,8).
     */
    private void updateBounds(float x1, float y1, float x2, float y2) {
        boolean minx1 = x1 < x2;
        boolean miny1 = y1 < y2;
        float mx = minx1 ? x1 : x2;
        float my = miny1 ? y1 : y2;
        float MX = minx1 ? x2 : x1;
        float MY = miny1 ? y2 : y1;
        mBounding.left = mx < mBounding.left ? mx : mBounding.left;
        mBounding.top = my < mBounding.top ? my : mBounding.top;
        mBounding.right = MX > mBounding.right ? MX : mBounding.right;
        mBounding.bottom = MY > mBounding.bottom ? MY : mBounding.bottom;
    }

    /**
     * Each message advances the dash phase modulo 4, redraws the lasso and posts a copy of itself
     * 300 ms later, so the loop runs until removeMessages(ANIM) is called.
     */
    private static class ScissorsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ANIM) {
                OverlayLayer ol = (OverlayLayer)msg.obj;
                ol.mIndex = (ol.mIndex + 1) % SCISSOR_EFFECT.length;
                ol.redrawScissorPath();
                sendMessageDelayed(Message.obtain(msg), 300);
            }
        }
    }
}
