/*
 * Receives the QQ SDK's authorization outcome and turns it into a login against the account
 * server. On success, the QQ access token is exchanged at the oauthToken endpoint for a server
 * token. That token is stored in TokenStore before the VoidSubscriber hears of success. SDK errors
 * and cancellation go straight to the subscriber's onError as AccountExceptions.
 */
package com.jalmelio.account.thirdparty.qq;

import com.jalmelio.AppLog;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.net.ApiClient;
import com.jalmelio.account.net.ApiResponse;
import com.jalmelio.account.model.TokenInfo;
import com.jalmelio.account.subscriber.VoidSubscriber;
import com.jalmelio.account.thirdparty.AccountApi;
import com.jalmelio.account.thirdparty.Platform;
import com.jalmelio.exception.AccountException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * QQ登录监听器
 */
public class QqLoginListener implements IUiListener {

    private static final String TAG = QqLoginListener.class.getName();

    private VoidSubscriber observer;

    /**
     * QQ登录监听器
     */
    QqLoginListener(VoidSubscriber observer) {
        AppLog.log(TAG, "()");

        this.observer = observer;
    }

    @Override
    public void onComplete(Object o) {
        AppLog.log(TAG, "onComplete()");

        try {
            // If the result has no access_token, the JSONException is only printed and the
            // subscriber gets no callback.
            String accessToken = ((JSONObject) o).getString("access_token");
            loginByThirdParty(accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(UiError uiError) {
        AppLog.log(TAG, "onError()");

        observer.onError(new AccountException(uiError.errorCode, uiError.errorMessage));
    }

    @Override
    public void onCancel() {
        AppLog.log(TAG, "onCancel()");

        // Cancellation is reported as -1002, the same code the WeChat and Weibo flows use when the
        // user cancels.
        observer.onError(new AccountException(-1002, "用户取消授权"));
    }

    /**
     * 第三方登录
     */
    private void loginByThirdParty(String accessToken) {
        AppLog.log(TAG, "loginByThirdPartyAccount()");

        // The request runs on the IO scheduler and its result is delivered on the Android main
        // thread, with "qq" as the type parameter.
        ApiClient.getInstance().create(AccountApi.class)
                .oauthToken(Platform.QQ.name().toLowerCase(), accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<TokenInfo>, TokenInfo>() {
                    @Override
                    public TokenInfo call(ApiResponse<TokenInfo> response) {
                        // Any response code other than 200 becomes an AccountException, which Rx
                        // routes to the subscriber's onError instead of onNext.
                        if (response.code != 200)
                            throw new AccountException(response.code, response.message);

                        return response.data;
                    }
                })
                .doOnNext(new Action1<TokenInfo>() {
                    @Override
                    public void call(TokenInfo tokenInfo) {
                        // The token is saved before the subscriber's onNext fires.
                        TokenStore.saveToken(tokenInfo.token);
                    }
                })
                .subscribe(observer);
    }
}
