// Stand-in for the Dropbox Android SDK 1.x AppKeyPair: the app's key and secret, which the stand-in does not need.
package com.dropbox.client2.session;

public class AppKeyPair {

	public AppKeyPair(String key, String secret) {
	}
}
