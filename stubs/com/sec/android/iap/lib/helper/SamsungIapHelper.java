// Stand-in for the Samsung IAP SamsungIapHelper: no store is reached, startPayment reports an error (code 1) and no purchase; showIapDialog shows a plain dialog.
package com.sec.android.iap.lib.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sec.android.iap.lib.listener.OnPaymentListener;
import com.sec.android.iap.lib.vo.ErrorVo;

public class SamsungIapHelper {

	public static SamsungIapHelper getInstance(Context context, int mode) {
		// A new object each call, with mode ignored, unlike the real helper's shared instance.
		return new SamsungIapHelper();
	}

	public void startPayment(String itemGroupId, String itemId, boolean showSuccessDialog,
			OnPaymentListener listener) {
		// The failure reaches the listener before startPayment returns.
		listener.onPayment(new ErrorVo(1, "Samsung IAP not available"), null);
	}

	public void showIapDialog(final Activity activity, String title, String message,
			final boolean finishActivity, final Runnable onClick) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onClick != null) {
							onClick.run();
						}
						if (finishActivity) {
							activity.finish();
						}
					}
				})
				.show();
	}
}
