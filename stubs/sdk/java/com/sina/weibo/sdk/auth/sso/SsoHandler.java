package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.web.WeiboSdkWebActivity;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, 4.x), which is not served. authorize() opens the
 * stand-in's {@link WeiboSdkWebActivity} for a result, as the SDK opens Weibo; the caller hands that
 * result to {@link #authorizeCallBack}, which gives the listener the access token.
 */
public class SsoHandler {

    /** The SDK's request code for authorisation. */
    private static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        // This always opens WeiboSdkWebActivity. The Weibo SDK opens the Weibo app when it is
        // installed and falls back to its web page otherwise.
        activity.startActivityForResult(new Intent(activity, WeiboSdkWebActivity.class), REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.cancel();
        } else if (data.getStringExtra(WeiboSdkWebActivity.EXTRA_ACCESS_TOKEN) == null) {
            listener.onFailure(new WbConnectErrorMessage("授权失败"));
        } else {
            listener.onSuccess(new Oauth2AccessToken(data.getStringExtra(WeiboSdkWebActivity.EXTRA_ACCESS_TOKEN)));
        }
    }
}
