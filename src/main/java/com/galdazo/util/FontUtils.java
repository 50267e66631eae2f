/*
 * Returns the light or bold Roboto typeface for a key, cached per key after the first lookup.
 * Before Jelly Bean it loads the bundled font file from assets; from Jelly Bean on it asks the
 * system for the named sans-serif family with the matching style.
 */
package com.galdazo.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.util.HashMap;

public final class FontUtils {

    public static final String LIGHT = "Light";
    public static final String BOLD = "Bold";

    /**
     * FONTMAP, FONTSTYLE and ROBOTO_MAP share the keys LIGHT and BOLD, and only those two are
     * mapped.
     */
    private static final HashMap<String, String> FONTMAP = new HashMap<String, String>();

    private static final HashMap<String, Integer> FONTSTYLE = new HashMap<String, Integer>();

    private static final HashMap<String, String> ROBOTO_MAP = new HashMap<String, String>();

    static {
        FONTMAP.put(LIGHT, "fonts/Robot-Light.ttf");
        FONTMAP.put(BOLD, "fonts/Robot-Bold.ttf");
        FONTSTYLE.put(LIGHT, Typeface.NORMAL);
        FONTSTYLE.put(BOLD, Typeface.BOLD);
        ROBOTO_MAP.put(LIGHT, "sans-serif-light");
        ROBOTO_MAP.put(BOLD, "sans-serif");
    }

    private static final HashMap<String, Typeface> FONT_CACHE = new HashMap<String, Typeface>();

    private FontUtils() {

    }

	public static Typeface getRobotoTypeFace(Context context, String fontType) {
        String fontPath = FONTMAP.get(fontType);

		// The cache is keyed by font type, not by path, so each type is built once per process.
		if(!FONT_CACHE.containsKey(fontType)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                FONT_CACHE.put(fontType, Typeface
                        .createFromAsset(context.getAssets(), fontPath));
            } else {
                FONT_CACHE.put(fontType, Typeface.create(ROBOTO_MAP.get(fontType), FONTSTYLE.get(fontType)));
            }
		}

		return FONT_CACHE.get(fontType);
	}
}
