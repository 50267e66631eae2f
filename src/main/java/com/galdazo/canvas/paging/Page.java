package com.galdazo.canvas.paging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items of one grid page, in display order.
 */
public class Page {
	private final List<Item> items = new ArrayList<Item>();

	public List<Item> getItems() {
		return items;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public Item removeItem(int index) {
		return items.remove(index);
	}

	public void insertItem(int index, Item item) {
		items.add(index, item);
	}

	public void swapItems(int a, int b) {
		Collections.swap(items, a, b);
	}

	public void deleteItem(int index) {
		items.remove(index);
	}
}
