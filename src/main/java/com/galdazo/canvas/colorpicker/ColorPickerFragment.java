/*
 * Shows a modal color picker and reports the chosen color only on OK. The arguments hold the
 * initial color and whether to show the alpha slider. setup inflates the layout and points the
 * picker and the old-color panel at one Callbacks object. Callbacks keeps mColor current as the
 * picker moves, updates the new-color preview, and reverts to the initial color when the old panel
 * is tapped. OK sends mColor to the listener. Cancel has no handler, so it reports nothing.
 */
package com.galdazo.canvas.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.galdazo.android.R;
import com.galdazo.widgets.colorpicker.ColorPanelView;
import com.galdazo.widgets.colorpicker.ColorPickerView;

public class ColorPickerFragment extends DialogFragment {
    private static final String TAG = ColorPickerFragment.class.getSimpleName();
    /**
     * The keys carry the class name as a prefix, so this fragment's keys differ from the side
     * panel's.
     */
    private static final String KEY_INITIAL_COLOR = TAG + ".initial_color";
    private static final String KEY_SHOW_ALPHA = TAG + ".show_alpha";

    private ColorPickerView mPicker;
    private ColorPanelView mOldColor;
    private ColorPanelView mNewColor;

    private int mColor;
    private final Callbacks fCallbacks = new Callbacks();

    private OnColorChangedListener mListener;

    public static ColorPickerFragment show(FragmentManager manager, int initialColor) {
        // The alpha slider is shown unless the three-argument show asks otherwise.
        return show(manager, initialColor, true);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    private static ColorPickerFragment instance(int initialColor, boolean showAlpha) {
        ColorPickerFragment f = new ColorPickerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_INITIAL_COLOR, initialColor);
        bundle.putBoolean(KEY_SHOW_ALPHA, showAlpha);

        f.setArguments(bundle);
        return f;
    }

    public static ColorPickerFragment show(
            FragmentManager manager,
            int initialColor,
            boolean showAlpha) {
        ColorPickerFragment f = instance(initialColor, showAlpha);
        f.show(manager, TAG);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = doGetView();

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        return b.setView(v)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, fCallbacks)
                .setNegativeButton(android.R.string.cancel, null)
                .setTitle(R.string.pick_a_color)
                .create();
    }

    private View doGetView() {
        Bundle args = getArguments();

        int color = args.getInt(KEY_INITIAL_COLOR, Color.BLACK);
        boolean alpha = args.getBoolean(KEY_SHOW_ALPHA, true);

        return setup(color, alpha);
    }

    private View setup(int color, boolean alpha) {
        View v = View.inflate(getActivity(), R.layout.color_picker_dialog_layout, null);
        // Setting the top byte makes both panels show the color fully opaque, while the picker
        // gets the raw color with its alpha. If OK is pressed with no changes, the reported color
        // is this opaque version.
        mColor = 0xFF000000 | color;
        mPicker = (ColorPickerView) v.findViewById(R.id.color_picker_view);
        mOldColor = (ColorPanelView) v.findViewById(R.id.old_color_panel);
        mNewColor = (ColorPanelView) v.findViewById(R.id.new_color_panel);

        mPicker.setAlphaSliderVisible(alpha);
        mPicker.setColor(color);
        mOldColor.setColor(mColor);
        mNewColor.setColor(mColor);
        mPicker.setOnColorChangedListener(fCallbacks);
        mOldColor.setOnClickListener(fCallbacks);

        return v;
    }

    private class Callbacks
            implements ColorPickerView.OnColorChangedListener, View.OnClickListener,
            DialogInterface.OnClickListener {

        @Override
        public void onColorChanged(int color) {
            mColor = color;
            // mColor keeps the picker's alpha for reporting, and only the preview is forced
            // opaque.
            mNewColor.setColor(mColor | 0xFF000000);
        }

        // Tapping the old color panel restores the initial color.
        @Override
        public void onClick(View v) {
            // Reverting stores the raw initial color with its own alpha, unlike setup, which
            // forces it opaque.
            mColor = getArguments().getInt(KEY_INITIAL_COLOR, Color.BLACK);
            mPicker.setColor(mColor, true);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button uses this handler.
            if (mListener != null) {
                mListener.onColorChanged(mColor);
            }
        }
    }

}
