/*
 * Screens every resource request the WebView makes. URLs containing the site keyword take the
 * default handling, ad URLs matched by AdBlockHelper get an empty response, and all other URLs
 * also take the default handling.
 */
package com.nornedex.comics.browser;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornedex.comics.utils.AdBlockHelper;

public class BrowseWebViewClient extends WebViewClient {
    private Context context;
    private String blockKeyword; // 站点关键字，包含时不做广告拦截

    public BrowseWebViewClient(Context context, String blockKeyword) {
        this.context = context;
        this.blockKeyword = blockKeyword;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        // The URL is lowercased before matching and is also passed on in lowercase; because
        // contains is case-sensitive, blockKeyword must be lowercase and non-null to match.
        url = url.toLowerCase();
        if (url.contains(blockKeyword)) {
            return super.shouldInterceptRequest(webView, url);
        } else if (AdBlockHelper.isAdBlockUrl(context, url)) {
            // A response with no MIME type, no encoding and no data stops the ad from loading any
            // content.
            WebResourceResponse resourceResponse = new WebResourceResponse(null, null, null);
            return resourceResponse;
        } else {
            return super.shouldInterceptRequest(webView, url);
        }
    }
}
