/*
 * Shows the home category list and reports each pick to the host through OnCategorySelected. The
 * adapter picks its label array from AvailableJournalsChecker.guessConfig(), and for config 1 also
 * installs a table that maps rows to category numbers. The selected row lives in a static field,
 * so every instance shares it, and the adapter greys that row on each redraw.
 */
package com.galdazo.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galdazo.android.R;
import com.galdazo.common.ControllerBaseFragment;
import com.galdazo.util.AvailableJournalsChecker;
import com.galdazo.widgets.HilightTextView;

public class HomeCategoryFragment extends ControllerBaseFragment<HomeCategoryFragment.OnCategorySelected> {

    /**
     * Row last clicked, read by getView to grey that row; it starts at 0, so the first row shows
     * as selected.
     */
    static int m_nSelect = 0;
	private CategoryAdapter mAdapter;
    /**
     * Category number for each row of the tablet labels; for example, row 4 reports category 6 and
     * row 7 reports category 9.
     */
    static int aryCategoryTablet[] =   {0, 1, 2, 3, 6, 7, 8, 9};
    /**
     * Empty until the adapter constructor assigns aryCategoryTablet for config 1; being static, it
     * is not reset when a new fragment is built.
     */
    static int []m_aryCategory = {};

	private AdapterView.OnItemClickListener fSelect = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mCallbacks != null) {
				m_nSelect = position;
                // With a mapping table the row is translated (tablet row 5 sends 7); otherwise the
                // row index itself is sent as the category.
                if(m_aryCategory.length > 0)
				    mCallbacks.onCategorySelected(m_aryCategory[position]);
                else
                    mCallbacks.onCategorySelected(position);
				// Redraws so getView moves the grey background to the new row.
				mAdapter.notifyDataSetChanged();
			}

		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without attaching, so v is the layout's own ListView root.
		View v = inflater.inflate(R.layout.home_category_layout, container,
				false);

		ListView list = (ListView) v;
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mAdapter = new CategoryAdapter(getActivity());

		list.setAdapter(mAdapter);
		list.setOnItemClickListener(fSelect);

		return v;
	}

	private static class CategoryAdapter extends BaseAdapter {
		private CharSequence[] mCategories;
		private LayoutInflater mInflater;

		CategoryAdapter(Context context) {
            int nConfig = AvailableJournalsChecker.guessConfig();
            int nResId = R.array.categories;
            // Any config other than 0 to 3 keeps R.array.categories.
            switch (nConfig) {
            case 0:
                nResId = R.array.categories_default;
                break;
            case 1:
                nResId = R.array.category_tablet;
                m_aryCategory = aryCategoryTablet;
                break;
            case 2:
                nResId = R.array.categories_default_samsung;
                break;
            case 3:
                nResId = R.array.category_tablet_samsung;
                break;
            }

			mCategories = context.getResources().getTextArray(nResId);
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
				convertView = mInflater.inflate(R.layout.category_row, parent,
						false);
			}

			HilightTextView tv = (HilightTextView) convertView;
			tv.setText(mCategories[position]);
			if (position == m_nSelect) {
				tv.setBackgroundColor(Color.GRAY);
			} else {
				tv.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}

	}

	public interface OnCategorySelected {
		void onCategorySelected(int category);
	}

}
