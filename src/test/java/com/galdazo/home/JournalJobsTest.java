/*
 * Drives each journal job on the home shelf end to end. Every test reaches the shelf from the
 * cover through start, then works the grid, the overflow menus, the edit form, dialogs, alarms and
 * the reminder service. It checks the results in the content provider and on disk. The fields home
 * and request carry the shelf and the last edit request between helpers, so done can hand a form's
 * result back to the shelf that asked for it. Activities are not started by the framework: started
 * pops the intent the shadow recorded, and the test builds the activity itself. Much of the work
 * runs on worker threads or behind a throttled loader, so helpers call settle after nearly every
 * action.
 */
package com.galdazo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galdazo.Screens;
import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.canvas.CanvasActivity;
import com.galdazo.cover.SplashActivity;
import com.galdazo.data.Contract;
import com.galdazo.home.edit.EditActivity;
import com.galdazo.notifications.ReminderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The journal jobs of the home shelf (create, edit, delete, duplicate, shortcut,
 * reminder, journal password, reorder), each from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalJobsTest {

	/**
	 * Resource qualifiers for a smallest width of 800dp on an 800 by 1280 dp screen.
	 */
	private static final String TABLET = "sw800dp-w800dp-h1280dp";

	/**
	 * Set by start. Every shelf helper reads it, so start must run before any of them.
	 */
	private HomeActivity home;
	/**
	 * The intent that opened the current edit form, kept so that done can return the form's result
	 * against it.
	 */
	private Intent request;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The helpers below query the provider through this resolver.
	 */
	private final ContentResolver cr = app.getContentResolver();

	@Test
	public void createOpensTheNewJournalOnItsCanvas() throws Exception {
		start();
		GridView grid = grid();
		// The add cell is the grid's last position, and clicking it opens the edit form for a new
		// journal.
		int adder = grid.getCount() - 1;
		grid.performItemClick(null, adder, grid.getItemIdAtPosition(adder));
		EditActivity edit = edit("Trip");
		done(edit);
		Cursor c = row("Trip");
		// The form's default category is stored as 1.
		assertEquals("the form's default category", 1, c.getInt(c.getColumnIndex("category")));
		long id = c.getLong(c.getColumnIndex("_id"));
		File dir = new File(c.getString(c.getColumnIndex("data")));
		// The new journal must get 20 template pages, and its first page's file must sit two
		// folders below the journal's data folder.
		assertEquals("template pages in the journal's folder", 20, count("journal = " + id));
		assertEquals(dir, new File(firstPage(id)).getParentFile().getParentFile());

		Intent canvas = started(home);
		assertEquals(CanvasActivity.class.getName(), canvas.getComponent().getClassName());
		// Done on a new journal starts the canvas with the journal's provider URI.
		assertEquals(ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id), canvas.getData());
		CanvasActivity a = Robolectric.buildActivity(CanvasActivity.class, canvas).setup().get();
		settle();
		// Reflection reads the canvas's mPageFile field to check that the first page is shown.
		assertEquals("the canvas shows the new journal's first page", firstPage(id), ReflectionHelpers.getField(a, "mPageFile"));
	}

	@Test
	public void doneWithCategoryAllSavesNothing() throws Exception {
		start();
		shadowOf(home).clickMenuItem(R.id.add_journal_action);
		EditActivity edit = edit("Nowhere");
		((Spinner) edit.findViewById(R.id.spinner_category)).setSelection(0);
		settle();
		doneButton(edit).performClick();
		settle();
		assertFalse("the form stays open", edit.isFinishing());
		assertEquals(0, cr.query(Contract.Journals.CONTENT_URI, null, "title = 'Nowhere'", null, null).getCount());
	}

	@Test
	public void editSavesAndTheShelfShowsIt() throws Exception {
		start();
		menu("Squared", R.id.edit_context_action);
		EditActivity edit = edit(null);
		// Edit opened from the overflow menu fills the title in from the row.
		assertEquals("the form is filled in", "Squared", ((TextView) edit.findViewById(R.id.edit_title)).getText().toString());
		((EditText) edit.findViewById(R.id.edit_title)).setText("Squared maths");
		done(edit);
		Cursor c = row("Squared maths");
		assertEquals(1, c.getInt(c.getColumnIndex("category")));
		// Fields left alone keep their stored values: category 1 and colour 7 for this journal.
		assertEquals(7, c.getInt(c.getColumnIndex("color")));
		assertTrue(titles().contains("Squared maths"));
		assertFalse(titles().contains("Squared"));
	}

	@Test
	public void colourAndPaperPickersSetTheirValues() throws Exception {
		start();
		menu("Squared", R.id.edit_context_action);
		EditActivity edit = edit(null);
		// Each block opens a picker dialog titled after the block. The third grid item is picked,
		// and the pick must close the dialog.
		for (int block : new int[] { R.id.block_color, R.id.block_paper }) {
			edit.findViewById(block).performClick();
			settle();
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(app.getString(block == R.id.block_color ? R.string.color : R.string.paper),
					((TextView) d.findViewById(android.R.id.title)).getText().toString());
			((GridView) d.findViewById(R.id.picker_grid)).getChildAt(2).findViewById(R.id.picker_dialog_item_color).performClick();
			settle();
			assertFalse(d.isShowing());
		}
		done(edit);
		Cursor c = row("Squared");
		// Picking the third item stores colour 1 and paper 3.
		assertEquals("green", 1, c.getInt(c.getColumnIndex("color")));
		assertEquals("ruled", 3, c.getInt(c.getColumnIndex("paper")));
	}

	@Test
	public void aRecreatedFormKeepsTheColourAndPaperPicked() throws Exception {
		start();
		shadowOf(home).clickMenuItem(R.id.add_journal_action);
		request = started(home);
		ActivityController<EditActivity> form = Robolectric.buildActivity(EditActivity.class, request).setup();
		settle();
		for (int block : new int[] { R.id.block_color, R.id.block_paper }) {
			form.get().findViewById(block).performClick();
			settle();
			((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_grid)).getChildAt(2).findViewById(R.id.picker_dialog_item_color).performClick();
			settle();
		}
		// recreate runs the form through a configuration change, and the picks made before it must
		// survive into the saved row.
		EditActivity edit = form.recreate().get();
		settle();
		((EditText) edit.findViewById(R.id.edit_title)).setText("Turned");
		done(edit);
		Cursor c = row("Turned");
		assertEquals("green", 1, c.getInt(c.getColumnIndex("color")));
		assertEquals("ruled", 3, c.getInt(c.getColumnIndex("paper")));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void editOnATabletKeepsTheCategory() throws Exception {
		start();
		// Each pair holds a title and the category number its row must still hold after Done.
		for (String[] j : new String[][] { { "Wine", "6" }, { "Travellers Journal", "9" } }) {
			menu(j[0], R.id.edit_context_action);
			EditActivity edit = edit(null);
			// For these journals, the category spinner is disabled.
			assertFalse("an unbought type keeps its category", edit.findViewById(R.id.spinner_category).isEnabled());
			done(edit);
			Cursor c = row(j[0]);
			assertEquals(j[0], Integer.parseInt(j[1]), c.getInt(c.getColumnIndex("category")));
		}
	}

	@Test
	@Config(qualifiers = TABLET)
	public void aNewJournalOfAnUnboughtTypeGoesToThePurchase() throws Exception {
		start();
		shadowOf(home).clickMenuItem(R.id.add_journal_action);
		EditActivity edit = edit("Cellar");
		Spinner category = (Spinner) edit.findViewById(R.id.spinner_category);
		for (int i = 0; i < category.getCount(); i++)
			if (app.getString(R.string.wine_category).equals(category.getItemAtPosition(i))) category.setSelection(i);
		settle();
		done(edit);
		// The row is saved with category 6, but the shelf starts nothing; instead, an alert
		// reporting a purchase error is shown.
		assertEquals(6, row("Cellar").getInt(row("Cellar").getColumnIndex("category")));
		assertNull("the journal stays shut", started(home));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing"));
	}

	@Test
	public void deleteRemovesTheJournalAndItsFolder() throws Exception {
		start();
		File dir = new File(data("Ruled"));
		assertTrue(dir.isDirectory());
		long id = id("Ruled");
		menu("Ruled", R.id.delete_context_action);
		// Right after the delete menu item, the journal row, its page rows, its folder and its
		// shelf cell must all be gone.
		assertFalse(rows("Ruled").moveToFirst());
		assertEquals(0, count("journal = " + id));
		assertFalse(dir.exists());
		assertFalse(titles().contains("Ruled"));
	}

	@Test
	public void duplicatePagesHoldTheOriginalsContent() throws Exception {
		start();
		long id = id("Plain");
		// A marker written into the original's first page lets the copy's first page be compared
		// with it byte for byte.
		Files.write(new File(firstPage(id)).toPath(), "the original's ink".getBytes("UTF-8"));
		menu("Plain", R.id.duplicate_context_action);
		long copy = id("Plain copy");
		assertTrue(titles().contains("Plain copy"));
		// The copy is titled with " copy" added and has as many pages as the original. Its first
		// page lies under its own data folder, and every page file it lists must exist.
		assertEquals(count("journal = " + id), count("journal = " + copy));
		File copied = new File(firstPage(copy));
		assertTrue(copied.getPath().startsWith(data("Plain copy")));
		assertEquals("the original's ink", new String(Files.readAllBytes(copied.toPath()), "UTF-8"));
		Cursor pages = cr.query(Contract.Pages.CONTENT_URI, null, "journal = " + copy, null, null);
		while (pages.moveToNext()) {
			assertTrue(pages.getString(pages.getColumnIndex("file")), new File(pages.getString(pages.getColumnIndex("file"))).isFile());
		}
	}

	@Test
	public void shortcutOpensTheJournalAskingTheAppPassword() throws Exception {
		start();
		long id = id("Weekly Planner");
		menu("Weekly Planner", R.id.shortcut_context_action);
		Intent install = null;
		// The last broadcast with the launcher's install action is kept. It carries the shortcut's
		// name and the intent that opens the journal's URI.
		for (Intent b : shadowOf(home).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(b.getAction())) install = b;
		}
		assertNotNull(install);
		assertEquals("Weekly Planner", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Uri.parse("galdazo://journal/" + id), shortcut.getData());
		assertEquals(app.getString(R.string.shorcut_created), ShadowToast.getTextOfLatestToast());
		assertOpensCanvas(shortcut);

		// Once an app password is saved, opening the canvas from the shortcut must show the
		// password dialog fragment.
		Galdazo.savePasswordAndHint("secret", "the usual");
		CanvasActivity a = Robolectric.buildActivity(CanvasActivity.class, shortcut).setup().get();
		settle();
		assertEquals(ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id), a.getIntent().getData());
		assertNotNull("the app password is asked", a.getSupportFragmentManager().findFragmentByTag("PasswordInputDialog"));
	}

	@Test
	public void theAppPasswordAskedOnTheCanvasSurvivesARecreate() throws Exception {
		start();
		Galdazo.savePasswordAndHint("secret", "the usual");
		// The FromShortCut extra set to true marks this open as a shortcut open.
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("galdazo://journal/" + id("Plain"))).putExtra("FromShortCut", true);
		ActivityController<CanvasActivity> canvas = Robolectric.buildActivity(CanvasActivity.class, open).setup();
		settle();
		// The password dialog fragment must still be there after the canvas is recreated.
		CanvasActivity a = canvas.recreate().get();
		settle();
		assertNotNull("the app password is still asked", a.getSupportFragmentManager().findFragmentByTag("PasswordInputDialog"));
	}

	@Test
	public void reminderNotifiesOpensSnoozesAndDismisses() throws Exception {
		start();
		long id = id("Storyboard");
		AlertDialog d = reminder("Storyboard");
		DatePicker date = (DatePicker) d.findViewById(R.id.date_picker);
		TimePicker time = (TimePicker) d.findViewById(R.id.time_picker);
		// Each page of the reminder dialog opens with its button and is accepted with the positive
		// button.
		d.findViewById(R.id.btn_date).performClick();
		date.updateDate(2031, Calendar.MARCH, 14);
		button(d, DialogInterface.BUTTON_POSITIVE);
		d.findViewById(R.id.btn_time).performClick();
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		button(d, DialogInterface.BUTTON_POSITIVE);
		// A page left with Cancel and opened again shows the value taken before.
		d.findViewById(R.id.btn_time).performClick();
		// The hour is changed and then cancelled. Opening the page again and accepting it keeps
		// 7:30.
		time.setCurrentHour(9);
		button(d, DialogInterface.BUTTON_NEGATIVE);
		d.findViewById(R.id.btn_time).performClick();
		button(d, DialogInterface.BUTTON_POSITIVE);
		d.findViewById(R.id.btn_date).performClick();
		// A later date is cancelled the same way, so the first one stays. The final positive press
		// sets the reminder.
		date.updateDate(2032, Calendar.MAY, 1);
		button(d, DialogInterface.BUTTON_NEGATIVE);
		d.findViewById(R.id.btn_date).performClick();
		button(d, DialogInterface.BUTTON_POSITIVE);
		button(d, DialogInterface.BUTTON_POSITIVE);
		settle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar when = Calendar.getInstance();
		when.setTimeInMillis(alarm.triggerAtTime);
		// Calendar.MONTH counts from zero, so March reads back as 2.
		assertEquals("2031-2-14 7:30", when.get(Calendar.YEAR) + "-" + when.get(Calendar.MONTH) + "-" + when.get(Calendar.DAY_OF_MONTH) + " " + when.get(Calendar.HOUR_OF_DAY) + ":" + when.get(Calendar.MINUTE));
		Notification n = fire(alarm, id);
		assertEquals("Storyboard", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification is titled with the journal's name and carries the text Default.
		assertEquals("Default", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The journal is locked before its notification is opened, so the canvas the notification
		// opens must ask for the journal password.
		lock(id, "pw3", "three");
		n.contentIntent.send();
		Intent open = started(home);
		assertOpensCanvas(open);
		CanvasActivity a = Robolectric.buildActivity(CanvasActivity.class, open).setup().get();
		settle();
		assertNotNull("the journal password is asked", a.getSupportFragmentManager().findFragmentByTag("PasswordInputDialog"));

		long before = System.currentTimeMillis();
		// Action 0 snoozes: the notification goes away, and a new alarm must fall 300000 ms, or
		// five minutes, after the press. The clock readings before and after the press bound that
		// time.
		run(n.actions[0].actionIntent);
		assertNull("snooze takes the notification away", notification(id));
		alarm = alarms.getNextScheduledAlarm();
		assertTrue("and brings it back five minutes later", alarm.triggerAtTime >= before + 300000L && alarm.triggerAtTime <= System.currentTimeMillis() + 300000L);
		n = fire(alarm, id);
		// Action 1 dismisses: the notification goes away and no alarm is left.
		run(n.actions[1].actionIntent);
		assertNull("dismiss takes it away", notification(id));
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void remindersOfTwoJournalsEachNotifyTheirOwn() throws Exception {
		start();
		button(reminder("Plain"), DialogInterface.BUTTON_POSITIVE);
		button(reminder("Ruled"), DialogInterface.BUTTON_POSITIVE);
		settle();
		List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<ShadowAlarmManager.ScheduledAlarm>(
				shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms());
		// Two journals give two alarms. Running both must post one notification for each journal,
		// found by that journal's id.
		assertEquals(2, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) run(alarm.operation);
		assertEquals("Plain", notification(id("Plain")).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ruled", notification(id("Ruled")).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void journalPasswordGuardsOpenEditAndDelete() throws Exception {
		start();
		long id = id("Plain");
		// lock writes the password and hint straight into the journal row.
		lock(id, "pw1", "one");

		GridView grid = grid();
		int pos = position("Plain");
		grid.performItemClick(null, pos, grid.getItemIdAtPosition(pos));
		AlertDialog d = passwordDialog("wrong");
		// A wrong password sets an error on the field, keeps the dialog open and starts nothing.
		assertNotNull("a wrong password shows an error", ((EditText) d.findViewById(R.id.input_password)).getError());
		assertTrue("and the dialog stays", d.isShowing());
		assertNull(started(home));
		// Forgot shows the hint stored with the password.
		d.findViewById(R.id.btn_forgot).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.tv_suggest_hint).getVisibility());
		assertEquals("one", ((TextView) d.findViewById(R.id.tv_suggest_hint)).getText().toString());
		passwordDialog("pw1");
		assertEquals(ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id), started(home).getData());

		menu("Plain", R.id.edit_context_action);
		// Edit waits for the password too. After the password is given, the form's intent carries
		// EXTRA_CORRECT_PASSWORD set to true.
		assertNull(started(home));
		passwordDialog("pw1");
		Intent edit = started(home);
		assertTrue("the form learns the password was given", edit.getBooleanExtra(EditActivity.EXTRA_CORRECT_PASSWORD, false));

		menu("Plain", R.id.delete_context_action);
		// Delete also waits: the row stays until the password is given.
		assertTrue(rows("Plain").moveToFirst());
		passwordDialog("pw1");
		assertFalse(rows("Plain").moveToFirst());
	}

	@Test
	public void clearPasswordRemovesIt() throws Exception {
		start();
		lock(id("Ruled"), "pw2", "two");
		menu("Ruled", R.id.edit_context_action);
		passwordDialog("pw2");
		EditActivity edit = edit(null);
		// The form shows the stored password, and clearing it before Done leaves the column empty.
		assertEquals("pw2", ((TextView) edit.findViewById(R.id.edit_password)).getText().toString());
		edit.findViewById(R.id.btn_clear_password).performClick();
		done(edit);
		assertTrue(TextUtils.isEmpty(row("Ruled").getString(row("Ruled").getColumnIndex("password"))));
	}

	@Test
	public void reorderOnAScrolledShelfKeepsTheDroppedPlace() throws Exception {
		// Twelve extra journals, with order_type 100 to 111, make the shelf long enough to scroll.
		for (int i = 0; i < 12; i++) {
			ContentValues v = new ContentValues();
			v.put("title", "Extra " + i);
			v.put("category", 2);
			v.put("order_type", 100 + i);
			cr.insert(Contract.Journals.CONTENT_URI, v);
		}
		start();
		GridView grid = grid();
		grid.setSelection(6);
		settle();
		int first = grid.getFirstVisiblePosition();
		assertTrue("the shelf is scrolled", first > 0);
		List<String> order = titles();
		// The third visible cell is dragged onto the first. A long click starts the drag, every
		// child gets the start and end events, and the target gets a location event and a drop.
		View from = grid.getChildAt(2);
		View to = grid.getChildAt(0);
		grid.getOnItemLongClickListener().onItemLongClick(grid, from, first + 2, grid.getItemIdAtPosition(first + 2));
		for (int i = 0; i < grid.getChildCount(); i++) grid.getChildAt(i).dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED));
		to.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_LOCATION));
		to.dispatchDragEvent(drag(DragEvent.ACTION_DROP));
		for (int i = 0; i < grid.getChildCount(); i++) grid.getChildAt(i).dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED));
		settle();
		// The expected order moves the dragged title from first + 2 to first. With first = 3, the
		// title at 5 moves to 3, and the titles at 3 and 4 shift to 4 and 5.
		order.add(first, order.remove(first + 2));
		assertEquals(order, titles());
	}

	// ---- the program's screens, driven as a user does ----

	/** The start: the cover's band dragged to the middle of its right edge opens the shelf. */
	private void start() {
		// The same gesture as Launch.dragBand: down at 80% of the width, ten moves 16 ms apart,
		// then up at 200 ms.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		View band = splash.findViewById(R.id.splash_view);
		float y = band.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		band.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, band.getWidth() * 0.8f, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Move i lands at width times (0.8 + 0.02 i), minus 1, so move 10 ends on the last
			// pixel, width - 1.
			band.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, band.getWidth() * (0.8f + 0.02f * i) - 1, y, 0));
		}
		band.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, band.getWidth() - 1, y, 0));
		// The shelf is built from the intent the cover started, so the drag must have opened it.
		home = Robolectric.buildActivity(HomeActivity.class, started(splash)).setup().get();
		settle();
	}

	/** Worker threads and the main looper run to rest, the clock past the shelf loader's throttle. */
	private static void settle() {
		Screens.settle();
		// One second of main-looper time passes between two settles, so delayed work runs, and the
		// second settle finishes anything it starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Screens.settle();
	}

	/** The activity the program started next, or null. */
	private static Intent started(Activity from) {
		// The for-result record is popped as well, so it does not linger after its intent has been
		// read.
		shadowOf(from).getNextStartedActivityForResult();
		return shadowOf(from).getNextStartedActivity();
	}

	private GridView grid() {
		// The shelf's grid is the HomeFragment's view, which takes the fragment's id.
		return (GridView) home.findViewById(R.id.HomeFragment);
	}

	private List<String> titles() {
		List<String> t = new ArrayList<String>();
		// Titles come from the adapter's cursor rather than the laid-out cells, so rows scrolled
		// out of view are included.
		Cursor c = ((JournalsAdapter) grid().getAdapter()).getCursor();
		for (int i = 0; c.moveToPosition(i); i++) t.add(c.getString(c.getColumnIndex("title")));
		return t;
	}

	private int position(String title) {
		return titles().indexOf(title);
	}

	/** The cover's overflow menu, then one of its items. */
	private void menu(String title, int item) {
		GridView grid = grid();
		// The row is scrolled into view first; its child index is its position minus the first
		// visible position.
		grid.setSelection(position(title));
		settle();
		grid.getChildAt(position(title) - grid.getFirstVisiblePosition()).findViewById(R.id.btn_contextual_overflow).performClick();
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		ListView items = popup.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// The popup item is matched by its menu id, not by its place in the list.
			if (((MenuItem) items.getItemAtPosition(i)).getItemId() == item) popup.performItemClick(i);
		}
		settle();
	}

	/** The edit form the shelf started, with title typed in when given. */
	private EditActivity edit(String title) {
		// The request is kept in the field so that done can return the result against it.
		request = started(home);
		assertEquals(EditActivity.class.getName(), request.getComponent().getClassName());
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, request).setup().get();
		settle();
		// A null title leaves the title the form filled in.
		if (title != null) ((EditText) edit.findViewById(R.id.edit_title)).setText(title);
		return edit;
	}

	private View doneButton(EditActivity edit) {
		// The Done control lives in the action bar's custom view.
		return edit.getSupportActionBar().getCustomView().findViewById(R.id.txt_edit_journal_done);
	}

	/** Done, and the form's result handed back to the shelf. */
	private void done(EditActivity edit) {
		doneButton(edit).performClick();
		settle();
		// Done must finish the form with RESULT_OK.
		assertTrue("Done closes the form", edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The form's result is handed to the shelf by hand, using the saved request.
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		settle();
	}

	/** The journal password dialog: the password typed, then OK. */
	private AlertDialog passwordDialog(String password) {
		settle();
		// The dialog is found by its fragment tag, so the shelf must already be showing it.
		AlertDialog d = (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PasswordInputDialog")).getDialog();
		((EditText) d.findViewById(R.id.input_password)).setText(password);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		return d;
	}

	/** The cover's Reminder: the dialog on its chooser page. */
	private AlertDialog reminder(String title) {
		menu(title, R.id.reminder_context_action);
		// The reminder dialog is found by its fragment tag, Reminders.
		return (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Reminders")).getDialog();
	}

	private static void button(AlertDialog d, int which) {
		d.getButton(which).performClick();
	}

	private void lock(long id, String password, String hint) {
		ContentValues v = new ContentValues();
		v.put("password", password);
		v.put("password_hint", hint);
		cr.update(ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id), v, null, null);
		settle();
	}

	private static DragEvent drag(int action) {
		// The drag event is at (10, 10) and carries no data; only the drop reports a result of
		// true.
		return DragEvent.obtain(action, 10, 10, 0, 0, 0, null, null, null, null, null, action == DragEvent.ACTION_DROP);
	}

	private void assertOpensCanvas(Intent intent) {
		// Checks that the intent resolves to the canvas through the package manager, without
		// starting it.
		assertEquals(CanvasActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
	}

	/** The alarm fired: the service it starts runs, and the journal's notification it posts. */
	private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm, long id) throws Exception {
		run(alarm.operation);
		Notification n = notification(id);
		assertNotNull(n);
		return n;
	}

	private void run(PendingIntent pi) throws Exception {
		// Sending the pending intent must start ReminderService, which is then built and run with
		// start id 1.
		pi.send();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ReminderService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(ReminderService.class, service).create().startCommand(0, 1);
	}

	private Notification notification(long id) {
		// Notifications are found by the journal id cast to an int.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) id);
	}

	private Cursor row(String title) {
		Cursor c = rows(title);
		// The row must exist; the title names the failure if it does not.
		assertTrue(title, c.moveToFirst());
		return c;
	}

	private Cursor rows(String title) {
		return cr.query(Contract.Journals.CONTENT_URI, null, "title = ?", new String[] { title }, null);
	}

	private String data(String title) {
		return row(title).getString(row(title).getColumnIndex("data"));
	}

	private long id(String title) {
		return row(title).getLong(row(title).getColumnIndex("_id"));
	}

	private int count(String selection) {
		return cr.query(Contract.Pages.CONTENT_URI, null, selection, null, null).getCount();
	}

	private String firstPage(long journal) {
		// The first page is the one at position 0 of subcategory 0.
		Cursor c = cr.query(Contract.Pages.CONTENT_URI, null, "journal = " + journal + " AND subcategory = 0 AND position = 0", null, null);
		assertTrue(c.moveToFirst());
		return c.getString(c.getColumnIndex("file"));
	}
}
