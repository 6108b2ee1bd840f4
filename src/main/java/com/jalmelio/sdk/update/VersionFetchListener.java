/*
 * Callback for a version check, with one method for each outcome: a newer version, already up to
 * date, or failure.
 */
package com.jalmelio.sdk.update;

import com.jalmelio.sdk.update.info.UpdateInfo;

/**
 * 检查新版本的结果
 */
public interface VersionFetchListener {

    void onNewVersion(UpdateInfo updateInfo);

    void onAlreadyLatest(String message);

    void onFailed();
}
