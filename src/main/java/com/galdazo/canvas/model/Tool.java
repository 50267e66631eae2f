/*
 * Keeps a table of seven drawing tools, each with an id, a brush resource path and a minimum and
 * maximum radius. The table is built once, on the first call to byId or defaults, and its radius
 * bounds depend on whether the context's screen is tablet sized. Later calls return the same
 * instances, so any Context passed after the first has no effect. The instance predicates classify
 * a tool only by comparing its id with the constants.
 */
package com.galdazo.canvas.model;

import android.content.Context;

import com.galdazo.util.Utils;

public class Tool
{
    public static final int TEXT = 0;
    public static final int BRUSH = 1;
    public static final int PEN = 2;
    public static final int HIGHLIGHTER = 3;
    public static final int PENCIL = 4;
    public static final int ERASER = 5;
    public static final int SCISSORS = 6;

    private static final Object sLock = new Object();
    /**
     * Built by initDefaults on first use, for the device's size. Array index must equal the tool's
     * id, because byId reads DEFAULTS[id]. The constants run 0 to 6 in the same order as the
     * entries.
     */
    private static volatile Tool[] DEFAULTS;

    public final int id;
    public final String res;
    public final float minRadius, maxRadius;

    public Tool(int id, String res, float minRadius, float maxRadius)
    {
	this.id = id;
	this.res = res;
	this.minRadius = minRadius;
	this.maxRadius = maxRadius;
    }

    public final boolean isBrush()
    {
	// True for the five ids BRUSH through ERASER, so the eraser counts as a brush here.
	return (id != TEXT && id != SCISSORS);
    }

    public final boolean isEraser()
    {
	return id == ERASER;
    }

    public final boolean isText()
    {
	return id == TEXT;
    }

    public final boolean isScissor()
    {
	return id == SCISSORS;
    }

    /**
     * An id outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    public static final Tool byId(Context context, int id)
    {
        initDefaults(context);
	return DEFAULTS[id];
    }

	/**
	 * The outer check skips locking once the table exists, and the inner check stops a thread that
	 * waited on sLock from building the table a second time.
	 */
	private static void initDefaults(Context context) {
		if (DEFAULTS == null) {
			synchronized (sLock) {
				if (DEFAULTS == null) {
					boolean isTablet = Utils.isTabletSize(context);
					// Example: on a tablet BRUSH gets radii 2.5 to 6.0, on a phone 0.2 to 4.0;
					// TEXT and SCISSORS have no brush and zero radii.
					DEFAULTS = new Tool[] { new Tool(TEXT, null, 0.0f, 0.0f), //
							new Tool(BRUSH, "brushes/ink_slow", isTablet ? 2.5f : 0.2f, isTablet  ? 6.0f : 4.0f), //
							new Tool(PEN, "brushes/calligraphy", isTablet ? 0.5f : 0.01f, 3.0f), //
							new Tool(HIGHLIGHTER, "brushes/dark_marker", 3.5f, 4.0f), //
							new Tool(PENCIL, "brushes/charcoal", isTablet ? 0.4f : 0.01f , isTablet ? 1.5f : 2.0f), //
							new Tool(ERASER, "brushes/hard_eraser", 0.01f, 5.0f), //
							new Tool(SCISSORS, null, 0.0f, 0.0f) };

				}
			}
		}
	}

    public boolean hasColor()
    {
	// Unlike hasSettings, this also excludes ERASER, so the eraser has settings but no color.
	return (id != SCISSORS && id != TEXT && id != ERASER);
    }

    public boolean hasSettings()
    {
	return (id != SCISSORS && id != TEXT);
    }

    public static Tool[] defaults(Context context)
    {
        initDefaults(context);
        // Returns the shared array itself, so writing into it changes what byId returns.
        return DEFAULTS;
    }
}
