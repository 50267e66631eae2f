// Stand-in for the Dropbox Android SDK 1.x AccessTokenPair: a user's token key and secret.
package com.dropbox.client2.session;

public class AccessTokenPair {

	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
