/*
 * Shows a horizontally scrolling row of text tabs with a sliding indicator, optionally driven by a
 * ViewPager. Tabs built by newTab from the styled attributes are appended both to an inner strip
 * and to the tabs list, and the first one added starts out selected. A tap reaches onTabSelected,
 * which either asks the pager to change page or moves the indicator itself. PageListener then
 * slides the indicator, keeps the tab in view in scrollable mode and animates text size and weight
 * from the old tab to the new one. Each addTab re-applies mode, width and height to every tab, so
 * fixed mode keeps splitting the screen width evenly.
 */
package com.nornedex.comics.widget.tablayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView implements Tab.OnTabSelectListener {
    private List<Tab> tabs = new ArrayList<Tab>();
    /**
     * Tracks taps only; the pager path tracks its page separately in currentPosition.
     */
    private Tab selectedTab;
    private ViewPager viewPager;
    private Mode mode = Mode.SCROLLABLE;
    private int tabWidth = LayoutParams.WRAP_CONTENT;
    private int tabHeight = LayoutParams.WRAP_CONTENT;
    private final int redColor = 0xffff0000;
    private final int blackColor = 0xff000000;

    private int textSize = 14;
    private int textMarginTop;
    private int textMarginLeft;
    private int textMarginRight;
    private int textMarginBottom;
    private int selectedTextSize = 30;
    private int textColorResId;
    private int tabBackgroundResId;
    private int gravity;

    private TabSlidingStrip slidingStrip;
    /**
     * Starts at 0 to match the first tab, which addTab marks selected.
     */
    private int currentPosition = 0;
    private ValueAnimator animator;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        slidingStrip = new TabSlidingStrip(context);
        addView(slidingStrip);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index from the TabLayout styleable, and the array is recycled
        // once all values are copied into fields.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabLayout);

        slidingStrip.setIndicatorColor(a.getColor(16, Color.BLUE));
        slidingStrip.setIndicatorWidth(a.getDimensionPixelSize(17,
                toPx(context, 10)));
        slidingStrip.setIndicatorHeight(a.getDimensionPixelSize(18,
                toPx(context, 2)));

        if (a.hasValue(19)) {
            setTabWidth(a.getDimensionPixelSize(19,
                    LayoutParams.WRAP_CONTENT));
        }

        if (a.hasValue(20)) {
            setTabHeight(a.getDimensionPixelSize(20,
                    LayoutParams.WRAP_CONTENT));
        }

        textSize = a.getDimensionPixelSize(25, 10);
        selectedTextSize = a.getDimensionPixelSize(26, 10);
        textMarginTop = a.getDimensionPixelSize(27, 0);
        textMarginBottom = a.getDimensionPixelSize(28, 0);
        textMarginLeft = a.getDimensionPixelSize(29, 0);
        textMarginRight = a.getDimensionPixelSize(30, 0);
        textColorResId = a.getResourceId(24, 0);
        tabBackgroundResId = a.getResourceId(21, 0);
        gravity = a.getInt(34, 1);
        // A value of 0 gives scrollable and 1 gives fixed; any other value leaves the field's
        // scrollable default in place.
        int modeValues = a.getInt(35, 1);
        switch (modeValues) {
            case 0:
                setMode(Mode.SCROLLABLE);
                break;
            case 1:
                setMode(Mode.FIXED);
                break;
        }

        a.recycle();
    }

    public Tab newTab() {
        Tab tab = new Tab(getContext());
        tab.setTextSize(textSize);
        // A gravity attribute of 1 aligns tab content to the bottom, and every other value centers
        // it.
        tab.setGravity(gravity == 1 ? Gravity.BOTTOM : Gravity.CENTER);
        tab.setTextMargin(textMarginLeft, textMarginTop, textMarginRight ,textMarginBottom);
        if (tabBackgroundResId != 0)
            tab.setBackgroundDrawable(this.getContext().getResources().getDrawable(tabBackgroundResId));
        if (textColorResId != 0)
            tab.setTextColorStateList(textColorResId);
        return tab;
    }

    public void addTab(Tab tab) {
        slidingStrip.addView(tab);
        // The check runs before the tab is added, so only the very first tab becomes the selected,
        // bold, larger one with the indicator at 0.
        if (tabs.isEmpty()) {
            selectedTab = tab;
            selectedTab.setSelected(true);
            selectedTab.setTextSize(selectedTextSize);
            selectedTab.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
            slidingStrip.setIndicatorPosition(0);
        }
        // Taking the size before adding gives a zero-based index that matches the tab's child
        // index in the strip.
        tab.setPosition(tabs.size());
        tabs.add(tab);
        tab.setOnTabSelectListener(this);
        
        // Re-applying these after the add lets fixed mode divide by the new count and gives the
        // new tab the current width and height.
        setMode(mode);
        setTabWidth(tabWidth);
        setTabHeight(tabHeight);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        // In fixed mode the tabs share the screen width equally.
        if (this.mode.equals(Mode.FIXED) && !tabs.isEmpty()) {
            int width = getResources().getDisplayMetrics().widthPixels;
            // Integer division, e.g. 1080 px over 3 tabs gives 360 px each; any remainder is
            // dropped.
            int tabWidth = width / tabs.size();
            setTabWidth(tabWidth);
        }
    }

    public void setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
        for (Tab tab : tabs) {
            // The cast requires each tab's layout params to already be LinearLayout params, so
            // this only works for tabs that were added to the strip.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
            params.width = this.tabWidth;
            tab.setLayoutParams(params);
        }
    }

    public void setTabHeight(int tabHeight) {
        this.tabHeight = tabHeight;
        for (Tab tab : tabs) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
            params.height = this.tabHeight;
            tab.setLayoutParams(params);
        }
    }

    public void selectTab(int position) {
        Tab tab = tabs.get(position);
        tab.setSelected(true);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The listener is registered before the tabs exist, and the cast means the pager's adapter
        // must extend TabAdapterBase.
        viewPager.addOnPageChangeListener(new PageListener());

        TabAdapterBase adapter = (TabAdapterBase) viewPager.getAdapter();
        // One tab is made per page, titled with that page's title, so the tab index equals the
        // page index.
        for (int i = 0; i < adapter.getCount(); i++) {
            Tab tab = newTab();
            tab.setText(adapter.getPageTitle(i));
            addTab(tab);
        }
    }

    public void setIndicatorColors(int[] colors) {
        slidingStrip.setIndicatorColors(colors);
    }

    private void scrollToTab(int position) {
        if (Mode.SCROLLABLE.equals(mode)) {
            View selectedView = slidingStrip.getChildAt(position);
            int left = selectedView.getLeft();
            // Centers the tab in the visible area, e.g. left 900, tab width 200, view width 1000
            // gives 900 + (200 - 1000) / 2 = 500.
            int offsetX = (selectedView.getWidth() - getWidth()) / 2 + left;
            smoothScrollTo(offsetX, getScrollY());
        }
    }

    private void scrollToTab(int position, float offset) {
        if (Mode.SCROLLABLE.equals(mode)) {
            View currentView = slidingStrip.getChildAt(position);
            View nextView = null;
            if (position + 1 < slidingStrip.getChildCount())
                nextView = slidingStrip.getChildAt(position + 1);
            int currentAddWidth = currentView != null ? currentView.getWidth() : 0;
            int nextAddWidth = nextView != null ? nextView.getWidth() : 0;
            int left = currentView.getLeft();
            // Moves the centering point toward the next tab as the swipe goes on, e.g. widths 200
            // and 300, offset 0.5, view 1000, left 900 give (250 + 200 - 1000) / 2 + 900 = 625.
            int offsetX = (int) (((nextAddWidth + currentAddWidth) * offset + currentView.getWidth() - getWidth()) / 2.0f) + left;
            smoothScrollTo(offsetX, getScrollY());
        }
    }

    @Override
    public void onTabSelected(Tab tab, int position) {
        // Tapping the tab that is already selected does nothing here.
        if (tab != selectedTab) {
            selectedTab.setSelected(false);

            selectedTab = tab;
            // With a pager, only the page is changed here; the indicator and scrolling are then
            // driven by PageListener's callbacks.
            if (viewPager != null)
                viewPager.setCurrentItem(position);
            else {
                slidingStrip.moveIndicatorTo(position);
                scrollToTab(position);
            }
        }
    }

    @Override
    public void onTabReselected(Tab tab, int position) {

    }

    private int toPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to whole pixels, e.g. density 3.0 turns 2 dp into 6 px.
        return Math.round(scale * dpValue);
    }

    public enum Mode {
        SCROLLABLE,
        FIXED
    }

    public class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called on every swipe frame, so the indicator and scroll position follow the finger
            // rather than jumping.
            slidingStrip.setIndicatorPosition(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Ending a running animation snaps the previous pair of tabs to their final size and
            // weight before a new pair is animated.
            if (animator != null && animator.isRunning()) {
                animator.end();
            }

            if (position != currentPosition) {
                int beforePosition = currentPosition;

                // Despite its name, this holds the previously selected tab's text, and the next
                // line holds the newly selected tab's text.
                final TextView selectedTextView = ((Tab) slidingStrip.getChildAt(beforePosition)).getTextView();
                final TextView unselectedTextView = ((Tab) slidingStrip.getChildAt(position)).getTextView();
                // Swap text size and weight between the previous and the newly selected tab.
                animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.setDuration(200);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (Float) valueAnimator.getAnimatedValue();
                        int selectedSize = DensityUtils.pxToSp(getContext(), textSize);
                        int unSelectedSize = DensityUtils.pxToSp(getContext(), selectedTextSize);

                        // At value 0 the old tab keeps the selected size, and by value 1 it
                        // shrinks to the normal size; the new tab grows the opposite way.
                        float selectedSizeResult = selectedSize + (unSelectedSize - selectedSize) * (1 - value);
                        float unselectedSizeResult = (unSelectedSize - selectedSize) * value + selectedSize;

                        // Weight changes at the halfway point: the new tab turns bold during the
                        // first half, and the old tab turns regular from the second half on.
                        if (value >= 0.5f) {
                            selectedTextView.setTypeface(Typeface.DEFAULT);
                        } else {
                            unselectedTextView.setTypeface(Typeface.DEFAULT_BOLD);
                        }

                        selectedTextView.setTextSize(selectedSizeResult);
                        unselectedTextView.setTextSize(unselectedSizeResult);
                    }
                });
                animator.start();
                // Updated right after starting, so the next page change animates from this page.
                currentPosition = position;
                selectTab(position);
            }
        }
    }

    /**
     * setupWithViewPager requires the pager's adapter to be of this type, which supplies the page
     * count and titles.
     */
    public static abstract class TabAdapterBase extends FragmentPagerAdapter {

        public TabAdapterBase(FragmentManager fm) {
            super(fm);
        }
    }
}
