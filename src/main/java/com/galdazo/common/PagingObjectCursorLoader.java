package com.galdazo.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.Loader;

/**
* Loader that creates an ObjectCursor, holding a record count.
*/
public class PagingObjectCursorLoader<T> extends Loader<ObjectCursor<T>> {
    final ForceLoadContentObserver fObserver;
    ObjectCursor<T> mCursor;

    /*Private variables*/

    //query params
    private Uri mUri;
	private String[] mProjection;
	private String mSelection;
	private String[] mSelectionArgs;
	private String mSortOrder;
	/**
	 * The record count from the constructor. It is only stored here.
	 */
	private int mRecords;
    
    private final ObjectCursor.CursorCreator<T> fFactory;


        /**
         * Creates a PagingObjectCursorLoader.
         *
         * @param context
         * @param contentUri
         * @param creator
         * @param projection
         * @param selection
         * @param selectionArgs
         * @param sortOrder
         * @param records
         */
        public PagingObjectCursorLoader(final Context context, final Uri contentUri, ObjectCursor.CursorCreator<T> creator,
                                        String[] projection, String selection, String[] selectionArgs, String sortOrder,
                                        int records) {
            // Only stores the query parameters and creates fObserver. No load starts here, and
            // fObserver is not registered with any cursor.
            super(context);

            // A null creator is rejected with a NullPointerException named "creator", the same as
            // in ObjectCursorLoader.
            if (creator == null) {
                throw new NullPointerException("creator");
            }

            fObserver = new ForceLoadContentObserver();
            
            mUri = contentUri;
			this.fFactory = creator;
			this.mProjection = projection;
			this.mSelection = selection;
			this.mSelectionArgs = selectionArgs;
			this.mSortOrder = sortOrder;
			this.mRecords = records;
        
        }

}
