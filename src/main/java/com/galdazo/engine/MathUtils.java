/*
 * Small static float helpers for clamping, truncation, distance, exponential decay, three-way min
 * and max, and Gaussian noise from the shared generator in StaticMemory.
 */
package com.galdazo.engine;

public class MathUtils {

	static public float clamp(float v, float min, float max) {
	    return v > max ? max : v < min ? min : v;
	}

	public static final float RTODF = 57.29578f;


	 static float floorp(float x) {
	        // The int cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
	        return  (int)x;
	}

	 static float hypot(float a, float b) {
	    return (float) Math.sqrt(a * a + b * b);
	}


	 static double rand_gauss()
	{
	    return (float) StaticMemory.RAND.nextGaussian();
	}

	 static float exp_decay(double T_const, double t) {
	    // time must be sensible
	    if (T_const <= 0.001) 
	        return 0;

	   return (float) Math.exp(-t / T_const);
	}

	 static float fmodf(float a, float b) {
	    // Float % keeps the sign of a: 7.5 % 2 is 1.5, floored to 1; -7.5 % 2 is -1.5, floored to
	    // -2.
	    return (float) Math.floor(a % b);
	}

	 static float max3(float a, float b, float c) {
	    return a > b ? Math.max(a, c) : Math.max(b, c);
	}

	 static float min3(float a, float b, float c) {
	    return (a < b) ? Math.min(a, c) : Math.min(b, c);
	}
}
