package com.galdazo.common;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

/**
 * Cursor adapter backed by an {@link ObjectCursor}.
 */
public abstract class ObjectCursorAdapter<T> extends BaseAdapter implements Filterable, ObjectCursorFilter.CursorFilterClient<T> {

	/**
	 * This field should be made private, so it is hidden from the SDK.
	 * {@hide}
	 */
	protected boolean mDataValid;

	/**
	 * This field should be made private, so it is hidden from the SDK.
	 * {@hide}
	 */
	protected boolean mAutoRequery;

	/**
	 * This field should be made private, so it is hidden from the SDK.
	 * {@hide}
	 */
	protected ObjectCursor<T> mCursor;

	/**
	 * This field should be made private, so it is hidden from the SDK.
	 * {@hide}
	 */
	protected Context mContext;

	/**
	 * This field should be made private, so it is hidden from the SDK.
	 * {@hide}
	 */
	protected int mRowIdColumn;

	/**
	 * This field should be made private, so it is hidden from the SDK.
	 * {@hide}
	 */
	protected FilterQueryProvider mFilterQueryProvider;

	/**
	 * Both observers exist only when FLAG_REGISTER_CONTENT_OBSERVER ends up set, and they are null
	 * otherwise. Every register and unregister call checks for null.
	 */
	private ChangeObserver mChangeObserver;
	private DataSetObserver mDataSetObserver;

	/**
	 * Flag indicating that the cursor should be requeried when its content changes.
	 * Implies {@link #FLAG_REGISTER_CONTENT_OBSERVER}.
	 * @hide
	 */
	public static final int FLAG_AUTO_REQUERY = 0x01;

	/**
	 * Flag indicating that the the {@link ContentObserver} should be used
	 * to track cursor changes.
	 * @hide
	 */
	public static final int FLAG_REGISTER_CONTENT_OBSERVER = 0x02;

	/**
	 * Create a new adapter with auto-requery enabled.
	 *
	 * @param context The context
	 * @param c The cursor from which to get the data.
	 */
	public ObjectCursorAdapter(final Context context, final ObjectCursor<T> c) {
		init(context, c, FLAG_AUTO_REQUERY);
	}

	/**
	 * Create a new adapter with support for auto-requerying the cursor, and
	 * using a changes observer to listen for changes to the cursor.
	 *
	 * @param context The context
	 * @param c The cursor from which to get the data.
	 * @param flags Flags used to determine the behavior of the adapter; may
	 * be any combination of {@link #FLAG_AUTO_REQUERY} and
	 * {@link #FLAG_REGISTER_CONTENT_OBSERVER}.
	 */
	public ObjectCursorAdapter(final Context context, final ObjectCursor<T> c, final int flags) {		
		init(context, c, flags);
	}

	/**
	 * FLAG_AUTO_REQUERY implies FLAG_REGISTER_CONTENT_OBSERVER, so flags 0x01 become 0x03. Flags 0
	 * leave requery off and no observers registered.
	 */
	void init(final Context context, final ObjectCursor<T> c, int flags) {		
		if ((flags & FLAG_AUTO_REQUERY) == FLAG_AUTO_REQUERY) {
			flags |= FLAG_REGISTER_CONTENT_OBSERVER;
			mAutoRequery = true;
		} else {
			mAutoRequery = false;
		}
		final boolean cursorPresent = c != null;
		mCursor = c;
		mDataValid = cursorPresent;
		mContext = context;
		// A cursor without an _id column throws IllegalArgumentException here. With no cursor, the
		// column is -1 and the data is invalid.
		mRowIdColumn = cursorPresent ? c.getColumnIndexOrThrow("_id")
				: -1;
		if ((flags & FLAG_REGISTER_CONTENT_OBSERVER) == FLAG_REGISTER_CONTENT_OBSERVER) {
			mChangeObserver = new ChangeObserver();
			mDataSetObserver = new AdapterDataSetObserver();
		} else {
			mChangeObserver = null;
			mDataSetObserver = null;
		}

		if (cursorPresent) {
			if (mChangeObserver != null)
				c.registerContentObserver(mChangeObserver);
			if (mDataSetObserver != null)
				c.registerDataSetObserver(mDataSetObserver);
		}
	}

	/**
	 * Returns the cursor.
	 *
	 * @return the cursor.
	 */
	public ObjectCursor<T> getCursor() {
		return mCursor;
	}

	/**
	 * @see android.widget.ListAdapter#getCount()
	 */
	public int getCount() {
		// Reports 0 rows when there is no cursor or the data has been invalidated.
		if (mDataValid && mCursor != null) {
			return mCursor.getCount();
		} else {
			return 0;
		}
	}

