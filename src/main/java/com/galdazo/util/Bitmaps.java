/*
 * Decodes, scales and rotates bitmaps for display. decodeScaled first reads only the image bounds
 * to choose a power-of-two sample size from the larger limit, decodes at that reduced size, and
 * then scaledBitmap shrinks the result to fit the limits. rotateFromExif separately turns a
 * decoded bitmap upright from its file's EXIF orientation. Both scaledBitmap and rotateFromExif
 * recycle the bitmap passed in once they produce a different one, so callers keep only the
 * returned bitmap.
 */
package com.galdazo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Bitmaps {

	private static final int BUFFER_SIZE = 1024 * 64;

	private static final Matrix ROTATE_90 = new Matrix();

	private static final Matrix ROTATE_270 = new Matrix();
	private static final Matrix ROTATE_180 = new Matrix();

	static {
		ROTATE_90.postRotate(-90);
		ROTATE_270.postRotate(-270);
		ROTATE_180.postRotate(-180);
	}

	public static Bitmap rotateFromExif(Bitmap decoded, Uri originalFileUri) {


		File file = new File(originalFileUri.toString().replace("file://", ""));
		ExifInterface ei = null;
		try {
			ei = new ExifInterface(file.getAbsolutePath());
		} catch (IOException e) {
			return decoded;
		}

		int type = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		final int angle;
		switch (type) {
		case ExifInterface.ORIENTATION_NORMAL:
			return decoded;
		case ExifInterface.ORIENTATION_ROTATE_90:
			angle = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			angle = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			angle = 270;
			break;
		default:
			return decoded;
		}

		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap correct = Bitmap.createBitmap(decoded, 0, 0,
				decoded.getWidth(), decoded.getHeight(), matrix,
				true);
		
		decoded.recycle();
		return correct;


	}

	private static Bitmap flip(Bitmap original) {
		Bitmap dest = Bitmap.createBitmap(original.getWidth(),
				original.getHeight(), original.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(original, ROTATE_180, null);
		return dest;
	}

	private static Bitmap rotate(Bitmap original, boolean direction) {
		Bitmap dest = Bitmap.createBitmap(original.getHeight(),
				original.getWidth(), original.getConfig());
		Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(original, direction ? ROTATE_270 : ROTATE_90, null);
		return dest;
	}

	public static Bitmap decodeScaled(String fileName, int maxWidth,
			int maxHeight, boolean upsampling) {
		Bitmap unscaled = decodeFile(fileName, maxWidth, maxHeight);

		L.d("DONE READING");
		return unscaled == null ? null : scaledBitmap(unscaled, maxWidth,
				maxHeight, upsampling);
	}

	public static Bitmap scaledBitmap(Bitmap bitmap, int maxWidth,
			int maxHeight, boolean upsampling) {

		int imgH = bitmap.getHeight();
		int imgW = bitmap.getWidth();
		// Scales down when either side reaches its limit, and always scales when upsampling. The
		// side furthest over its limit sets the factor: 3000x2000 with 1000x1000 gives factor
		// 0.333 and a result of 1000x666.
		if (upsampling || imgH >= maxHeight || imgW >= maxWidth) {
			int fh, fw;
			// Cross-multiplies in long to compare aspect ratios without division or int overflow:
			// for 2000 wide by 3000 high into 1000x1000, 3000000 > 2000000, so height sets the
			// factor 0.333 and the result is 666x1000.
			if ((long) imgH * maxWidth > (long) imgW * maxHeight) {
				float factor = (float) maxHeight / (float) imgH;
				fh = (int) (imgH * factor);
				fw = (int) (imgW * factor);

			} else {
				float factor = (float) maxWidth / (float) imgW;
				fh = (int) (imgH * factor);
				fw = (int) (imgW * factor);

			}
			Bitmap scaled = null;
			L.d("DONE SCALING");
			// Any error while scaling leaves scaled null, so the input is still recycled below and
			// null is returned.
			try {
				scaled = Bitmap.createScaledBitmap(bitmap, fw, fh, true);
			} catch (Throwable e) {
			}

			// createScaledBitmap can return the input itself when the size is unchanged, and
			// recycling it then would destroy the result.
			if (scaled != bitmap) {
				recycle(bitmap);
			}

			bitmap = scaled;
		}
		return bitmap;
	}

	private static void recycle(Bitmap bmp) {
		if (bmp != null) {
			try {
				bmp.recycle();
			} catch (Exception e) {
			}
		}
	}

	private static Bitmap decodeFile(String file, int maxWidth, int maxHeight) {
		// The larger limit drives sampling, e.g. 800x1280 gives 1280.
		int suggest = maxHeight;
		if (maxWidth > maxHeight) {
			suggest = maxWidth;
		}
		return decodeFile(file, suggest);
	}

	/**
	 * Two passes over the file: evalScale reads only the header for the dimensions, then the
	 * stream is decoded with that sample size. Any error, including running out of memory, is
	 * swallowed and yields null.
	 */
	private static Bitmap decodeFile(String file, int suggested) {
		Bitmap bmp = null;
		FileInputStream in = null;
		try {
			int scale = evalScale(file, suggested);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			opts.inTempStorage = new byte[BUFFER_SIZE];
			opts.inPurgeable = true;
			in = new FileInputStream(new File(file));
			bmp = BitmapFactory.decodeStream(in, null, opts);
		} catch (Throwable th) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {

				}
			}
		}
		return bmp;
	}

	private static int evalScale(String file, int suggested) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(file, options);
		int width = options.outWidth;
		int height = options.outHeight;

		return calculateScale(suggested, width, height);
	}

	/**
	 * Returns 1 when both sides are below the requested size; otherwise rounds the longer side's
	 * ratio and lifts it to a power of two, e.g. 3000x2000 with 1000 gives round(3.0) = 3, then 4,
	 * so the decode is 750x500.
	 */
	private static int calculateScale(int requestedSize, int width, int height) {
		int scale = 1;
		if (width >= requestedSize || height >= requestedSize) {
			if (width < height) {
				scale = Math.round((float) height / (float) requestedSize);
			} else {
				scale = Math.round((float) width / (float) requestedSize);
			}
		} else {
			return scale;
		}
		if (scale == 0) {
			scale = 1;
		} else {
			// Gives the power of two at or above the ratio: a ratio of 4 gives 4, 3 gives 4, 2
			// gives 2, and 1 gives 1.
			scale = 1 << (32 - Integer.numberOfLeadingZeros(scale - 1));
		}
		return scale;
	}
}
