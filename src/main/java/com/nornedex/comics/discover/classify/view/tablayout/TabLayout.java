/*
 * Shows a horizontally scrolling row of text tabs above a sliding indicator strip and keeps it in
 * step with a ViewPager. Styled attributes are read once at construction into fields that
 * createTab copies into each new Tab, so width and text settings must be in place before tabs are
 * made. Taps reach onTabSelected, which restyles the old and new tab and either moves the pager or
 * moves the indicator itself. Pager scrolling comes back through PageChangeListener, which drags
 * the indicator, scrolls the row and calls selectTab. addTab fills the tab list and the strip's
 * children together, so the same index finds a tab in either.
 */
package com.nornedex.comics.discover.classify.view.tablayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.nornedex.comics.R;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView implements Tab.OnTabSelectListener {

    private TabSlidingStrip slidingStrip;
    private List<Tab> tabs = new ArrayList<>();
    private Tab selectedTab;
    private ViewPager viewPager;
    private ScrollMode mode = ScrollMode.SCROLLABLE;
    private int tabWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int tabPaddingLeft;
    private int tabPaddingRight;
    private int textSizeNormal;
    private int textSizeSelected;
    private int tabGravity;
    /**
     * Kept so that a new animated selection can end the previous animation before starting its
     * own.
     */
    private ValueAnimator textSizeAnimator;
    private boolean animateSelection;
    /**
     * Updated only by the animated branch of selectTab; taps and the non-animated path leave it
     * unchanged.
     */
    private int selectedPosition = 0;
    public String styleName; //样式名称

    private int textColorResId;
    private int tabBackgroundResId;
    private int textMarginTop;
    private int textMarginBottom;
    private int textMarginLeft;
    private int textMarginRight;
    private boolean selectedTextBold;


    public enum ScrollMode {
        SCROLLABLE, FIXED
    }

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
        // The strip is the scroll view's single child and holds every tab; it must exist before
        // readAttributes, which sets its indicator colour and size.
        slidingStrip = new TabSlidingStrip(context);
        addView(slidingStrip);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabLayout);
        // Attributes are read by index into the TabLayout styleable; the indicator defaults to
        // blue, 10dp wide and 2dp high, converted with the current density.
        slidingStrip.setIndicatorColor(ta.getColor(16, Color.BLUE));
        slidingStrip.setIndicatorWidth(ta.getDimensionPixelSize(17,dpToPx(context, 10)));
        slidingStrip.setIndicatorHeight(ta.getDimensionPixelSize(18, dpToPx(context, 2)));
        if (ta.hasValue(19)) {
            // Only an explicit width replaces WRAP_CONTENT.
            setTabWidth(ta.getDimensionPixelSize(19, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        tabPaddingLeft = ta.getDimensionPixelSize(22, 0);
        tabPaddingRight = ta.getDimensionPixelSize(23, 0);
        // -1 is handed to each Tab when no gravity is set.
        tabGravity = ta.getInt(34, -1);
        // The fallback of 10 is already in pixels, and selectTab later applies these values as
        // pixels.
        textSizeSelected = ta.getDimensionPixelSize(26, 10);
        textSizeNormal = ta.getDimensionPixelSize(25, 10);

        textMarginTop = ta.getDimensionPixelSize(27, 0);
        textMarginBottom = ta.getDimensionPixelSize(28, 0);
        textMarginLeft = ta.getDimensionPixelSize(29, 0);
        textMarginRight = ta.getDimensionPixelSize(30, 0);
        textColorResId = ta.getResourceId(24, 0);
        tabBackgroundResId = ta.getResourceId(21, 0);

        animateSelection = ta.getBoolean(31, false);
        styleName = ta.getString(33);
        selectedTextBold = ta.getBoolean(32, false);
        // Defaults to FIXED; a value other than 0 or 1 leaves the field's SCROLLABLE default.
        switch (ta.getInt(35, 1)) {
            case 0:
                mode = ScrollMode.SCROLLABLE;
                break;
            case 1:
                mode = ScrollMode.FIXED;
                break;
        }
        // Returns the TypedArray for reuse, so no attribute may be read after this.
        ta.recycle();
    }

    /**
     * Width, right padding and gravity are copied when the tab is made, so a later setTabWidth
     * does not resize existing tabs. A zero resource id means the attribute was absent and that
     * styling step is skipped.
     */
    public Tab createTab(String text) {
        Tab tab = new Tab(getContext(), text, tabWidth, tabPaddingRight, tabGravity);
        tab.setTextSize(textSizeNormal);
        tab.setTextMargin(textMarginLeft,textMarginTop,textMarginRight,textMarginBottom);
        if (tabBackgroundResId != 0) {
            tab.setBackgroundDrawable(getContext().getResources().getDrawable(tabBackgroundResId));
        }
        if (textColorResId != 0) {
            tab.setTextColorStateList(textColorResId);
        }
        return tab;
    }

    /**
     * The first tab added becomes the selected one, with the indicator at index 0, the selected
     * text size and, if configured, bold text. Positions are zero-based and taken from the list
     * size before the add, so a tab's position matches its index in both tabs and the strip.
     */
    public void addTab(Tab tab) {
        slidingStrip.addView(tab);
        if (tabs.isEmpty()) {
            selectedTab = tab;
            selectedTab.setSelected(true);
            //设置选中的tab下面的滑块
            slidingStrip.setIndicatorPosition(0);
            //设置选中的tab，字体大小一些
            selectedTab.setTextSize(textSizeSelected);

            selectedTab.getTextView().setTypeface(selectedTextBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        tab.setPosition(tabs.size());
        tabs.add(tab);
        tab.setOnTabSelectListener(this);
    }

    /**
     * Without animation this only marks the tab selected. With animation, a running animator is
     * ended first so its last frame sets final sizes, then over 200 ms the old tab's text shrinks
     * from textSizeSelected to textSizeNormal while the new tab's grows; selecting
     * selectedPosition again does nothing.
     */
    public void selectTab(int position) {
        if (!animateSelection) {
            tabs.get(position).setSelected(true);
            return;
        }

        if (textSizeAnimator != null && textSizeAnimator.isRunning()) {
            textSizeAnimator.end();
        }

        if (position != selectedPosition) {
            int currentPosition = selectedPosition;
            final TextView currentText = ((Tab) slidingStrip.getChildAt(currentPosition)).getTextView();
            final TextView nextText = ((Tab) slidingStrip.getChildAt(position)).getTextView();
            textSizeAnimator = ValueAnimator.ofFloat(0, 1);
            textSizeAnimator.setDuration(200);
            final int jumpSize = textSizeNormal;
            final int growSize = textSizeSelected;
            textSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // With normal 10px and selected 20px, at value 0.25 the old text is 10 + 10 ×
                    // 0.75 = 17.5px and the new one 12.5px; at 1 they have swapped.
                    float currentSize = jumpSize + ((growSize - jumpSize) * (1 - value));
                    float nextSize = jumpSize + ((growSize - jumpSize) * (value));
                    // The new tab takes the bold face during the first half and the old tab drops
                    // it during the second half.
                    if (value >= 0.5f) {
                        currentText.setTypeface(Typeface.DEFAULT);
                    } else {
                        nextText.setTypeface(selectedTextBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    // Both sizes come from getDimensionPixelSize, so they are applied as pixels.
                    currentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize);
                    nextText.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextSize);
                }
            });
            textSizeAnimator.start();
            selectedPosition = position;
            tabs.get(position).setSelected(true);
        }
    }

    /**
     * Acts only when the configured mode is FIXED, splitting the screen width evenly: 1080px over
     * 4 tabs gives 270px each. The tab count must be non-zero or the division throws, and this
     * must run before tabs are created, since only later tabs pick up the width.
     */
    public void setMode(ScrollMode scrollMode, int tabNumbers) {
        if (mode.equals(ScrollMode.FIXED)) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int width = screenWidth / tabNumbers;
            setTabWidth(width);
        }
    }

    public void setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
    }

    /**
     * The pager must already hold a FragmentPagerAdapter, or the cast fails. The width is settled
     * before the loop so each created tab uses it; a null page title becomes the text "null"
     * through String.valueOf.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(new PageChangeListener());
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
        if (mode == ScrollMode.FIXED) {
            setMode(mode, adapter.getCount());
        } else {
            setTabWidth(tabWidth);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(createTab(String.valueOf(adapter.getPageTitle(i))));
        }
    }

    public void setIndicatorColors(int[] indicatorColors) {
        slidingStrip.setIndicatorColors(indicatorColors);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Follows the drag fraction so the indicator and the scroll position move continuously
            // between pages.
            slidingStrip.setIndicatorPosition(position, positionOffset);
            scrollForOffset(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //do nothing
        }
    }

    /**
     * Taps on the already selected tab are ignored. With a pager attached, only setCurrentItem is
     * called here and the indicator and scroll follow through PageChangeListener; without one,
     * they are moved directly.
     */
    @Override
    public void onTabSelected(Tab tab, int position) {
        if (tab != selectedTab) {
            selectedTab.setSelected(false);
            selectedTab.setTextSize(textSizeNormal);
            selectedTab.getTextView().setTypeface(Typeface.DEFAULT);
            selectedTab = tab;
            selectedTab.getTextView().setTypeface(selectedTextBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            selectedTab.setTextSize(textSizeSelected);
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            } else {
                slidingStrip.selectIndicator(position);
                scrollToTab(position);
            }
        }
    }

    @Override
    public void onTabReselected(Tab view, int position) {

    }

    /**
     * Centres the tab in the visible width plus a fixed 11dp shift: a tab at left 600px, 200px
     * wide, in a 1000px view scrolls to 600 + (200 − 1000) / 2 = 200px before the shift. FIXED
     * mode never scrolls.
     */
    private void scrollToTab(int position) {
        if (ScrollMode.SCROLLABLE.equals(mode)) {
            View tab = slidingStrip.getChildAt(position);
            final int scrollAmountX = tab.getLeft();
            smoothScrollTo(scrollAmountX + (tab.getWidth() - getWidth()) / 2 + dpToPx(getContext(), 11), getScrollY());
        }
    }

    /**
     * Moves from centring the current tab at offset 0 to centring the next at offset 1: with the
     * current tab at left 600 and 200 wide, the next 300 wide and a 1000px view, offset 1 gives
     * 600 + (200 + 500 − 1000) / 2 = 450, which centres the next tab at left 800. The last tab has
     * no next, so that width counts as 0.
     */
    private void scrollForOffset(int position, float offset) {
        if (ScrollMode.SCROLLABLE.equals(mode)) {
            final View currentTab = slidingStrip.getChildAt(position);
            final View nextTab = (position + 1) < slidingStrip.getChildCount() ? slidingStrip.getChildAt(position + 1) : null;
            final int currentWidth = currentTab != null ? currentTab.getWidth() : 0;
            final int nextWidth = nextTab != null ? nextTab.getWidth() : 0;
            final int scrollAmountX = currentTab.getLeft();
            smoothScrollTo(scrollAmountX + (int) ((currentTab.getWidth() + ((currentWidth + nextWidth) * offset) - getWidth()) / 2) + dpToPx(getContext(), 11), getScrollY());
        }
    }

    /**
     * Rounds density × dp; at density 3, 11dp becomes 33px.
     */
    private int dpToPx(Context context, float dp) {
        return Math.round(context.getResources().getDisplayMetrics().density * dp);
    }
}
