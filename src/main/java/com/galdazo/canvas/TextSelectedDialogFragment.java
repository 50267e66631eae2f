/*
 * Shows an action menu for a selected canvas item and reports the chosen action, with the item's
 * index, to a listener. show records the menu kind and the cancel flag in static fields, creates
 * or reuses the dialog fragment, and makes it cancellable by touching outside. onCreateDialog then
 * picks the item list from those fields and maps each position to a listener call.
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

public class TextSelectedDialogFragment extends DialogFragment {
	/**
	 * Key for the item index stored in the fragment arguments.
	 */
	private static final String INDEX_ARG = "index";

	public interface OnTextActionSelectedListener {
		void onDeleteItem(int index);
		void onEditItem(int index);
        void onEditCancel(int index);
		void onStoreItemToPocket(int index);
        void onStoreItemEdit(int index);
	}

	private static final String TAG = TextSelectedDialogFragment.class.getSimpleName();
	private OnTextActionSelectedListener mActionListener;
    /**
     * These are static, so they hold the values from the latest show call, and every instance
     * reads the same ones when it builds or handles its menu.
     */
    private static boolean mIsCancel;
    private static int mType;

	public void setTextActionListener(OnTextActionSelectedListener onaction) {
		mActionListener = onaction;
	}
	
	/**
	 * nType 0 selects the text menu and 1 the image menu; isCancel switches the image menu to its
	 * cancel-edit list.
	 */
	public static TextSelectedDialogFragment show(FragmentManager fm, int objectIndex, int nType, boolean isCancel) {
        Fragment f = fm.findFragmentByTag(TAG);
        // The index is stored only when a new fragment is made; a reused fragment keeps the index
        // it was created with.
        if(f == null) {
            f = new TextSelectedDialogFragment();
            Bundle b = new Bundle();
            b.putInt(INDEX_ARG, objectIndex);
            f.setArguments(b);
        }
        mIsCancel = isCancel; mType = nType;
        TextSelectedDialogFragment d = (TextSelectedDialogFragment)f;
        if(!d.isAdded()) {
            d.show(fm, TAG);
        }
        // Running pending transactions creates the dialog now, so getDialog can return it for the
        // outside-touch setting.
        d.getFragmentManager().executePendingTransactions();
        final Dialog dialog = d.getDialog();
        if (dialog != null)
            dialog.setCanceledOnTouchOutside(true);
        return d;
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        final int index = getArguments().getInt(INDEX_ARG);
        int itemsID = R.array.text_selected_actions;

        // Types other than 0 and 1 keep the text list, but their taps match no branch below and
        // call nothing.
        if (mType == 0) itemsID = R.array.text_selected_actions;
        else if (mType == 1) {
            if (mIsCancel) itemsID = R.array.image_cancel_edit;
            else itemsID = R.array.image_selected_actions;
        }

        return b
                .setItems(itemsID, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Taps are ignored when no listener has been set.
                        if(mActionListener != null) {
                            // Text menu: position 0 edits, 1 deletes, 2 stores to the pocket.
                            if (mType == 0) {
                                switch (which) {
                                    case 0:
                                        mActionListener.onEditItem(index);
                                        break;
                                    case 1:
                                        mActionListener.onDeleteItem(index);
                                        break;
                                    case 2:
                                        mActionListener.onStoreItemToPocket(index);
                                        break;
                                }
                            } else if (mType == 1) {
                                // In cancel mode, the tapped position itself, not the item index,
                                // is passed to onEditCancel.
                                if (mIsCancel) {
                                    mActionListener.onEditCancel(which);
                                } else {
                                    // Image menu: position 0 deletes, 1 stores to the pocket, 2
                                    // stores the edit.
                                    switch (which) {
                                        case 0:
                                            mActionListener.onDeleteItem(index);
                                            break;
                                        case 1:
                                            mActionListener.onStoreItemToPocket(index);
                                            break;
                                        case 2:
                                            mActionListener.onStoreItemEdit(index);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                })
                .create();
    }
}
