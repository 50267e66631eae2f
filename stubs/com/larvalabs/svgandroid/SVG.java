// Replacement for svg-android 1.x SVG: the picture of a parsed SVG, drawn by com.caverock:androidsvg.
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

public class SVG {

	private final Picture mPicture;

	SVG(Picture picture) {
		mPicture = picture;
	}

	public Picture getPicture() {
		return mPicture;
	}

	public PictureDrawable createPictureDrawable() {
		return new PictureDrawable(mPicture);
	}
}
