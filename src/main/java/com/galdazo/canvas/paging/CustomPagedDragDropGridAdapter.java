/*
 * Supplies a PagedDragDropGrid with page thumbnails read from an ObjectCursor. setCursor makes one
 * Item per cursor row, with the row index as its id, and OrderPages splits them into Pages of
 * m_nPageItemCount items. view builds a PageImageView for each slot from the row at its flat
 * position and highlights the selected one. The drag callbacks reorder Items only when both rows
 * share a subcategory and otherwise set m_bChanged. dragEnded reports each item whose position
 * differs from its id. mPageListener is called without a null check, so setOnPageSelected must be
 * called before any click or drag ends.
 */
package com.galdazo.canvas.paging;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import ca.lanteria.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.lanteria.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import com.galdazo.android.R;
import com.galdazo.common.ObjectCursor;
import com.galdazo.data.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomPagedDragDropGridAdapter implements PagedDragDropGridAdapter {
	/**
	 * Zero-based flat position of the last clicked thumbnail, or -1 before any click; view uses it
	 * to keep the highlight when views are rebuilt.
	 */
	private int nCurrentIndex = -1;
	/**
	 * Compared with a row's "position" column to pick the highlighted view while nCurrentIndex is
	 * still -1.
	 */
	public int nCurrentPage;
	
	private OnPageSelected mPageListener;
	private ObjectCursor<PagingWorkFragment.AsyncBitmap> m_cursor;
	/**
	 * True when the last drag step was refused because the two rows' subcategories differed;
	 * dragEnded then reloads the grid.
	 */
	private boolean m_bChanged = false;
	/**
	 * Time in milliseconds of the last thumbnail click, compared with DOUBLE_PRESS_INTERVAL (250
	 * ms) to detect a double tap.
	 */
	long lastPressTime;
	List<Page> pages = new ArrayList<Page>();
    List<Item> m_aryItems = new ArrayList<Item>();
	private Context context;
	private PagedDragDropGrid gridview;
	/**
	 * The highlighted view; GetCurrentPage reads it and the click handler compares it with the
	 * clicked view.
	 */
	private PageImageView m_viewPrevSel;
	/**
	 * Items per page; rowCount divides it by the two columns, so 8 gives 4 rows.
	 */
	int m_nPageItemCount = 8;
	long DOUBLE_PRESS_INTERVAL = 250;
	public CustomPagedDragDropGridAdapter(Context context,PagedDragDropGrid gridview){
	    this.context = context;
	    this.gridview = gridview;
	}
	
	public interface OnPageSelected {
		void onPageSelected(int page);
		void onPageSelectedByDoubleTap(int page);
		void onPageOrderUpdate(int itemId,int position);
		}

	public void setOnPageSelected(OnPageSelected updateListener) {
		mPageListener = updateListener;
	}
	
    /**
     * view stores the page as position + 1, so subtracting 1 gives back the row's position.
     */
    public int GetCurrentPage(){
    	if (m_viewPrevSel == null)
    		return -1;
    	else
    		return m_viewPrevSel.getPage() - 1;
    }
    
    public boolean GetCurrentPageBookmark(){
    		return m_viewPrevSel.isBookmarked();
    }
    /**
     * Clears the grid and rebuilds every Item, so any earlier drag reordering is dropped. Item ids
     * are 0 to count - 1, matching cursor rows, and other methods call moveToPosition(id) to read
     * an item's row.
     */
    public void setCursor(int itemsPerPage,int flips, ObjectCursor<PagingWorkFragment.AsyncBitmap> cursor) {
    	gridview.removeAllChild();
    	m_nPageItemCount = itemsPerPage;
    	m_cursor = cursor ;
    	m_aryItems = new ArrayList<Item>();
    	for(int i =0; i<m_cursor.getCount() ;i++){
    		Item item = new Item(i,"Item " + i, R.drawable.arrow_up);
    		m_aryItems.add(item);
    	}
    	OrderPages();
	}
    private void OrderPages(){
    	pages = new ArrayList<Page>();
    	// Ceiling division: 17 items at 8 per page gives 2, then 1 more for the remainder, so 3
    	// pages with 1 item in the last. itemsPerPage must be nonzero.
    	int nPageCount = m_aryItems.size()/m_nPageItemCount;
    	if(m_aryItems.size()%m_nPageItemCount != 0)
    		nPageCount++;
    	for(int i = 0; i< nPageCount;i++){
    		Page page = new Page();
    		for(int j = 0; j< m_nPageItemCount;j++){
    			int nLocation =m_nPageItemCount * i + j ; 
    			if(nLocation >= m_aryItems.size())
    				break;
    			page.addItem(m_aryItems.get(nLocation));
    		}
    		pages.add(page);
    	}
    }
 

    @Override
    public int pageCount() {
    	return pages.size();
    }

    private List<Item> itemsInPage(int page) {
	// A page index past the end gives an empty list instead of throwing.
	return pages.size() > page ? pages.get(page).getItems()
		: Collections.<Item> emptyList();
    }
    @Override
    public View view(int page, int index) {
    	// Flat row of this slot: page 2, index 3 at 8 per page is row 19.
    	int	nLocation = m_nPageItemCount * page + index;
    	PageImageView view = new PageImageView(context);
    	// Slots past the last row get a blank view with no listeners or tag.
    	if(m_cursor != null && nLocation < m_cursor.getCount()){
    	    		m_cursor.moveToPosition(nLocation);  
    			int idcol = m_cursor.getColumnIndexOrThrow("_id");
    			int poscol = m_cursor.getColumnIndexOrThrow("position");
    			int bookmcol = m_cursor.getColumnIndexOrThrow("bookmark");
    			int categorycol = m_cursor.getColumnIndexOrThrow("subcategory");
    			m_cursor.getLong(idcol);
    			int pos  = m_cursor.getInt(poscol);
    			boolean bkm  = (m_cursor.getInt(bookmcol) != 0);
    			long category  = m_cursor.getLong(categorycol);
    			// Both the page position and the flat location are stored one based;
    			// GetCurrentPage and the click handler subtract 1.
    			view.setPage(pos+1,category,nLocation+1);
    			view.setBookmarked(bkm);
    			view.setDrawable(m_cursor.getObject());
    			view.setVisibility(View.VISIBLE);
        			view.setOnClickListener(fSelectPageAction);
        			// The tag is the Item at this slot in the current page layout.
        			view.setTag(pages.get(page).getItems().get(index));
        			// After a click, the highlight follows the clicked flat position. Before any
        			// click, it goes to the row whose subcategory and position match
        			// Constants.sSubCategory and nCurrentPage.
        			if(nLocation == nCurrentIndex){
        				view.setBackgroundColor(Color.GRAY);
        				m_viewPrevSel= view;
        			}else
        				if(nCurrentIndex == -1 && category == Constants.sSubCategory && pos == nCurrentPage){
        					view.setBackgroundColor(Color.GRAY);
        					m_viewPrevSel= view;
        				}
            // Long clicks are passed to the grid's own onLongClick, and its result decides whether
            // the event is consumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
				    return gridview.onLongClick(v);
				}
			});
    		}
    	return view;
    }
    
    public void refresh(){
    	// Reloads child views without removing them first, unlike the refused-drag path in
    	// dragEnded.
    	gridview.reloadChildView();
    }
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setViewBackground(LinearLayout bgLayout) {
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	}

	private Item getItem(int page, int index) {
	List<Item> items = itemsInPage(page);
	return items.get(index);
    }

    @Override
    public int rowCount() {
	return m_nPageItemCount/columnCount();	
    }

    @Override
    public int columnCount() {
		return 2;
	}

    @Override
    public int itemCountInPage(int page) {
	return itemsInPage(page).size();
    }

    @Override
    public void printLayout() {
	int i = 0;
	for (Page page : pages) {
	    Log.d("Page", Integer.toString(i++));
	    for (Item item : page.getItems()) {
		Log.d("Item", Long.toString(item.getId()));
	    }
	}
    }

    @Override
    public Object getItemAt(int page, int index) {
	return getItem(page, index);
    }

    private Page getPage(int pageIndex) {
	return pages.get(pageIndex);
    }

    @Override
    public void dragEnded() {
    	boolean bChanged = false;
    	int nLocation = 0;
    	// nLocation counts flat positions across all pages. Any item whose id is not its new
    	// position is reported. Example: swapping the first two items of page 0 reports (1, 0) and
    	// (0, 1).
    	for(int i=0;i<pages.size();i++){
			Page page = pages.get(i);
			for(int j=0 ;j<page.getItems().size();j++){
				Item item = page.getItems().get(j);
					if(nLocation != item.getId()){
						bChanged= true;
						mPageListener.onPageOrderUpdate(item.getId(),nLocation);
					}
					nLocation++;
			}
    	}
    	// The grid is rebuilt only when no item moved and the last drag step was refused. This
    	// redraws the thumbnails in their stored order.
    	if(!bChanged && m_bChanged){
    		gridview.removeAllChild();
    		gridview.reloadChildView() ;
    				}
    }
    @Override
    public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
    	// Items may only be swapped within one subcategory. Otherwise m_bChanged is set so that
    	// dragEnded reloads the grid.
    	// Each item's category is read from its own row, which its id names.
    	int categorycol = m_cursor.getColumnIndexOrThrow("subcategory");
    	int	nLocation = getPage(pageIndex).getItems().get(itemIndexA).getId();
    	m_cursor.moveToPosition(nLocation);  
    	long category1  = m_cursor.getLong(categorycol);
    	nLocation = getPage(pageIndex).getItems().get(itemIndexB).getId();
    	m_cursor.moveToPosition(nLocation);  
    	long category2  = m_cursor.getLong(categorycol);
    	if(category1 == category2){
    		getPage(pageIndex).swapItems(itemIndexA, itemIndexB);
    		m_bChanged = false;
    	}else{
    		m_bChanged= true;	
    	}
    }
    @Override
    public void moveItemToPreviousPage(int pageIndex, int itemIndex) {
    	// Nothing happens on the first page, so m_bChanged keeps its earlier value.
    	int leftPageIndex = pageIndex - 1;
	if (leftPageIndex >= 0) {
	    Page startpage = getPage(pageIndex);
	    Page landingPage = getPage(leftPageIndex);
     	int categorycol = m_cursor.getColumnIndexOrThrow("subcategory");
     	int	nLocation = startpage.getItems().get(itemIndex).getId();
     	m_cursor.moveToPosition(nLocation);  
     	long category1  = m_cursor.getLong(categorycol);
     	// The dragged item is compared with the last item of the left page, since that is the item
     	// it trades places with.
     	nLocation = landingPage.getItems().get(landingPage.getItems().size()-1).getId();
     	m_cursor.moveToPosition(nLocation);  
     	long category2  = m_cursor.getLong(categorycol);
     	if(category1 == category2){
     		   // The left page's last item moves to the front of this page and the dragged item
     		   // goes to the end of the left page, so both pages keep their sizes.
     		   Item old = landingPage.removeItem(landingPage.getItems().size()-1);
     		   Item item = startpage.removeItem(itemIndex);
     		   landingPage.addItem(item);
     		   startpage.insertItem(0, old);	
     		   m_bChanged= false;	
     	}else{
     		m_bChanged= true;	
     	}
	}
    }

    @Override
    public void moveItemToNextPage(int pageIndex, int itemIndex) {
	int rightPageIndex = pageIndex + 1;
	// Nothing happens on the last page, so m_bChanged keeps its earlier value.
	if (rightPageIndex < pageCount()) {
	    Page startpage = getPage(pageIndex);
	    Page landingPage = getPage(rightPageIndex);
	     	int categorycol = m_cursor.getColumnIndexOrThrow("subcategory");
	     	int	nLocation = startpage.getItems().get(itemIndex).getId();
	     	m_cursor.moveToPosition(nLocation);  
	     	long category1  = m_cursor.getLong(categorycol);
	     	// The dragged item is compared with the first item of the right page, since that is
	     	// the item it trades places with.
	     	nLocation = landingPage.getItems().get(0).getId();
	     	m_cursor.moveToPosition(nLocation);  
	     	long category2  = m_cursor.getLong(categorycol);
	     	if(category1 == category2){
	     		// The dragged item goes to the front of the right page and the right page's first
	     		// item moves to the end of this page, so page sizes stay the same.
	     		Item item = startpage.removeItem(itemIndex);
		   	      landingPage.insertItem(0, item);
		   	      // After the insert at 0, the right page's former first item sits at index 1.
		   	      item = landingPage.removeItem(1);
		   	      startpage.addItem(item);
		   	   m_bChanged= false;
	     	}else{
	     		m_bChanged= true;	
	     	}
	}
    }

    @Override
    public void deleteItem(int pageIndex, int itemIndex) {
	Page page = getPage(pageIndex);
	// Only the Page changes here; the cursor and m_aryItems keep the row.
	page.deleteItem(itemIndex);
    }

    @Override
    public int deleteDropZoneLocation() {
	return 2;
    }

    @Override
    public boolean showRemoveDropZone() {
	return false;
    }

    @Override
    public int getPageWidth(int page) {
	return 0;
    }

    @Override
    public boolean disableZoomAnimationsOnChangePage() {
	return false;
    }
