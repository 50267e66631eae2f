// Stand-in for the Samsung IAP PurchaseVo: a purchase record; the stand-in makes none, so none can exist.
package com.sec.android.iap.lib.vo;

public class PurchaseVo {

	private PurchaseVo() {
	}

	public String dump() {
		return "";
	}
}
