/*
 * Shows a journal's pages as thumbnails in a paged drag-and-drop grid, and turns grid and button
 * events into calls on the host listener mCallbacks or on a PagingWorkFragment child. The worker
 * loads the page rows and their thumbnails. Each time it delivers a cursor, the Callbacks instance
 * hands it to the grid adapter and redraws. One Callbacks object listens to the PagingController
 * buttons, the adapter and the worker, so they all share the grid, adapter and worker fields that
 * onCreateView assigns.
 */
package com.galdazo.canvas.paging;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import ca.lanteria.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.lanteria.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;
import com.galdazo.canvas.control.TabletControlFragment;
import com.galdazo.common.ObjectCursor;

public class PagingSideFragment extends BaseSideFragment<PagingSideFragment.OnPageSelected> {
	
	public interface OnPageSelected{
		void onPageSelected(int nPage);
		void onAddPage();
		void onPageDeleted(int nPage);
		void onBookmarkUpdated(boolean isBookmarked); 
	}

	public final static String SELECTED_PAGE = "SELECTED_PAGE";
	private final static String JOURNAL = "journal";
	private String CURRENT_PAGE_KEY = "CURRENT_PAGE_KEY";
	private long mJournalId;
	private int nCurrentPage;
	private final Callbacks fCallbacks = new Callbacks();
	private PagedDragDropGrid gridview;
	private CustomPagedDragDropGridAdapter mPagesAdapter;	
	private PagingController mPagingController;
	private PagingWorkFragment mWorkFragment;
	private FragmentManager mFragmentManager;

	/**
	 * Every callback uses gridview, mPagesAdapter or mWorkFragment, so it relies on onCreateView
	 * having run first.
	 */
	private class Callbacks implements PagingController.OnNavigatePageListener, PagingWorkFragment.OnUpdateListener,
			CustomPagedDragDropGridAdapter.OnPageSelected {

		@Override
		public void onPageOrderUpdate(int nPage, int nNewPage) {
			// A drag in the grid passes both grid indices to the worker, which rewrites the row at
			// nNewPage from the row at nPage.
			mWorkFragment.updatePageOrder(nPage, nNewPage);
		}

		@Override
		public void onNext() {
			gridview.scrollRight();
		}

		@Override
		public void onPrev() {
			gridview.scrollLeft();
		}

		@Override
		public void onAdd() {	
			mCallbacks.onAddPage();
		}

		@Override
		public void onDelete() {
			mCallbacks.onPageDeleted(mPagesAdapter.GetCurrentPage());
		}

		@Override
		public void onBookmark() {			
			// Sends the opposite of the current page's bookmark flag, so a bookmarked page is
			// reported as false and an unmarked one as true.
			mCallbacks.onBookmarkUpdated(!mPagesAdapter.GetCurrentPageBookmark());			
		}

		@Override
		public void onUpdate(int itemsPerPage, int flips,
				ObjectCursor<PagingWorkFragment.AsyncBitmap> cursor) {
			mPagesAdapter.setCursor(itemsPerPage, flips, cursor);
			mPagesAdapter.refresh();
			// The adapter gets the new cursor and grid-page count first, then the grid is scrolled
			// to its own current page against the refreshed data.
			gridview.scrollToPage(gridview.currentPage());
		}

		@Override
		public void onDispose() {
		}

		@Override
		public void onPageSelected(int pageNum) {
			mCallbacks.onPageSelected(pageNum);
			
		}

		@Override
		public void onPageSelectedByDoubleTap(int pageNum) {
			//nothing happens
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJournalId = getArguments().getLong(JOURNAL, -1);
		// create() stores only the journal id, so nCurrentPage stays -1 unless the caller adds
		// SELECTED_PAGE to the arguments.
		nCurrentPage = getArguments().getInt(SELECTED_PAGE, -1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.paging_activity, container, false);		
		
		mPagingController = new PagingController(v, R.id.btn_next, R.id.btn_prev, R.id.tv_scroll, R.id.btn_add_page, R.id.btn_add_bookmark, R.id.btn_delete_page, fCallbacks);
				
		gridview = (PagedDragDropGrid) v.findViewById(R.id.gridview);			
		mPagesAdapter = new CustomPagedDragDropGridAdapter(getActivity(), gridview);
		mPagesAdapter.setOnPageSelected(fCallbacks);
		mPagesAdapter.nCurrentPage = nCurrentPage;
		gridview.setAdapter(mPagesAdapter);
		gridview.setBackgroundColor(Color.LTGRAY);
		gridview.setVerticalScrollBarEnabled(false);
		gridview.setOnPageChangedListener(new OnPageChangedListener() {			
			@Override
			public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {			
				// The page indicator gets the new page number together with the adapter's page
				// count.
				mPagingController.setDisplayPage(newPageNumber, mPagesAdapter.pageCount());
			}
		});		
		
		gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	        @SuppressWarnings("deprecation")
			@Override
	        public void onGlobalLayout() { 
	            // Removing the listener first makes this run once; by the first global layout the
	            // grid has its measured width and height, which become the size of one grid page.
	            gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            
	            final int nWidth = gridview.getWidth();
	            final int nHeight = gridview.getHeight();
	            gridview.setPageSize(nWidth, nHeight);
	        }
	    });
		
		mFragmentManager = getChildFragmentManager();
		mWorkFragment = createWorker(mFragmentManager, savedInstanceState);
		// The listener is attached after createWorker returns, and the worker drops any cursor it
		// delivers while it has no listener.
		mWorkFragment.setOnUpdateListener(fCallbacks);
		return v;
	}
	
	private PagingWorkFragment createWorker(FragmentManager manager, Bundle savedInstanceState){
		// On a fresh start the worker is created and added without a view under its tag; after a
		// restore the child fragment manager brings it back, so only the lookup by tag runs.
		if(savedInstanceState == null) {
			final PagingWorkFragment pwf = PagingWorkFragment.create(mJournalId);
			manager.beginTransaction()
				.add(pwf, PagingWorkFragment.TAG)
				.commit();
			// Running the pending add at once lets findFragmentByTag below find the new worker
			// rather than return null.
			manager.executePendingTransactions();
		}
		return (PagingWorkFragment) manager.findFragmentByTag(PagingWorkFragment.TAG);
	}
	
	public static PagingSideFragment create(long currentJournalId){
		final PagingSideFragment psf = new PagingSideFragment();
		final Bundle args = new Bundle();
		args.putLong(JOURNAL, currentJournalId);		
		psf.setArguments(args);
		return psf;
	}

	@Override
	protected void setupTopBar(TabletControlFragment.TopBarController topbar) {
		topbar.showBar(R.string.change_page, R.drawable.ico_menu_changepage_gold_off);		
	}

	
}
