/*
 * A LinearLayout holding one TextView for a tab's title; a click either reselects or selects the
 * tab, and each is reported to the listener with the position the owner set. Only a change from
 * unselected to selected reports onTabSelected, and deselecting reports nothing.
 */
package com.nornedex.comics.widget.tablayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of a TabLayout: its title in a TextView, placed by the tab's gravity. Selecting it, by a
 * tap or by setSelected(true), tells the listener; a tap on the selected tab reselects it.
 */
public class Tab extends LinearLayout implements View.OnClickListener {

    public interface OnTabSelectListener {
        void onTabSelected(Tab tab, int position);

        void onTabReselected(Tab tab, int position);
    }

    private final TextView textView;
    private int position;
    private OnTabSelectListener listener;

    public Tab(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    @Override
    public void setGravity(int gravity) {
        // Horizontal centring is always ORed in, so a caller's vertical gravity takes effect
        // alongside it.
        super.setGravity(gravity | Gravity.CENTER_HORIZONTAL);
    }

    /** Text size in pixels. */
    public void setTextSize(int px) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextMargin(int left, int top, int right, int bottom) {
        // These are the LinearLayout params given in the constructor; setting them back makes the
        // new margins take effect.
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        textView.setLayoutParams(params);
    }

    public void setTextColorStateList(int resId) {
        textView.setTextColor(getResources().getColorStateList(resId));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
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
        // Read before super changes the state; because of this, setSelected(true) on a tab that is
        // already selected reports nothing.
        boolean newlySelected = selected && !isSelected();
        super.setSelected(selected);
        if (newlySelected && listener != null) {
            listener.onTabSelected(this, position);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the selected tab reports onTabReselected and leaves the state as it is.
        if (isSelected()) {
            if (listener != null) {
                listener.onTabReselected(this, position);
            }
        } else {
            setSelected(true);
        }
    }
}
