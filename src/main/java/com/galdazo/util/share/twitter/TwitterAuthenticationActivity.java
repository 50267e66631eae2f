/*
 * Runs the Twitter OAuth sign-in inside a WebView and stores the resulting access token.
 * startAuthenticationActivity launches it for a result only when a network is active, and onCreate
 * then runs InitOAuthRequest. That task obtains a request token on a background thread and loads
 * the authentication page. When the page redirects to the callback URL, the WebView client either
 * cancels or runs saveAccessToken, which exchanges the request token and verifier for an access
 * token, saves it through TwitterClientFactory and finishes with RESULT_OK. guestClient and
 * authenticationRequestToken are set by the first task and read by the second, so the exchange
 * depends on that order.
 */
package com.galdazo.util.share.twitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galdazo.android.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAuthenticationActivity extends Activity {
		
	/**
	 * Request code passed to startActivityForResult, so the caller can match the returned result
	 * to this flow.
	 */
	public static final int TWITTER_REQUEST_ID = 100;
	
	/**
	 * Set in InitOAuthRequest.doInBackground and reused by saveAccessToken; null until the first
	 * task has run.
	 */
	private Twitter guestClient;
	private RequestToken authenticationRequestToken;
	private String callbackUrl;
	
	public interface OnPostExecuteAuthenticationHandler {
		public void doSuccess();
		public void doFailure();
     }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter);

		Uri data = getIntent().getData(); 		
		// Only a launch without intent data starts the OAuth flow; an intent carrying a data URI
		// leaves the WebView empty.
		if(data == null) {
			new InitOAuthRequest().execute();
		}
		
	}
		
	private class InitOAuthRequest extends AsyncTask<Void, Uri, Uri> 
	{
		private ProgressDialog dialog;
		
        @Override              
        protected void onPreExecute() {                      
             dialog = ProgressDialog.show(TwitterAuthenticationActivity.this, "", "Loading. Please wait...", true);
        }  
        
		@Override
		protected Uri doInBackground(Void... params) {
			
			String callbackScheme = "valentino";
			String callbackHost = "twitter";
			// The WebView client compares each URL's prefix against this value to recognise the
			// redirect back from Twitter.
			callbackUrl = callbackScheme + "://" + callbackHost;
			
	        guestClient = TwitterClientFactory.createGuestClient(getBaseContext());
	        Uri authenticationUrl = null;
			try {
				authenticationRequestToken = guestClient.getOAuthRequestToken(callbackUrl);
			    authenticationUrl = Uri.parse(authenticationRequestToken.getAuthenticationURL());
			} catch (TwitterException e) {
				Log.e(TwitterShare.LOG_TWITTER, "Error starting authentication Activity", e);
				finish();
			}
			
			// Stays null when the request token call fails, so onPostExecute skips loading the
			// page.
			return authenticationUrl;
		}
				
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(Uri authenticationUrl) 
		{
			dialog.dismiss();
			
			if (authenticationUrl != null) 
			{
				final WebView webView = (WebView) findViewById(R.id.twitterlogin);
				final WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				webView.setWebViewClient(new WebViewClient() 
				{
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,String url) {
						
						boolean handled = true;
						// On the callback URL, a denied query parameter ends the activity with
						// RESULT_CANCELED, and any other callback is handed to saveAccessToken to
						// read oauth_token and oauth_verifier.
						if (url != null && url.startsWith(callbackUrl)) 
						{
							Uri uri = Uri.parse(url);
							final String denied = uri.getQueryParameter("denied");
							if(denied != null) 
							{
								setResult(RESULT_CANCELED);
								finish();
								
							} else   
								new saveAccessToken().execute(uri);
						} else {
							// Other URLs fall back to the default WebViewClient handling, so the
							// sign-in pages keep loading in the WebView.
							handled = super.shouldOverrideUrlLoading(view, url);
						}
						
						return handled;
					}
					
				});
				webView.loadUrl(authenticationUrl.toString());
			}
		}
	}
	
	private class saveAccessToken extends AsyncTask<Uri, Void, Void> 
	{
		  @Override
		  protected Void doInBackground(Uri... params) {
			  final String oauthVerifier = params[0].getQueryParameter("oauth_verifier");
			  final String oauthToken = params[0].getQueryParameter("oauth_token");
			  try {
				AccessToken accessToken;
				// Needs the same request token obtained by InitOAuthRequest, paired with the
				// verifier taken from the callback URL.
				accessToken = guestClient.getOAuthAccessToken(authenticationRequestToken, oauthVerifier);
				TwitterClientFactory.saveCachedAccessToken(getApplicationContext(), accessToken, oauthToken);
				Log.i(TwitterShare.LOG_TWITTER, "A new Twitter authetication token has been stored");
			  } catch (TwitterException e) {
				Log.e(TwitterShare.LOG_TWITTER, "Error parsing authentication token" , e);
			  }
			  return null;
		  }
		  @Override
		  protected void onPostExecute(Void result) {
		    super.onPostExecute(result);
		    // On RESULT_OK, TwitterShare.onActivityResult builds its client from the token saved
		    // above.
		    setResult(RESULT_OK, new Intent());
		    finish();
		  }
	}
	
	public static void startAuthenticationActivity(Activity activity) 
	{
		ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		
		// Without an active or connecting network nothing is started and only a warning is logged,
		// so the caller receives no activity result.
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
		{
			Log.i(TwitterShare.LOG_TWITTER, "Starting Twitter authentication activity ...");
			Intent authenticateIntent = new Intent(activity, TwitterAuthenticationActivity.class);
			activity.startActivityForResult(authenticateIntent, TWITTER_REQUEST_ID);
		} else {
			Log.w(TwitterShare.LOG_TWITTER, "Network unavailable, skipping authentication activity");
		}
	}
	
}
