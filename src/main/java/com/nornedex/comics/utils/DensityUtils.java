/*
 * Converts between dp or sp and pixels with the display metrics of the given context's resources,
 * rounding each result to the nearest whole pixel.
 */
package com.nornedex.comics.utils;

import android.content.Context;

/**
 * dp and sp to pixels and back, for the given context's display.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToSp(Context context, int px) {
        // scaledDensity includes the user's font scale, so 42 px at a scaledDensity of 3.0 gives
        // 14 sp.
        return Math.round(px / context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static int spToPx(Context context, int sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
