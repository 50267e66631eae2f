package com.galdazo.canvas.colorpicker;

/**
 * Receives a picked color as an Android ARGB int.
 */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
