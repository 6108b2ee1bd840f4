/*
 * Lists the ballots the user took part in, as a two-column paged grid fed by a
 * BallotListPresenter. Four panels share the screen: the list, a no-data panel, a no-network panel
 * and a loading panel. Each show method makes exactly one of them visible. initListeners wires the
 * presenter's loader and adapter into the grid and loads the first page, or shows the no-network
 * panel when offline. Later pages load when scrolling stops near the end, and tapping the
 * no-network panel retries the load.
 */
package com.nornedex.comics.ballot.myballots.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.ballot.myballots.presenter.BallotListPresenter;
import com.nornedex.comics.ballot.myballots.view.BallotListView;
import com.nornedex.comics.mine.view.MineToolbar;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.NetworkUtils;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.widget.RecyclerView;

public class MyBallotsActivity extends BaseActivity implements View.OnClickListener,BallotListView {

    private RecyclerView ballotsRecyclerView;
    private LinearLayout noDataLayout;
    private LinearLayout noNetworkLayout;
    private LinearLayout loadingLayout;
    private BallotListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ballot_my_ballots_activity);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onClick(View v) {
        // Only the no-network panel is given this listener, so a tap there retries by asking the
        // presenter for the next page.
        presenter.loadMore();
    }


    @Override
    public void showContent() {
        // The four show methods each hide the other three panels. Each one skips the work if its
        // panel is already visible, which relies on only these methods changing the panels.
        if (ballotsRecyclerView.getVisibility() != View.VISIBLE) {
            ballotsRecyclerView.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadError() {
        if (noDataLayout.getVisibility() != View.VISIBLE) {
            ballotsRecyclerView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoNetwork() {
        if (noNetworkLayout.getVisibility() != View.VISIBLE) {
            ballotsRecyclerView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void showLoading(){
        // Unlike the other show methods, this one is unguarded and always resets all four panels.
        ballotsRecyclerView.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }



    @Override
    protected void onDestroy() {
        presenter.unregister();
        presenter.detachView(this);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        presenter = new BallotListPresenter();
        presenter.attachView(this);
        MineToolbar mineToolbar =(MineToolbar)findViewById(R.id.ballot_mine_toolbar);
        mineToolbar.setTitle("我参与的票票");
        ballotsRecyclerView = (RecyclerView) findViewById(R.id.ballot_mine_rl_ballots);
        noDataLayout = (LinearLayout) findViewById(R.id.history_ll_no_data);
        noNetworkLayout = (LinearLayout) findViewById(R.id.comics_ll_no_network);
        // Tapping the no-network panel routes to onClick, which retries loading.
        noNetworkLayout.setOnClickListener(this);
        loadingLayout = (LinearLayout) findViewById(R.id.comics_ll_loading);
        TextView noDataTip = (TextView) findViewById(R.id.no_data_tip);
        noDataTip.setText(R.string.ballots_no_data);
    }

    @Override
    public void initListeners() {
        presenter.register();
        // The loader and adapter are created before getAdapter is read below, and the presenter
        // must already be registered.
        presenter.createLoader();
        presenter.createAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position) {
                // The item's view type is returned as its span count out of the grid's two
                // columns. A type of 1 takes one column, and a type of 2 fills the row.
                return presenter.getItemViewType(position);
            }
        });
        ballotsRecyclerView.setLayoutManager(layoutManager);
        ballotsRecyclerView.setAdapter(presenter.getAdapter());
        ballotsRecyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                final GridLayoutManager lm = (GridLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = lm.findLastCompletelyVisibleItemPosition();
                // Loading is triggered once scrolling stops (state 0 is idle) within two items of
                // the end. With 20 items and position 18 the last fully visible, 20 - 18 = 2
                // triggers a load, while 17 gives 3 and does not. If no item is fully visible the
                // position is -1, so an empty list gives 0 - (-1) = 1 and also triggers.
                if (!recyclerView.isComputingLayout() && newState == 0 && lm.getItemCount() - lastVisibleItem <= 2) {
                    //如果滚动到最后一条记录.
                    if(!presenter.hasNoMore()) {
                        presenter.loadMore();
                    }else{
                        presenter.showNoMoreData();
                    }
                }

            }
        });
        // When offline, the first load is skipped and the retry panel is shown instead. Otherwise
        // the loading panel is shown while the first page is requested.
        if (NetworkUtils.isNoNetwork(this)) {
            showNoNetwork();
        } else {
            showLoading();
            presenter.loadMore();
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void showMessageRes(int resId) {
        // Presenter messages are shown as toasts, either from a string resource or from plain
        // text.
        ToastUtils.showToastResId(this, resId);
    }

    @Override
    public void showToast(String toast) {
        ToastUtils.showToast(this, toast);
    }

    @Override
    public void hideLoading() {

    }
}
