/*
 * Receives brush settings as a Bundle of radius, hardness and opaque floats.
 */
package com.galdazo.canvas.brushsettings;

import android.os.Bundle;

public interface OnSettingsChangedListener {
    void onSettingsChanged(Bundle settings);
}
