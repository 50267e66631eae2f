/*
 * Wraps a recorded Picture of a stroke that draw and drawRaw both replay onto a canvas. It is
 * written as a JSON object of type and picture bytes, and read back by taking the bytes after the
 * next name. The eraser flag starts false and changes only through setEraser.
 */
package com.galdazo.engine.view;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;

import com.galdazo.util.FastByteArrayOutputStream;
import com.galdazo.util.L;
import com.galdazo.util.json.JsonReader;
import com.galdazo.util.json.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class StrokeObject extends CanvasObject
{
	
	
	private Picture mPicture;
	private boolean mEraser;
	
	
	StrokeObject(Picture picture)
	{
		super(STROKE_OBJECT);
		
		mPicture = picture;
		mEraser = false;
	}
	
	
	/**
	 * Deserialize
	 * 
	 * @param in
	 * @throws IOException
	 */
	StrokeObject(JsonReader in) throws IOException
	{
		// The flag is not part of the saved data, so a deserialized stroke always starts with
		// mEraser false.
		this(readPicture(in));
	}
	
	
	
	private static Picture readPicture(JsonReader in) throws IOException
	{
		// The name read here is logged but not compared, so the field order must match save.
		String n = in.nextName();
		
		L.d("Found "+n);
		
		return Picture.createFromStream(new ByteArrayInputStream(in.nextBytes()));
	}
	
	
	
	public RectF getObjectMask() { return null; }
	
	
	public void drawRaw(Canvas c)
	{
		draw(c);
	}
	
	
	@Override
	public void draw(Canvas canvas)
	{
		mPicture.draw(canvas);
	}
	
	
	public void save(JsonWriter out) throws IOException
	{
		out.beginObject();
		
		out.name("type");
		out.value(STROKE_OBJECT);
		
		
		FastByteArrayOutputStream fb = new FastByteArrayOutputStream(1024);
		mPicture.writeToStream(fb);
		
		// Only the first sz bytes of buf hold picture data.
		byte buf[] = fb.array();
		int sz = fb.size();
		
		
		
		out.name("content");
		out.value(buf, 0, sz);
		
		out.endObject();
		
	}
	
	
	
	public boolean isEraser() { return mEraser; }
	
	
	public void setEraser(boolean eraser)
	{
		mEraser = eraser;
	}
	
}
