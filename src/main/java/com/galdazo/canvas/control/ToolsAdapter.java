/*
 * Fills a spinner with tools: the closed spinner shows the current tool's icon under a fixed
 * title, and the drop-down lists each tool's name and icon and marks the selected row. The adapter
 * installs itself as the spinner's adapter and item listener, so a selection becomes a Tool from
 * Tool.defaults passed to OnToolSelected. Titles, prompt icons and drop-down icons are read from
 * three resource arrays by position, so each needs at least getCount() entries in the order of
 * Tool.defaults.
 */
package com.galdazo.canvas.control;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.canvas.model.Tool;

class ToolsAdapter extends BaseAdapter implements SpinnerAdapter,
		AdapterView.OnItemSelectedListener {

	public interface OnToolSelected {
		void onToolSelected(Tool tool);
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private String[] mToolsTitles;
	private Drawable[] mToolsIcons;
	private Drawable[] mDropDownIcons;
	private Spinner mOwningSpinner;
	private OnToolSelected mListener;

	private Tool mTools[];
	private int mSelectedPosition;

	<T extends Context & OnToolSelected> ToolsAdapter(T owner,
			Spinner spinner) {
		this(owner, (OnToolSelected) owner, spinner);
	}

	ToolsAdapter(Context context, OnToolSelected listener, Spinner owningSpinner) {
		mContext = context;
		mListener = listener;
		mOwningSpinner = owningSpinner;
		mInflater = LayoutInflater.from(context);
		Resources res = context.getResources();

		mToolsTitles = res.getStringArray(R.array.tools_list);
		// Each TypedArray is copied into Drawables and recycled before the next one is obtained.
		TypedArray typedArray = res.obtainTypedArray(R.array.tools_icons);
		mToolsIcons = new Drawable[typedArray.length()];

		for (int i = 0; i < typedArray.length(); i++) {
			mToolsIcons[i] = typedArray.getDrawable(i);
		}
		typedArray.recycle();
		typedArray = res.obtainTypedArray(R.array.drop_down_tools_icons);
		mDropDownIcons = new Drawable[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			mDropDownIcons[i] = typedArray.getDrawable(i);
		}

		typedArray.recycle();
		// The selection starts at the third row (position 2) and is pushed to the spinner once the
		// adapter is set.
		mSelectedPosition = 2;

		mOwningSpinner.setOnItemSelectedListener(this);
		mOwningSpinner.setAdapter(this);
		mOwningSpinner.setSelection(mSelectedPosition);

		mTools = Tool.defaults(context);
		
		// Construction fails when Tool.defaults returns null.
		if(mTools == null){
			throw new NullPointerException("Ex");
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public int getCount() {
		// The count comes from the titles, and the same positions index both icon arrays and
		// Tool.defaults.
		return mToolsTitles.length;
	}

	@Override
	public Tool getItem(int position) {
		// Tool.defaults is called anew on each lookup and indexed by position.
		return Tool.defaults(mContext)[position];
	}

	@Override
	public long getItemId(int position) {
		// Each row's id is its tool's id, which hasStableIds relies on.
		return getItem(position).id;
	}

	private static class DrodownViewHolder {
		ImageView toolIcon;
		TextView toolName;
	}

	private static class PromptViewHolder {
		ImageView mIvToolIcon;
		TextView mTvTitle;
		TextView mTvSubtitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PromptViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ab_custom_title_layout,
					parent, false);
			holder = new PromptViewHolder();
			holder.mTvTitle = (TextView) convertView
					.findViewById(R.id.tv_ab_custom_title);
			holder.mTvSubtitle = (TextView) convertView
					.findViewById(R.id.tv_ab_custom_subtitle);
			holder.mIvToolIcon = (ImageView) convertView
					.findViewById(R.id.iv_ab_current_tool);
			convertView.setTag(holder);
		} else {
			holder = (PromptViewHolder) convertView.getTag();
		}

		// The prompt shows only the icon for the position under a fixed title; the subtitle is
		// left as inflated.
		holder.mIvToolIcon.setImageDrawable(mToolsIcons[position]);
		holder.mTvTitle.setText("Galdazo");

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		DrodownViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tools_row_layout, parent,
					false);
			holder = new DrodownViewHolder();
			holder.toolIcon = (ImageView) convertView
					.findViewById(R.id.iv_tools_row_thumbnail);
			holder.toolName = (TextView) convertView
					.findViewById(R.id.tv_tools_row_text);
			convertView.setTag(holder);
		} else {
			holder = (DrodownViewHolder) convertView.getTag();
		}

		holder.toolName.setText(mToolsTitles[position]);
		holder.toolIcon.setImageDrawable(mDropDownIcons[position]);

		// The spinner's selected row gets state_selected so a state-list icon can draw its
		// selected form; other rows reset to the empty state, clearing any mark left on a recycled
		// view.
		if (mOwningSpinner.getSelectedItemPosition() == position) {
			holder.toolIcon.setImageState(new int[] { android.R.attr.state_selected }, true);
		} else {
			holder.toolIcon.setImageState(new int[] {}, false);
		}

		return convertView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the position and passes the matching Tool to the listener, if one is set.
		mSelectedPosition = position;
		if (mListener != null) {
			mListener.onToolSelected(getItem(position));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
