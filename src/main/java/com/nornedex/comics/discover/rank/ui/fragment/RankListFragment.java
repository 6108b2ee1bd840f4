/*
 * Hosts one ranking tab. Each instance makes its own RankPresenter for the host RankActivity,
 * attaches itself as the presenter's view and selects the tab index from its arguments. When the
 * view is built, it gives the RecyclerView a vertical linear layout and the presenter's adapter,
 * then registers the presenter's observers. onDestroy undoes both steps in reverse order, and
 * messages from the presenter are shown as toasts.
 */
package com.nornedex.comics.discover.rank.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.rank.presenter.RankPresenter;
import com.nornedex.comics.discover.rank.ui.RankActivity;
import com.nornedex.comics.discover.rank.view.RankView;
import com.nornedex.comics.ui.EmptyFragment;
import com.nornedex.comics.utils.ToastUtils;

public class RankListFragment extends EmptyFragment implements RankView {
    private RecyclerView recyclerView;
    private RankPresenter presenter;
    private int position;
    private RankActivity rankActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a RankActivity, or this cast throws.
        rankActivity = (RankActivity)getActivity();
        presenter=new RankPresenter(rankActivity);
        presenter.attachView(this);
        // Without arguments, position stays 0 and no tab is selected.
        if(getArguments() != null){
            position = getArguments().getInt("position");
            presenter.selectTab(position);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.discovery_rank_list_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.comics_discovery_rank_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must be created here, before getAdapter is read on the next line.
        presenter.initAdapter(getActivity());
        recyclerView.setAdapter(presenter.getAdapter());
        presenter.registerObservers();
    }

    @Override
    protected void initData() {

    }

    public static RankListFragment newInstance(int position) {
        RankListFragment fragment = new RankListFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate.
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Observers are removed before the view is detached, the reverse of the setup order.
        presenter.unregisterObservers();
        presenter.detachView(this);
        super.onDestroy();
    }

    @Override
    public void showMessageRes(int stringRes) {
        ToastUtils.showToastResId(getActivity(), stringRes);
    }

    @Override
    public void showToast(String toast) {
        ToastUtils.showToast(getActivity(), toast);
    }

    @Override
    public void hideLoading() {

    }
}
