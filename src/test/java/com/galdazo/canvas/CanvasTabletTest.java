/*
 * Exercises the canvas on a tablet-sized screen, set for the whole class by the qualifier: the
 * category-specific side panels, the rows that record taps on pages of categories 6 to 8, the
 * import chooser and the side pocket. open must run first in each test. It fills the controller,
 * activity, canvas and journal fields that the other helpers read. Constants.sSubCategory is
 * static and outlives an activity, so it is reset before each test, and several tests read or
 * change it through the panels. Journal creation, strokes and pocket helpers are shared from
 * CanvasClipsTest.
 */
package com.galdazo.canvas;

import static com.galdazo.canvas.CanvasClipsTest.clipTexts;
import static com.galdazo.canvas.CanvasClipsTest.find;
import static com.galdazo.canvas.CanvasClipsTest.imageMask;
import static com.galdazo.canvas.CanvasClipsTest.installCamera;
import static com.galdazo.canvas.CanvasClipsTest.journal;
import static com.galdazo.canvas.CanvasClipsTest.openTextBox;
import static com.galdazo.canvas.CanvasClipsTest.resolver;
import static com.galdazo.canvas.CanvasClipsTest.stroke;
import static com.galdazo.canvas.CanvasClipsTest.takePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdazo.Screens;
import com.galdazo.android.R;
import com.galdazo.canvas.control.StickersAdapter;
import com.galdazo.canvas.model.Tool;
import com.galdazo.data.Constants;
import com.galdazo.data.Contract;
import com.galdazo.engine.view.CanvasObject;
import com.galdazo.engine.view.GaldazoCanvasView;
import com.larvalabs.svgandroid.SVGParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The tablet's side panels on the canvas: the journal-type panels of categories 6 to 9 with their
 * stickers and page rows, the import chooser and the side pocket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class CanvasTabletTest {
	/**
	 * Kept so tests can save state, recreate or destroy the activity that open built.
	 */
	private ActivityController<CanvasActivity> controller;
	private CanvasActivity activity;
	private GaldazoCanvasView canvas;
	/**
	 * Uri of the journal row made by open. pageRow takes its id from it.
	 */
	private Uri journal;

	@Before
	public void homeResetsTheSubCategory() {
		// Without this, a sub-category left by an earlier test would decide which pages the next
		// journal opens on.
		Constants.sSubCategory = 0;
	}

	void open(int category) {
		journal = journal(category);
		controller = Robolectric.buildActivity(CanvasActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class).setData(journal)).setup();
		Screens.settle();
		activity = controller.get();
		// Cached once. A test that recreates the activity must look the canvas up again if it
		// needs the new one.
		canvas = (GaldazoCanvasView) activity.findViewById(R.id.canvas_view);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		Screens.settle();
	}

	void pick(int list, int position) {
		AdapterView<?> v = (AdapterView<?>) activity.findViewById(list);
		// getChildAt counts from the first visible child, so it matches position only while the
		// list is scrolled to its top.
		v.performItemClick(v.getChildAt(position), position, v.getItemIdAtPosition(position));
		Screens.settle();
	}

	String pageIndex() {
		return ((TextView) activity.findViewById(R.id.tv_page_index)).getText().toString();
	}

	/** A flick in from the right edge turns to the next page, from the left edge to the previous one. */
	void swipe(boolean next) {
		View edge = activity.findViewById(R.id.swipe_edge_view);
		// A 300 px flick across the vertical middle of the edge view, starting 2 px inside the
		// chosen edge.
		float from = next ? edge.getWidth() - 2 : 2, to = next ? from - 300 : from + 300, y = edge.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		edge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// Five moves 20 ms apart, then the lift 10 ms after the last, making the flick 110 ms
		// long.
		for (int i = 1; i <= 5; i++) {
			edge.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
		}
		edge.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
		Screens.settle();
	}

	/** The selector rows on the page that show, by their icon count. */
	List<LinearLayout> rowsShowing(int icons) {
		List<LinearLayout> rows = new ArrayList<LinearLayout>();
		// Only direct children of the canvas are searched. Rows nested deeper are not found.
		for (int i = 0; i < canvas.getChildCount(); i++) {
			View v = canvas.getChildAt(i);
			// Matches by child count alone. In these tests, 5 marks the star row and 4 the other
			// rows (glasses, serve, beer).
			if (v instanceof LinearLayout && v.getVisibility() == View.VISIBLE && ((LinearLayout) v).getChildCount() == icons) {
				rows.add((LinearLayout) v);
			}
		}
		return rows;
	}

	Cursor pageRow(int position) {
		// Uses the current sub-category, so it reads the pages of whichever list the panel last
		// switched to.
		Cursor c = resolver().query(Contract.Pages.pageUri(ContentUris.parseId(journal), Constants.sSubCategory, position), null, null, null, null);
		// The caller owns the returned cursor and must close it.
		assertTrue(c.moveToFirst());
		return c;
	}

	@Test
	public void panelListSwitchesTheSubCategoryAndKeepsUnsavedInk() {
		open(6);
		// Ink is drawn before the switch and not saved first, to check that switching keeps it.
		stroke(canvas, 200, 400, 500, 400);
		click(R.id.action_wine_journal);
		click(R.id.btn_wine_glossary);
		// The glossary button switches to sub-category 9, whose list has three pages.
		assertEquals(9, Constants.sSubCategory);
		assertEquals("the glossary's three template pages", "1 / 3", pageIndex());
		// The glossary page starts empty. The earlier stroke belongs to sub-category 0.
		assertEquals(0, canvas.getCurrentStack().size());

		click(R.id.action_wine_journal);
		pick(R.id.list_wine, 0);
		assertEquals(0, Constants.sSubCategory);
		assertEquals("1 / 5", pageIndex());
		// Back on sub-category 0, the single unsaved stroke is on the stack again.
		assertEquals("the ink drawn before the switch is back", 1, canvas.getCurrentStack().size());
	}

	@Test
	public void afterTheProcessEndsTheRebuiltToolsPanelShowsTheJournalType() {
		open(6);
		Bundle state = new Bundle();
		// The bundle filled by saveInstanceState is the only thing carried into the new activity,
		// as when the process has ended.
		controller.saveInstanceState(state).pause().stop().destroy();
		activity = Robolectric.buildActivity(CanvasActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class).setData(journal)).setup(state).get();
		Screens.settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.action_wine_journal).getVisibility());
	}

	@Test
	public void aStoredPenRadiusKeepsToThePensRange() {
		open(1);
		// Stores a radius of 10 under the pen's preference key, with commit so it is written
		// before the tools are touched.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putFloat(Tool.PEN + "_radius", 10f).commit();
		click(R.id.menu_action_tools);
		// Switching to the brush and back to the pen makes the pen's settings load from the stored
		// value.
		click(R.id.menu_tool_brush);
		click(R.id.menu_action_tools);
		click(R.id.menu_tool_pen);
		CanvasFragment f = (CanvasFragment) activity.getSupportFragmentManager().findFragmentById(R.id.CanvasFragment);
		// A delta of 0 requires exactly 3.0, so the stored 10 must be brought down into the pen's
		// range.
		assertEquals("the pen's widest, on tablets and phones alike", 3.0f, f.getBrushSettings().radius, 0);
	}

	@Test
	public void stickerFromThePanelLandsOnThePage() {
		open(8);
		click(R.id.action_wine_journal);
		// Position 1 of the sticker grid for category 8 is expected to be the sticker_beer_2
		// drawing.
		pick(R.id.gv_wine_stickers, 1);
		// Runs the canvas's pre-draw listeners now, so the sticker is on the stack before it is
		// read.
		canvas.getViewTreeObserver().dispatchOnPreDraw();
		CanvasObject sticker = canvas.getCurrentStack().get(0);
		Bitmap expected = StickersAdapter.getBitmapFromSVG(
				SVGParser.getSVGFromResource(activity.getResources(), R.raw.sticker_beer_2));
		assertEquals(CanvasObject.CLIP_OBJECT, sticker.type);
		// The object's mask must match the rendered SVG's size in both directions, so the sticker
		// is placed unscaled.
		assertEquals(expected.getWidth(), sticker.getObjectMask().width(), 0);
		assertEquals(expected.getHeight(), sticker.getObjectMask().height(), 0);
	}

	@Test
	public void ratingAndGlassesTapsAreKeptWithThePageAndShownAfterAResize() {
		open(6);
		assertEquals("the first page has no rows", 0, rowsShowing(5).size());
		swipe(true);
		assertEquals("2 / 5", pageIndex());
		// Tapping the child at index 3 of the star row stores rating 3. Index 1 of the glasses row
		// stores glasstype 1.
		rowsShowing(5).get(0).getChildAt(3).performClick();
		rowsShowing(4).get(0).getChildAt(1).performClick();
		Screens.settle();
		// Page position 1 is the second page, the one on screen after the swipe.
		try (Cursor row = pageRow(1)) {
			assertEquals(3, row.getInt(row.getColumnIndex("rating")));
			assertEquals(1, row.getInt(row.getColumnIndex("glasstype")));
		}

		// Shrinks the canvas by 300 px from the bottom. The star row must still show the stored
		// rating afterwards.
		canvas.layout(canvas.getLeft(), canvas.getTop(), canvas.getRight(), canvas.getBottom() - 300);
		assertStarsLit(3);
		swipe(false);
		assertEquals("1 / 5", pageIndex());
		// Counts both row kinds, so neither row type may remain visible on the first page.
		assertEquals("no rows left over on the first page", 0, rowsShowing(5).size() + rowsShowing(4).size());
		swipe(true);
		// Coming back to page 2 rebuilds the rows from the stored rating.
		assertStarsLit(3);
	}

	/** The one star row showing lights its stars up to the given one. */
	void assertStarsLit(int rating) {
		// The lit star is the rating_pressed drawing rendered at the same scale factor of 2 the
		// rows use, so bitmaps compare exactly.
		Bitmap lit = GaldazoCanvasView.getBitmapFromSVG(SVGParser.getSVGFromResource(activity.getResources(), R.raw.rating_pressed), 2);
		List<LinearLayout> rows = rowsShowing(5);
		assertEquals(1, rows.size());
		for (int i = 0; i < 5; i++) {
			Drawable star = ((ImageView) rows.get(0).getChildAt(i)).getDrawable();
			// Star i must be lit exactly when i is at most the rating. For rating 3, stars 0 to 3
			// are lit and star 4 is not.
			assertEquals("star " + i, i <= rating, star instanceof BitmapDrawable && ((BitmapDrawable) star).getBitmap().sameAs(lit));
		}
	}

	@Test
	public void serveTapOnARecipePageIsKept() {
		open(7);
		click(R.id.action_wine_journal);
		// List item 2 of the category 7 panel gives a six-page list, and its second page has a
		// serve row.
		pick(R.id.list_wine, 2);
		swipe(true);
		assertEquals("2 / 6", pageIndex());
		// The child at index 2 of the serve row is stored as serve 2 in the page's row.
		rowsShowing(4).get(0).getChildAt(2).performClick();
		Screens.settle();
		try (Cursor row = pageRow(1)) {
			assertEquals(2, row.getInt(row.getColumnIndex("serve")));
		}
	}

	/** On First Courses the star and serve rows keep their place from one right-hand page to the next. */
	@Test
	public void recipeRowsStayPutAsPagesTurn() {
		open(7);
		click(R.id.action_wine_journal);
		pick(R.id.list_wine, 3);
		swipe(true);
		// Each row's left margin inside the canvas's FrameLayout is its on-page position.
		int stars = ((FrameLayout.LayoutParams) rowsShowing(5).get(0).getLayoutParams()).leftMargin;
		int serve = ((FrameLayout.LayoutParams) rowsShowing(4).get(0).getLayoutParams()).leftMargin;
		swipe(true);
		// Two turns from page 2 reach page 4, the next right-hand page.
		swipe(true);
		assertEquals("4 / 6", pageIndex());
		assertEquals(stars, ((FrameLayout.LayoutParams) rowsShowing(5).get(0).getLayoutParams()).leftMargin);
		assertEquals(serve, ((FrameLayout.LayoutParams) rowsShowing(4).get(0).getLayoutParams()).leftMargin);
	}

	/** A beer tasting page's screenshot holds its beer row, as it holds the star row. */
	@Test
	public void beerRowIsInTheScreenshot() {
		open(8);
		swipe(true);
		LinearLayout beer = rowsShowing(4).get(0);
		// Taken while the beer row is still visible.
		Bitmap shot = canvas.getScreenshotBitmap(true);
		beer.setVisibility(View.INVISIBLE);
		// Hiding the row must change the screenshot, which shows that the row is drawn into it.
		assertFalse(shot.sameAs(canvas.getScreenshotBitmap(true)));
	}

	@Test
	@Config(shadows = CanvasClipsTest.DecodingMedia.class)
	public void importChooserGalleryPictureLands() throws Exception {
		installCamera();
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.example.gallery";
		gallery.activityInfo.name = "com.example.gallery.Pick";
		// Registers a gallery that answers GET_CONTENT for images, so the chooser has a second
		// entry beside the camera installed above.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
		open(1);
		click(R.id.action_import);
		AdapterView<?> chooser = (AdapterView<?>) activity.findViewById(R.id.gv_chooser);
		assertEquals("camera and gallery", 2, chooser.getCount());
		// Entry 1 is the gallery. It must start a GET_CONTENT activity for a result.
		pick(R.id.gv_chooser, 1);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());

		Uri picked = Uri.parse("content://com.example.gallery/pictures/7");
		Bitmap b = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The picked Uri serves a 100 x 60 red PNG through the resolver, standing in for the
		// gallery's picture.
		shadowOf(resolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Screens.settle();
		// Lets pre-draw listeners place the imported image before its mask is read.
		canvas.getViewTreeObserver().dispatchOnPreDraw();
		RectF m = imageMask(canvas);
		// A width of exactly 100 means the picture was placed without scaling.
		assertEquals(100, m.width(), 0);
		// The screenshot pixel at the mask's centre must be the picture's red.
		assertEquals(Color.RED, canvas.getScreenshotBitmap(true).getPixel((int) m.centerX(), (int) m.centerY()));
	}

	@Test
	public void sidePocketAddsATextAndAPictureAndGivesTheTextToThePage() throws Exception {
		installCamera();
		open(1);
		click(R.id.action_pocket);
		// The first top bar button opens a dialog with a text field for a new pocket text.
		click(R.id.menu_top_bar_1);
		AlertDialog typing = (AlertDialog) ShadowDialog.getLatestDialog();
		find(typing.getWindow().getDecorView(), EditText.class).setText("Table for two");
		typing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		// After the positive button, the pocket's texts must hold exactly this one entry.
		assertEquals("Table for two;", clipTexts());

		click(R.id.menu_top_bar_2);
		// The second top bar button starts the camera for a result. takePicture answers it with a
		// 100 x 60 picture.
		takePicture(activity, shadowOf(activity).getNextStartedActivityForResult().intent, 100, 60);
		try (Cursor c = resolver().query(Contract.Clip.Image.CONTENT_URI, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			// The stored image row must point at a file that was actually written.
			assertTrue(new File(c.getString(c.getColumnIndex("_data"))).length() > 0);
		}

		// Picking the first text in the pocket list puts it into an open text box on the page.
		pick(R.id.list_view, 0);
		assertEquals("Table for two", openTextBox(canvas).getText().toString());
	}

	@Test
	public void sidePocketKeepsItsPicturesAfterARotationAndTakesNoPictureWithoutAPath() {
		installCamera();
		open(1);
		click(R.id.action_pocket);
		click(R.id.side_image_tab);
		// Recreating the activity, as a rotation does, must keep the pocket on its image tab: the
		// grid shows and the text list does not.
		controller.recreate();
		Screens.settle();
		activity = controller.get();
		assertTrue(activity.findViewById(R.id.grid_view) != null && activity.findViewById(R.id.list_view) == null);

		click(R.id.menu_top_bar_2);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/7")));
		Screens.settle();
		try (Cursor c = resolver().query(Contract.Clip.Image.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}
}
