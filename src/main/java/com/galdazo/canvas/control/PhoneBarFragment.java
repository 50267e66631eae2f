/*
 * Builds the phone layout's canvas controls: a custom top action bar with a tool spinner, a bottom
 * bar of undo, redo, pocket, page and overflow buttons, and a popup list for the overflow. Clicks
 * from every one of these views go through one inner Callbacks object, which forwards them to
 * mGlobalListener and ignores them while that listener is null. When a tool is chosen, a bitmask
 * of hidden menu items is rebuilt and the options menu is invalidated, so onPrepareOptionsMenu
 * shows or hides the picker and brush settings entries. The bitmask is stored in the saved state,
 * so it outlasts a configuration change.
 */
package com.galdazo.canvas.control;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ListPopupWindow;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.canvas.model.Tool;

public class PhoneBarFragment extends CanvasControlFragment {

	/**
	 * Bundle key under which mDisabledItems is saved and restored.
	 */
	private static final String DISABLED_ITEMS = "DISABLED_ITEMS";

	/**
	 * Bit flags OR-ed into mDisabledItems; they must stay distinct powers of two so
	 * onPrepareOptionsMenu can test each one on its own with a mask.
	 */
	private final static int PICKER_DISABLED = 1;
	private final static int SETTINGS_DISABLED = 2;

	private ToolsAdapter mToolsAdapter;
	private ListPopupWindow mListPopup;
	
	/**
	 * Bitmask of hidden menu items: 0 shows both, 1 hides the picker, 2 hides brush settings, 3
	 * hides both.
	 */
	private int mDisabledItems;
	/**
	 * One shared listener object serves the bottom buttons, the overflow button, the popup rows
	 * and the tools adapter.
	 */
	private final Callbacks fCallbacks = new Callbacks();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start has nothing hidden; after recreation the mask saved in onSaveInstanceState
		// is read back.
		if (savedInstanceState == null) {
			mDisabledItems = 0;
		} else {
			mDisabledItems = savedInstanceState.getInt(DISABLED_ITEMS);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v =  inflater.inflate(R.layout.ab_bottom_custom, container, false);

		ActionBar ab = getSupportActionBar();
		// The spinner lives in the action bar's custom view, not in v, so the action bar has to be
		// set up before the adapter can bind to it.
		Spinner tools = setupActionBar(ab);
		mToolsAdapter = new ToolsAdapter(getActivity(), fCallbacks, tools);

		setupBottomBar(v);
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(DISABLED_ITEMS, mDisabledItems);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Example: after a tool with settings but no color, the mask is 1, so pickerDisabled is
		// true and settingsDisabled is false.
		boolean pickerDisabled = (mDisabledItems & PICKER_DISABLED) != 0;
		boolean settingsDisabled = (mDisabledItems & SETTINGS_DISABLED) != 0;

		menu.findItem(R.id.action_picker).setVisible(!pickerDisabled);
		menu.findItem(R.id.action_brushsettings).setVisible(!settingsDisabled);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With no listener attached, nothing is handled here and the superclass decides.
		if (mGlobalListener == null) {
			return super.onOptionsItemSelected(item);
		} else {
			
			int id = item.getItemId();
			
			switch(id) {
			// Home breaks out of the switch and so reports the item as handled by returning true
			// below.
			case android.R.id.home:
				mGlobalListener.onHomeSelected();
				break;
				
			case R.id.action_picker:
				mGlobalListener.onColorPickerSelected();
				return true;
				
			// The listener is told, but the result is then the superclass's return value, because
			// control falls into the default case.
			case R.id.action_brushsettings:
				mGlobalListener.onToolSettingsSelected();
				/* Falls through */
			default:
				return super.onOptionsItemSelected(item);
			}
				
			return true;
		}
	}

	/**
	 * Entry point for spinner selections arriving through Callbacks; they are dropped while no
	 * listener is attached.
	 */
	private void toolSelected(Tool tool) {
		if (mGlobalListener != null) {
			mGlobalListener.onToolSelected(tool);
		}
	}
	
	private Spinner setupActionBar(ActionBar ab) {
		// The custom view must be set before getCustomView is called below; DISPLAY_SHOW_CUSTOM
		// makes it visible next to the home icon.
		ab.setCustomView(R.layout.ab_custom_top_canvas);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME );
		ab.setDisplayHomeAsUpEnabled(true);

