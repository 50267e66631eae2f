/*
 * Plain data holders that describe each input and each brush setting by name, tooltip and value
 * range. Both lists start null, and nothing here fills them.
 */
package com.galdazo.engine;

import java.util.ArrayList;

class BrushSettingsParameters {

    class InputParameters {
        String id;
        String displayed_name;
        String tooltip;
        float normal;
        float hard_minimum;
        float soft_minimum;
        float soft_maximum;
        float hard_maximum;
    }

    class SettingsParameters {
        String internal_name;
        String displayed_name;
        String tooltip;
        float default_value;
        float minimum;
        float maximum;
        boolean constant;
    }

    ArrayList<InputParameters> inputs;

    ArrayList<SettingsParameters> settings;
}
