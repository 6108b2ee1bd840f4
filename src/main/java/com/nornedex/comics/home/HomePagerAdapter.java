/*
 * Feeds the home pager: page i is element i of the fragment list handed to the constructor, and
 * the page count is that list's size.
 */
package com.nornedex.comics.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nornedex.comics.ui.EmptyFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {

  /**
   * The constructor's assignment replaces this initial list with the caller's own.
   */
  List<EmptyFragment> fragments = new ArrayList<>();

  public HomePagerAdapter(FragmentManager fm, List<EmptyFragment> fragments) {
    super(fm);
    this.fragments = fragments;
  }

  @Override public Fragment getItem(int position) {

    return fragments.get(position);
  }

  @Override public int getCount() {

    return fragments.size();
  }
}
