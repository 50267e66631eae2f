/*
 * Canvas subclass that stamps soft, rotated ink dabs, replays BrushPath nodes through a BrushPaint
 * and samples pixel colors. The target bitmap is read through reflection from Canvas's private
 * mBitmap, and a back bitmap can replace it for getColor. Between beginRecording and endRecording
 * every dab is also drawn, under the same transform, into a Picture. drawInk builds a closed oval
 * path and two radial gradients, then paints, erases or does both, depending on the eraser
 * fraction.
 */
package com.galdazo.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** Extends the Android canvas with some useful methods. */
public class BrushCanvas extends Canvas {

	/**
	 * Shared by all instances and recreated each time any instance is constructed; the ink methods
	 * change its shader and transfer mode for every dab.
	 */
	private static Paint inkPaint;
	/**
	 * Overwritten with the canvas's current matrix on each transformCoordinates call.
	 */
	private static Matrix mMatrix;
	private static final Field bitmapField;

	/**
	 * Reused for every dab; drawInk resets it before building the shape.
	 */
	private static final Path inkPath;
	private static final PorterDuffXfermode PDM_SRC_OVER;
	private static final PorterDuffXfermode PDM_DST_OUT;

	/**
	 * Access to Canvas private field mBitmap
	 */
	static {
		Field field;
		try {
			// If the field is missing or cannot be opened, bitmapField stays null and any later
			// bmp lookup throws a RuntimeException that wraps the failure.
			field = Canvas.class.getDeclaredField("mBitmap");
			field.setAccessible(true);
		} catch (NoSuchFieldException e) {
			field = null;
		} catch (Throwable e) {
			field = null;
		}
		bitmapField = field;
	}

	static {
		inkPath = new Path();
		PDM_SRC_OVER = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
		PDM_DST_OUT = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	}

