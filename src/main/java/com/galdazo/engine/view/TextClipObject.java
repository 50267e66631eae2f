/*
 * Holds a snapshot bitmap of a text view, its text and the rectangle it covers on the canvas. It
 * is built from a live TextClipView or read back from JSON. save writes fields in the order text,
 * rect, image, which the reading constructor consumes by position.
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

public class TextClipObject extends CanvasObject
{
	private Bitmap mBitmap;
	private RectF mRect;
	private String mText;

	
	
	
	TextClipObject(JsonReader in) throws IOException
	{
		super(TEXT_OBJECT);
		
		// Each field name is skipped without checking, so the fields must arrive in exactly the
		// order save writes them.
		in.nextName();
		mText = in.nextString();
		in.nextName();
		
		
		mRect = new RectF();
		
		in.beginArray();
		
		mRect.left = in.nextFloat();
		mRect.top = in.nextFloat();
		mRect.right = in.nextFloat();
		mRect.bottom = in.nextFloat();
		
		in.endArray();
		
		in.nextName();
		
		byte[] raw = in.nextBytes();
		
		mBitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length);
	}
	
	
	TextClipObject(TextClipView source)
	{
		super(TEXT_OBJECT);
		
		mBitmap = source.getScreenshot();
		
		float tx, ty;
		
		tx = source.getXPosition();
		ty = source.getYPosition();
		
		// The rect spans the view position plus the bitmap size: a view at (10, 20) with a 100x40
		// snapshot gives (10, 20, 110, 60).
		mRect = new RectF(tx, ty, tx + mBitmap.getWidth(), ty + mBitmap.getHeight());
		
		mText = source.getText().toString();
	}
	
	
	/**
	 * Returns the live rect, so changes made by a caller change where draw places the bitmap.
	 */
	public RectF getObjectMask() { return mRect; }
	
	
	
	
	public void drawRaw(Canvas canvas)
	{
		// Draws at the canvas origin, ignoring mRect, unlike draw.
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}
	
	
	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawBitmap(mBitmap, mRect.left, mRect.top, null);
	}
	
	
	public String getText() { return mText; }
	
	
	
	public void save(JsonWriter out) throws IOException
	{
		out.beginObject();
		
		out.name("type");
		out.value(TEXT_OBJECT);
		
		out.name("text");
		out.value(mText);
		
		out.name("rect");
		
		out.beginArray();
		
		out.value(mRect.left);
		out.value(mRect.top);
		out.value(mRect.right);
		out.value(mRect.bottom);
		
		out.endArray();
		
		out.name("image");
		FastByteArrayOutputStream fb = new FastByteArrayOutputStream(4096);
		// PNG is lossless, so the quality argument 0 has no effect on the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 0, fb);
		
		out.value(fb.array(), 0, fb.size());
		
		out.endObject();
	}
	
	
	
	public boolean isEraser() { return false; }
}
