/*
 * Shows a web page in a WebView, taking the url from the launching intent's "url" extra. initViews
 * configures the toolbar, the WebView settings and the clients. initListeners then loads the page,
 * so it needs initViews to have run first. The toolbar title follows the page title, and the
 * loading overlay is hidden when a page finishes.
 */
package com.nornedex.comics.discover.recommend.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.nornedex.comics.R;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.widget.ComicsToolbar;

public class ExtendActivity extends BaseActivity {

    private WebView webView;
    private ComicsToolbar toolbar;
    private LinearLayout loadingView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and the url read before super.onCreate, so both are in place for any
        // setup the base class runs there.
        setContentView(R.layout.recommend_activity_extend);
        url = getIntent().getStringExtra("url");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        toolbar = (ComicsToolbar) findViewById(R.id.recommend_extend_toolbar);
        // The title stays blank until the page reports its own.
        toolbar.setTitleText("");
        toolbar.setRightIconVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.recommend_extend_wv);
        loadingView = (LinearLayout) findViewById(R.id.comics_ll_loading);

        initWebSettings();
        initWebClients();

    }

    private void initWebClients() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is set as soon as the page reports it, and again in onPageFinished.
                setToolbarTitle(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Nothing in this class shows the overlay again, so it stays hidden for later
                // navigations.
                loadingView.setVisibility(View.GONE);
                setToolbarTitle(view.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView. Returning true tells WebView that the
                // navigation has been handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops any page with a certificate error from loading.
                handler.cancel();
            }
        });
    }


    private void initWebSettings() {
        try {
            webView.setVisibility(View.VISIBLE);
            WebSettings settings = webView.getSettings();
            // A wide viewport with overview mode fits the page width to the screen. Pinch zoom
            // works with the on-screen zoom buttons hidden, and text zoom is fixed at 100 percent.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setLoadsImagesAutomatically(true);
            // JavaScript and DOM storage are on; form data is not saved.
            settings.setJavaScriptEnabled(true);
            settings.setSaveFormData(false);
            settings.setDomStorageEnabled(true);
            settings.setTextZoom(100);
        } catch (Exception e) {

        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // Uses the url read in onCreate and the WebView created in initViews.
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {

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

    public void setToolbarTitle(String title) {
        toolbar.setTitleText(title);
    }
}
