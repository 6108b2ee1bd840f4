/*
 * Shows the full list of recommended comics for one entry, with the url and toolbar title taken
 * from the launching intent. initViews creates the presenter, points it at the intent url, builds
 * a one-column list and starts in the loading state. initListeners sends the first request, and
 * retry from the no-network panel calls it again. The presenter reports back through showContent,
 * showNoNetwork, showLoading, notifyDataChanged and updateItem, which toggle the loading panel,
 * the no-network panel and the list. Observers are removed in onDestroy.
 */
package com.nornedex.comics.discover.recommend.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.recommend.view.RecommendWholeView;
import com.nornedex.comics.discover.recommend.presenter.RecommendWholePresenter;
import com.nornedex.comics.discover.recommend.ui.adapter.WholeAdapter;
import com.nornedex.comics.discover.search.ui.SearchActivity;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.widget.ComicsToolbar;
import com.nornedex.comics.widget.RecyclerView;
import com.nornedex.comics.widget.swipe.RefreshHeaderView;
import com.nornedex.comics.widget.swipe.RefreshLayout;

public class RecommendWholeActivity extends BaseActivity implements RecommendWholeView {

    private RefreshHeaderView refreshHeader;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WholeAdapter adapter;
    private LinearLayout noNetworkView;
    private LinearLayout loadingView;
    private RecommendWholePresenter presenter;
    private String url;
    private String title;
    private int spanCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.recommend_activity_whole);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {

        presenter = new RecommendWholePresenter();
        presenter.attachView(this);
        // Registered before any request, so login, logout and history events reach the presenter
        // while this screen lives.
        presenter.registerObservers();
        // Must run before initListeners calls loadData, or the presenter fetches its default list
        // url.
        presenter.setUrl(getIntent().getStringExtra("url"));

        noNetworkView = (LinearLayout) findViewById(R.id.comics_ll_no_network);
        noNetworkView.setOnClickListener(this);

        loadingView = (LinearLayout) findViewById(R.id.comics_ll_loading);

        ComicsToolbar toolbar = (ComicsToolbar) findViewById(R.id.recommend_whole_toolbar);
        toolbar.setTitleText(title);
        toolbar.setRightIconVisibility(View.GONE);
        toolbar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RecommendWholeActivity.this, SearchActivity.class));
            }
        });



        refreshHeader = (RefreshHeaderView) LayoutInflater.from(RecommendWholeActivity.this).inflate(R.layout.comice_refresh_header, null);
        // 下拉刷新
        refreshLayout = (RefreshLayout) findViewById(R.id.recommend_whole_swipe_container);
        refreshLayout.touchEnabled = true;
        // Pull to refresh loads the list again; the header shows success after 400 ms.
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Loads again without clearing first; the presenter replaces the list when the
                // answer arrives.
                presenter.loadData();
                // The success message is posted 400 ms later whether or not the load has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setMessage(false, "刷新成功", 600);
                    }
                }, 400);
            }
        });

        // One column, so each comic takes a full row.
        GridLayoutManager layoutManager = new GridLayoutManager(RecommendWholeActivity.this, 1);
        adapter = new WholeAdapter(RecommendWholeActivity.this);
        recyclerView = (RecyclerView) findViewById(R.id.recommend_whole_rv_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Starts with only the loading panel visible; the list stays hidden until showContent.
        showLoading();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comics_ll_no_network:
                // Retrying after a failure loads again.
                initListeners();
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessageRes(int resId) {

    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // Needs initViews to have created the presenter and set its url.
        presenter.loadData();
    }

    @Override
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // Hands the presenter's list to the adapter each time content arrives, then shows the
        // footer with the no-more-data text.
        adapter.setComics(presenter.getComics());
        adapter.setShowLoadMore(true);
        adapter.showNoMoreData(getResources().getString(R.string.common_no_more_data));
    }

    @Override
    public void showNoNetwork() {
        noNetworkView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // The list is hidden whenever the error panel or the loading panel is shown.
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        noNetworkView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        presenter.unregisterObservers();
        super.onDestroy();
    }

    @Override
    public void updateItem(int position) {
        // Turns the footer back on before redrawing the single row at the index the presenter
        // found.
        adapter.setShowLoadMore(true);
        adapter.notifyItemChanged(position);
    }
}
