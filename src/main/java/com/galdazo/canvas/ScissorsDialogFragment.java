/*
 * Shows a two-item menu for a selected canvas area and forwards the choice to a listener: the
 * first item deletes the area and the second stores it to the pocket.
 */
package com.galdazo.canvas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.galdazo.android.R;

public class ScissorsDialogFragment extends DialogFragment{
	public interface OnSelectedAreaListener {
		public void onDeleteArea();
		public void onStoreAreaToPocket();
	}

	/**
	 * Tag under which show looks up and registers the dialog, so at most one copy is found per
	 * fragment manager.
	 */
	private static final String TAG = ScissorsDialogFragment.class.getSimpleName();
	private OnSelectedAreaListener mListener;
	
	public void setOnSelectedAreaListener(OnSelectedAreaListener l) {
		mListener = l;
	}
	
	/**
	 * Reuses a fragment already registered under the tag and shows it only if it is not yet added,
	 * so repeated calls do not stack two dialogs.
	 */
	public static ScissorsDialogFragment show(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(TAG);
        if(f == null) {
            f = new ScissorsDialogFragment();
        }
        ScissorsDialogFragment d = (ScissorsDialogFragment)f;
        if(!d.isAdded()) {
            d.show(fm, TAG);
        }
        return d;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        return b
                .setItems(R.array.scissors_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case 0:
                                mListener.onDeleteArea();
                                break;
                            case 1:
                                mListener.onStoreAreaToPocket();
                                break;
                        }
                    }
                })
                .create();
    }
}
