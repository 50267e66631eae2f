package com.galdazo.util.sync;

import android.content.Context;

/**
 * Sign-in tokens of the sync services, kept in the app's private preferences.
 */
public class TokenStorage {

	private static final String PREFS = "galdazo.tokens";

	private static final TokenStorage INSTANCE = new TokenStorage();

	public static TokenStorage getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns "" when nothing is stored under key.
	 */
	public String read(String key, Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public void write(String key, String value, Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
