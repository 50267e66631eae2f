/*
 * Fragment form of the navigation bar. It inflates a layout with five buttons and a text view,
 * routes every button click through one listener to an OnNavigatePageListener chosen by view id,
 * and shows a one-based page position. setOnNavigateListener must be called before any click
 * arrives. setDisplayPage works only after onCreateView has assigned the text view.
 */
package com.galdazo.canvas.paging;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.common.BaseFragment;

public class PagingControlFragment extends BaseFragment {

	
	private TextView tv;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	private OnNavigatePageListener mListener;

	public void setOnNavigateListener(final OnNavigatePageListener listener) {
		mListener = listener;
	}

	/**
	 * One listener is shared by all five buttons; the view id decides which callback runs, and any
	 * other id does nothing.
	 */
	private final View.OnClickListener fListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			if (v.getId() == R.id.btn_prev) {
				mListener.onPrev();
			} else if (v.getId() == R.id.btn_next) {
				mListener.onNext();
			} else if (v.getId() == R.id.btn_add_page) {
				mListener.onAdd();
			} else if (v.getId() == R.id.btn_add_bookmark) {
				mListener.onBookmark();
			} else if (v.getId() == R.id.btn_delete_page) {
				mListener.onDelete();
			}
		}

	};

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The layout is inflated unattached; the fragment manager adds the returned view to the
		// container.
		final View v = inflater.inflate(R.layout.paging_control_fragment,
				container, false);

		v.findViewById(R.id.btn_next).setOnClickListener(fListener);
		v.findViewById(R.id.btn_prev).setOnClickListener(fListener);
		v.findViewById(R.id.btn_add_page).setOnClickListener(fListener);
		v.findViewById(R.id.btn_add_bookmark).setOnClickListener(fListener);
		v.findViewById(R.id.btn_delete_page).setOnClickListener(fListener);

		tv = (TextView) v.findViewById(R.id.tv_scroll);
		return v;
	}

	public void setDisplayPage(int position, int count) {
		// position is zero-based, so position 0 with count 5 passes 1 and 5 to the format string.
		tv.setText(getResources().getString(R.string.page_format2, position + 1, count));
	}

	public interface OnNavigatePageListener {
		public void onNext();

		public void onPrev();

		public void onAdd();

		public void onDelete();

		public void onBookmark();
	}

	

}
