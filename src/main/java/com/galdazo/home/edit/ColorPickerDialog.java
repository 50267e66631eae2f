/*
 * Supplies the ten colour choices for the notebook picker. Each item pairs a stored id with an
 * icon and a name string. The acid item is the default and the first entry, and EditFragment reads
 * and writes these ids in its "color" value.
 */
package com.galdazo.home.edit;

import com.galdazo.android.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog extends PickerDialog
{
	@Override
	public int getType()
	{
		return R.string.color;
	}

	@Override
	protected PickerItem getDefaultItem()
	{
		// Id 8 matches the "color" value that EditFragment.defaults() writes for a new notebook.
		return buildItem(8, R.drawable.ico_dialog_color_acid, R.string.acid_color);
	}

	@Override
	protected List<PickerItem> loadItems()
	{
		List<PickerItem> res = new ArrayList<PickerItem>();
		res.add(getDefaultItem());
		// The list order is not the id order: it runs 8, 9, 1 to 7, then 10, so a list position is
		// not an id.
		res.add(buildItem(9, R.drawable.ico_dialog_color_blu, R.string.blue_color));
		res.add(buildItem(1, R.drawable.ico_dialog_color_green, R.string.green_color));
		res.add(buildItem(2, R.drawable.ico_dialog_color_greenlight, R.string.green_light_color));
		res.add(buildItem(3, R.drawable.ico_dialog_color_orange, R.string.orange_color));
		res.add(buildItem(4, R.drawable.ico_dialog_color_pink, R.string.pink_color));
		res.add(buildItem(5, R.drawable.ico_dialog_color_turquois, R.string.turquoise_color));
		res.add(buildItem(6, R.drawable.ico_dialog_color_violet, R.string.violet_color));
		res.add(buildItem(7, R.drawable.ico_dialog_color_yellow, R.string.yellow_color));
		res.add(buildItem(10, R.drawable.ico_dialog_color_red, R.string.red_color));
		return res;
	}

	/**
	 * Builds a new object on each call, so the default in the list is a different object from any
	 * later getDefaultItem() result.
	 */
	private PickerItem buildItem(int p_id, int p_drawable, int p_name)
	{
		PickerItem res = new PickerItem();
		res.id = p_id;
		res.drawable = p_drawable;
		res.name = p_name;
		return res;
	}
}
