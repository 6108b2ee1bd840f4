/*
 * Hosts the history list. onCreate builds the presenter and binds the shared manager. initView
 * then builds the list, the pull-to-refresh and the edit controls, registers for updates and
 * starts the first load. The presenter drives this view through the HistoryView callbacks, and
 * load start, success and error are forwarded to the edit controller. onDestroy unregisters before
 * detaching the view.
 */
package com.nornedex.comics.history.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.BaseBookshelfFragment;
import com.nornedex.comics.bookshelf.history.HistoryEditController;
import com.nornedex.comics.history.presenter.HistoryPresenter;
import com.nornedex.comics.history.view.HistoryView;
import com.nornedex.comics.widget.RecyclerView;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.nornedex.comics.widget.swipe.RefreshLayout;

public class HistoryFragment extends BaseBookshelfFragment implements View.OnClickListener,HistoryView {

    private RecyclerView recyclerView;

    private HistoryEditController actionHelper;
    private HistoryPresenter presenter;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new HistoryPresenter();
        presenter.attachView(this);
        // bindModel must run here, before initView, because initAdapter builds the adapter from
        // the manager that bindModel sets.
        presenter.bindModel();
    }

    @Override
    public String getTitle() {
        return "历史";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering also resets the shared list, which clears it for any other user of the
        // manager.
        presenter.unregisterObservers();
        presenter.detachView(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setAdapter(HistoryAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadStart() {
        // Load start exits edit mode, success deletes the selected rows, and an error runs
        // completeSelected on the same controller.
        actionHelper.exitEditMode();
    }

    @Override
    public void onLoadSuccess() {
        actionHelper.deleteSelected();
    }

    @Override
    public void onLoadError() {
        actionHelper.completeSelected();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comics_ll_no_network:
                // The no-network layout works as a retry button that clears the list and reloads.
                presenter.reloadData();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bookshelf_history_fragment;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) root.findViewById(R.id.comics_mine_history_rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // recyclerView must be assigned before this call, because initAdapter calls back into
        // setAdapter on it.
        presenter.initAdapter(getActivity());
        recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Returns NO_POSITION (-1) when no item is fully visible, so the gap is count+1
                // and a list of two or fewer items still triggers a load. With 20 items and item
                // 17 fully visible, the gap is 20 − 17 = 3 and a load is requested; at item 16 the
                // gap is 4 and nothing happens.
                int lastFullVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

                // load more once scrolling stops near the end of the list
                if (newState == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE && (layoutManager.getItemCount() - lastFullVisiblePosition) <= 3)
                    presenter.setRefreshing(false);
            }
        });
        refreshLayout = (RefreshLayout) root.findViewById(R.id.history_swipe_container);
        refreshLayout.touchEnabled = true;
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });

        errorLayout = (LinearLayout) root.findViewById(R.id.history_ll_no_data);
        ((ImageView) root.findViewById(R.id.history_ll_no_data_iv)).setImageResource(R.drawable.comic_no_history);
        // loadingLayout is bound to the no-network view, which receives the retry click handled in
        // onClick; emptyLayout is bound to the loading view.
        loadingLayout = (LinearLayout) root.findViewById(R.id.comics_ll_no_network);
        ViewClickHelper.setOnClickListener(loadingLayout, this);
        emptyLayout = (LinearLayout) root.findViewById(R.id.comics_ll_loading);

        RelativeLayout llSelectedHeader = (RelativeLayout) root.findViewById(R.id.rl_selected_header);
        TextView tvDelete = (TextView) root.findViewById(R.id.history_tv_delete);
        // The controller needs the adapter, so it is built after initAdapter. It also becomes the
        // adapter's change listener, so selection toggles reach it.
        actionHelper = new HistoryEditController(getActivity(), recyclerView, tvDelete, llSelectedHeader, presenter.getAdapter());
        presenter.getAdapter().setChangeListener(actionHelper);
        // Observers are registered before the first load so its result is not missed.
        presenter.registerObservers();
        presenter.setRefreshing(true);

    }

}
