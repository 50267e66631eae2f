/*
 * Shared static scratch arrays and one Random, with write helpers that fill the first one to three
 * slots of a caller's array; the helpers check no length, and the static arrays hold only what the
 * last writer put there.
 */
package com.galdazo.engine;

import java.util.Random;

class StaticMemory {	
	
	static final float[] FLOATS_MEM4  = new float[4];
	static final int[] INTS_MEM  = new int[3];
	static final float[] FLOATS_MEM  = new float[3];
	static final Random RAND 		= new Random();
	
	
	static final void write( float res[], float x ) {
		res[0] = x;
	}
	
	static final void write( float res[], float x,float y ) {
		res[0] = x;
		res[1] = y;
	}
	
	static final void write( float res[], float x,float y, float z ) {
		res[0] = x;
		res[1] = y;
		res[2] = z;
	}
	
	static final void write(int res[], int x) {
		res[0] = x;
	}
	
	static final void write(int res[], int x, int y ) {
		res[0] = x;
		res[1] = y;
	}
	
	static final void write(int res[], int x, int y , int z) {
		res[0] = x;
		res[1] = y;
		res[2] = z;
	}

	
}
