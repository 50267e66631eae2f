/*
 * Shows one group of page thumbnails in fixed slots: 4 on phones, 6 on tablets in landscape and 8
 * on tablets otherwise. The host, which is the parent fragment if there is one and otherwise the
 * activity, supplies the cursor through obtainCursor and receives page-select and add-page
 * callbacks. The OFFSET argument is a group number, multiplied by the slot count to find the first
 * row. refresh fills slots from the cursor; the slot right after the last row adds a page and
 * later slots are hidden. A one-time pre-draw listener records the first slot's measured size.
 */
package com.galdazo.canvas.paging;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.common.BaseFragment;
import com.galdazo.common.ObjectCursor;
import com.galdazo.util.L;

public class PageGroupFragment extends BaseFragment {

    /**
     * Argument keys written by createWithPages.
     */
    private static final String JOURNAL = "JOURNAL";
    private static final String OFFSET = "OFFSET";

    private PageImageView[] mPageImageViews;
    private OnPageSelected mPageListener;

    private int mTargetW;
    private int mTargetH;

    public interface OnPageSelected {
	ObjectCursor<PagingWorkFragment.AsyncBitmap> obtainCursor();

	void onPageSelected(int page);

	void onAddPage();
    }

    @Override
    public void onAttach(Activity a) {
	super.onAttach(a);
	Fragment parent = getParentFragment();
	if (parent != null) {
	    mPageListener = (OnPageSelected) parent;
	} else {
	    mPageListener = (OnPageSelected) a;
	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The instance is kept across configuration changes on phones only.
	if (Galdazo.isTablet()) {
	    setRetainInstance(false);
	} else {
	    setRetainInstance(true);
	}
    }

    /**
     * pageNum is a group index, not a row: on a phone pageNum 2 starts at row 8.
     */
    public static PageGroupFragment createWithPages(long journal,
	    int pageNum) {
	PageGroupFragment fragment = new PageGroupFragment();
	Bundle args = new Bundle();
	args.putLong(JOURNAL, journal);
	args.putInt(OFFSET, pageNum);
	fragment.setArguments(args);
	return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View root = inflater.inflate(R.layout.pages_layout, container, false);
	// The slot count set here also sets the group size that refresh multiplies OFFSET by.
	if (Galdazo.isTablet()) {
	    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		mPageImageViews = new PageImageView[6];
		mPageImageViews[0] = (PageImageView) root.findViewById(R.id.tl_page);
		mPageImageViews[1] = (PageImageView) root.findViewById(R.id.tr_page);
		mPageImageViews[2] = (PageImageView) root.findViewById(R.id.ml_page);
		mPageImageViews[3] = (PageImageView) root.findViewById(R.id.mr_page);
		mPageImageViews[4] = (PageImageView) root.findViewById(R.id.bl_page);
		mPageImageViews[5] = (PageImageView) root.findViewById(R.id.br_page);
	    } else {
		mPageImageViews = new PageImageView[8];
		mPageImageViews[0] = (PageImageView) root.findViewById(R.id.tl_page);
		mPageImageViews[1] = (PageImageView) root.findViewById(R.id.tr_page);
		mPageImageViews[2] = (PageImageView) root.findViewById(R.id.ml_page);
		mPageImageViews[3] = (PageImageView) root.findViewById(R.id.mr_page);
		mPageImageViews[4] = (PageImageView) root.findViewById(R.id.nl_page);
		mPageImageViews[5] = (PageImageView) root.findViewById(R.id.nr_page);
		mPageImageViews[6] = (PageImageView) root.findViewById(R.id.bl_page);
		mPageImageViews[7] = (PageImageView) root.findViewById(R.id.br_page);
	    }
	} else {
	    mPageImageViews = new PageImageView[4];
	    mPageImageViews[0] = (PageImageView) root.findViewById(R.id.tl_page);
	    mPageImageViews[1] = (PageImageView) root.findViewById(R.id.tr_page);
	    mPageImageViews[2] = (PageImageView) root.findViewById(R.id.bl_page);
	    mPageImageViews[3] = (PageImageView) root.findViewById(R.id.br_page);
	}
	// The first slot's size, taken before its first draw, is stored in mTargetW and mTargetH.
	mPageImageViews[0].getViewTreeObserver().addOnPreDrawListener(
		preDrawListener);
	return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// This runs after onAttach has set mPageListener; a null cursor leaves the slots as inflated.
	ObjectCursor<PagingWorkFragment.AsyncBitmap> cursor = mPageListener.obtainCursor();
	refresh(cursor);
    }

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
	@Override
	public boolean onPreDraw() {
	    final PageImageView imageView = mPageImageViews[0];
	    // Removes itself so that only the first pre-draw pass is measured, and returns true so
	    // drawing goes on.
	    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
	    mTargetW = imageView.getWidth();
	    mTargetH = imageView.getHeight();
	    L.d("DONE MEASURING " + mTargetW + " " + mTargetH);
	    return true;
	}
    };

    void refresh(ObjectCursor<PagingWorkFragment.AsyncBitmap> cursor) {
	if (cursor == null)
	    return;
	int start = getArguments().getInt(OFFSET);
	// Example: OFFSET 1 with 4 slots starts at row 4.
	start *= mPageImageViews.length;
	L.x("start at:" + start);
	int total = cursor.getCount();
	// start equal to total still passes, so slot 0 becomes the add-page slot. With 8 rows on a
	// phone, group 2 shows only that slot and hides the rest.
	if (start > total)
	    return;
	for (int i = 0; i < mPageImageViews.length; i++) {
	    int curpos = i + start;
	    if (curpos < total) {
		cursor.moveToPosition(curpos);

		int idcol = cursor.getColumnIndexOrThrow("_id");
		int poscol = cursor
			.getColumnIndexOrThrow("position");
		int bookmcol = cursor
			.getColumnIndexOrThrow("bookmark");

		cursor.getLong(idcol);
		int pos = cursor.getInt(poscol);
		boolean bkm = (cursor.getInt(bookmcol) != 0);

		// This tag is overwritten below by setTag(pos), so clicks read the zero-based position.
		mPageImageViews[i].setTag(pos + 1);
		mPageImageViews[i].setBookmarked(bkm);
		mPageImageViews[i].setDrawable(cursor.getObject());
		mPageImageViews[i].setVisibility(View.VISIBLE);

		mPageImageViews[i].setTag(pos);
		mPageImageViews[i].setOnClickListener(fSelectPageAction);
	    } else {
		if (curpos == total) {
		    // slot right after the last page adds a new page, and shows no page of its own
		    mPageImageViews[i].setDrawable(null);
		    mPageImageViews[i].setBookmarked(false);
		    mPageImageViews[i].setVisibility(View.VISIBLE);
		    mPageImageViews[i].setOnClickListener(fAddPageAction);
		} else {
		    // INVISIBLE keeps the slot's layout space, so the grid keeps its shape.
		    mPageImageViews[i].setVisibility(View.INVISIBLE);
		}
	    }
	}
	L.x("Refresh");
    }

    private final View.OnClickListener fAddPageAction = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    mPageListener.onAddPage();
	}
    };

    private final View.OnClickListener fSelectPageAction = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    // The tag holds the row's "position" column value, not the slot index.
	    int pageSelected = (Integer) v.getTag();
	    mPageListener.onPageSelected(pageSelected);
	}
    };
}
