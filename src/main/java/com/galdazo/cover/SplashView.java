/*
 * Draws a background bitmap as a two-column, 129-row vertex mesh that the user can drag like an
 * elastic band. onSizeChanged scales the bitmap to the view height and lays the mesh out straight.
 * Touches pick a row, and moveElastic rebuilds the mesh around the finger. A release outside the
 * open handle starts a handler-driven spring-back, where animateElastic reschedules itself until
 * the offset is tiny. A release inside a circle at the right edge's vertical middle calls the
 * OnStartListener instead.
 */
package com.galdazo.cover;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.galdazo.android.R;
import com.galdazo.util.Utils;

import java.lang.ref.WeakReference;

/**
 * 
 * Houses the main screen's animations
 *  
 *
 */
public class SplashView extends FrameLayout {
    /**
     * MESH_WIDTH 1 and MESH_HEIGHT 128 give (1+1)*(128+1) = 258 vertices, stored as x,y pairs in
     * COORDS_COUNT = 516 floats.
     */
    private static final int VERTEX_COUNT = 258;
    private static final int COORDS_COUNT = VERTEX_COUNT * 2;
    private static final int NO_VERTEX = -1;
    private static final int MESH_WIDTH = 1;
    private static final int MESH_HEIGHT = 128;
    private static final int ANIMATE_MSG = 100;

    /**
     * Holds the view only weakly, so a queued ANIMATE_MSG does not keep the view reachable; once
     * the view is collected the chain of ticks simply stops.
     */
    private static final class AnimationHandler extends Handler {
        private final WeakReference<SplashView> mElasticReference;

        public AnimationHandler(final SplashView elastic) {
            mElasticReference = new WeakReference<SplashView>(elastic);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == ANIMATE_MSG) {
                final SplashView elastic = mElasticReference.get();
                if (elastic != null) {
                    elastic.animateElastic();
                }
            }

