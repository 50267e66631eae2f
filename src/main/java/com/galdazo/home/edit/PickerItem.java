/*
 * Holder for one grid entry; PickerDialog matches id and shows drawable as an image resource.
 */
package com.galdazo.home.edit;

public class PickerItem {
	public int id;
	public int drawable;
	public int name;
}
