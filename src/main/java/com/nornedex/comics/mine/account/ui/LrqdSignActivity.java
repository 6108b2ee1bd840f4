/*
 * Shows a web page in a WebView and connects it to the app's login state. After the layout is set,
 * the WebView settings and clients are configured, a UserObserverPresenter is attached and starts
 * observing the user, and the URL from AccountUrlBuilder is loaded. When the presenter calls
 * refreshUserInfo, the JavaScript bridge is told about the login, and showError loads a URL the
 * presenter supplies. The last finished URL is kept so the back key can tell the entry page apart
 * from later pages. On destroy the observer is removed first, then the WebView is detached and
 * destroyed.
 */
package com.nornedex.comics.mine.account.ui;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.R;
import com.nornedex.comics.mine.account.AccountUrlBuilder;
import com.nornedex.comics.mine.account.presenter.UserObserverPresenter;
import com.nornedex.comics.mine.account.view2.LoginView;
import com.nornedex.comics.mine.account.web.AccountWebBridge;
import com.nornedex.comics.mine.view.MineToolbar;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.ToastUtils;

public class LrqdSignActivity extends BaseActivity implements LoginView {
    private WebView webView;
    private LinearLayout loadingView;

    protected AccountWebBridge jsBridge;

    private UserObserverPresenter signPresenter;

    /**
     * Starts as an empty string rather than null, so the contains check in onKeyDown works before
     * any page has finished loading.
     */
    private String currentUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_activity_sign);
        super.onCreate(savedInstanceState);

        // Relies on webView already being assigned by initViews; if it were still null,
        // getSettings would throw.
        initWebSettings();

        signPresenter = new UserObserverPresenter(this);
        signPresenter.attachView(this);
        signPresenter.observeUser();

        webView.loadUrl(AccountUrlBuilder.buildAccountUrl());
    }

    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();

        // setMixedContentMode exists only from API 21. On those devices, plain HTTP resources
        // inside an HTTPS page are blocked.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setBackgroundColor(0); // 设置webview透明

        initWebClients();
    }

    private void initWebClients() {
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the app has handled the URL, and the WebView
                // does not load it. Returning false lets the WebView load it itself.
                boolean isAllowOverride = true;
                try {
                    // URLs with these app schemes are handed to whatever app handles the view
                    // action, because the WebView cannot load them itself.
                    if (url.startsWith("weixin://") || url.startsWith("alipays:")) {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        startActivity(intent);
                    } else if (url.startsWith("taobao")) {

                        // URLs with this prefix are sent to one fixed activity in another app's
                        // package instead of letting the system choose a handler.
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        intent.setClassName("com.taobao.taobao",
                                "com.taobao.tao.detail.activity.DetailActivity");
                        startActivity(intent);
                    } else {
                        isAllowOverride = false;
                    }
                } catch (Exception e) {
                    // If starting the activity throws, for example because no app is installed to
                    // handle it, a toast is shown and false is returned, so the WebView tries the
                    // URL itself.
                    ToastUtils.showToast(LrqdSignActivity.this, "您还没有安装APP~");
                    isAllowOverride = false;
                }
                return isAllowOverride;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
                // Recorded after each page finishes loading; onKeyDown compares it with the entry
                // page address.
                currentUrl = url;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
                // Any certificate error cancels the load; the page is never shown over a failed
                // TLS check.
                handler.cancel();
            }
        };

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        signPresenter.unobserveUser();

        releaseWebView();
    }

    public void releaseWebView() {
        // The WebView is removed from its parent before destroy is called. If it has no parent,
        // nothing is released and the field keeps its value.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Back steps through web history only while history exists and the current page is not the
        // entry page. For example, if currentUrl is the server URL plus "/?appKey=" plus the key,
        // followed by any extra query, contains is true and the activity finishes even with
        // history left. The back key is always consumed, so the method returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack() && !currentUrl.contains(
                    ComicsUrls.getServerUrl() + "/?appKey=" + ComicsUrls.getKeyOne())) {
                webView.goBack();
            } else {
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.comics_activity_exit);
            }

            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }

        return returnValue;
    }

    @Override
    public void showMessageRes(int resId) {
        ToastUtils.showToastResId(this, resId);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void initViews() {
        MineToolbar toolbar = (MineToolbar) findViewById(R.id.lanren_sign_toolbar);
        toolbar.setTitle("签到领红包(懒人科技)");

        this.webView = (WebView) findViewById(R.id.lanren_webview);
        this.loadingView = (LinearLayout) findViewById(R.id.comics_ll_loading);

        webView.requestFocusFromTouch();


        // The bridge receives both the activity and the WebView; refreshUserInfo later calls
        // loginSuccess on this same object.
        jsBridge = new AccountWebBridge(this, webView);

        // The same bridge object is exposed under two JavaScript names, "app" and "jalmelio", so
        // pages using either name can reach it.
        webView.addJavascriptInterface(jsBridge, "app");
        webView.addJavascriptInterface(jsBridge, "jalmelio");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void refreshUserInfo() {
        // jsBridge stays null until initViews runs, so a user update that arrives before then is
        // dropped.
        if (jsBridge != null) {
            jsBridge.loginSuccess();
        }
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

    @Override
    public void showError(String url) {
        // The URL supplied by the presenter replaces whatever page the WebView is currently
        // showing.
        webView.loadUrl(url);
    }
}
