/*
 * Shows a panel of seven drawing-tool buttons and reports the chosen tool to the host.
 * onCreateView wires every button to one shared click listener. The listener maps the clicked
 * view's id to a Tool through Tool.byId and passes it to the callback inherited from
 * BaseSideFragment.
 */
package com.galdazo.canvas.control;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;
import com.galdazo.canvas.model.Tool;

public class ArtToolsFragment extends BaseSideFragment<ArtToolsFragment.OnToolSelected> {
	
	@Override
	protected void setupTopBar(TabletControlFragment.TopBarController topbar) {
		// Gives the shared top bar this panel's title and icon.
		topbar.showBar(R.string.art_tools, R.drawable.ico_menu_custom_toolsettings);
	}
	
	private View.OnClickListener fClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The view id alone picks the tool, so each button registered in onCreateView needs a
			// matching case in the switch below.
			final int id = v.getId();
			Tool t = null;
			
			final Context c = getActivity();
			
			// Tool ids: 0 text, 1 brush, 2 pen, 3 highlighter, 4 pencil, 5 eraser, 6 scissors
			switch(id) {
			case R.id.menu_tool_text:
				t = Tool.byId(getActivity(), Tool.TEXT);
				break;
			case R.id.menu_tool_brush:
				t = Tool.byId(c, Tool.BRUSH);
				break;
			case R.id.menu_tool_pen:
				t = Tool.byId(c, Tool.PEN);
				break;
			case R.id.menu_tool_highlighter:
				t = Tool.byId(c, Tool.HIGHLIGHTER);
				break;
			case R.id.menu_tool_pencil:
				t = Tool.byId(c, Tool.PENCIL);
				break;
			case R.id.menu_tool_eraser:
				t = Tool.byId(c, Tool.ERASER);
				break;
			case R.id.menu_tool_scissors:
				t = Tool.byId(c, Tool.SCISSORS);
				break;
			}
			
			// Reached when the id matched no case or Tool.byId returned null; failing here keeps a
			// null tool from reaching the host.
			if(t == null)
				throw new AssertionError("Unhandled case");
			
			mCallbacks.onToolSelected(t);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View v = inflater.inflate(R.layout.art_tools_layout, container, false);
		
		// All seven buttons share one listener, and it branches on id, so the order of
		// registration does not matter.
		v.findViewById(R.id.menu_tool_text).setOnClickListener(fClickListener);
		v.findViewById(R.id.menu_tool_brush).setOnClickListener(fClickListener);
		v.findViewById(R.id.menu_tool_pen).setOnClickListener(fClickListener);
		v.findViewById(R.id.menu_tool_pencil).setOnClickListener(fClickListener);
		v.findViewById(R.id.menu_tool_highlighter).setOnClickListener(fClickListener);
		v.findViewById(R.id.menu_tool_eraser).setOnClickListener(fClickListener);
		v.findViewById(R.id.menu_tool_scissors).setOnClickListener(fClickListener);
		
		return v;
	}

	public interface OnToolSelected {
		void onToolSelected(Tool t);
	}
}
