/*
 * Header-plus-pager container that acts as the nested-scrolling parent of a vertically scrolling
 * child. On upward drags it scrolls itself until its scrollY reaches a 60dp threshold and passes
 * the rest to the child. On downward drags it scrolls back only once the child cannot scroll up
 * any further. The pager container is sized to the screen height minus 56dp and the status bar. An
 * OverScroller drives smoothScrollToTop through computeScroll.
 */
package com.nornedex.comics.discover.classify.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.nornedex.comics.R;
import com.nornedex.comics.utils.DisplayUtils;

/**
 * 处理分类页面tab栏和viewpage的联动逻辑
 */
public class CategoryScrollParent extends LinearLayout implements NestedScrollingParent {

    private final OverScroller scroller;

    private View viewPagerContainer;

    private OnHeaderStatusListener statusListener;

    /**
     * Upper limit for scrollY in pixels, equal to 60dp and set in onFinishInflate.
     */
    private int collapseThreshold;

    /**
     * Set on the first upward pre-scroll and never cleared in this class. The listener therefore
     * fires at most once unless a caller resets this public field.
     */
    public boolean scrollNotified = false;

    private int contentHeight;

    public interface OnHeaderStatusListener {
        void onScrollStarted();
    }

    public CategoryScrollParent(Context context) {
        this(context, null);
    }


    public CategoryScrollParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPagerContainer = findViewById(R.id.comic_viewpager_contaier);
        collapseThreshold = DisplayUtils.dpToPx(60.0F);
        // Computed once from the screen metrics at inflation, not from the measure specs.
        contentHeight = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(56.0F) - DisplayUtils.getStatusBarHeight(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 设置viewpager的高度为全屏-tablayout的高度
        LinearLayout.LayoutParams layoutParams = (LayoutParams) viewPagerContainer.getLayoutParams();
        layoutParams.height = contentHeight;
        viewPagerContainer.setLayoutParams(layoutParams);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Any nested scroll with a vertical component is accepted; purely horizontal scrolls are
        // declined.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
    }

    @Override
    public void onStopNestedScroll(View child) {

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    /**
     * 在子view滚动之前触发
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {

        // 向上滑动且标题栏未收起时，由父布局滚动
        boolean consumedByParent = dy > 0 && getScrollY() < collapseThreshold;
        // 向下滑动且子view已到顶部时，标题栏展开
        boolean consumedByContent = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);

        if (consumedByContent) {
            // With scrollY 20 and dy -30, the header scrolls by -20 to reach 0 and consumed is
            // left untouched, so the child still receives all of dy. With dy -10, the header
            // scrolls by -10 and claims it.
            if (getScrollY() + dy < 0) {
                scrollBy(0, -getScrollY());
            } else {
                scrollBy(0, dy);
                consumed[1] = dy;
            }

        }

        // dy > 0 的时候，标题滚动
        if (consumedByParent) {
            // Example with a threshold of 120px and scrollY 100: for dy 50, the header takes 20
            // and the other 30 is left for the child.
            if (getScrollY() + dy > collapseThreshold) { // 滑动到一定距离
                //上滑超出需要collapse的距离，剩余的距离让子view消耗
                int consumedByHeader = collapseThreshold - getScrollY();
                scrollBy(0, consumedByHeader);
                consumed[1] = consumedByHeader;

            } else {
                //否则消耗所有的距离
                scrollBy(0, dy);
                consumed[1] = dy;
            }
        }

        // 第一次向上滑动时通知监听器
        if (dy > 0 && !scrollNotified) {
            scrollNotified = true;
            if (statusListener != null) {
                statusListener.onScrollStarted();
            }
        }


    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        // Reports no axes, even while a nested scroll is active.
        return 0;
    }


    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current Y and invalidates, which schedules the next
        // computeScroll until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    public void smoothScrollToTop() {
        // Animates from the current scrollY back to 0 over 200ms.
        scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 200);
        invalidate();
    }


    public void setOnHeaderStatusChange(OnHeaderStatusListener listener) {
        this.statusListener = listener;
    }

}
