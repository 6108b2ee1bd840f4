/*
 * Shows the subscriptions grid and wires it to two presenters. SubscribePresenter owns the
 * adapter, paging and loading, and calls back into this fragment through the SubscribeListView
 * methods. SubscribeEditPresenter handles selection and edit mode on the same adapter. The
 * presenter is created and attached in onCreate, the views and adapter are set up in initView,
 * presenter.start runs last, and onDestroy stops and detaches. Loads come from three places: the
 * retry view, pull-to-refresh, and scrolling near the end of the grid.
 */
package com.nornedex.comics.bookshelf.subscribe.ui;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.BaseBookshelfFragment;
import com.nornedex.comics.subscribe.ui.SubscribeEditPresenter;
import com.nornedex.comics.bookshelf.subscribe.presenter.SubscribePresenter;
import com.nornedex.comics.bookshelf.subscribe.ui.adapter.SubscribeAdapter;
import com.nornedex.comics.subscribe.view.SubscribeListView;
import com.nornedex.comics.home.HomeActivity;
import com.nornedex.comics.widget.swipe.RefreshHeaderView;
import com.nornedex.comics.widget.swipe.RefreshLayout;

/**
 * The fragment hosting the subscriptions grid. It acts as the SubscribeListView for
 * SubscribePresenter, and its handler names are reused for unrelated actions. For example,
 * onCheckedChanged toggles the loading footer.
 */
public class SubscribeFragment extends BaseBookshelfFragment implements View.OnClickListener,SubscribeListView {

    /**
     * Also read by isScrollIdle and the scroll-related edit callbacks.
     */
    private RecyclerView recyclerView;
    private RefreshHeaderView refreshHeader;
    private SubscribePresenter presenter;
    private SubscribeEditPresenter editPresenter;
    private RelativeLayout selectedHeader;
    private LinearLayout bottomBar;
    private boolean loadPending=false;

    public static SubscribeFragment newInstance() {
        SubscribeFragment fragment = new SubscribeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter=new SubscribePresenter();
        // The view is attached in onCreate, before initView, so hasSubscriptions and initAdapter
        // can reach it.
        presenter.attachView(this);
    }

    @Override
    public void onClick(View v){
        // Only the add-subscription button and the retry view are registered with this listener in
        // initView.
        switch (v.getId()){
            case R.id.comics_subscribed_ll_add:
                ((HomeActivity)getActivity()).showDiscover();
                break;
            case R.id.comics_ll_no_network:
                // Retry restarts paging from the first page with a refresh load.
                presenter.resetPaging();
                presenter.reload(true);
                break;
        }
    }

