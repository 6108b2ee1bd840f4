/*
 * Title bar container that, after its XML children are inflated, finds a back image and a title
 * text, and forwards taps on the back image to an optional listener. Titles can be set from a
 * string resource or plain text. The click handler reads the listener field at tap time, so the
 * listener can be set or replaced at any point after inflation.
 */
package com.nornedex.comics.mine.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornedex.comics.R;

public class ComicsHeadTitleBar extends FrameLayout {

	private ImageView backButton;
	private TextView titleView;
	
	public ComicsHeadTitleBar(Context context) {
		super(context);
	}
	
	public ComicsHeadTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComicsHeadTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Both views are looked up only here, so setTitle must not be called before inflation
        // finishes, and the layout must contain both ids.
        backButton = (ImageView)findViewById(R.id.jalmelio_title_back);
        titleView = (TextView)findViewById(R.id.jalmelio_text_title);
        
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a back tap does nothing.
                if (null != backListener) {
                    backListener.onBackClick();
                }
            }
        });
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setMxTitleBackclickListener(BackClickListener listener) {
        backListener = listener;
    }

    private BackClickListener backListener;

    public interface BackClickListener {
        public void onBackClick();
    }
}
