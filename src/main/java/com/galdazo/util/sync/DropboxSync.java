/*
 * Uploads the current file to Dropbox under a timestamped name, authenticating first when no user
 * token is stored. doSync either builds an authenticated session from tokens in TokenStorage and
 * uploads at once, or starts Dropbox authentication and sets AUTH_STARTED. doSyncCallback, called
 * after the user returns, then finishes authentication, stores the new tokens and uploads.
 * mCurrentState and mDropbox on the single instance carry that flow between the two calls, and the
 * upload's outcome reaches the callback on the main thread.
 */
package com.galdazo.util.sync;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.galdazo.android.R;
import com.galdazo.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class DropboxSync extends AbstractSync {
	
	private static final String LOG_TAG = "Galdazo.Dropbox";
	/**
	 * Keys under which TokenStorage keeps the user token pair.
	 */
	private static final String FIELDS_PREFIX = "Dropbox";
	private static final String USER_KEY_FIELD = FIELDS_PREFIX + ".UserKey";
	private static final String USER_SECRET_FIELD = FIELDS_PREFIX + ".UserSecret";
	/**
	 * Remote names are the current time in milliseconds plus this suffix; for example, a time of
	 * 12345 ms gives 12345_screenshot.png.
	 */
	private static final String SUFFIX_REMOTE_FILE = "_screenshot.png";
	
	private DropboxAPI<AndroidAuthSession> mDropbox;
	private SyncState mCurrentState;
	
	private static DropboxSync instance;
	
	public static synchronized DropboxSync getInstance() {
		if (instance == null) {
			instance = new DropboxSync();
		}
		return instance;
	}
	
	private DropboxSync(){
		mCurrentState = SyncState.IDLE;
	}

	@Override
	public String getName(Activity activity) {
		return activity.getString(R.string.dropbox);
	}

	@Override
	public void doSync(Activity activity) {
		final String APP_KEY = activity.getString(R.string.dropbox_app_key);
		final String APP_SECRET = activity.getString(R.string.dropbox_app_secret);
		
		final String dropboxUserKey = TokenStorage.getInstance().read(USER_KEY_FIELD, activity);
		final String dropboxUserSecret = TokenStorage.getInstance().read(USER_SECRET_FIELD, activity);
		
		AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeys, Session.AccessType.DROPBOX);
		
		// Takes the stored-token path when the stored user key and the app secret are non-empty,
		// and the upload starts immediately; otherwise authentication opens and the upload waits
		// for doSyncCallback.
		if (dropboxUserKey.length() > 0 && APP_SECRET.length() > 0) {
			mCurrentState = SyncState.AUTH_COMPLETED;
			AccessTokenPair token = new AccessTokenPair(dropboxUserKey, dropboxUserSecret);
			session.setAccessTokenPair(token);
			mDropbox = new DropboxAPI<AndroidAuthSession>(session);
			sendFile(getFile());
		} else {
			mCurrentState = SyncState.AUTH_STARTED;
			mDropbox = new DropboxAPI<AndroidAuthSession>(session);
			// Control leaves the app here; doSyncCallback must be called once the user returns for
			// the flow to continue.
			mDropbox.getSession().startAuthentication(activity); 
		}
	}
	
	@Override
	public void doSyncCallback(Activity activity) {
		// Does nothing unless doSync set AUTH_STARTED and the session reports a successful
		// authentication.
		if (isAuthenticationFlowCompleted()) {
			mCurrentState = SyncState.AUTH_COMPLETED;
			
        	// finishAuthentication must run before getAccessTokenPair so the session holds the new
        	// pair that is then stored.
        	mDropbox.getSession().finishAuthentication();
            AccessTokenPair tokens = mDropbox.getSession().getAccessTokenPair();
            
            TokenStorage.getInstance().write(USER_KEY_FIELD, tokens.key, activity);
            TokenStorage.getInstance().write(USER_SECRET_FIELD, tokens.secret, activity);
            
            sendFile(getFile());
		}
	}
	
	private boolean isAuthenticationFlowCompleted() {
		return mCurrentState == SyncState.AUTH_STARTED 
				&& mDropbox != null
				&& mDropbox.getSession().authenticationSuccessful();
	}

	private void sendFile(String filename) {
		//prepare the file
	    try {
	    	final File file = new File(filename);
	        // Opened on the calling thread, so a missing file fails straight into the catch below;
	        // the stream is closed in the task's finally block.
	        final FileInputStream inputStream = new FileInputStream(file);
	        
    		//upload the picture
			new AsyncTask<Void, Void, DropboxAPI.Entry>() {
				private Exception mError;
		        
				@Override
				protected DropboxAPI.Entry doInBackground(Void... params) {
					DropboxAPI.Entry response = null;
					try {
				    	final String fileName = "" + (new Date()).getTime() + SUFFIX_REMOTE_FILE;
				    	response = mDropbox.putFile(fileName, inputStream, file.length(), null, null);
						Log.i(LOG_TAG, "File uploaded - " + fileName);
						// Resetting to IDLE on both outcomes means a later doSyncCallback will not
						// resume this flow.
						mCurrentState = SyncState.IDLE;
					} catch (Exception ex) {
						Log.i(LOG_TAG, "Authentication error", ex);
						mCurrentState = SyncState.IDLE;
						// Reported by onPostExecute, on the main thread.
						mError = ex;
					} finally {
						try {
							inputStream.close();
						} catch (IOException e) {
						}
					}
					
					return response;
				}
				
				@Override
				protected void onPostExecute(DropboxAPI.Entry result) {
					super.onPostExecute(result);
					// mError is set on the background thread and read here once it has finished,
					// so the callback runs on the main thread.
					if (mError != null) doFailure(mError); else doSuccess();
				}
			}.execute();
			
	    } catch (FileNotFoundException ex) {
	    	L.e(ex, "File not found - " + filename);
	    	mCurrentState = SyncState.IDLE;
	    	// The task is never started in this case, so the callback hears of the failure only
	    	// from here.
	    	doFailure(ex);
	    }
	}
	
	private void doSuccess() {
		if (getCallback() != null) {
			getCallback().doSuccess();
		}
	}
	
	private void doFailure(Exception ex) {
		if (getCallback() != null) {
			getCallback().doFailure(ex);
		}
	}
	
}
