/*
 * Shows comic categories as pages of a pager, with a filter panel for sort order, finish status
 * and price above the pages. onCreate reads the starting channel, and initViews creates the
 * TabsPresenter and asks it for tabs. When the presenter calls showTabs, setupPager builds one
 * CategoryListFragment per tab and loads the current page. Each filter choice is held only as the
 * selected state of its TextView. That state is restored from preferences at start, saved again on
 * every click, and turned into request strings by the get*Param methods for the presenter's load
 * calls.
 */
package com.nornedex.comics.discover.classify.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.discover.classify.contract.TabsView;
import com.nornedex.comics.discover.classify.presenter.TabsPresenter;
import com.nornedex.comics.discover.classify.ui.adapter.CategoryPagerAdapter;
import com.nornedex.comics.discover.classify.ui.fragment.CategoryListFragment;
import com.nornedex.comics.discover.classify.view.CategoryScrollParent;
import com.nornedex.comics.discover.classify.view.CategoryTabViewpager;
import com.nornedex.comics.discover.search.ui.SearchActivity;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.NetworkUtils;
import com.nornedex.comics.utils.PrefsUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.ComicsToolbar;
import com.nornedex.comics.widget.NoScrollViewPager;
import com.nornedex.comics.widget.click.ViewClickHelper;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements
        View.OnClickListener,
        TabsView,
        CategoryListFragment.OnBackTopListener,
        CategoryScrollParent.OnHeaderStatusListener {

    /**
     * Scrolling is turned on in initViews; its top margin is also driven by toggleSortPanel so the
     * pages slide down when the sort panel opens.
     */
    private NoScrollViewPager viewPager;
    //热度、更新、全部状态和收费
    private TextView hotTab = null, updateTab = null, endStatusTab = null, finishStatusTab = null,
            serializeTab = null, allPriceTab = null, freeTab = null, chargeTab = null;
    private View sortLayout;
    private LinearLayout noNetworkLayout, dotsLayout;
    private TextView sortSelector;
    private CategoryScrollParent scrollParent;
    private TabsPresenter presenter;
    private List<Fragment> fragments;
    private CategoryPagerAdapter pagerAdapter;

    /**
     * Computed in updatePageDots as the tab count divided by 14, rounded up; onPageSelected also
     * reads it.
     */
    private int pageCount;  //页码数
    private ImageView[] dotViews;   //页码选中标记
    /**
     * Only getPresenter sets this to true, and initViews then skips creating a second presenter.
     */
    private boolean initialized;
    /**
     * Comes from the "channel" intent extra, defaulting to 0. setCurrentChannel treats nonzero
     * values as one-based.
     */
    private int channel = 0;
    /**
     * 展示页码标记Imageview ID
     */
    private int[] tabImageIds = {R.id.cate_tab_selected_img, R.id.cate_tab_unseleted_img,
            R.id.cate_tab_unseleted_img2, R.id.cate_tab_unseleted_img3};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the channel are set before super.onCreate, so both are already in place
        // if the base class calls back into this activity from there.
        setContentView(R.layout.discovery_category_activity);
        channel = getIntent().getIntExtra("channel", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        if (!initialized) {
            // The tabs arrive later through showTabs, which is where the pager is actually built.
            presenter = new TabsPresenter();
            presenter.attachView(this);
            presenter.loadTabs();
        }

        ComicsToolbar mComicsToolbar = (ComicsToolbar) findViewById(R.id.cate_toolbar);
        mComicsToolbar.setTitleText("分类");

        mComicsToolbar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoryActivity.this, SearchActivity.class));
                Analytics.onEvent("Trace_Search_Open_HX", "source", "classify");
            }
        });

        noNetworkLayout = (LinearLayout) findViewById(R.id.comics_ll_no_network);
        noNetworkLayout.setOnClickListener(this);
        viewPager = (NoScrollViewPager) findViewById(R.id.comics_cate_gather_viewpager);
        // The three restore calls below must run after every tab view is looked up, because
        // setTabSelected dereferences the view it is given.
        viewPager.setScroll(true);
        sortSelector = (TextView) findViewById(R.id.comics_sort_selector);
        //tab set
        hotTab = (TextView) findViewById(R.id.comics_category_gather_hot_txt);
        updateTab = (TextView) findViewById(R.id.comics_category_gather_update_txt);
        endStatusTab = (TextView) findViewById(R.id.comics_category_end_status);
        finishStatusTab = (TextView) findViewById(R.id.comics_category_status_end);
        serializeTab = (TextView) findViewById(R.id.comics_category_status_update);
        allPriceTab = (TextView) findViewById(R.id.comics_category_price_status);
        freeTab = (TextView) findViewById(R.id.comics_category_price_free);
        chargeTab = (TextView) findViewById(R.id.comics_category_price_charge);

        scrollParent = (CategoryScrollParent) findViewById(R.id.comics_discovery_ll_content);
        sortLayout = findViewById(R.id.category_sort_layout);
        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        restoreSortSelection();
        restoreEndStatus();
        restoreTollState();
        setCurrentChannel(channel);
        // Passing false only toggles pager versus no-network visibility; no comics are requested
        // here because the pager has no adapter yet.
        updateNetworkView(false);

    }

    /**
     * 设置Pager、Tab、适配器、切换监听、fragment
     * 以及从SP同步的顺序和筛选项
     */
    private void setupPager() {
        // Fragment i gets tab index i and that tab's label, so fragment positions line up with the
        // adapter's tab list.
        fragments = new ArrayList<>();
        for (int i = 0; i < presenter.getTabs().size(); i++) {
            CategoryListFragment fragment = CategoryListFragment.newInstance(i,
                    presenter.getTabs().get(i).getTabLabel());
            fragment.setBackTopListener(this);
            fragments.add(fragment);
        }
        sortLayout.setVisibility(View.VISIBLE);
        CategoryTabViewpager categoryViewPager = (CategoryTabViewpager) findViewById(R.id.category_tab_pager);

        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), fragments,
                presenter.getTabs());
        viewPager.setAdapter(pagerAdapter);
        categoryViewPager.setupWithViewPager(viewPager);
        categoryViewPager.addOnPageChangeListener(new PageChangeListener());
        // This runs after setAdapter because ViewPager ignores setCurrentItem while it has no
        // adapter or pages.
        setCurrentChannel(channel);
        // Uses the filter selections restored in initViews, so the first page load already honours
        // the saved sort, status and price choices.
        presenter.loadTab(getSortParam(), getStatusParam(), getTollParam(), viewPager.getCurrentItem());
        updatePageDots();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
        ViewClickHelper.setOnClickListener(hotTab, this);
        ViewClickHelper.setOnClickListener(updateTab, this);
        ViewClickHelper.setOnClickListener(sortSelector, this);
        ViewClickHelper.setOnClickListener(endStatusTab, this);
        ViewClickHelper.setOnClickListener(finishStatusTab, this);
        ViewClickHelper.setOnClickListener(serializeTab, this);
        ViewClickHelper.setOnClickListener(allPriceTab, this);
        ViewClickHelper.setOnClickListener(freeTab, this);
        ViewClickHelper.setOnClickListener(chargeTab, this);

        scrollParent.setOnHeaderStatusChange(this);
    }


    @Override
    public void showMessageRes(int msgResId) {

    }

    @Override
    public void showToast(String msg) {

    }


    @Override
    public void hideLoading() {

    }

    private void restoreSortSelection() {
        // The saved value is the same string getSortParam returns: "hot" selects the hot tab, and
        // anything else, including "", selects update.
        String categoryGatherSort = PrefsUtils.getString(this, "category_gather_sort", "hot");
        if ("hot".equals(categoryGatherSort)) {
            setTabSelected(hotTab, true);
        } else {
            setTabSelected(updateTab, true);
        }
    }

    private void restoreEndStatus() {
        // With the default "" neither "1" nor "2" matches, so the all-status tab is selected on
        // first run.
        String categoryEndStatus = PrefsUtils.getString(this, "category_end_status", "");
        if ("1".equals(categoryEndStatus)) {
            setTabSelected(finishStatusTab, true);
        } else if ("2".equals(categoryEndStatus)) {
            setTabSelected(serializeTab, true);
        } else {
            setTabSelected(endStatusTab, true);
        }
    }

    private void restoreTollState() {
        // The default is "true", so the free tab starts selected until the user picks otherwise;
        // "" selects all prices.
        String categoryTollState = PrefsUtils.getString(this, "category_toll_state", "true");
        if ("true".equals(categoryTollState)) {
            setTabSelected(freeTab, true);
        } else if ("false".equals(categoryTollState)) {
            setTabSelected(chargeTab, true);
        } else {
            setTabSelected(allPriceTab, true);
        }
    }

    /**
     * Selection is both a view state and a background. The getters below read only isSelected, so
     * that flag is the real source of truth.
     */
    private void setTabSelected(TextView tab, boolean selected) {
        tab.setSelected(selected);
        if (selected) {
            tab.setBackgroundResource(R.drawable.category_sort_tv_selected_bg);
        } else {
            tab.setBackgroundDrawable(null);
        }
    }

    /**
     * Returns the string that the hot/update clicks store under category_gather_sort, so saved and
     * requested values stay the same.
     */
    public String getSortParam() {
        if (hotTab.isSelected()) {
            return "hot";
        } else {
            return "";
        }
    }

    /**
     * "1" is finished and "2" is serializing, matching what onClick saves. Both the all tab and no
     * selection yield "".
     */
    public String getStatusParam() {
        if (finishStatusTab.isSelected()) {
            return "1";
        } else if (serializeTab.isSelected()) {
            return "2";
        } else if (endStatusTab.isSelected()) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * "true" is free and "false" is charged, mirroring category_toll_state; the all tab and no
     * selection both yield "".
     */
    public String getTollParam() {
        if (freeTab.isSelected()) {
            return "true";
        } else if (chargeTab.isSelected()) {
            return "false";
        } else if (allPriceTab.isSelected()) {
            return "";
        } else {
            return "";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retrying rechecks connectivity and reloads the current page with true as the last
            // argument, and also syncs user info.
            case R.id.comics_ll_no_network:
                updateNetworkView(true);
                presenter.syncUserInfo();
                break;
            //热度、更新
            case R.id.comics_category_gather_hot_txt:
                selectTwoTabs(hotTab, updateTab, "Trace_Classify_Click_Popular_HX");
                // saveSetting runs even when the tab was already selected; it just rewrites the
                // same value.
                saveSetting("category_gather_sort", "hot");
                break;
            case R.id.comics_category_gather_update_txt:
                selectTwoTabs(updateTab, hotTab, "Trace_Classify_Click_Update_HX");
                saveSetting("category_gather_sort", "");
                break;
            case R.id.comics_sort_selector:
                toggleSortPanel();
                break;
            //状态
            case R.id.comics_category_end_status:
                selectThreeTabs(endStatusTab, finishStatusTab, serializeTab, "Trace_Click_Finish_Serialize_HX", "all");
                saveSetting("category_end_status", "");
                break;
            case R.id.comics_category_status_update:
                selectThreeTabs(serializeTab, endStatusTab, finishStatusTab, "Trace_Click_Finish_Serialize_HX", "serialize");
                saveSetting("category_end_status", "2");
                break;
            case R.id.comics_category_status_end:
                selectThreeTabs(finishStatusTab, endStatusTab, serializeTab, "Trace_Click_Finish_Serialize_HX", "finish");
                saveSetting("category_end_status", "1");
                break;
            //价格
            case R.id.comics_category_price_status:
                selectThreeTabs(allPriceTab, freeTab, chargeTab, "Trace_Click_Free_Unfree_HX", "all");
                saveSetting("category_toll_state", "");
                break;
            case R.id.comics_category_price_free:
                selectThreeTabs(freeTab, chargeTab, allPriceTab, "Trace_Click_Free_Unfree_HX", "free");
                saveSetting("category_toll_state", "true");
                break;
            case R.id.comics_category_price_charge:
                selectThreeTabs(chargeTab, freeTab, allPriceTab, "Trace_Click_Free_Unfree_HX", "unfree");
                saveSetting("category_toll_state", "false");
                break;
        }
    }

    /**
     * tab1 is the clicked tab and the other two are its group mates. Tapping an already selected
     * tab does nothing: no reload, no event.
     */
    private void selectThreeTabs(TextView tab1, TextView tab2, TextView tab3, String id, String key) {
        if (!tab1.isSelected()) {
            resetOtherFragments();
            // Selection must change before loadComics, since the get*Param calls read the new
            // isSelected states. For example, tapping free makes getTollParam return "true".
            setTabSelected(tab1, true);
            setTabSelected(tab2, false);
            setTabSelected(tab3, false);
            presenter.loadComics(getSortParam(), getStatusParam(), getTollParam(),
                    viewPager.getCurrentItem(), false);
            Analytics.onEvent(id, "action", key);
        }
    }

    /**
     * Two-tab form of selectThreeTabs for the hot/update pair; its event has no action key.
     */
    private void selectTwoTabs(TextView tab1, TextView tab2, String id) {
        if (!tab1.isSelected()) {
            resetOtherFragments();
            setTabSelected(tab1, true);
            setTabSelected(tab2, false);
            presenter.loadComics(getSortParam(), getStatusParam(), getTollParam(),
                    viewPager.getCurrentItem(), false);
            Analytics.onEvent(id);
        }
    }

    /**
     * The current page is reloaded by the caller. Every other fragment is only flagged through
     * setNeedsLoad(true), so the new filters are not requested for all pages at once.
     */
    private void resetOtherFragments() {
        for (int i = 0; i < fragments.size(); i++) {
            if (i != viewPager.getCurrentItem()) {
                ((CategoryListFragment) fragments.get(i)).setNeedsLoad(true);
            }
        }
    }

    @Override
    public void onScrollStarted() {
        collapseSortPanel();
    }

    public void collapseSortPanel() {
        if (sortSelector.isSelected()) {
            toggleSortPanel();
        }
    }

    /**
     * Animates one value from 26dp to 78dp when opening, or from 78dp to 26dp when closing. That
     * value drives the pager's top margin and the sort layout's height together.
     */
    private void toggleSortPanel() {
        final boolean wasSelected = sortSelector.isSelected();

        final RelativeLayout.LayoutParams sortParams =
                (RelativeLayout.LayoutParams) sortSelector.getLayoutParams();

        int fromMargin;
        int toMargin;
        if (wasSelected) {
            fromMargin = DisplayUtils.dpToPx(78.0F);
        } else {
            fromMargin = DisplayUtils.dpToPx(26.0F);
        }

        if (wasSelected) {
            toMargin = DisplayUtils.dpToPx(26.0F);
        } else {
            toMargin = DisplayUtils.dpToPx(78.0F);
        }

        final FrameLayout.LayoutParams pagerParams =
                (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        final FrameLayout.LayoutParams sortLayoutParams =
                (FrameLayout.LayoutParams) sortLayout.getLayoutParams();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromMargin, toMargin);
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        final int startMargin = fromMargin;
        final int endMargin = toMargin;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                pagerParams.topMargin = animatedValue;
                viewPager.setLayoutParams(pagerParams);
                sortLayoutParams.height = pagerParams.topMargin;

                sortLayout.setLayoutParams(sortLayoutParams);
                if (!wasSelected) {
                    // Either branch subtracts 26dp, since that is startMargin when opening and
                    // endMargin when closing. When opening, the selector's top margin goes 0 →
                    // 52dp as the value goes 26 → 78dp, and closing reverses it.
                    sortParams.topMargin = pagerParams.topMargin - startMargin;
                } else {
                    sortParams.topMargin = pagerParams.topMargin - endMargin;
                }
                sortSelector.setLayoutParams(sortParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                super.onAnimationEnd(animator);
                // The selected flag flips only when the animation ends; collapseSortPanel and the
                // next toggle read it to choose a direction.
                sortSelector.setSelected(!wasSelected);
                if (scrollParent.scrollNotified) {
                    scrollParent.scrollNotified = false;
                }
                // After opening, the shrink icon is shown, and after closing, the expand icon.
                Drawable drawable = !wasSelected ?
                        getResources().getDrawable(R.drawable.category_sort_shrink)
                        : getResources().getDrawable(R.drawable.category_sort_expand);
                sortSelector.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        });
        valueAnimator.start();
    }

    /**
     * needsLoadComic is true only for the retry click. With no network the pager is hidden and
     * nothing is requested.
     */
    private void updateNetworkView(boolean needsLoadComic) {
        if (isNetworkAvailable()) {
            viewPager.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.INVISIBLE);
            if (needsLoadComic) {
                presenter.loadComics(getSortParam(), getStatusParam(), getTollParam(),
                        viewPager.getCurrentItem(), true);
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
    public void onDestroy() {
        // presenter is created in initViews or getPresenter, so it is set by the time the
        // activity is destroyed.
        presenter.detachView(this);
        super.onDestroy();
    }

    /**
     * Creates and attaches the presenter on first use if initViews has not already done so, and
     * starts loading tabs. Later calls return the same instance.
     */
    public TabsPresenter getPresenter() {
        if (!initialized && presenter == null) {
            presenter = new TabsPresenter();
            presenter.attachView(this);
            presenter.loadTabs();
            initialized = true;
        }
        return presenter;
    }

    @Override
    public void showTabs() {
        setupPager();
    }

    /**
     * Only the parameter is decremented; the channel field keeps its value. Channel 3 selects item
     * 2, while 0 and 1 both select item 0.
     */
    public void setCurrentChannel(int channel) {
        if (channel != 0) {
            channel = channel - 1;
        }
        viewPager.setCurrentItem(channel);
    }

    private void updatePageDots() {
        // For example, 20 tabs give 20 % 14 = 6, so 20 / 14 + 1 = 2 dots; 28 tabs give exactly 2.
        // With no tabs pageCount is 0, so the layout is shown with no dots.
        pageCount = presenter.getTabs().size() % 14 == 0 ? presenter.getTabs().size() / 14 : presenter.getTabs().size() / 14 + 1;
        //显示页码
        if (pageCount == 1) {
            dotsLayout.setVisibility(View.GONE);
        } else {
            dotsLayout.setVisibility(View.VISIBLE);
            dotViews = new ImageView[pageCount];
            for (int i = 0; i < pageCount; i++) {
                // Dot i comes from tabImageIds[i], so the number of dots shown is bounded by that
                // array's four IDs.
                dotViews[i] = (ImageView) findViewById(tabImageIds[i]);
                dotViews[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registered on the CategoryTabViewpager in setupPager, alongside setupWithViewPager, to keep
     * the page dots in step with the selected page.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only positions below pageCount change a dot, so the selected pager item is compared
            // with dot-page indexes, not with tab indexes. dotViews is only assigned when
            // pageCount is not 1, so this loop does not run while it is unset.
            for (int i = 0; dotViews != null && i < pageCount; i++) {
                if (position == i) {
                    dotViews[i].setImageResource(R.drawable.cate_tab_selected);
                } else {
                    dotViews[i].setImageResource(R.drawable.cate_tab_unseleted);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Writes through the application instance rather than this activity. The restore methods read
     * the same keys when the activity is built again.
     */
    public void saveSetting(String key, String value) {
        PrefsUtils.setString(ComicsApplication.getInstance(), key, value);
    }

    @Override
    public void onBackTop() {
        scrollParent.smoothScrollToTop();
    }
}
