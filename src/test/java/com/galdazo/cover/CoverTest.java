/*
 * Covers first launch and the app lock, starting at the launcher's SplashActivity and reaching
 * HomeActivity through the Launch helpers. First-launch tests compare the journals in the
 * provider, in order_type order, with the expected titles and template page counts, and check that
 * a second launch adds nothing. The lock test sets a password with a hint, fails and recovers
 * through the hint dialog with a reset, unlocks, and then clears the lock. Activities are built
 * from the intents the previous activity recorded, and results are fed back by hand with
 * receiveResult.
 */
package com.galdazo.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galdazo.Screens;
import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.auth.LockActivity;
import com.galdazo.data.Contract;
import com.galdazo.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** First launch (phone and tablet) and the app lock, from the launcher activity on. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {

	/**
	 * Titles a phone shelf shows after first launch, in order_type order.
	 */
	private static final List<String> PHONE = Arrays.asList("Plain", "Squared", "Ruled", "Weekly Planner", "Storyboard");

	@Test
	public void firstLaunchInsertsTheJournalsOnce() {
		// Each of the five phone journals gets 20 template pages.
		firstLaunch(PHONE, 20, 20, 20, 20, 20);
	}

	@Test
	@Config(qualifiers = "sw800dp-w800dp-h1280dp")
	public void firstLaunchOnATabletAddsTheJournalTypes() {
		List<String> titles = new ArrayList<String>(PHONE);
		titles.addAll(Arrays.asList("Wine", "Recipe Journal", "Beer Journal", "Travellers Journal"));
		// The four extra tablet journals have 45, 51, 43 and 70 pages, in that shelf order.
		firstLaunch(titles, 20, 20, 20, 20, 20, 45, 51, 43, 70);
	}

	private void firstLaunch(List<String> titles, int... pages) {
		SplashActivity cover = Launch.cover();
		// With no lock set, the unlock mask is hidden.
		assertEquals(View.GONE, cover.findViewById(R.id.unlock_mask).getVisibility());
		assertEquals(Arrays.toString(pages), Arrays.toString(pagesByJournal(cover, titles)));
		assertEquals(titles, Launch.shelf(Launch.open(cover)));

		SplashActivity second = Launch.cover();
		// The second launch must find the same counts, which shows the journals are not inserted
		// again.
		assertEquals(Arrays.toString(pages), Arrays.toString(pagesByJournal(second, titles)));
		Launch.dragBand(second);
		assertEquals(HomeActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theBandSpringsBackFromACancelledDragAndOneAboveTheCover() {
		SplashActivity cover = Launch.cover();
		View v = cover.findViewById(R.id.splash_view);
		float x = v.getWidth() * 0.8f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A drag taken over by a parent ends in a cancel.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, x + 20, y, 0));
		// The cancel ends the drag without an UP, and the 2-second idle lets the band settle.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_CANCEL, x + 20, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A finger slides onto the band above the cover.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 48, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The finger goes down near the left edge, then moves to y = -20, above the view, and
		// lifts there.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 64, MotionEvent.ACTION_MOVE, x, -20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, x + 20, -20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 96, MotionEvent.ACTION_UP, x + 20, -20, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After both gestures, a normal band drag still starts HomeActivity.
		Launch.dragBand(cover);
		assertEquals(HomeActivity.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
	}

	/** Template pages of each journal, in shelf order; fails unless the journals are exactly these. */
	private static int[] pagesByJournal(Activity a, List<String> titles) {
		ContentResolver cr = a.getContentResolver();
		// Rows are sorted by order_type, so cursor position i matches titles[i] and pages[i].
		Cursor j = cr.query(Contract.Journals.CONTENT_URI, null, null, null, "order_type");
		int[] pages = new int[j.getCount()];
		List<String> found = new ArrayList<String>();
		while (j.moveToNext()) {
			found.add(j.getString(j.getColumnIndex("title")));
			Cursor p = cr.query(Contract.Pages.CONTENT_URI, null, "journal = " + j.getLong(j.getColumnIndex("_id")), null, null);
			pages[j.getPosition()] = p.getCount();
			p.moveToFirst();
			// Only the first page's file is checked to exist on disk.
			assertTrue("page file", new File(p.getString(p.getColumnIndex("file"))).isFile());
			p.close();
		}
		j.close();
		// Titles are compared only after the loop, so a wrong journal still reports counts for the
		// rest first.
		assertEquals(titles, found);
		return pages;
	}

	@Test
	public void appLock() {
		HomeActivity home = Launch.open(Launch.cover());
		LockActivity lock = lockFromMenu(home);
		EditText password = (EditText) lock.findViewById(R.id.input_password);
		EditText hint = (EditText) lock.findViewById(R.id.input_hint);
		password.setText("tulip");
		done(lock);
		// A password without a hint is refused: the hint field shows "required" and the activity
		// stays open.
		assertEquals(lock.getString(R.string.required), String.valueOf(hint.getError()));
		assertFalse(lock.isFinishing());
		hint.setText("a flower");
		done(lock);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

		SplashActivity cover = Launch.cover();
		assertEquals(View.VISIBLE, cover.findViewById(R.id.unlock_mask).getVisibility());
		Launch.dragBand(cover);
		// While locked, a band drag starts nothing; the password has to be entered.
		assertNull("the band does not open a locked cover", shadowOf(cover).getNextStartedActivity());
		EditText input = (EditText) cover.findViewById(R.id.input_password);

		cover.findViewById(R.id.btn_enter).performClick();
		// An empty password shows a toast instead of a dialog.
		assertEquals(cover.getString(R.string.missing_password), ShadowToast.getTextOfLatestToast());

		input.setText("rose");
		cover.findViewById(R.id.btn_enter).performClick();
		Screens.settle();
		AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cover.getString(R.string.incorrect_password), shadowOf(wrong).getTitle().toString());
		wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		// Dismissing the wrong-password dialog leaves the cover in place.
		assertNull(shadowOf(cover).getNextStartedActivity());

		cover.findViewById(R.id.btn_forgot).performClick();
		Screens.settle();
		AlertDialog forgot = ShadowAlertDialog.getLatestAlertDialog();
		// The forgot dialog shows the stored hint, and typing that hint back opens LockActivity in
		// reset mode.
		assertEquals("a flower", shadowOf(forgot).getMessage().toString());
		((EditText) forgot.findViewById(R.id.input_hint)).setText("a flower");
		forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.settle();
		Intent reset = shadowOf(cover).getNextStartedActivity();
		assertEquals(LockActivity.class.getName(), reset.getComponent().getClassName());
		assertTrue(reset.getBooleanExtra(LockActivity.RESET, false));
		LockActivity resetLock = Robolectric.buildActivity(LockActivity.class, reset).setup().get();
		((EditText) resetLock.findViewById(R.id.input_password)).setText("daisy");
		done(resetLock);
		// The reset result goes back to the cover, which then moves on to HomeActivity.
		shadowOf(cover).receiveResult(reset, shadowOf(resetLock).getResultCode(), null);
		assertEquals(HomeActivity.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());

		SplashActivity again = Launch.cover();
		((EditText) again.findViewById(R.id.input_password)).setText("daisy");
		again.findViewById(R.id.btn_enter).performClick();
		// The new password unlocks: the cover finishes and starts HomeActivity.
		assertTrue(again.isFinishing());
		home = Launch.home(shadowOf(again).getNextStartedActivity());

		lock = lockFromMenu(home);
		((EditText) lock.findViewById(R.id.input_password)).setText("");
		((EditText) lock.findViewById(R.id.input_hint)).setText("");
		// An empty password and an empty hint turn the lock off, so the next cover shows no mask.
		done(lock);
		assertFalse(Galdazo.isLocked());
		assertEquals(View.GONE, Launch.cover().findViewById(R.id.unlock_mask).getVisibility());
	}

	private static LockActivity lockFromMenu(HomeActivity home) {
		// The menu click records a started intent, which must target LockActivity.
		shadowOf(home).clickMenuItem(R.id.action_lock);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(LockActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
	}

	private static void done(LockActivity lock) {
		// The done button lives in the action bar's custom view, not in the activity layout, so it
		// is found there.
		lock.getSupportActionBar().getCustomView().findViewById(R.id.x_ad_actionbar_done).performClick();
	}
}
