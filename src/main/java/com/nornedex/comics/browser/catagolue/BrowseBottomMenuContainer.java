/*
 * Bottom reader menu that holds the chapter catalogue, brightness slider, night-mode switch,
 * subscribe button and previous/next chapter buttons. bind must run after the layout is inflated:
 * it looks up the child views, routes clicks to onClick, then starts CatagolueLoader, whose
 * onLoaded or onError callback moves loadState out of LOADING. The catalogue, brightness and night
 * buttons share panel state, so each toggle closes the other panels and resets the other buttons'
 * selected flags. Chapter navigation and catalogue picks hand page loading to BrowseActivity, and
 * brightness and night-mode choices are stored both on ComicsApplication and through PrefsUtils.
 */
package com.nornedex.comics.browser.catagolue;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.browser.BrowseActivity;
import com.nornedex.comics.http.response.ApiBrowseCategolueResponse;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.utils.PrefsUtils;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.jalmelio.account.PlatformLoginFactory;

import java.util.LinkedHashMap;

public class BrowseBottomMenuContainer extends LinearLayout implements View.OnClickListener, CatagolueLoader.LoadCallback, CatalogueAdapter.OnChapterSelectListener {
    /**
     * Catalogue request lifecycle: INITIAL until bind starts a load, LOADING while the request
     * runs, then LOAD_SUCCESS or LOAD_FAILURE from the loader callbacks.
     */
    enum LoadState {INITIAL, LOADING, LOAD_SUCCESS, LOAD_FAILURE}

    BrowseActivity activity;

    /**
     * Direction passed to the adapter's prev/next lookups; it starts true, and the toggle made in
     * onLoaded flips it to false.
     */
    private boolean ascending = true;   // 排序顺序 / 逆序
    private CatalogueAdapter catalogueAdapter;
    public LoadState loadState = LoadState.INITIAL;
    private CatagolueLoader catalogueLoader = null;

    // 控件
    private View lightLayout;
    private View lightButton;
    private View directoryListLayout;
    private View bottomLayout;
    private RecyclerView directoryList;
    private TextView sortText;
    private ImageView sortIcon;
    private TextView totalText;
    private ImageView subscribeIcon;
    private ImageView collectIcon;
    SeekBar brightnessSeekBar;
    // 数据
    private Comic comic;
    private String from;    // 区别是否是通知订阅

    public BrowseBottomMenuContainer(Context context) {
        this(context, null);
    }

    public BrowseBottomMenuContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrowseBottomMenuContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views are looked up before the comic is stored and the load starts, because the loader
     * callbacks use the adapter and text views. A null comic skips the load, and later calls that
     * read comic then throw NullPointerException.
     */
    public void bind(BrowseActivity activity, Comic comic, String from) {
        setupView(activity);

        this.comic = comic;
        this.from = from;
        if (this.comic != null) {
            loadCatalogue(this.comic.id);
        }
    }

