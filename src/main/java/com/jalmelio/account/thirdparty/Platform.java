package com.jalmelio.account.thirdparty;

/**
 * 平台类型
 */
public enum  Platform {
    /**
     * Lower-cased names ("qq", "wechat", "weibo") are sent as the type query parameter.
     */
    QQ, WECHAT, WEIBO;
}
