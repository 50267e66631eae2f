/*
 * Hosts a LockFragment for editing the app password and hint, with the action bar's confirm and
 * cancel driving the save through the fragment.
 */
package com.galdazo.auth;

import android.os.Bundle;

import com.galdazo.android.R;
import com.galdazo.common.BaseActivity;
import com.galdazo.widgets.ActionBarConfirmAdapter;

public class LockActivity extends BaseActivity {
	public static final String RESET = "reset";
	
	private LockFragment mLocker;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		ActionBarConfirmAdapter.setup(
				this,
				fListener,
				true);
		
		setContentView(R.layout.lock_activity);
		mLocker = (LockFragment)getFragmentById(R.id.LockFragment);
	}
	
	private final ActionBarConfirmAdapter.OnActionConfirmListener
	fListener = new ActionBarConfirmAdapter.OnActionConfirmListener() {
		@Override
		public boolean onConfirmationStatus( boolean confirm ) {
			// A confirm whose save succeeds sets RESULT_OK; a confirm rejected by validation
			// returns false with no result; a cancel returns true without setting a result.
			if ( confirm && mLocker.savePassword() ) {
				setResult(RESULT_OK);
			} else if ( confirm ) {
				return false;
			}
			
			return true;
		}
	};
}
