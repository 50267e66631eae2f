/*
 * Holds the current settings of a tool (radius, hardness, opacity, color and brush name) as public
 * mutable fields. copy duplicates them, merge takes another instance's values, and toBundle writes
 * them into an Android Bundle under the KEY_SETTING_* keys.
 */
package com.galdazo.canvas.model;

import android.os.Bundle;

public class ToolSettings
{
    public static final String KEY_SETTINGS_TOOL = "tool";

    public static final String KEY_SETTING_COLOR = "color";
    public static final String KEY_SETTING_HARDNESS = "hardness";
    public static final String KEY_SETTING_RADIUS = "radius";
    public static final String KEY_SETTING_OPAQUE = "opaque";
    public static final String KEY_SETTING_BRUSH = "brush";

    public float radius;
    public float hardness;
    public float opacity;
    public int color;
    public String brush;

    public ToolSettings copy()
    {
	ToolSettings ts = new ToolSettings();
	ts.radius = radius;
	ts.hardness = hardness;
	ts.opacity = opacity;
	ts.color = color;
	ts.brush = brush;
	return ts;
    }

    /**
     * Radius, hardness and opacity are always replaced, but color is never taken from newSettings,
     * and a null brush in newSettings keeps the current brush.
     */
    public void merge(ToolSettings newSettings)
    {
	this.radius = newSettings.radius;
	this.hardness = newSettings.hardness;
	this.opacity = newSettings.opacity;
	this.brush = newSettings.brush != null ? newSettings.brush : this.brush;
    }

    public Bundle toBundle()
    {
	Bundle bundle = new Bundle();
	bundle.putInt(KEY_SETTING_COLOR, color);
	bundle.putFloat(KEY_SETTING_HARDNESS, hardness);
	bundle.putFloat(KEY_SETTING_RADIUS, radius);
	bundle.putFloat(KEY_SETTING_OPAQUE, opacity);
	// A null brush is stored as a null string under its key.
	bundle.putString(KEY_SETTING_BRUSH, brush);
	return bundle;
    }
}
