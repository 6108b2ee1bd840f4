/*
 * A 2-row by 7-column grid of TextView tabs covering one page of a larger tab set.
 * setupWithViewPager creates one tab for each content page in this grid's slice. Each tab is
 * tagged with its absolute page index and uses the shared click listener, and the first tab of
 * page 0 starts out selected. selectItem and deselectItem switch the selected look, which is text
 * size, background and selected state, and selectedIndex tracks the selected child.
 */
package com.nornedex.comics.discover.classify.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nornedex.comics.R;

public class TabGridLayout extends GridLayout {


    /**
     * Sizes are in sp, because TextView.setTextSize(float) takes scaled pixels.
     */
    private final int selectedTextSize = 14;
    private final int normalTextSize = 11;

    /**
     * Child index of the last tab picked in selectItem. It starts at 0, so deselectItem on a grid
     * that was never selected resets child 0.
     */
    private int selectedIndex;

    public TabGridLayout(Context context) {
        this(context, null);
    }

    public TabGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRowCount(2);
        setColumnCount(7);
    }

    public void selectItem(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            if (index == i) {
                TextView selectedTab = (TextView) getChildAt(i);
                selectedTab.setSelected(true);
                getChildAt(i).setSelected(true);
                selectedTab.setTextSize(selectedTextSize);
                selectedTab.setBackgroundResource(R.drawable.category_tab_selected_bg);
                selectedIndex = i;
            } else {
                // Only children that are currently selected are reset, so the others are left
                // unchanged.
                if (getChildAt(i).isSelected()) {
                    TextView normalTab = (TextView) getChildAt(i);
                    normalTab.setSelected(false);
                    normalTab.setTextSize(normalTextSize);
                    normalTab.setBackgroundDrawable(null);
                }
            }
        }
    }

    public void deselectItem() {
        TextView selectedTab = (TextView) getChildAt(selectedIndex);
        selectedTab.setSelected(false);
        selectedTab.setTextSize(normalTextSize);
        selectedTab.setBackgroundDrawable(null);
    }


    public void setupWithViewPager(ViewPager viewPager, View.OnClickListener listener, int page) {
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
        int rowCount = getRowCount();
        int columnCount = getColumnCount();
        // Each cell is one seventh of the screen width in pixels; for example, 1080px gives 154px.
        // The height is 28dp converted to pixels.
        int width = getResources().getDisplayMetrics().widthPixels/columnCount;
        int height = (int)(28 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                // The absolute index is page*14 + row*7 + column; for example, page 1, row 1,
                // column 2 gives 23. Both branches give the same value for page 0.
                int index = page > 0 ? (page * (rowCount * columnCount) + i * columnCount + j) : i * columnCount + j;
                // Returning here rather than breaking leaves every later cell of this grid
                // unfilled, so the last grid may be only partly populated.
                if (index >= adapter.getCount()) {
                    return;
                }
                TextView textView = new TextView(getContext());
                GridLayout.Spec rowSpec = GridLayout.spec(i);
                Spec columnSpec = GridLayout.spec(j);
                LayoutParams params = new LayoutParams(rowSpec, columnSpec);
                params.width = width;
                params.height = height;
                params.setGravity(Gravity.CENTER);
                textView.setTextSize(normalTextSize);
                textView.setGravity(Gravity.CENTER);
                textView.setOnClickListener(listener);
                textView.setTag(index);
                // The color state list changes color according to the selected state that
                // selectItem and deselectItem toggle.
                textView.setTextColor(getResources().getColorStateList(R.color.category_tab_selected_text));
                textView.setText(adapter.getPageTitle(index));
                textView.setLayoutParams(params);
                textView.setIncludeFontPadding(false);
                // Only the very first tab overall starts selected, which matches the content
                // pager's initial page 0.
                if (page == 0 && i == 0 && j == 0) {
                    textView.setTextSize(selectedTextSize);
                    textView.setBackgroundResource(R.drawable.category_tab_selected_bg);
                    textView.setSelected(true);
                }
                addView(textView);
            }
        }

    }
}
