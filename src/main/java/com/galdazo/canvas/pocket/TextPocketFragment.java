/*
 * Lists text clips from the content provider and reports the row id of a tapped row. onCreateView
 * builds the adapter, and onActivityCreated then starts a CursorLoader whose results go into that
 * adapter, so the view must exist before loading starts. A click passes the row's id to pickItem.
 */
package com.galdazo.canvas.pocket;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.data.Contract;

public class TextPocketFragment extends PocketFragment {
	
	/**
	 * CursorAdapter needs "_id" for item ids; "_text" is the value shown in each row.
	 */
	private final static String[] PROJECTION = new String[] {
		"_id",
		"_text",
	};

	private TextItemsAdapter mAdapter;
	
	private final Callbacks fCallbacks = new Callbacks();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.pocket_list_layout, container, false);
		
		ListView lv = (ListView) v.findViewById(R.id.list_view);
		// The id given to the click listener is the row's "_id", through the CursorAdapter.
		lv.setOnItemClickListener(fCallbacks);
		mAdapter = new TextItemsAdapter(getActivity());
		lv.setAdapter(mAdapter);
		
		return v;
	}
	
	private class Callbacks implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			pickItem(id);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
			// Null selection, arguments and sort order query every text clip in the provider's
			// default order.
			return new CursorLoader(getActivity(),
					Contract.Clip.Text.CONTENT_URI,
					PROJECTION, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			mAdapter.swapCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			mAdapter.swapCursor(null);
		}
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses a running loader with the same id after a configuration change;
		// mAdapter exists by now.
		getLoaderManager().initLoader(TEXT_LOADER, null, fCallbacks);
	}
	
	private final static int TEXT_LOADER = 1001;
	
	private static class TextItemsAdapter extends CursorAdapter {
		
		final LayoutInflater mInflater;
		
		TextItemsAdapter(Context context) {
			// Starts with no cursor until the loader delivers one.
			super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			return mInflater.inflate(R.layout.text_clip_row, viewGroup, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Relies on the root view of text_clip_row being a TextView.
			TextView t = (TextView) view;
			// getColumnIndex returns -1 when "_text" is missing from the cursor, and getString
			// then fails.
			t.setText(cursor.getString(cursor.getColumnIndex("_text")));
		}
	}
	
}