/**
 * Handles a thumbnail click: a second click on the same view within DOUBLE_PRESS_INTERVAL reports
 * a double tap, and any other click selects the page.
 */
private final android.view.View.OnClickListener fSelectPageAction = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PageImageView vSel = (PageImageView) v;
			// The previous view gets its own page, category and index applied again before the new
			// view is highlighted.
			if (m_viewPrevSel != null)
					m_viewPrevSel.setPage(m_viewPrevSel.getPage(),m_viewPrevSel.getCategory(),m_viewPrevSel.getIndex());
			
			long now = System.currentTimeMillis();
			long timeBetweenClicks = now - lastPressTime;
			// m_viewPrevSel still holds the previously clicked view here, since it is reassigned
			// below. Example: clicks at 1000 ms and 1200 ms on the same view are a double tap;
			// clicks at 1000 ms and 1300 ms are two selections.
			if ((timeBetweenClicks <= DOUBLE_PRESS_INTERVAL)
					&& m_viewPrevSel == vSel)
				mPageListener.onPageSelectedByDoubleTap(vSel.getPage() - 1);
			else {
				// The category is stored globally so that view can highlight the matching row
				// before any index is known.
				Constants.sSubCategory = vSel.getCategory();
				mPageListener.onPageSelected(vSel.getPage() - 1);				
			}
			// Stored zero based, so view can match it against its flat location when views are
			// rebuilt.
			nCurrentIndex = vSel.getIndex() - 1;
			lastPressTime = now;
			
			vSel.setBackgroundColor(Color.GRAY);
			m_viewPrevSel = vSel;
		}

		
	};
	
}
