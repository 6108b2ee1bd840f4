/*
 * Feeds a fixed list of already-built TabGridLayout views to a ViewPager. A grid is added to the
 * container when its page is created and removed when the page is destroyed.
 */
package com.nornedex.comics.discover.classify.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.discover.classify.view.TabGridLayout;

import java.util.List;

/**
 * Pages of category tabs: each page shows one TabGridLayout.
 */
public class TabPagerAdapter extends PagerAdapter {

    private List<TabGridLayout> grids;

    public TabPagerAdapter(List<TabGridLayout> grids) {
        this.grids = grids;
    }

    @Override
    public int getCount() {
        return grids.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the grid view itself, so an identity check
        // matches them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabGridLayout grid = grids.get(position);
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
