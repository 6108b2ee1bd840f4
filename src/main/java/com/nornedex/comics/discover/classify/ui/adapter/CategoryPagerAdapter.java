/*
 * Supplies a tab pager with a list of fragments and takes each tab's title from the ComicListModel
 * at the same index. The constructor copies both lists into the adapter, so fragments and labels
 * must line up by position.
 */
package com.nornedex.comics.discover.classify.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.nornedex.comics.discover.classify.model.ComicListModel;
import com.nornedex.comics.ui.pager.BaseTabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagerAdapter extends BaseTabPagerAdapter {

    private List<ComicListModel> tabs = new ArrayList<>();

    public CategoryPagerAdapter(FragmentManager fm, List<Fragment> fragments,List<ComicListModel> tabLabels) {
        super(fm);
        tabs.addAll(tabLabels);
        this.fragments.addAll(fragments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Assumes the position is inside the label list; a position past its end makes
        // ArrayList.get throw.
        return tabs.get(position).getTabLabel();
    }
}
