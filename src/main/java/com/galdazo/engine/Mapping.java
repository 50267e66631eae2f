/*
 * Holds one brush setting as a base value plus optional piecewise-linear curves, one per input,
 * whose outputs are added to the base. addInputControlPoints stores curves in ControlPoints of up
 * to eight points. calculate evaluates each active curve at the matching entry of the input data
 * array and sums the results.
 */
package com.galdazo.engine;

class Mapping {
     float base_value;
    int inputs;
    int inputs_used;
    /**
     * Indexed by INPUT_*. A null entry, or one with n equal to 0, is an inactive input.
     */
    ControlPoints[] pointsList;

     /**
      * Fills every slot with an empty ControlPoints, whereas the other constructors leave slots
      * null. calculate treats both as inactive.
      */
     Mapping(int inputs) {
        this.inputs = inputs;
        this.inputs_used = 0;
        this.pointsList = new ControlPoints[inputs];

        for (int i = 0; i < inputs; i++) {
            this.pointsList[i] = new ControlPoints();
        }
        this.base_value = 0.0f;
    }

     Mapping(float base_value) {
        this.base_value = base_value;
        this.inputs = BrushSettings.INPUT_COUNT;
        inputs_used = 0;
        pointsList = new ControlPoints[BrushSettings.INPUT_COUNT];
    }

    Mapping(float base_value, int inputType, float[] controlpoints) {
        this.base_value = base_value;
        this.inputs = BrushSettings.INPUT_COUNT;
        pointsList = new ControlPoints[BrushSettings.INPUT_COUNT];
        inputs_used = 0;
        addInputControlPoints(inputType, controlpoints);
    }


    /**
     * Accepts 2 to 8 x,y pairs, which is 4 to 16 floats and the ControlPoints capacity. Other
     * lengths are ignored and leave the mapping unchanged, and an odd length drops its last
     * number.
     */
    void addInputControlPoints(int inputType, float[] controlpoints) {
        if (controlpoints.length >= 4 && controlpoints.length <= 16) {
            inputs_used++;
            pointsList[inputType] = new ControlPoints();
            pointsList[inputType].n = controlpoints.length / 2;
            for (int i = 0; i < pointsList[inputType].n; i++) {
                pointsList[inputType].xvalues[i] = controlpoints[i * 2];
                pointsList[inputType].yvalues[i] = controlpoints[i * 2 + 1];
            }

        }
    }

    /**
     * True until at least one curve has been accepted.
     */
    boolean is_constant() {
        return inputs_used == 0;
    }

    float calculate(float[] data) {
        float result = this.base_value;
        if (inputs_used == 0) {
            return result;
        }
        float x, x0, y0, x1, y1, y;
        for (int j = 0; j < BrushSettings.INPUT_COUNT; j++) {
            ControlPoints p = pointsList[j];
            if (p == null || p.n == 0) continue; // inactive input

            // data must be indexed by the INPUT_* constants.
            x = data[j];

            x0 = p.xvalues[0];
            y0 = p.yvalues[0];

            x1 = p.xvalues[1];
            y1 = p.yvalues[1];

            // Stops at the first segment whose right end is at or past x. An x below the first
            // point uses the first segment, and an x past the last point uses the last one, so
            // values extrapolate linearly rather than clamp.
            for (int i = 2; i < p.n; i++) {
                if (x <= x1) break;
                x0 = x1;
                y0 = y1;
                x1 = p.xvalues[i];
                y1 = p.yvalues[i];
            }


            if (x0 == x1) {
                y = y0; // avoid division by zero
            } else {
                // For points (0,0) and (1,1) with x = 0.5, y is 0.5, and with a base of 0.5 the
                // result is 1.0.
                y = ((x - x0) * y1 + (x1 - x) * y0) / (x1 - x0);
            }
            result += y;
        }
        return result;
    }


    /**
     * Fixed 8-slot arrays, where n is how many slots are in use.
     */
    class ControlPoints {
        float[] xvalues;
        float[] yvalues;
        int n;

         ControlPoints() {
            this.xvalues = new float[8];
            this.yvalues = new float[8];
            this.n = 0;
        }

    }


}
