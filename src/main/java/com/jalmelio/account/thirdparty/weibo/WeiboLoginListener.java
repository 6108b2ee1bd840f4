/*
 * Handles the Weibo SDK's authorization result. On success, the Weibo access token is exchanged at
 * the account server's oauthToken endpoint for a server token, which is stored in TokenStore
 * before the VoidSubscriber's success callback. Cancellation and SDK failures become
 * AccountExceptions passed to the subscriber's onError.
 */
package com.jalmelio.account.thirdparty.weibo;

import com.jalmelio.AppLog;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.net.ApiClient;
import com.jalmelio.account.net.ApiResponse;
import com.jalmelio.account.model.TokenInfo;
import com.jalmelio.account.subscriber.VoidSubscriber;
import com.jalmelio.account.thirdparty.AccountApi;
import com.jalmelio.account.thirdparty.Platform;
import com.jalmelio.exception.AccountException;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 微博登录监听器
 */
public class WeiboLoginListener implements WbAuthListener {

    private static final String TAG = WeiboLoginListener.class.getName();

    private VoidSubscriber observer;

    /**
     * 微博登录监听器
     */
    WeiboLoginListener(VoidSubscriber observer) {
        AppLog.log(TAG, "()");

        this.observer = observer;
    }

    @Override
    public void onSuccess(Oauth2AccessToken token) {
        AppLog.log(TAG, "onSuccess()");

        loginByThirdParty(token.getToken());
    }

    @Override
    public void cancel() {
        AppLog.log(TAG, "cancel()");

        // Cancel uses -1002, the code the QQ and WeChat flows also use when the user cancels.
        observer.onError(new AccountException(-1002, "用户取消授权"));
    }

    @Override
    public void onFailure(WbConnectErrorMessage errorMessage) {
        AppLog.log(TAG, "onFailure()");

        // SDK failures carry -1013 together with the SDK's own message text.
        observer.onError(new AccountException(-1013, errorMessage.getErrorMessage()));
    }

    /**
     * 第三方登录
     */
    private void loginByThirdParty(String accessToken) {
        AppLog.log(TAG, "loginByThirdPartyAccount()");

        // "weibo" is sent as the type. The request runs on the IO scheduler and its result is
        // observed on the main thread.
        ApiClient.getInstance().create(AccountApi.class)
                .oauthToken(Platform.WEIBO.name().toLowerCase(), accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<TokenInfo>, TokenInfo>() {
                    @Override
                    public TokenInfo call(ApiResponse<TokenInfo> response) {
                        // A non-200 code throws inside map, so Rx sends the AccountException to
                        // the subscriber's onError and the token is never saved.
                        if (response.code != 200)
                            throw new AccountException(response.code, response.message);

                        return response.data;
                    }
                })
                .doOnNext(new Action1<TokenInfo>() {
                    @Override
                    public void call(TokenInfo tokenInfo) {
                        // The token is stored before onNext reaches the subscriber.
                        TokenStore.saveToken(tokenInfo.token);
                    }
                })
                .subscribe(observer);
    }
}
