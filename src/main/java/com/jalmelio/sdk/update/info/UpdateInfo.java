/*
 * Copies the fields a caller needs from a fetched DataPoJo into a plain result object. It also
 * keeps the strategy that produced the data, so update forwards to that strategy's
 * install-or-download logic.
 */
package com.jalmelio.sdk.update.info;

import com.jalmelio.sdk.update.pojo.DataPoJo;
import com.jalmelio.sdk.update.strategy.BaseStrategy;

/**
 * 该类用于将请求到的数据Data转换为SDK自定义的数据对象
 */

public class UpdateInfo {

    public int versionCode;
    public String versionName;
    public String updatePrompt;
    public boolean isForceUpdate;
    private BaseStrategy mStrategy;

    public UpdateInfo(BaseStrategy strategy, DataPoJo dataPoJo) {
        this.versionCode = dataPoJo.version_code;
        this.versionName = dataPoJo.version_name;
        this.updatePrompt = dataPoJo.notification;
        this.isForceUpdate = dataPoJo.isForceUpdate();
        this.mStrategy = strategy;
    }

    public void update(boolean isShowNotification) {
        // Delegates to the strategy that created this object, which installs an APK already on
        // disk or starts a download.
        mStrategy.update(isShowNotification);
    }
}
