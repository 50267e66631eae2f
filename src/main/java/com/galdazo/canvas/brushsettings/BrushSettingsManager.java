/*
 * Holds radius, opacity and hardness for one tool and binds them to three SeekBars. The
 * constructor takes the radius range from the tool and clamps each incoming value into its range.
 * attachToView sets each bar to count hundredths above its minimum and tags it with an InfoHolder.
 * This object is the change listener for all three bars and uses the tag to tell them apart. Each
 * move updates the matching field and its label, then sends the listener a fresh bundle from
 * getCurrentSettings.
 */
package com.galdazo.canvas.brushsettings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdazo.android.R;
import com.galdazo.canvas.model.Tool;
import com.galdazo.engine.MathUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BrushSettingsManager implements SeekBar.OnSeekBarChangeListener {
    public static final float HARDNESS_MIN = 0f;
    public static final float HARDNESS_MAX = 1f;
    public static final float OPAQUE_MIN = 0.2f;
    public static final float OPAQUE_MAX = 2f;

    private float minRadius;
    private float maxRadius;
    private boolean isEraser;

    private float mRadius;
    private float mOpacity;
    private float mHardness;

    private OnSettingsChangedListener mOnSettingsChangedListener;

    BrushSettingsManager(Context context, Bundle settings) {
        Tool t = Tool.byId(context, settings.getInt("tool"));
        minRadius = t.minRadius;
        maxRadius = t.maxRadius;
        isEraser = t.isEraser();

        // A missing key falls back to the minimum, and an out-of-range value is clamped: an
        // "opaque" of 3 becomes 2.
        mRadius = getClampedSetting(settings, "radius", minRadius, maxRadius);
        mOpacity = getClampedSetting(settings, "opaque", OPAQUE_MIN, OPAQUE_MAX);
        mHardness = getClampedSetting(settings, "hardness", HARDNESS_MIN, HARDNESS_MAX);

    }

    static String decimalFormat(float f) {
        // new BigDecimal(float) keeps the float's exact binary value, and half-up rounding to two
        // places turns 0.2f into "0.20".
        BigDecimal decimal = new BigDecimal(f);
        return decimal.setScale(2, RoundingMode.HALF_UP).toString();
    }

    public void attachToView(View v) {
        setupBar(v, R.id.sb_radius, R.id.tv_radius_value, mRadius, minRadius, maxRadius);

        // For an eraser the opacity and hardness controls are hidden, but the bars are still set
        // up below. Their clamped values therefore still appear unchanged in getCurrentSettings.
        if (isEraser) {
            v.findViewById(R.id.sb_opaque).setVisibility(View.GONE);
            v.findViewById(R.id.ll_opacity).setVisibility(View.GONE);
            v.findViewById(R.id.sb_hardness).setVisibility(View.GONE);
            v.findViewById(R.id.ll_hardness).setVisibility(View.GONE);
        }
        setupBar(v, R.id.sb_opaque, R.id.tv_opaque_value, mOpacity, OPAQUE_MIN, OPAQUE_MAX);
        setupBar(v, R.id.sb_hardness, R.id.tv_hardness_value, mHardness, HARDNESS_MIN, HARDNESS_MAX);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        InfoHolder i = (InfoHolder) seekBar.getTag();
        // Progress counts hundredths above the bar's minimum, so on the opacity bar (minimum 0.2)
        // a progress of 50 gives 0.7, give or take float rounding, which the label rounds away.
        float v = (progress/100f) + i.min;
        switch (i.id) {
            case R.id.sb_radius: mRadius = v; break;
            case R.id.sb_opaque: mOpacity = v; break;
            case R.id.sb_hardness: mHardness = v; break;
        }
        // Every move, whether from the user or from code, pushes a complete bundle with all three
        // values, not just the one that changed.
        i.value.setText(decimalFormat(v));
        if (mOnSettingsChangedListener != null) {
            mOnSettingsChangedListener.onSettingsChanged(getCurrentSettings());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public Bundle getCurrentSettings() {
        Bundle bundle = new Bundle();
        bundle.putFloat("radius", mRadius);
        bundle.putFloat("hardness", mHardness);
        bundle.putFloat("opaque", mOpacity);
        return bundle;
    }

    public void setOnSettingsChangedListener(OnSettingsChangedListener onSettingsChangedListener) {
        mOnSettingsChangedListener = onSettingsChangedListener;
    }

    private SeekBar setupBar(View v, int seekId, int valId, float val, float min, float max) {
        SeekBar sb = (SeekBar) v.findViewById(seekId);
        InfoHolder info = new InfoHolder((TextView) v.findViewById(valId), min, seekId);
        info.value.setText(decimalFormat(val));
        // A span of max minus min becomes that many hundredths: hardness from 0 to 1 gives a
        // maximum of 100. The int cast drops any fraction.
        sb.setMax((int)((max-min)*100f));
        sb.setProgress((int)((val-min)*100f));
        // The listener is attached after setProgress, so the initial positioning does not fire
        // onProgressChanged or notify anyone.
        sb.setOnSeekBarChangeListener(this);
        // onProgressChanged depends on this tag for the bar's minimum, label and id. A bar without
        // the tag would fail the cast there.
        sb.setTag(info);
        return sb;
    }

    private static float getClampedSetting(Bundle args, String key, float min, float max) {
        return MathUtils.clamp(args.getFloat(key, min), min, max);
    }

    private static class InfoHolder {
        final TextView value;
        final float min;
        final int id;
        InfoHolder(TextView v, float min, int id) {
            this.value = v;
            this.min = min;
            this.id = id;
        }
    }

}
