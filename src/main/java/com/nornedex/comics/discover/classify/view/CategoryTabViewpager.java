/*
 * A ViewPager of tab grids that serves as a paged tab bar for a content ViewPager.
 * setupWithViewPager splits the content adapter's pages into grids of 14 tabs each, arranged as 2
 * rows of 7. Clicking a tab switches the content pager through onClick. When the content page
 * changes, this pager jumps to the grid that holds that tab, highlights it there and deselects the
 * other grids.
 */
package com.nornedex.comics.discover.classify.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.nornedex.comics.discover.classify.ui.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoryTabViewpager extends ViewPager implements View.OnClickListener {

    private List<TabGridLayout> tabGrids = new ArrayList<>();

    /**
     * The content pager. It is null until setupWithViewPager runs, which onClick relies on.
     */
    private ViewPager pager;

    public CategoryTabViewpager(Context context) {
        this(context, null);
    }

    public CategoryTabViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
        this.pager = viewPager;
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) viewPager.getAdapter();
        // 每页 7列*2 = 14个tab
        int page = (adapter.getCount() % 14) == 0 ? (adapter.getCount() / 14) : (adapter.getCount() / 14 + 1);
        for (int i = 0; i < page; i++) {
            TabGridLayout grid = new TabGridLayout(getContext());
            grid.setupWithViewPager(viewPager, this, i);
            tabGrids.add(grid);
        }

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(tabGrids);
        setAdapter(tabPagerAdapter);
    }

    @Override
    public void onClick(View v) {
        // The tag is the absolute content page index set by TabGridLayout.
        int index = (int) v.getTag();
        pager.setCurrentItem(index);
    }


    public class TabPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // 每页14个tab，切换到所选tab所在的页
            int page = position / 14;
            setCurrentItem(page);
            highlightTab(page, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void highlightTab(int oldPage, int position) {
        for (int i = 0; i < tabGrids.size(); i++) {
            if (i == oldPage) {
                // Converts the absolute position to an index within the grid. For example,
                // position 17 on page 1 selects child 3.
                tabGrids.get(oldPage).selectItem(position - i * 14);
            } else {
                tabGrids.get(i).deselectItem();
            }
        }
    }

}
