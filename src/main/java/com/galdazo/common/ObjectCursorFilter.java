package com.galdazo.common;

import android.widget.Filter;

/**
 * The Filter of an ObjectCursorAdapter: runs the client's query off the UI thread and hands the
 * new cursor back to it.
 */
public class ObjectCursorFilter<T> extends Filter {

	public interface CursorFilterClient<T> {
		CharSequence convertToString(ObjectCursor<T> cursor);

		ObjectCursor<T> runQueryOnBackgroundThread(CharSequence constraint);

		ObjectCursor<T> getCursor();

		void changeCursor(ObjectCursor<T> cursor);
	}

	private final CursorFilterClient<T> mClient;

	public ObjectCursorFilter(CursorFilterClient<T> client) {
		mClient = client;
	}

	@SuppressWarnings("unchecked")
	@Override
	public CharSequence convertResultToString(Object resultValue) {
		return mClient.convertToString((ObjectCursor<T>) resultValue);
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		ObjectCursor<T> cursor = mClient.runQueryOnBackgroundThread(constraint);
		FilterResults results = new FilterResults();
		results.values = cursor;
		results.count = cursor != null ? cursor.getCount() : 0;
		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (results.values != null && results.values != mClient.getCursor()) {
			mClient.changeCursor((ObjectCursor<T>) results.values);
		}
	}
}
