// Stand-in for the Facebook Android SDK 3.x Session: opens at once as if the user had signed in and grants requested permissions; uploads are kept in Context.getExternalFilesDir("facebook").
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

	private static Session sActiveSession;

	final Context mContext;
	private final StatusCallback mCallback;
	private final List<String> mPermissions = new ArrayList<String>();
	private SessionState mState;

	private Session(Context context, StatusCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		sActiveSession = new Session(activity.getApplicationContext(), callback);
		sActiveSession.mState = SessionState.OPENED;
		callback.call(sActiveSession, SessionState.OPENED, null);
		return sActiveSession;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	/** Granted later on the main thread, as when the permission dialog returns. */
	public void requestNewPublishPermissions(final NewPermissionsRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mPermissions.addAll(request.mPermissions);
				mState = SessionState.OPENED_TOKEN_UPDATED;
				mCallback.call(Session.this, mState, null);
			}
		});
	}

	public void close() {
		// No StatusCallback runs here, whereas the SDK's close reports CLOSED to its callbacks.
		mState = SessionState.CLOSED;
	}

	/**
	 * Always false here; the SDK's Session returns true when the result comes from its own login
	 * or permission request.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {

		final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			mPermissions = Arrays.asList(permissions);
		}
	}
}
