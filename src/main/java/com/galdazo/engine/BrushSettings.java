/*
 * Loads a brush definition from an Android asset text file into an array of Mapping objects, one
 * per brush setting, indexed by the BRUSH_* constants. The file constructor reads the text, then
 * parseString starts from init_values defaults and gathers each "name value" line into a map. It
 * hands each value to parse_value, which splits it into a base value and per-input control point
 * lists in the version 1 or version 2 point format. Known settings get a new Mapping with those
 * curves, and unknown setting or input names are skipped. The second constructor wraps an array
 * that is already built.
 */
package com.galdazo.engine;

import android.content.Context;
import android.util.Log;

import com.galdazo.util.L;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class BrushSettings {
    /**
     * Each BRUSH_* value is an index into values and also a position in settings_parameters, so
     * the two must stay aligned.
     */
    static final int BRUSH_OPAQUE = 0, BRUSH_OPAQUE_MULTIPLY = 1, BRUSH_OPAQUE_LINEARIZE = 2;
    static final int BRUSH_RADIUS_LOGARITHMIC = 3, BRUSH_HARDNESS = 4;
    static final int BRUSH_INK_PER_BASIC_RADIUS = 5, BRUSH_INK_PER_ACTUAL_RADIUS = 6;
    static final int BRUSH_INK_PER_SECOND = 7;
    static final int BRUSH_RADIUS_BY_RANDOM = 8;
    static final int BRUSH_SPEED1_SLOWNESS = 9, BRUSH_SPEED2_SLOWNESS = 10;
    static final int BRUSH_SPEED1_GAMMA = 11, BRUSH_SPEED2_GAMMA = 12;
    static final int BRUSH_OFFSET_BY_RANDOM = 13, BRUSH_OFFSET_BY_SPEED = 14, BRUSH_OFFSET_BY_SPEED_SLOWNESS = 15;
    static final int BRUSH_SLOW_TRACKING = 16, BRUSH_SLOW_TRACKING_PER_INK = 17;
    static final int BRUSH_TRACKING_NOISE = 18;
    static final int BRUSH_COLOR_H = 19, BRUSH_COLOR_S = 20, BRUSH_COLOR_V = 21;
    /**
     * Long-name aliases for the same three indexes as the H, S and V names, so either name reads
     * the same slot.
     */
    static final int BRUSH_COLOR_HUE = 19, BRUSH_COLOR_SATURATION = 20, BRUSH_COLOR_VALUE = 21;
    static final int BRUSH_CHANGE_COLOR_H = 22, BRUSH_CHANGE_COLOR_L = 23, BRUSH_CHANGE_COLOR_HSL_S = 24, BRUSH_CHANGE_COLOR_V = 25, BRUSH_CHANGE_COLOR_HSV_S = 26;
    static final int BRUSH_SMUDGE = 27, BRUSH_SMUDGE_LENGTH = 28, BRUSH_SMUDGE_RADIUS_LOG = 29;
    static final int BRUSH_ERASER = 30;
    /**
     * Both spellings are index 31, and the name a brush file uses for this slot is
     * stroke_threshold.
     */
    static final int BRUSH_STROKE_TRESHOLD = 31, BRUSH_STROKE_THRESHOLD = 31;
    static final int BRUSH_STROKE_DURATION_LOGARITHMIC = 32;
    static final int BRUSH_STROKE_HOLDTIME = 33;
    static final int BRUSH_CUSTOM_INPUT = 34;
    static final int BRUSH_CUSTOM_INPUT_SLOWNESS = 35;
    static final int BRUSH_ELLIPTICAL_INK_RATIO = 36, BRUSH_ELLIPTICAL_INK_ANGLE = 37;
    static final int BRUSH_DIRECTION_FILTER = 38, BRUSH_VERSION = 39;
    /**
     * The count includes BRUSH_VERSION at 39, which has no entry in settings_parameters, so a file
     * can never set it and it keeps its default constant 0.
     */
    static final int BRUSH_SETTINGS_COUNT = 40;

    /**
     * INPUT_* values index the control point lists of a Mapping and the data array passed to
     * Mapping.calculate, and they match the order of input_parameters.
     */
    static final int INPUT_PRESSURE = 0, INPUT_SPEED1 = 1, INPUT_SPEED2 = 2;
    static final int INPUT_RANDOM = 3, INPUT_STROKE = 4, INPUT_DIRECTION = 5;
    static final int INPUT_TILT_DECLINATION = 6, INPUT_TILT_ASCENSION = 7;
    static final int INPUT_CUSTOM = 8, INPUT_COUNT = 9;

    //Brushfile Version
    static final int CURRENT_BRUSHFILE_VERSION = 2;


    static final int BRUSHTYPE_CHARCOAL = 1, BRUSHTYPE_AIRBRUSH = 2, BRUSHTYPE_SMUDGE = 3, BRUSHTYPE_BULK = 4;

    Mapping brush_opaque;
    Mapping brush_opaque_linearize;
    Mapping brush_opaque_multiply;
    Mapping brush_radius_logarithmic;
    /**
     * Slot i holds the Mapping for setting index i. It is either filled by parseString or supplied
     * whole by the second constructor.
     */
    Mapping[] values = new Mapping[BrushSettings.BRUSH_SETTINGS_COUNT];
    /**
     * Input names as they appear in brush files. A name's position is used directly as its INPUT_*
     * index, so the order matters.
     */
    private static final String[] input_parameters = {"pressure", "speed1", "speed2", "random", "stroke", "direction","tilt_declination","tilt_ascension","custom"};
    /**
     * Setting names in BRUSH_* index order, with 39 entries for indexes 0 to 38. parseString looks
     * names up here, ignoring case, to find where to store each Mapping.
     */
    private static final String[] settings_parameters = {"opaque", "opaque_multiply", "opaque_linearize",
            "radius_logarithmic", "hardness",
            "ink_per_basic_radius", "ink_per_actual_radius", "ink_per_second",
            "radius_by_random",
            "speed1_slowness", "speed2_slowness",
            "speed1_gamma", "speed2_gamma",
            "offset_by_random", "offset_by_speed", "offset_by_speed_slowness",
            "slow_tracking", "slow_tracking_per_ink",
            "tracking_noise",
            "color_h", "color_s", "color_v",
            "change_color_h", "change_color_l", "change_color_hsl_s", "change_color_v", "change_color_hsv_s",
            "smudge", "smudge_length",
            "smudge_radius_log",
            "eraser",
            "stroke_threshold",
            "stroke_duration_logarithmic",
            "stroke_holdtime",
            "custom_input",
            "custom_input_slowness",
            "elliptical_ink_ratio", "elliptical_ink_angle",
            "direction_filter"};
    /**
     * Settings whose value is quoted text rather than a number. parse_value unquotes them, and
     * parseString only logs and discards them.
     */
    private static final Set<String> string_value_settings = new HashSet<String>(
            Arrays.asList("parent_brush_name", "group"));

    /**
     * Builds a fresh array in which every setting is a constant Mapping with no input curves, 0
     * unless listed below. parseString starts from this, so settings absent from the file keep
     * these values.
     */
    static Mapping[] init_values() {
        Mapping[] defaults = new Mapping[BrushSettings.BRUSH_SETTINGS_COUNT];
        for (int i = 0; i < BrushSettings.BRUSH_SETTINGS_COUNT; i++) {
            defaults[i] = new Mapping(0.0f);
        }

        defaults[BrushSettings.BRUSH_OPAQUE] = new Mapping(1.0f);
        defaults[BrushSettings.BRUSH_OPAQUE_LINEARIZE] = new Mapping(0.9f);
        defaults[BrushSettings.BRUSH_RADIUS_LOGARITHMIC] = new Mapping(2.0f);
        defaults[BrushSettings.BRUSH_HARDNESS] = new Mapping(0.8f);
        defaults[BrushSettings.BRUSH_INK_PER_ACTUAL_RADIUS] = new Mapping(2.0f);
        defaults[BrushSettings.BRUSH_SPEED1_SLOWNESS] = new Mapping(0.04f);
        defaults[BrushSettings.BRUSH_SPEED2_SLOWNESS] = new Mapping(0.8f);
        defaults[BrushSettings.BRUSH_SPEED1_GAMMA] = new Mapping(4.0f);
        defaults[BrushSettings.BRUSH_SPEED2_GAMMA] = new Mapping(4.0f);
        defaults[BrushSettings.BRUSH_OFFSET_BY_SPEED_SLOWNESS] = new Mapping(1.0f);

        defaults[BrushSettings.BRUSH_SMUDGE_LENGTH] = new Mapping(0.5f);

        defaults[BrushSettings.BRUSH_STROKE_DURATION_LOGARITHMIC] = new Mapping(4.0f);

        defaults[BrushSettings.BRUSH_ELLIPTICAL_INK_RATIO] = new Mapping(1.0f);
        defaults[BrushSettings.BRUSH_ELLIPTICAL_INK_ANGLE] = new Mapping(90.0f);
        defaults[BrushSettings.BRUSH_DIRECTION_FILTER] = new Mapping(2.0f);


        return defaults;
    }

     /**
      * If the asset cannot be read, readFromAssetFile returns whatever text it got, possibly none,
      * and an empty string parses to the defaults alone.
      */
     BrushSettings(Context context, String file) {
        String brushSettingsString = readFromAssetFile(file, context);
        parseString(brushSettingsString);
    }

    /**
     * Keeps the caller's array itself rather than a copy, so changes made through either reference
     * are seen by both.
     */
    BrushSettings(Mapping[] values) {
        this.values = values;
    }

    /**
     * Works in two passes, first collecting raw name and value pairs and then parsing them, so the
     * version line applies to every setting wherever it sits in the file.
     */
    private void parseString(String settings_str) {
        values = init_values();

        Map<String, String> rawsettings = new HashMap<String, String>();
        // brush file format version; older versions use other setting names and point formats
        int version = 1;
        // Accepts both CRLF and LF line endings.
        String[] lines = settings_str.split("\\r?\\n");
        for (String l : lines) {
            l = l.trim();
            if (l.equalsIgnoreCase("")) continue;
            if (l.startsWith("#")) continue;
            // Splits only at the first space, so "opaque 0.5 | pressure (0.0 0.0), (1.0 1.0)"
            // gives the name "opaque" and the rest as the raw value.
            String[] line_split = l.split(" ", 2);// Limit regex split into 1+1 parts
            String cname = line_split[0];
            String rawvalue = line_split[1];
            if (cname.equalsIgnoreCase("version")) {
                version = Integer.valueOf(rawvalue);
                L.d("parse: version: " + version);
            }
            // When a name is repeated in the file, only its last value is kept, because the map
            // key is replaced.
            rawsettings.put(cname, rawvalue);
        }

        // HashMap iteration order is unspecified. When two lines write the same slot, such as a
        // version 1 color line and a color_h line, which one ends up stored is not fixed.
        for (String rawcname : rawsettings.keySet()) {
            String rawvalue = rawsettings.get(rawcname);
            Map<String, ArrayList<String>> brush_values = parse_value(rawvalue, rawcname, version);
            ArrayList<String> bv = brush_values.get("basevalue");
            float base_value = 0.0f;
            // Only numeric settings carry a base value. Float.valueOf tolerates the trailing space
            // left by splitting on "|", as in "0.5 ".
            if (bv != null) {
                base_value = Float.valueOf(bv.get(0));
                // Removed so that the remaining keys are only input names for the control point
                // loop below.
                brush_values.remove("basevalue");
            }
            for (String s : string_value_settings) {
                if (brush_values.containsKey(s)) {
                    L.d(s + " : " + brush_values.get(s));
                    brush_values.remove(s);
                }
            }
            // A version 1 color line gives the base values of color_h, color_s and color_v.
            for (String c : new String[] {"color_h", "color_s", "color_v"}) {
                if (brush_values.containsKey(c))
                    values[searchStringArray(settings_parameters, c)] = new Mapping(Float.valueOf(brush_values.get(c).get(0)));
            }
            // Lines with no base value stop here: string settings, version 1 colors and dropped
            // obsolete settings. The color channels were already stored above.
            if (bv == null) {
                continue;
            }

            // Names that are not found, including "version" itself, are skipped, so a base value
            // is stored only for known settings.
            int settingParametersNumber = searchStringArray(settings_parameters, rawcname);
            if (settingParametersNumber < 0) {
                continue;
            }
            // Replaces the default outright, so a setting named in the file loses its default even
            // when the file gives no curves.
            values[settingParametersNumber] = new Mapping(base_value);
            L.d(rawcname + " : " + base_value);

            for (String input_type : brush_values.keySet()) {
                // Points arrive flattened as x0, y0, x1, y1 and so on. For "(0.0 0.0), (1.0 1.0)"
                // this is [0, 0, 1, 1], which is two control points.
                int n = brush_values.get(input_type).size();
                float[] points = new float[n];
                for (int i = 0; i < n; i++) {
                    points[i] = Float.parseFloat(brush_values.get(input_type).get(i));
                }
                int inputParametersNumber = searchStringArray(input_parameters, input_type);
                // Unknown input names are skipped after their numbers have been parsed.
                if (inputParametersNumber < 0) {
                    continue;
                }

                // Mapping ignores lists outside 4 to 16 numbers, so a single point, or more than
                // eight points, leaves that input inactive.
                values[settingParametersNumber].addInputControlPoints(inputParametersNumber, points);
                L.d(input_type + Arrays.toString(points));
            }
        }
    }

    /**
     * Linear search, ignoring case, that returns the first matching index or -1.
     */
    private static int searchStringArray(String[] array, String s) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(s)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns a map whose keys are "basevalue", input names, the string setting's own name, or the
     * three color channel names, each holding its values as strings. Obsolete settings produce an
     * empty map.
     */
    private static Map<String, ArrayList<String>> parse_value(String rawvalue, String cname, int version) {
        Map<String, ArrayList<String>> output = new HashMap<String, ArrayList<String>>();
        if (string_value_settings.contains(cname)) {
            ArrayList<String> bi = new ArrayList<String>();
            bi.add(brushinfo_unquote(rawvalue));
            output.put(cname, bi);
        } else if (version <= 1 && cname.equalsIgnoreCase("color")) {
            // Version 1 colors are three integers from 0 to 255. For "255 0 0" the channels are
            // r=1, g=0 and b=0, which convert to h=0, s=1 and v=1.
            String[] rgb = rawvalue.split(" ");

            float r = Integer.valueOf(rgb[0].trim()) / 255f;
            float g = Integer.valueOf(rgb[1].trim()) / 255f;
            float b = Integer.valueOf(rgb[2].trim()) / 255f;
            ColorRGB color = new ColorRGB(r, g, b);
            color.rgb_to_hsv_float();


            ArrayList<String> value_h = new ArrayList<String>();
            value_h.add(String.valueOf(color.h));
            output.put("color_h", value_h);

            ArrayList<String> value_s = new ArrayList<String>();
            value_s.add(String.valueOf(color.s));
            output.put("color_s", value_s);

            ArrayList<String> value_v = new ArrayList<String>();
            value_v.add(String.valueOf(color.v));
            output.put("color_v", value_v);
        } else if (version <= 1 && cname.equalsIgnoreCase("change_radius")) {
            L.d("change_radius is not supported any more");
        } else if (version <= 1 && cname.equalsIgnoreCase("painting_time")) {
            Log.i("parse_value", "painting_time is not supported any more");
        } else {
            if (version <= 1 && cname.equalsIgnoreCase("speed")) {
                cname = "speed1";
            }

            if (version <= 2 && cname.equalsIgnoreCase("adapt_color_from_image")) {
                Log.i("parse_value", "adapt_color_from_image is obsolete, ignored; use smudge and smudge_length instead");
            } else {
                // The text before the first "|" is the base value. Each later part is an input
                // name followed by its points, for example " pressure (0.0 0.0), (1.0 1.0)".
                String[] parts = rawvalue.split("\\|");
                String basevalue = parts[0];
                ArrayList<String> bv = new ArrayList<String>();
                bv.add(basevalue);
                output.put("basevalue", bv);
                for (int i = 1; i < parts.length; i++) {
                    String part = parts[i];
                    // Trimmed first because splitting on "|" leaves the surrounding spaces in
                    // place.
                    String[] p = part.trim().split(" ", 2);
                    String inputname = p[0];
                    String rawpoints = p[1];
                    ArrayList<String> points = new ArrayList<String>();
                    // The version decides the point syntax: version 1 is a bare list of numbers,
                    // and later versions use "(x y)" pairs.
                    if (version <= 1) {
                        points = parse_points_v1(rawpoints);
                    } else {
                        points = parse_points_v2(rawpoints);
                    }
                    output.put(inputname, points);
                }
            }
        }
        return output;
    }


    /**
     * Expects "(x y)" items separated by ", " and returns their x and y strings in order. The
     * first item not in that form ends parsing, and the pairs read before it are kept.
     */
    private static ArrayList<String> parse_points_v2(String rawpoints) {
        ArrayList<String> points = new ArrayList<String>();
        for (String s : rawpoints.split(", ")) {
            s = s.trim();
            if (s.startsWith("(") && s.endsWith(")") && s.contains(" ")) {
                String[] xy = s.substring(1, s.length() - 1).split(" ");
                String x = xy[0];
                String y = xy[1];
                points.add(x);
                points.add(y);
            } else {
                L.d("parse_points_v2", "(x y) expected, got " + s);
                break;
            }
        }
        return points;
    }

    /**
     * Version 1 points leave out the origin, so (0, 0) is prepended. Reading stops when an x
     * position holds exactly "0.0". For "0.5 1.0 1.0 0.5 0.0 0.0" the result is 0.0, 0.0, 0.5,
     * 1.0, 1.0, 0.5, and blank input gives an empty list.
     */
    private static ArrayList<String> parse_points_v1(String rawpoints) {
        ArrayList<String> points = new ArrayList<String>();
        if (rawpoints.trim().equalsIgnoreCase("")) {
            return points;
        }
        points.add("0.0");
        points.add("0.0");
        String[] xy = rawpoints.split(" ");
        for (int i = 0; i < xy.length; i++) {
            String s = xy[i].trim();
            if (i % 2 == 0 && s.equalsIgnoreCase("0.0")) {
                break;
            }
            points.add(s);
        }
        return points;
    }


    /**
     * Strips one pair of surrounding double quotes, then encodes the text to UTF-8 bytes and
     * decodes it back. If that throws, the empty string is returned.
     */
    private static String brushinfo_unquote(String s) {
        String out = "";
        if (s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        try {
            byte[] b = s.getBytes("UTF-8");
            out = new String(b, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

    // READ AN ASSET FILE
    private static String readFromAssetFile(String fileName, Context context) {
        // Each line is appended with "\n" whatever its original ending, so parseString sees
        // uniform line breaks.
        StringBuilder text = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            // Any failure is logged, and the text read so far is returned, which may be empty.
            fIn = context.getResources().getAssets().open(fileName);
            // The reader decodes with the platform default charset.
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                text.append(line);
                text.append("\n");
            }
        } catch (Exception e) {
            Log.e("message: ", e.getMessage());
        } finally {
            // Errors while closing are swallowed, and the collected text is still returned.
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return text.toString();
    }

}
