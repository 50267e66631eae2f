/*
 * Shows the brush settings sliders in a modal dialog and reports them only when the user confirms.
 * show copies the tool's settings into the fragment arguments and adds the tool id. onCreateDialog
 * builds a BrushSettingsManager from those arguments and binds it to the inflated layout. The OK
 * handler then reads the manager's values once. Cancelling or dismissing reports nothing, so
 * slider moves made before that are dropped.
 */
package com.galdazo.canvas.brushsettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

import com.galdazo.android.R;
import com.galdazo.canvas.model.ToolSettings;

public class BasicBrushSettingsFragment extends DialogFragment {
    private static final String TAG = BasicBrushSettingsFragment.class.getSimpleName();

    private BrushSettingsManager mBrushSettingsManager;
    private OnSettingsChangedListener mListener;

    private final DialogInterface.OnClickListener fOk =
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The handler is attached only to the positive button, but it still checks which
                // button was pressed before it reports anything.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                if (mListener != null) {
                    // The manager is created in onCreateDialog, before the buttons can be clicked,
                    // so it is set by the time this runs.
                    Bundle b = mBrushSettingsManager.getCurrentSettings();
                    mListener.onSettingsChanged(b);
                }
            }
        };

    public static BasicBrushSettingsFragment show(FragmentManager manager, ToolSettings settings, int tool) {
        BasicBrushSettingsFragment d = new BasicBrushSettingsFragment();
        Bundle b = settings.toBundle();
        // BrushSettingsManager reads "tool" to look up the radius range and the eraser flag.
        b.putInt("tool", tool);
        d.setArguments(b);
        d.show(manager, TAG);
        return d;
    }

    public void setOnSettingsChangeListener(OnSettingsChangedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.basicbrushsettings_layout, null);
        mBrushSettingsManager = new BrushSettingsManager(getActivity(), getArguments());
        mBrushSettingsManager.attachToView(v);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.brush_settings)
                .setView(v)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, fOk)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
