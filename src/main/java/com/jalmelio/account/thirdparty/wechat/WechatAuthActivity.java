/*
 * Base activity that receives WeChat SDK callbacks and completes the login, bind or share flow
 * they belong to. onCreate hands the launching intent to the WeChat API, which calls back onResp.
 * A successful auth response is sent to the account server in one of two ways, chosen by the
 * static WechatLogin.mode set before the request went out. In LOGIN mode it is exchanged for a
 * token; in BIND mode it is bound to the stored token. The activity is itself the Rx observer for
 * those requests, so onNext and onError use the same mode to pick the login or bind callback and
 * then finish. Subclasses supply the six result callbacks.
 */
package com.jalmelio.account.thirdparty.wechat;

import android.app.Activity;
import android.os.Bundle;

import com.jalmelio.AppLog;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.net.ApiClient;
import com.jalmelio.account.net.ApiResponse;
import com.jalmelio.account.model.TokenInfo;
import com.jalmelio.account.thirdparty.AccountApi;
import com.jalmelio.account.thirdparty.Platform;
import com.jalmelio.exception.AccountException;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 微信授权结果Activity
 */
public abstract class WechatAuthActivity extends Activity implements Observer<Object>, IWXAPIEventHandler {

    private static final String TAG = WechatAuthActivity.class.getName();

    /**
     * 登录成功回调
     */
    protected abstract void onLoginSuccess();

    /**
     * 登录失败回调
     */
    protected abstract void onLoginError(int code, String message);

    /**
     * 绑定成功回调
     */
    protected abstract void onBindSuccess();

    /**
     * 绑定失败回调
     */
    protected abstract void onBindError(int code, String message);

    /**
     * 分享成功回调
     */
    protected abstract void onShareSuccess();

    /**
     * 分享失败回调
     */
    protected abstract void onShareError(int code, String message);

