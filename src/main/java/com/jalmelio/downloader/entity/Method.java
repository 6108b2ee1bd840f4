/*
 * The two HTTP methods a download request can use.
 */
package com.jalmelio.downloader.entity;

/**
 * 下载请求的方式
 */
public enum Method {
    GET, POST
}
