// Stand-in for the Samsung S Pen SDK SPenEventLibrary: passes a view's hover events, and presses and releases of the stylus primary button while hovering, to an SPenHoverListener.
package com.samsung.spen.lib.input;

import android.view.MotionEvent;
import android.view.View;

import com.samsung.spensdk.applistener.SPenHoverListener;

public class SPenEventLibrary {

	public void setSPenHoverListener(View view, final SPenHoverListener listener) {
		view.setOnHoverListener(new View.OnHoverListener() {

			private boolean mPressed;

			@Override
			public boolean onHover(View v, MotionEvent event) {
				boolean pressed = (event.getButtonState() & MotionEvent.BUTTON_STYLUS_PRIMARY) != 0;
				if (pressed && !mPressed) {
					listener.onHoverButtonDown(v, event);
				} else if (!pressed && mPressed) {
					listener.onHoverButtonUp(v, event);
				}
				mPressed = pressed;
				return listener.onHover(v, event);
			}
		});
	}
}
