// Stand-in for Google Play services auth GoogleAuthUtil, as google-api-client-android calls it: sign-in succeeds with a made-up token for the account (no Google service accepts it).
package com.google.android.gms.auth;

import android.content.Context;

public class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope) {
		return "standin-token:" + accountName;
	}

	public static void clearToken(Context context, String token) {
	}
}
