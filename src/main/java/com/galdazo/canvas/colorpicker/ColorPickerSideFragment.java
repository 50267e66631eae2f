/*
 * Embeds the same color picker layout in a side panel and reports each change at once, with no OK
 * step. instance always hides the alpha slider. Callbacks updates mColor and the new-color
 * preview, restores the initial color when the old panel is tapped, and calls the listener on both
 * paths. The listener is called without a null check, so it has to be set before the user touches
 * the picker.
 */
package com.galdazo.canvas.colorpicker;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;
import com.galdazo.canvas.control.TabletControlFragment;
import com.galdazo.widgets.colorpicker.ColorPanelView;
import com.galdazo.widgets.colorpicker.ColorPickerView;

public class ColorPickerSideFragment extends BaseSideFragment<OnColorChangedListener> {
    private static final String TAG = ColorPickerSideFragment.class.getSimpleName();
    /**
     * These keys use the same suffixes as the dialog's, but with this class's name as the prefix.
     */
    private static final String KEY_INITIAL_COLOR = TAG + ".initial_color";
    private static final String KEY_SHOW_ALPHA = TAG + ".show_alpha";

    private ColorPickerView mPicker;
    private ColorPanelView mOldColor;
    private ColorPanelView mNewColor;

    private int mColor;
    private final Callbacks fCallbacks = new Callbacks();

    private OnColorChangedListener mOnColorChangedListener;

    @Override
    protected void setupTopBar(TabletControlFragment.TopBarController topbar) {
        topbar.showBar(R.string.color_picker, R.drawable.ico_menu_colorpicker_gold_off);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        int color = args.getInt(KEY_INITIAL_COLOR, Color.BLACK);
        boolean alpha = args.getBoolean(KEY_SHOW_ALPHA, true);

        // Forced opaque for the panels, the same as in the dialog. The picker gets the unmodified
        // color.
        mColor = 0xFF000000 | color;
        View v = inflater.inflate(R.layout.color_picker_dialog_layout, null);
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

    public static ColorPickerSideFragment instance(int color) {
        ColorPickerSideFragment cpsf = new ColorPickerSideFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_INITIAL_COLOR, color);
        // The side panel always hides the alpha slider, whatever alpha the color carries.
        args.putBoolean(KEY_SHOW_ALPHA, false);
        cpsf.setArguments(args);
        return cpsf;
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        mOnColorChangedListener = onColorChangedListener;
    }

    private class Callbacks
            implements ColorPickerView.OnColorChangedListener, View.OnClickListener {

        @Override
        public void onColorChanged(int color) {
            mColor = color;
            mNewColor.setColor(mColor | 0xFF000000);
            // There is no null check, so a picker change before setOnColorChangedListener throws
            // NullPointerException.
            mOnColorChangedListener.onColorChanged(mColor);
        }

        // Tapping the old color panel restores the initial color.
        @Override
        public void onClick(View v) {
            // Reverting reads the raw initial color back from the arguments and reports it
            // straight away.
            mColor = getArguments().getInt(KEY_INITIAL_COLOR, Color.BLACK);
            mPicker.setColor(mColor, true);
            mOnColorChangedListener.onColorChanged(mColor);
        }
    }

}
