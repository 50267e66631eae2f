/*
 * Hosts the tablet tool panel, where a child fragment manager swaps side panels into one
 * container. The main tools sit at the root, and each sub-panel (art tools, brush settings, color
 * picker, pages, pocket, import chooser, journal) is pushed onto the back stack. Taps and picks
 * from those panels reach the inner Callbacks object, which forwards them to mGlobalListener and
 * often pops back to the main tools. A back-stack listener re-applies mCurTool to the main tools
 * on every change, so the highlighted tool stays in step. TopBarController drives the header
 * strip, and ActionBarToggle wraps the optional nav drawer.
 */
package com.galdazo.canvas.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;
import com.galdazo.canvas.brushsettings.BrushSettigsSideFragment;
import com.galdazo.canvas.brushsettings.OnSettingsChangedListener;
import com.galdazo.canvas.colorpicker.ColorPickerSideFragment;
import com.galdazo.canvas.colorpicker.OnColorChangedListener;
import com.galdazo.canvas.model.Tool;
import com.galdazo.canvas.model.ToolSettings;
import com.galdazo.canvas.paging.PagingSideFragment;
import com.galdazo.canvas.pocket.PocketFragment;
import com.galdazo.canvas.pocket.SidePocketFragment;
import com.galdazo.common.Controller;

