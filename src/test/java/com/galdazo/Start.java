package com.galdazo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.cover.SplashActivity;
import com.galdazo.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the launcher activity of the manifest, run as a phone would run it. It shows the
 * cover, drags the cover's band to the middle of the right edge as a user does on a first
 * launch, arrives at the home shelf, and saves each screen under target/screens/.
 * Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Screens.settle();
		Screens.save(splash, "1-cover");

		View band = splash.findViewById(R.id.splash_view);
		drag(band, band.getWidth() * 0.8f, band.getHeight() / 2f, band.getWidth() - 1, band.getHeight() / 2f);

		Intent next = shadowOf(splash).getNextStartedActivity();
		assertTrue("the cover opens the home shelf", next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName()));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		Screens.settle();
		Screens.save(home, "2-home");

		List<String> titles = new ArrayList<String>();
		collectTitles(home.getWindow().getDecorView(), titles);
		System.out.println("Home shelf: " + titles);
		assertTrue("the shelf lists the first-launch journals", titles.size() >= 5);
	}

	/** A finger pressed at (x0, y0), moved in steps to (x1, y1) and lifted. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static void collectTitles(View v, List<String> titles) {
		if (v.getId() == R.id.notebook_title) {
			titles.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTitles(((ViewGroup) v).getChildAt(i), titles);
			}
		}
	}
}
