/*
 * Builds twitter4j clients from the app's consumer key and secret resources and keeps the user's
 * access token in a private SharedPreferences file. createGuestClient carries no user token and
 * serves the OAuth handshake. saveCachedAccessToken stores the token that handshake yields, after
 * which createTwitterClient and getCachedAccessToken can read it back. clearCachedAccessToken
 * removes it, so createTwitterClient throws again until a new token is saved.
 */
package com.galdazo.util.share.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdazo.android.R;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterClientFactory 
{
	/**
	 * Preference file name and keys shared by every method here; changing them leaves tokens
	 * already saved unreachable.
	 */
	private static final String TWITTER_PREFERENCES = "TwitterManager.preferences";
	private static final String AUTH_TOKEN = "authToken";
	private static final String AUTH_TOKEN_SECRET = "authTokenSecret";
		
	public static Twitter createGuestClient (Context context)
	{
		final ConfigurationBuilder builder = new ConfigurationBuilder()
					            				.setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key))
					            				.setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret));
		Configuration configuration = builder.build();
        TwitterFactory tw = new TwitterFactory(configuration);
        return tw.getInstance();
	}
	
	public static Twitter createTwitterClient (Context context) throws TwitterAuthenticationException
	{
		final SharedPreferences sharedPreferences = context.getSharedPreferences(TWITTER_PREFERENCES, Context.MODE_PRIVATE);
		// Both keys must be present; a missing one raises TwitterAuthenticationException, which
		// TwitterShare.doShare answers by starting the sign-in activity.
		if (!sharedPreferences.contains(AUTH_TOKEN) || !sharedPreferences.contains(AUTH_TOKEN_SECRET)) 
		{
			throw new TwitterAuthenticationException();
		}
		
		final ConfigurationBuilder builder = new ConfigurationBuilder()
													.setOAuthConsumerKey(context.getString(R.string.twitter_consumer_key))
													.setOAuthConsumerSecret(context.getString(R.string.twitter_consumer_secret))
													.setOAuthAccessToken(sharedPreferences.getString(AUTH_TOKEN, null))
													.setOAuthAccessTokenSecret(sharedPreferences.getString(AUTH_TOKEN_SECRET, null));
		
		Configuration configuration = builder.build();
        TwitterFactory tw = new TwitterFactory(configuration);
        return tw.getInstance();
	}
      
    public static AccessToken getCachedAccessToken(Context context) 
	{
		final SharedPreferences sharedPreferences = context.getSharedPreferences(TWITTER_PREFERENCES, Context.MODE_PRIVATE);

		final String authToken = sharedPreferences.getString(AUTH_TOKEN, null);
		final String authTokenSecret = sharedPreferences.getString(AUTH_TOKEN_SECRET, null);
		
		// Returns null unless both token and secret are stored, so callers must check for null.
		return (authToken != null && authTokenSecret != null) ? new AccessToken(authToken, authTokenSecret) : null;
	}
	  
	public static void saveCachedAccessToken(Context context, AccessToken accessToken, String oAuthToken) 
	{
		final SharedPreferences sd = context.getSharedPreferences(TWITTER_PREFERENCES, Context.MODE_PRIVATE);
		// Both values go into one editor and are written by a single commit, which completes
		// before the method returns.
		sd.edit()
		.putString(AUTH_TOKEN, accessToken.getToken())
		.putString(AUTH_TOKEN_SECRET, accessToken.getTokenSecret())
		.commit();
	}
	  	 	  
	public static void clearCachedAccessToken(Context context) 
	{
		final SharedPreferences sharedPreferences = context.getSharedPreferences(TWITTER_PREFERENCES, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		// Removes only keys that exist, then commits once; afterwards createTwitterClient throws
		// until a new token is saved.
		if (sharedPreferences.contains(AUTH_TOKEN)) 
			editor.remove(AUTH_TOKEN);
		
		if (sharedPreferences.contains(AUTH_TOKEN_SECRET)) 
			editor.remove(AUTH_TOKEN_SECRET);
		
		editor.commit();
	}
		
}
