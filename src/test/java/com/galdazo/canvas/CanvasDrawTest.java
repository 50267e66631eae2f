/*
 * Drives the canvas screen end to end under Robolectric and checks what the user would see. Each
 * test inserts a journal row through the provider with open, which stores the journal id and
 * Intent in fields so that reopen can start a fresh activity on the same journal later. Input is
 * synthetic touch events sent to the swipe edge view. Results are read back from a rendered bitmap
 * of the canvas view, from page rows and files, or from the home shelf. The tool table is reset
 * before every test so that device qualifiers set per test take effect.
 */
package com.galdazo.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galdazo.Screens;
import com.galdazo.android.R;
import com.galdazo.canvas.model.Tool;
import com.galdazo.data.Constants;
import com.galdazo.data.Contract;
import com.galdazo.engine.view.GaldazoCanvasView;
import com.galdazo.home.HomeActivity;
import com.galdazo.widgets.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The canvas jobs, each through CanvasActivity opened with the Intent HomeActivity.openJournal
 * builds, on a journal inserted through the provider. Strokes are finger drags on the page; they
 * are checked on the page's pixels and on the saved page file. Phone by default, tablet where a
 * test says so.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasDrawTest {
	private static final String TABLET = "sw800dp-w800dp-h1280dp";
	/**
	 * Default stroke height in pixels, used where a test needs one horizontal stroke to check
	 * later.
	 */
	private static final int Y = 150;
	/**
	 * Positions in the phone's tool spinner, passed to tool(). The loops over BRUSH up to ERASER
	 * also use positions 3 and 4.
	 */
	private static final int TEXT = 0, BRUSH = 1, PEN = 2, ERASER = 5;

	/**
	 * Kept so reopen can start another activity on the same journal after the first is destroyed.
	 */
	private Intent mIntent;
	/**
	 * Row id of the journal inserted by the latest open call. pageFile uses it to look up page
	 * rows.
	 */
	private long mJournal;

	/** Each test starts the app afresh on its device, so the tools' table is built for that device. */
	@Before
	public void freshToolTable() throws Exception {
		// The field is reached by reflection. Setting it with a null receiver works only because
		// it is static.
		Field table = Tool.class.getDeclaredField("DEFAULTS");
		table.setAccessible(true);
		table.set(null, null);
	}

	/**
	 * category and paper go straight into the journal row. The tests use category 1 (papers 1 to
	 * 3) and category 2 (paper 4).
	 */
	private ActivityController<CanvasActivity> open(int category, int paper) {
		ContentValues v = new ContentValues();
		v.put("title", "Test");
		v.put("category", category);
		v.put("paper", paper);
		// insert returns the new row's Uri, and parseId takes its trailing number as the journal
		// id.
		mJournal = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(Contract.Journals.CONTENT_URI, v));
		// As the shelf does when it opens a journal.
		Constants.sSubCategory = 0;
		// The data Uri is the journal's own row, not the journals table.
		mIntent = new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class)
				.setData(ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, mJournal));
		return reopen();
	}

	private ActivityController<CanvasActivity> reopen() {
		// Each start gets its own copy of the Intent, so one activity cannot alter the Intent a
		// later reopen uses. setup() takes the activity through create, start and resume before
		// returning.
		ActivityController<CanvasActivity> c = Robolectric.buildActivity(CanvasActivity.class, new Intent(mIntent)).setup();
		Screens.settle();
		return c;
	}

	/** A finger pressed at (x0, y0), moved in 20 steps over 200 ms to (x1, y1) and lifted. */
	private static void drag(CanvasActivity a, float x0, float y0, float x1, float y1) {
		// Events go to the edge view that lies over the canvas, so edge swipes and ordinary
		// strokes take the same path.
		View v = a.findViewById(R.id.swipe_edge_view);
		// The down time and every event time are offsets from one base, so the gesture spans 210
		// ms of event time whatever the real clock does.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 20; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
		// The lift comes 10 ms after the last move, which already reached (x1, y1).
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x1, y1, 0));
		Screens.settle();
	}

	private static void stroke(CanvasActivity a, float y) {
		// Runs from x=40 to 280, leaving 20 px beyond each end of the 60 to 260 span that inked()
		// samples.
		drag(a, 40, y, 280, y);
	}

	private static void tap(CanvasActivity a, float x, float y) {
		// A drag of zero length: the down, all twenty moves and the up share one point.
		drag(a, x, y, x, y);
	}

	/** What the page shows: paper and ink. */
	private static Bitmap page(CanvasActivity a) {
		// The view must already be laid out. A zero width or height would make createBitmap throw.
		View v = a.findViewById(R.id.canvas_view);
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing the view itself includes the paper pattern along with the strokes.
		v.draw(new Canvas(b));
		return b;
	}

	/** Ink: the tools' black, at least a quarter opaque (the highlighter is half). */
	private static boolean dark(int c) {
		// An alpha of 64 is about a quarter of 255, so a half-opaque stroke (alpha near 128) still
		// counts. The colour sum limit of 200 accepts black (sum 0) and rejects white (765).
		return Color.alpha(c) >= 64 && Color.red(c) + Color.green(c) + Color.blue(c) < 200;
	}

	/** Dark ink along the stroke at height y, from x = 60 to 260. */
	private static boolean inked(Bitmap b, int y) {
		// Samples 21 points, 10 px apart. One pale or empty sample fails the whole stroke.
		for (int x = 60; x <= 260; x += 10)
			if (!dark(b.getPixel(x, y)))
				return false;
		return true;
	}

	/** No dark pixel at all along height y. */
	private static boolean blank(Bitmap b, int y) {
		// Unlike inked, this checks every pixel of the row, so a stray dot anywhere on that height
		// counts.
		for (int x = 0; x < b.getWidth(); x++)
			if (dark(b.getPixel(x, y)))
				return false;
		return true;
	}

	/** Phone: the tool spinner in the action bar. */
	private static void tool(CanvasActivity a, int position) {
		// The spinner lives in the action bar's custom view, not the activity layout, so it is
		// found through the action bar.
		Spinner s = (Spinner) a.getSupportActionBar().getCustomView().findViewById(R.id.menu_action_tools);
		s.setSelection(position);
		Screens.settle();
	}

	/** Tablet: the art tools panel, opened from the main tools. */
	private static void tabletTool(CanvasActivity a, int button) {
		// The art tool buttons can be clicked only after the tools button has opened their panel.
		click(a, R.id.menu_action_tools);
		click(a, button);
	}

	private static void click(CanvasActivity a, int id) {
		a.findViewById(id).performClick();
		Screens.settle();
	}

	/** Phone: a row of the bottom bar's overflow list. */
	private static void overflow(CanvasActivity a, int row) {
		click(a, R.id.action_overflow);
		// The overflow list is shown in a popup window, not the activity's view tree, so it is
		// found through Robolectric's record of the latest popup.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The adapter's own item id is passed so that any listener checking the id sees the real
		// one.
		list.performItemClick(null, row, list.getAdapter().getItemId(row));
		Screens.settle();
	}

	private static String pages(CanvasActivity a) {
		// Reads the page indicator text, in the form "current / total".
		return ((TextView) a.findViewById(R.id.tv_page_index)).getText().toString();
	}

	private static AlertDialog dialog(CanvasActivity a, String tag) {
		// Returns null's cast target only if a dialog fragment with that tag is showing. Otherwise
		// the cast of a null fragment fails with a NullPointerException on getDialog.
		return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private static void pick(AlertDialog d, int row) {
		// Uses the row number as the id, which assumes the dialog's list adapter numbers its items
		// by position.
		d.getListView().performItemClick(null, row, row);
		Screens.settle();
	}

	/** The smallest count of painted pixels over all rows (across) or all columns of the paper. */
	private static int leastPainted(Bitmap b, boolean across) {
		// The count starts at Integer.MAX_VALUE, so an empty bitmap would return that value, not
		// 0.
		int least = Integer.MAX_VALUE;
		// With across true, i walks the rows and j the pixels along each row. With across false, i
		// walks the columns and j down each column.
		for (int i = 0; i < (across ? b.getHeight() : b.getWidth()); i++) {
			int n = 0;
			for (int j = 0; j < (across ? b.getWidth() : b.getHeight()); j++)
				if (Color.alpha(across ? b.getPixel(j, i) : b.getPixel(i, j)) != 0)
					n++;
			least = Math.min(least, n);
		}
		return least;
	}

	@Test
	public void opensWithItsPaperAndPageCount() throws Exception {
		// paper 1 plain: nothing; 3 ruled: every column crosses a line, some rows none;
		// 2 squared: every row and every column crosses a line
		Bitmap plain = page(open(1, 1).get());
		// A newly created ARGB_8888 bitmap is all transparent, so sameAs proves that plain paper
		// draws nothing.
		assertTrue(plain.sameAs(Bitmap.createBitmap(plain.getWidth(), plain.getHeight(), Bitmap.Config.ARGB_8888)));
		Bitmap ruled = page(open(1, 3).get());
		// Horizontal rules cross every column, so the least column count is above zero. A row
		// between two rules has no paint, so the least row count is zero.
		assertTrue(leastPainted(ruled, false) > 0 && leastPainted(ruled, true) == 0);
		CanvasActivity a = open(1, 2).get();
		Bitmap squared = page(a);
		// A grid crosses both ways, so no row or column is empty.
		assertTrue(leastPainted(squared, false) > 0 && leastPainted(squared, true) > 0);
		assertEquals("1 / 20", pages(a));
		// a weekly planner shows its template
		Bitmap weekly = page(open(2, 4).get());
		// The weekly template is the other way round from ruled paper: every row has paint, but at
		// least one column has none.
		assertTrue(leastPainted(weekly, true) > 0 && leastPainted(weekly, false) == 0);
	}

	@Test
	public void fingerInksWithEachToolAndEraserRemovesIt() throws Exception {
		CanvasActivity a = open(1, 1).get();
		// Draws positions 1 to 4 at heights 60, 130, 200 and 270 (70 * t - 10).
		for (int t = BRUSH; t < ERASER; t++) {
			tool(a, t);
			stroke(a, 70 * t - 10);
		}
		Bitmap b = page(a);
		for (int t = BRUSH; t < ERASER; t++)
			assertTrue("tool " + t + " inks its path only", inked(b, 70 * t - 10) && blank(b, 70 * t + 25));
		tool(a, ERASER);
		// The eraser runs from 30 to 290, past both ends of the pen stroke at 130, so no part of
		// that stroke is left.
		drag(a, 30, 130, 290, 130);
		b = page(a);
		// The strokes above and below the erased one must survive.
		assertTrue(blank(b, 130) && inked(b, 60) && inked(b, 200));
	}

	@Test
	public void aCanvasAttachedAgainStillDraws() throws Exception {
		CanvasActivity a = open(1, 1).get();
		View canvas = a.findViewById(R.id.canvas_view);
		ViewGroup parent = (ViewGroup) canvas.getParent();
		// Putting the view back at its old index keeps its place in the layering of the parent's
		// children.
		int at = parent.indexOfChild(canvas);
		parent.removeViewAt(at);
		parent.addView(canvas, at);
		Screens.settle();
		stroke(a, Y);
		assertTrue(inked(page(a), Y));
	}

	@Test
	public void colourPickerDialogColoursTheToolsNextStrokes() throws Exception {
		CanvasActivity a = open(1, 1).get();
		tool(a, PEN);
		// Opens the picker through the options menu item, while the pen is the current tool.
		shadowOf(a).clickMenuItem(R.id.action_picker);
		Screens.settle();
		AlertDialog d = dialog(a, "ColorPickerFragment");
		((ColorPickerView) d.findViewById(R.id.color_picker_view)).setColor(Color.WHITE, true);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		stroke(a, 100);
		tool(a, BRUSH);
		stroke(a, 200);
		tool(a, PEN);
		stroke(a, 300);
		Bitmap b = page(a);
		// Exact pixel equality means the middle of each stroke must be fully opaque in the chosen
		// colour. On transparent plain paper, a blended edge would fail.
		assertEquals(Color.WHITE, b.getPixel(150, 100));
		// The brush was not selected when the colour was picked, so it still draws black.
		assertEquals(Color.BLACK, b.getPixel(150, 200));
		assertEquals("the pen keeps its colour", Color.WHITE, b.getPixel(150, 300));
	}

	/** Alpha down the column x = 200 across the stroke at height y. */
	private static int[] across(Bitmap b, int y) {
		// 61 samples, from 30 px above to 30 px below the stroke's centre line at x=200.
		int[] alpha = new int[61];
		for (int i = 0; i < alpha.length; i++)
			alpha[i] = Color.alpha(b.getPixel(200, y - 30 + i));
		return alpha;
	}

	private static int count(int[] alpha, int atLeast) {
		int n = 0;
		for (int v : alpha)
			if (v >= atLeast)
				n++;
		return n;
	}

	private static int max(int[] alpha) {
		int m = 0;
		for (int v : alpha)
			m = Math.max(m, v);
		return m;
	}

	@Test
	@Config(qualifiers = TABLET)
	public void brushSettingsPanelChangesTheToolsNextStrokes() throws Exception {
		CanvasActivity a = open(1, 1).get();
		tabletTool(a, R.id.menu_tool_brush);
		// Tablet strokes run to x=400. The x=200 column that across() samples is well inside each
		// stroke.
		drag(a, 40, 150, 400, 150);
		// The settings panel stays open while the three seek bars are moved, so each following
		// stroke uses the settings so far, which add up. The stroke at 350 has the larger radius
		// and zero opacity, and the stroke at 450 adds zero hardness.
		click(a, R.id.action_brushsettings);
		((SeekBar) a.findViewById(R.id.sb_radius)).setProgress(50);
		drag(a, 40, 250, 400, 250);
		((SeekBar) a.findViewById(R.id.sb_opaque)).setProgress(0);
		drag(a, 40, 350, 400, 350);
		((SeekBar) a.findViewById(R.id.sb_hardness)).setProgress(0);
		drag(a, 40, 450, 400, 450);
		// Closes the settings panel so the tools button can be reached again.
		click(a, R.id.tools_top_bar);
		tabletTool(a, R.id.menu_tool_pen);
		drag(a, 40, 550, 400, 550);
		tabletTool(a, R.id.menu_tool_brush);
		drag(a, 40, 650, 400, 650);
		Bitmap b = page(a);
		int[] first = across(b, 150), wider = across(b, 250), lighter = across(b, 350), softer = across(b, 450);
		// Counts every sample with any alpha at all. The larger radius must cover more than 8
		// extra pixels of the 61.
		assertTrue("radius", count(wider, 1) > count(first, 1) + 8);
		// With opacity progress at 0 the peak alpha must be below half, while the default brush
		// reaches full 255.
		assertTrue("opacity", max(first) == 255 && max(lighter) < 128);
		// Each stroke is measured against 90% of its own peak. For example, a peak of 100 gives a
		// threshold of 90. A hard edge keeps many samples near the peak, while a soft one falls
		// off, so the harder stroke must have more than twice as many.
		assertTrue("hardness", count(lighter, max(lighter) * 9 / 10) > 2 * count(softer, max(softer) * 9 / 10));
		assertEquals("the pen keeps its own settings", 255, max(across(b, 550)));
		// Exact equality with the stroke at 450 shows that the brush got back all three settings
		// after the pen was used.
		assertTrue("the brush keeps its own", Arrays.equals(softer, across(b, 650)));
	}

	@Test
	public void undoRedoAndClearPage() throws Exception {
		CanvasActivity a = open(1, 1).get();
		stroke(a, Y);
		tool(a, ERASER);
		// The eraser starts and ends past the stroke's ends, as in the tool test.
		drag(a, 30, Y, 290, Y);
		assertTrue(blank(page(a), Y));
		click(a, R.id.action_undo);
		// If the erase were recorded as one step per touch move, one undo would leave the stroke
		// only partly restored.
		assertTrue("one undo takes back the whole erase", inked(page(a), Y));
		click(a, R.id.action_undo);
		assertTrue(blank(page(a), Y));
		click(a, R.id.action_redo);
		assertTrue(inked(page(a), Y));
		// Row 1 of the overflow list clears the page in this test.
		overflow(a, 1);
		assertTrue(blank(page(a), Y));
	}

	private String pageFile(int position) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Contract.Pages.pageUri(mJournal, 0, position), null, null, null, null);
		c.moveToFirst();
		// The file column holds the path of the page's saved drawing. Its PNG render sits beside
		// it with ".png" appended.
		String file = c.getString(c.getColumnIndex("file"));
		c.close();
		return file;
	}

	@Test
	public void leavingThePageSavesItAndReopeningShowsIt() throws Exception {
		ActivityController<CanvasActivity> c = open(1, 1);
		stroke(c.get(), Y);
		// Pausing is what triggers the save. The file is read only after the pause and settle.
		c.pause();
		Screens.settle();
		String json = new String(Files.readAllBytes(new File(pageFile(0)).toPath()), Charset.defaultCharset());
		// The saved page is JSON whose first stacked object has type -1.
		assertTrue(json, json.startsWith("{\"galdazo-version\":1,\"stack\":[{\"type\":-1,"));
		// The first and last positions of "type" match only when exactly one object is stored.
		assertEquals("one stroke", json.indexOf("\"type\""), json.lastIndexOf("\"type\""));
		byte[] png = Files.readAllBytes(new File(pageFile(0) + ".png").toPath());
		assertTrue(inked(BitmapFactory.decodeByteArray(png, 0, png.length), Y));
		// The first activity is fully destroyed before reopening, so the ink can only come from
		// the saved page.
		c.stop().destroy();
		assertTrue(inked(page(reopen().get()), Y));
	}

	@Test
	public void syncScreenshotIsWrittenAndReported() throws Exception {
		CanvasActivity a = open(1, 1).get();
		stroke(a, Y);
		File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sync.png");
		// A one-element array lets the lambda record the result, since captured locals must be
		// effectively final.
		boolean[] ok = {false};
		PageSerializerTask.OnComplete done = (token, event, result, objects) -> ok[0] = result;
		// Renders page 0 of the live canvas view to the given path and reports success through the
		// callback.
		PageSerializerTask.makeSyncScreenshot((GaldazoCanvasView) a.findViewById(R.id.canvas_view), 0, shot.getPath(), done);
		Screens.settle();
		assertTrue(ok[0]);
		assertTrue(inked(BitmapFactory.decodeFile(shot.getPath()), Y));
	}

	/** An edge swipe: from inside the right (or left) edge, 100 px inwards. */
	private static void swipe(CanvasActivity a, boolean next) {
		int w = a.findViewById(R.id.swipe_edge_view).getWidth();
		// Starts 2 px inside the chosen edge and moves 100 px inward at height 500. For width w
		// going forward, that is from w-2 to w-102.
		drag(a, next ? w - 2 : 2, 500, next ? w - 102 : 102, 500);
	}

	@Test
	@Config(qualifiers = TABLET)
	public void edgeSwipeTurnsPagesAndPagesAreAddedDeletedAndBookmarked() throws Exception {
		ActivityController<CanvasActivity> c = open(1, 1);
		CanvasActivity a = c.get();
		stroke(a, Y);
		swipe(a, true);
		// Turning to page 2 also leaves page 1 behind, and page 2 starts empty.
		assertEquals("2 / 20", pages(a));
		assertTrue(blank(page(a), Y));
		swipe(a, false);
		assertEquals("1 / 20", pages(a));
		// Coming back shows page 1's stroke again, so turning away from it kept the ink.
		assertTrue(inked(page(a), Y));

		stroke(a, Y + 100);
		shadowOf(a).clickMenuItem(R.id.action_add_page);
		Screens.settle();
		// The page count grows by one while the view stays on page 1.
		assertEquals("1 / 21", pages(a));
		assertTrue("unsaved ink stays", inked(page(a), Y + 100));
		// Deletes the current page, page 1. The count drops back to 20, and what was page 2
		// (blank) now shows at position 1.
		click(a, R.id.action_delete);
		assertEquals("1 / 20", pages(a));
		assertTrue("the next page moved up", blank(page(a), Y));

		ViewSwitcher bookmark = (ViewSwitcher) a.findViewById(R.id.bookmark_sx);
		bookmark.performClick();
		Screens.settle();
		// Child 1 of the switcher is the bookmarked state. A click toggles it from child 0.
		assertEquals(1, bookmark.getDisplayedChild());
		c.pause().stop().destroy();
		Screens.settle();
		// The bookmark must survive the activity being destroyed and a fresh one opened on the
		// same journal.
		assertEquals(1, ((ViewSwitcher) reopen().get().findViewById(R.id.bookmark_sx)).getDisplayedChild());
	}

	@Test
	public void redoAfterAPageTurnChangesNothing() throws Exception {
		// The stroke and undo happen on page 2, then the redo is tried after turning back to page
		// 1.
		CanvasActivity a = open(1, 1).get();
		swipe(a, true);
		stroke(a, Y);
		click(a, R.id.action_undo);
		swipe(a, false);
		click(a, R.id.action_redo);
		// Page 1 must stay blank, so the undone stroke from page 2 is not redone here.
		assertTrue(blank(page(a), Y));
	}

	/** The harmless mistake: there is no page before the first. */
	@Test
	public void aSwipeBackOnTheFirstPageStaysThere() throws Exception {
		CanvasActivity a = open(1, 1).get();
		stroke(a, Y);
		// No page exists before page 1, so the swipe must leave both the page number and the ink
		// as they were.
		swipe(a, false);
		assertEquals("1 / 20", pages(a));
		assertTrue(inked(page(a), Y));
	}

	/** The cover the shelf shows, in its preview display, for the journal titled "Test". */
	private static Bitmap cover(View v) {
		// Matches only the title view reading "Test", the title open() gives every journal.
		if (v.getId() == R.id.notebook_title && "Test".equals(((TextView) v).getText().toString())) {
			// Two levels above the title is the item that also holds the thumbnail.
			ImageView thumb = (ImageView) ((View) v.getParent().getParent()).findViewById(R.id.notebook_thumb);
			// A thumbnail that is not a BitmapDrawable gives null, and the search then goes on
			// through the remaining siblings.
			return thumb.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) thumb.getDrawable()).getBitmap() : null;
		}
		// Searches depth first and returns the first cover found.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Bitmap b = cover(((ViewGroup) v).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	@Test
	public void setPreviewPutsThePageOnTheShelfCover() throws Exception {
		CanvasActivity a = open(1, 1).get();
		// A diagonal stroke, so the shrunken preview still has dark pixels in many rows and
		// columns.
		drag(a, 40, 60, 280, 300);
		// Row 4 of the overflow list sets the page as the journal's preview.
		overflow(a, 4);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Screens.settle();
		// Switches the shelf to its preview display before the thumbnails are read.
		shadowOf(home).clickMenuItem(R.id.preview);
		Screens.settle();
		Bitmap b = cover(home.getWindow().getDecorView());
		assertNotNull("the cover shows the preview", b);
		float dp = home.getResources().getDisplayMetrics().density;
		// The dp limits become pixels through the screen density. For example, at density 2 the
		// slot is 216 x 368 px. The (int) cast rounds down.
		assertTrue("the preview fits the shelf's 108 x 184 dp slot", b.getWidth() <= (int) (108 * dp) && b.getHeight() <= (int) (184 * dp));
		int dark = 0;
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (dark(b.getPixel(x, y)))
					dark++;
		assertTrue("the stroke shows on the cover", dark > 0);
	}

	/** An image from the pocket, edited and applied while the Text tool is on: the Text tool stays on. */
	@Test
	public void afterEditingAnImageTheCanvasIsBackInTheModeItWasIn() throws Exception {
		// A 100 x 100 pure blue PNG is written first. PNG is lossless, so blue pixels read back
		// exactly.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png");
		Bitmap blue = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(png)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ContentValues clip = new ContentValues();
		// The clip row points at the file. The test inserts it before the canvas opens.
		clip.put("_type", 1);
		clip.put("_data", png.getPath());
		clip.put("_rescale", 0);
		long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(Contract.Clip.CONTENT_URI, clip));
		CanvasActivity a = open(1, 1).get();
		tool(a, TEXT);
		click(a, R.id.action_pocket);
		// Answers the pocket's started activity with the clip's row id, as picking it there would.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), CanvasActivity.RESULT_OK, new Intent().putExtra("item_id", id));
		Screens.settle();
		Bitmap b = page(a);
		int cx = b.getWidth() / 2, top = -1, bottom = -1;
		for (int y = 0; y < b.getHeight(); y++)
			if (b.getPixel(cx, y) == Color.BLUE)
				bottom = top < 0 ? (top = y) : y;
		assertTrue("the image is on the page", top >= 0);
		int cy = (top + bottom) / 2;
		// Tapping the image's centre with the Text tool opens the selection dialog. The tap
		// happens twice, picking row 2 and then row 1.
		tap(a, cx, cy);
		pick(dialog(a, "TextSelectedDialogFragment"), 2);
		tap(a, cx, cy);
		pick(dialog(a, "TextSelectedDialogFragment"), 1);
		stroke(a, 60);
		// Text mode leaves no ink on the page, so a dark mark here would mean the canvas had
		// switched to a drawing mode.
		assertTrue("text mode draws no ink", blank(page(a), 60));
	}

	@Test
	public void aPocketPictureWhoseFileIsGoneLeavesThePageAsItWas() throws Exception {
		ContentValues clip = new ContentValues();
		clip.put("_type", 1);
		// The named file is never written.
		clip.put("_data", new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
		clip.put("_rescale", 1);
		long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(Contract.Clip.CONTENT_URI, clip));
		CanvasActivity a = open(1, 1).get();
		click(a, R.id.action_pocket);
		Throwable[] crash = {null};
		// The previous default handler is kept so it can be put back.
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Records any exception that reaches the default handler, so a failure on another thread
		// fails the assertion below instead of being lost.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), CanvasActivity.RESULT_OK, new Intent().putExtra("item_id", id));
			Screens.settle();
		} finally {
			// Restored in finally so the handler is put back even if receiving the result throws.
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		assertNull(crash[0]);
		// Zero objects on the current stack means nothing at all was added for the missing
		// picture.
		assertEquals(0, ((GaldazoCanvasView) a.findViewById(R.id.canvas_view)).getCurrentStack().size());
	}
}
