/*
 * Holds the data part of the update response and acts on it. It decides whether the update is
 * forced, records the highest version seen, and starts the APK download. download clears the app's
 * APK folder, describes the file for MXDownloadClient and listens for its callbacks, refreshing a
 * progress notification when asked to.
 */
package com.jalmelio.sdk.update.pojo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalmelio.downloader.Callback;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.sdk.update.ApkDirectory;
import com.jalmelio.downloader.control.NotificationManager;
import com.jalmelio.sdk.update.UpdateConfig;
import com.jalmelio.sdk.update.UpdateLog;
import com.jalmelio.sdk.update.UpdatePreferences;

public class DataPoJo {

    public int version_code;
    public String version_name;
    public String notification;
    public String sdk_type;
    public long ctime;
    public String type;
    public String md5;
    public boolean third;
    public String file;
    public String url;
    public String markets;

    public boolean isForceUpdate() {
        // Only the exact string "force" counts; null or any other value makes the update optional.
        return "force".equals(sdk_type);
    }

    /**
     * 如果获取的版本不比已保存的版本大，则不保存
     */
    public void saveVersion() {
        // Keeps the stored version the highest one seen. With 5 stored, a fetched 7 is saved,
        // while a fetched 5 or 3 leaves it unchanged.
        if (version_code > UpdatePreferences.getLatestVersion(UpdateConfig.sContext)) {
            UpdatePreferences.saveLatestVersion(UpdateConfig.sContext, version_code);
        }
    }

    public void download(boolean isShowNotification) {
        try {
            UpdateLog.e("downloadNewVersion");
            String packagename = UpdateConfig.sContext.getPackageName();
            ApkDirectory apkDirectory = new ApkDirectory(packagename);
            // Nothing is downloaded unless the APK folder already exists. When it does, its old
            // files are deleted first so only the new APK ends up there.
            if (apkDirectory.exists()) {
                apkDirectory.deleteFiles();
                final FileEntity mFileEntity = new FileEntity();
                // The md5 value serves as the download's ID.
                mFileEntity.id = md5;
                mFileEntity.url = url;
                mFileEntity.packageName = packagename;
                if (isShowNotification) {
                    mFileEntity.notification_title = getAppName(UpdateConfig.sContext);
                    // Title and ID are set only when a notification is wanted; the current time
                    // gives each download its own notification ID.
                    mFileEntity.notification_id = System.currentTimeMillis();
                }
                mFileEntity.notificationType = NotificationType.NO;
                mFileEntity.coverDownload = true;
                mFileEntity.downType = DownType.AD;
                mFileEntity.targetFolder = apkDirectory.getAbsolutePath() + "/";
                mFileEntity.name = file;
                mFileEntity.extension = "apk";
                mFileEntity.autoOpen = true;
                mFileEntity.needToast = false;

                MXDownloadClient.getInstance().download(mFileEntity, new Callback.Stub() {

                    FileEntity fileEntity;
                    NotificationManager mNotifyManager = new NotificationManager(
                            UpdateConfig.sContext);

                    @Override
                    public void onData(FileEntity entity) {
                        // Stores the entity reported by the downloader so onProgress can pass it
                        // to the notification manager.
                        fileEntity = entity;
                    }

                    @Override
                    public void onPending() {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(long progress, long max) {
                        if (isShowNotification) {
                            // Refreshes the notification on every progress callback, using the
                            // entity saved by onData.
                            mNotifyManager.showNotification(fileEntity);
                        }
                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onSuccess() {
                        UpdateLog.e("downloadNewVersion onSuccess");
                    }

                    @Override
                    public void onFail(String s) {
                        UpdateLog.e("onFail s=" + s);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while setting up the download is only logged, so the caller gets no
            // signal that nothing was started.
            UpdateLog.e("downloadNewVersion:" + e.toString());
        }
    }

    /**
     * Reads the app's label from its ApplicationInfo and returns an empty string when that label
     * is empty.
     */
    public static String getAppName(Context context) {
        PackageManager localPackageManager = null;
        ApplicationInfo appInfo = null;
        try {
            localPackageManager = context.getPackageManager();

            appInfo = localPackageManager
                    .getApplicationInfo(context.getPackageName(),
                            0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String appName = (String) localPackageManager.getApplicationLabel(appInfo);
        return TextUtils.isEmpty(appName) ? "" : appName;
    }
}
