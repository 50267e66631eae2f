/*
 * Declares the brush settings a paint exposes (color, radius, opacity, hardness, slowness and
 * eraser mode) as getter and setter pairs, plus loading settings from a named asset file.
 */
package com.galdazo.engine;

import android.content.Context;

interface BrushPaintInterface {
	public int getBrushColor();

	public void setBrushColor( int color );

	public float getBrushRadius();

	public void setBrushRadius( float value );

	public float getBrushOpacity();

	public void setBrushOpacity( float value );

	public float getBrushHardness();

	public void setBrushHardness( float value );

	public float getBrushSlowness();

	public void setBrushSlowness( float value );

	public boolean isBrushEraser();

	public void setBrushEraser( boolean value );

	public void getSettingsFromAssets( Context context, String filename );
}
