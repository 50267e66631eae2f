// Stand-in for the Dropbox Android SDK 1.x ProgressListener: the type of putFile's listener argument (callers pass null).
package com.dropbox.client2;

public abstract class ProgressListener {
}
