/*
 * Embeds the same brush sliders in a side panel and reports every slider move as it happens, with
 * no confirm step. The listener may arrive before or after the view exists.
 * setOnSettingsChangedListener stores it and passes it on if a manager is already there.
 * onCreateView passes the stored listener to each manager it creates.
 */
package com.galdazo.canvas.brushsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdazo.android.R;
import com.galdazo.canvas.BaseSideFragment;
import com.galdazo.canvas.control.TabletControlFragment;
import com.galdazo.canvas.model.ToolSettings;

public class BrushSettigsSideFragment extends BaseSideFragment<OnSettingsChangedListener> {
    private BrushSettingsManager mBrushSettingsManager;
    private OnSettingsChangedListener mOnSettingsChangedListener;

    public static BrushSettigsSideFragment instantiate(ToolSettings settings, int tool) {
        BrushSettigsSideFragment d = new BrushSettigsSideFragment();
        Bundle b = settings.toBundle();
        b.putInt("tool", tool);
        d.setArguments(b);
        return d;
    }

    public void setOnSettingsChangedListener(OnSettingsChangedListener listener) {
        mOnSettingsChangedListener = listener;
        // Before onCreateView the manager is null, so the listener is only stored and onCreateView
        // hands it over later.
        if (mBrushSettingsManager != null) {
            mBrushSettingsManager.setOnSettingsChangedListener(mOnSettingsChangedListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.basicbrushsettings_layout, container, false);
        mBrushSettingsManager = new BrushSettingsManager(getSupportActivity(), getArguments());
        mBrushSettingsManager.attachToView(v);
        // Each onCreateView makes a new manager, so the stored listener has to be attached again
        // here or slider moves would go unreported.
        mBrushSettingsManager.setOnSettingsChangedListener(mOnSettingsChangedListener);
        return v;
    }

    @Override
    protected void setupTopBar(TabletControlFragment.TopBarController topbar) {
        topbar.showBar(R.string.brush_settings, R.drawable.ico_menu_custom_toolsettings);
    }
}