            super.handleMessage(msg);
        }
    }

    public interface OnStartListener {
        void onStart();
    }

    private Bitmap mElastic;
    private final float[] mElasticMesh = new float[COORDS_COUNT];
    private final AnimationHandler mHandler = new AnimationHandler(this);
    private int mWidth;
    private float mElasticLeftSide;
    private float mElasticWidth;
    private float mElasticLength;
    private float mOpenHandleRadius;
    /**
     * NO_VERTEX means no row is held, so ACTION_MOVE tries to pick instead of dragging.
     */
    private int mElasticPickIndex = NO_VERTEX;
    private int mElasticPickedRow = NO_VERTEX;
    /**
     * Spring-back rest point: x returns to mElasticLeftSide and y to the touch y recorded when the
     * row was picked.
     */
    private float mElasticNaturalY;
    /**
     * Current target of the spring-back, replaced after every tick that does not end it.
     */
    private float mElasticStartAnimX;
    private float mElasticStartAnimY;
    private OnStartListener mStartListener;
    /** Is this currently animating? */
    private boolean mAnimate;

    public SplashView(final Context context) {
        super(context);
    }

    public SplashView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    public SplashView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final boolean isLandscape = 
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        
        final int res;
        if (Utils.isTabletSize(getContext())) {
            if(isLandscape) {
                res = R.drawable.bkgnd_elastic_tablet_l;
            } else {
                res = R.drawable.bkgnd_elastic_tablet_p;
            }
        } else {
            res = R.drawable.bkgnd_elastic_phone_p;
        }

        // Portrait example: a width of 1080 puts the elastic's left edge at 810 and gives the open
        // handle a radius of 162.
        final float offsetFactor, radiusFactor;
        if(isLandscape) {
            offsetFactor = 0.90f;
            radiusFactor = 0.10f; 
        } else {
            offsetFactor = 0.75f;
            radiusFactor = 0.15f; 
        }

        // The previous bitmap is recycled before a resize decodes and scales a new one.
        if (mElastic != null) {
            mElastic.recycle();
        }
        Bitmap original = BitmapFactory.decodeResource(getResources(), res);

        final int bw = original.getWidth();
        final int bh = original.getHeight();

        // Scales to the view height and keeps the aspect ratio, so a 100x800 bitmap in a 1600-high
        // view becomes 200x1600.
        final float factor = (float) h / (float) bh;
        final int elasticWidth = (int) (bw * factor);

        mElastic = Bitmap.createScaledBitmap(original, elasticWidth, h, true);
        mElasticLeftSide = w * offsetFactor;
        mElasticWidth = elasticWidth;
        mElasticLength = h;
        mWidth = w;
        mOpenHandleRadius = mWidth * radiusFactor;

        initMesh();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmapMesh(mElastic, MESH_WIDTH, MESH_HEIGHT, mElasticMesh, 0, null, 0, null);
    }

    public void setOnStartListener(final OnStartListener startListener) {
        mStartListener = startListener;
    }

    private void initMesh() {
        // Because MESH_WIDTH is 1, each row holds only the bitmap's left and right edge.
        final float hStep = mElasticWidth / ((float) MESH_WIDTH);
        final float vStep = mElasticLength / ((float) MESH_HEIGHT);

        int index = 0;
        // Rows are written top to bottom, left vertex before right, which is the row-major order
        // drawBitmapMesh reads and the index math in pickElastic and moveElastic assumes.
        for (int y = 0; y < MESH_HEIGHT + 1; ++y) {
            final float yp = y * vStep;
            for (int x = 0; x < MESH_WIDTH + 1; ++x) {
                final float xp = mElasticLeftSide + (x * hStep);
                mElasticMesh[index++] = xp;
                mElasticMesh[index++] = yp;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending tick so the handler stops driving the view after detach.
        mHandler.removeMessages(ANIMATE_MSG);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // All touches are ignored during spring-back, yet returning true keeps the rest of each
        // gesture coming to this view.
        if (!mAnimate) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    final float xTouch = event.getX();
                    final float yTouch = event.getY();
                    // A press picks the elastic only inside its horizontal band; a move that later
                    // enters the band picks it there.
                    if (xTouch > mElasticLeftSide &&
                            xTouch < mElasticLeftSide + mElasticWidth) {
                        pickElastic(xTouch, yTouch);
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    if (mElasticPickIndex != NO_VERTEX) {
                        final float xTouch = event.getX();
                        final float yTouch = event.getY();
                        releaseElastic(xTouch, yTouch);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    final float xTouch = event.getX();
                    final float yTouch = event.getY();
                    if (mElasticPickIndex != NO_VERTEX) {
                        moveElastic(xTouch, yTouch);

                    } else if (xTouch > mElasticLeftSide &&
                            xTouch < mElasticLeftSide + mElasticWidth) {
                        pickElastic(xTouch, yTouch);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (mElasticPickIndex != NO_VERTEX) {
                        final float xTouch = event.getX();
                        final float yTouch = event.getY();
                        // A release in the open handle leaves the elastic where it is and hands
                        // off to the listener; a release anywhere else springs it back.
                        if (!checkOpen(xTouch, yTouch)) {
                            releaseElastic(xTouch, yTouch);
                        }
                    }
                    break;
                }
            }
        }

        return true;
    }

    private boolean checkOpen(final float xTouch, final float yTouch) {
        boolean opened = false;
        if (mStartListener != null) {

            // Distance is measured from the right edge at half height: with w 1080 and h 1600, a
            // release at (1000, 820) is about 82 away, inside a radius of 162.
            final float dx = xTouch - mWidth;
            final float dy = yTouch - (mElasticLength / 2.0f);

            final float dist = (float) Math.sqrt(dx * dx + dy * dy);
            if (dist <= mOpenHandleRadius) {
                mStartListener.onStart();
                opened = true;
            }
        }

        return opened;
    }

    private void releaseElastic(final float xTouch, final float yTouch) {
        mElasticStartAnimX = xTouch;
        mElasticStartAnimY = yTouch;
        mAnimate = true;
        // The first tick fires after 20 ms; animateElastic schedules the later ones.
        mHandler.sendEmptyMessageDelayed(ANIMATE_MSG, 20L);
    }

    private void moveElastic(final float xTouch, final float yTouch) {
        final int idx = mElasticPickIndex * 2;
        int index = 0;

        // Rows above the picked one share the span 0 to yTouch and lean linearly from
        // mElasticLeftSide toward xTouch; with row 0 this loop runs zero times, so the
        // zero-divisor quotients go unused.
        final float compressedYStep = yTouch / mElasticPickedRow;
        float xdev = (xTouch - mElasticLeftSide) / mElasticPickedRow;
        final float xstep = mElasticWidth / ((float) MESH_WIDTH);

        for (int y = 0; y < mElasticPickedRow; ++y) {
            final float xpos = mElasticLeftSide + (y * xdev);
            final float ypos = (compressedYStep * y);
            for (int x = 0; x < MESH_WIDTH + 1; ++x) {
                mElasticMesh[index++] = xpos + (x * xstep);
                mElasticMesh[index++] = ypos;
            }
        }

        // idx = row*4 is exactly where the first loop stopped; the picked row's left vertex goes
        // under the finger and its right vertex one bitmap width further right.
        mElasticMesh[idx + 0x0] = xTouch;
        mElasticMesh[idx + 0x1] = yTouch;
        mElasticMesh[idx + 0x2] = mElasticWidth + xTouch;
        mElasticMesh[idx + 0x3] = yTouch;

        index += 0x4;

        // Rows below restart at the touch point and step down by (length - yTouch)/(128 - row)
        // while leaning back toward the left side; with the first loop and the picked row this
        // fills row + 1 + (128 - row) = 129 rows.
        final float expandedYStep = (mElasticLength - yTouch) / (MESH_HEIGHT - mElasticPickedRow);
        xdev = (xTouch - mElasticLeftSide) / (MESH_HEIGHT - mElasticPickedRow);

        for (int y = 0; y < (MESH_HEIGHT - mElasticPickedRow); ++y) {
            final float xpos = xTouch - (y * xdev);
            final float ypos = yTouch + (y * expandedYStep);
            for (int x = 0; x < MESH_WIDTH + 1; ++x) {
                mElasticMesh[index++] = xpos + (x * xstep);
                mElasticMesh[index++] = ypos;
            }
        }
        invalidate();
    }

    /**
     * Each tick sets the offset from rest to -0.81 times the previous one, so the elastic swings
     * across its rest point with shrinking amplitude; an offset of 100 passes 81 and 65.6 and ends
     * after about 34 ticks, once the checked distance drops to 0.1 or below.
     */
    void animateElastic() {
        final float dx = mElasticStartAnimX - mElasticLeftSide;
        final float dy = mElasticStartAnimY - mElasticNaturalY;

        final float tx = mElasticLeftSide - (DAMPING * K * dx);
        final float ty = mElasticNaturalY - (DAMPING * K * dy);

        final float dist = (float) Math.sqrt(dx * dx + dy * dy);

        moveElastic(tx, ty);

        if (dist > THRESH) {
            mHandler.sendEmptyMessageDelayed(ANIMATE_MSG, 10L);
            mElasticStartAnimX = tx;
            mElasticStartAnimY = ty;

        } else {
            // Ending restores the straight mesh, redraws it, re-enables touches and releases the
            // picked row.
            mHandler.removeMessages(ANIMATE_MSG);
            mAnimate = false;
            initMesh();
            invalidate();
            mElasticPickIndex = NO_VERTEX;
        }
    }

    private void pickElastic(final float x, final float y) {
        // Maps y to a row in proportion to the length and clamps it to 0..128; for example, y 800
        // of 1600 gives row 64 and vertex index 128.
        final int row = Math.max(0, Math.min(MESH_HEIGHT, (int) Math.floor(((float) MESH_HEIGHT * y) / mElasticLength)));
        mElasticPickIndex = row * (MESH_WIDTH + 1) + 0;
        mElasticPickedRow = row;
        mElasticNaturalY = y;
    }

    /**
     * DAMPING and K multiply to 0.81, the per-tick factor animateElastic applies to the offset.
     */
    static final float DAMPING = 0.9f;
    static final float K = 0.9f;
    static final float THRESH = 0.1f;
}
