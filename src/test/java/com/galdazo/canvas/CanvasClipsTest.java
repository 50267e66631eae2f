/*
 * Runs CanvasActivity under Robolectric on a journal row inserted through the content resolver. It
 * drives the activity with synthetic touches, spinner selections and dialog clicks, then checks
 * the canvas's object stack, rendered bitmaps and the provider's clip tables. Each gesture helper
 * ends with Screens.settle, so worker threads and the main looper finish before the next step.
 * Camera and gallery imports use a stub media provider, a resolve entry for the capture intent and
 * a shadow that really decodes pictures, and the test delivers activity results by hand.
 */
package com.galdazo.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.galdazo.Screens;
import com.galdazo.android.R;
import com.galdazo.canvas.pocket.InnerPocketActivity;
import com.galdazo.data.Constants;
import com.galdazo.data.Contract;
import com.galdazo.engine.view.CanvasObject;
import com.galdazo.engine.view.GaldazoCanvasView;
import com.galdazo.engine.view.TextClipObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Text, imported images, scissors and the pocket on a phone's canvas, opened as HomeActivity
 * opens a journal.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasClipsTest {
	/**
	 * Set by open, so these always refer to the activity opened last.
	 */
	private ActivityController<CanvasActivity> controller;
	private CanvasActivity activity;
	private GaldazoCanvasView canvas;

	@Before
	public void homeResetsTheSubCategory() {
		// Static state outlives a single test, so it is reset before each test to give every test
		// the same start.
		Constants.sSubCategory = 0;
	}

	/** A journal as the edit screen inserts it, opened as HomeActivity.openJournal does. */
	static Uri journal(int category) {
		// insert returns the new row's URI, which open passes as the intent's data.
		ContentValues v = new ContentValues();
		v.put("title", "Journal " + category);
		v.put("category", category);
		v.put("paper", 1);
		v.put("color", 2);
		return resolver().insert(Contract.Journals.CONTENT_URI, v);
	}

	void open(Uri journal) {
		// setup runs the activity through its start-up callbacks, and settle lets background
		// loading fill the canvas before the view is looked up.
		controller = Robolectric.buildActivity(CanvasActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CanvasActivity.class).setData(journal)).setup();
		Screens.settle();
		activity = controller.get();
		canvas = (GaldazoCanvasView) activity.findViewById(R.id.canvas_view);
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	void pickTool(int position) {
		((Spinner) activity.getSupportActionBar().getCustomView().findViewById(R.id.menu_action_tools)).setSelection(position);
		Screens.settle();
	}

	static void tap(View v, float x, float y) {
		// A press and a lift at the same point 50 ms apart, with no move between them.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Screens.settle();
	}

	/** One finger through the points, pressed at the first and lifted at the last. */
	static void stroke(View v, float... xy) {
		// Each segment between two points is split into five moves 10 ms apart, so (60,150) to
		// (260,150) advances 40 px per event; a single point gives only a press and a lift.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			for (int s = 1; s <= 5; s++) {
				float x = xy[i - 2] + (xy[i] - xy[i - 2]) * s / 5, y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 5;
				// t += 10 advances the event time as each move is built, and the lift uses the
				// last t.
				v.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
			}
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		Screens.settle();
	}

	static EditText openTextBox(ViewGroup canvas) {
		// An open text box appears as an EditText child of the canvas; the first one found is
		// returned, or null if none is open.
		for (int i = 0; i < canvas.getChildCount(); i++) {
			if (canvas.getChildAt(i) instanceof EditText) {
				return (EditText) canvas.getChildAt(i);
			}
		}
		return null;
	}

	/** The dialog showing lists these items; the user picks one. */
	static void choose(int items, int which) {
		// The list items are compared with the string array before the click, so a reordered menu
		// fails here instead of choosing the wrong action.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue("a dialog is showing", d != null && d.isShowing());
		ShadowAlertDialog s = shadowOf(d);
		assertEquals(Arrays.toString(RuntimeEnvironment.getApplication().getResources().getStringArray(items)), Arrays.toString(s.getItems()));
		s.clickOnItem(which);
		Screens.settle();
	}

	static String clipTexts() {
		StringBuilder b = new StringBuilder();
		// Each stored text clip is followed by a semicolon, giving "Hello;" for one clip and ""
		// for none.
		try (Cursor c = resolver().query(Contract.Clip.Text.CONTENT_URI, null, null, null, null)) {
			while (c.moveToNext()) {
				b.append(c.getString(c.getColumnIndex("_text"))).append(';');
			}
		}
		return b.toString();
	}

	@Test
	public void typedTextStaysOnTheSavedPageAndGoesToThePocket() {
		Uri journal = journal(1);
		open(journal);
		pickTool(0);
		// With the text tool, a tap opens a box at the point, and a tap elsewhere closes it with
		// the typed text placed on the page.
		tap(canvas, 40, 60);
		EditText box = openTextBox(canvas);
		assertNotNull("a tap with the text tool opens a text box", box);
		assertTrue(box.hasFocus());
		box.setText("Hello");
		tap(canvas, 200, 300);
		assertNull("a tap elsewhere closes the box", openTextBox(canvas));

		// A tap on the placed text shows its action list, where item 2 stores the text as a clip.
		tap(canvas, 50, 70);
		choose(R.array.text_selected_actions, 2);
		assertEquals("Hello;", clipTexts());

		// Destroying and reopening the same journal checks that the text was saved and reloads as
		// exactly one text object.
		controller.pause().stop().destroy();
		open(journal);
		List<CanvasObject> page = canvas.getCurrentStack();
		assertEquals(1, page.size());
		assertEquals("Hello", ((TextClipObject) page.get(0)).getText());
	}

	/** Two texts on the page: moved after a swap that turns their order, and the other edited as an image is. */
	@Test
	public void textsSwappedIntoAnotherOrderMoveAndEditAsThemselves() {
		open(journal(1));
		pickTool(0);
		for (String text : new String[] {"A", "B"}) {
			tap(canvas, 40, text.equals("A") ? 60 : 400);
			openTextBox(canvas).setText(text);
			tap(canvas, 200, 300);
		}
		List<CanvasObject> stack = canvas.getCurrentStack();
		// After the reverse, the list holds B first; starting a move on B leaves only A in the
		// current stack while B is dragged.
		Collections.reverse(stack);
		canvas.swap(stack);
		canvas.startMove(stack.get(0), 0, 0);
		assertEquals("B is the one that moves", Arrays.asList(stack.get(1)), canvas.getCurrentStack());
		// After the drop and an edit of index 0, a tap where A lies must still bring up a dialog.
		canvas.releaseFromDragging(0, 0);
		canvas.editObjectAtIndex(0);
		tap(canvas, 50, 70);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aSecondTapOnTheTextWhileItsMenuShowsKeepsTheMenu() {
		open(journal(1));
		pickTool(0);
		tap(canvas, 40, 60);
		openTextBox(canvas).setText("Hello");
		tap(canvas, 200, 300);
		tap(canvas, 50, 70);
		// The second tap arrives while the action list is showing, and the same list must still be
		// there, storing the text once.
		tap(canvas, 50, 70);
		choose(R.array.text_selected_actions, 2);
		assertEquals("Hello;", clipTexts());
	}

	@Test
	public void aTextBoxLeftEmptyLeavesNothingOnThePage() {
		open(journal(1));
		pickTool(0);
		tap(canvas, 40, 60);
		// A box closed with no text adds no object to the page.
		tap(canvas, 200, 300);
		assertNull(openTextBox(canvas));
		assertEquals(0, canvas.getCurrentStack().size());
	}

	/** The platform's media provider: the scan the framework asks for a file:// EXTRA_OUTPUT gives that file back. */
	public static class MediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Returns the path argument as a file URI under EXTRA_STREAM, whatever the method; every
		 * other operation returns null or 0.
		 */
		@Override public Bundle call(String method, String file, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
			return b;
		}
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** MediaStore.Images.Media.getBitmap decodes the picture, as the platform does (Robolectric's gives a blank 100x100). */
	@Implements(MediaStore.Images.Media.class)
	public static class DecodingMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
			// Reading through the resolver handles file and content URIs alike, and the stream is
			// closed even if decoding fails.
			try (InputStream in = cr.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	/** A camera app is installed, as on a device. */
	static void installCamera() {
		// Registered under the media store authority, so calls to that authority reach
		// MediaProvider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// One activity resolves ACTION_IMAGE_CAPTURE, so the program finds a camera to offer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	/** What the camera app does with the chooser the program started: a picture at EXTRA_OUTPUT, no data. */
	static void takePicture(Activity host, Intent chooser, int w, int h) throws Exception {
		// Writes a w by h solid red PNG to the output URI of the chooser's first initial intent,
		// then returns RESULT_OK with no data intent, so the program has to find the picture at
		// the path it chose.
		Parcelable[] cameras = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		Uri out = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File f = new File(out.getPath());
		// The parent folders may not exist yet in the test file system.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, null);
		Screens.settle();
	}

	/**
	 * Returns a copy of the mask of the first clip object in stack order, or null if the page has
	 * none.
	 */
	static RectF imageMask(GaldazoCanvasView canvas) {
		for (CanvasObject o : canvas.getCurrentStack()) {
			if (o.type == CanvasObject.CLIP_OBJECT) {
				return new RectF(o.getObjectMask());
			}
		}
		return null;
	}

	static void twoFingers(View v, float[] a0, float[] b0, float[] a1, float[] b1) {
		long t = SystemClock.uptimeMillis();
		// Pointer ids 0 and 1 keep the two fingers distinct across events.
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		pp[0].id = 0; pp[1].id = 1;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a0[0], a0[1], 0));
		// The pointer index is shifted into the action bits to mark the second finger going down:
		// 5 | (1 << 8) = 261.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, coords(a0, b0), 0, 0, 1, 1, 0, 0, 0, 0));
		// Both fingers travel in ten equal steps from their start points to their end points.
		for (int s = 1; s <= 10; s++) {
			float[] a = {a0[0] + (a1[0] - a0[0]) * s / 10, a0[1] + (a1[1] - a0[1]) * s / 10};
			float[] b = {b0[0] + (b1[0] - b0[0]) * s / 10, b0[1] + (b1[1] - b0[1]) * s / 10};
			v.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 2, pp, coords(a, b), 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The second finger lifts first, and ACTION_UP then lifts the first.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, coords(a1, b1), 0, 0, 1, 1, 0, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, a1[0], a1[1], 0));
		Screens.settle();
	}

	static MotionEvent.PointerCoords[] coords(float[] a, float[] b) {
		MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// Each pointer gets pressure 1 and size 1.
		c[0].x = a[0]; c[0].y = a[1]; c[0].pressure = 1; c[0].size = 1;
		c[1].x = b[0]; c[1].y = b[1]; c[1].pressure = 1; c[1].size = 1;
		return c;
	}

	@Test
	@Config(shadows = DecodingMedia.class)
	public void cameraPictureLandsThenMovesScalesAndTurns() throws Exception {
		installCamera();
		open(journal(1));
		// Opens the overflow popup, whose content view is a list, and clicks the row whose id is
		// action_import.
		activity.findViewById(R.id.action_overflow).performClick();
		ListView overflow = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < overflow.getCount(); i++) {
			if (overflow.getItemIdAtPosition(i) == R.id.action_import) {
				overflow.performItemClick(null, i, R.id.action_import);
			}
		}
		IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		takePicture(activity, chooser.intent, 100, 60);
		// One pre-draw pass is where the picture is expected to be placed on the page.
		canvas.getViewTreeObserver().dispatchOnPreDraw();
		RectF m = imageMask(canvas);
		// The 100 by 60 picture lands at its own pixel size, and its centre shows red.
		assertEquals(100, m.width(), 0);
		assertEquals(60, m.height(), 0);
		assertEquals(Color.RED, canvas.getScreenshotBitmap(true).getPixel((int) m.centerX(), (int) m.centerY()));

		float x = m.centerX(), y = m.centerY();
		tap(canvas, x, y);
		choose(R.array.image_selected_actions, 2);
		// The fingers go from horizontal and 300 px apart to vertical and 200 px apart, which is a
		// quarter turn at a scale of 200/300.
		twoFingers(canvas, new float[] {x - 150, y}, new float[] {x + 150, y}, new float[] {x, y - 100}, new float[] {x, y + 100});
		// A drag from the centre moves the picture 30 px right and 20 px down, and item 1 of the
		// edit list then keeps the result.
		stroke(canvas, x, y, x + 30, y + 20);
		tap(canvas, x + 30, y + 20);
		choose(R.array.image_cancel_edit, 1);
		RectF e = imageMask(canvas);
		// After the quarter turn and scale, 100 by 60 becomes about 40 by 67: taller than wide and
		// under 100.
		assertTrue("two fingers turned and shrank it: " + e, e.height() > e.width() && e.height() < 100);
		assertEquals(x + 30, e.centerX(), 2);
		assertEquals(y + 20, e.centerY(), 2);

		tap(canvas, e.centerX(), e.centerY());
		choose(R.array.image_selected_actions, 2);
		tap(canvas, e.centerX(), e.centerY());
		choose(R.array.image_cancel_edit, 0);
		tap(canvas, e.centerX(), e.centerY());
		choose(R.array.image_cancel_edit, 1);
		// The second round, choosing item 0 and then item 1, must leave the picture with its width
		// and height swapped about the same centre.
		RectF r = imageMask(canvas);
		assertEquals(e.height(), r.width(), 1);
		assertEquals(e.width(), r.height(), 1);
		assertEquals(e.centerX(), r.centerX(), 1);
	}

	@Test
	public void twoPicturesPickedBeforeTheNextFrameEachLandOnce() throws Exception {
		open(journal(1));
		// Two import choosers are started before any result comes back.
		Intent[] choosers = new Intent[2];
		for (int n = 0; n < 2; n++) {
			activity.findViewById(R.id.action_overflow).performClick();
			ListView overflow = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			for (int i = 0; i < overflow.getCount(); i++) {
				if (overflow.getItemIdAtPosition(i) == R.id.action_import) {
					overflow.performItemClick(null, i, R.id.action_import);
				}
			}
			choosers[n] = shadowOf(activity).getNextStartedActivityForResult().intent;
		}
		for (int n = 0; n < 2; n++) {
			// Both gallery results arrive before any frame, and two pre-draw passes must place
			// each picture exactly once.
			shadowOf(activity).receiveResult(choosers[n], Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/pictures/" + n)));
		}
		canvas.getViewTreeObserver().dispatchOnPreDraw();
		canvas.getViewTreeObserver().dispatchOnPreDraw();
		int images = 0;
		for (CanvasObject o : canvas.getCurrentStack()) {
			images += o.type == CanvasObject.CLIP_OBJECT ? 1 : 0;
		}
		assertEquals(2, images);
	}

	static boolean inked(Bitmap b, int x, int y) {
		// Checks a 7 by 7 window centred on (x, y) for a pixel that is more than half opaque and
		// low in red. The window must lie inside the bitmap, or getPixel throws.
		for (int dx = -3; dx <= 3; dx++) {
			for (int dy = -3; dy <= 3; dy++) {
				int c = b.getPixel(x + dx, y + dy);
				if (Color.alpha(c) > 128 && Color.red(c) < 80) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void scissorsStoreAPieceOfInkAndClearTheArea() throws Exception {
		open(journal(1));
		// With the default tool, this stroke draws a horizontal line at y 150 from x 60 to x 260.
		stroke(canvas, 60, 150, 260, 150);
		pickTool(6);
		// A closed lasso from x 40 to 150 and y 120 to 180 around the left part of the line; its
		// width of 110 becomes the width of the stored piece.
		float[] lasso = {40, 120, 150, 120, 150, 180, 40, 180, 40, 125};
		stroke(canvas, lasso);
		Bitmap frame = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(frame));
		int lassoed = 0;
		// Any pixel that is not fully transparent along the lasso's top edge shows that the lasso
		// is drawn.
		for (int x = 40; x <= 150; x++)
			lassoed += Color.alpha(frame.getPixel(x, 120)) > 0 ? 1 : 0;
		assertTrue("the next frame shows the lasso", lassoed > 0);
		// Item 1 stores the lassoed piece as an image clip, and the clip row's _data holds the
		// file path.
		choose(R.array.scissors_dialog, 1);
		String clip;
		try (Cursor c = resolver().query(Contract.Clip.Image.CONTENT_URI, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			clip = c.getString(c.getColumnIndex("_data"));
		}
		Bitmap piece = BitmapFactory.decodeFile(clip);
		assertEquals("the piece is the lasso's size", 110, piece.getWidth());
		// Point (50, 30) in the piece is page point (90, 150), which lies on the line.
		assertTrue("the stored piece holds the ink", inked(piece, 50, 30));

		stroke(canvas, lasso);
		// Item 0 clears the lassoed area: the ink at x 100 inside the lasso is gone, and the ink
		// at x 220 outside it stays.
		choose(R.array.scissors_dialog, 0);
		Bitmap page = canvas.getScreenshotBitmap(true);
		assertTrue(!inked(page, 100, 150) && inked(page, 220, 150));
	}

	@Test
	public void pocketTakesATextAndAPictureAndGivesThePictureToThePage() throws Exception {
		installCamera();
		open(journal(1));
		// The pocket is opened for a result; its activity is built from that intent, and its
		// result is fed back to the canvas by hand later.
		activity.findViewById(R.id.action_pocket).performClick();
		IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		InnerPocketActivity pocket = Robolectric.buildActivity(InnerPocketActivity.class, opened.intent).setup().get();
		Screens.settle();

		shadowOf(pocket).clickMenuItem(R.id.action_add_text);
		Screens.settle();
		AlertDialog typing = (AlertDialog) ShadowDialog.getLatestDialog();
		// Types into the first EditText of the dialog and confirms, which stores one text clip.
		find(typing.getWindow().getDecorView(), EditText.class).setText("Buy corks");
		typing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.settle();
		assertEquals("Buy corks;", clipTexts());

		shadowOf(pocket).clickMenuItem(R.id.action_add_image);
		// The camera picture becomes an image clip, listed on the pager's second page.
		takePicture(pocket, shadowOf(pocket).getNextStartedActivityForResult().intent, 100, 60);
		((ViewPager) pocket.findViewById(R.id.pager)).setCurrentItem(1);
		Screens.settle();
		GridView clips = (GridView) pocket.findViewById(R.id.grid_view);
		assertEquals(1, clips.getCount());
		// Picking the clip finishes the pocket with a result; passed to the canvas, that result
		// places the 100-px-wide red picture.
		clips.performItemClick(clips.getChildAt(0), 0, clips.getItemIdAtPosition(0));
		assertTrue(pocket.isFinishing());

		shadowOf(activity).receiveResult(opened.intent, shadowOf(pocket).getResultCode(), shadowOf(pocket).getResultIntent());
		Screens.settle();
		RectF m = imageMask(canvas);
		assertEquals(100, m.width(), 0);
		assertEquals(Color.RED, canvas.getScreenshotBitmap(true).getPixel((int) m.centerX(), (int) m.centerY()));
	}

	@Test
	public void aPictureFromAProviderWithNoFilePathStoresNoClip() throws Exception {
		installCamera();
		open(journal(1));
		activity.findViewById(R.id.action_pocket).performClick();
		InnerPocketActivity pocket = Robolectric.buildActivity(InnerPocketActivity.class,
				shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		Screens.settle();
		shadowOf(pocket).clickMenuItem(R.id.action_add_image);
		// A media store content URI that the stub provider does not map to a file must leave the
		// image clip table empty.
		shadowOf(pocket).receiveResult(shadowOf(pocket).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/7")));
		Screens.settle();
		try (Cursor c = resolver().query(Contract.Clip.Image.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
	}

	/**
	 * A depth-first search that returns the first view of the given type, starting with the root
	 * itself, or null if there is none.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}
}
