/*
 * Checks for updates every time checkVersion is called, with no daily limit, and keeps the fetched
 * DataPoJo for a later update call. Unlike AutoStrategy, it saves no request time or status, so
 * its checks never affect AutoStrategy's daily limit.
 */
package com.jalmelio.sdk.update.strategy.impl;

import com.jalmelio.sdk.update.R;
import com.jalmelio.sdk.update.VersionFetchListener;
import com.jalmelio.sdk.update.info.UpdateInfo;
import com.jalmelio.sdk.update.pojo.DataPoJo;
import com.jalmelio.sdk.update.pojo.UpdatePoJo;
import com.jalmelio.sdk.update.strategy.BaseStrategy;

import retrofit2.Response;

public class ManualStrategy extends BaseStrategy {

    private DataPoJo mDataPoJo;

    @Override
    public void checkVersion(VersionFetchListener mVersionFetchListener) {
        request(mVersionFetchListener);
    }

    @Override
    public void update(boolean isShowNotification) {
        // An APK already in the folder is installed. Only when that fails is the stored data used
        // to download a new one.
        if (!installApk()) {
            mDataPoJo.download(isShowNotification);
        }
    }

    @Override
    public void onFetchVersionSuccess(Response<UpdatePoJo> response,
            VersionFetchListener mVersionFetchListener) {
        UpdatePoJo mUpdateData = response.body();
        mDataPoJo = mUpdateData.data;
        // A 200 code records the version and hands the listener an UpdateInfo; other codes go to
        // onAlreadyLatest with the server message if present.
        switch (mUpdateData.code) {
            case 200:
                mDataPoJo.saveVersion();
                mVersionFetchListener.onNewVersion(new UpdateInfo(this, mDataPoJo));
                break;
            default:
                mVersionFetchListener.onAlreadyLatest(
                        mUpdateData.message == null ? "" + R.string.error_server_access
                                : mUpdateData.message);
                break;
        }
    }

    @Override
    public void onFetchVersionFailed(VersionFetchListener mVersionFetchListener) {
        mVersionFetchListener.onFailed();
    }
}
