/*
 * Side panel for the receipt journal, built like the beer journal panel but with its own layout,
 * title, category array and sticker type. Sticker taps send the sticker's drawable resource id to
 * the host through stickerAdd, and list taps send the row position through winePageSelected. The
 * list checks the row whose position equals the shared Constants.sSubCategory.
 */
package com.galdazo.canvas.control;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;
import com.galdazo.data.Constants;
import com.galdazo.widgets.HilightTextView;

public class IAPReceiptJournalFragment extends BaseSideFragment<IAPReceiptJournalFragment.OnWineJournalChange> {
    protected void setupTopBar(TabletControlFragment.TopBarController topbar)
    {
        topbar.showBar(R.string.iapreceipe_journal, R.drawable.ico_menu_custom_import_on);
    }
	public interface OnWineJournalChange {
        void stickerAdd(int resId);
        void winePageSelected(int category);
    }
	
	private static final String KEY_SAVE_URI = "key_save_uri";
	
	private WineListAdapter mAdapterList;
    private StickersAdapter mAdapterGrid;
	
	private AdapterView.OnItemClickListener fGridItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The host gets the sticker's drawable resource id, looked up from the grid position.
			mCallbacks.stickerAdd(mAdapterGrid.getItemResourceID(position));
		}
    };
	
    private AdapterView.OnItemClickListener fListItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The row position itself is passed as the category; row 0 is the first entry of
			// iapreceipt_list.
			mCallbacks.winePageSelected(position);
		}
    };
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View v = inflater.inflate(R.layout.iapreceipt_journal_layout, container, false);
		
		final ListView lv = (ListView) v.findViewById(R.id.list_wine);
		// A new list adapter is built for each created view, bound to the current activity.
		mAdapterList = new WineListAdapter(getActivity());
		lv.setAdapter(mAdapterList);
		lv.setOnItemClickListener(fListItemClickListener);

        GridView gv = (GridView) v.findViewById(R.id.gv_wine_stickers);
        // Uses StickersAdapter.STICKER_TYPE_ALL, where the beer panel passes STICKER_TYPE_BEER.
        mAdapterGrid = new StickersAdapter(getActivity(), StickersAdapter.STICKER_TYPE_ALL);
        gv.setAdapter(mAdapterGrid);
        gv.setOnItemClickListener(fGridItemClickListener);
		
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	
	
	private static class WineListAdapter extends BaseAdapter {
		
		private CharSequence[] mCategories;
		private LayoutInflater mInflater;
		
		WineListAdapter(Context context) {
			// Row count and order follow the iapreceipt_list string array.
			mCategories = context.getResources().getTextArray(R.array.iapreceipt_list);
			mInflater = LayoutInflater.from(context);
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return mCategories.length;
		}

		@Override
		public CharSequence getItem(int position) {
			return mCategories[position];
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Ids equal positions, the same numbers winePageSelected receives.
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, so its checked state and text must be reset below on
			// every bind.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.category_row, parent, false);
			}
			
			final HilightTextView tv = (HilightTextView) convertView;
			// Compares with the static Constants.sSubCategory each time a row is bound; if it is
			// 0, only the first row shows as checked.
			if(position == Constants.sSubCategory)
				tv.setChecked(true);
			else
				tv.setChecked(false);

			tv.setText(mCategories[position]);
			
			return convertView;
		}
	} 
}
