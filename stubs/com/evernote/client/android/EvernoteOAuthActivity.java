// Stand-in for the Evernote Android SDK 1.1 EvernoteOAuthActivity: the sign-in screen, which returns RESULT_OK at once.
package com.evernote.client.android;

import android.app.Activity;
import android.os.Bundle;

public class EvernoteOAuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
