/*
 * Adds a tintable view behind a translucent status bar. The constructor decides translucency from
 * the theme attribute or the window flag, and only then attaches a view, as tall as the status
 * bar, to the top of the decor view. setVisible and setStatusBarColor change that view and do
 * nothing when the window was not translucent.
 */
package com.nornedex.comics.utils.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class StatusBarTint {
    private boolean translucent;
    private boolean visible;
    /**
     * Null unless translucent, which is why each method that touches it checks translucent first.
     */
    private View statusBarView;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public StatusBarTint(Activity activity) {
        Window window = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        // Below KitKat translucent stays false, so no view is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray a = activity.obtainStyledAttributes(new int[]{
                    android.R.attr.windowTranslucentStatus,
            });
            try {
                translucent = a.getBoolean(0, false);
            } finally {
                a.recycle();
            }
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // A window flag set in code counts as well, even when the theme attribute is false.
            if ((localLayoutParams.flags & bits) != 0) {
                translucent = true;
            }
        }

        if (translucent) {
            addStatusBarView(activity, decorViewGroup);
        }
    }

    private void addStatusBarView(Activity activity, ViewGroup decorViewGroup) {
        statusBarView = new View(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity));
        lp.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(lp);
        // Starts as semi-transparent black and hidden; setVisible(true) must be called to show it.
        statusBarView.setBackgroundColor(0x99000000);
        statusBarView.setVisibility(View.GONE);
        decorViewGroup.addView(statusBarView);
    }

    private int getStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // getIdentifier returns 0 when the system dimen is not found, which gives a height of 0.
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void setVisible(boolean visible) {
        // The flag is recorded even when there is no view to change.
        this.visible = visible;
        if (translucent) {
            statusBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarColor(int color) {
        if (translucent) {
            statusBarView.setBackgroundColor(color);
        }
    }
}
