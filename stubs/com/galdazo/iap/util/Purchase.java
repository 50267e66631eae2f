// Stand-in for the Google Play in-app billing helper's Purchase: an owned SKU and its developer payload; the stand-in never makes one, only code in this package (a test placed here) can.
package com.galdazo.iap.util;

public class Purchase {

	private final String mSku;
	private final String mDeveloperPayload;

	Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
