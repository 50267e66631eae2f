/*
 * Holds a recorded Picture that fills one Path with a CLEAR-mode paint, so replaying it onto a
 * canvas wipes the pixels inside the path. The picture is either recorded from a path, passed in
 * directly, or rebuilt from bytes written by save. Drawing replays it, with drawRaw doing the same
 * as draw, and isEraser reports false.
 */
package com.galdazo.engine.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.galdazo.util.FastByteArrayOutputStream;
import com.galdazo.util.L;
import com.galdazo.util.json.JsonReader;
import com.galdazo.util.json.JsonWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ScissorsObject extends CanvasObject
{
	
	
	
	private Picture mPict;
	
	/**
	 * Shared by every instance; it is configured once in the static block before any constructor
	 * can record with it.
	 */
	private static final Paint ERASE;
	
	
	static
	{
		ERASE = new Paint(Paint.ANTI_ALIAS_FLAG);
		ERASE.setStrokeJoin(Paint.Join.MITER);
		ERASE.setStyle(Paint.Style.FILL);
		
		// CLEAR sets destination pixels under the filled path to fully transparent when the
		// picture is replayed.
		ERASE.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		/* We have to draw something non-transparent, or this 
		 * is just a NOP.
		 */
		ERASE.setColor(Color.BLACK);
	}
	
	
	
	ScissorsObject(Path path, int pictWidth, int pictHeight)
	{
		super(SCISSORS_OBJECT);
		
		Picture pict = new Picture();
		// The picture stores drawing commands within a pictWidth by pictHeight area, not pixels.
		Canvas c = pict.beginRecording(pictWidth, pictHeight);
		c.drawPath(path, ERASE);
		pict.endRecording();
		
		mPict = pict;
	}
	
	
	ScissorsObject(Picture pict)
	{
		super(SCISSORS_OBJECT);
		
		mPict = pict;
	}
	
	
	public RectF getObjectMask() { return null; }
	
	
	
	/**
	 * Deserialize
	 * 
	 * @param in
	 * @throws IOException
	 */
	ScissorsObject(JsonReader in) throws IOException
	{
		this(readPicture(in));
	}
	
	
	
	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawPicture(mPict);
	}
	
	
	
	@Override
	public void drawRaw(Canvas canvas)
	{
		draw(canvas);
	}
	
	
	
	@Override
	public boolean isEraser() { return false; }
		
		
	
	/**
	 * The field name is only logged, never checked, so the next value must be the picture bytes
	 * that save writes under "content".
	 */
	private static Picture readPicture(JsonReader in) throws IOException
	{
		String n = in.nextName();
		
		L.d("Found "+n);
		
		return Picture.createFromStream(new ByteArrayInputStream(in.nextBytes()));
	}
	
	
	
	public void save(JsonWriter out) throws IOException
	{
		out.beginObject();
		
		out.name("type");
		out.value(SCISSORS_OBJECT);
		
		FastByteArrayOutputStream fb = new FastByteArrayOutputStream(1024);
		mPict.writeToStream(fb);
		
		// The backing array can be longer than the data written, so only the first size() bytes
		// are stored.
		byte buf[] = fb.array();
		int sz = fb.size();
				
		
		out.name("content");
		out.value(buf, 0, sz);
		
		out.endObject();
	}
}