public class TabletControlFragment extends CanvasControlFragment
		implements Controller<TabletControlFragment.Callbacks>,
		BaseSideFragment.OnSetTitle {
	/**
	 * Used as a prefix for every fragment tag below, so each tag is distinct within the child
	 * manager.
	 */
	private static final String TAG = TabletControlFragment.class
			.getSimpleName();
	/**
	 * Container id that every panel replaces into, so only one panel shows at a time.
	 */
	private static final int HOST = R.id.tools_host;
	private static final String MAIN_TOOLS_TAG = TAG + ".main_tools_tag";
	private static final String ART_TOOLS_TAG = TAG + ".art_tools_tag";
	private static final String COLOR_PICKER_TAG = TAG + ".color_picker_tag";
	private static final String BRUSH_SETTINGS_TAG = TAG
			+ ".brush_settings_tag";
	private static final String IMPORT_CHOOSER_TAG = TAG
			+ ".import_chooser_tag";
	private static final String SIDE_POCKET = TAG + ".side_pocket_tag";
	private static final String PAGING_FRAGMENT = TAG
			+ ".side_paging_fragment";
	private static final String WINEJOURNAL_FRAGMENT = TAG
			+ ".side_wine_fragment";

	private FragmentManager mManager;
	/**
	 * One instance for the fragment's lifetime, handed to child panels through getCallbacks.
	 */
	private final Callbacks fCallbacks = new Callbacks();

	/**
	 * Last tool picked in the art tools panel, re-applied to the main tools after each back-stack
	 * change.
	 */
	private Tool mCurTool;

	private MainToolsFragment mMainToolsFragment;
	private ArtToolsFragment mArtToolsFragment;

	private ActionBarToggle mDrawer;
	private TopBarController mTopBarController;

	/**
	 * Journal category from setJournalCategory; it picks which panel gotoWineJournal opens and is
	 * 0 until set.
	 */
	private int mCategory;

	public TabletControlFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes, so fields such as mCurTool survive
		// while the view is rebuilt; onCreateView takes the restored main tools again.
		super.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.tools_fragment_layout, container,
				false);
		// Consumes every touch on the panel background so it does not pass to views behind the
		// panel.
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The child manager keeps the panels' back stack inside this fragment rather than the
		// activity's.
		mManager = getChildFragmentManager();
		mManager.addOnBackStackChangedListener(getListener());

		// Built per view because it holds references into this inflated layout.
		mTopBarController = new TopBarController(v, mManager);

		// Main tools are committed only on a first creation; after a restore the child manager
		// already brings the earlier panels back.
		if (savedInstanceState == null) {
			gotoMainTools();
		}

		if (savedInstanceState != null) {
			// The child manager brought back the main tools; the field follows the restored one.
			mMainToolsFragment = (MainToolsFragment) mManager.findFragmentByTag(MAIN_TOOLS_TAG);
			// getInt yields 0 when the key is absent, so Tool.byId then receives 0.
			int nId = savedInstanceState.getInt("CURRENT_TOOL");
			mCurTool = Tool.byId(getActivity(), nId);
		}
		return v;
	}

	/**
	 * Runs after every push or pop; when both the main tools and a current tool exist it re-marks
	 * that tool, e.g. after onToolSelected pops the art tools.
	 */
	private FragmentManager.OnBackStackChangedListener getListener() {
		FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {

				if (mMainToolsFragment != null && mCurTool != null) {
					mMainToolsFragment.onToolSelected(mCurTool);
				}
			}
		};

		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle sees each item first, and when it handles one nothing else runs.
		if (mDrawer != null && mDrawer.onOptionsItemSelected(item)) {
			return true;
		}
		// Without a global listener all items go to the superclass; with one, the five known ids
		// are forwarded and consumed, and others fall to the superclass.
		if (mGlobalListener == null) {
			return super.onOptionsItemSelected(item);
		} else {
			switch (item.getItemId()) {

			case android.R.id.home:
				mGlobalListener.onHomeSelected();
				break;
			case R.id.action_shortcut:
				mGlobalListener.onCreateShortcut();
				break;
			case R.id.action_sync:
				mGlobalListener.sync();
				break;
			case R.id.action_share:
				mGlobalListener.share();
				break;
			case R.id.action_add_page:
				mGlobalListener.addQuickPage();
				break;

			default:
				return super.onOptionsItemSelected(item);
			}
		}
		return true;
	}

	/**
	 * Registers itself as the drawer listener and locks the drawer closed, so swipes cannot open
	 * it; each open or close rebuilds the options menu.
	 */
	private class ActionBarToggle extends ActionBarDrawerToggle {

		final DrawerLayout view;

		private void closeDrawer() {
			view.closeDrawer(Gravity.LEFT);
		}

		@SuppressWarnings("unused")
		private void showDrawer() {
			view.openDrawer(Gravity.LEFT);
		}

		public ActionBarToggle(DrawerLayout drawerLayout) {
			super(getSupportActivity(), drawerLayout,
					R.drawable.ico_menu_navdraw_gold, R.string.drawer_open,
					R.string.drawer_close);
			view = drawerLayout;
			view.setDrawerListener(this);
			// Locked closed blocks swipe gestures only; openDrawer in showDrawer still opens it.
			view.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			super.onDrawerClosed(drawerView);
			getSupportActivity().supportInvalidateOptionsMenu();
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			getSupportActivity().supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Implements every child panel's listener in one object. Picks that finish a panel's job pop
	 * the back stack and close any drawer, while page and bookmark events leave the panel open.
	 */
	class Callbacks implements MainToolsFragment.OnMainToolSelected,
			ArtToolsFragment.OnToolSelected,
			ImportChooserFragment.OnImportImage,
			PocketFragment.PocketItemListener,
			PagingSideFragment.OnPageSelected,
			WineJournalFragment.OnWineJournalChange,
			ReceiptJournalFragment.OnWineJournalChange,
			WellnessJournalFragment.OnWineJournalChange,
			IAPReceiptJournalFragment.OnWineJournalChange,
			BeerJournalFragment.OnWineJournalChange,
			TravellingJournalFragment.OnWineJournalChange {

		/**
		 * popBackStack is only scheduled, so mCurTool is already set when the back-stack listener
		 * runs and highlights the new tool.
		 */
		@Override
		public void onToolSelected(Tool tool) {
			mGlobalListener.onToolSelected(tool);
			mManager.popBackStack();
			mCurTool = tool;
		}

		@Override
		public void onMainToolAction(int action) {
			switch (action) {
			case R.id.action_delete:
				mGlobalListener.deletePage();
				break;
			case R.id.action_clear_canvas:
				mGlobalListener.clearCanvas();
				break;
			case R.id.action_import:
				gotoImportChooser();
				break;
			case R.id.action_undo:
				mGlobalListener.onUndoRedoAction(false);

				break;
			case R.id.action_redo:
				mGlobalListener.onUndoRedoAction(true);
				break;
			case R.id.action_pocket:
				gotoPocket();
				break;
			case R.id.action_change_page:
				gotoPages();
				break;

			case R.id.menu_action_tools:
				gotoArtTools();
				break;
			case R.id.action_brushsettings:
				mGlobalListener.onToolSettingsSelected();
				break;
			case R.id.action_picker:
				mGlobalListener.onColorPickerSelected();
				break;
			case R.id.action_wine_journal:
				gotoWineJournal();
				break;

			default:
				break;
			}
		}

		/**
		 * The media is handed over first, then the chooser panel is popped and any drawer closed.
		 */
		@Override
		public void onImport(Intent intent, Uri picked) {
			mGlobalListener.importMedia(intent, picked);
			mManager.popBackStack();
			if (mDrawer != null) {
				mDrawer.closeDrawer();
			}
		}

		@Override
		public void onPocketItemPicked(long picked_id) {
			// Unlike onImport, the panel is popped and the drawer closed before the listener hears
			// of the pick.
			mManager.popBackStack();
			if (mDrawer != null) {
				mDrawer.closeDrawer();
			}
			mGlobalListener.onPocketItemPicked(picked_id);

		}

		@Override
		public void onPageSelected(int page) {
			// Page selection and deletion forward the page index without popping, so the paging
			// panel stays shown.
			mGlobalListener.onChangePage(page);

		}

		@Override
		public void onPageDeleted(int page) {
			mGlobalListener.deletePage(page);
		}

		@Override
		public void stickerAdd(int nStickerID) {

			mManager.popBackStack();
			if (mDrawer != null) {
				mDrawer.closeDrawer();
			}
			mGlobalListener.addSticker(nStickerID);

		}

		@Override
		public void winePageSelected(int nPageType) {
			mManager.popBackStack();
			if (mDrawer != null) {
				mDrawer.closeDrawer();
			}
			mGlobalListener.onNewWineTypeSelected(nPageType);

		}

		@Override
		public void onAddPage() {

			mGlobalListener.addQuickPage();

		}

		@Override
		public void onBookmarkUpdated(boolean bookmark) {
			mGlobalListener.updateBookmark(bookmark);
		}

	}

	@Override
	protected void setupNavDrawer(DrawerLayout drawer) {

		if (drawer != null) {
			mDrawer = new ActionBarToggle(drawer);

		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		}
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * mMainToolsFragment must already exist, which holds once onCreateView has run.
	 */
	public void setJournalCategory(int nCategory) {
		mCategory = nCategory;
		mMainToolsFragment.setJournalCategory(nCategory);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/* Restore state */
		SharedPreferences sharedPreferences = getActivity().getPreferences(
				Context.MODE_PRIVATE);
		// Reports the tool saved under "Current_Tool" in the activity's preferences, or Tool.PEN
		// when absent; mCurTool is not changed here.
		mGlobalListener
				.onToolSelected(Tool.byId(
						getActivity(),
						sharedPreferences.getInt("Current_Tool", Tool.PEN)));

	}

	@Override
	public void onPostActivityCreated(Bundle savedInstanceState) {
		super.onPostActivityCreated(savedInstanceState);

		// Syncs the drawer indicator once the activity is set up, so it matches the drawer's
		// current state.
		if (mDrawer != null) {
			mDrawer.syncState();

		}
	}

	@Override
	public void onToolSelected(Tool tool) {
		if (mMainToolsFragment != null) {
			mMainToolsFragment.onToolSelected(tool);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawer != null) {
			mDrawer.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean handleColorPicker(int color,
			OnColorChangedListener callbacks) {
		gotoColorPicker(color, false, callbacks);
		return true;
	}

	@Override
	public boolean handleBrushSettings(ToolSettings settings, int tool,
			OnSettingsChangedListener callbacks) {
		gotoBrushSettings(settings, tool, callbacks);
		return true;
	}

	private void gotoBrushSettings(ToolSettings settings, int tool,
			OnSettingsChangedListener callbacks) {

		BrushSettigsSideFragment bsf = BrushSettigsSideFragment.instantiate(
				settings, tool);

		bsf.setOnSettingsChangedListener(callbacks);

		gotoSubTools(bsf, BRUSH_SETTINGS_TAG);
	}

	private void gotoColorPicker(int color, boolean alpha,
			OnColorChangedListener callback) {

		ColorPickerSideFragment pickerSideFragment = ColorPickerSideFragment
				.instance(color);

		pickerSideFragment.setOnColorChangedListener(callback);
		gotoSubTools(pickerSideFragment, COLOR_PICKER_TAG);

	}

	/**
	 * Each push has a null back-stack name, and each popBackStack undoes exactly one push, e.g.
	 * two stacked panels need two pops to reach the main tools.
	 */
	private void gotoSubTools(Fragment f, final String tag) {

		mManager.beginTransaction().replace(HOST, f, tag)
				.addToBackStack(null).commit();
	}

	/**
	 * Committed without a back-stack entry, so the main tools are the root that pops return to; an
	 * existing instance is reused.
	 */
	private void gotoMainTools() {
		if (mMainToolsFragment == null) {
			mMainToolsFragment = new MainToolsFragment();
		}

		mManager.beginTransaction()
				.replace(HOST, mMainToolsFragment, MAIN_TOOLS_TAG).commit();
	}

	private void gotoArtTools() {

		// A fresh art tools panel is made on each visit.
		mArtToolsFragment = new ArtToolsFragment();
		gotoSubTools(mArtToolsFragment, ART_TOOLS_TAG);
	}

	@Override
	public Callbacks getCallbacks() {
		return fCallbacks;
	}

	@Override
	public TopBarController getTopBar() {
		return mTopBarController;
	}

	private void gotoPages() {
		// The selected page is added to the arguments bundle that create returned, so it must be
		// non-null.
		PagingSideFragment psf = PagingSideFragment.create(mGlobalListener
				.getCurrentJournalId());

		psf.getArguments().putInt("SELECTED_PAGE",
				mGlobalListener.getCurrentPage());
		gotoSubTools(psf, PAGING_FRAGMENT);
	}

	// Opens the side journal fragment matching the current journal category
	private void gotoWineJournal() {

		// Only categories 6, 7, 8 and 9 open a panel, all under one tag; any other value leaves
		// the current panel shown.
		if (mCategory == 6) {
			gotoSubTools(
					new WineJournalFragment(),
					WINEJOURNAL_FRAGMENT);

		} else if (mCategory == 7) {
			gotoSubTools(
					new IAPReceiptJournalFragment(),
					WINEJOURNAL_FRAGMENT);

		} else if (mCategory == 8) {
			gotoSubTools(
					new BeerJournalFragment(),
					WINEJOURNAL_FRAGMENT);

		} else if (mCategory == 9) {

			gotoSubTools(
					new TravellingJournalFragment(),
					WINEJOURNAL_FRAGMENT);
		}
	}

	private void gotoPocket() {
		gotoSubTools(new SidePocketFragment(), SIDE_POCKET);
	}

	private void gotoImportChooser() {
		gotoSubTools(new ImportChooserFragment(), IMPORT_CHOOSER_TAG);
	}

	/**
	 * Tapping the strip pops one panel. Each of the two image buttons stays hidden until given a
	 * non-zero id, which is kept as its tag and handed to that button's listener on click.
	 */
	public static class TopBarController implements View.OnClickListener {

		private View view;
		private TextView tv;
		private ImageButton btn1, btn2;
		private FragmentManager manager;

		TopBarController(View v, FragmentManager manager) {
			view = v.findViewById(R.id.tools_top_bar);
			tv = (TextView) v.findViewById(R.id.btn_custom_back);
			btn1 = (ImageButton) v.findViewById(R.id.menu_top_bar_1);
			btn2 = (ImageButton) v.findViewById(R.id.menu_top_bar_2);

			// Both buttons start hidden; setFirstMenuItem and setSecondMenuItem reveal them.
			btn1.setVisibility(View.INVISIBLE);
			btn2.setVisibility(View.INVISIBLE);
			view.setOnClickListener(this);
			this.manager = manager;
		}

		/**
		 * Hiding the bar also clears both buttons and their listeners.
		 */
		public void hideBar() {
			view.setVisibility(View.INVISIBLE);
			clearMenu();
		}

		private void clearMenu() {
			setFirstMenuItem(0, 0, null);
			setSecondMenuItem(0, 0, null);

		}

		public void showBar(int resId) {
			tv.setText(resId);
			view.setVisibility(View.VISIBLE);
		}

		public void showBar(String text) {
			tv.setText(text);
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClick(View v) {
			// The bar and both buttons share this listener; a button's tag holds the Integer id
			// stored by setFirstMenuItem or setSecondMenuItem.
			switch (v.getId()) {
			case R.id.tools_top_bar:
				manager.popBackStack();
				break;

			case R.id.menu_top_bar_2:
				mBtn2Listener.onTopBarMenuItemClicked((Integer) v.getTag());
				break;

			case R.id.menu_top_bar_1:
				mBtn1Listener.onTopBarMenuItemClicked((Integer) v.getTag());
				break;

			default:
				break;
			}

		}

		public void showBar(int titleRes, int icoRes) {
			tv.setText(titleRes);
			view.setVisibility(View.VISIBLE);
		}

		public interface OnTopBarMenuItemListener {
			public void onTopBarMenuItemClicked(int itemId);
		}

		private OnTopBarMenuItemListener mBtn1Listener, mBtn2Listener;

		public void setFirstMenuItem(int iconRes, int id,
				OnTopBarMenuItemListener listener) {

			// An id of 0 removes the button whatever the icon, e.g. (0, 0, null) from clearMenu
			// hides it; any other id shows the icon and stores the listener.
			if (id == 0) {
				btn1.setOnClickListener(null);
				btn1.setVisibility(View.INVISIBLE);
				btn1.setTag(null);
				btn1.setOnClickListener(null);
				btn1.setImageBitmap(null);
				mBtn1Listener = null;
			} else {
				btn1.setImageResource(iconRes);
				btn1.setTag(id);
				btn1.setOnClickListener(this);
				btn1.setVisibility(View.VISIBLE);
				mBtn1Listener = listener;
			}

		}

		public void setSecondMenuItem(int iconRes, int id,
				OnTopBarMenuItemListener listener) {
			// Same rule as the first button: an id of 0 hides and clears it, any other id shows
			// it.
			if (id == 0) {
				btn2.setOnClickListener(null);
				btn2.setVisibility(View.INVISIBLE);
				btn2.setTag(null);
				btn2.setOnClickListener(null);
				btn2.setImageBitmap(null);
				mBtn2Listener = null;

			} else {
				btn2.setImageResource(iconRes);
				btn2.setTag(id);
				btn2.setOnClickListener(this);
				btn2.setVisibility(View.VISIBLE);
				mBtn2Listener = listener;
			}

		}

	}

}
