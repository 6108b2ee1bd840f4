/*
 * Hands out one AccountService shared by the whole process, and a new third-party login object on
 * each call, chosen by platform.
 */
package com.jalmelio.account;

import com.jalmelio.account.service.AccountService;
import com.jalmelio.account.thirdparty.Platform;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;
import com.jalmelio.account.thirdparty.qq.QqLogin;
import com.jalmelio.account.thirdparty.wechat.WechatLogin;
import com.jalmelio.account.thirdparty.weibo.WeiboLogin;

/**
 * 账号组件入口: 账号服务与第三方登录
 */
public class PlatformLoginFactory {

    private static final AccountService accountService = new AccountService();

    /**
     * 获取第三方登录
     */
    public static ThirdPartyLogin getPlatformLogin(Platform platform) {
        // Any platform other than QQ and WECHAT takes the default branch and gets a WeiboLogin; a
        // null platform throws when the switch reads it.
        switch (platform) {
            case QQ:
                return new QqLogin();
            case WECHAT:
                return new WechatLogin();
            default:
                return new WeiboLogin();
        }
    }

    /**
     * 获取账号服务
     */
    public static AccountService getAccountService() {
        return accountService;
    }
}
