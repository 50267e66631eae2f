// Stand-in for the Facebook Android SDK 3.x Response: the outcome of a Request, with the error that stopped it or null.
package com.facebook;

public class Response {

	private final Exception mError;

	Response(Exception error) {
		mError = error;
	}

	public Exception getError() {
		return mError;
	}
}
