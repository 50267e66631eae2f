// Stand-in for the Facebook Android SDK 3.x Request: a photo upload is kept as <millis>.png in Context.getExternalFilesDir("facebook"), then the callback runs on the main thread.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Request {

	private final Session mSession;
	private final Bitmap mImage;
	private final Callback mCallback;

	private Request(Session session, Bitmap image, Callback callback) {
		mSession = session;
		mImage = image;
		mCallback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(session, image, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				try {
					File file = new File(mSession.mContext.getExternalFilesDir("facebook"), System.currentTimeMillis() + ".png");
					OutputStream out = new FileOutputStream(file);
					mImage.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (Exception e) {
					error = e;
				}
				mCallback.onCompleted(new Response(error));
			}
		});
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
