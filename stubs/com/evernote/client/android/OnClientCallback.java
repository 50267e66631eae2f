// Stand-in for the Evernote Android SDK 1.1 OnClientCallback: the type of createNote's callback argument (callers pass null).
package com.evernote.client.android;

public interface OnClientCallback<T> {
}
