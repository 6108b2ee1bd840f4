/*
 * Helps the reader's WebView by testing URLs against ad rules and by running small scripts in a
 * loaded page. isAdBlockUrl loads the rule array once into a static field. removeAds and
 * hideReaderElements inject JavaScript through javascript: URLs, the latter only where
 * isReaderPage holds.
 */
package com.nornedex.comics.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.nornedex.comics.R;

/**
 * Ad filtering for the reader's WebView: requests that match the ad rules (res/values
 * arrays_reader.xml, lowercase keywords of the url) are dropped, and after a page has loaded its ad
 * elements are removed and, on a reader page, the site's own header, footer and navigation hidden.
 */
public class AdBlockHelper {
    private static String[] adRules;

    public static boolean isAdBlockUrl(Context context, String url) {
        // Loaded on the first call and kept for the life of the process, so the resources of later
        // contexts are not read again.
        if (adRules == null) {
            adRules = context.getResources().getStringArray(R.array.browse_ad_rules);
        }
        for (String rule : adRules) {
            // A plain substring test: any rule found anywhere in the URL marks it.
            if (url.contains(rule)) {
                return true;
            }
        }
        return false;
    }

    // A chapter page: a web page that is not a site's index page.
    public static boolean isReaderPage(String url) {
        // URLs that do not begin with http, such as file or data URLs, are never reader pages.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        // A missing path, "/" or a path starting with "/index." is an index page, so "/index.html"
        // gives false while "/comic/12.html" gives true.
        return !TextUtils.isEmpty(path) && !"/".equals(path) && !path.startsWith("/index.");
    }

    public static void removeAds(String url, WebView webView) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            // Each matching element is removed from its parent once, when this runs; elements the
            // page adds later are not touched.
            webView.loadUrl("javascript:(function(){var a=document.querySelectorAll('iframe,ins,.ad,.ads,#ad,#ads,[class*=advert],[id*=advert]');"
                    + "for(var i=0;i<a.length;i++){a[i].parentNode.removeChild(a[i]);}})()");
        }
    }

    public static void hideReaderElements(String url, WebView webView) {
        if (isReaderPage(url)) {
            // !important overrides the page's own display rules for those tags.
            webView.loadUrl("javascript:(function(){var s=document.createElement('style');"
                    + "s.innerHTML='header,footer,nav{display:none !important}';document.head.appendChild(s);})()");
        }
    }
}
