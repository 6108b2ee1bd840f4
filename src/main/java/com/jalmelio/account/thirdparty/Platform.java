package com.jalmelio.account.thirdparty;

/**
 * 平台类型
 */
public enum  Platform {
    /**
     * Lower-cased names ("qq", "wechat") are sent as the type query parameter.
     */
    QQ, WECHAT, WEIBO;
}
