package com.galdazo.about;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.galdazo.about.tablet.AboutDialogFragment;
import com.galdazo.android.Galdazo;
import com.galdazo.android.R;

/**
 * Phone About screen: AboutDialogFragment embedded as the content instead of shown as a dialog.
 */
public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Galdazo.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setTitle(R.string.about);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new AboutDialogFragment()).commit();
		}
	}
}
