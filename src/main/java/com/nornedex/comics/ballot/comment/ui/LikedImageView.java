/*
 * An ImageView for the like button. Each constructor starts it with the comment_liked_btn_selector
 * image in the unselected state, and callers show a liked comment by changing its selected state.
 */
package com.nornedex.comics.ballot.comment.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nornedex.comics.R;

public class LikedImageView extends ImageView {

    private int likedDrawable = R.drawable.comment_liked_btn_selector;

    public LikedImageView(Context context) {
        super(context);
        setImageResource(likedDrawable);
        setSelected(false);
    }

    public LikedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(likedDrawable);
        setSelected(false);
    }

    public LikedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setImageResource(likedDrawable);
        setSelected(false);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public void setSelectedNoAnim(boolean selected) {
        // Re-applies the like drawable before setting the state, so a view whose image was
        // replaced gets it back.
        setImageResource(likedDrawable);
        super.setSelected(selected);
    }
}