	/**
	 * Lazy access for Bitmap
	 */
	private Lazy<Bitmap> bmp = new Lazy<Bitmap>() {
		@Override protected Bitmap inizialize() {
			try {
				// Reads the bitmap the superclass holds for this canvas, which can be null for a
				// canvas built without one.
				return (Bitmap) bitmapField.get(BrushCanvas.this);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	};
	
	private Bitmap mBackBitmap; // if non-null will be used instead of bmp

	public BrushCanvas() {
		super();
		init();
	}

	public BrushCanvas(Bitmap bitmap) {
		super(bitmap);
		init();
	}

	public void setBackBitmap(Bitmap backBitmap) {
		mBackBitmap = backBitmap;
	}

	private void init() {
		// Anti-aliasing and dithering smooth each dab's gradient edge; FILL fills the closed ink
		// shape.
		inkPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		inkPaint.setDither(true);
		inkPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Pairs a Picture with the Canvas returned by its beginRecording, so dabs can be drawn into
	 * the recording alongside this canvas.
	 */
	static class Record {
		Picture pic = new Picture();
		Canvas canvas;

		public Record(int w, int h) {
			canvas = pic.beginRecording(w, h);
		}
		
	}
	private Record mRecord;

	public void beginRecording(int w, int h) {
		// Replaces any recording already in progress without ending it.
		mRecord = new Record(w, h);
	}

	public Picture endRecording() {
		Picture pic = null;
		// With no active recording this returns null; otherwise it ends the picture and clears
		// mRecord, so later dabs are no longer recorded.
		if (mRecord != null) {
			pic = mRecord.pic;
			pic.endRecording();
			mRecord = null;
		}
		return pic;
	}

	/**
	 * Returns the color at the selected pixel coordinate.
	 * Compensates for any transforms/translations of the canvas.
	 * @param x - canvas X coord.
	 * @param y - canvas Y coord.
	 * @return Int value of canvas bitmap color.
	 */
	public int getColor(int x, int y)
	{
		Bitmap b;
		// The back bitmap is read first, but transformCoordinates still clamps against bmp's width
		// and height.
		if (mBackBitmap != null) {
			b = mBackBitmap;
		} else {
			b = bmp.get();
		}
		if( b == null )
			throw new RuntimeException("getColor must not be called when Bitmap is null");

		float[] srcXY = { x, y };
		transformCoordinates( srcXY );
		// The casts truncate, so a clamped x of 12.9 reads pixel column 12.
		return b.getPixel( (int)srcXY[0], (int)srcXY[1] );
	}

	public Bitmap getBitmap() {
		return bmp != null ? bmp.get() : null;
	}

  public void drawPath(BrushPath path, BrushPaint paint) {
  	int pathSize = path.nodes.size();
		// With two or more recorded nodes the stored nodes are replayed. With zero or one, as with
		// a path built only by plain Path calls, points are resampled from the path geometry.
		if (pathSize > 1) {
	  	// Use the recorded nodes
	  	for (int i = 0; i < pathSize; i++) {
	  		BrushPath.PathNode node = path.nodes.get(i);
	  		if (node.type == BrushPath.NodeType.START_STROKE) {
	  			paint.beginStroke(this, node.x, node.y);
				} else {
		  		paint.strokeTo(this, node.x, node.y, node.pressure,0, 0, node.dtime);
	  		}
  		}
  	} else {
  		// Use the points sampled along the whole path
  		ArrayList<BrushPath.PathNode> nodeList = path.getAllPathPoints();
  		// getAllPathPoints samples each contour one pixel apart and starts each contour with a
  		// START_STROKE node, so every contour begins a new stroke.
  		for (BrushPath.PathNode node: nodeList) {
	  		if (node.type == BrushPath.NodeType.START_STROKE) {
	  			paint.beginStroke(this, node.x, node.y);
				} else {
		  		paint.strokeTo(this, node.x, node.y, node.pressure,0, 0, node.dtime);
	  		}
  		}
  	}
  }

	/**
	 *  DRAW ONLY THE LAST SEGMENT OF BRUSHPATH
	 */
	public void drawLastSegment(BrushPath path, BrushPaint paint) {
		int pathSize = path.nodes.size();
		if (pathSize > 1) {
			int start = 0;
			// Scans back to index 1 for the newest segment or stroke start. For nodes
			// [START_STROKE, INTERNAL, START_SEGMENT, INTERNAL, INTERNAL], start is 2 and three
			// nodes are replayed, the first through strokeTo.
			for (int i = pathSize - 1; i > 0; i--) {
				BrushPath.PathNode node = path.nodes.get(i);
				if (node.type == BrushPath.NodeType.START_SEGMENT
						|| node.type == BrushPath.NodeType.START_STROKE) {
					start = i;
					break;
				}
			}
	  	// If no marker is found after index 0, start stays 0 and the whole path is replayed.
	  	for (int i = start; i < pathSize; i++) {
	  		BrushPath.PathNode node = path.nodes.get(i);
	  		if (node.type == BrushPath.NodeType.START_STROKE) {
	  			paint.beginStroke(this, node.x, node.y);
				} else {
		  		paint.strokeTo(this, node.x, node.y, node.pressure,0, 0, node.dtime);
	  		}
		}
		}

	}


	ColorARGB get_color(float x, float y, float radius)
	{
		if( bmp == null )
			throw new RuntimeException("getColor must not be called when Bitmap is null");

		float[] srcXY = { x, y };
		transformCoordinates(srcXY);
		int pix = bmp.get().getPixel((int) srcXY[0], (int) srcXY[1]);

		// Channels are normalized to 0..1, so a red of 128 becomes about 0.502.
		final float a = Color.alpha(pix) / 255f;
		final float r = Color.red(pix) / 255f;
		final float g = Color.green(pix) / 255f;
		final float b = Color.blue(pix) / 255f;

		return new ColorARGB(a, r, g, b);
	}


	boolean drawInk(float x, float y, float radius, float color_r, float color_g, float color_b,
	 		float opaque, float hardness, float alpha_eraser, float aspect_ratio, float angle)
	{
		// A fully transparent dab draws nothing and reports false.
		if( opaque == 0 )
			return false;

		float rad = radius;
		float eraser = alpha_eraser;
		// base is the dab's height along y and top sets its width. For example, rad 10 and
		// aspect_ratio 2 give base 10 and top 26.
		float base = 2.0f * rad / aspect_ratio;
		float top = 2.0f * rad * 1.3f;

		inkPath.reset(); // Clears the current path
		// The dab is built around the origin, so the canvas is moved to (x, y) and rotated, then
		// restored after drawing.
		save();
		translate(x, y);
		rotate(angle);
		Canvas rec = null;
		// The recording canvas gets the same transform, so the recorded dab lines up with the
		// drawn one.
		if (mRecord != null) {
			rec = mRecord.canvas;
			rec.save();
			rec.translate(x, y);
			rec.rotate(angle);
		}

		// Paint channels scale by eraser and erase channels by 1 - eraser. With eraser 0.5, opaque
		// 1 and color_r 1, both rr and aa are floor(127.5) = 127.
		int rr = (int)Math.floor(eraser * color_r * 0xFF);
		int gg = (int)Math.floor(eraser * color_g * 0xFF);
		int bb = (int)Math.floor(eraser * color_b * 0xFF);
		int aa = (int)Math.floor(eraser *opaque * 0xFF);
		final int pColorStart = Color.argb( aa, rr, gg, bb );
		final int pColorEnd = Color.argb( 0, rr, gg, bb );
		int rrE = (int)Math.floor((1.0F-eraser) * color_r * 0xFF);
		int ggE = (int)Math.floor((1.0F-eraser) * color_g * 0xFF);
		int bbE = (int)Math.floor((1.0F-eraser) * color_b * 0xFF);
		int aaE = (int)Math.floor((1.0F-eraser) * opaque * 0xFF);
		final int eColorStart = Color.argb( aaE, rrE, ggE, bbE );
		final int eColorEnd = Color.argb( 0, rrE, ggE, bbE );

		// Paint and erase gradients share the same stops
		StaticMemory.write(StaticMemory.INTS_MEM, pColorStart, pColorStart, pColorEnd);
		// Stops 0, hardness and 1 keep full color out to hardness * rad, then fade to transparent
		// at rad. Each gradient is built right after its colors are written to INTS_MEM.
		StaticMemory.write(StaticMemory.FLOATS_MEM, 0.0F, hardness, 1.0F);
		RadialGradient pGradient = new RadialGradient(  0, 0, rad, 
															StaticMemory.INTS_MEM, StaticMemory.FLOATS_MEM, Shader.TileMode.CLAMP); 
		StaticMemory.write(StaticMemory.INTS_MEM, eColorStart, eColorStart, eColorEnd);
		RadialGradient eGradient = new RadialGradient(  0, 0, rad, 
															StaticMemory.INTS_MEM, StaticMemory.FLOATS_MEM, Shader.TileMode.CLAMP); 
		// Two cubic curves join (0, -base/2) and (0, base/2), one bulging toward +x and one toward
		// -x, closing an oval.
		inkPath.moveTo( 0, -base/2 );
		inkPath.cubicTo( +top/2, -base/2, + top/2, + base/2, 0, + base/2 );
		inkPath.cubicTo( -top/2, + base/2, - top/2, -base/2, 0, -base/2 );
		inkPath.close();

		// At eraser 1 the dab only paints and at 0 it only erases. Between the two, it erases
		// first and then paints over the cleared area.
		if( eraser == 1)
		{
			paintInkGradient(pGradient);
		}
		else if( eraser == 0 )
		{
			eraseInkGradient(eGradient); 
		}
		else
		{
			eraseInkGradient(eGradient); 
			paintInkGradient(pGradient);
		}
		// Undoes the translate and rotate from the matching save; the recording canvas is restored
		// next.
		restore();

		if (rec != null) {
			rec.restore();
		}

		return true;
	}

	/**
	 * Given a sequence of points (pairs of x and y coordinates in the source), determine
	 * their resultant locations after all of the canvas's matrices have been applied.
	 * ASSUMES: the set bitmap and matrix are non-null.
	 * @param srcXY - An array of x & y values to transform.
	 * 		  Output stored in this parameter
	 */
	private void transformCoordinates( float[] srcXY )
	{
		// The matrix is read fresh on each call, so it includes every transform applied so far.
		mMatrix = this.getMatrix();

		if( bmp == null || mMatrix == null )
			throw new RuntimeException("transformCoordinates must not be called when Bitmap or Matrix are null");

		mMatrix.mapPoints( srcXY );

		// Clamp the transformed points to the bounds of the source bitmap
		float x = MathUtils.clamp( srcXY[0], 0f, bmp.get().getWidth() - 1f );
		// With a 100-pixel-tall bitmap, a mapped y of -3 becomes 0 and a mapped y of 140 becomes
		// 99.
		float y = MathUtils.clamp( srcXY[1], 0f, bmp.get().getHeight() - 1f );

		srcXY[0] = x;
		srcXY[1] = y;
	}

	private void paintInkGradient(RadialGradient gradient)
	{
		inkPaint.setShader( gradient );
		inkPaint.setXfermode( PDM_SRC_OVER );
		// This resolves to Canvas.drawPath(Path, Paint), not the BrushPath overload above.
		drawPath( inkPath, inkPaint );

		if (mRecord != null) {
			mRecord.canvas.drawPath(inkPath, inkPaint);
		}
	}

	private void eraseInkGradient(RadialGradient gradient)
	{
		inkPaint.setShader( gradient );
		// The erase gradient removes coverage on this canvas as in the recording.
		inkPaint.setXfermode( PDM_DST_OUT );
		drawPath( inkPath, inkPaint );

		if (mRecord != null) {
			inkPaint.setXfermode(PDM_DST_OUT);
			mRecord.canvas.drawPath(inkPath, inkPaint);
		}
	}

	public Picture getPictureForErase() {
		Picture picture = null;
		if (mRecord != null) {
			// Builds a new Picture from the active recording and ends only that copy, leaving
			// mRecord in place so recording continues.
			picture = new Picture(mRecord.pic);
			picture.endRecording();
		}
		return picture;
	}


}
