/*
 * Shows image clips from the content provider as a grid of thumbnails and reports the row id of a
 * tapped cell. onCreateView builds the adapter, and onActivityCreated then starts the loader,
 * whose callbacks feed cursors into that same adapter, so the view must exist before loading
 * begins. Each row's file path is decoded into a small bitmap by CLIP_FACTORY while the loader
 * builds the cursor. A click passes the row's id to pickItem.
 */
package com.galdazo.canvas.pocket;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.galdazo.android.R;
import com.galdazo.util.Bitmaps;
import com.galdazo.common.ObjectCursor;
import com.galdazo.common.ObjectCursorAdapter;
import com.galdazo.common.ObjectCursorLoader;
import com.galdazo.data.Contract;

public class ClipPocketFragment extends PocketFragment {
	
	/**
	 * CursorAdapter needs the "_id" column to supply item ids, and "_data" holds the file path
	 * that CLIP_FACTORY decodes.
	 */
	private final static String[] PROJECTION = new String[] {
		"_id",
		"_data",
	};

	private GalleryAdapter mAdapter;
	
	private final Callbacks fCallbacks = new Callbacks();

	/**
	 * Turns one row into a bitmap, bounded by 100 by 100, from the row's "_data" path;
	 * getColumnIndexOrThrow fails loudly if the projection lacks that column.
	 */
	private final ObjectCursor.CursorCreator<Bitmap> CLIP_FACTORY = new ObjectCursor.CursorCreator<Bitmap>() {
		@Override
		public Bitmap createFromCursor(Cursor cursor) {
			String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			return Bitmaps.decodeScaled(path, 100, 100, false);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View v = inflater.inflate(R.layout.pocket_grid_layout, container, false);
		
		GridView gv = (GridView) v.findViewById(R.id.grid_view);
		mAdapter = new GalleryAdapter(getActivity());
		gv.setAdapter(mAdapter);
		// The id given to the click listener is the row's "_id", through the CursorAdapter, so
		// that is what pickItem reports.
		gv.setOnItemClickListener(fCallbacks);
		
		return v;
	}
	
	private class Callbacks implements LoaderManager.LoaderCallbacks<ObjectCursor<Bitmap>>, AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			pickItem(id);
		}

		@Override
		public Loader<ObjectCursor<Bitmap>> onCreateLoader(int id,
				Bundle bundle) {
			return new ObjectCursorLoader<Bitmap>(
					getActivity(), Contract.Clip.Image.CONTENT_URI,
					PROJECTION, CLIP_FACTORY);
		}

		@Override
		public void onLoadFinished(Loader<ObjectCursor<Bitmap>> loader,
				ObjectCursor<Bitmap> cursor) {
			// swapCursor does not close the old cursor; the loader owns and closes the cursors it
			// delivers.
			mAdapter.swapCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader<ObjectCursor<Bitmap>> loader) {
			// Drops the adapter's reference before the loader closes its cursor, so the grid never
			// reads a closed cursor.
			mAdapter.swapCursor(null);
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses a running loader with the same id after a configuration change instead
		// of querying again; it runs after onCreateView, so mAdapter is already set.
		getLoaderManager().initLoader(CLIP_LOADER, null, fCallbacks);
	}
	
	private final static int CLIP_LOADER = 1002;
	
	private static class GalleryAdapter extends ObjectCursorAdapter<Bitmap> {
		
		final LayoutInflater mInflater;

		GalleryAdapter(Context context) {
			// Starts with no cursor until the loader delivers one; the flag makes the adapter
			// react to content changes on its cursor.
			super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, ObjectCursor<Bitmap> cursor,
				ViewGroup parent) {
			return mInflater.inflate(R.layout.gallery_image, parent, false);
		}

		@Override
		public void bindView(View view, Context context,
				ObjectCursor<Bitmap> cursor) {
			ImageView iv = (ImageView) view.findViewById(R.id.iv_clip);
			iv.setImageBitmap(cursor.getObject());
		}

	}

}
