/*
 * Builds status-bar notifications for a download from its FileEntity. showNotify picks either a
 * brief ticker or a progress notification according to entity.notificationType. The progress
 * notification shows sizes in MB, chooses title, text and tap action by file state, and sends taps
 * to IntentActivity with a "tag" naming the state and the entity under "data". The icon id and
 * large bitmap are cached in fields after first use, so an instance keeps the first entity's icon
 * unless an iconUrl download replaces the bitmap. entity.notification_id serves as both the
 * notification id and the PendingIntent request code, so successive updates for one download
 * replace each other.
 */
package com.jalmelio.downloader.control;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;

import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.IntentActivity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.FileState;
import com.jalmelio.downloader.util.LogUtils;
import com.jalmelio.downloader.util.OkhttpUtils;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class NotificationManager {

    /**
     * Passed to setWhen, so every progress notification carries timestamp 0.
     */
    final long NOTIFICTION_WHEN_FLAG = 0;

    private int mIconId;
    private Context mContext;
    private Bitmap iconBitmap;

    public NotificationManager(Context context) {
        this.mContext = context;
    }

    /**
     * 显示通知
     * 
     * @param entity down的实体
     * @param tag 追加在notification_title后的提示文字
     */
    public void showNotify(FileEntity entity, String tag) {
        initData(entity);

        // Only TICKER and PROGRESS are handled, and any other type shows nothing.
        switch (entity.notificationType) {
        case TICKER:// 顶部提示
            showTicker(entity.notification_title + tag, entity);
            break;
        case PROGRESS:// 通知栏进度
            showNotification(entity);
            break;
        }

    }

    public void showTicker(String title, FileEntity entity) {
        try {
            // When reached through showNotify, initData has already set mIconId, so this default
            // only applies when showTicker is called directly on a fresh instance.
            if (mIconId == 0) {
                mIconId = android.R.drawable.stat_sys_download;
            }
            android.app.NotificationManager notificationManager = (android.app.NotificationManager)mContext
                    .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new NotificationCompat.Builder(mContext).setTicker(title).setSmallIcon(mIconId)
                    .build();

            // Posting and at once cancelling under the same id leaves no entry in the notification
            // shade.
            notificationManager.notify((int)entity.notification_id, notification);
            notificationManager.cancel((int)entity.notification_id);
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载icon的bitmap 跟icon图的drawable id
     * 
     * @param entity
     */
    private void initData(FileEntity entity) {
        // Both the bitmap and the icon id are set only once per instance, so a later entity with
        // another icon id keeps the first one's icons.
        if (iconBitmap == null) {
            if (entity.notification_icon_id != 0) {
                iconBitmap = BitmapFactory.decodeResource(mContext.getResources(), entity.notification_icon_id);
            } else {
                iconBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        android.R.drawable.stat_sys_download);
            }
        }
        if (mIconId == 0) {
            if (entity.notification_icon_id != 0) {
                mIconId = entity.notification_icon_id;
            } else {
                mIconId = android.R.drawable.stat_sys_download_done;
            }
        }

    }

    /**
     * 显示通知栏进度
     */
    public void showNotification(FileEntity entity) {
        try {
            initData(entity);

            android.app.NotificationManager notificationManager = (android.app.NotificationManager)mContext
                    .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setSmallIcon(mIconId);

            File file = new File(entity.targetFolder, entity.name + "." + entity.extension);
            // US symbols force "." as the decimal separator, so the Float.parseFloat calls below
            // do not fail under locales that use a comma.
            DecimalFormat decimalFormat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));// 构造方法的字符格式这里如果小数不足2位,会以0补足.
            // Bytes are converted to MB and rounded to two places. For example, 5,242,880 bytes
            // gives 5.00, parsed to 5.0, and 12,000,000 bytes gives 11.44.
            float downsize = Float.parseFloat(decimalFormat.format((entity.downloadSize / 1024f) / 1024f));
            float totalsize = Float.parseFloat(decimalFormat.format((entity.totalSize / 1024f) / 1024f));
            String downString = downsize + "";
            String totalString = totalsize + "";
            if (downsize < 1 && !String.valueOf(downsize).contains("0.")) {
                downString = "0." + downsize;
            }
            if (totalsize < 1 && !String.valueOf(totalsize).contains("0.")) {
                totalString = "0." + totalsize;
            }
            String contentTitle = "总大小:" + totalString + "MB";

            String contentText = "已完成:" + downString + "MB,";
            // Raw byte counts are kept for the percentage, since the MB values are rounded.
            long notifiSize = entity.totalSize;
            long fileSize = entity.downloadSize;

            Intent notificationIntent = new Intent();

            // 判断是否有获取到图片的网络路径，如果获取到了，则去下载图片
            if (entity.iconUrl != null) {
                // The icon is fetched synchronously on the calling thread on every call that has
                // an iconUrl. Whatever decodeStream returns replaces the cached bitmap, while a
                // failed request leaves the previous bitmap.
                OkHttpClient client = new OkHttpClient();
                Response response0 = null;
                try {
                    response0 = client.newCall(OkhttpUtils.getRequest(entity.iconUrl,
                            entity.reportMethod, null)).execute();
                    InputStream inputStream = response0.body().byteStream();
                    iconBitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.getStackTrace();
                } finally {
                    if (response0 != null) {
                        response0.close();
                    }
                }
            }

            // Completion means state SUCCESS, or equal byte counts together with an existing file.
            if (FileState.STATE_SUCCESS.equals(entity.fileState)
                    || (entity.downloadSize == entity.totalSize && file.exists())) {
                contentText = "点击安装";
                LogUtils.e("点击安装");
                contentTitle = entity.notification_title + " 下载完成";
                builder.setAutoCancel(true);// 点击后自动取消通知
                notificationIntent.setClass(mContext, IntentActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bunde = new Bundle();
                bunde.putString("tag", "download_complete");
                bunde.putParcelable("data", entity);
                notificationIntent.putExtras(bunde);
            } else if (FileState.STATE_FAIL.equals(entity.fileState)) {
                contentText = "点击重新下载";
                contentTitle = entity.notification_title + " 下载失败";

                // Plugin downloads show the failure title with no text.
                if (entity.downType == DownType.PLUGIN) {
                    contentText = null;
                }else{
                	contentText = "点击重新下载";
                }

                notificationIntent.setClass(mContext, IntentActivity.class);

                Bundle bunde = new Bundle();
                bunde.putString("tag", "download_fail");
                bunde.putParcelable("data", entity);
                notificationIntent.putExtras(bunde);
            } else if (FileState.STATE_PAUSE.equals(entity.fileState)) {// 当暂停时
                // 当不是插件标志为暂停时即显示
                if (entity.downType != DownType.PLUGIN) {
                    LogUtils.e("通知栏提示暂停");
                    // Only non-plugin pauses get a title, text and tap action. Plugin pauses show
                    // neither title nor text.
                    contentTitle = "下载暂停: " + entity.notification_title;
                    contentText = "点击继续下载";

                    notificationIntent.setClass(mContext, IntentActivity.class);
                    Bundle bunde = new Bundle();
                    bunde.putString("tag", "download_pause");
                    bunde.putParcelable("data", entity);
                    notificationIntent.putExtras(bunde);
                } else {
                    contentText = null;
                    contentTitle = null;
                }
            } else {// 下载中
                // Both sizes go into the text, for example "已完成:1.5MB,总大小:11.44MB", and the title
                // switches to the downloading label.
                contentText = contentText + contentTitle;// 已完成:11.45MB,总大小:11.43MB
                contentTitle = "正在下载: " + entity.notification_title;

                builder.setAutoCancel(false);// 点击后不自动取消通知
                notificationIntent.setClass(mContext, IntentActivity.class);
                Bundle bunde = new Bundle();
                bunde.putString("tag", "download_progress");
                bunde.putParcelable("data", entity);
                notificationIntent.putExtras(bunde);

            }
            // FLAG_UPDATE_CURRENT with the notification id as request code replaces the extras of
            // an earlier pending intent for the same download.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int)entity.notification_id,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // 总大小未知时进度显示为0
            int progress = notifiSize > 0 ? (int)((100 * fileSize) / notifiSize) : 0;
            // Progress is 100 × downloaded ÷ total, computed in long before the int cast. For
            // example, 3,000,000 of 12,000,000 bytes gives 25, and an unknown total of 0 gives 0.
            Notification notification = builder.setContentTitle(contentTitle).setContentText(contentText)
                    .setProgress(100, progress, false).setWhen(NOTIFICTION_WHEN_FLAG)
                    .setLargeIcon(iconBitmap).setContentIntent(contentIntent).build();
            notificationManager.notify((int)entity.notification_id, notification);
        } catch (Error e) {
            LogUtils.e("e->" + e.toString());
            e.printStackTrace();
        }
    }

}
