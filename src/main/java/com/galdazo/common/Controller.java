package com.galdazo.common;

/**
 * Simple interface for getting a controller callbacks.
 */
public interface Controller<T> {
	/**
	 * Child fragments read this in onAttach, where a null return makes them throw.
	 */
	public abstract T getCallbacks();
}
