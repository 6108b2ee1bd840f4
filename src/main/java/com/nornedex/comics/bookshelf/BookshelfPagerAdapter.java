package com.nornedex.comics.bookshelf;

import android.support.v4.app.FragmentManager;

import com.nornedex.comics.ui.base.BaseListFragment;
import com.nornedex.comics.ui.pager.BaseTabPagerAdapter;

import java.util.List;

public class BookshelfPagerAdapter extends BaseTabPagerAdapter{

    public BookshelfPagerAdapter(FragmentManager fm, List<BaseListFragment> fragmentList) {
        super(fm);
        // The list passed in is copied into the pager's pages.
        this.fragments.addAll(fragmentList);
    }
}
