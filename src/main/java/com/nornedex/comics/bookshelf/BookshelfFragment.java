/*
 * Hosts the bookshelf's two tabbed pages in a swipeable pager, with subscriptions at index 0 and
 * history at index 1. initView builds a BookshelfPresenter, attaches this fragment as its view and
 * registers the presenter with both data models. The presenter then calls setTabVisibility and
 * setScrollEnabled to hide the tabs and lock paging while a page is being edited. onDestroy undoes
 * the registration, so initView must have run before it. Page changes are reported to Analytics.
 */
package com.nornedex.comics.bookshelf;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nornedex.comics.R;
import com.nornedex.comics.history.ui.HistoryFragment;
import com.nornedex.comics.bookshelf.subscribe.ui.SubscribeFragment;
import com.nornedex.comics.ui.EmptyFragment;
import com.nornedex.comics.ui.base.BaseListFragment;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.NoScrollViewPager;
import com.nornedex.comics.widget.tablayout.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅，历史 fragment
 */
public class BookshelfFragment extends EmptyFragment implements ViewPager.OnPageChangeListener, BookshelfTabView {


    public TabLayout tabLayout;

    public NoScrollViewPager viewPager;

    /**
     * This list is handed to the adapter, and its order fixes the tab order and the positions that
     * onPageSelected checks.
     */
    private List<BaseListFragment> fragments = new ArrayList<>();

    private BookshelfPresenter presenter;

    public static BookshelfFragment newInstance() {
        BookshelfFragment fragment = new BookshelfFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bookshelf_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        presenter = new BookshelfPresenter();
        presenter.attachView(this);
        tabLayout = (TabLayout) view.findViewById(R.id.base_tablayout);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.vp_content);
        // Paging starts enabled; the presenter switches it later through setScrollEnabled.
        viewPager.setScroll(true);

        SubscribeFragment fragment1 = SubscribeFragment.newInstance();
        HistoryFragment fragment2 = HistoryFragment.newInstance();

        // A recreated view starts the page list again rather than adding to the old one.
        fragments.clear();
        fragments.add(fragment1);
        fragments.add(fragment2);

        // The pages are added through the child fragment manager, so the subscribe and history
        // fragments belong to this fragment.
        viewPager.setAdapter(new BookshelfPagerAdapter(getChildFragmentManager(), fragments));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // The presenter is registered with the subscribe and history models only after the pager
        // and tabs exist, since their notifications turn the tab bar and paging on or off.
        presenter.attach();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Index 0 is the subscribe page and any other index is the history page, following the
        // order of fragments.
        if (position == 0) {
            Analytics.onEvent("Trace_Subscribe_Open_HX");
        } else {
            Analytics.onEvent("Trace_History_Open_HX");
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        // The presenter leaves both models' observer lists before its view is detached, so no
        // later notification reaches it without a view.
        presenter.detach();
        presenter.detachView(this);

        super.onDestroy();

    }

    /**
     * The toast, loading and resource-message callbacks from ViewCallback are left empty here.
     */
    @Override
    public void showMessageRes(int messageId) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showToast(String message) {

    }

    /**
     * The presenter calls this with false while a page is in edit mode and with true when it ends.
     */
    @Override
    public void setScrollEnabled(boolean enable) {
        viewPager.setScroll(enable);
    }

    @Override
    public void setTabVisibility(int visibility) {
        tabLayout.setVisibility(visibility);
    }
}
