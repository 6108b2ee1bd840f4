package com.nornedex.comics.mine.account.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nornedex.comics.mine.account.ui.AccountActivity;

/**
 * Methods exposed to page JavaScript by a WebView bridge.
 */
public class AccountWebBridge {
    protected WebView webView;
    protected Context context;
    public AccountWebBridge(Context mContext, WebView webView){
        this.webView = webView;
        this.context = mContext;
    }


    /**
     * Opens the native login screen from the page.
     */
    @JavascriptInterface
    public void login(){
        Intent intent = new Intent(context, AccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * Calls the page's own notifyLoginSuccess function back in the WebView, on the UI thread: page
     * script calls this on the bridge's own thread.
     */
    @JavascriptInterface
    public void loginSuccess(){
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:notifyLoginSuccess()");
            }
        });
    }
}
