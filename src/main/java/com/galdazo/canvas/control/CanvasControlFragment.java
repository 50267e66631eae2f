/*
 * Abstract base for the canvas control fragment that a host activity finds by id and hands an
 * OnActionListener to. The static findAndSetupListener looks the fragment up, stores the listener
 * and gives it the canvas drawer. Subclasses override the empty hooks and must implement
 * onToolSelected.
 */
package com.galdazo.canvas.control;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.galdazo.android.R;
import com.galdazo.canvas.brushsettings.OnSettingsChangedListener;
import com.galdazo.canvas.colorpicker.OnColorChangedListener;
import com.galdazo.canvas.model.Tool;
import com.galdazo.canvas.model.ToolSettings;
import com.galdazo.common.BaseActivity;
import com.galdazo.common.BaseFragment;

public abstract class CanvasControlFragment extends BaseFragment {
	
	/**
	 * Host-side callbacks; extending ToolsAdapter.OnToolSelected means the same listener also
	 * receives tool picks.
	 */
	public interface OnActionListener extends ToolsAdapter.OnToolSelected {
		void addSticker(int resId);
		void addQuickPage();
		void share();
		void sync();
		void onChangePage(int newPage);
		void deletePage();
		void deletePage(int page);
		void importMedia(Intent intent, Uri saveUri);
		void onToolSettingsSelected();
		void onUndoRedoAction(final boolean redo);
		void onColorPickerSelected();
		void onOpenPocket();
		void onHomeSelected();
		void onPocketItemPicked(long pocketId);
		void updateBookmark(boolean bookmark);
		
		long getCurrentJournalId();
		int getCurrentPage();
		void clearCanvas();

        void setPreview();
        public void onShowJournalPages(boolean bShow);
        public void onNewWineTypeSelected(int nType);

        public void onCreateShortcut();
	}
	
	/**
	 * Requires the activity to hold a CanvasControlFragment under R.id.CanvasControlFragment and a
	 * DrawerLayout under R.id.canvas_drawer, or the cast or the listener call fails. The listener
	 * is set before setupNavDrawer, so a subclass's drawer setup can already use mGlobalListener.
	 */
	public static CanvasControlFragment findAndSetupListener(BaseActivity activity, OnActionListener listener, int layoutId) {
		final CanvasControlFragment f = (CanvasControlFragment) 
		activity.getFragmentById(R.id.CanvasControlFragment);
		
		f.setOnActionListener(listener);
		
		final View v = activity.findViewById(R.id.canvas_drawer);
		
		f.setupNavDrawer((DrawerLayout) v);
		
		return f;
	}
	
	protected void setupNavDrawer(DrawerLayout drawer) {}

	protected OnActionListener mGlobalListener;

	public void setJournalCategory(int nCategory){

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tells the framework that this fragment adds options-menu items, so its menu callbacks
		// are invoked.
		setHasOptionsMenu(true);
	}
	
	public void setOnActionListener(OnActionListener listener) {
		mGlobalListener = listener;
	}
	
	public void onPostActivityCreated(Bundle savedInstanceState) {
	
	}
	
	/**
	 * Both defaults do nothing and return false; subclasses may override them.
	 */
	public boolean handleColorPicker(final int color, OnColorChangedListener fCallbacks) {return false;}
	public boolean handleBrushSettings(final ToolSettings settings, final int currentTool, OnSettingsChangedListener fCallbacks) {return false;}
	public abstract void onToolSelected(Tool t);
}
