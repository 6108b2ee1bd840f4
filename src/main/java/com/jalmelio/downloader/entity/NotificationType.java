/*
 * How a download shows itself to the user, as three plain constants.
 */
package com.jalmelio.downloader.entity;

/**
 * 通知方式:不通知、通知栏进度、顶部提示
 */
public enum NotificationType {
    NO, PROGRESS, TICKER
}
