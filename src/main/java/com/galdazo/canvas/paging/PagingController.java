/*
 * Binds navigation buttons in an existing view tree to an OnNavigatePageListener without needing a
 * fragment. The constructor stores the button ids, finds each button under root and gives all of
 * them the same click listener, which dispatches by view id. setDisplayPage writes a one-based
 * page position into the text view found at construction.
 */
package com.galdazo.canvas.paging;

import android.view.View;
import android.widget.TextView;

import com.galdazo.android.R;

public class PagingController {
	
	public interface OnNavigatePageListener {
		public void onNext();

		public void onPrev();

		public void onAdd();

		public void onDelete();

		public void onBookmark();
	}
	
	private OnNavigatePageListener mListener;
	private final int mPrevId;
	private final int mNextId;
	private final int mAddPageId;
	private final int mAddBookmarkId;
	private final int mDeletePageId;
	private final TextView mDisplay;

	private View.OnClickListener fClick = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			// With a null listener every click is ignored.
			if (mListener != null) {
				if (v.getId() == mPrevId) {
					mListener.onPrev();
				} else if (v.getId() == mNextId) {
					mListener.onNext();
				} else if (v.getId() == mAddPageId) {
					mListener.onAdd();
				} else if (v.getId() == mAddBookmarkId) {
					mListener.onBookmark();
				} else if (v.getId() == mDeletePageId) {
					mListener.onDelete();
				}
			}
		}
	
	};

	public void setDisplayPage(int position, int count) {
		// Resources come from the text view itself, so no Context is stored. Position 2 with count
		// 9 shows 3 and 9.
		mDisplay.setText(mDisplay.getResources().getString(R.string.page_format2, position + 1, count));
	}
	
	/**
	 * The next id comes before the prev id. Every id must resolve under root, since each one is
	 * looked up and given the listener.
	 */
	public PagingController(View root, int nextId, int prevId, int displayId, int addPageId, int addBookmarkId, int deletePageId, OnNavigatePageListener listener) {
		mPrevId = prevId;
		mNextId = nextId;
		mAddPageId = addPageId;
		mAddBookmarkId = addBookmarkId;
		mDeletePageId = deletePageId;
		mDisplay = (TextView) root.findViewById(displayId);
		mListener = listener;
		root.findViewById(prevId).setOnClickListener(fClick);
		root.findViewById(nextId).setOnClickListener(fClick);
		root.findViewById(addPageId).setOnClickListener(fClick);
		root.findViewById(addBookmarkId).setOnClickListener(fClick);
		root.findViewById(deletePageId).setOnClickListener(fClick);
	}

}
