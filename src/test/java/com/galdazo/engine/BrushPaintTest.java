/*
 * Draws strokes with brush settings loaded from assets and checks the pixels they leave. stroke
 * builds a timed BrushPath and draws each new segment on a live BrushCanvas while recording. It
 * then replays the recording onto a separate bitmap, so the stroke assertions read the recorded
 * result and not the live one. Other tests draw a single dab or a whole untimed path straight onto
 * a canvas, or compare how FAST and SLOW speeds time a path's points. Native graphics mode makes
 * the bitmaps hold real rendered pixels.
 */
package com.galdazo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each brush asset draws a finger stroke the way LiveLayer and SaveLayer do: ink along the path,
 * none beside it; the eraser takes the ink away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushPaintTest {
	/**
	 * The bitmap size, and Y, the row every stroke runs along.
	 */
	private static final int W = 300, H = 200, Y = 100;

	private static BrushPaint brush(String name) {
		BrushPaint paint = new BrushPaint();
		// Settings are read from the brushes asset folder under the given name.
		paint.getSettingsFromAssets(RuntimeEnvironment.getApplication(), "brushes/" + name);
		return paint;
	}

	/** A stroke from (40, Y) to (260, Y) through the live canvas; its recording lands on saved. */
	private static void stroke(BrushPaint paint, Bitmap saved) {
		BrushCanvas live = new BrushCanvas();
		live.setBitmap(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
		live.beginRecording(W, H);
		BrushPath path = new BrushPath();
		long t = 1000;
		float lastX = 40;
		path.moveTo(lastX, Y, t);
		// Each step adds a quadratic segment from the previous point to the midpoint towards the
		// next x, passing 0.9 and 16 ms more time. drawLastSegment then draws only that newest
		// piece. The loop ends with lastX at 260.
		for (float x = 50; x <= 260; x += 10) {
			t += 16;
			path.quadTo(lastX, Y, (x + lastX) / 2, Y, 0.9f, t);
			lastX = x;
			live.drawLastSegment(path, paint);
		}
		// A last straight segment, passing 0.1, carries the stroke to x = 260 before the recording
		// is replayed onto saved.
		path.lineTo(lastX, Y, 0.1f, t);
		live.drawLastSegment(path, paint);
		live.endRecording().draw(new Canvas(saved));
	}

	@Test
	public void brushesInkAlongThePathOnly() {
		for (String name : new String[] {"ink_slow", "calligraphy", "dark_marker", "charcoal"}) {
			BrushPaint paint = brush(name);
			assertEquals(name, Color.BLACK, paint.getBrushColor());
			Bitmap saved = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
			stroke(paint, saved);
			// From x 50 to 250, every third pixel on the stroke's row must be more than a quarter
			// opaque and low in red.
			for (int x = 50; x <= 250; x += 3)
				assertTrue(name + " inks " + x, Color.alpha(saved.getPixel(x, Y)) > 64 && Color.red(saved.getPixel(x, Y)) < 64);
			// The check row lies exp(radius) pixels, cut to an integer, plus 6 below the stroke.
			// For a radius of 2, exp gives about 7.39, cut to 7, so the row is Y + 13 and must be
			// fully transparent.
			int away = Y + (int) Math.exp(paint.getBrushRadius()) + 6;
			for (int x = 0; x < W; x += 3)
				assertEquals(name + " leaves " + x + "," + away, 0, Color.alpha(saved.getPixel(x, away)));
		}
	}

	@Test
	public void hardEraserRemovesInk() {
		Bitmap saved = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		stroke(brush("ink_slow"), saved);
		BrushPaint eraser = brush("hard_eraser");
		assertTrue(eraser.isBrushEraser());
		// The eraser stroke over the same line must bring the ink's alpha below 16.
		stroke(eraser, saved);
		for (int x = 50; x <= 250; x += 3)
			assertTrue("erased " + x, Color.alpha(saved.getPixel(x, Y)) < 16);
	}

	/** An erase dab takes the ink away on the live canvas as it does in the recording. */
	@Test
	public void eraseDabRemovesInkOnTheLiveCanvasToo() {
		Bitmap shown = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		shown.eraseColor(Color.BLACK);
		BrushCanvas live = new BrushCanvas(shown);
		// drawInk must return true here, and the dab must clear the black pixel under it to zero
		// alpha.
		assertTrue(live.drawInk(100, Y, 10, 0, 0, 0, 1, 1, 0, 1, 0));
		assertEquals(0, Color.alpha(shown.getPixel(100, Y)));
	}

	/** A path of two contours with no timed nodes is drawn from points sampled along both. */
	@Test
	public void pathOfTwoContoursInksBoth() {
		BrushPath path = new BrushPath();
		path.moveTo(40, 50);
		path.lineTo(260, 50);
		path.moveTo(40, 150);
		path.lineTo(140, 150);
		Bitmap shown = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		// Drawing the path of two contours must ink along both the long line and the short line.
		new BrushCanvas(shown).drawPath(path, brush("ink_slow"));
		for (int x = 60; x <= 240; x += 20)
			assertTrue("first contour " + x, Color.alpha(shown.getPixel(x, 50)) > 64);
		for (int x = 60; x <= 120; x += 20)
			assertTrue("second contour " + x, Color.alpha(shown.getPixel(x, 150)) > 64);
	}

	@Test
	public void fastPathTakesLessTimeThanSlow() {
		BrushPath path = new BrushPath();
		path.moveTo(40, 50);
		path.lineTo(260, 50);
		path.setSpeed(BrushPath.Speed.FAST);
		// The second sampled point's dtime is read under FAST, then again after switching to SLOW,
		// and must be smaller under FAST.
		double fast = path.getAllPathPoints().get(1).dtime;
		path.setSpeed(BrushPath.Speed.SLOW);
		assertTrue(fast < path.getAllPathPoints().get(1).dtime);
	}
}
