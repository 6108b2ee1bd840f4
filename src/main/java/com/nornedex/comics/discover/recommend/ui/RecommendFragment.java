/*
 * Shows the recommend feed: a banner carousel above a twelve-column grid of section headers and
 * comic cells, with pull-to-refresh, a no-network retry and a search button. initView creates the
 * presenter and registers it as an observer, so the presenter's callbacks drive initBanner,
 * showContent, showNoNetwork and showLoading; initData then starts the first load. Banner page
 * views and clicks are logged to Analytics, and a click opens a category, a comic or a web page
 * depending on the banner type. Observers are removed in onDestroy.
 */
package com.nornedex.comics.discover.recommend.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.discover.classify.ui.CategoryActivity;
import com.nornedex.comics.discover.recommend.view.RecommendView;
import com.nornedex.comics.discover.recommend.presenter.RecommendPresenter;
import com.nornedex.comics.discover.recommend.ui.adapter.RecommendAdapter;
import com.nornedex.comics.discover.recommend.ui.banner.Banner;
import com.nornedex.comics.discover.recommend.ui.banner.listener.PageSelectionListener;
import com.nornedex.comics.discover.recommend.ui.banner.loader.BaseImageLoader;
import com.nornedex.comics.discover.search.ui.SearchActivity;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.pojo.RecommendBanner;
import com.nornedex.comics.ui.EmptyFragment;
import com.nornedex.comics.utils.crash.LastActivityStore;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.RecyclerView;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.nornedex.comics.widget.swipe.RefreshHeaderView;
import com.nornedex.comics.widget.swipe.RefreshLayout;
import com.jalmelio.downloader.MXDownloadClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RecommendFragment extends EmptyFragment implements View.OnClickListener, RecommendView {

    private RecommendPresenter presenter;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;
    private LinearLayout noNetworkView;
    private LinearLayout loadingView;
    private Banner banner;
    private ImageView searchButton;
    private RefreshHeaderView refreshHeader;
    private RefreshLayout refreshLayout;
    /**
     * Set from setUserVisibleHint, so banner views are logged only while this fragment is the
     * visible page.
     */
    private boolean visibleToUser;
    /**
     * Counts arrivals at banner page 0; its parity decides whether each arrival is logged.
     */
    private int bannerFirstPageCount;

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recommend_fragment;
    }

    @Override
    protected void initData() {
        // The presenter is created in initView, so this must run after it. The first fetch uses
        // loadData, which does not clear the lists.
        presenter.loadData();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {

        presenter = new RecommendPresenter();
        presenter.attachView(this);
        // Registered before any load, so the load result reaches this view through the presenter.
        presenter.registerObservers();

        noNetworkView = (LinearLayout) rootView.findViewById(R.id.comics_ll_no_network);
        // Tapping the no-network panel reaches onClick below, which refreshes the feed.
        ViewClickHelper.setOnClickListener(noNetworkView, RecommendFragment.this);
        loadingView = (LinearLayout) rootView.findViewById(R.id.comics_ll_loading);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.recommend_comics_rv_list);

        // Twelve columns let the adapter give each row type its own width through getSpanSize; for
        // example, a span of 4 puts three cells on a row and 12 fills it.
        layoutManager = new GridLayoutManager(getContext(), 12);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendAdapter(getActivity(), presenter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setAdapter(adapter);

        banner = (Banner) rootView.findViewById(R.id.recommend_banner);
        banner.setDelayTime(5000);

        searchButton = (ImageView) rootView.findViewById(R.id.recommend_iv_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
                Analytics.onEvent("Trace_Search_Open_HX", "source", "recommend");
            }
        });

        refreshHeader = (RefreshHeaderView) LayoutInflater.from(getActivity()).inflate(R.layout.comice_refresh_header, null);
        // 下拉刷新
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.recommend_list_swipe_container);
        refreshLayout.touchEnabled = true;
        // Pull to refresh reloads the feed as the retry does; the header shows success after 400 ms.
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshData();
                // The success message is posted 400 ms later whether the request has finished,
                // failed or is still running.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setMessage(false, "刷新成功", 600);
                    }
                }, 400);
            }
        });

    }

    @Override
    public void initBanner() {
        // Covers are added in banner order, so a page index also indexes presenter.getBanners().
        List<String> images = new ArrayList<>();
        for (int i = 0; i < presenter.getBanners().size(); i += 1) {
            images.add(presenter.getBanners().get(i).cover);
        }
        //设置图片加载器
        banner.setImages(images)
                .setImageLoader(new BaseImageLoader() {

                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // Each path is a cover url string, shown through the SimpleDraweeView
                        // created below.
                        imageView.setImageURI(Uri.parse((String) path));
                    }

                    @Override
                    public ImageView createImageView(Context context) {
                        return new SimpleDraweeView(context);
                    }

                });
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                Rect rect = new Rect();
                // True only if some part of the banner is on screen.
                boolean visiable = banner.getGlobalVisibleRect(rect);

                // A view is logged only when banners exist, the banner is on screen, this page is
                // visible to the user and the last recorded activity name contains HomeActivity.
                if (presenter.getBanners().size() != 0 && visiable && visibleToUser && isHomeActivity()) {
                    if (position == 0) {
                        bannerFirstPageCount += 1;
                    }
                    // Pages other than 0 are always logged. Page 0 is logged on every arrival when
                    // there is one banner, and otherwise only on odd arrivals. Example: with three
                    // banners, arrivals at page 0 count 1, 2 and 3, and only the first and third
                    // are logged.
                    if (position != 0
                            || presenter.getBanners().size() == 1
                            || (position == 0 && bannerFirstPageCount % 2 == 1)) {
                        LinkedHashMap<String, String> linkedMap = new LinkedHashMap<>();
                        linkedMap.put("position", position + "");
                        linkedMap.put("title", presenter.getBanners().get(position).title);
                        Analytics.onEvent("Trace_Discover_Banner_View_HX", linkedMap);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        banner.setOnBannerListener(new PageSelectionListener() {
            @Override
            public void onPageSelected(int position) {

                // Logs the click with the page position and banner title, then opens the banner at
                // the same index.
                LinkedHashMap<String, String> linkedMap = new LinkedHashMap<>();
                linkedMap.put("position", position + "");
                linkedMap.put("title", presenter.getBanners().get(position).title);
                Analytics.onEvent("Trace_Discover_Banner_Click_HX", linkedMap);

                openBanner(presenter.getBanners().get(position));
            }
        });
        // Started only after the images, loader and listeners are all set.
        banner.start();
    }


    @Override
    public void showContent() {
        // Redraws from the items the model has just filled and hides both overlays.
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
    }

    @Override
    public void showNoNetwork() {
        noNetworkView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        noNetworkView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // Detaches from the model and both singletons before the base teardown, so later events no
        // longer reach this fragment's views.
        presenter.unregisterObservers();
        super.onDestroy();
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comics_ll_no_network:
                // Retry clears the feed and requests it again.
                presenter.refreshData();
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


    /**
     * Opens by banner type: "cate" starts CategoryActivity with the channel, "comic" opens the
     * comic's browse screen with "from" set to "recommend", and "h5" opens the target url in
     * ExtendActivity. Other types do nothing.
     */
    private void openBanner(RecommendBanner banner) {
        switch (banner.type) {
            case "cate":
                startActivity(new Intent(getActivity(), CategoryActivity.class).putExtra("channel", banner.channel));
                break;
            case "comic":
                Comic comic = banner.data;
                Intent intent = new Intent(MXDownloadClient.mContext, BrowseCatagolueActivity.class);
                intent.putExtra("comic", comic);
                intent.putExtra("from", "recommend");
                startActivity(intent);
                // The slide animation is applied right after starting the comic and web screens,
                // but not the category screen.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case "h5":
                Intent it = new Intent(getActivity(), ExtendActivity.class);
                it.putExtra("url", banner.targetUrl);
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
    }

    private boolean isHomeActivity() {
        String topActivityName = getCurrentActivityName();
        // A substring match on the name LastActivityStore last recorded.
        return topActivityName.contains("HomeActivity");
    }

    private String getCurrentActivityName() {

        return LastActivityStore.getLastActivity();

    }

}
