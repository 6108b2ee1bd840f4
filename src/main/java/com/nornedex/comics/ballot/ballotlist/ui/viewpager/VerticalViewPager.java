/*
 * Makes a horizontal ViewPager page vertically in two ways. It feeds the pager touch events with
 * swapped, rescaled coordinates. It also translates each page so the pager's side-by-side layout
 * becomes a stacked one. Every transformer passed in, including the null from the constructor, is
 * wrapped so that this translation always runs first.
 */
package com.nornedex.comics.ballot.ballotlist.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages up and down: touches reach the pager with x and y swapped, and each page
 * is moved from the pager's horizontal place to the vertical one before the given transformer runs.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Installs the wrapper even with no custom transformer, so paging is vertical from the
        // start.
        setPageTransformer(false, null);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, final PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position -1 is the page above, 1 the page below
                page.setTranslationX(page.getWidth() * -position);
                // The x shift above undoes the pager's side-by-side placement, and this line moves
                // the page by its height instead. At position 1, a 1080 by 1920 page gets -1080 in
                // x and 1920 in y.
                page.setTranslationY(page.getHeight() * position);
                if (transformer != null) {
                    transformer.transformPage(page, position);
                }
            }
        });
    }

    /** The event with its x and y swapped, scaled to the other side's length. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        // Changes the event in place. New x is the old y scaled by width/height, and new y is the
        // old x scaled by height/width, so a point a quarter of the way down reads as a quarter of
        // the way across.
        ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates, so the caller and any child
        // still see the real event after interception.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Unlike the intercept path, this path leaves the event swapped after the call.
        return super.onTouchEvent(swapXY(ev));
    }
}
