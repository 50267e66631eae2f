package com.galdazo.common;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Build;
import android.support.v4.util.SparseArrayCompat;

/**
 * A cursor wrapper that will return a pojo object that maps the cursor value, caching it so that
 * the same loaded data is returned multiple times.
 */
public class ObjectCursor<T> extends CursorWrapper {

	/**
	 * Keyed by row position and sized to the row count. It holds one object per row until requery()
	 * or close().
	 */
	private final SparseArrayCompat<T> mCache;
	final CursorCreator<T> mFactory;

	Cursor mWrapped;

	public ObjectCursor(final Cursor cursor, final CursorCreator<T> creator) {
		super(cursor);
		if (cursor != null) {
			mCache = new SparseArrayCompat<T>(cursor.getCount());
		} else {
			mCache = null;
		}
		// CursorWrapper.getWrappedCursor() is only available from Honeycomb on, so earlier
		// versions keep their own reference.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mWrapped = cursor;
		} else {
			mWrapped = null;
		}
		mFactory = creator;
	}

	@Override
	public Cursor getWrappedCursor() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? mWrapped
				: super.getWrappedCursor();
	}

	/**
	 * Get the the object representing the data at the current position. To
	 * avoid unnecessary allocations, this method returns the same object for
	 * the same row.
	 *
	 * @see ObjectCursor#getPosition
	 * @see ObjectCursor#moveToPosition(int)
	 * @return The object for the time <code>Cursor</code>'s current position.
	 */
	public final T getObject() {
		T obj = null;
		final Cursor c = getWrappedCursor();
		if (c == null) {
			return obj;
		}
		final int pos = c.getPosition();
		// A hit returns the same instance for that row. A miss builds the object once through the
		// factory and caches it under the position.
		obj = mCache.get(pos);
		if (obj == null) {
			obj = mFactory.createFromCursor(c);
			mCache.put(pos, obj);
		}
		return obj;
	}

	/**
	 * Fill the cache with all values in this cursor.
	 * 
	 * @hide
	 */
	final void fillCache() {
		// Converts every row once, so later getObject calls hit the cache. An empty cursor does
		// nothing, and afterwards the cursor sits past the last row.
		final Cursor c = getWrappedCursor();
		if (c != null && c.moveToFirst()) {
			do {
				getObject();
			} while (c.moveToNext());
		}
	}

	@Override
	public boolean requery() {
		// The rows may change, so the objects built from the old ones are dropped.
		if (mCache != null) {
			mCache.clear();
		}
		return super.requery();
	}

	@Override
	public void close() {
		// Clears the cached objects and drops the pre-Honeycomb reference along with the cursor.
		super.close();
		if (mCache != null) {
			mCache.clear();
		}
		if (mWrapped != null) {
			mWrapped = null;
		}
	}

	/**
	 * Create objects from cursors.
	 */
	public interface CursorCreator<T> {

		/**
		 * Create an object from the current cursor position.
		 * 
		 * @param cursor
		 *            The cursor.
		 * @return The object.
		 */
		public T createFromCursor(Cursor cursor);
	}

}
