/*
 * Exercises the phone page grid end to end under Robolectric, with a real canvas starting
 * PagingActivity and real journal rows in the content provider. openGrid opens a canvas for a
 * fresh journal, clicks its change-page action, and builds PagingActivity from the intent the
 * canvas asked to start for result. It fills the shared fields canvas, open, paging and grid, so
 * every test calls it before click, text, thumb(int) or backToCanvas. Page rows are read and
 * written by journal, sub-category and position. Each click or drag is followed by Screens.settle
 * and runScroll so the grid has finished moving before the asserts run.
 */
package com.galdazo.canvas.paging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galdazo.Screens;
import com.galdazo.android.R;
import com.galdazo.canvas.CanvasActivity;
import com.galdazo.data.Constants;
import com.galdazo.data.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The page grid on a phone, opened as the canvas opens it: the canvas's change-page action starts
 * PagingActivity for result, and the result goes back to the canvas.
 * A category 1 journal has 20 pages in sub-category 0; a category 6 (wine) journal has 5 pages in
 * each of sub-categories 0..7, so grid page 1 (4 a page) holds 0/4, 1/0, 1/1, 1/2.
 */
@RunWith(RobolectricTestRunner.class)
public class PagingActivityTest {

	CanvasActivity canvas;
	/**
	 * The exact intent the canvas started for result; it builds PagingActivity and is later handed
	 * back as the request in receiveResult.
	 */
	Intent open;
	PagingActivity paging;
	/**
	 * Every child is expected to be a PageImageView, since thumb casts each child without
	 * checking.
	 */
	View grid;

