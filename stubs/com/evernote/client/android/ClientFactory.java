// Stand-in for the Evernote Android SDK 1.1 ClientFactory: makes the note store client that keeps notes in Context.getExternalFilesDir("evernote").
package com.evernote.client.android;

import android.content.Context;

public class ClientFactory {

	private final Context mContext;

	ClientFactory(Context context) {
		mContext = context;
	}

	public AsyncNoteStoreClient createNoteStoreClient() {
		return new AsyncNoteStoreClient(mContext.getExternalFilesDir("evernote"));
	}
}
