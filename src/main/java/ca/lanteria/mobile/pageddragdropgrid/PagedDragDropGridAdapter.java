/*
 * Contract between a paged drag-and-drop grid and its data: the implementer supplies page, row and
 * column counts, page widths, items and their views, and receives each edit the grid reports, such
 * as a swap, a delete, a move to the next or previous page, and the end of a drag.
 */
package ca.lanteria.mobile.pageddragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter
{
	public static final int TOP = 1;
	public static final int BOTTOM = 2;
	public static final int AUTOMATIC = -1;
	
	public int pageCount();
	public int rowCount();
	public int columnCount();
	public int getPageWidth(int page);
	
	public Object getItemAt(int page, int position);
	
	public View view(int pageIndex, int position);
	
	public boolean showRemoveDropZone();
	
	public int deleteDropZoneLocation();
	
	public boolean disableZoomAnimationsOnChangePage();
		
	public void swapItems(int pageIndex, final int oldPosition, int newPosition);
	
	public void deleteItem(int pageIndex, int position);
	
	public int itemCountInPage(int page);

	public void moveItemToNextPage(int page,int position);

	public void moveItemToPreviousPage(int page,int position);
	
	public void printLayout();
	
	public void dragEnded();
}
