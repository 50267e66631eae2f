/*
 * Gives fragments the support action bar. getSupportActionBar goes through getSupportActivity,
 * which throws IllegalStateException when the host is not an ActionBarActivity.
 */
package com.galdazo.common;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Fragment base class for Action bar.
 */
public abstract class BaseFragment extends Fragment {
	public final ActionBarActivity getSupportActivity(){
		final Activity activity = getActivity();
		// getActivity returns null while detached, so this check also fails then and throws.
		if(activity instanceof ActionBarActivity){
			return (ActionBarActivity)activity;
		}else{
			throw new IllegalStateException("Not in an actionbar activity");
		}	
	}
	
	public final ActionBar getSupportActionBar(){
		return getSupportActivity().getSupportActionBar();
	}
}
