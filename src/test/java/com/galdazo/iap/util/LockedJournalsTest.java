/*
 * Launches the home screen from the cover in a tablet configuration and drives its journal grid by
 * adapter position. The first test compares each paid slot's thumbnail pixel by pixel with its buy
 * drawable, then taps it and expects an error dialog and no started activity. The second test
 * swaps HomeActivity's private billing field, by reflection, for one that reports every purchase
 * as done, then taps one paid slot twice. The cover and tap helpers turn a position into a child
 * index, so every position used must be on screen in this layout.
 */
package com.galdazo.iap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.galdazo.Screens;
import com.galdazo.android.R;
import com.galdazo.canvas.CanvasActivity;
import com.galdazo.cover.Launch;
import com.galdazo.data.Contract;
import com.galdazo.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/**
 * The tablet's journal types that must be bought (Wine, Recipe, Beer, Travellers, shelf positions
 * 5-8): buy covers, and a tap that goes to the purchase flow. The billing stand-in answers unpaid;
 * a test helper in this package answers paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class LockedJournalsTest {

	/**
	 * Index i pairs with grid position 5 + i, so Wine is at 5 and Travellers at 8.
	 */
	private static final int[] BUY_COVERS = {R.drawable.btn_notebook_wall_buywine, R.drawable.recipe_journal_buy_wall,
			R.drawable.beer_journal_buy_wall, R.drawable.travellers_journal_buy_wall};

	@Test
	public void unpaidTypesShowBuyCoversAndStayShut() {
		HomeActivity home = Launch.open(Launch.cover());
		GridView grid = Launch.grid(home);
		for (int i = 0; i < 4; i++) {
			// Bitmap.sameAs compares pixels, so this passes even when the view holds a different
			// drawable object decoded from the same resource.
			assertTrue("buy cover " + i, sameImage(home, BUY_COVERS[i], cover(grid, 5 + i)));
			tap(grid, 5 + i);
			AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(error.isShowing());
			assertTrue(shadowOf(error).getMessage().toString().startsWith("Error: Error purchasing"));
			error.dismiss();
			// getNextStartedActivity takes the queued intent off the queue, so null means this tap
			// started nothing.
			assertNull("journal " + (5 + i) + " stays shut", shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void anOwnedTypeOpens() throws Exception {
		HomeActivity home = Launch.open(Launch.cover());
		// The helper is replaced after launch but before the first tap, so every purchase in this
		// test goes through PaidHelper.
		Field helper = HomeActivity.class.getDeclaredField("mHelper");
		helper.setAccessible(true);
		helper.set(home, new PaidHelper(home));
		GridView grid = Launch.grid(home);

		// Position 7 is the third paid type; the first tap only completes the purchase, and the
		// test expects that tap to start nothing.
		tap(grid, 7);
		assertNull(shadowOf(home).getNextStartedActivity());
		tap(grid, 7);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(CanvasActivity.class.getName(), open.getComponent().getClassName());
		// The opened journal is named by the grid's row id at position 7, appended to the journals
		// content URI.
		assertEquals(ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, grid.getItemIdAtPosition(7)), open.getData());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Billing that answers every purchase as paid. */
	private static class PaidHelper extends IabHelper {
		PaidHelper(Activity a) {
			super(a, "");
		}

		@Override
		public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
			// Calls the listener directly with a Purchase built from the requested sku and extra
			// data, so no purchase activity is ever started.
			listener.onIabPurchaseFinished(new IabResult(0, "Purchased"), new Purchase(sku, extraData));
		}
	}

	private static ImageView cover(GridView grid, int position) {
		// Subtracting the first visible position turns an adapter position into a child index; for
		// a position scrolled off screen getChildAt returns null.
		return (ImageView) grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.notebook_thumb);
	}

	private static boolean sameImage(Activity a, int res, ImageView view) {
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Both drawables are cast to BitmapDrawable, so a thumbnail of any other drawable type
		// throws ClassCastException.
		return shown.sameAs(((BitmapDrawable) a.getResources().getDrawable(res)).getBitmap());
	}

	private static void tap(GridView grid, int position) {
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
		// Settling lets the work posted by the click run before the caller asserts.
		Screens.settle();
	}
}
