// Stand-in for the Dropbox Android SDK 1.x AuthActivity: the sign-in screen, which closes at once so that the caller resumes signed in.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

public class AuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
