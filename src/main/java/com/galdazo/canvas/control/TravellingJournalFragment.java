/*
 * Builds a side panel with two pickers: a category list loaded from the travel_list string array
 * and a traveller sticker grid. Taps on either are forwarded to the callbacks object inherited
 * from BaseSideFragment. A grid tap sends the sticker's resource ID through stickerAdd, and a list
 * tap sends the raw row position through winePageSelected. The list highlights the row whose
 * position equals the shared static Constants.sSubCategory, so that value and the array order must
 * agree.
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

public class TravellingJournalFragment extends BaseSideFragment <TravellingJournalFragment.OnWineJournalChange> {
    
    private  StickersAdapter mAdapterGrid;
    private WineListAdapter mAdapterList;
    private static final String KEY_SAVE_URI = "key_save_uri";
    
    @Override
    protected void setupTopBar(TabletControlFragment.TopBarController topbar) {
    	topbar.showBar(R.string.travel_journal, R.drawable.ico_menu_custom_import_on);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false for attachToRoot is required because the fragment framework adds the
		// returned view to the container itself.
		View v = inflater.inflate(R.layout.travelling_journal_layout, container, false);

        ListView lv = (ListView)v.findViewById(R.id.list_wine);
        mAdapterList = new WineListAdapter(getActivity());
        lv.setAdapter(mAdapterList);
        lv.setOnItemClickListener(fListItemClickListener);

        GridView gv = (GridView)v.findViewById(R.id.gv_wine_stickers);
        mAdapterGrid = new StickersAdapter(getActivity(), StickersAdapter.STICKER_TYPE_TRAVELLER);
        gv.setAdapter(mAdapterGrid);
        gv.setOnItemClickListener(fGridItemClickListener);

		return v;
	}
	   
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    /**
     * This listener is created with the fragment, before onCreateView assigns mAdapterGrid, so it
     * reads the field at click time; taps can only arrive once the grid exists. For example,
     * tapping cell 3 passes whatever resource ID mAdapterGrid reports for position 3.
     */
    private AdapterView.OnItemClickListener fGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	mCallbacks.stickerAdd(mAdapterGrid.getItemResourceID(position));
        }
    };
    
    private AdapterView.OnItemClickListener fListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// The position is forwarded unchanged, so tapping the third row calls
        	// winePageSelected(2).
        	mCallbacks.winePageSelected(position);
        }
    };
    
    private static class WineListAdapter extends BaseAdapter {
        private CharSequence[] mCategories;
        private LayoutInflater mInflater;

        WineListAdapter(Context context) {
            mCategories = context.getResources().getTextArray(R.array.travel_list);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.category_row, parent, false);
            }

            // This cast only holds if the root view of the category_row layout is a
            // HilightTextView.
            HilightTextView tv = (HilightTextView) convertView;
            // Both branches are needed because a recycled row may still be checked from the
            // position it showed before; with sSubCategory set to 1, only row 1 ends up checked.
            if (position == Constants.sSubCategory) {
                tv.setChecked(true);
            } else {
                tv.setChecked(false);
            }

            tv.setText(mCategories[position]);            
            return convertView;
        }
    }
    
    /**
     * The host implements this as the base class's callbacks type; res is a sticker resource ID
     * and position is a page index.
     */
    public interface OnWineJournalChange {
    	public void stickerAdd(int res);
    	public void winePageSelected(int position);
    }
}
