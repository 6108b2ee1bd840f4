/*
 * Starts Weibo SSO authorization and forwards the returned activity result to the SDK. The SDK
 * then reports to a WeiboLoginListener that wraps the caller's subscriber. The constructor
 * installs the SDK with the static app key and redirect URL, so both must hold their values before
 * construction.
 */
package com.jalmelio.account.thirdparty.weibo;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.AppConfig;
import com.jalmelio.AppLog;
import com.jalmelio.account.subscriber.VoidSubscriber;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * 微博登录
 */
public class WeiboLogin implements ThirdPartyLogin {

    private static final String TAG = WeiboLogin.class.getName();

    private static String appKey;

    private static String redirectUrl;

    /**
     * 获取APP key
     */
    public static String getAppKey() {
        return appKey;
    }

    private SsoHandler ssoHandler;

    public WeiboLogin() {
        AppLog.log(TAG, "()");

        WbSdk.install(AppConfig.getContext(), new AuthInfo(AppConfig.getContext(), getAppKey(), redirectUrl,
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write"));
    }

    @Override
    public void login(Activity activity, VoidSubscriber observer) {
        AppLog.log(TAG, "login()");

        WeiboLoginListener listener = new WeiboLoginListener(observer);

        // A new SsoHandler is made for each login and kept, so onActivityResult can pass the
        // result to the handler that started it.
        ssoHandler = new SsoHandler(activity);
        ssoHandler.authorize(listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.log(TAG, "onActivityResult()");

        // Results that arrive before any login call are dropped.
        if (ssoHandler != null)
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }
}
