/*
 * Backs a tab layout with pages taken from the fragments list, which subclasses fill before the
 * adapter is used. The count and the items come straight from that list.
 */
package com.nornedex.comics.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.nornedex.comics.ui.base.BaseListFragment;
import com.nornedex.comics.widget.tablayout.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager over a list of fragments that a subclass fills; the tab of a page is titled with its
 * fragment's title unless the subclass names it otherwise.
 */
public class BaseTabPagerAdapter extends TabLayout.TabAdapterBase {

    protected final List<Fragment> fragments = new ArrayList<>();

    public BaseTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every fragment in the list must be a BaseListFragment, or this cast throws
        // ClassCastException.
        return ((BaseListFragment) fragments.get(position)).getTitle();
    }
}
