package com.jalmelio.sdk.update.strategy;

/**
 * 请求策略
 */

public enum UpdateType {
    /**
     * 手动
     */
    MANUAL,
    /**
     * 自动
     */
    AUTO;
}
