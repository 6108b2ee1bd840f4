/*
 * ViewPager whose swiping can be switched off: both touch entry points defer to the standard pager
 * only while scrollable is set and the pager is not both at item 0 and childless.
 */
package com.nornedex.comics.discover.recommend.ui.banner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BannerViewPager extends ViewPager {

    private boolean scrollable = true;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false consumes nothing, so events pass on to the parent; setScrollable(false)
        // therefore freezes manual paging.
        if (scrollable && (getCurrentItem() != 0 || getChildCount() != 0)) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollable && (getCurrentItem() != 0 || getChildCount() != 0)) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
