package com.galdazo.canvas;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galdazo.data.Contract;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class AsyncSaveImage extends AsyncTask<Object, Void, Void> {
	/**
	 * The task takes untyped params: index 0 must be a ContentResolver and index 1 the Bitmap.
	 */
	public static void save( Context context, Bitmap bmp ) {
		new AsyncSaveImage(context).execute(
				context.getApplicationContext().getContentResolver(),
				bmp);
	}
	
	Toast t;
	
	private AsyncSaveImage( Context context ) {
		// The toast is built here on the calling thread and shown from onPostExecute on the UI
		// thread, once the image is saved.
		t = Toast.makeText(context, "OK", Toast.LENGTH_LONG);
	}
	
	@Override
	protected Void doInBackground( Object... params ) {
		ContentResolver res = (ContentResolver) params[0];
		Bitmap bmp = (Bitmap)params[1];
		OutputStream stream = null;
		boolean saved = false;
		
		try {
			stream = res.openOutputStream(Contract.Clip.CONTENT_URI );
			// PNG is lossless, so the quality argument of 0 is ignored.
			saved = bmp.compress(Bitmap.CompressFormat.PNG, 0, stream);
		} catch (FileNotFoundException e) {
		} finally {
			if ( stream != null ) {
				try {
					stream.close();
				} catch (IOException e) { saved = false; }
			}
		}
		// The OK toast is shown only for an image that was written.
		if (!saved) {
			t = null;
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute( Void result ) {
		if (t != null) {
			t.show();
		}
		t = null;
	}
}
