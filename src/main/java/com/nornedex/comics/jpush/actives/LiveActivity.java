/*
 * Shows a web page inside a WebView, taking the URL and the first header title from the launching
 * intent's "live_url" and "live_title" extras. onCreate binds the views first, then installs
 * listeners, WebView settings and clients, and loads the page last, because each later step uses
 * fields the earlier ones set. loadPage switches between the WebView and a no-network panel, and
 * tapping that panel retries. Page titles replace the header text, while non-http links and
 * downloads are handed to other apps through ACTION_VIEW intents.
 */
package com.nornedex.comics.jpush.actives;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.NetworkUtils;

public class LiveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the intent. It is null when the extra is absent, and loadPage
     * treats that like an empty URL.
     */
    public String liveUrl;
    public String liveTitle;
    LinearLayout noNetworkLayout;
    WebView webView;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity);
        liveUrl = getIntent().getStringExtra("live_url");
        liveTitle = getIntent().getStringExtra("live_title");

        // Order matters here: setupListeners dereferences noNetworkLayout and webView, so
        // bindViews must run first, and loadPage relies on both.
        bindViews();
        setupListeners();
        loadPage();
    }


    @Override
    public void onClick(View v) {
        // The two ids are tested independently rather than with else; a view matches at most one
        // of them.
        if (v.getId() == R.id.live_back) {
            finish();
            overridePendingTransition(R.anim.slide_out_right, R.anim.comics_activity_exit);
        }
        // The no-network panel doubles as a retry button, re-checking connectivity and the URL.
        if (v.getId() == R.id.comics_ll_no_network) {
            loadPage();
        }
    }

    private void setupListeners() {
        findViewById(R.id.live_back).setOnClickListener(this);
        noNetworkLayout.setOnClickListener(this);
        setupWebSettings();
        setupWebClients();
    }


    private void bindViews() {
        titleView = (TextView) findViewById(R.id.live_title);
        // Shows the intent's title immediately; onReceivedTitle later overwrites it with the
        // page's own non-empty title.
        titleView.setText(liveTitle);
        webView = (WebView) findViewById(R.id.live_webview);
        noNetworkLayout = (LinearLayout) findViewById(R.id.comics_ll_no_network);
    }

    private void loadPage() {
        // The page loads only with a connected network and a non-empty URL. Offline, or when
        // launched without "live_url", the WebView is hidden and the panel shown instead.
        if (NetworkUtils.isNetworkConnected(this) && !TextUtils.isEmpty(liveUrl)) {
            webView.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            webView.loadUrl(liveUrl);
        } else {
            webView.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupWebSettings() {
        // Made visible during setup; loadPage may hide it again right after when there is no
        // network.
        webView.setVisibility(View.VISIBLE);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom works through the built-in zoom, while the on-screen zoom buttons stay
        // hidden.
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // JavaScript and DOM storage are enabled so script-driven pages can run. Text zoom is
        // pinned at 100 so the system font size does not rescale page text.
        settings.setJavaScriptEnabled(true);
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);
        settings.setTextZoom(100);
    }

    private void setupWebClients() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored, so the header keeps its previous text.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL that lacks "http" anywhere, such as "tel:123", goes to the system as
                // ACTION_VIEW; other URLs reload in this same WebView. The containment test also
                // matches "https".
                if (!TextUtils.isEmpty(url) && !url.contains("http")) {
                    // If no app handles the scheme, startActivity throws and the exception is
                    // dropped, so the current page stays.
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    } catch (Exception e) {
                    }

                } else {
                    view.loadUrl(url);
                }
                // Always true, so the WebView never navigates on its own: every URL is either
                // loaded explicitly or handed off.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such pages are not shown.
                handler.cancel();
            }
        });


        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                //调用系统应用直接打开下载链接
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

    }

    /**
     * BaseActivity hooks are left empty because all setup happens in onCreate.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void showMessageRes(int res) {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void hideLoading() {

    }
}
