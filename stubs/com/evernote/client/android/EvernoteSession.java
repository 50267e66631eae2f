// Stand-in for the Evernote Android SDK 1.1 EvernoteSession: authenticate signs in as if the user had, and EvernoteOAuthActivity returns RESULT_OK for REQUEST_CODE_OAUTH; notes are kept in Context.getExternalFilesDir("evernote").
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class EvernoteSession {

	public static final int REQUEST_CODE_OAUTH = 14390;

	private static EvernoteSession sInstance;

	private final Context mContext;
	private boolean mLoggedIn;

	private EvernoteSession(Context context) {
		mContext = context;
	}

	public static EvernoteSession getInstance(Context context, String consumerKey, String consumerSecret,
			EvernoteService service) {
		if (sInstance == null) {
			sInstance = new EvernoteSession(context.getApplicationContext());
		}
		return sInstance;
	}

	public void authenticate(Context context) {
		mLoggedIn = true;
		((Activity) context).startActivityForResult(new Intent(context, EvernoteOAuthActivity.class), REQUEST_CODE_OAUTH);
	}

	public boolean isLoggedIn() {
		return mLoggedIn;
	}

	public ClientFactory getClientFactory() {
		return new ClientFactory(mContext);
	}

	public enum EvernoteService {
		PRODUCTION
	}
}
