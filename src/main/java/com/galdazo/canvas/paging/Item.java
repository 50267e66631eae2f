package com.galdazo.canvas.paging;

/**
 * One thumbnail of the page grid. The id is the cursor row it was built from; the name and
 * drawable are not kept, since nothing shows them.
 */
public class Item {
	private final int id;

	public Item(int id, String name, int drawable) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
