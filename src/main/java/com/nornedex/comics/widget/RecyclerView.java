/*
 * A RecyclerView with the support library's class name. Every constructor sets all item animation
 * durations to zero and turns off change animations, so list updates appear at once.
 */
package com.nornedex.comics.widget;

import android.content.Context;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;

public class RecyclerView extends android.support.v7.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
        disableItemAnimations();
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableItemAnimations();
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableItemAnimations();
    }

    /**
     * The cast holds for the default DefaultItemAnimator, which is a SimpleItemAnimator. It runs
     * in the constructor, before any other animator has been set.
     */
    private void disableItemAnimations() {
        getItemAnimator().setAddDuration(0);
        getItemAnimator().setChangeDuration(0);
        getItemAnimator().setMoveDuration(0);
        getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }
}
