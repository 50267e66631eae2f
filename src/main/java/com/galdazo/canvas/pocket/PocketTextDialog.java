/*
 * Asks for one line of text in an alert dialog and hands it to the hosting activity when OK is
 * pressed. The activity is taken as the listener in onAttach only if it implements
 * OnTextInputListener; otherwise OK does nothing, and Cancel never reports anything. create reuses
 * a dialog already registered under TAG before showing it.
 */
package com.galdazo.canvas.pocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;

import com.galdazo.android.R;

public class PocketTextDialog extends DialogFragment {
	
	private static final String TAG = "POCKET_TEXT_DIALOG";
	
	private EditText mInput;
	
	public interface OnTextInputListener {
		void onNewText(String input);
	}
	
	private OnTextInputListener mOnTextInputListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// With any other host the listener stays null, and the OK button has no effect.
		if (activity instanceof OnTextInputListener) {
			mOnTextInputListener = (OnTextInputListener) activity;
		}
	}

	public static PocketTextDialog create(FragmentManager fm) {
		// Looks up an existing dialog by TAG and creates a new one only when none is registered.
		Fragment f = fm.findFragmentByTag(TAG);
		if (f == null) {
			f = new PocketTextDialog();
		}
		PocketTextDialog dialog = (PocketTextDialog) f;
		dialog.show(fm, TAG);
		return dialog;
	}
	
	/**
	 * The framework re-creates fragments through a public no-argument constructor, for example
	 * after rotation.
	 */
	public PocketTextDialog() {
		//needs a public constructor
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		// A new EditText is made each time the dialog is built, and fOk reads the current one.
		mInput = new EditText(getActivity());
		return b.setView(mInput)
			.setTitle(R.string.text_input_dialog_title)
			.setPositiveButton(android.R.string.ok, fOk)
			.setNegativeButton(android.R.string.cancel, null)
			.create();
	}
	
	private final DialogInterface.OnClickListener fOk = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mOnTextInputListener != null) {
				// The text is passed as typed, with no trimming; an empty field gives an empty
				// string.
				mOnTextInputListener.onNewText(mInput.getText().toString());
			}
		}
	};

}
