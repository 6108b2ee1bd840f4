/*
 * Builds one tab of TabLayout in code: a single-line TextView inside a FrameLayout, sized for a
 * horizontal LinearLayout row. It reports selection, with the tab's position, to an
 * OnTabSelectListener. Taps and setSelected(true) both report, while deselecting reports nothing.
 * A tap on the tab that is already selected calls onTabReselected instead. setPosition and the
 * listener must be set before any selection, or the callbacks carry a stale index or are skipped.
 */
package com.nornedex.comics.discover.classify.view.tablayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of TabLayout: a TextView in a frame. Selecting it, by a tap or by setSelected(true),
 * tells the listener, which deselects the tab selected before.
 */
public class Tab extends FrameLayout implements View.OnClickListener {

    private TextView textView;
    private int position;
    private OnTabSelectListener listener;

    /**
     * A gravity of 1 puts the text at the bottom, any other value centres it.
     */
    public Tab(Context context, String text, int width, int paddingRight, int gravity) {
        super(context);
        textView = new TextView(context);
        textView.setText(text);
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                gravity == 1 ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER));
        setPadding(0, 0, paddingRight, 0);
        // The tabs sit in a LinearLayout row such as TabSlidingStrip, so these params fix the
        // tab's width and fill the row's height.
        setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        setOnClickListener(this);
    }

    /**
     * The size is in pixels, as TabLayout reads it from its dimension attributes.
     */
    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextMargin(int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        // Works on the FrameLayout params set in the constructor, so the margins shift the text
        // inside the tab's frame.
        params.setMargins(left, top, right, bottom);
        textView.setLayoutParams(params);
    }

    public void setTextColorStateList(int resId) {
        // resId must name a colour state list, so the text colour can follow the selected state
        // that setSelected sets.
        textView.setTextColor(getResources().getColorStateList(resId));
    }

    public TextView getTextView() {
        return textView;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Calling setSelected(true) on a tab that is already selected reports onTabSelected again.
        if (selected && listener != null) {
            listener.onTabSelected(this, position);
        }
    }

    @Override
    public void onClick(View v) {
        if (isSelected()) {
            if (listener != null) {
                listener.onTabReselected(this, position);
            }
        } else {
            setSelected(true);
        }
    }

    public interface OnTabSelectListener {
        void onTabSelected(Tab tab, int position);

        void onTabReselected(Tab tab, int position);
    }
}
