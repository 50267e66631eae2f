// Stand-in for the Google Play in-app billing helper's Inventory: owned purchases by SKU; the stand-in's inventory is always empty, and only code in this package (i.e. a test placed here) can fill one.
package com.galdazo.iap.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
