/*
 * Lets activities that host fragments look one up by id through the support fragment manager, cast
 * to whatever fragment type the caller expects.
 */
package com.galdazo.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

/**
 * Base class for activities displaying fragments.
 */
public abstract class BaseActivity extends ActionBarActivity {
	public final <T extends Fragment> T getFragmentById(int res){
		final FragmentManager fragmentManager = getSupportFragmentManager();
		return (T)fragmentManager.findFragmentById(res);
	}
}
