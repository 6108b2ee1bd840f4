/*
 * Declared from most to least urgent, so ordinal order is priority order.
 */
package com.jalmelio.downloader.entity;

/**
 * 下载优先级,DownloadQueue按此顺序取等待中的任务
 */
public enum Priority {
    IMMEDIATELY, HIGH, NORMAL, LOW
}
