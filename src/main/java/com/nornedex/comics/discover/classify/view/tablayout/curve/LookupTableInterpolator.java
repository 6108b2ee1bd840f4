package com.nornedex.comics.discover.classify.view.tablayout.curve;

import android.view.animation.Interpolator;

/**
 * Generic easing function implemented using a look up table.
 * The values in the table are assumed to be equally spaced
 * in time.
 */
abstract class LookupTableInterpolator implements Interpolator {

    /**
     * Not copied, so any change to the passed array changes the curve.
     */
    private final float[] values;
    private final float step;

    /**
     * Creates an interpolator from a lookup table. the lookup table
     * provides the values of the equation at equal times from 0 to 1.
     */
    public LookupTableInterpolator(float[] values) {
        this.values = values;
        // Spacing between samples. A table of 5 values gives 1/4 = 0.25.
        step = 1f / (this.values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        // Inputs outside 0..1 are clamped, so the table is never indexed out of range.
        if (input >= 1f)
            return 1f;
        if (input <= 0f)
            return 0f;
        // The lower sample index, capped at length-2 so that position+1 stays valid. With 5
        // values, input 0.3 gives (int)(0.3*4) = 1.
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
        float quantized = position * step;
        float diff = input - quantized;
        // Fraction of the way to the next sample. For 0.3 this is (0.3-0.25)/0.25 = 0.2.
        float weight = diff / step;
        // Linear blend between the two neighbouring samples.
        return values[position] + (values[position + 1] - values[position]) * weight;
    }

}
