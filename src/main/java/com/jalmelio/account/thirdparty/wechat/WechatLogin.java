/*
 * Starts WeChat authorization by sending a SendAuth request through the WeChat API. The result
 * does not come back here; it goes to a WechatAuthActivity subclass, which reads the static mode
 * this class sets. setAppId must run before construction and before that activity is created,
 * since both read the static app id.
 */
package com.jalmelio.account.thirdparty.wechat;

import android.app.Activity;
import android.content.Intent;

import com.jalmelio.AppConfig;
import com.jalmelio.AppLog;
import com.jalmelio.account.subscriber.VoidSubscriber;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;
import com.jalmelio.exception.AccountException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录
 */
public class WechatLogin implements ThirdPartyLogin {

    private static final String TAG = WechatLogin.class.getName();

    private static String appId;

    /**
     * 设置APP ID
     */
    public static void setAppId(String appId) {
        WechatLogin.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * 授权模式
     */
    enum AuthMode {
        LOGIN, BIND
    }

    /**
     * 授权模式
     */
    static AuthMode mode = AuthMode.LOGIN;

    private IWXAPI api;

    public WechatLogin() {
        AppLog.log(TAG, "()");

        api = WXAPIFactory.createWXAPI(AppConfig.getContext(), getAppId(), false);
    }

    @Override
    public void login(Activity activity, VoidSubscriber observer) {
        AppLog.log(TAG, "login()");

        // Mode is set before sending, so the auth activity exchanges the returned code for a login
        // token rather than binding it.
        mode = AuthMode.LOGIN;
        sendAuthRequest(observer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs; WeChat results are handled by WechatAuthActivity instead.
        AppLog.log(TAG, "onActivityResult()");
    }

    /**
     * 发送授权申请
     */
    private void sendAuthRequest(VoidSubscriber observer) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "account_wx_login";

        // Without the WeChat app, the subscriber gets -1012 and no request is sent. Otherwise this
        // method never calls the subscriber.
        if (!api.isWXAppInstalled()) { // 未安装微信
            observer.onError(new AccountException(-1012, "未安装客户端"));
        } else {
            api.sendReq(req);
        }
    }
}
