/*
 * Edits the stored password and hint in two text fields, loading them from Galdazo when first
 * created and writing them back through savePassword.
 */
package com.galdazo.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galdazo.android.Galdazo;
import com.galdazo.android.R;
import com.galdazo.common.BaseFragment;

public class LockFragment extends BaseFragment {
	private EditText mPasswordInput;
	private EditText mHintInput;
	
	@Override
	public View onCreateView( LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState ) {
		
		View v = inflater.inflate(R.layout.lock_fragment, container, false);
		
		mPasswordInput = (EditText) v.findViewById(R.id.input_password);
		mHintInput = (EditText) v.findViewById(R.id.input_hint);
		
		// Stored values load only on a fresh start, so a recreated fragment keeps what the user
		// had typed.
		if ( savedInstanceState == null ) {
			loadPassword();
		}
		
		return v;
	}
	
	private void loadPassword() {
		Pair<String, String> pass = Galdazo.getPasswordAndHint();
		mPasswordInput.setText(pass.first);
		mHintInput.setText(pass.second);
	}
	
	public boolean savePassword() {
		String pass = mPasswordInput.getText().toString();
		String hint = mHintInput.getText().toString();
		boolean ok = true;
		
		// Both fields empty removes the lock; otherwise both are required, e.g. password "abc"
		// with an empty hint flags the hint field, returns false and saves nothing.
		if ( TextUtils.isEmpty(pass) && TextUtils.isEmpty(hint) ) {
			Galdazo.clearPassword();
		} else {
			if ( TextUtils.isEmpty(pass) ) {
				ok = false;
				mPasswordInput.setError(getString(R.string.required));
			} else if ( TextUtils.isEmpty(hint) ) {
				ok = false;
				mHintInput.setError(getString(R.string.required));
			}
			
			if ( ok ) {
				Galdazo.savePasswordAndHint(pass, hint);
			}
		}
		
		return ok;
	}
}
