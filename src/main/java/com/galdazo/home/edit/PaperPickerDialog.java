/*
 * Supplies the three paper choices for the notebook picker: plain (id 1, the default and first
 * entry), squared (2) and ruled (3). Each one pairs a stored id with an icon and a name string.
 */
package com.galdazo.home.edit;

import com.galdazo.android.R;

import java.util.ArrayList;
import java.util.List;

public class PaperPickerDialog extends PickerDialog
{

	@Override
	public int getType()
	{
		return R.string.paper;
	}

	@Override
	protected PickerItem getDefaultItem()
	{
		// Id 1 matches the "paper" value that EditFragment.defaults() writes.
		return buildItem(1, R.drawable.ico_dialog_paper_blank, R.string.plain);
	}
	
	@Override
	protected List<PickerItem> loadItems()
	{
		List<PickerItem> res = new ArrayList<PickerItem>();
		res.add(getDefaultItem());
		res.add(buildItem(2, R.drawable.ico_dialog_paper_square, R.string.squared));
		res.add(buildItem(3, R.drawable.ico_dialog_paper_row, R.string.ruled));
		return res;
	}

	private PickerItem buildItem(int p_id, int p_drawable, int p_name)
	{
		PickerItem res = new PickerItem();
		res.id = p_id;
		res.drawable = p_drawable;
		res.name = p_name;
		return res;
	}
}
