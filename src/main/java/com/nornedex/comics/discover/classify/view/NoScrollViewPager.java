/*
 * Keeps ViewPager's canScroll and canScrollVertically unchanged and overrides only horizontal
 * scroll reporting and touch handling.
 */
package com.nornedex.comics.discover.classify.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal swipes are refused by ignoring touch events and reporting that it cannot scroll
 * horizontally; pages change only through code.
 */
public class NoScrollViewPager extends ViewPager {


    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollVertically(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Reporting false tells callers that check horizontal scrollability, such as parents, that
        // this pager cannot move sideways.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With both touch methods returning false, touch events are neither intercepted nor
        // handled here and return to the parent. setCurrentItem still changes pages.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