    @Override
    protected void onCreate(Bundle bundle) {
        AppLog.log(TAG, "onCreate()");

        super.onCreate(bundle);

        // The API is created and registered with WechatLogin's static app id, so
        // WechatLogin.setAppId must already have run in this process. handleIntent parses the
        // intent and calls onReq or onResp.
        IWXAPI api = WXAPIFactory.createWXAPI(this, WechatLogin.getAppId(), false);
        api.registerApp(WechatLogin.getAppId());
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        AppLog.log(TAG, "onReq()");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        AppLog.log(TAG, "onResp()");

        // Only ERR_OK counts as success; every other code, including cancel and denial, goes to
        // handleAuthFailure.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                handleAuthSuccess(baseResp);
                break;
            default:
                handleAuthFailure(baseResp);
                break;
        }
    }

    /**
     * 授权成功回调
     */
    protected void handleAuthSuccess(BaseResp baseResp) {
        // A send-auth response reaches at most one of the two branches below, because mode holds
        // only one value.
        AppLog.log(TAG, "onAuthSuccess()");

        // 登录授权成功
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH
                && WechatLogin.AuthMode.LOGIN.equals(WechatLogin.mode))
            loginWithCode(((SendAuth.Resp) baseResp).code);

        // 绑定授权成功
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH
                && WechatLogin.AuthMode.BIND.equals(WechatLogin.mode))
            bindWithCode(((SendAuth.Resp) baseResp).code);

        // 分享返回
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Share responses finish here. Auth responses keep the activity open until the server
            // request reports through onNext or onError.
            onShareSuccess();

            finish();
        }
    }

    /**
     * 授权失败回调
     */
    protected void handleAuthFailure(BaseResp baseResp) {
        // Each failure maps to the login, bind or share callback. The activity then finishes at
        // once, since no server request is made.
        AppLog.log(TAG, "onAuthFailure()");

        // 登录授权失败
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH
                && WechatLogin.AuthMode.LOGIN.equals(WechatLogin.mode))
            handleLoginError(baseResp);

        // 绑定授权失败
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH
                && WechatLogin.AuthMode.BIND.equals(WechatLogin.mode))
            handleBindError(baseResp);

        // 分享返回
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
            handleShareError(baseResp);

        finish();
    }

    /**
     * 处理登录错误
     */
    private void handleLoginError(BaseResp baseResp) {
        // WeChat error codes map to this module's codes: cancel becomes -1002, denial -1003, and
        // anything else -1013.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onLoginError(-1002, "用户取消授权");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                onLoginError(-1003, "用户拒绝授权");
                break;
            default:
                onLoginError(-1013, "授权失败");
                break;
        }
    }

    /**
     * 处理绑定错误
     */
    private void handleBindError(BaseResp baseResp) {
        // Same mapping as handleLoginError, reported through onBindError.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onBindError(-1002, "用户取消授权");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                onBindError(-1003, "用户拒绝授权");
                break;
            default:
                onBindError(-1013, "授权失败");
                break;
        }
    }

    /**
     * 处理分享错误
     */
    private void handleShareError(BaseResp baseResp) {
        // Same code mapping for share responses, reusing the authorization messages.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                onShareError(-1002, "用户取消授权");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                onShareError(-1003, "用户拒绝授权");
                break;
            default:
                onShareError(-1013, "授权失败");
                break;
        }
    }

    /**
     * 登录并获取Token
     */
    private void loginWithCode(String code) {
        AppLog.log(TAG, "loginByThirdPartyAccount()");

        // The WeChat authorization code is sent in the access_token parameter with type "wechat".
        // The request runs on IO and reports on the main thread.
        ApiClient.getInstance().create(AccountApi.class)
                .oauthToken(Platform.WECHAT.name().toLowerCase(), code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<TokenInfo>, TokenInfo>() {
                    @Override
                    public TokenInfo call(ApiResponse<TokenInfo> response) {
                        // Non-200 codes become AccountExceptions that reach this activity's
                        // onError.
                        if (response.code != 200)
                            throw new AccountException(response.code, response.message);

                        return response.data;
                    }
                })
                .doOnNext(new Action1<TokenInfo>() {
                    @Override
                    public void call(TokenInfo tokenInfo) {
                        // The token is stored before onNext runs, so it is in place when
                        // onLoginSuccess is called.
                        TokenStore.saveToken(tokenInfo.token);
                    }
                })
                .subscribe(this);
    }

    /**
     * 绑定微信账号
     */
    private void bindWithCode(String code) {
        AppLog.log(TAG, "bindThirdPartyAccount()");

        // Binding sends the code together with the token already in TokenStore. Whatever Boolean
        // comes back is passed on unchanged, and onNext treats every emitted value as success.
        ApiClient.getInstance().create(AccountApi.class)
                .bindOauth(Platform.WECHAT.name().toLowerCase(), code, TokenStore.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<Boolean>, Boolean>() {
                    @Override
                    public Boolean call(ApiResponse<Boolean> response) {
                        if (response.code != 200)
                            throw new AccountException(response.code, response.message);

                        return response.data;
                    }
                })
                .subscribe(this);
    }

    /**
     * Completion is only logged; the activity is finished in onNext or onError.
     */
    @Override
    public void onCompleted() {
        AppLog.log(TAG, "onCompleted()");
    }

    @Override
    public void onError(Throwable e) {
        AppLog.log(TAG, "onError()");

        AccountException exception;

        // Other throwables are wrapped, so the login and bind callbacks always get a code and
        // message.
        if (e instanceof AccountException) {
            exception = (AccountException) e;
        } else {
            exception = new AccountException(e);
        }

        AppLog.log(TAG, "onError() code: " + exception.getCode() + "\tmessage: " + exception.getMessage());

        // The callback is picked from the current static mode. Only the login and bind requests
        // subscribe this observer, so no share callback is needed here.
        if (WechatLogin.AuthMode.LOGIN.equals(WechatLogin.mode))
            onLoginError(exception.getCode(), exception.getMessage());
        if (WechatLogin.AuthMode.BIND.equals(WechatLogin.mode))
            onBindError(exception.getCode(), exception.getMessage());

        // The activity closes after any server-side or transport error.
        finish();
    }

    @Override
    public void onNext(Object o) {
        AppLog.log(TAG, "onNext()");

        // Success goes to the login or bind callback according to mode, and then the activity
        // closes.
        if (WechatLogin.AuthMode.LOGIN.equals(WechatLogin.mode))
            onLoginSuccess();
        if (WechatLogin.AuthMode.BIND.equals(WechatLogin.mode))
            onBindSuccess();

        finish();
    }
}
