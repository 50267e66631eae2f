/*
 * Shows the receipt journal's category list in a side panel and reports the tapped row's position
 * to the host through mCallbacks. The labels come from a string-array resource. The row whose
 * position equals the shared static Constants.sSubCategory is drawn checked, so changing that
 * value changes the highlight the next time the list binds its rows.
 */
package com.galdazo.canvas.control;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;
import com.galdazo.data.Constants;
import com.galdazo.widgets.HilightTextView;

public class ReceiptJournalFragment extends
		BaseSideFragment<ReceiptJournalFragment.OnWineJournalChange> {

	private static final String KEY_SAVE_URI = "key_save_uri";
	private WineListAdapter mAdapterList;

	/**
	 * Passes the raw row position on as the category number; this relies on rows matching
	 * receipt_list order one to one.
	 */
	private AdapterView.OnItemClickListener fListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mCallbacks.winePageSelected(position);			
		}
	};
	@Override
	protected void setupTopBar(TabletControlFragment.TopBarController topbar) {
		// The top bar shows the journal title and an import icon while this panel is open.
		topbar.showBar(R.string.wine_journal, R.drawable.ico_menu_custom_import_on);		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.receipt_journal_layout, container, false);
		
		ListView lv = (ListView) v.findViewById(R.id.list_wine);
		mAdapterList = new WineListAdapter(getActivity());
		lv.setAdapter(mAdapterList);
		
		lv.setOnItemClickListener(fListItemClickListener);

		return v;
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public interface OnWineJournalChange {
		public void winePageSelected(int categoryNum);
	}

	private static class WineListAdapter extends BaseAdapter {
		private CharSequence[] mCategories;
		private LayoutInflater mInflater;

		WineListAdapter(Context context) {
			mCategories = context.getResources().getTextArray(R.array.receipt_list);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mCategories.length;
		}

		@Override
		public CharSequence getItem(int position) {
			return mCategories[position];
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, which matches the category numbers passed to
			// winePageSelected.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_row, parent, false);
			}

			// The cast needs category_row's root view to be a HilightTextView.
			HilightTextView tv = (HilightTextView) convertView;

			// Every row sets its checked state explicitly, so a recycled row never carries over
			// the previous row's highlight.
			if (position == Constants.sSubCategory) {
				tv.setChecked(true);
			} else {
				tv.setChecked(false);
			}
			
			tv.setText(mCategories[position]);

			return convertView;
		}
	}
}
