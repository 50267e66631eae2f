/*
 * Main tool strip of the canvas side panel; it hides the shared top bar. Every button uses one
 * listener that forwards the clicked view's id to the host, and the public constants give those
 * ids names the host can switch on. The fragment also acts as ArtToolsFragment.OnToolSelected,
 * keeping the tool button's top icon in line with the current tool. At view creation it reads the
 * stored "Current_Tool" from the activity's preferences and applies the stored journal category to
 * the journal button.
 */
package com.galdazo.canvas.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;
import com.galdazo.canvas.model.Tool;

public class MainToolsFragment extends BaseSideFragment<MainToolsFragment.OnMainToolSelected> implements ArtToolsFragment.OnToolSelected{
	
	@Override
	protected void setupTopBar(TabletControlFragment.TopBarController topbar) {
		topbar.hideBar();
	}
	
	/**
	 * One listener serves every button and forwards only the clicked view's id.
	 */
	private final View.OnClickListener fClickCallbacks = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mCallbacks.onMainToolAction(v.getId());
		}
	};
	
	public interface OnMainToolSelected {
		void onMainToolAction(int actionId);
	}
	
	/**
	 * Each constant equals a layout view id, so the value received in onMainToolAction can be
	 * compared with these directly.
	 */
	public static final int UNDO_ACTION = R.id.action_undo;
	public static final int REDO_ACTION = R.id.action_redo;
	public static final int COLOR_PICKER = R.id.action_picker;
	public static final int TOOL_SETTINGS_ACTION = R.id.action_brushsettings;
	public static final int POCKET_ACTION = R.id.action_pocket;
	public static final int IMPORT_ACTION = R.id.action_import;
	public static final int TOOL_CHOICE_ACTION = R.id.menu_action_tools;
	public static final int CHANGE_PAGE = R.id.action_change_page;
	public static final int DELETE_ACTION = R.id.action_delete;
	public static final int WINE_JOURNAL_ACTION = R.id.action_wine_journal;
	public static final int CLEAR_ACTION = R.id.action_clear_canvas;

	/**
	 * Starts at 0, which lies outside 6 to 9, so the journal button stays hidden until a journal
	 * category is set.
	 */
	public int m_JournalCategory;

	private TextView m_btnWine;
	/**
	 * Tool-menu button whose top icon mirrors the current tool; it stays null until onCreateView.
	 */
	private TextView mArtTool;

	/**
	 * Before onCreateView has found the button (e.g. restored under a side panel) only the
	 * category is kept; onCreateView applies it. Categories 6 to 9 show the journal button with
	 * their own label and icon. Any other value hides it and leaves the text as it was.
	 */
	public void setJournalCategory(int nCategory){
		m_JournalCategory = nCategory;

		if (m_btnWine != null) {
			// Visibility is decided first for every category; the branches below only change the
			// text and the icon.
			if(m_JournalCategory == 6 || m_JournalCategory == 8 || m_JournalCategory == 7 || m_JournalCategory == 9)
				m_btnWine.setVisibility(View.VISIBLE);
			else
				m_btnWine.setVisibility(View.GONE);

			if(m_JournalCategory == 8){
				m_btnWine.setText("Beer Journal");
				// The icon goes in the top slot (second argument), above the label.
				m_btnWine.setCompoundDrawablesWithIntrinsicBounds(
										null, 
										getResources().getDrawable(R.drawable.ico_menu_custom_beer), 
										null,null);
			}else if(m_JournalCategory == 7){
				m_btnWine.setText("Recipe Journal");
				m_btnWine.setCompoundDrawablesWithIntrinsicBounds(
										null, 
										getResources().getDrawable(R.drawable.ico_menu_custom_receipe), 
										null,null);
			}else if(m_JournalCategory == 9){
				m_btnWine.setText("Traveller Journal");
				m_btnWine.setCompoundDrawablesWithIntrinsicBounds(
										null, 
										getResources().getDrawable(R.drawable.ico_menu_custom_traveller), 
										null,null);
			}
			else if(m_JournalCategory == 6){
				m_btnWine.setText("Wine Journal");
				m_btnWine.setCompoundDrawablesWithIntrinsicBounds(
										null, 
										getResources().getDrawable(R.drawable.ico_menu_custom_wine), 
										null,null);
			}
		}
	}


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.main_tools_fragment_layout, container, false);
		
		mArtTool = (TextView) v.findViewById(R.id.menu_action_tools);
		mArtTool.setOnClickListener(fClickCallbacks);
		v.findViewById(R.id.action_brushsettings).setOnClickListener(fClickCallbacks);
		v.findViewById(R.id.action_undo).setOnClickListener(fClickCallbacks);
		v.findViewById(R.id.action_redo).setOnClickListener(fClickCallbacks);
		v.findViewById(R.id.action_picker).setOnClickListener(fClickCallbacks);
		v.findViewById(R.id.action_pocket).setOnClickListener(fClickCallbacks);
		v.findViewById(R.id.action_import).setOnClickListener(fClickCallbacks);
		
		v.findViewById(R.id.action_change_page).setOnClickListener(fClickCallbacks);
		v.findViewById(R.id.action_delete).setOnClickListener(fClickCallbacks);
		v.findViewById(R.id.action_clear_canvas).setOnClickListener(fClickCallbacks);
		m_btnWine = (TextView)v.findViewById(R.id.action_wine_journal);
		m_btnWine.setOnClickListener(fClickCallbacks);
		// Applies any category set before the view existed; with the default 0 the button is
		// hidden.
		setJournalCategory(m_JournalCategory);

		// getPreferences reads the activity's own private preferences; if no "Current_Tool" was
		// stored, Tool.PEN is used.
		SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
		final Tool tool = Tool.byId(getActivity(), sharedPreferences.getInt("Current_Tool", Tool.PEN));
		// Runs after mArtTool is assigned, so the stored tool's icon appears as soon as the view
		// is built.
		onToolSelected(tool);
		
		return v;
	}

	@Override
	public void onToolSelected(Tool t) {

		// The pen icon is also the fallback for any tool id that the switch does not list.
		int res = R.drawable.ico_menu_custom_pen;
		// t must not be null, since its id is read directly.
		switch(t.id)
		{
			case Tool.BRUSH:
			{
				res = R.drawable.ico_menu_custom_brush;
				break;
			}
			case Tool.ERASER:
			{
				res = R.drawable.ico_menu_custom_eraser;
				break;
			}
			case Tool.HIGHLIGHTER:
			{
				res = R.drawable.ico_menu_custom_highlighter;
				break;
			}
			case Tool.PEN:
			{
				res = R.drawable.ico_menu_custom_pen;
				break;
			}
			case Tool.PENCIL:
			{
				res = R.drawable.ico_menu_custom_pencil;
				break;
			}
			case Tool.SCISSORS:
			{
				res = R.drawable.ico_menu_custom_scissor;
				break;
			}
			case Tool.TEXT:
			{
				res = R.drawable.ico_menu_custom_text;
				break;
			}
		}

		// A call that arrives before onCreateView only skips the icon change; the icon is set from
		// preferences once the view exists.
		if(mArtTool != null)
			mArtTool.setCompoundDrawablesWithIntrinsicBounds(0, res, 0, 0);
	}
}
