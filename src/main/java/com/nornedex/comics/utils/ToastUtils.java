/*
 * Keeps one Toast in a static field, so repeated calls change the text of that toast and show it
 * again instead of stacking new ones.
 */
package com.nornedex.comics.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局单例toast对象
 */
public class ToastUtils {

    private static Toast toast = null;

    public static void showToast(Context context, String text) {
        // The toast is built with the first caller's context, and later calls reuse it whatever
        // context they pass.
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * Works the same way as showToast, but with a string resource id.
     */
    public static void showToastResId(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }
}
