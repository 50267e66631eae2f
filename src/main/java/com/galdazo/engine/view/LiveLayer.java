package com.galdazo.engine.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;

import com.galdazo.engine.BrushCanvas;
import com.galdazo.engine.BrushPaint;
import com.galdazo.engine.BrushPath;
import com.galdazo.engine.MathUtils;

/**
 * Records one stroke into an offscreen bitmap and a recording, and reports the screen area each
 * segment touched. setPaint and init must run before touch_start.
 */
class LiveLayer {

    private static final float TOUCH_TOLERANCE = 4;
    private static final float MARGIN = 28;
    private BrushCanvas mLiveCanvas;
    private Bitmap mBitmap;

    private RectF mInvalid;
    private GaldazoCanvasView mOwner;

    private float mX, mY;    // current pen coordinates

    private BrushPaint mLivePaint;

    // the path trace as we draw
    private BrushPath mLivePath;
    private static boolean mErase;
    private boolean mEnabled;
    private long mLastT;

    /**
     * Creates a live layer and initializes it.
     */
    public LiveLayer(GaldazoCanvasView owner) {
        mOwner = owner;
        mLiveCanvas = new BrushCanvas();
        mLivePath = new BrushPath();
        mInvalid = new RectF();
        mEnabled = false;
    }

    /**
     * According to the event from the user in the UI, ask the livelayer
     * to start a new curve. 
     */
    public void touch_start(float x, float y, long t) {
        if (GaldazoCanvasView.HACK_ERASER) {
            if (mOwner.isEraseMode()) {
                // The brush color is saved on the owner here and restored only in touch_up or
                // abort, so every touch_start must be paired with one of them.
                mOwner.mOldColor = mLivePaint.getBrushColor();
                mLivePaint.setBrushColor(0xEFEFDC);
            }
        }
        mLastT = t;
        // reset the invalid rect
        mInvalid.right = mInvalid.left = mInvalid.top = mInvalid.bottom = Float.NaN;
        mX = x;
        mY = y;
        // start recording.. subsequent segments will be drawn in here, as they are drawn on the ui canvas
        mBitmap.eraseColor(0);
        mLiveCanvas.beginRecording(mBitmap.getWidth(), mBitmap.getHeight());
        // clear path data
        mLivePath.reset();
        mLivePath.moveTo(x, y, t);
    }

    /**
     * Draw current segment on previous mapped points only. Returns smallest rectangle enclosing any modified pixels
     * @param x: current touch event coordinate
     * @param y: current touch event coordinate
     */
    public RectF touch_move(float x, float y, float pressure, float size, long t) {
        pressure = adjustPressureAndSize(pressure, size);
       return touch_move(x, y, pressure, t);
    }

    public RectF touch_move(float x, float y, float pressure, long t) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        RectF rect = null;
        // Moves under 4 pixels on both axes return null and leave the pen point unchanged, so
        // small moves add up until one axis reaches the tolerance.
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            if (mLivePaint.isSpeedDependent())
                pressure = 1.0f - pressure;
            float oldX = mX;
            float oldY = mY;
            // The old pen point is the control point and the midpoint to the new point is the end,
            // so segments join smoothly. Pen at (0,0), touch at (10,4): control (0,0), end (5,2).
            mLivePath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2, pressure, t);
            mX = x;
            mY = y;
            mLiveCanvas.drawLastSegment(mLivePath, mLivePaint);
            mLastT = t;
            // Returns the shared mInvalid, which grows over the whole stroke, not just this
            // segment.
            rect = computeInvalidRect(oldX, oldY, mX, mY);
        }
        return rect;
    }

    private RectF computeInvalidRect(float oldX, float oldY, float lastX, float lastY) {
        float l, t, b, r;
        if (oldX < lastX) {
            l = oldX;
            r  = lastX;
        } else {
            l = lastX;
            r = oldX;
        }
        if (oldY < lastY) {
            t = oldY;
            b = lastY;
        } else {
            t = lastY;
            b = oldY;
        }
        float radLog = mLivePaint.getBrushRadius();
        // Padding is e raised to the radius, doubled, plus MARGIN. Radius 1 gives about 5.44 + 28,
        // roughly 33.4 per side.
        radLog = (float) Math.exp(radLog) * 2;
        t -= (radLog + MARGIN);
        b += (radLog + MARGIN);
        l -= (radLog + MARGIN);
        r += (radLog + MARGIN);
        if (Float.isNaN(mInvalid.left) || mInvalid.left > l)
            mInvalid.left = l;
        if (Float.isNaN(mInvalid.top) || mInvalid.top > t)
            mInvalid.top = t;
        if (Float.isNaN(mInvalid.right) || mInvalid.right < r)
            mInvalid.right = r;
        if (Float.isNaN(mInvalid.bottom) || mInvalid.bottom < b)
            mInvalid.bottom = b;
        return mInvalid;
    }

    public Picture touch_up(long t) {
        // Quads end at midpoints, so a final line reaches the last pen point with a fixed
        // pressure.
        mLivePath.lineTo(mX, mY, mLivePaint.isSpeedDependent() ? 0.8f : 0.1f, t);
        mLiveCanvas.drawLastSegment(mLivePath, mLivePaint);
        if (GaldazoCanvasView.HACK_ERASER) {
            if (mOwner.isEraseMode())
                mLivePaint.setBrushColor(mOwner.mOldColor);
        }
        // mLivePath is now the complete curve
        return mLiveCanvas.endRecording();
    }

    public void abort() {
        if (GaldazoCanvasView.HACK_ERASER) {
            if (mOwner.isEraseMode())
                mLivePaint.setBrushColor(mOwner.mOldColor);
        }
        mLiveCanvas.endRecording();
    }

    /**
     * Pressure 0.6 and size 0.4 give 0.45. Any sum of about 2.23 or more clamps to 1.
     */
    private float adjustPressureAndSize(float pressure, float size) {
        // adjust pressure to a range 0 to 1
        pressure += size;
        pressure *= 0.45f;
        return MathUtils.clamp(pressure, 0f, 1f);
    }

    public void init(int w, int h, GaldazoCanvasView.SaveLayer underlying) {
        // The bitmap is kept when the size is unchanged. Otherwise it is recycled and rebuilt.
        if (mBitmap != null && (mBitmap.getWidth() != w || mBitmap.getHeight() != h)) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mBitmap == null)
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mLiveCanvas.setBackBitmap(underlying.mCacheBitmap);
        mLiveCanvas.setBitmap(mBitmap);
    }

    /**
     * Draw the live drawing to the input Canvas
     */
    public void stamp(Canvas canvas, Matrix matrix) {
        // Draws nothing while disabled.
        if (mEnabled)
            canvas.drawBitmap(mBitmap, matrix, null);
    }

    /**
     * Fill the bitmap with the given color.
     */
    public void fill(int color) {
        mBitmap.eraseColor(color);
    }

    /**
     * Set the given Paint as LivePaint to draw new segments.
     */
    public BrushPaint setPaint(BrushPaint paint) {
        this.mLivePaint = paint;
        return mLivePaint;
    }

    public void enable() {
        mEnabled = true;
    }

    public void disable() {
        mEnabled = false;
    }
 
    public Picture getPictureForErase() {
        return mLiveCanvas.getPictureForErase();
    }
}
