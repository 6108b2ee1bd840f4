/*
 * Task states, from unknown and pending through running, to paused, succeeded, failed or
 * cancelled.
 */
package com.jalmelio.downloader.entity;

/**
 * 下载任务的状态
 */
public enum FileState {
    STATE_UNKNOW, STATE_PENDING, STATE_ONSTART, STATE_DOWNLOADING, STATE_PAUSE, STATE_SUCCESS, STATE_FAIL, STATE_CANCEL
}
