/*
 * Base for the app's dialogs that adds a night look when the "browse_night_theme" preference is
 * on. Subclasses call applyNightTheme after inflating their layout. It widens the window to the
 * screen width, dims what lies behind to 0.3 and adds a full-size colored view over the content.
 * showAnchored is the alternative for a tint that must match one view: it waits for that view's
 * first layout and then adds a layer of the same size through addNightLayer. With the preference
 * off, both methods change nothing.
 */
package com.nornedex.comics.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.PrefsUtils;

public abstract class NightDialog extends Dialog {

    public NightDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void applyNightTheme() {
        if (PrefsUtils.getBoolean(ComicsApplication.getInstance(), "browse_night_theme", false)) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = DisplayUtils.getScreenWidth();
            // This amount takes effect only because FLAG_DIM_BEHIND is added just below.
            layoutParams.dimAmount = 0.3f;

            getWindow().setAttributes(layoutParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            addNightOverlay();
        }
    }

    public void addNightOverlay() {
        // The view is appended as the last child of the content frame, so it draws over the
        // dialog's own views; setContentView must run first so that there is content to cover.
        View night = new View(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        night.setLayoutParams(layoutParams);
        night.setBackgroundColor(getContext().getResources().getColor(R.color.theme_night_mode_color));
        ViewGroup contentView = ((ViewGroup) getWindow().findViewById(android.R.id.content));
        contentView.addView(night);
    }

    // Waits for the anchor to be laid out, then covers it with a night layer of the same size.
    public void showAnchored(final View anchor, final int gravity, final int bgId, final int bottomOffset) {
        if (PrefsUtils.getBoolean(ComicsApplication.getInstance(), "browse_night_theme", false)) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = DisplayUtils.getScreenWidth();
            layoutParams.dimAmount = 0.3f;
            layoutParams.gravity = gravity;
            getWindow().setAttributes(layoutParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so that the layer is added once; otherwise
                    // every later layout pass would stack another layer.
                    anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    addNightLayer(anchor.getWidth(), anchor.getHeight(), gravity, bgId, bottomOffset);
                }
            });
        }
    }

    public void addNightLayer(int width, int height, int gravity, int bgId, int bottomOffset) {
        View night = new View(getContext());
        night.setId(R.id.layer_night_dialog_id);
        // The height is reduced by bottomOffset: a 600 px anchor with a 100 px offset gives a 500
        // px layer, and gravity sets its position in the content frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height - bottomOffset);
        layoutParams.gravity = gravity;
        night.setLayoutParams(layoutParams);
        night.setBackgroundResource(bgId);
        ViewGroup contentView = ((ViewGroup) getWindow().findViewById(android.R.id.content));
        contentView.addView(night);
    }
}
