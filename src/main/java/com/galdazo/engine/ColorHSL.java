/*
 * Converts a hue, saturation and lightness color, each on a 0 to 1 scale, into RGB stored in r, g
 * and b when hsl_to_rgb_float is called.
 */
package com.galdazo.engine;

class ColorHSL {
    float h, s, l, r, g, b;

    ColorHSL(float _h, float _s, float _l) {
        h = _h;
        s = _s;
        l = _l;
        r = 0f;
        g = 0f;
        b = 0f;

    }

    void hsl_to_rgb_float() {
        float h = this.h;
        float s = this.s;
        float l = this.l;
//		h: float, from zero to infinity (usually 0.0..1.0, can wrap)
        if (h == 0f) {
            h = 0f;
        } else {
            h = (float) (h - Math.floor(h));
        }
//		s,l: float, from 0.0 to 1.0

        s = MathUtils.clamp(s, 0f, 1f);
        l = MathUtils.clamp(l, 0f, 1f);
        double m1, m2;
        float r, g, b;

        if (s == 0) {
            r = l;
            g = l;
            b = l;
        } else {
            if (l <= 0.5) {
                m2 = (1.0f + s) * l;
            } else {
                m2 = l + s - l * s;
            }
            m1 = 2 * l - m2;

            // Red, green and blue sample the same curve at hue offsets of +2, 0 and -2 sixths. For
            // h=0, s=1 and l=0.5, m2=1 and m1=0, giving r=1, g=0 and b=0.
            r = (float) hsl_value(m1, m2, h * 6.0 + 2.0);
            g = (float) hsl_value(m1, m2, h * 6.0);
            b = (float) hsl_value(m1, m2, h * 6.0 - 2.0);
        }

        this.r = r;
        this.g = g;
        this.b = b;
    }

    /**
     * One shift by 6 is enough because inputs lie between -2 and 8. The value ramps up over the
     * first sixth, holds n2 until 3, ramps down until 4, and then stays at n1.
     */
    private double hsl_value(double n1, double n2, double hue) {
        double val;
        if (hue > 6) {
            hue -= 6;
        } else if (hue < 0) {
            hue += 6;
        }
        if (hue < 1) {
            val = (double) (n1 + (n2 - n1) * hue);
        } else if (hue < 3) {
            val = n2;
        } else if (hue < 4) {
            val = (double) (n1 + (n2 - n1) * (4 - hue));
        } else {
            val = n1;
        }
        return val;
    }


}
