/*
 * Shows a server page in a WebView under a titled toolbar. The layout is set before super.onCreate
 * so that the base class's initViews can find the toolbar and the web view, and the URL is loaded
 * only after that.
 */
package com.nornedex.comics.mine;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.R;
import com.nornedex.comics.mine.view.MineToolbar;
import com.nornedex.comics.ui.base.BaseActivity;

/**
 * 每日资讯: the server's page of the day's news, in a WebView.
 */
public class MineReadNewsActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_activity_read_news);
        super.onCreate(savedInstanceState);
        // webView is assigned in initViews, which super.onCreate runs, so this call must stay
        // after super.onCreate.
        webView.loadUrl(ComicsUrls.getReadNewsUrl());
    }

    @Override
    public void initViews() {
        ((MineToolbar) findViewById(R.id.mine_read_news_toolbar)).setTitle("每日资讯");
        webView = (WebView) findViewById(R.id.mine_read_news_webview);
        // links of the page open in this view, not in a browser
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void showMessageRes(int id) {

    }

    @Override
    public void showToast(String text) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onClick(View v) {

    }
}
