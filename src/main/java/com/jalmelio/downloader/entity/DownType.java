/*
 * Plain constants with no fields; the meaning of each lies in the code that reads it.
 */
package com.jalmelio.downloader.entity;

/**
 * 下载类型,ParamsChecker按类型补全后缀名、自动打开等参数
 */
public enum DownType {
    AD, AD_BROADCAST, THEME, PLUGIN, OTHER, PHOTO
}
