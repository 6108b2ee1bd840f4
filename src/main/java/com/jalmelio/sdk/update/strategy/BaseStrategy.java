/*
 * Base class for update strategies. request() fetches version data asynchronously with Retrofit,
 * sending device parameters from MobileInfo and the configured channel, then hands the result to
 * the subclass's onFetchVersionSuccess or onFetchVersionFailed. installApk opens the system
 * installer for the downloaded APK through a FileProvider URI. Every path reads the static
 * UpdateConfig.sContext, so it must be set before any method runs.
 */
package com.jalmelio.sdk.update.strategy;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.jalmelio.sdk.update.ApkDirectory;
import com.jalmelio.sdk.update.UpdateConfig;
import com.jalmelio.sdk.update.UpdateLog;
import com.jalmelio.sdk.update.VersionFetchListener;
import com.jalmelio.sdk.update.http.ApiService;
import com.jalmelio.sdk.update.http.HttpRequest;
import com.jalmelio.sdk.update.info.MobileInfo;
import com.jalmelio.sdk.update.pojo.UpdatePoJo;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseStrategy {

    public abstract void checkVersion(VersionFetchListener mVersionFetchListener);

    protected void request(final VersionFetchListener mVersionFetchListener) {
        UpdateLog.e("request");
        ApiService apiService = HttpRequest.getInstanse().getRetrofit().create(ApiService.class);
        Call<UpdatePoJo> call = apiService.getUpdateData(
                new MobileInfo(UpdateConfig.sContext).getParamsMap(),
                UpdateConfig.sChannel, false);
        // enqueue returns at once, so request() finishes before either callback fires.
        call.enqueue(new Callback<UpdatePoJo>() {
            @Override
            public void onResponse(Call<UpdatePoJo> call, Response<UpdatePoJo> response) {
                // A response with a null body, such as Retrofit gives for a non-2xx status, is
                // treated as a failure, the same as a network error in onFailure.
                if (response != null && response.body() != null) {
                    UpdateLog.e("onFetchVersionSuccess");
                    onFetchVersionSuccess(response, mVersionFetchListener);
                } else {
                    onFetchVersionFailed(mVersionFetchListener);
                }
            }

            @Override
            public void onFailure(Call<UpdatePoJo> call, Throwable t) {
                UpdateLog.e("onFetchVersionFailed");
                onFetchVersionFailed(mVersionFetchListener);
            }
        });
    }

    public abstract void update(boolean isShowNotification);

    public abstract void onFetchVersionSuccess(Response<UpdatePoJo> response,
            VersionFetchListener mVersionFetchListener);

    public abstract void onFetchVersionFailed(VersionFetchListener mVersionFetchListener);

    protected String getApkPath() {
        return ApkDirectory.getApkPath(UpdateConfig.sContext.getPackageName());
    }

    protected boolean installApk() {
        try {
            String apkpath = getApkPath();
            UpdateLog.e("apkpath:" + apkpath);
            // A null or empty path skips the launch and falls through to return false.
            if (!TextUtils.isEmpty(apkpath)) {
                Intent intent = new Intent();
                // NEW_TASK is needed because the stored context may not be an Activity. The read
                // grant lets the installer open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                String type = "application/vnd.android.package-archive";
                // The authority is the package name plus ".fileprovider", for example
                // com.example.app.fileprovider. It must match a declared provider, or
                // getUriForFile throws and the method returns false.
                intent.setDataAndType(FileProvider.getUriForFile(UpdateConfig.sContext,
                        UpdateConfig.sContext.getPackageName() + ".fileprovider", new File(apkpath)), type);
                UpdateConfig.sContext.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