    @Override
    public void onDestroy(){
        // Stops and unregisters before detaching, so no model update reaches a detached view.
        presenter.stop();
        presenter.detachView(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bookshelf_subscribed_fragment;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {

        root.findViewById(R.id.comics_subscribed_ll_add).setOnClickListener(this);
        errorLayout=(LinearLayout) root.findViewById(R.id.comics_subscribed_content_ll_no_subscribed);
        loadingLayout=(LinearLayout) root.findViewById(R.id.comics_ll_no_network);
        // The view stored in loadingLayout is the comics_ll_no_network view, which is why onClick
        // treats a click with that id as a retry.
        loadingLayout.setOnClickListener(this);
        emptyLayout=(LinearLayout) root.findViewById(R.id.comics_ll_loading);
        refreshLayout = (RefreshLayout) root.findViewById(R.id.sub_swipe_container);
        refreshHeader = (RefreshHeaderView) root.findViewById(R.id.comics_refresh_container);
        // Read before the list is built. Pull-to-refresh is enabled only if subscriptions already
        // existed at that moment.
        boolean hasSubscriptions=presenter.hasSubscriptions();
        recyclerView=(RecyclerView) root.findViewById(R.id.comics_subscribed_crv_list);
        // 3 columns, which matches the footer span in SubscribeAdapter.getSpanSize.
        GridLayoutManager gridManager=new GridLayoutManager(getContext(),3);
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return presenter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(gridManager);
        DefaultItemAnimator animator=new DefaultItemAnimator();
        // Only removals get the 200 ms duration; other item animations keep the
        // DefaultItemAnimator defaults.
        animator.setRemoveDuration(200);
        recyclerView.setItemAnimator(animator);
        // Must run before getAdapter is used below and before start begins delivering results.
        presenter.initAdapter(getActivity());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The callback's recyclerView parameter shadows the field, but it is the same
                // grid, so the cast to GridLayoutManager holds.
                GridLayoutManager footManager=(GridLayoutManager) recyclerView.getLayoutManager();
                // This is -1 when no item is fully visible. The check below then reads itemCount +
                // 1 <= 3, which is true only for two items or fewer.
                int lastCompletelyVisibleItemPosition = footManager.findLastCompletelyVisibleItemPosition();
                // Checked only when scrolling settles, not on every scroll frame, so a fling leads
                // to one check when it stops.
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    // Loads the next page when the scroll goes idle within 3 items of the end. For
                    // example, with 30 items and position 27 fully visible, 30 - 27 = 3, which
                    // triggers a load. Nothing loads after reachedEnd.
                    if(footManager.getItemCount()-lastCompletelyVisibleItemPosition<=3 && !presenter.isReachedEnd() ){
                        presenter.reload(false);
                    }
                }
            }
        });
        // touchEnabled is assigned only here, so a list that starts empty keeps pull-to-refresh
        // off until initView runs again.
        refreshLayout.touchEnabled=hasSubscriptions;
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from the first page; loadMore's network notice closes the header as before.
                presenter.resetPaging();
                presenter.reload(true);
                presenter.loadMore();
            }
        });
        bottomBar = (LinearLayout) root.findViewById(R.id.home_ll_bottom);
        selectedHeader=(RelativeLayout) root.findViewById(R.id.rl_selected_header);
        // The edit presenter shares the adapter and receives its selection changes.
        editPresenter=new SubscribeEditPresenter(getContext(),recyclerView,selectedHeader,bottomBar,presenter.getAdapter());
        presenter.getAdapter().setListener(editPresenter);
        // Starts observing and loading last, once the adapter and listener are in place.
        presenter.start();
    }

    @Override
    protected void initData() {}

    @Override
    public String getTitle() {
        // The title is a string literal, not a resource, so it does not change with the app's
        // locale.
        return "追漫";
    }

    /**
     * The presenter's load callbacks map onto edit-mode steps: a load start cancels the selection,
     * a success finishes editing, and an error leaves edit mode.
     */
    @Override
    public void onLoadStart(){
        editPresenter.cancelSelection();
    }

    @Override
    public void onLoadSuccess(){
        editPresenter.finishEditing();
    }

    @Override
    public void onLoadError(){
        editPresenter.exitEditMode();
    }

    @Override
    public void onEditModeEntered(SubscribeAdapter adapter){
        // Skips the notify while scrolling or during layout, because RecyclerView throws if
        // notified while computing layout. A skipped update waits for the next notify.
        if(isScrollIdle()) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(SubscribeAdapter adapter, int position) {
        if(isScrollIdle()){
            // Redraws only the toggled row rather than the whole grid.
            adapter.notifyItemChanged(position);
        }
    }
    @Override
    public void onItemRemoved(int position){
        // Only scrolls the grid toward the position; this method sends no adapter notify.
        recyclerView.smoothScrollToPosition(position);
    }

    @Override
    public void onSelectAllChanged(SubscribeAdapter adapter,boolean selectAll){
        adapter.setAddFooterVisible(selectAll);
    }

    @Override
    public void onCheckedChanged(SubscribeAdapter adapter,boolean visible){
        adapter.setLoadingFooterVisible(visible);
    }

    @Override
    public void onItemDeselected(SubscribeAdapter adapter,int resource){
        // The int is a string resource id, resolved to text here because the adapter takes a
        // String.
        adapter.setLoadingText(getResources().getString(resource));
    }

    @Override
    public void onItemInserted(int position){
        // The argument is a View visibility constant, not a position.
        bottomBar.setVisibility(position);
    }

    @Override
    public void onEditModeExited(SubscribeAdapter adapter){
        // Setting the same adapter again makes the RecyclerView discard its views and create and
        // bind every visible row anew.
        recyclerView.setAdapter(adapter);
    }

    private boolean isScrollIdle(){
        // Idle means both things at once: the scroll state is SCROLL_STATE_IDLE and no layout pass
        // is running.
        return recyclerView.getScrollState()== RecyclerView.SCROLL_STATE_IDLE && !recyclerView.isComputingLayout();
    }

}
