/*
 * Supplies a view pager with one PageGroupFragment per position for a single journal; the page
 * count is set from outside through setCount. Fragments the pager instantiates are tracked by
 * position through weak references, so callers can reach the live fragment with
 * getManagedFragment.
 */
package com.galdazo.canvas.paging;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.galdazo.common.ObjectCursor;
import com.galdazo.util.L;

import java.lang.ref.WeakReference;

class PagesAdapter extends FragmentStatePagerAdapter {
	private Cursor mCursor;

	/**
	 * Entries are added in instantiateItem and dropped in destroyItem, or in getManagedFragment
	 * once the referent has been collected.
	 */
	private SparseArray<WeakReference<Fragment>> mManagedFragments = new SparseArray<WeakReference<Fragment>>();

	private int mCount;
	private long mJournal;
	
	public PagesAdapter(Cursor cursor, FragmentManager fm, long journalId) {
		super(fm);
		mJournal = journalId;
	}

	public void setCount(int count) {
		mCount = count;
		notifyDataSetChanged();
	}
	
	@Override
	public Fragment getItem(int position) {
		L.d("Current group: " + position);
		final Fragment pgf = PageGroupFragment.createWithPages(mJournal, position);
		return pgf;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Fragment f = (Fragment) super.instantiateItem(container,
				position);
		mManagedFragments.put(position, new WeakReference<Fragment>(f));
		return f;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mManagedFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public Fragment getManagedFragment(int position) {
		final WeakReference<Fragment> wf = mManagedFragments.get(position);
		final Fragment f;

		if (wf == null)
			f = null;
		else {
			f = wf.get();
			// The fragment was collected, so the stale entry is removed and null is returned.
			if (f == null) {
				mManagedFragments.remove(position);
			}
		}

		return f;
	}

	@Override
	public int getCount() {
		// Never below 1, so with a count of 0 the pager still shows one group.
		return Math.max(1, mCount);
	}

	public void swapCursor(ObjectCursor<Bitmap> cursor) {
	}
}
