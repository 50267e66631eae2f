/*
 * Converts an HSV color, with hue as a 0 to 1 fraction, into 0 to 1 RGB through Android's
 * Color.HSVToColor.
 */
package com.galdazo.engine;

import android.graphics.Color;

class ColorHSV {
    float h, s, v, r, g, b;

    ColorHSV(float _h, float _s, float _v) {
        h = _h;
        s = _s;
        v = _v;
        r = 0f;
        g = 0f;
        b = 0f;

    }

    void hsv_to_rgb_float() {
        // Hue is scaled to degrees, and the packed int quantizes each channel to 8 bits.
        float[] hsv = {h * 360, s, v};

        int c = Color.HSVToColor(hsv);
        r = Color.red(c) / 255f;
        g = Color.green(c) / 255f;
        b = Color.blue(c) / 255f;
    }

}
