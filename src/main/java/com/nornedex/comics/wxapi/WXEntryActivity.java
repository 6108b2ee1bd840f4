/*
 * Reacts to the outcomes WechatAuthActivity reports: a login success shows a toast and tells
 * UserManager about the login, every error shows the message it came with and ignores the code,
 * and bind and share successes do nothing.
 */
package com.nornedex.comics.wxapi;

import com.nornedex.comics.R;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.utils.ToastUtils;
import com.jalmelio.account.thirdparty.wechat.WechatAuthActivity;

/**
 * 微信授权结果: 微信登录成功后通知登录状态
 */
public class WXEntryActivity extends WechatAuthActivity {

    @Override
    protected void onLoginSuccess() {
        ToastUtils.showToastResId(this, R.string.account_login_success);
        UserManager.getInstance().notifyLoginSuccess();
    }

    @Override
    protected void onLoginError(int code, String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    protected void onBindSuccess() {

    }

    @Override
    protected void onBindError(int code, String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    protected void onShareSuccess() {

    }

    @Override
    protected void onShareError(int code, String message) {
        ToastUtils.showToast(this, message);
    }
}
