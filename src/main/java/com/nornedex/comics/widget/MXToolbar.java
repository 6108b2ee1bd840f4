/*
 * A toolbar with a back button and a title, inflated from the account toolbar layout. The back
 * button finishes the hosting Activity with a slide-out transition unless setLeftButtonListener
 * replaces that action. For the default click to work, the view's Context must be an Activity.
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

public class MXToolbar extends RelativeLayout {

    ImageButton backButton;
    TextView titleView;
    /**
     * Cast to Activity in the default back action.
     */
    Context context;

    public MXToolbar(Context context) {
        this(context, null);
    }

    public MXToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.account_toolbar, this);
        backButton = (ImageButton) findViewById(R.id.toolbar_back);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) MXToolbar.this.context).finish();
                ((Activity) MXToolbar.this.context).overridePendingTransition(R.anim.slide_out_right, R.anim.comics_activity_exit);
            }
        });
    }

    public void setLeftButtonListener(View.OnClickListener clickListener) {
        // The new listener replaces the default finish action.
        backButton.setOnClickListener(null);
        backButton.setOnClickListener(clickListener);
    }

    public void setTitleText(String titleString) {
        titleView.setText(titleString);
    }

}