		Spinner spinner = (Spinner) ab.getCustomView().findViewById(R.id.menu_action_tools);
		return spinner;
	}

	private void setupBottomBar(View v) {
		v.findViewById(R.id.action_undo).setOnClickListener(fCallbacks);
		v.findViewById(R.id.action_redo).setOnClickListener(fCallbacks);
		v.findViewById(R.id.action_pocket).setOnClickListener(fCallbacks);
		v.findViewById(R.id.action_change_page).setOnClickListener(fCallbacks);
		
		View overflow = v.findViewById(R.id.action_overflow);
 
		Context context = getActivity();
		
		// The overflow menu is a modal ListPopupWindow anchored to the overflow button; it is
		// built once here and only shown on click.
		mListPopup = new ListPopupWindow(context);
		mListPopup.setAdapter(new OverflowAdapter(context, mListPopup));
	
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Popup width is half the screen width in pixels, e.g. 540 on a 1080-pixel-wide display.
		int pix = dm.widthPixels;
		mListPopup.setContentWidth(pix/2);
		mListPopup.setModal(true);
		mListPopup.setAnchorView(overflow);
		mListPopup.setListSelector(getResources().getDrawable(R.drawable.selectable_background_light));
		mListPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_dropdown_panel));
		
		mListPopup.setOnItemClickListener(fCallbacks);
		
		overflow.setOnClickListener(fCallbacks);
	}
	
	private class Callbacks implements View.OnClickListener, 
	AdapterView.OnItemClickListener, ToolsAdapter.OnToolSelected {

	 
		@Override
		public void onClick(View v) {
			// Clicks are ignored while no listener is attached; ids that no case matches are
			// ignored too.
			if (mGlobalListener == null) return;
			
			int id = v.getId();
			
			switch(id) {
			case R.id.action_undo:
				mGlobalListener.onUndoRedoAction(false);
				break;
				
			case R.id.action_redo:
				mGlobalListener.onUndoRedoAction(true);
				break;
				
			case R.id.action_pocket:
				mGlobalListener.onOpenPocket();
				break;
				
			case R.id.action_change_page:
				// The pages view is always opened with true.
				mGlobalListener.onShowJournalPages(true);
				break;
				
			case R.id.action_overflow:
				showOverflow();
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup is closed first, so it disappears even when no listener is attached.
			mListPopup.dismiss();
			
			if (mGlobalListener == null) return;
			
			// id is the resource id that OverflowAdapter.getItemId reads from overflow_action_ids,
			// not the row position, so rows can be reordered in resources without touching this
			// switch.
			switch((int)id) {
			case R.id.action_delete:
				mGlobalListener.deletePage();
				break;
			
			case R.id.action_clear_canvas:
				mGlobalListener.clearCanvas();
				break;
				
			case R.id.action_import:
				// Import is requested with both arguments null.
				mGlobalListener.importMedia(null, null);
				break;
				
			case R.id.action_sync:
				mGlobalListener.sync();
				break;
				
			case R.id.action_set_preview:
				mGlobalListener.setPreview();
				break;
				
			case R.id.action_share:
				mGlobalListener.share();
				break;
				
			case R.id.action_shortcut:
				mGlobalListener.onCreateShortcut();
				break;
			}
			
		}

		@Override
		public void onToolSelected(Tool tool) {
			PhoneBarFragment.this.toolSelected(tool);
		}
	}

	private void showOverflow() {	
		mListPopup.show();
	}
	
	@Override
	public void onToolSelected(Tool tool) {
		// Rebuilds the mask from scratch, so flags from the previous tool never linger; a tool
		// with neither color nor settings gives 1 | 2 = 3.
		int colDis = tool.hasColor() ? 0 : PICKER_DISABLED;
		int setDis = tool.hasSettings() ? 0 : SETTINGS_DISABLED;

		mDisabledItems = colDis | setDis;

		// Invalidating the menu makes the framework call onPrepareOptionsMenu again, which applies
		// the new mask.
		getSupportActivity().supportInvalidateOptionsMenu();
	}
	
	/**
	 * Loads three parallel resource arrays (titles, icons, action ids) that are indexed by the
	 * same position.
	 */
	private static class OverflowAdapter extends BaseAdapter {
		private String[] mTitles;
		private Drawable[] mIcons;
		private int[] mIds;
		
		private LayoutInflater mInflater;
		 
		OverflowAdapter(Context context, ListPopupWindow popupWindow) {
			mInflater = LayoutInflater.from(context);
			Resources res = context.getResources();
			
			mTitles = res.getStringArray(R.array.overflow_list);
			
			TypedArray typed = res.obtainTypedArray(R.array.overflow_icons);
			mIcons = new Drawable[typed.length()];
			for (int i = 0; i < mIcons.length; i++) {
				// Drawables are copied out of the TypedArray before recycle, which makes the
				// TypedArray unusable afterwards.
				mIcons[i] = typed.getDrawable(i);
			}
			typed.recycle();
			
			typed = res.obtainTypedArray(R.array.overflow_action_ids);
			mIds = new int[typed.length()];
			for (int i = 0; i < mIds.length; i++) {
				// An entry that is not a resource reference yields -1, which matches no case in
				// Callbacks.onItemClick.
				mIds[i] = typed.getResourceId(i, -1);
			}
			typed.recycle();
		}
		
		@Override
		public int getCount() {
			// The count comes from the titles alone, so the icon and id arrays need at least as
			// many entries, or getView and getItemId go out of bounds.
			return mTitles.length;
		}

		@Override
		public String getItem(int position) {
			return mTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return mIds[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the view lookups are done once per new row and cached in its tag,
			// then reused for every position bound to it.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.overflow_row_layout, parent, false);
				
				ViewHolder h = new ViewHolder();
				
				h.title = (TextView) convertView.findViewById(R.id.tv_tools_row_text);
				h.icon = (ImageView) convertView.findViewById(R.id.iv_tools_row_thumbnail);
				
				convertView.setTag(h);
			} 
			
			ViewHolder h = (ViewHolder) convertView.getTag();
			h.title.setText(mTitles[position]);
			h.icon.setImageDrawable(mIcons[position]);
			
			return convertView;
		}
		
		private static class ViewHolder {
			private TextView title;
			private ImageView icon;
		}

	}
}
