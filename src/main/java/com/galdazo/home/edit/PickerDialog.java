/*
 * Abstract dialog that shows a grid of image items supplied by a subclass and reports a tap to an
 * optional listener. Subclasses give the title resource, the item list and a fallback item;
 * onCreateView styles the title and attaches a PickerAdapter, while getItem looks items up by id
 * even when the dialog is not shown.
 */
package com.galdazo.home.edit;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdazo.android.R;

import java.util.List;

public abstract class PickerDialog extends DialogFragment {
	
	public interface PickerListener {
		public void onPickedItem(PickerItem item);
	}
	
	protected GridView mGridView;
	
	protected PickerListener mListener;

	public void setListener(PickerListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * Reloads the list on every call and scans all of it with no early exit, so if several items
	 * share the id the last one wins; with no match the subclass default is returned.
	 */
	public PickerItem getItem(int id) {
		List<PickerItem> list = loadItems();
		PickerItem defaultItem = getDefaultItem();
		for(PickerItem i : list) {
			if(i.id == id) {
				defaultItem = i;
			}
		}
		return defaultItem;
	}
	
	protected abstract int getType();
	protected abstract PickerItem getDefaultItem();
	protected abstract List<PickerItem> loadItems();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.picker_dialog, container, false);
		// getType is passed to Dialog.setTitle(int), so it must return a string resource id.
		getDialog().setTitle(getType());
		// Finds the platform title in the window's decor view, then gives the header color to the
		// view at index 1 of the title's parent and to the title text.
		TextView title = (TextView) getDialog().getWindow().getDecorView().findViewById(android.R.id.title);
		((ViewGroup)title.getParent()).getChildAt(1).setBackgroundColor(getResources().getColor(R.color.dialog_header_color));
		title.setTextColor(getResources().getColor(R.color.dialog_header_color));
		
		mGridView = (GridView) v.findViewById(R.id.picker_grid);
		mGridView.setAdapter(new PickerAdapter());
		
		return v;
	}
	
	public class PickerAdapter extends BaseAdapter {
		
		/**
		 * Filled once when the adapter is created, so a later change in what loadItems returns
		 * shows only in a new adapter.
		 */
		private List<PickerItem> mItems = loadItems();
		
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mItems.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.picker_dialog_item, parent, false);
			
			final PickerItem item = (PickerItem) getItem(position);
			
			ImageView colorView = (ImageView) v.findViewById(R.id.picker_dialog_item_color);
			colorView.setImageResource(item.drawable);
			// Only the image takes clicks, and with no listener set a tap does nothing.
			colorView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null) {
						mListener.onPickedItem(item);
					}
				}
			});
			
			return v;
		}
		
	}

}
