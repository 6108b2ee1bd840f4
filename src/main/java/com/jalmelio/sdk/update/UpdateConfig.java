/*
 * Plain static holders that stay null until MXUpdateClient.init assigns them.
 */
package com.jalmelio.sdk.update;

import android.content.Context;

/**
 * 升级SDK的全局配置,由MXUpdateClient.init设置
 */
public class UpdateConfig {

    public static Context sContext;
    public static String sChannel;
}
