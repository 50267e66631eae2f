/*
 * Builds the wine panel from a wine sticker grid, a category list loaded from wine_list, and two
 * buttons, all reporting through the inherited callbacks. Grid taps send the sticker's resource ID
 * via stickerAdd. List taps and both buttons go through winePageSelected, so they share one index
 * space. Glossary sends 9 and measure sends 8, so a wine_list row at position 8 or 9 makes the
 * same call as the matching button. The list checks the row whose position equals
 * Constants.sSubCategory.
 */
package com.galdazo.canvas.control;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;
import com.galdazo.data.Constants;
import com.galdazo.widgets.HilightTextView;

public class WineJournalFragment extends BaseSideFragment <WineJournalFragment.OnWineJournalChange> {
    
    private StickersAdapter mAdapterGrid;
    private WineListAdapter mAdapterList;
    private static final String KEY_SAVE_URI = "key_save_uri";
    
    @Override
    protected void setupTopBar(TabletControlFragment.TopBarController topbar) {
    	topbar.showBar(R.string.wine_journal, R.drawable.ico_menu_custom_import_on);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wine_journal_layout, container, false);

        GridView gv = (GridView)v.findViewById(R.id.gv_wine_stickers);
    	// Uses the same StickersAdapter class as the travelling panel, but with STICKER_TYPE_WINE,
    	// so the grid is built from the wine sticker type.
    	mAdapterGrid = new StickersAdapter(getActivity(), StickersAdapter.STICKER_TYPE_WINE);
    	gv.setAdapter(mAdapterGrid);
    	gv.setOnItemClickListener(fGridItemClickListener);
    	
    	
	    ListView lv = (ListView)v.findViewById(R.id.list_wine);
	    mAdapterList = new WineListAdapter(getActivity());
	    lv.setAdapter(mAdapterList);
	    lv.setOnItemClickListener(fListItemClickListener);
    	
	    Button btnGlossary = (Button) v.findViewById(R.id.btn_wine_glossary);
	    btnGlossary.setOnClickListener(new Button.OnClickListener() {
	    	public void onClick(View v) {
	    		mCallbacks.winePageSelected(9);
	    	}
	    });
	    
	    Button btnMeasure = (Button) v.findViewById(R.id.btn_wine_measure);
	    btnMeasure.setOnClickListener(new Button.OnClickListener() {
	    	public void onClick(View v) {
	    		mCallbacks.winePageSelected(8);
	    	}
	    });

	    
    	
		return v;
	}
	   
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    /**
     * mAdapterGrid is read when the grid is clicked; the field is null until onCreateView runs,
     * and that always happens before the grid can receive a tap.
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
        	// The position passes through unchanged; for example, the first wine_list row calls
        	// winePageSelected(0).
        	mCallbacks.winePageSelected(position);
        }
    };
    
    private static class WineListAdapter extends BaseAdapter {
        private CharSequence[] mCategories;
        private LayoutInflater mInflater;

        WineListAdapter(Context context) {
            // The length of the wine_list array sets getCount, and its order sets each row's
            // position and therefore its page index.
            mCategories = context.getResources().getTextArray(R.array.wine_list);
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

            // Requires the root view of category_row to be a HilightTextView.
            HilightTextView tv = (HilightTextView) convertView;
            // Checked is set in both branches so a recycled row does not keep the mark from a row
            // it showed before.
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
     * Host contract: res is a sticker resource ID from the grid, and position is a page index from
     * either the list or the buttons.
     */
    public interface OnWineJournalChange {
    	public void stickerAdd(int res);
    	public void winePageSelected(int position);
    }
}
