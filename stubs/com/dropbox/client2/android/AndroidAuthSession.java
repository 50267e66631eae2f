// Stand-in for the Dropbox Android SDK 1.x AndroidAuthSession: sign-in succeeds as if the user had signed in (AuthActivity returns at once, and on resume authenticationSuccessful() is true); uploads are kept in Context.getExternalFilesDir("dropbox").
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {

	private boolean mSignedIn;
	private AccessTokenPair mAccessTokenPair;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
	}

	public void startAuthentication(Context context) {
		mSignedIn = true;
		context.startActivity(new Intent(context, AuthActivity.class));
	}

	public boolean authenticationSuccessful() {
		return mSignedIn;
	}

	public void finishAuthentication() {
		mAccessTokenPair = new AccessTokenPair("dropbox-standin-key", "dropbox-standin-secret");
	}

	public AccessTokenPair getAccessTokenPair() {
		return mAccessTokenPair;
	}

	public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
		mAccessTokenPair = accessTokenPair;
	}
}
