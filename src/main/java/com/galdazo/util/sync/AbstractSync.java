/*
 * Base for the sync services: holds the path of the file to upload and an optional completion
 * callback. It declares the start, resume-after-authentication and display-name steps each service
 * implements, and subclasses report the upload outcome through SyncCompletedCallback.
 */
package com.galdazo.util.sync;

import android.app.Activity;

public abstract class AbstractSync {
	
	private String mFile;
	private SyncCompletedCallback mCallback;
	
	public String getFile() {
		return mFile;
	}

	public void setFile(String file) {
		mFile = file;
	}
	
	public SyncCompletedCallback getCallback() {
		return mCallback;
	}

	public void setCallback(SyncCompletedCallback callback) {
		mCallback = callback;
	}

	public abstract void doSync(Activity activity);
	public abstract void doSyncCallback(Activity activity);
	public abstract String getName(Activity activity);

	public interface SyncCompletedCallback {
		public void doSuccess();
		public void doFailure(Exception ex);
	}

}
