/*
 * A PopupMenu's Menu, which is never shown, holds the items inflated from a resource. show copies
 * the visible items into an adapter for a modal ListPopupWindow anchored at the same view. Each
 * row shows the item's title with its icon on the left, and the popup is as wide as the widest
 * row. A click dismisses the popup and passes the anchor and the clicked MenuItem to the listener.
 * Call inflate before show, because show reads the menu at that moment.
 */
package com.galdazo.widgets;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Popup menu that shows each item's icon beside its title. PopupMenu shows no icons before API 29,
 * so its menu only holds the items and a ListPopupWindow shows them.
 */
public class IconPopupMenu implements AdapterView.OnItemClickListener {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(View anchor, MenuItem item);
	}

	private final Context mContext;
	private final View mAnchor;
	private final Menu mMenu;
	private final ListPopupWindow mPopup;
	private OnMenuItemClickListener mListener;

	public IconPopupMenu(Context context, View anchor) {
		mContext = context;
		mAnchor = anchor;
		// Only the Menu is kept from the PopupMenu, so that inflate has a menu to fill.
		mMenu = new PopupMenu(context, anchor).getMenu();
		mPopup = new ListPopupWindow(context);
		mPopup.setAnchorView(anchor);
		mPopup.setModal(true);
		mPopup.setOnItemClickListener(this);
	}

	public void inflate(int menuRes) {
		new MenuInflater(mContext).inflate(menuRes, mMenu);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	public void show() {
		ArrayAdapter<MenuItem> adapter = new ArrayAdapter<MenuItem>(mContext, android.R.layout.simple_list_item_1) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				MenuItem item = getItem(position);
				tv.setText(item.getTitle());
				tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
				// The gap between the icon and the title equals the row's left padding.
				tv.setCompoundDrawablePadding(tv.getPaddingLeft());
				return tv;
			}
		};
		// Hidden items are skipped, so a popup position can differ from the menu index;
		// onItemClick therefore takes the item from the adapter, not from the menu.
		for (int i = 0; i < mMenu.size(); i++) {
			if (mMenu.getItem(i).isVisible()) {
				adapter.add(mMenu.getItem(i));
			}
		}
		// The popup would otherwise take the width of the small overflow anchor.
		int width = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built without a parent and measured with no constraints, so it reports
			// its natural width.
			View row = adapter.getView(i, null, null);
			row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			width = Math.max(width, row.getMeasuredWidth());
		}
		mPopup.setAdapter(adapter);
		mPopup.setContentWidth(width);
		mPopup.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mPopup.dismiss();
		mListener.onMenuItemClick(mAnchor, (MenuItem) parent.getItemAtPosition(position));
	}
}
