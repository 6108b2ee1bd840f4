/*
 * Checks for updates at most once per calendar day unless the last check failed, using the request
 * time and status kept in UpdatePreferences. A response with a body marks the day as done, while a
 * failed call clears the status so the next checkVersion retries. The fetched DataPoJo is kept for
 * update.
 */
package com.jalmelio.sdk.update.strategy.impl;

import com.jalmelio.sdk.update.R;
import com.jalmelio.sdk.update.UpdateConfig;
import com.jalmelio.sdk.update.UpdatePreferences;
import com.jalmelio.sdk.update.VersionFetchListener;
import com.jalmelio.sdk.update.info.UpdateInfo;
import com.jalmelio.sdk.update.pojo.DataPoJo;
import com.jalmelio.sdk.update.pojo.UpdatePoJo;
import com.jalmelio.sdk.update.strategy.BaseStrategy;

import java.text.SimpleDateFormat;

import retrofit2.Response;

public class AutoStrategy extends BaseStrategy {

    private DataPoJo mDataPoJo;

    @Override
    public void checkVersion(VersionFetchListener mVersionFetchListener) {
        // When it is not time to check, nothing is requested and the listener receives no callback
        // at all.
        if (isTimeToRequest()) {
            request(mVersionFetchListener);
        }
    }

    @Override
    public void update(boolean isShowNotification) {
        if (!installApk()) {
            mDataPoJo.download(isShowNotification);
        }
    }

    @Override
    public void onFetchVersionSuccess(Response<UpdatePoJo> response,
            VersionFetchListener mVersionFetchListener) {
        // Time and success status are saved for any response with a body, including non-200 codes,
        // so those also count as today's check.
        UpdatePreferences.saveRequestTime(UpdateConfig.sContext);
        UpdatePreferences.saveRequestStatus(UpdateConfig.sContext, true);
        UpdatePoJo mUpdateData = response.body();
        mDataPoJo = mUpdateData.data;
        switch (mUpdateData.code) {
            case 200:
                mDataPoJo.saveVersion();
                mVersionFetchListener.onNewVersion(new UpdateInfo(this, mDataPoJo));
                break;
            default:
                // Any code other than 200 is reported as already latest, with the server's message
                // when one is present.
                mVersionFetchListener.onAlreadyLatest(
                        mUpdateData.message == null ? "" + R.string.error_server_access
                                : mUpdateData.message);
                break;
        }
    }

    @Override
    public void onFetchVersionFailed(VersionFetchListener mVersionFetchListener) {
        UpdatePreferences.saveRequestStatus(UpdateConfig.sContext, false);
        mVersionFetchListener.onFailed();
    }

    private boolean isTimeToRequest() {
        long lastTime = UpdatePreferences.getRequestTime(UpdateConfig.sContext);
        boolean lastRequestStatus = UpdatePreferences.getRequestStatus(UpdateConfig.sContext);
        // Example: the last successful check was at 09:00 today and it is now 15:00, so it is the
        // same day with status true and the result is false. A last check yesterday, or a false
        // status today, gives true.
        return !isSameDay(System.currentTimeMillis(), lastTime) || !lastRequestStatus;
    }

    private boolean isSameDay(long firstTime, long secondTime) {
        // Compares the dates as yyyy-MM-dd strings in the default time zone, so 23:59 and 00:01
        // the next day count as different days although only two minutes apart.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return mSimpleDateFormat.format(firstTime).equals(mSimpleDateFormat.format(secondTime));
    }
}