    /**
     * 初始化控件
     */
    private void setupView(BrowseActivity browseActivity) {
        this.activity = browseActivity;

        directoryList = (RecyclerView) findViewById(R.id.browse_directory_list);
        catalogueAdapter = new CatalogueAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(browseActivity);
        directoryList.setLayoutManager(layoutManager);
        directoryList.setAdapter(catalogueAdapter);

        directoryListLayout = findViewById(R.id.browse_directory_list_layout);
        sortIcon = (ImageView) findViewById(R.id.browse_directory_list_sort_iv);
        sortText = (TextView) findViewById(R.id.browse_directory_list_sort_tv);
        totalText = (TextView) findViewById(R.id.browse_directory_list_total);
        bottomLayout = findViewById(R.id.browse_bottom_layout);
        lightLayout = findViewById(R.id.browse_bottom_light_layout);
        lightButton = findViewById(R.id.browse_bottom_light);
        subscribeIcon = (ImageView) findViewById(R.id.comics_browse_bottom_iv_subscribe);
        ImageView nightImage = (ImageView) findViewById(R.id.browse_bottom_night);
        // The night button's selected state starts from the application-wide flag that
        // toggleNightMode maintains.
        nightImage.setSelected(ComicsApplication.getInstance().nightTheme);
        collectIcon = (ImageView) findViewById(R.id.browse_bottom_collect);

        ViewClickHelper.setOnClickListener(subscribeIcon, this, 500L);
        ViewClickHelper.setOnClickListener(findViewById(R.id.browse_directory_list_sort), this, 500L);
        ViewClickHelper.setOnClickListener(findViewById(R.id.browse_directory_frag_layer), this, 500L);
        ViewClickHelper.setOnClickListener(findViewById(R.id.browse_directory_list_location), this, 500L);
        ViewClickHelper.setOnClickListener(collectIcon, this, 500L);
        ViewClickHelper.setOnClickListener(lightButton, this, 500L);
        ViewClickHelper.setOnClickListener(nightImage, this, 500L);
        ViewClickHelper.setOnClickListener(findViewById(R.id.browse_bottom_prev), this, 500L);
        ViewClickHelper.setOnClickListener(findViewById(R.id.browse_bottom_next), this, 500L);

        // 亮度调节
        brightnessSeekBar = (SeekBar) findViewById(R.id.browse_light_seek);
        // Maps the stored 0–1 brightness to seek bar steps, rounding up: 0.333 with a max of 100
        // gives 34. The listener is attached afterwards, so this initial value does not trigger
        // setBrightness.
        brightnessSeekBar.setProgress((int) Math.ceil(ComicsApplication.getInstance().brightness * brightnessSeekBar.getMax()));
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Brightness is applied live while dragging but is saved to preferences only when
                // the drag stops.
                setBrightness(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setBrightness(seekBar.getProgress());
                PrefsUtils.setFloat("browse_brightness", ComicsApplication.getInstance().brightness);
            }
        });
    }

    public void setBrightness(int p) {
        // With a max of 100, progress 3 becomes 5, so 0.05 is stored on the application and sent
        // to the activity.
        p = (p <= 5) ? 5 : p;   // 亮度最低为5
        ComicsApplication.getInstance().brightness = (p * 1.0f / brightnessSeekBar.getMax());
        activity.setScreenBrightness(ComicsApplication.getInstance().brightness);
    }

    private void loadCatalogue(String comicId) {
        // The state is set to LOADING before the request, so isLoadSuccessful reports false until
        // a callback arrives; the loader is created once and reused for later retries.
        loadState = LoadState.LOADING;
        if (catalogueLoader == null) {
            catalogueLoader = new CatagolueLoader();
            catalogueLoader.setCallback(this);
        }
        catalogueLoader.loadChapters(comicId);
    }

    public void show() {
        bottomLayout.setVisibility(View.VISIBLE);
        // The subscribe icon still stays hidden for an already subscribed comic.
        setSubscribeVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.browse_directory_frag_layer:
                hideCatalogue();
                break;
            case R.id.browse_directory_list_sort:
                toggleSortOrder();
                break;
            case R.id.browse_directory_list_location:
                // 定位到当前章节
                directoryList.smoothScrollToPosition(catalogueAdapter.currentPosition);
                Analytics.onEvent("Trace_Location_Click_HX");
                break;
            case R.id.comics_browse_bottom_iv_subscribe:
                // Tells SubscribeModel whether this screen was opened from a custom_notify entry.
                SubscribeModel.getInstance().updateSubscription(comic, "custom_notify".equals(from));
                trackSubscribeClick("detail");
                break;
            case R.id.browse_bottom_prev:
                prevChapter();
                break;
            case R.id.browse_bottom_collect:
                toggleCatalogue(v);
                break;
            case R.id.browse_bottom_light:
                toggleBrightness(v);
                break;
            case R.id.browse_bottom_night:
                toggleNightMode(v);
                break;
            case R.id.browse_bottom_next:
                nextChapter();
                break;
        }
    }


    /**
     * 打点收集
     */
    public void trackSubscribeClick(String source) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("source", source);
        // Reads comic directly, so it needs bind to have received a non-null comic.
        map.put("content", comic.title);
        Analytics.onEvent("Trace_New_Subscribe_Click_HX", map);
    }

    /**
     * 隐藏目录
     */
    private void hideCatalogue() {
        // 隐藏订阅按钮
        setSubscribeVisibility(View.GONE);
        // 隐藏标题
        activity.hideHeader();
        // 隐藏菜单
        setVisibility(View.GONE);
        // Closes both panels and clears both toggle buttons, so the next open starts from an
        // unselected state.
        directoryListLayout.setVisibility(View.GONE);
        lightLayout.setVisibility(View.GONE);
        // 取消按钮选中状态
        lightButton.setSelected(false);
        collectIcon.setSelected(false);
    }

    /**
     * 切换排序
     */
    private void toggleSortOrder() {
        // Reverses the adapter's chapter order. The analytics event is chosen from ascending
        // before it flips, so leaving ascending order reports the inverted event.
        catalogueAdapter.reverse();
        // Analytics
        Analytics.onEvent(ascending ? "Trace_Inverted_Seq_Click_HX" : "Trace_Positive_Seq_Click_HX", "source", "details");
        ascending = !ascending;
        // The icon and label follow the new ascending value, and reload then redraws the list.
        sortIcon.setImageResource(!ascending ? R.drawable.browse_menu_sort_reverse : R.drawable.browse_menu_sort_order);
        sortText.setText(!ascending ? R.string.browse_catagolue_header_sort_order : R.string.browse_catagolue_header_sort_reverse);
        catalogueAdapter.reload();
    }

    /**
     * 显示或隐藏目录
     */
    private void toggleCatalogue(View view) {
        // The collect button's selected flag is the open state: if it is selected, this click
        // closes the catalogue and brings back the subscribe icon; otherwise the click opens the
        // catalogue and hides the icon. In both cases the brightness panel is closed.
        boolean selected = view.isSelected();
        directoryListLayout.setVisibility(selected ? View.GONE : View.VISIBLE);
        setSubscribeVisibility(selected ? View.VISIBLE : View.GONE);
        lightLayout.setVisibility(View.GONE);
        lightButton.setSelected(false);
        view.setSelected(!view.isSelected());

        // Analytics
        Analytics.onEvent("Trace_Details_Catalog_Click_HX");
    }

    /**
     * 显示或隐藏亮度调节
     */
    private void toggleBrightness(View view) {
        // The light button's selected flag is the panel state; either way the catalogue is closed,
        // its button is cleared and the subscribe icon is offered again.
        boolean selected = view.isSelected();
        lightLayout.setVisibility(selected ? View.GONE : View.VISIBLE);
        view.setSelected(!view.isSelected());

        // Analytics
        Analytics.onEvent("Trace_Details_Brightness_Click_HX");
        collectIcon.setSelected(false);
        directoryListLayout.setVisibility(View.GONE);
        setSubscribeVisibility(View.VISIBLE);
    }

    /**
     * 切换黑暗模式
     */
    private void toggleNightMode(View view) {
        // The current mode comes from the saved preference rather than the button state, and its
        // negation is then written to both the preference and ComicsApplication.nightTheme.
        boolean selected = PrefsUtils.getBoolean(ComicsApplication.getInstance(), "browse_night_theme", false);
        if (selected) {
            activity.hideNightLayer();
        } else {
            activity.showNightLayer();
        }
        setSubscribeVisibility(View.VISIBLE);
        directoryListLayout.setVisibility(View.GONE);
        lightLayout.setVisibility(View.GONE);
        collectIcon.setSelected(false);
        lightButton.setSelected(false);

        PrefsUtils.setBoolean(ComicsApplication.getInstance(), "browse_night_theme", !selected);
        ComicsApplication.getInstance().nightTheme = !selected;
        view.setSelected(!view.isSelected());

        // Analytics
        Analytics.onEvent("Trace_Night_Click_HX", "source", "details");
    }

    /**
     * 上一章
     */
    private void prevChapter() {
        // The adapter finds the previous chapter according to the current sort direction; an empty
        // or null URL means there is none, and only a toast is shown.
        String url = catalogueAdapter.getPrevUrl(ascending);
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastResId(getContext(), R.string.browse_catagolue_prev_tip);
        } else {
            // 只有已登录的用户才记录最后阅读
            if (PlatformLoginFactory.getAccountService().isLoggedIn()) {
                BrowseState.currentChapterUrl = url;
            }

            setSubscribeVisibility(View.VISIBLE);
            lightButton.setSelected(false);
            collectIcon.setSelected(false);
            lightLayout.setVisibility(View.GONE);
            directoryListLayout.setVisibility(View.GONE);
            // Passes false where onChapterSelected passes its fromCatalogue flag, then redraws the
            // adapter rows.
            activity.loadUrl(url, false);
            catalogueAdapter.notifyDataSetChanged();

            // Analytics
            Analytics.onEvent("Trace_Last_Chapter_Click_HX");
        }
    }

    /**
     * 下一章
     */
    private void nextChapter() {
        // Works like prevChapter in the other direction, including saving the URL to BrowseState
        // only for a logged-in user.
        String url = catalogueAdapter.getNextUrl(ascending);
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastResId(getContext(), R.string.browse_catagolue_next_tip);
        } else {
            if (PlatformLoginFactory.getAccountService().isLoggedIn()) {
                BrowseState.currentChapterUrl = url;
            }

            setSubscribeVisibility(View.VISIBLE);
            lightButton.setSelected(false);
            collectIcon.setSelected(false);
            directoryListLayout.setVisibility(View.GONE);
            lightLayout.setVisibility(View.GONE);
            activity.loadUrl(url, false);
            catalogueAdapter.notifyDataSetChanged();

            // Analytics
            Analytics.onEvent("Trace_Next_Chapter_Click_HX");
        }
    }

    public boolean isCatalogueShowing() {
        // The catalogue counts as showing exactly when its layout is VISIBLE, whatever the collect
        // button's selected flag says.
        return directoryListLayout.getVisibility() == View.VISIBLE;
    }


    public void hide() {
        setVisibility(View.GONE);
        directoryListLayout.setVisibility(View.GONE);
    }

    public void setSubscribeVisibility(int visibility) {
        // A subscribed comic keeps the icon hidden whatever visibility is requested; comic must be
        // non-null.
        if (comic.isSub) {
            subscribeIcon.setVisibility(View.GONE);
        } else {
            subscribeIcon.setVisibility(visibility);
        }
    }

    /**
     * 根据历史url高亮显示
     */
    public void highlightChapter(String wappUrl) {
        catalogueAdapter.highlight(wappUrl);
    }

    public boolean isLoadSuccessful() {
        // After a failure, a call starts a new load and still returns false; for example, after
        // onError the first call moves to LOADING, and later calls stay false until a callback
        // arrives.
        if (loadState == LoadState.INITIAL
                || loadState == LoadState.LOADING) {
            return false;
        } else if (loadState == LoadState.LOAD_SUCCESS) {
            return true;
        } else if (loadState == LoadState.LOAD_FAILURE) {
            loadCatalogue(comic.id);
        }
        return false;
    }

    /**
     * 目录列表加载失败
     *
     * @param errno 错误码，1 表示无网络
     */
    @Override
    public void onError(int errno) {
        // Shows the toast through the application context; any errno other than 1 gets the generic
        // load-failure message.
        loadState = LoadState.LOAD_FAILURE;
        ToastUtils.showToastResId(ComicsApplication.getInstance(),
                errno == 1 ? R.string.mine_feedback_no_network : R.string.browse_catagolue_load_failure);
    }

    /**
     * 请求目录列表成功
     *
     * @param data 目录数据
     */
    @Override
    public void onLoaded(ApiBrowseCategolueResponse.Data data) {
        loadState = LoadState.LOAD_SUCCESS;
        // The toggle right after setChapters reverses the fresh list, leaves ascending false and
        // also logs the inverted-order event.
        catalogueAdapter.setChapters(data.chapters);
        toggleSortOrder();
        // The total count is written only when end_status is 1; otherwise totalText keeps its
        // layout text.
        if (data.end_status == 1) {
            totalText.setText(getResources().getString(R.string.browse_catagolue_total, catalogueAdapter.getItemCount()));
        }
        // 显示底部菜单
        bottomLayout.setVisibility(View.VISIBLE);
        // 设置历史位置
        catalogueAdapter.highlight(activity.chapterUrl);
    }

    @Override
    public void onChapterSelected(String chapterUrl, boolean fromCatalogue) {
        // Passes the adapter's fromCatalogue flag on to the activity and clears the collect
        // button, leaving the catalogue layout's visibility unchanged.
        activity.loadUrl(chapterUrl, fromCatalogue);
        collectIcon.setSelected(false);
    }
}
