/*
 * A toolbar with left and right image buttons and a title, inflated from a layout into itself. By
 * default the left button finishes the hosting Activity with a slide-out transition, so the view's
 * Context must be an Activity. setLeftButtonListener replaces that behaviour, and the right button
 * has no action until setRightButtonListener is called.
 */
package com.nornedex.comics.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.comics.R;

public class ComicsToolbar extends RelativeLayout {

    private ImageButton leftButton, rightButton;
    private TextView titleView;
    /**
     * Kept for the default back action and for resolving string resources.
     */
    private Context context;

    public ComicsToolbar(Context context) {
        this(context, null);
    }

    public ComicsToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.comics_toolbar, this);
        leftButton = (ImageButton) findViewById(R.id.comics_toolbar_ib_left);
        rightButton = (ImageButton) findViewById(R.id.comics_toolbar_ib_right);
        titleView = (TextView) findViewById(R.id.comics_toolbar_title);

        // overridePendingTransition is called right after finish so the exit uses these animations
        // instead of the default ones.
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) ComicsToolbar.this.context).finish();
                ((Activity) ComicsToolbar.this.context).overridePendingTransition(R.anim.slide_out_right, R.anim.comics_activity_exit);
            }
        });
    }

    public void setLeftButtonListener(View.OnClickListener clickListener) {
        // The new listener replaces the old one, including the default finish action.
        leftButton.setOnClickListener(null);
        leftButton.setOnClickListener(clickListener);
    }

    public void setRightButtonListener(View.OnClickListener clickListener) {
        rightButton.setOnClickListener(null);
        rightButton.setOnClickListener(clickListener);
    }

    public void setTitleText(String titleString) {
        titleView.setText(titleString);
    }

    public void setTitleText(int resId) {
        titleView.setText(context.getResources().getString(resId));
    }

    public void setLeftIcon(int resId) {
        leftButton.setImageResource(resId);
    }

    public void setRightIcon(int resId) {
        rightButton.setImageResource(resId);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setRightIconVisibility(int visible) {
        rightButton.setVisibility(visible);
    }

    public void setLeftIconVisibility(int visible) {
        leftButton.setVisibility(visible);
    }

}
