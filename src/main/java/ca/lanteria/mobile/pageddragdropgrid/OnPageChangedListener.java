package ca.lanteria.mobile.pageddragdropgrid;

public interface OnPageChangedListener {
	void onPageChanged(PagedDragDropGrid sender, int newPageNumber);
}
