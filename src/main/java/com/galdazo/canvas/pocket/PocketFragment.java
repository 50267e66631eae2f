/*
 * Base for the pocket pages: it holds an optional listener, and pickItem forwards a picked row id
 * to it, or drops the id when no listener is set.
 */
package com.galdazo.canvas.pocket;

import com.galdazo.common.BaseFragment;

abstract public class PocketFragment extends BaseFragment {
	
	public interface PocketItemListener {
		void onPocketItemPicked(long picked_id);
	}
	
	private PocketItemListener mListener;
	
	public final void setPocketItemListener(final PocketItemListener listener) {
		mListener = listener;
	}
	
	/**
	 * Subclasses call this on a click; with no listener the pick is silently ignored.
	 */
	protected void pickItem(final long picked_id) {
		if (mListener!=null) {
			mListener.onPocketItemPicked(picked_id);
		}
	}

}
