package com.galdazo.engine;

/**
 * One pixel read back from the canvas, each channel 0..1 and not premultiplied.
 */
class ColorARGB {
	float a, r, g, b;

	ColorARGB(float a, float r, float g, float b) {
		this.a = a;
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
