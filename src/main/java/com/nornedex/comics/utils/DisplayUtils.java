/*
 * Reads density and screen size from the application instance's display metrics, so these calls
 * need ComicsApplication created first; only the status bar height uses a caller's context.
 */
package com.nornedex.comics.utils;

import android.content.Context;

import com.nornedex.comics.ComicsApplication;

/**
 * Screen sizes and dp conversion, from the application's display.
 */
public class DisplayUtils {

    public static float getDensity() {
        return ComicsApplication.getInstance().getResources().getDisplayMetrics().density;
    }

    /** Rounds to the nearest pixel, e.g. 8 dp at density 2.75 gives 22 px. */
    public static int dpToPx(float dp) {
        return Math.round(dp * getDensity());
    }

    public static int getScreenWidth() {
        // Raw pixels; divide by getDensity() to get dp.
        return ComicsApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return ComicsApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /** The system's status bar height, or 0 where the system names none. */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework defines no dimen by that name, and the check
        // below turns that case into 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
