/*
 * Starts QQ authorization through the Tencent SDK and routes the returned activity result back to
 * it. setAppId must run before construction, because the constructor builds the Tencent instance
 * from the static app id. login wraps the caller's subscriber in a QqLoginListener and keeps it,
 * so the host activity's onActivityResult can hand results to that same listener.
 */
package com.jalmelio.account.thirdparty.qq;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.AppConfig;
import com.jalmelio.AppLog;
import com.jalmelio.account.subscriber.VoidSubscriber;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * QQ登录
 */
public class QqLogin implements ThirdPartyLogin {

    private static final String TAG = QqLogin.class.getName();

    private static String appId;

    /**
     * 设置APP ID
     */
    public static void setAppId(String appId) {
        QqLogin.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    private Tencent tencent;

    private IUiListener listener;

    public QqLogin() {
        AppLog.log(TAG, "()");

        tencent = Tencent.createInstance(getAppId(), AppConfig.getContext());
    }

    @Override
    public void login(Activity activity, VoidSubscriber observer) {
        AppLog.log(TAG, "login()");

        listener = new QqLoginListener(observer);

        tencent.login(activity, "get_simple_userinfo,get_user_info,get_user_profile,get_app_friends,upload_photo,add_topic", listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.log(TAG, "onActivityResult()");

        // Results that arrive before any login call are ignored, since there is no listener to
        // receive them.
        if (listener != null)
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
