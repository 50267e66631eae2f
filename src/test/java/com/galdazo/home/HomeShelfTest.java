/*
 * Starts the program at the cover, opens the home shelf through Launch, and drives the shelf's UI
 * from there. Category picks click the category fragment's list and then call Launch.finishWork,
 * so the provider work is done before the shelf titles are read. Tests marked with the TABLET
 * qualifiers check a layout without a drawer and an about screen shown as a dialog. The other
 * tests run on the default configuration. Menu items are clicked through the activity's shadow,
 * and each started activity is read back from it and built by the test.
 */
package com.galdazo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdazo.Screens;
import com.galdazo.about.AboutActivity;
import com.galdazo.android.R;
import com.galdazo.cover.Launch;
import com.galdazo.help.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The home shelf's categories and views, help, about and the store, reached from the cover. */
@RunWith(RobolectricTestRunner.class)
public class HomeShelfTest {

	/**
	 * Resource qualifiers for a smallest width of 800dp on an 800 by 1280 dp screen.
	 */
	private static final String TABLET = "sw800dp-w800dp-h1280dp";

	@Test
	public void drawerCategoriesFilterTheShelf() {
		HomeActivity home = Launch.open(Launch.cover());
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.nav_drawer);
		// The drawer is opened and settled first, so the category list is laid out before a row is
		// clicked.
		drawer.openDrawer(Gravity.LEFT);
		Screens.settle();
		// Row 2 of the category list must leave only the planner on the shelf and close the
		// drawer. Row 0 must bring back all five starting journals, in order.
		pickCategory(home, 2);
		assertEquals(Arrays.asList("Weekly Planner"), Launch.shelf(home));
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		pickCategory(home, 0);
		assertEquals(Arrays.asList("Plain", "Squared", "Ruled", "Weekly Planner", "Storyboard"), Launch.shelf(home));
	}

	@Test
	@Config(qualifiers = TABLET)
	public void sideListCategoriesMapToJournalTypes() {
		HomeActivity home = Launch.open(Launch.cover());
		// With the tablet qualifiers there is no drawer, yet the category fragment's list is still
		// there to click.
		assertNull(home.findViewById(R.id.nav_drawer));
		pickCategory(home, 7);
		assertEquals(Arrays.asList("Travellers Journal"), Launch.shelf(home));
		pickCategory(home, 1);
		assertEquals(Arrays.asList("Plain", "Squared", "Ruled"), Launch.shelf(home));
	}

	private static void pickCategory(HomeActivity home, int position) {
		ListView list = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.HomeCategoryFragment).getView();
		// The position serves as both the clicked row and its id. getChildAt needs that row to be
		// laid out, so the position must be on screen.
		list.performItemClick(list.getChildAt(position), position, position);
		Launch.finishWork();
	}

	@Test
	public void menuSwitchesListGridAndPreview() {
		HomeActivity home = Launch.open(Launch.cover());
		GridView grid = Launch.grid(home);
		// The expected preview cover width is 108 dp scaled by the screen's density; for example,
		// 216 pixels at density 2.
		int coverWidth = (int) (108 * home.getResources().getDisplayMetrics().density);

		shadowOf(home).clickMenuItem(R.id.action_list);
		Screens.settle();
		View cell = grid.getChildAt(0);
		assertEquals(1, grid.getNumColumns());
		// List mode shows one column, and its rows have no notebook background view.
		assertNull("a list row", cell.findViewById(R.id.notebook_bkg));

		shadowOf(home).clickMenuItem(R.id.preview);
		Screens.settle();
		cell = grid.getChildAt(0);
		// Preview mode shows three columns, and each thumbnail's minimum width matches the cover
		// width worked out above.
		assertEquals(3, grid.getNumColumns());
		assertEquals(coverWidth, cell.findViewById(R.id.notebook_thumb).getMinimumWidth());

		shadowOf(home).clickMenuItem(R.id.action_grid);
		Screens.settle();
		assertEquals(3, grid.getNumColumns());
		assertTrue(grid.getChildAt(0).findViewById(R.id.notebook_bkg) != null);
		// Back in grid mode, cells have the background view again, and the adapter gives
		// DISPLAY_GRID as the view type of the first cell.
		assertEquals(HomeFragment.DISPLAY_GRID, grid.getAdapter().getItemViewType(0));
	}

	@Test
	public void eachPositionHoldsItsOwnJournal() {
		HomeActivity home = Launch.open(Launch.cover());
		GridView grid = Launch.grid(home);
		List<String> titles = Launch.shelf(home);
		for (int i = 0; i < titles.size(); i++) {
			// The cursor behind each grid position must carry the same title the cell shows.
			Cursor c = (Cursor) grid.getItemAtPosition(i);
			assertEquals(titles.get(i), c.getString(c.getColumnIndex("title")));
		}
		// Drag info with one field at -1 is no drag: each position shows its own row.
		((JournalsAdapter) grid.getAdapter()).SetDragInfo(-1, 2);
		assertEquals(titles, Launch.shelf(home));
	}

	@Test
	public void helpStepsBackAndClosesOnTheLastPage() {
		HomeActivity home = Launch.open(Launch.cover());
		shadowOf(home).clickMenuItem(R.id.help);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.help_pager);
		// The help pager has four pages.
		assertEquals(4, pager.getAdapter().getCount());

		pager.setCurrentItem(3);
		Screens.settle();
		// With the pager on the last page, tapping page 2's image does not close help, and Back
		// then steps the pager to page 2 without finishing.
		page(pager, 2).performClick();
		help.onBackPressed();
		assertEquals(2, pager.getCurrentItem());
		assertFalse(help.isFinishing());

		pager.setCurrentItem(3);
		Screens.settle();
		// Tapping the image on the last page finishes help.
		page(pager, 3).performClick();
		assertTrue(help.isFinishing());
	}

	private static View page(ViewPager pager, int position) {
		// instantiateItem returns the fragment for that position, whose view holds the page image.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView().findViewById(R.id.image_page);
	}

	@Test
	public void aboutIsAnActivityOnAPhone() {
		HomeActivity home = Launch.open(Launch.cover());
		shadowOf(home).clickMenuItem(R.id.about);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		// The about title must read exactly as given here.
		assertEquals("Galdazo v1.0", ((TextView) about.findViewById(R.id.about_title)).getText().toString());
	}

	@Test
	@Config(qualifiers = TABLET)
	public void aboutIsADialogOnATablet() {
		HomeActivity home = Launch.open(Launch.cover());
		shadowOf(home).clickMenuItem(R.id.about);
		Screens.settle();
		// On a tablet, no activity is started; the about screen is a dialog fragment found by its
		// tag, and it must be showing.
		assertNull(shadowOf(home).getNextStartedActivity());
		DialogFragment about = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("about_galdazo");
		assertTrue(about.getDialog().isShowing());
		assertEquals("Galdazo v1.0", ((TextView) about.getDialog().findViewById(R.id.about_title)).getText().toString());
	}

	@Test
	public void storeLoadsThePageAndOpensItOutside() {
		HomeActivity home = Launch.open(Launch.cover());
		shadowOf(home).clickMenuItem(R.id.store);
		Screens.settle();
		DialogFragment store = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(OnlineStoreDialogFragment.TAG);
		String url = home.getString(R.string.online_store_url);
		// The store's web view must have loaded the store URL from the string resources.
		assertEquals(url, shadowOf((WebView) store.getView().findViewById(R.id.store_web_view)).getLastLoadedUrl());

		store.getView().findViewById(R.id.btn_store_web).performClick();
		// The outside button must fire an ACTION_VIEW intent carrying that same URL.
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(url, web.getDataString());

		store.getView().findViewById(R.id.btn_store_dismiss).performClick();
		Screens.settle();
		// Dismiss must remove the dialog fragment from the manager.
		assertNull(home.getSupportFragmentManager().findFragmentByTag(OnlineStoreDialogFragment.TAG));
	}
}
