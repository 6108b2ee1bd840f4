/*
 * Callback contract receiving the position of a newly selected page.
 */
package com.nornedex.comics.discover.recommend.ui.banner.listener;

public interface PageSelectionListener {
    void onPageSelected(int position);
}
