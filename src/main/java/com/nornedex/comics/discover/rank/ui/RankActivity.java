/*
 * Shows the ranking screen: a pager with one page per RankTab under a tab strip, or a no-network
 * panel when the device is offline. initViews creates the RankTabManager and hands its tab list to
 * the pager adapter, and initListeners starts the first load. Tapping the no-network panel
 * rechecks connectivity, refreshes every tab if the network is back, and reloads user info if
 * needed. getTabManager is how other components reach the tabs, and its initialized flag decides
 * whether initListeners still starts the first load.
 */
package com.nornedex.comics.discover.rank.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.classify.view.tablayout.TabLayout;
import com.nornedex.comics.discover.rank.model.RankTabManager;
import com.nornedex.comics.discover.rank.ui.adapter.RankPagerAdapter;
import com.nornedex.comics.discover.search.ui.SearchActivity;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.NetworkUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.ComicsToolbar;
import com.nornedex.comics.widget.NoScrollViewPager;
import com.jalmelio.account.PlatformLoginFactory;

public class RankActivity extends BaseActivity {
    private NoScrollViewPager viewPager;
    private LinearLayout noNetworkLayout;
    private boolean initialized;
    private RankPagerAdapter pagerAdapter;
    private RankTabManager tabManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.discovery_rank_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // Tabs must exist before getTabs is handed to the pager adapter, so the adapter is given
        // all three.
        tabManager = new RankTabManager();
        tabManager.createTabs();

        ComicsToolbar toolbar = (ComicsToolbar) findViewById(R.id.rank_toolbar);
        toolbar.setTitleText("榜单");
        toolbar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RankActivity.this, SearchActivity.class);
                startActivity(intent);
                Analytics.onEvent("Trace_Search_Open_HX", "source", "rank");
            }
        });
        noNetworkLayout = (LinearLayout) findViewById(R.id.comics_ll_no_network);
        noNetworkLayout.setOnClickListener(this);

        TabLayout tab = (TabLayout) findViewById(R.id.comics_rank_gather_tab_categories);
        viewPager = (NoScrollViewPager) findViewById(R.id.comics_rank_gather_viewpager);
        viewPager.setScroll(true);
        pagerAdapter = new RankPagerAdapter(getSupportFragmentManager(), tabManager.getTabs());
        viewPager.setAdapter(pagerAdapter);
        tab.setupWithViewPager(viewPager);

        // With false this only sets visibility; the first load comes from initListeners.
        updateNetworkView(false);
    }

    private void updateNetworkView(boolean refresh) {
        if (isNetworkAvailable()) {
            viewPager.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.INVISIBLE);
            if (refresh) {
                tabManager.refreshAll();
            }
        } else {
            viewPager.setVisibility(View.INVISIBLE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // Skipped once getTabManager has been called, because that call sets initialized.
        if (!initialized) {
            tabManager.loadAllTabs();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry path: tabs reload only if the network is now available, while user info is
            // refreshed either way.
            case R.id.comics_ll_no_network:
                updateNetworkView(true);
                refreshUserInfo();
                break;
            default:
                break;
        }
    }

    private void refreshUserInfo() {
        // Reloads user info only for a logged-in account whose earlier load did not succeed.
        if (PlatformLoginFactory.getAccountService().isLoggedIn() && !UserManager.getInstance().isLoadSuccess()) {
            UserManager.getInstance().loadInformation();
        }
    }

    /**
     * The first call sets initialized, which stops initListeners from loading tabs afterwards. A
     * manager is built here, with a full refresh, only if initViews has not created one yet; later
     * calls return the existing one.
     */
    public synchronized RankTabManager getTabManager() {
        if (initialized) {
            return tabManager;
        } else {
            initialized = true;
        }
        if (tabManager == null) {
            tabManager = new RankTabManager();
            tabManager.refreshAll();
        }
        return tabManager;
    }

    @Override
    public void showMessageRes(int res) {

    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void hideLoading() {

    }

}
