/*
 * Converts a 0 to 1 RGB color into HSV or HSL, with hue as a 0 to 1 fraction. Both methods write
 * the shared h and s fields, so the last one called wins.
 */
package com.galdazo.engine;

import android.graphics.Color;

class ColorRGB {
    float r, g, b, h, s, v, l;

    ColorRGB(float _r, float _g, float _b) {
        r = _r;
        g = _g;
        b = _b;
        h = 0f;
        s = 0f;
        v = 0f;
        l = 0f;
    }

    void rgb_to_hsv_float() {
        // Channels are truncated to integers from 0 to 255 for Color.RGBToHSV, so 0.999 becomes
        // 254. The hue in degrees is divided by 360.
        int rr = (int) Math.floor(r * 255);
        int gg = (int) Math.floor(g * 255);
        int bb = (int) Math.floor(b * 255);

        float[] hsv = new float[3];
        Color.RGBToHSV(rr, gg, bb, hsv);

        h = (hsv[0] / 360);
        s = hsv[1];
        v = hsv[2];
    }

    void rgb_to_hsl_float() {
        float r = this.r;
        float g = this.g;
        float b = this.b;

        r = MathUtils.clamp(r, 0f, 1f);
        g = MathUtils.clamp(g, 0f, 1f);
        b = MathUtils.clamp(b, 0f, 1f);

        float max = MathUtils.max3(r, g, b);
        float min = MathUtils.min3(r, g, b);
        float h, s, l;

        l = (max + min) / 2;

        if (max == min) {
            h = 0; // achromatic
            s = 0;
        } else {
            float d;
            if (l <= 0.5) {
                s = (max - min) / (max + min);
            } else {
                s = (max - min) / (2 - max - min);
            }
            d = max - min;
            if (d == 0.) d = 1;
            // The hue sector comes from the largest channel. For (1, 0.5, 0), l=0.5, s=1 and
            // h=0.5/6, about 0.083.
            if (r == max) {
                h = (g - b) / d;
            } else if (g == max) {
                h = 2 + (b - r) / d;
            } else if (b == max) {
                h = 4 + (r - g) / d;
            } else
                h = 0;
            h = h / 6;
            // Red-dominant colors with b above g give a negative hue. For (1, 0, 0.5), h=-0.5/6
            // becomes about 0.917.
            if (h < 0) {
                h = h + 1;
            }
        }
        this.h = h;
        this.s = s;
        this.l = l;

    }


}
