/*
 * Posts a status update to Twitter with the file from getFile attached as media, using one lazily
 * created instance. doShare tries to build a client from the stored token; when none is stored it
 * starts TwitterAuthenticationActivity. onActivityResult resumes the share once that activity
 * reports RESULT_OK. executeShare uploads on a background thread and shows a progress dialog and
 * then a success or failure toast on the main thread.
 */
package com.galdazo.util.share.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galdazo.android.R;
import com.galdazo.util.share.AbstractShare;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterShare extends AbstractShare{

	public static final String LOG_TWITTER = "Galdazo.Twitter";
    private ProgressDialog mProgressDialog;
    
	private static TwitterShare instance;
    
	/**
	 * synchronized so concurrent first calls cannot create two instances; the private constructor
	 * leaves this as the only way to obtain one.
	 */
	public static synchronized TwitterShare getInstance() {
		if (instance == null) {
			instance = new TwitterShare();
		}
		return instance;
	}
	
	private TwitterShare(){
	}
	
	@Override
	public void doShare(final Activity activity) {
		try {
			final Twitter twitter = TwitterClientFactory.createTwitterClient(activity);
			executeShare(activity, twitter);
		}
		catch (TwitterAuthenticationException te) {
        	Log.i(LOG_TWITTER, "Not authenticated user", te);
        	TwitterAuthenticationActivity.startAuthenticationActivity(activity);
        }
		catch (Exception e) {
        	Log.e(LOG_TWITTER, "Wrong authentication", e);
		}
	}
	
	private void executeShare(final Activity activity, final Twitter twitter) {
		new AsyncTask<Void, Void, Boolean>() {
	        @Override              
	        protected void onPreExecute() {                      
	             super.onPreExecute();
	             // Kept in a field so onPostExecute can dismiss it; it is attached to the activity
	             // passed in.
	             mProgressDialog = new ProgressDialog(activity);
                 mProgressDialog.setMessage("Loading...");
                 mProgressDialog.show();
	        }
			@Override
			protected Boolean doInBackground(Void... params) {
	           //Upload picture
               try{
            	   final StatusUpdate status = new StatusUpdate("Galdazo");
                   // The status text is fixed, and getFile supplies the path of the file sent as
                   // media.
                   status.setMedia(new File(getFile()));
                   twitter.updateStatus(status);
                   return true;
               }catch(TwitterException e){
                    Log.d("TAG", "Pic Upload error" + e.getErrorMessage() );
                    return false;
                }
	       }            
	
	       @Override
	       protected void onPostExecute(Boolean result) {
	            super.onPostExecute(result);
	            mProgressDialog.dismiss();
	            if (result)
                    Toast.makeText(activity, R.string.sync_ok, Toast.LENGTH_SHORT).show();
	            else
	            	Toast.makeText(activity, R.string.sync_ko, Toast.LENGTH_SHORT).show();
	       }
		}.execute();
	}

	@Override
	public void doShareCallback(Activity activity) {
	}

	@Override
	public String getName(Activity activity) {
		return activity.getString(R.string.twitter);
	}

	public void onActivityResult(final Activity activity, int resultCode) {
		try {
			if (resultCode == Activity.RESULT_OK) {
        		final Twitter twitter = TwitterClientFactory.createTwitterClient(activity);
        		executeShare(activity, twitter);
        	}
        	else {
        		// Only this non-OK path notifies the callback; a finished upload reports through a
        		// toast instead.
        		if (getCallback() != null) {
        			getCallback().doFailure(new TwitterAuthenticationException("Wrong authentication"));
        		}
        		Log.e(LOG_TWITTER, "Wrong authentication");
        	}
		}
    	catch (Exception e) {
			Log.e(LOG_TWITTER, "Wrong authentication", e);
    	}
	}
	
}
