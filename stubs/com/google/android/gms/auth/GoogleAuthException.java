// Stand-in for Google Play services auth GoogleAuthException: a failed sign-in (the stand-in sign-in never fails).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