	@Test
	public void gridShowsSavedThumbnailsAndFlips() throws Exception {
		long j = journal(1);
		// Points page 0/5 at a new file name, so only that page's thumbnail should show the red
		// PNG written next at that name plus ".png".
		String file = value(j, 0, 5, "file") + "-red";
		update(j, 0, 5, "file", file);
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file + ".png")) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		openGrid(j);
		// 20 pages at 4 a grid page give 5 grid pages, so the grid opens at "1 / 5".
		assertEquals("1 / 5", text(R.id.tv_scroll));
		click(R.id.btn_next);
		assertEquals("2 / 5", text(R.id.tv_scroll));
		// Grid pages lie side by side, one view width apart, so grid page 2 scrolls by exactly one
		// width.
		assertEquals(grid.getWidth(), grid.getScrollX());
		// Slot 5 is page 0/5 and sits on grid page 2, which holds slots 4..7.
		assertEquals(Color.RED, centre(thumb(5)));
		// Slot 4 keeps its old file, which shows the red image belongs to page 0/5 alone.
		assertNotEquals(Color.RED, centre(thumb(4)));

		// A plain leftward drag of 240 px with no long press flips forward rather than moving a
		// page, giving scrollX = 2 × width on grid page 3.
		drag(grid, 280, 100, 40, 100, false);
		assertEquals("3 / 5", text(R.id.tv_scroll));
		assertEquals(2 * grid.getWidth(), grid.getScrollX());
		click(R.id.btn_prev);
		assertEquals("2 / 5", text(R.id.tv_scroll));
	}

	@Test
	public void controlBarAddedAsAFragmentSitsInItsContainer() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout box = new FrameLayout(host);
		box.setId(R.id.paging_controller);
		host.setContentView(box);
		PagingControlFragment bar = new PagingControlFragment();
		host.getSupportFragmentManager().beginTransaction().add(R.id.paging_controller, bar).commitNow();
		// The first argument is 0-based: page 1 of 5 is shown as "2 / 5".
		bar.setDisplayPage(1, 5);
		assertEquals(box, bar.getView().getParent());
		assertEquals("2 / 5", ((TextView) box.findViewById(R.id.tv_scroll)).getText().toString());
	}

	@Test
	public void tapGoesToThePageAndDoubleTapCloses() throws Exception {
		long j = journal(1);
		openGrid(j);
		click(R.id.btn_next);
		// The first tap only selects slot 5; the activity stays open.
		thumb(5).performClick();
		assertFalse(paging.isFinishing());
		thumb(5).performClick();
		assertTrue("a double tap closes the grid", paging.isFinishing());
		backToCanvas();
		// Slot 5 of sub-category 0 is page 6 of 20 once the result reaches the canvas.
		assertEquals("6 / 20", ((TextView) canvas.findViewById(R.id.tv_page_index)).getText().toString());
	}

	@Test
	public void dragReordersTheSubCategory() throws Exception {
		long j = journal(6);
		update(j, 1, 2, "bookmark", "1");
		openGrid(j);
		click(R.id.btn_next);
		// After one flip, slot 7 is page 1/2: 5 pages of sub-category 0 fill slots 0..4, and
		// sub-category 1 starts at slot 5.
		assertTrue(thumb(7).isBookmarked());
		// A long press before moving makes this a page move, not a flip. The bookmark then shows
		// where page 1/2 landed.
		drag(grid, 240, 90, 240, 270, true);
		assertEquals("the canvas opens 1/0 with the page that was 1/2", "1", value(j, 1, 0, "bookmark"));
		assertEquals("0", value(j, 1, 2, "bookmark"));
		assertTrue("the grid keeps the new order", thumb(5).isBookmarked());
		assertFalse(thumb(7).isBookmarked());
	}

	@Test
	public void aPageHeldAtTheRightEdgeGoesToTheFrontOfTheNextGridPage() throws Exception {
		long j = journal(6);
		update(j, 1, 2, "bookmark", "1");
		openGrid(j);
		click(R.id.btn_next);
		// edge is 2 px inside the right border, where a held page should make the grid flip
		// forward.
		float y = 270, edge = grid.getWidth() - 2;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, y, 0));
		// Waits 700 ms, longer than the platform's default 500 ms long-press timeout, so the page
		// is picked up before it moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, edge, y, 0));
		// The finger stays at the edge for 900 ms while the grid flips to grid page 3, whose first
		// slot is page 1/3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, edge, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, edge, y, 0));
		Screens.settle();
		runScroll(grid);
		// The bookmark moves only one place, so 1/4 stays unbookmarked.
		assertEquals("1/2 and 1/3 trade places", "1", value(j, 1, 3, "bookmark"));
		assertEquals("0", value(j, 1, 2, "bookmark"));
		assertEquals("0", value(j, 1, 4, "bookmark"));
	}

	@Test
	public void addDeleteAndBookmarkTheSelectedPage() throws Exception {
		long j = journal(6);
		int pages = count(j, -1);
		openGrid(j);
		// Nothing is selected on a freshly opened grid, so both buttons must leave every row
		// unchanged.
		click(R.id.btn_delete_page);
		click(R.id.btn_add_bookmark);
		assertEquals("nothing selected: nothing deleted", pages, count(j, -1));

		click(R.id.btn_next);
		// Slot 6 is page 1/1; the tap selects it for the buttons below.
		thumb(6).performClick();
		click(R.id.btn_add_bookmark);
		assertEquals("1", value(j, 1, 1, "bookmark"));
		assertTrue(thumb(6).isBookmarked());

		click(R.id.btn_add_page);
		// Sub-category 1 grows from 5 to 6 pages.
		assertEquals(6, count(j, 1));
		// Slot 10 directly follows slots 5..9 of sub-category 1. getPage reports position plus
		// one, so position 5 reads 6.
		assertEquals("the new page closes its sub-category", 1, thumb(10).getCategory());
		assertEquals(6, thumb(10).getPage());

		// The selection is still page 1/1, not the new page, so 1/1 is deleted and the
		// unbookmarked 1/2 shifts into its place.
		click(R.id.btn_delete_page);
		assertEquals(5, count(j, 1));
		assertEquals("the bookmarked page is gone, 1/2 moved up", "0", value(j, 1, 1, "bookmark"));
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** A new journal of the category, with the pages the provider gives it; the canvas starts in sub-category 0. */
	static long journal(int category) {
		// The static sub-category is set before the journal exists, so the canvas opened later
		// starts in sub-category 0.
		Constants.sSubCategory = 0;
		ContentValues v = new ContentValues();
		v.put("title", "Grid " + category);
		v.put("category", category);
		// The new journal's id is the last path segment of the URI the insert returns.
		return Long.parseLong(resolver().insert(Contract.Journals.CONTENT_URI, v).getLastPathSegment());
	}

	/** The column of page sub/pos, or null when there is no such page. */
	static String value(long j, long sub, int pos, String column) {
		Cursor c = resolver().query(Contract.Pages.pageUri(j, sub, pos), null, null, null, null);
		// Only the first matching row is read.
		String s = c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
		c.close();
		return s;
	}

	/**
	 * Writes one column as a string, for example bookmark "1" or "0", to the page at sub/pos.
	 */
	static void update(long j, long sub, int pos, String column, String value) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		resolver().update(Contract.Pages.pageUri(j, sub, pos), v, null, null);
	}

	/** Pages of the journal in the sub-category, or in all of them for -1. */
	static int count(long j, long sub) {
		// For sub = -1 the selection is just "journal = j"; otherwise it also filters on
		// subcategory.
		Cursor c = resolver().query(Contract.Pages.CONTENT_URI, null, "journal = " + j + (sub < 0 ? "" : " AND subcategory = " + sub), null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static CanvasActivity openCanvas(long j) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class)
				.setData(Uri.withAppendedPath(Contract.Journals.CONTENT_URI, Long.toString(j)));
		// The journal's row URI is the intent data, and setup() takes the activity through create,
		// start and resume before settling.
		CanvasActivity canvas = Robolectric.buildActivity(CanvasActivity.class, intent).setup().get();
		Screens.settle();
		return canvas;
	}

	void openGrid(long j) {
		canvas = openCanvas(j);
		// Clicking the action does not launch anything in Robolectric; it only records the started
		// intent, which the next line reads back.
		canvas.findViewById(R.id.action_change_page).performClick();
		Screens.settle();
		open = shadowOf(canvas).getNextStartedActivityForResult().intent;
		paging = Robolectric.buildActivity(PagingActivity.class, open).setup().get();
		Screens.settle();
		grid = paging.findViewById(R.id.gridview);
	}

	void backToCanvas() {
		// Feeds PagingActivity's result code and intent to the canvas, as if the grid had returned
		// to it.
		shadowOf(canvas).receiveResult(open, shadowOf(paging).getResultCode(), shadowOf(paging).getResultIntent());
		Screens.settle();
	}

	String text(int id) {
		return ((TextView) paging.findViewById(id)).getText().toString();
	}

	void click(int id) {
		paging.findViewById(id).performClick();
		Screens.settle();
		// A click on next or prev starts a flip whose steps run only when the grid is drawn, so
		// each click also runs runScroll.
		runScroll(grid);
	}

	PageImageView thumb(int flat) {
		return thumb((ViewGroup) grid, flat);
	}

	/** The thumbnail in grid slot flat (0-based, across grid pages). */
	static PageImageView thumb(ViewGroup grid, int flat) {
		// getIndex is 1-based, so slot flat matches the child whose index is flat + 1. If no child
		// holds that slot, an AssertionError is thrown rather than null returned.
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((PageImageView) grid.getChildAt(i)).getIndex() == flat + 1)
				return (PageImageView) grid.getChildAt(i);
		throw new AssertionError("no thumbnail in slot " + flat);
	}

	/** Lets a page flip animation end: its steps run when the grid is drawn. */
	static void runScroll(View grid) {
		// Advances the main looper 500 ms, then draws the whole window into a bitmap of its own
		// size so the scroll steps get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View root = grid.getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static int centre(View v) {
		// Draws the view off screen at its laid-out size and reads its middle pixel, for example
		// (4, 4) for an 8×8 view.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	/** A finger on the grid from (x0, y0) to (x1, y1), held first for a long press when asked. */
	static void drag(View grid, float x0, float y0, float x1, float y1, boolean longPress) {
		// The long-press wait happens between DOWN and the moves; t is taken again afterwards so
		// the move times follow it.
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		if (longPress)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		t = SystemClock.uptimeMillis();
		// Ten moves 16 ms apart at evenly spaced points; from x 280 to 40, each step is 24 px.
		for (int i = 1; i <= 10; i++)
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		// UP comes 10 ms after the last move, at t + 160, and lands at the end point.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 170, MotionEvent.ACTION_UP, x1, y1, 0));
		Screens.settle();
		runScroll(grid);
	}
}
