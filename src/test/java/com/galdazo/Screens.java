package com.galdazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * What the tests and the start share: letting the app's worker threads and the main looper run
 * to rest, and saving what a screen shows as a PNG under target/.
 */
public final class Screens {

	private Screens() {
	}

	/**
	 * Runs the main looper for a second at least, and on while worker threads (provider calls,
	 * loaders, tasks) are still busy, up to twenty seconds.
	 */
	public static void settle() {
		for (int i = 0; i < 800 && (i < 40 || workersBusy()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean workersBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String name = t.getName();
			if ((name.startsWith("AsyncTask") || name.startsWith("ModernAsyncTask") || name.equals("AsyncContentWorker"))
					&& t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return !shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Draws the activity's window into target/screens/name.png and returns the bitmap. */
	public static Bitmap save(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bmp;
	}
}
