// Replacement for svg-android 1.x SVGParser: parses a raw SVG resource with com.caverock:androidsvg and records it as a Picture.
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

public class SVGParser {

	public static SVG getSVGFromResource(Resources resources, int resId) {
		try {
			return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId).renderToPicture());
		} catch (SVGParseException e) {
			throw new RuntimeException(e);
		}
	}
}
