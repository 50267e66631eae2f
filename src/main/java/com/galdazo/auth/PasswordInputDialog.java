/*
 * Asks for a password and checks it against the one passed in its arguments, reporting the result
 * to the host activity through OnAuthorizeListener together with the request and action ids given
 * to show. The positive button's handler is swapped in onShow, so a wrong password clears the
 * field and keeps the dialog open, while a match reports true and dismisses it. Cancel, Back and a
 * tap outside report false. The forgot button hides itself and reveals the hint.
 */
package com.galdazo.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdazo.android.R;

public class PasswordInputDialog extends DialogFragment {
	private static final String TAG = "PasswordInputDialog";
	
	private static final String PASS_KEY = "PASS_KEY";
	private static final String HINT_KEY = "HINT_KEY";
	private static final String REQ_KEY = "REQ_KEY";
	private static final String ACTION_KEY = "ACT_KEY";
	
	public interface OnAuthorizeListener {
		void onAuthorize( long requestId, int actionId, boolean ok );
	}
	
	/**
	 * Reuses a dialog already registered under TAG, writing the new values into its existing
	 * argument bundle, and shows it only when it is not already added, so repeated calls never
	 * stack two dialogs.
	 */
	public static void show( FragmentManager manager, int actionId, String pass, String hint, long id ) {
		DialogFragment d =
			(DialogFragment)manager.findFragmentByTag(TAG);
		
		if ( d == null ) {
			d = new PasswordInputDialog();
			
			Bundle args = new Bundle();
			args.putString(PASS_KEY, pass);
			args.putLong(REQ_KEY, id);
			args.putString(HINT_KEY, hint);
			args.putInt(ACTION_KEY, actionId);
			d.setArguments(args);
		} else {
			Bundle args = d.getArguments();
			args.putString(PASS_KEY, pass);
			args.putLong(REQ_KEY, id);
			args.putString(HINT_KEY, hint);
			args.putInt(ACTION_KEY, actionId);
		}
		
		if ( !d.isAdded() ) d.show(manager, TAG);
	}
	
	private EditText mInputPassword;
	private View mForgotButton;
	private TextView mHint;
	
	private ActionCallbacks fCallbacks = new ActionCallbacks();
	
	private OnAuthorizeListener mAuthListener;
	
	@Override
	public void onAttach( Activity activity ) {
		super.onAttach(activity);
		// The host activity must implement OnAuthorizeListener, or this cast throws
		// ClassCastException.
		mAuthListener = (OnAuthorizeListener)activity;
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		isHintInput = false;
	}
	
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		Bundle args = getArguments();
		long id = args.getLong(REQ_KEY);
		String hint = args.getString(HINT_KEY);
		
		Dialog d = b.setView(createView(savedInstanceState, id, hint))
		  .setTitle(R.string.insert_password)
		  .setIcon(R.drawable.ico_dialog_alert)
		  .setPositiveButton(android.R.string.ok, fCallbacks)
		  .setNegativeButton(android.R.string.cancel, fCallbacks)
		  .setCancelable(true)
		  .create();
		
		// A request id of -1 gets a fixed title in place of the insert-password string.
		if ( args.getLong(REQ_KEY) == -1 ) {
			d.setTitle("UNLOCK GALDAZO");
		}
		
		// Buttons exist only once the dialog is shown, so the positive handler is replaced from
		// onShow.
		d.setOnShowListener(fCallbacks);
		
		return d;
	}
	
	@Override
	public void onCancel( DialogInterface dialog ) {
		super.onCancel(dialog);
		// Back or a tap outside answers the request as Cancel does.
		Bundle args = getArguments();
		mAuthListener.onAuthorize(args.getLong(REQ_KEY), args.getInt(ACTION_KEY), false);
	}
	
	private View createView( Bundle savedInstanceState, long req, String hint ) {
		View v = LayoutInflater.from(getActivity())
			.inflate(R.layout.password_dialog, null, false);
		
		mInputPassword = (EditText) v.findViewById(R.id.input_password);
		mForgotButton= v.findViewById(R.id.btn_forgot);
		mForgotButton.setOnClickListener(fCallbacks);
		mHint = (TextView) v.findViewById(R.id.tv_suggest_hint);
		mHint.setText(hint);
		
		return v;
	}
	
	private boolean isHintInput;
	
	private class ActionCallbacks implements DialogInterface.OnClickListener, View.OnClickListener, DialogInterface.OnShowListener {

		@Override
		public void onClick( DialogInterface dialog, int which ) {
			// Only the negative button arrives here, since onShow takes over the positive one; the
			// dialog then dismisses rather than cancels, so onCancel does not report a second
			// answer.
			if ( which == DialogInterface.BUTTON_NEGATIVE ) {
				Bundle args = getArguments();
				mAuthListener.onAuthorize(args.getLong(REQ_KEY), args.getInt(ACTION_KEY), false);
			}
		}

		@Override
		public void onClick( View v ) {
			Bundle args = getArguments();
			
			// The forgot button and the positive button share this listener and are told apart by
			// view id.
			if ( v.getId() == R.id.btn_forgot ) {
				mForgotButton.setVisibility(View.GONE);
				mHint.setVisibility(View.VISIBLE);
			} else {
				String password = args.getString(PASS_KEY);
				String typed = mInputPassword.getText().toString();
				// An exact match reports true before dismissing; a mismatch empties the field and
				// shows an error while the dialog stays open.
				if ( password.equals(typed) ) {
					mAuthListener.onAuthorize(args.getLong(REQ_KEY), args.getInt(ACTION_KEY), true);
					dismiss();
				} else {
					mInputPassword.setText("");
					mInputPassword.setError(getString(R.string.incorrect_password));
				}
			}
		}

		@Override
		public void onShow( DialogInterface dialog ) {
			// Replace the positive button's handler so a wrong password keeps the dialog open
			((AlertDialog)getDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE)
					.setOnClickListener(this);
		}
	}
}
