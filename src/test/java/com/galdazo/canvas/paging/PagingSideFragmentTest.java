/*
 * Runs the page grid on a portrait tablet, where the grid is a panel inside CanvasActivity instead
 * of a separate activity. openPanel reuses PagingActivityTest's canvas opener and finds the grid
 * in the canvas's own views. Button clicks and taps are checked through the canvas's page index
 * and the provider rows.
 */
package com.galdazo.canvas.paging;

import static com.galdazo.canvas.paging.PagingActivityTest.count;
import static com.galdazo.canvas.paging.PagingActivityTest.journal;
import static com.galdazo.canvas.paging.PagingActivityTest.thumb;
import static com.galdazo.canvas.paging.PagingActivityTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.galdazo.Screens;
import com.galdazo.android.R;
import com.galdazo.canvas.CanvasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The page grid on a tablet: the control panel's change-page action opens PagingSideFragment
 * beside the canvas, and the canvas does what the panel asks. Portrait tablets show 8 a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class PagingSideFragmentTest {

	CanvasActivity canvas;
	/**
	 * Filled by openPanel and passed to PagingActivityTest.thumb, which looks up thumbnails by
	 * 0-based slot.
	 */
	ViewGroup grid;

	void openPanel(long j) {
		canvas = PagingActivityTest.openCanvas(j);
		canvas.findViewById(R.id.action_change_page).performClick();
		Screens.settle();
		grid = (ViewGroup) canvas.findViewById(R.id.gridview);
	}

	void click(int id) {
		canvas.findViewById(id).performClick();
		Screens.settle();
	}

	String canvasPage() {
		return ((TextView) canvas.findViewById(R.id.tv_page_index)).getText().toString();
	}

	@Test
	public void tapGoesToThePage() {
		openPanel(journal(1));
		// 20 pages at 8 a grid page give 3 grid pages, the last one partly filled.
		assertEquals("1 / 3", ((TextView) canvas.findViewById(R.id.tv_scroll)).getText().toString());
		thumb(grid, 3).performClick();
		Screens.settle();
		// Slot 3 is page 0/3, shown on the canvas as page 4 of 20.
		assertEquals("4 / 20", canvasPage());
		assertTrue("the panel stays open", canvas.findViewById(R.id.gridview) != null);
	}

	@Test
	public void addDeleteAndBookmarkThroughTheCanvas() {
		long j = journal(1);
		openPanel(j);
		thumb(grid, 3).performClick();
		Screens.settle();
		click(R.id.btn_add_bookmark);
		// The bookmark goes to the page the tap selected, 0/3.
		assertEquals("1", value(j, 0, 3, "bookmark"));
		assertTrue(thumb(grid, 3).isBookmarked());

		click(R.id.btn_add_page);
		// The added page is appended as slot 20, and getPage reports position plus one, 21.
		assertEquals(21, count(j, 0));
		assertEquals(21, thumb(grid, 20).getPage());

		click(R.id.btn_delete_page);
		assertEquals(20, count(j, 0));
		// Deleting the still-selected page 0/3 shifts the unbookmarked next page into position 3.
		assertEquals("0", value(j, 0, 3, "bookmark"));
	}
}
