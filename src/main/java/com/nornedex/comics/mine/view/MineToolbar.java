/*
 * A toolbar that inflates its own layout into itself and wires the back button to close the
 * hosting activity with a slide-out animation. setTitle both sets the text and makes the title
 * view visible.
 */
package com.nornedex.comics.mine.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.comics.R;

public class MineToolbar extends RelativeLayout{

    private ImageButton backButton;
    private TextView titleText;

    public MineToolbar(Context context) {
        // Delegates with null attributes so code-built and XML-built toolbars are set up the same
        // way.
        this(context, null);
    }

    public MineToolbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.mine_toolbar, this);

        backButton = (ImageButton)findViewById(R.id.mine_toolbar_back);
        titleText = (TextView)findViewById(R.id.mine_toolbar_title);

        // The context is cast to Activity on click, so the toolbar must be created with an
        // Activity context; any other context throws ClassCastException. The transition override
        // comes right after finish so it applies to this exit.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)context).finish();
                ((Activity)context).overridePendingTransition(R.anim.slide_out_right,R.anim.comics_activity_exit);
            }
        });
    }

    public void setTitle(String title) {
        titleText.setVisibility(VISIBLE);
        titleText.setText(title);
    }

}
