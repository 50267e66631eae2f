/*
 * Builds a page preview image in the background. createPreview appends ".png" to the given name
 * and starts the task. The task reads only the size of a drawable resource and decodes the page
 * image scaled to that size. It then writes the result as "_preview_.png" in the directory two
 * levels above the image file.
 */
package com.galdazo.canvas;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.galdazo.android.R;
import com.galdazo.util.Bitmaps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreatePreviewTask extends AsyncTask<String, Void, Void>{
	public static CreatePreviewTask createPreview(Context ctx, String fn)
	{
		CreatePreviewTask previewTask = 
				new CreatePreviewTask(ctx.getResources());
		previewTask.execute(fn+".png");
		return previewTask;
	}

	private Resources mResources;
	
	private CreatePreviewTask(Resources res) {
		mResources = res;
	}

	@Override
	protected Void doInBackground(String... files) {
		// create preview in background
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds no bitmap is returned; only outWidth and outHeight are filled.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mResources,
				R.drawable.btn_notebook_wall_acid, opts);
		int backWidth = opts.outWidth;
		int backHeight = opts.outHeight;
		// scale image to background
		String fileName = files[0];
		Bitmap thumb = Bitmaps.decodeScaled(fileName, backWidth, backHeight, false);
		if (thumb != null) {
			File f = new File(fileName).getParentFile().getParentFile();
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(new File(f, "_preview_.png"));
				thumb.compress(Bitmap.CompressFormat.PNG, 0, fout);
			} catch (IOException e) {
				;
			} finally {
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e1) {
					}
				}
				// Recycled in finally whether the write succeeded or failed.
				thumb.recycle();
			}
		}
		return null;
	}

}
