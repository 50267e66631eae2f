/*
 * Collects an optional title, name and description for the upload and shows a preview of the image
 * file. show stores the file path in the fragment arguments, and createView reads it back for the
 * preview. The OK button passes the field values, with empty ones as null, to
 * MyGaldazoShare.executeRequest along with the hosting activity.
 */
package com.galdazo.util.share.mymoleskine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galdazo.android.R;

import java.io.File;

public class MyGaldazoShareDialog extends DialogFragment {
    private final static String TAG = "DIALOG_TAG";
    private static final String FILE_KEY = "FILE_KEY";

    private EditText mTitle;
    private EditText mName;
    private EditText mDescription;

    private ImageView mImageView;

    /**
     * Both buttons share this listener. Only BUTTON_POSITIVE starts the upload; the cancel button
     * just lets the dialog close.
     */
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Log.d("MYM", "Should share");
                final MyGaldazoShare share = MyGaldazoShare.getInstance();

                String title = mTitle.getText().toString();

                // Empty fields become null, so MyGaldazoShare omits the title and uses only the
                // default description.
                if (TextUtils.isEmpty(title))
                    title = null;

                String name = mName.getText().toString();

                if (TextUtils.isEmpty(name))
                    name = null;

                String description = mDescription.getText().toString();

                if (TextUtils.isEmpty(description))
                    description = null;

                // The request runs in the hosting activity, which MyGaldazoShare casts to
                // FragmentActivity.
                share.executeRequest(getActivity(), title, description, name);
            }
        }
    };

    /**
     * The path is kept in the arguments bundle rather than in a field, so a fragment that the
     * framework recreates can still read it in createView.
     */
    public static void show(FragmentActivity context, String file) {
        final Bundle b = new Bundle();
        b.putString(FILE_KEY, file);
        final MyGaldazoShareDialog d = new MyGaldazoShareDialog();
        d.setArguments(b);
        d.show(context.getSupportFragmentManager(), TAG);
    }

    private View createView(LayoutInflater inflater) {
        // Inflated with no parent, because AlertDialog.Builder.setView attaches the view later.
        final View res = inflater.inflate(R.layout.my_galdazo_share_dialog, null, false);

        mTitle = (EditText) res.findViewById(R.id.edt_title);
        mName = (EditText) res.findViewById(R.id.edt_name);
        mDescription = (EditText) res.findViewById(R.id.edt_description);
        mImageView = (ImageView) res.findViewById(R.id.iv_preview);
        // The path must be in the arguments. A dialog created without going through show has no
        // path, and new File then throws on the null value.
        mImageView.setImageURI(Uri.fromFile(new File(getArguments().getString(FILE_KEY))));

        return res;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());


        final View content = createView(LayoutInflater.from(getActivity()));
        return b.setView(content)
                .setTitle(R.string.mymoleskine)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
    }
}