	/**
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	public Object getItem(final int position) {
		// Returns the cursor itself, moved to the row, rather than a row object. Callers read the
		// row through getObject().
		if (mDataValid && mCursor != null) {
			mCursor.moveToPosition(position);
			return mCursor;
		} else {
			return null;
		}
	}

	/**
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	public long getItemId(final int position) {
		if (mDataValid && mCursor != null) {
			// Both an unreachable position and invalid data give id 0.
			if (mCursor.moveToPosition(position)) {
				return mCursor.getLong(mRowIdColumn);
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Ids come from the _id column through mRowIdColumn.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * @see android.widget.ListAdapter#getView(int, View, ViewGroup)
	 */
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Throws IllegalStateException rather than bind a stale or missing row. This happens when
		// data is invalid or the position cannot be reached.
		if (!mDataValid) {
			throw new IllegalStateException(
					"this should only be called with valid data");
		}
		if (!mCursor.moveToPosition(position)) {
			throw new IllegalStateException(
					"could not move cursor to position " + position);
		}

		View v;
		// Recycled views skip newView, but bindView runs for every call.
		if (convertView == null) {
			v = newView(mContext, mCursor, parent);
		} else {
			v = convertView;
		}
		bindView(v, mContext, mCursor);
		return v;
	}

	/**
	 * @see android.widget.ListAdapter#getDropDownView(int, View, ViewGroup)
	 */
	public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
		// Unlike getView, this returns null on invalid data instead of throwing.
		if (mDataValid) {
			mCursor.moveToPosition(position);
			View v;
			if (convertView == null) {
				v = newDropDownView(mContext, mCursor, parent);
			} else {
				v = convertView;
			}
			bindView(v, mContext, mCursor);
			return v;
		} else {
			return null;
		}
	}

	/**
	 * Makes a new view to hold the data pointed to by cursor.
	 * @param context Interface to application's global information
	 * @param c The cursor from which to get the data. The cursor is already
	 * moved to the correct position.
	 * @param parent The parent to which the new view is attached to
	 * @return the newly created view.
	 */
	public View newDropDownView(final Context context, final ObjectCursor<T> c, final ViewGroup parent) {
		return newView(context, c, parent);
	}

	/**
	 * Makes a new view to hold the data pointed to by cursor.
	 * @param context Interface to application's global information
	 * @param c The cursor from which to get the data. The cursor is already
	 * moved to the correct position.
	 * @param parent The parent to which the new view is attached to
	 * @return the newly created view.
	 */
	public abstract View newView(Context context, ObjectCursor<T> c, ViewGroup parent);

	/**
	 * Bind an existing view to the data pointed to by cursor
	 * @param view Existing view, returned earlier by newView
	 * @param context Interface to application's global information
	 * @param c The cursor from which to get the data. The cursor is already
	 * moved to the correct position.
	 */
	public abstract void bindView(View view, Context context, ObjectCursor<T> c);

	/**
	 * Change the underlying cursor to a new cursor. If there is an existing cursor it will be
	 * closed.
	 *
	 * @param cursor The new cursor to be used
	 */
	public void changeCursor(final ObjectCursor<T> cursor) {
		// Closes the previous cursor. Use swapCursor when the caller still owns the old one.
		final ObjectCursor<T> old = swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	/**
	 * Swap in a new Cursor, returning the old Cursor.  Unlike
	 * {@link #changeCursor(ObjectCursor)}, the returned old Cursor is <em>not</em>
	 * closed.
	 *
	 * @param newCursor The new cursor to be used.
	 * @return Returns the previously set Cursor, or null if there was not one.
	 * If the given new Cursor is the same instance is the previously set
	 * Cursor, null is also returned.
	 */
	public ObjectCursor<T> swapCursor(final ObjectCursor<T> newCursor) {
		// Passing the current instance returns null, so changeCursor never closes the cursor still
		// in use.
		if (newCursor == mCursor) {
			return null;
		}
		final ObjectCursor<T> oldCursor = mCursor;
		// Observers move from the old cursor to the new one, so the old cursor's notifications no
		// longer reach this adapter.
		if (oldCursor != null) {
			if (mChangeObserver != null)
				oldCursor.unregisterContentObserver(mChangeObserver);
			if (mDataSetObserver != null)
				oldCursor.unregisterDataSetObserver(mDataSetObserver);
		}
		mCursor = newCursor;
		if (newCursor != null) {
			if (mChangeObserver != null)
				newCursor.registerContentObserver(mChangeObserver);
			if (mDataSetObserver != null)
				newCursor.registerDataSetObserver(mDataSetObserver);
			// Throws IllegalArgumentException if the new cursor has no _id column.
			mRowIdColumn = newCursor.getColumnIndexOrThrow("_id");
			mDataValid = true;
			// notify the observers about the new cursor
			notifyDataSetChanged();
		} else {
			mRowIdColumn = -1;
			mDataValid = false;
			// notify the observers about the lack of a data set
			notifyDataSetInvalidated();
		}
		return oldCursor;
	}

	/**
	 * <p>Converts the cursor into a CharSequence. Subclasses should override this
	 * method to convert their results. The default implementation returns an
	 * empty String for null values or the default String representation of
	 * the value.</p>
	 *
	 * @param cursor the cursor to convert to a CharSequence
	 * @return a CharSequence representing the value
	 */
	public CharSequence convertToString(final ObjectCursor<T> cursor) {
		// Uses the cursor's toString(), or "" for null.
		return cursor == null ? "" : cursor.toString();
	}

	/**
	 * Runs a query with the specified constraint. This query is requested
	 * by the filter attached to this adapter.
	 *
	 * The query is provided by a
	 * {@link FilterQueryProvider}.
	 * If no provider is specified, the current cursor is not filtered and returned.
	 *
	 * After this method returns the resulting cursor is passed to {@link #changeCursor(ObjectCursor)}
	 * and the previous cursor is closed.
	 *
	 * This method is always executed on a background thread, not on the
	 * application's main thread (or UI thread.)
	 *
	 * Contract: when constraint is null or empty, the original results,
	 * prior to any filtering, must be returned.
	 *
	 * @param constraint the constraint with which the query must be filtered
	 *
	 * @return a Cursor representing the results of the new query, can be null
	 *
	 * @see #getFilter()
	 * @see #getFilterQueryProvider()
	 * @see #setFilterQueryProvider(FilterQueryProvider)
	 */
	@SuppressWarnings("unchecked")
	public ObjectCursor<T> runQueryOnBackgroundThread(final CharSequence constraint) {
		// Filtered cursors reuse the current cursor's factory, so rows map to the same object
		// type. With no current cursor, a factory that yields null objects is used. Without a
		// provider, the current cursor is returned unchanged.
		if (mFilterQueryProvider != null ) {
			final ObjectCursor<T> oCursor;
			ObjectCursor.CursorCreator<T> factory = null; 
			if( mCursor != null){
				factory = mCursor.mFactory;
			}else{
				factory = new ObjectCursor.CursorCreator<T>() {
					@Override
					public T createFromCursor(Cursor cursor) {
						return null;
					}
				};
			}
			final Cursor c = mFilterQueryProvider.runQuery(constraint);
			// No cursor from runQuery gives no filter result, so the current cursor stays.
			oCursor = c != null ? new ObjectCursor<T>(c, factory) : null;
			return oCursor;
		}
		return mCursor;
	}

	public Filter getFilter() {
		// Created on first use and reused afterwards.
		if (mCursorFilter == null) {
			mCursorFilter = new ObjectCursorFilter<T>(this);
		}
		return mCursorFilter;
	}

	/**
	 * Returns the query filter provider used for filtering. When the
	 * provider is null, no filtering occurs.
	 *
	 * @return the current filter query provider or null if it does not exist
	 *
	 * @see #setFilterQueryProvider(FilterQueryProvider)
	 * @see #runQueryOnBackgroundThread(CharSequence) 
	 * @see #getFilter()
	 */
	public FilterQueryProvider getFilterQueryProvider() {
		return mFilterQueryProvider;
	}

	/**
	 * Sets the query filter provider used to filter the current Cursor.
	 * The provider's
	 * {@link FilterQueryProvider#runQuery(CharSequence)} method is invoked
	 * when filtering is requested by a client of this adapter.
	 *
	 * @param filterQueryProvider the filter query provider or null to remove it
	 *
	 * @see #getFilterQueryProvider()
	 * @see #runQueryOnBackgroundThread(CharSequence)
	 * @see #getFilter()
	 */
	public void setFilterQueryProvider(final FilterQueryProvider filterQueryProvider) {
		mFilterQueryProvider = filterQueryProvider;
	}

	/**
	 * Called when the {@link ContentObserver} on the cursor receives a change notification.
	 * The default implementation provides the auto-requery logic, but may be overridden by
	 * sub classes.
	 *
	 * @see ContentObserver#onChange(boolean)
	 */
	protected void onContentChanged() {
		// Requeries only with auto-requery on and an open cursor. A false result marks the data
		// invalid, so getCount() then returns 0.
		if (mAutoRequery && mCursor != null && !mCursor.isClosed()) {
			mDataValid = mCursor.requery();
		}
	}

	private class ChangeObserver extends ContentObserver {
		/**
		 * The Handler binds to the constructing thread's Looper, so onChange runs there. That
		 * thread must have a Looper.
		 */
		public ChangeObserver() {
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Self-change notifications also reach onContentChanged.
			return true;
		}

		@Override
		public void onChange(final boolean selfChange) {
			onContentChanged();
		}
	}

	/**
	 * Mirrors the cursor's data set callbacks into mDataValid and the adapter's own notifications.
	 */
	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			mDataValid = true;
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			mDataValid = false;
			notifyDataSetInvalidated();
		}
	}

	private ObjectCursorFilter<T> mCursorFilter;
}
