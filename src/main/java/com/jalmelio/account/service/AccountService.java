/*
 * Runs account operations against the server and keeps login state in TokenStore. Each request
 * method logs its name, builds a call from AccountApi and passes it through call(). call() runs
 * the request on an io thread, delivers on the main thread and turns any code other than 200 into
 * an AccountException. The method then subscribes the caller's subscriber. Only a successful login
 * writes the token, and logout clears it.
 */
package com.jalmelio.account.service;

import android.text.TextUtils;

import com.jalmelio.AppLog;
import com.jalmelio.account.TokenStore;
import com.jalmelio.account.model.Product;
import com.jalmelio.account.model.ProductList;
import com.jalmelio.account.model.TokenInfo;
import com.jalmelio.account.net.ApiClient;
import com.jalmelio.account.net.ApiResponse;
import com.jalmelio.account.subscriber.DataSubscriber;
import com.jalmelio.account.subscriber.VoidSubscriber;
import com.jalmelio.account.thirdparty.AccountApi;
import com.jalmelio.exception.AccountException;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 账号服务: 登录状态, 手机号登录, 注册, 重置密码, 验证码, 产品列表
 */
public class AccountService {

    private static final String TAG = AccountService.class.getName();

    /**
     * 验证码场景
     */
    public enum VerifyScene {
        REGISTER, BIND, RESET_PASSWORD, OTHER
    }

    /**
     * 是否已登录
     */
    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats both a missing token and a zero-length one as logged out.
        return !TextUtils.isEmpty(TokenStore.getToken());
    }

    /**
     * 退出登录
     */
    public void logout() {
        AppLog.log(TAG, "logout()");

        TokenStore.saveToken(null);
    }

    /**
     * 手机号密码登录
     */
    public void login(String account, String password, VoidSubscriber observer) {
        AppLog.log(TAG, "login()");

        // doOnNext saves the token before the subscriber's onNext, so isLoggedIn is already true
        // when the caller hears of success; on an error code the map in call() throws first and
        // nothing is saved.
        call(api().login(account, password))
                .doOnNext(new Action1<TokenInfo>() {
                    @Override
                    public void call(TokenInfo tokenInfo) {
                        TokenStore.saveToken(tokenInfo.token);
                    }
                })
                .subscribe(observer);
    }

    /**
     * 注册
     */
    public void register(String account, String password, String verifyCode, VoidSubscriber observer) {
        AppLog.log(TAG, "register()");

        call(api().register(account, password, verifyCode)).subscribe(observer);
    }

    /**
     * 重置密码
     */
    public void resetPassword(String account, String password, String verifyCode, VoidSubscriber observer) {
        AppLog.log(TAG, "resetPassword()");

        call(api().resetPassword(account, password, verifyCode)).subscribe(observer);
    }

    /**
     * 发送验证码
     */
    public void sendVerifyCode(String phone, VerifyScene scene, VoidSubscriber observer) {
        AppLog.log(TAG, "sendVerifyCode()");

        // The server gets the scene as its lowercase name, e.g. RESET_PASSWORD is sent as
        // reset_password.
        call(api().sendVerifyCode(phone, scene.name().toLowerCase())).subscribe(observer);
    }

    /**
     * 获取支持的产品
     */
    public void getSupportProducts(DataSubscriber<List<Product>> observer) {
        AppLog.log(TAG, "getSupportProducts()");

        // The ProductList wrapper is unwrapped so the subscriber receives the list itself.
        call(api().supportProducts())
                .map(new Func1<ProductList, List<Product>>() {
                    @Override
                    public List<Product> call(ProductList productList) {
                        return productList.products;
                    }
                })
                .subscribe(observer);
    }

    private AccountApi api() {
        // A new service proxy is created from the shared Retrofit instance on every request.
        return ApiClient.getInstance().create(AccountApi.class);
    }

    /**
     * 在io线程请求, 主线程返回; code 不是 200 时抛出 AccountException
     */
    private <T> Observable<T> call(Observable<ApiResponse<T>> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ApiResponse<T>, T>() {
                    @Override
                    public T call(ApiResponse<T> response) {
                        // Any code but 200 becomes an AccountException with the server's code and
                        // message, which reaches the subscriber's onError; since this map follows
                        // observeOn, the check runs on the main thread.
                        if (response.code != 200)
                            throw new AccountException(response.code, response.message);

                        return response.data;
                    }
                });
    }
}
