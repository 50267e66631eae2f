package com.galdazo.cover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galdazo.Screens;
import com.galdazo.android.R;
import com.galdazo.home.HomeActivity;
import com.galdazo.util.AsyncContentHandler;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start as a user goes through it, shared by the home tests: the launcher activity
 * (the cover), and the cover's band dragged to the middle of the right edge to open the home shelf.
 */
public final class Launch {

	private Launch() {
	}

	public static SplashActivity cover() {
		SplashActivity cover = Robolectric.buildActivity(SplashActivity.class).setup().get();
		finishWork();
		return cover;
	}

	/** Lets the provider worker (e.g. the first-run inserts) finish, then the main looper. */
	public static void finishWork() {
		try {
			Field worker = AsyncContentHandler.class.getDeclaredField("sWorkerLooper");
			worker.setAccessible(true);
			shadowOf((Looper) worker.get(null)).idle();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		Screens.settle();
	}

	/** Drags the band of an unlocked cover open and starts the activity it asks for. */
	public static HomeActivity open(SplashActivity cover) {
		dragBand(cover);
		Intent next = shadowOf(cover).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		return home(next);
	}

	public static HomeActivity home(Intent intent) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		finishWork();
		return home;
	}

	public static void dragBand(SplashActivity cover) {
		View v = cover.findViewById(R.id.splash_view);
		float x0 = v.getWidth() * 0.8f, x1 = v.getWidth() - 1, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y, 0));
	}

	/** The shelf's grid (the fragment's view, which takes the fragment tag's id). */
	public static GridView grid(HomeActivity home) {
		return (GridView) home.getSupportFragmentManager().findFragmentById(R.id.HomeFragment).getView();
	}

	/** The titles the shelf shows, in order (the add cell, last, has none). */
	public static List<String> shelf(HomeActivity home) {
		GridView grid = grid(home);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			titles.add(((TextView) cell.findViewById(R.id.notebook_title)).getText().toString());
		}
		return titles;
	}
}
