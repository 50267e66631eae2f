package com.galdazo.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
* Version of {@link android.support.v4.content.CursorLoader} that creates
* an ObjectCursor.
*/
public class ObjectCursorLoader<T> extends AsyncTaskLoader<ObjectCursor<T>> {
    private final static String TAG = ObjectCursorLoader.class.getName();
    final ForceLoadContentObserver fObserver;
    ObjectCursor<T> mCursor;

    //query params
    private Uri mUri;
    private final ObjectCursor.CursorCreator<T> mFactory;

    final String[] mProjection;
    final String mSelection;
    final String[] mSelectionArgs;
    final String mSortOrder;
    /**
     * When true, every row is converted on the loader thread. The shorter constructors default it
     * to true.
     */
    final boolean mFillEagerly;

	public ObjectCursorLoader(final Context context, final Uri uri,  ObjectCursor.CursorCreator<T> factory, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		this(context, uri, factory, projection, selection, selectionArgs,
				sortOrder, true);		
	}

    public ObjectCursorLoader(final Context context, final Uri uri, final ObjectCursor.CursorCreator<T> factory, String[] projection,
                              String selection, String[] selectionArgs, String sortOrder, boolean fillEagerly) {
        super(context);

        // A factory is required, and null is rejected with a NullPointerException named "creator".
        if (factory == null) {
            throw new NullPointerException("creator");
        }

        fObserver = new ForceLoadContentObserver();

        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mFactory = factory;
        mFillEagerly = fillEagerly;
    }


    /**
	 * Creates a loader with no selection arguments
	 */
	public ObjectCursorLoader(Context context, Uri contentUri, String[] projection, ObjectCursor.CursorCreator<T> factory) {
		this(context, contentUri, factory, projection, null, null, null, true);
	}

    @Override
    public ObjectCursor<T> loadInBackground() {
        // query the content resolver with the loader params
        Cursor inner = getContext().getContentResolver().query(mUri, mProjection, mSelection, 
        		mSelectionArgs, mSortOrder);
        
        // getCount() fills the cursor window on the loader thread. fObserver turns later content
        // changes into a reload.
        if (inner != null) {
            // force the cursor window to be filled.
            inner.getCount();
            // observe changes
            inner.registerContentObserver(fObserver);
        }

        // A null query result still yields a wrapper, and fillCache() then does nothing because it
        // has no wrapped cursor.
        ObjectCursor<T> resourceCursor = getObjectCursor(inner);
        
        if(mFillEagerly){
        	resourceCursor.fillCache();
        }
        
        return resourceCursor;
    }

    private ObjectCursor<T> getObjectCursor(Cursor cursor){
    	return new ObjectCursor<T>(cursor, mFactory);
    }
    
    @Override
    public void deliverResult(ObjectCursor<T> cursor) {
        // After reset nobody will release this cursor, so it is closed instead of kept.
        if (isReset()) {
            // An async query came in while the loader is stopped
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        // The old cursor is closed only after the new one has been delivered. It is never closed
        // when the same instance is delivered again.
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }

    }

    /**
     * Starts an asynchronous load of the data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     *
     * Must be called from the UI thread
     */
    @Override
    protected void onStartLoading() {
    	// A held result is delivered at once. A new load runs only if content changed while
    	// stopped or nothing has loaded yet.
    	if (mCursor != null) {
    		deliverResult(mCursor);
    	}
    	if (takeContentChanged() || mCursor == null) {
    		forceLoad();
    	}
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(ObjectCursor<T> cursor) {
        // A canceled load's cursor is never delivered, so it is closed here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
    	// Stops loading, closes the held cursor and clears it, so the next start queries again.
    	super.onReset();

    	// Ensure the loader is stopped
    	onStopLoading();

    	if (mCursor != null && !mCursor.isClosed()) {
    		mCursor.close();
    	}
    	mCursor = null;
    }
}
