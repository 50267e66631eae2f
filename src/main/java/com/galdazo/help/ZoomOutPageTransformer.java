package com.galdazo.help;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they move off centre; pages beyond one width are hidden.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		if (position < -1 || position > 1) {
			view.setAlpha(0);
			return;
		}
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		float margin = view.getWidth() * (1 - scale) / 2;
		// Pulls the shrunken page back towards the centre so the gap to its neighbour stays closed.
		view.setTranslationX(position < 0 ? margin : -margin);
		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
