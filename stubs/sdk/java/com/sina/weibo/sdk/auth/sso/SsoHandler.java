package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, 4.x), which is not served: starts an
 * authorisation and takes its result. The stand-in Weibo answers nothing, since the listener that
 * the code passes has no callbacks to answer to.
 */
public class SsoHandler {

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
