/*
 * One tab page of the category screen. It shows a three-column comic grid whose data and adapter
 * come from its own ClassifyPresenter, which is set to the tab index passed in the arguments.
 * Pull-to-refresh reloads the first page through the hosting CategoryActivity's presenter, using
 * that activity's sort, status and toll filters. Scrolling near the end asks the presenter for
 * more, and scrolling to item 15 or beyond shows a back-to-top button. BaseLazyFragment starts the
 * first load lazily when the page becomes visible, and that load calls refreshComics. The
 * ClassifyView methods apply the adapter, toasts and empty-state changes to the views.
 */
package com.nornedex.comics.discover.classify.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.classify.contract.ClassifyView;
import com.nornedex.comics.discover.classify.presenter.ClassifyPresenter;
import com.nornedex.comics.discover.classify.ui.CategoryActivity;
import com.nornedex.comics.discover.classify.ui.adapter.ComicListAdapter;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.Logger2;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.swipe.RefreshHeaderView;
import com.nornedex.comics.widget.swipe.RefreshLayout;

public class CategoryListFragment extends BaseLazyFragment implements View.OnClickListener, ClassifyView {
    /**
     * The tab index from the arguments, also sent with pull-to-refresh loads.
     */
    private int position;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout2;
    private RefreshHeaderView refreshHeader;
    private ClassifyPresenter presenter;
    private View noMoreDataView;
    private CategoryActivity activity;
    private ImageButton backButton;
    private OnBackTopListener backTopListener;
    //最后一个完全可见的item位置
    private int lastVisiblePosition;

    private GridLayoutManager layoutManager;

    /**
     * Stores the page index and title in the arguments so they survive fragment recreation;
     * onCreate and the visibility analytics read them back.
     */
    public static CategoryListFragment newInstance(int page,String title) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", page);
        bundle.putString("title",title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a CategoryActivity or this cast throws. The refresh listener uses its
        // presenter and filter getters.
        activity = (CategoryActivity) getActivity();
        presenter = new ClassifyPresenter(activity);
        presenter.attachView(this);
        if(getArguments() != null) {
            position = getArguments().getInt("position");
            presenter.selectTab(position);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.discovery_category_list_fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        noMoreDataView = view.findViewById(R.id.comics_no_more_data);
        refreshHeader = (RefreshHeaderView) view.findViewById(R.id.discovery_comic_refresh_header);
        recyclerView = (RecyclerView) view.findViewById(R.id.comics_discovery_crv_list);
        refreshLayout2 = (RefreshLayout) view.findViewById(R.id.discovery_cate_swipe_container);
        backButton = (ImageButton) view.findViewById(R.id.category_iv_top_back);
        backButton.setOnClickListener(this);
        refreshLayout2.touchEnabled = true;
        refreshLayout2.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshHeader.showRefreshing();
                // Loads this tab's first page again; the header closes after 400 ms.
                activity.getPresenter().loadComics(activity.getSortParam(), activity.getStatusParam(),
                        activity.getTollParam(), position, true);
                refreshLayout2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout2.setRefreshing(false);
                        refreshHeader.showPullDown();
                    }
                }, 400);
            }
        });

        presenter.bindAdapter(getActivity());
        layoutManager = new GridLayoutManager(getContext(),3);
        recyclerView.setLayoutManager(layoutManager);
        // The presenter's getItemType result is used directly as the span size out of the 3 grid
        // columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return  presenter.getItemType(position);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                lastVisiblePosition = lastCompletelyVisibleItemPosition;
                // Loads more only when scrolling has settled, layout is not being computed, the
                // last fully visible index is within 3 of the item count, and the first load is
                // done. For example, with 30 items a last fully visible index of 27 triggers a
                // load (30-27=3), but 26 does not.
                if(!recyclerView.isComputingLayout() && newState == RecyclerView.SCROLL_STATE_IDLE && (layoutManager.getItemCount() - lastCompletelyVisibleItemPosition) <= 3 && !presenter.isFirstLoad()) {
                    Analytics.onEvent("Trace_Tab_loading_MLY","source",presenter.getTabLabel());
                    presenter.loadMore();
                }

                // The two checks are complementary: the button shows at index 15 or beyond and
                // hides below it, rechecked on every scroll state change.
                if (lastCompletelyVisibleItemPosition >= 15 ){
                    backButton.setVisibility(View.VISIBLE);
                }

                if (lastCompletelyVisibleItemPosition < 15){
                    backButton.setVisibility(View.GONE);
                }

            }
        });

        noMoreDataView.setOnClickListener(this);
        adjustNoMoreDataTipMargin();
    }

    private void adjustNoMoreDataTipMargin() {
        View v = noMoreDataView.findViewById(R.id.comics_no_more_data_tip);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        // Centres the tip vertically in the screen height minus 142 dp, minus the status bar,
        // minus the tip's own height, halved. E.g. with 1920 px, 426 px, 72 px and a 300 px tip,
        // the margin is (1920-426-72-300)/2 = 561.
        lp.topMargin = (DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(142.0F)
                - DisplayUtils.getStatusBarHeight(getContext()) - lp.height) / 2;
        v.setLayoutParams(lp);
    }

    @Override
    protected void initData() {
        presenter.updateEmptyState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger2.info("hl_comics", "setUserVisibleHint()");
        if(isVisibleToUser && getArguments() != null) {
            Logger2.info("hl_comics" , "isVigit sibleToUser = " + isVisibleToUser);
            Analytics.onEvent("Trace_channel_show_MLY","content",getArguments().getString("title"));
        }

        // The presenter is null until onCreate, and the pager may set the hint before that
        // happens.
        if(presenter != null) {
            presenter.updateEmptyState();
        }
        // The super call decides whether the deferred load starts and whether visibility is
        // reported.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // Detaches from the presenter before the superclass teardown runs.
        presenter.detach();
        presenter.detachView(this);
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void showRefreshMessage(String message) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.category_iv_top_back:
              if (lastVisiblePosition > 21 ){
                  recyclerView.smoothScrollToPosition(0);
              }else {
                  recyclerView.smoothScrollToPosition(0);
              }
                // The listener is notified after the scroll to the top has started.
                if (backTopListener!=null){
                    backTopListener.onBackTop();
                }
                backButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
    }

    @Override
    protected void loadDataIfNeeded() {
        super.loadDataIfNeeded();
        // The super call first puts needsLoad back when offline, then refreshComics runs whatever
        // the network state.
        presenter.refreshComics();
    }

    ///MVP
    @Override
    public void showMessageRes(int resId) {
        ToastUtils.showToastResId(getActivity(), resId);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToast(getActivity(),message);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    @Override
    public void setEmptyVisibility(int visibility) {
        // Skips calls that arrive before the views exist or while the fragment is not attached to
        // an activity.
        if (!isAdded() || noMoreDataView == null) {
            return;
        }
        noMoreDataView.setVisibility(visibility);
    }

    @Override
    public void setAdapter(ComicListAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showToast2(String msg) {
        // Routes to showRefreshMessage, which has an empty body in this class.
        showRefreshMessage(msg);
    }

    @Override
    public void showToastRes(int msgRes) {
        showRefreshMessage(this.getResources().getString(msgRes));
    }

    public void setBackTopListener(OnBackTopListener backTopListener) {
        this.backTopListener = backTopListener;
    }

    /**
     * Lets a caller react when the back-to-top button is tapped.
     */
    public interface OnBackTopListener{
        void onBackTop();
    }
}
