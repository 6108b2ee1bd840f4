/*
 * Announces a download task's state as a broadcast that carries a message and the entity itself.
 */
package com.jalmelio.downloader.util;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.downloader.FileEntity;

/**
 * 广播类型(AD_BROADCAST)的任务不走回调,状态变化通过应用内广播发出
 */
public class BroadcastUtil {

    public static void sendFileBroadcast(Context context, String msg, FileEntity entity) {
        Intent intent = new Intent();
        intent.setAction("com.jalmelio.http.download.task.state");
        intent.putExtra("msg", msg);
        intent.putExtra("itemdata", entity);
        // setPackage limits delivery to receivers inside this app's own package, so other apps do
        // not get the state.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
