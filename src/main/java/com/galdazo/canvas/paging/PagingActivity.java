/*
 * Shows a journal's pages in a paged drag-and-drop grid and returns the chosen page to the caller
 * as an activity result. onCreate builds a headless worker fragment for the journal named in the
 * intent, the grid adapter, and a controller bound to the navigation buttons. The worker pushes
 * new cursors back through fUpdate, and the adapter reports selection and reorder events through
 * fPageUpdate. Controller buttons map to grid scrolling, or to worker calls that add a page or
 * delete or bookmark the adapter's current page.
 */
package com.galdazo.canvas.paging;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;

import ca.lanteria.mobile.pageddragdropgrid.OnPageChangedListener;
import ca.lanteria.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.galdazo.android.R;
import com.galdazo.canvas.paging.PagingWorkFragment.AsyncBitmap;
import com.galdazo.common.BaseActivity;
import com.galdazo.common.ObjectCursor;
import com.galdazo.util.L;
import com.galdazo.util.Utils;

public class PagingActivity extends BaseActivity implements
	PageGroupFragment.OnPageSelected, PagingController.OnNavigatePageListener{

	public static final String JOURNAL = "JOURNAL";
	public static final String SELECTED_PAGE = "SELECTED_PAGE";
	private PagedDragDropGrid gridview;
	private CustomPagedDragDropGridAdapter mPagesAdapter ;
	private PagingWorkFragment mWorkFragment;
	
	/**
	 * Called with each new cursor from the worker. After refreshing the adapter it scrolls back to
	 * the grid's current page, so the view keeps its place.
	 */
	private final PagingWorkFragment.OnUpdateListener fUpdate = new PagingWorkFragment.OnUpdateListener() {

		@Override
		public void onUpdate(final int itemsPerPage, final int flips,
				final ObjectCursor<AsyncBitmap> cursor) 
		{
			mPagesAdapter.setCursor(itemsPerPage, flips, cursor);
			mPagesAdapter.refresh();
			gridview.scrollToPage(gridview.currentPage());//restore page view
		}

		@Override
		public void onDispose() {
		}
	};
	
	private PagingController mPagingController;
	
	//handle page updates (page ordering)
	private final CustomPagedDragDropGridAdapter.OnPageSelected fPageUpdate  = new CustomPagedDragDropGridAdapter.OnPageSelected() {
		
		@Override
		public void onPageSelected(int pageNum) {
			// A single selection only records the result; a double tap below also closes the
			// activity.
			setResult(Activity.RESULT_OK, new Intent().putExtra(SELECTED_PAGE, pageNum));
		}
		
		@Override
		public void onPageSelectedByDoubleTap(int pageNum) {
			setResult(Activity.RESULT_OK, new Intent().putExtra(SELECTED_PAGE, pageNum));
			PagingActivity.this.finish();
		}
		
		@Override
		public void onPageOrderUpdate(final int nPage, final int nNewPage) {
			mWorkFragment.updatePageOrder(nPage, nNewPage);
		}
	};
	
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //phones are locked to portrait mode
        if (!Utils.isTabletSize(this))
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setupActionBar();

        setContentView(R.layout.paging_activity);

        // The constructor takes next, prev, display, add page, bookmark and delete ids in that
        // order, and the ids here follow it.
        mPagingController = new PagingController(
        		findViewById(R.id.paging_controller), 
        		R.id.btn_next, R.id.btn_prev, R.id.tv_scroll, 
        		R.id.btn_add_page, R.id.btn_add_bookmark, R.id.btn_delete_page, 
        		this);
        
        // The listener is set straight away; after a restart the worker returned is the one the
        // fragment manager restored.
        mWorkFragment = createWorker(savedInstanceState);
        mWorkFragment.setOnUpdateListener(fUpdate);

        long journal = getIntent().getLongExtra(JOURNAL, -1);
        L.d("Journal " + journal);
        
        // Stays -1 when the caller gave no page.
        int nPage = getIntent().getIntExtra(SELECTED_PAGE, -1);
        gridview = (PagedDragDropGrid) findViewById(R.id.gridview);
        mPagesAdapter = new CustomPagedDragDropGridAdapter(this, gridview);
        mPagesAdapter.setOnPageSelected(fPageUpdate);
        mPagesAdapter.nCurrentPage = nPage;
        
        gridview.setAdapter(mPagesAdapter);
		
		// set the background of the PagedDragDropGrid
		gridview.setBackgroundColor(Color.LTGRAY);
		gridview.setVerticalScrollBarEnabled(false);
		// listen for page events
		gridview.setOnPageChangedListener(new OnPageChangedListener() {
			@Override
			public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {
						mPagingController.setDisplayPage(newPageNumber, mPagesAdapter.pageCount());
			}
		});
		
		//need to first get the layout to fire, then set page size
		gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed first so the page size is set only once, after the first layout, when
				// the grid's width and height are no longer 0.
				gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int nWidth = gridview.getWidth();
				int nHeight = gridview.getHeight();
				gridview.setPageSize(nWidth, nHeight);
			}
		});		
	}

	/**
	 * On a fresh start the worker is added under a tag, and executePendingTransactions commits it
	 * at once so the lookup below finds it. After a restart the fragment manager has already
	 * restored it under the same tag.
	 */
	private PagingWorkFragment createWorker(final Bundle savedInstanceState) {
		final FragmentManager manager = getSupportFragmentManager();

		if (savedInstanceState == null) {
			PagingWorkFragment pwf = PagingWorkFragment.create(getIntent().getLongExtra(JOURNAL, -1));
			manager.beginTransaction().add(pwf, "PAGING_WORK_FRAGMENT").commit();
			manager.executePendingTransactions();
		}
		return (PagingWorkFragment) manager.findFragmentByTag("PAGING_WORK_FRAGMENT");
	}
	
	private void setupActionBar() {
		final ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.paging, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
        final int id = item.getItemId();
        if      (id == R.id.action_add_page) { onAddPage(); }
        else if (id == android.R.id.home)    {finish();}
        else    {result = super.onOptionsItemSelected(item);}
        
		return result;
	}
	
	/**
	 * A selection from a page group fragment returns that page and closes at once.
	 */
	@Override
	public void onPageSelected(int pageNum) {
		setResult(Activity.RESULT_OK, new Intent().putExtra(SELECTED_PAGE, pageNum));
		finish();
	}

	@Override
	public ObjectCursor<AsyncBitmap> obtainCursor() {
		return mWorkFragment.getCursor();
	}
	
	/**
	 * onAddPage and onAdd both ask the worker to add a page.
	 */
	@Override
	public void onAddPage() {
		mWorkFragment.addPage();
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
		mWorkFragment.addPage();
	}

	@Override
	public void onDelete() {
		
		// When GetCurrentPage returns -1, nothing is deleted.
		if(mPagesAdapter.GetCurrentPage() != -1){
			mWorkFragment.deletePage(mPagesAdapter.GetCurrentPage());
		}
		
	}

	@Override
	public void onBookmark() {
		if(mPagesAdapter.GetCurrentPage() != -1){
			// Toggles the bookmark by sending the opposite of the current page's bookmark flag.
			mWorkFragment.updateBookmark(mPagesAdapter.GetCurrentPage(), !mPagesAdapter.GetCurrentPageBookmark());
		}
	}
	
}
