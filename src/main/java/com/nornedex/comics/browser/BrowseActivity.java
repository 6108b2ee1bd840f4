/*
 * Shows a comic chapter in a WebView, with a header that hides on scroll, a bottom menu that
 * appears after a delay and a subscribe prompt on exit. The presenter, created in initListeners,
 * reads the launch intent. It reports where the chapter URL comes from (a notification, history or
 * the intent's chapterUrl extra), whether the user is logged in and whether the comic is
 * subscribed. loadChapter and loadUrl use these answers to record history and load the page.
 * Reading time is summed over resume and pause pairs, reported when the activity is destroyed, and
 * used to decide whether leaving asks the user to subscribe.
 */
package com.nornedex.comics.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.browser.catagolue.BrowseBottomMenuContainer;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.browser.catagolue.BrowseState;
import com.nornedex.comics.mine.account.ui.AccountActivity;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.AdBlockHelper;
import com.nornedex.comics.utils.NetworkUtils;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.browse.ScrollWebView;
import com.nornedex.comics.widget.dialog.ConfirmDialog;

public class BrowseActivity extends BaseActivity implements BrowseView, View.OnClickListener {

    /**
     * The chapter chosen by the last loadChapter call. currentUrl takes precedence once loadUrl
     * has loaded another page.
     */
    public String chapterUrl;
    private LinearLayout loadingView;
    private ScrollWebView webView;
    private LinearLayout headerView;
    private TextView titleView;
    private TextView allButton;
    private BrowsePresenter mPresenter;
    private LinearLayout noNetworkView;
    private RelativeLayout contentLayout;
    /**
     * Empty until loadUrl runs and reset to empty by onNewIntent, so in those cases the catalogue
     * falls back to chapterUrl.
     */
    private String currentUrl = "";
    private BrowseBottomMenuContainer bottomMenu;
    private ViewStub bottomMenuStub;
    /**
     * Elapsed-realtime stamp of the last onResume, used with readDuration to time the current
     * visit.
     */
    private long startTime;
    /**
     * Milliseconds read in finished resume-to-pause spans. The span in progress is added only at
     * onPause.
     */
    private long readDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate. mPresenter, which is created only in
        // initListeners, must already exist when subscribe is called below.
        setContentView(R.layout.browse_activity);
        super.onCreate(savedInstanceState);
        mPresenter.subscribe();
        scheduleBottomMenu();
        loadChapter();
    }

    @Override
    public void initViews() {
        findViewById(R.id.comics_browse_iv_back).setOnClickListener(this);
        loadingView = (LinearLayout) findViewById(R.id.comics_ll_loading);
        allButton = (TextView) findViewById(R.id.comics_browser_tv_all);
        allButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.comics_browse_tv_title);
        headerView = (LinearLayout) findViewById(R.id.comics_browser_header_view);
        webView = (ScrollWebView) findViewById(R.id.comics_browse_webview);
        noNetworkView = (LinearLayout) findViewById(R.id.comics_ll_no_network);
        contentLayout = (RelativeLayout) findViewById(R.id.comics_browse_rl_content);
        noNetworkView.setOnClickListener(this);
        configureWebSettings();
        setWebListeners();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // The presenter reads the current intent here, which must happen before loadChapter asks
        // it for the comic and the chapter.
        mPresenter = new BrowsePresenter(this);
        mPresenter.attachView(this);
        mPresenter.readIntent(getIntent());
    }

    private void scheduleBottomMenu() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {//几秒钟后显示底部状态栏
            @Override
            public void run() {
                // The delayed task still fires if the user has left, so isFinishing stops it from
                // inflating the menu into a closing activity.
                if (!isFinishing()) {
                    showBottomMenu();//显示底部菜单栏
                }
            }
        },  4 * 1000);
    }

    private void showBottomMenu() {
        // A ViewStub can inflate only once. This method is reached only from the single post made
        // in scheduleBottomMenu.
        bottomMenuStub = (ViewStub) findViewById(R.id.browse_detail_bottom_menu_viewstub);
        bottomMenuStub.inflate();
        bottomMenu = (BrowseBottomMenuContainer) findViewById(R.id.browse_detail_bottom_menu);
        bottomMenu.bind(BrowseActivity.this, mPresenter.getComic(), mPresenter.getFrom());//初始化底部工具栏
        // onSingleTapConfirmed fires only once a second tap can no longer follow, so a double tap
        // does not toggle the menu.
        GestureDetector detector = new GestureDetector(BrowseActivity.this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {//确定单击事件
                // Until the menu has loaded, taps go to the default handling and neither the
                // header nor the menu changes.
                if(!bottomMenu.isLoadSuccessful()){
                    return super.onSingleTapConfirmed(e);
                }
                if(bottomMenu!=null&&bottomMenu.isCatalogueShowing()){//正在显示目录时消费该事件
                    return true;
                }
                if (bottomMenu.getVisibility() == View.VISIBLE) {//如果正在显示弹出操作菜单栏话，则将其隐藏
                    bottomMenu.setVisibility(View.GONE);
                } else {
                    showHeader();
                    bottomMenu.show();
                    Analytics.onEvent("Trace_Details_Centre_Click_HX");//统计
                }
                return super.onSingleTapConfirmed(e);
            }
        });
        if (null != webView) {
            webView.setOnTouchListener(new View.OnTouchListener() {//webview界面设置点击监听
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return detector.onTouchEvent(event);
                }
            });
        }
    }

    public void refreshBottomMenuChapter() {
        // Does nothing before the bottom menu has been inflated, which happens four seconds after
        // creation.
        if (bottomMenu != null && !TextUtils.isEmpty(chapterUrl)) {
            bottomMenu.highlightChapter(chapterUrl);
        }
    }

    public void loadUrl(String url, boolean closeMenu) {//加载新内容
        // When closeMenu is true, bottomMenu must already be inflated, because hide is called on
        // it directly.
        if (closeMenu) {
            bottomMenu.hide();
        }
        if (!TextUtils.isEmpty(url)) {
            currentUrl = url;
            // Custom-notify launches skip the history bookkeeping. Otherwise the presenter's
            // history URL is updated and, for a logged-in user, saved with the title shown at that
            // moment.
            if (!mPresenter.isCustomNotify()) {
                mPresenter.updateHistoryUrl(currentUrl);
                if (mPresenter.isLogin()) {
                    mPresenter.saveHistory(currentUrl, titleView.getText().toString());
                }
            }
            BrowseState.currentChapterUrl = url;
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (mPresenter != null) {//获取读取的意图
            // setIntent makes later getIntent calls, such as the chapterUrl lookup in loadChapter,
            // see the new intent. Clearing currentUrl drops the page left over from the previous
            // intent.
            setIntent(intent);
            currentUrl = "";
            mPresenter.readIntent(intent);
            loadChapter();
            refreshBottomMenuChapter();
        }
    }

    private void loadChapter() {//加载章节
        // A missing connection and a missing comic both show the no-network layout, and tapping
        // that layout retries loadChapter.
        if ((!NetworkUtils.isNetworkConnected(BrowseActivity.this)) || null == mPresenter.getComic()) {
            // 显示无网络布局
            loadingView.setVisibility(View.GONE);//加载中布局
            webView.setVisibility(View.GONE);//webview隐藏
            noNetworkView.setVisibility(View.VISIBLE);//无网络布局
        } else {
            if (mPresenter.isComicNull() || mPresenter.isChaptersEmpty()) {
                // 显示无网络布局
                loadingView.setVisibility(View.GONE);//加载中布局
                webView.setVisibility(View.GONE);//webview隐藏
                noNetworkView.setVisibility(View.VISIBLE);//无网络布局
            } else {
                webView.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);
                // Order of sources: a notification opens the chapter at index 0, a history launch
                // reopens the stored history URL, and anything else uses the intent's chapterUrl
                // extra, which is also written back as the history URL.
                if (mPresenter.isNotify()) {//推送
                    chapterUrl = mPresenter.getChapterUrl(0);
                } else if (mPresenter.isHistory()) {//是否是从历史里进的
                    chapterUrl = mPresenter.getHistoryUrl();
                    if (mPresenter.isLogin()) {
                        mPresenter.saveHistory(chapterUrl, titleView.getText().toString());//保存添加历史记录
                    }
                    BrowseState.currentChapterUrl = chapterUrl;
                } else {
                    chapterUrl = getIntent().getStringExtra("chapterUrl");
                    mPresenter.updateHistoryUrl(chapterUrl);
                    if (mPresenter.isLogin()) {
                        mPresenter.saveHistory(chapterUrl, titleView.getText().toString());
                    }
                    BrowseState.currentChapterUrl = chapterUrl;
                }
                webView.loadUrl(chapterUrl);
            }
        }
    }

    private void configureWebSettings() {
        // Any exception while configuring is swallowed, and the WebView keeps whatever settings
        // were applied before it.
        try {
            webView.setVisibility(View.VISIBLE);
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setLoadsImagesAutomatically(true);
            settings.setJavaScriptEnabled(true);
            settings.setSaveFormData(false);
            settings.setDomStorageEnabled(true);
            settings.setTextZoom(100);
            // Images stay blocked while the page loads, and onPageFinished turns the blocking off.
            settings.setBlockNetworkImage(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // The app cache is kept in a private app directory named cache.
            settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
            settings.setAppCacheEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } catch (Exception e) {

        }
    }

    private void setWebListeners() {
        webView.setOnScrollChangeListener(new ScrollWebView.OnScrollChangeListener() {
            @Override
            public void onScrollTop(int l, int t, int oldl, int oldt) {
                showHeader();
            }

            @Override
            public void onScrollBottom(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onScrollUp() {//上滚
                showHeader();
            }

            @Override
            public void onScrollDown() {//下滚
                hideHeader();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {//重写接收标题
                super.onReceivedTitle(view, title);
                setTitle(title);
            }
        });
        webView.setWebViewClient(new BrowseWebViewClient(BrowseActivity.this, "comic.example") {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {//页面开始
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // The null check covers a finish callback that arrives after destroyWebView has
                // cleared webView.
                if (webView != null && webView.getSettings() != null) {
                    webView.getSettings().setBlockNetworkImage(false);
                }
                // Ad and element removal run on every finished page, and the loading layout is
                // hidden only here.
                AdBlockHelper.removeAds(url, view);
                AdBlockHelper.hideReaderElements(url, view);
                loadingView.setVisibility(View.GONE);//加载布局消失
                setTitle(view.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL with no http anywhere in it, such as a custom scheme, goes to whichever
                // app handles it, and a failure there is ignored. Every other URL loads in this
                // WebView. Returning true means the WebView never navigates on its own.
                if (!TextUtils.isEmpty(url) && !url.contains("http")) {
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    } catch (Exception e) {
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load rather than proceeding.
                handler.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comics_browse_iv_back:
                handleExit();
                break;
            case R.id.comics_browser_tv_all:
                Analytics.onEvent("Trace_Content_Source_Click_HX", "source", "details");
                Intent intent = new Intent(BrowseActivity.this, BrowseCatagolueActivity.class);
                intent.putExtra("comic", mPresenter.getComic());
                intent.putExtra("from", mPresenter.getFrom());
                // The catalogue gets currentUrl once loadUrl has set it, and otherwise the chapter
                // first opened.
                intent.putExtra("chapterUrl", TextUtils.isEmpty(currentUrl) ? chapterUrl : currentUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.comics_ll_no_network:
                loadChapter();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the WebView history first and leaves, possibly through the subscribe
            // prompt, only when there is no history left. Returning true stops the default finish.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                handleExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        startTime = SystemClock.elapsedRealtime();//开机时间
        mPresenter.refreshNotify();//刷新通知
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Example: resumed at 10000 ms and paused at 70000 ms, this adds 60000 ms to readDuration.
        long duration = SystemClock.elapsedRealtime() - startTime;
        readDuration += duration;//读时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause runs before onDestroy in the lifecycle, so the last reading span is already in
        // readDuration.
        Analytics.onEvent("Trace_Browsing_time_MLY", "time", "" + readDuration);//时间统计
        mPresenter.unregister();
        destroyWebView();
    }

    public void destroyWebView() {
        if (null != webView) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            // The WebView is destroyed only while it still has a parent. Removing it first
            // detaches it before destroy, and clearing the field lets later callbacks detect that.
            if (null != parent) {//父容器
                parent.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }
    }

    public void setTitle(String title) {
        // A null or empty title is ignored, so a page without a title keeps the previous one.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    @Override
    public void showMessageRes(int messageRes) {
        ToastUtils.showToastResId(BrowseActivity.this, messageRes);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void refreshView() {
        startActivityForResult(new Intent(BrowseActivity.this, AccountActivity.class),
                1);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void setSubscribeVisibility(int visibility) {
        if (bottomMenu != null) {
            bottomMenu.setSubscribeVisibility(View.GONE); //设置订阅显示
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }


    public void hideHeader() {
        if (headerView.getVisibility() == View.VISIBLE) {
            headerView.setVisibility(View.GONE);
        }
    }

    private void showHeader() {
        if (headerView.getVisibility() == View.GONE) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    private void handleExit() {
        // When the prompt appears, the activity finishes only after one of its buttons is chosen.
        // Both buttons use the same exit transition as the direct path.
        if (shouldPromptSubscribe()) {
            showSubscribeDialog();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_out_right, R.anim.comics_activity_exit);
        }
    }

    private void showSubscribeDialog() {
        new ConfirmDialog.Builder(this)
                .setTitle("\u559c\u6b22\u5c31\u52a0\u5165\u4e66\u67b6\u5427")
                .setContent("\u52a0\u5165\u4e66\u67b6\u4f1a\u6709\u66f4\u65b0\u63d0\u9192\u7684\u54df~")
                .setConfirmText("\u52a0\u5165\u4e66\u67b6")
                .setCancelText("\u6211\u518d\u770b\u770b")
                .setConfirmColor(getResources().getColor(R.color.comics_orange))
                .setListener(new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        mPresenter.trackSubscribe("dialog");
                        Analytics.onEvent("Trace_Return_Subscribe_Dialog_HX", "action", "subscribe");
                        // Confirming records the subscription through the shared SubscribeModel
                        // instance before finishing.
                        SubscribeModel.getInstance().updateSubscription(mPresenter.getComic(), mPresenter.isCustomNotify());
                        finish();
                        overridePendingTransition(R.anim.slide_out_right, R.anim.comics_activity_exit);
                    }

                    @Override
                    public void onCancel() {
                        Analytics.onEvent("Trace_Return_Subscribe_Dialog_HX", "action", "exit");
                        finish();
                        overridePendingTransition(R.anim.slide_out_right, R.anim.comics_activity_exit);
                    }
                }).create().show();
    }

    // Prompt to subscribe when the comic isn't subscribed and reading time exceeds 4 minutes
    private boolean shouldPromptSubscribe() {
        try {
            // The current span is added here because onPause has not run yet. Example: 180000 ms
            // stored plus 90000 ms now gives 270000, which is above 240000, so the prompt shows.
            // Any exception makes the method return false, and the activity simply closes.
            if (!mPresenter.isSubscribed() && SystemClock.elapsedRealtime() - startTime + readDuration > 240000L) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
