/*
 * Keeps a drawable and builds an anti-aliased paint whose DST_IN transfer mode keeps existing
 * pixels only where the drawn source is opaque, scaled by the source's alpha.
 */
package com.galdazo.engine.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

class Mask {
    private Drawable mMaskImage;
    private Bitmap mMask;
    private Paint mMaskXfer;

    Mask(Drawable drawable) {
        mMaskImage = drawable;
        mMaskXfer = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskXfer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void init(int w, int h, int oldw, int oldh) {
    }

    public void apply(Canvas canvas) {
    }
}
