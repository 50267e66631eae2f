// Stand-in for the Dropbox Android SDK 1.x DropboxException: a failed putFile.
package com.dropbox.client2;

public class DropboxException extends Exception {

	public DropboxException(Throwable cause) {
		super(cause);
	}
}
