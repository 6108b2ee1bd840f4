/*
 * Builds one ranking page per tab and takes each page title from its tab.
 */
package com.nornedex.comics.discover.rank.ui.adapter;

import android.support.v4.app.FragmentManager;

import com.nornedex.comics.discover.rank.model.RankTab;
import com.nornedex.comics.discover.rank.ui.fragment.RankListFragment;
import com.nornedex.comics.ui.pager.BaseTabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RankPagerAdapter extends BaseTabPagerAdapter {
    private List<RankTab> rankItems = new ArrayList<>();

    public RankPagerAdapter(FragmentManager fm, List<RankTab> rankItems) {
        super(fm);
        // The tabs are copied into this adapter's own list, so adding to or removing from the
        // caller's list later does not change the titles.
        this.rankItems.addAll(rankItems);
        for (int i = 0; i < this.rankItems.size(); i++) {
            // Each page receives its tab index, which RankListFragment passes to selectTab.
            fragments.add(RankListFragment.newInstance(i));
        }
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return rankItems.get(position).getTitle();
    }
}
