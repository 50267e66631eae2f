/*
 * A canvas item that shows a bitmap at the top-left corner of its rectangle. It is built either
 * from JSON, reading a four-number rect array and then PNG image bytes, or from a bitmap alone, in
 * which case the rectangle stays null until the first draw centers it on the canvas.
 */
package com.galdazo.engine.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.galdazo.util.FastByteArrayOutputStream;
import com.galdazo.util.json.JsonReader;
import com.galdazo.util.json.JsonWriter;

import java.io.IOException;

public class ClipCanvasObject extends CanvasObject {

    private Bitmap mBmp;
    private RectF mRect;

    ClipCanvasObject(JsonReader in) throws IOException {
        super(CLIP_OBJECT);
        mRect = new RectF();
        // Member names are skipped; rect must come before image, the order save writes them.
        in.nextName();
        in.beginArray();

        mRect.left = in.nextFloat();
        mRect.top = in.nextFloat();
        mRect.right = in.nextFloat();
        mRect.bottom = in.nextFloat();

        in.endArray();
        in.nextName();
        byte [] raw = in.nextBytes();

        mBmp = BitmapFactory.decodeByteArray(raw,0, raw.length);
    }

    ClipCanvasObject(Bitmap bmp) {
        super(CLIP_OBJECT);
        mBmp = bmp;
    }

    public Bitmap getBitmap() {
        return mBmp;
    }

    public void setBitmap(Bitmap bitmap) {
        mBmp = bitmap;
    }

    @Override
    public void save(JsonWriter out) throws IOException {
        out.beginObject();

        out.name("type");
        out.value(CLIP_OBJECT);

        out.name("rect");
        out.beginArray();
        // Saving needs mRect, so an object made from a bitmap alone must be drawn or given a mask
        // first.
        out.value(mRect.left);
        out.value(mRect.top);
        out.value(mRect.right);
        out.value(mRect.bottom);
        out.endArray();

        out.name("image");
        FastByteArrayOutputStream fb = new FastByteArrayOutputStream(1024);
        mBmp.compress(Bitmap.CompressFormat.PNG, 0, fb);

        out.value(fb.array(), 0, fb.size());

        out.endObject();
    }

    @Override
    public boolean isEraser() {
        return false;
    }

    @Override
    public RectF getObjectMask() {
        return mRect;
    }

    public void setObjectMask(RectF rect) {
        mRect = rect;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mRect == null) {
            int cx = canvas.getWidth()/2;
            int cy = canvas.getHeight()/2;

            int bw = mBmp.getWidth() / 2;
            int bh = mBmp.getHeight() / 2;
            // Example: a 200x100 canvas and a 50x30 bitmap give cx 100, cy 50, bw 25, bh 15, so
            // the rect runs from 75,35 to 125,65.
            mRect = new RectF(cx - bw, cy - bh, cx + bw, cy + bh);
        }
        canvas.drawBitmap(mBmp, mRect.left, mRect.top, null);
    }

    @Override
    public void drawRaw(Canvas canvas) {
        //nothing to do here
    }
}
