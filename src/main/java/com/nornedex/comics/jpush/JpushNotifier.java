/*
 * Builds and posts a system notification announcing a comic update, but only when the comic has at
 * least one chapter. Tapping it opens BrowseActivity with the comic and a "notify" source marker,
 * and an analytics event is recorded before the notification is shown.
 */
package com.nornedex.comics.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;

import com.nornedex.comics.R;
import com.nornedex.comics.browser.BrowseActivity;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.Logger2;
import com.nornedex.comics.utils.statistics.Analytics;

import java.util.LinkedHashMap;

/**
 * 显示 Notification 的类
 */
public class JpushNotifier {

    /**
     * Used only as the log tag for the debug output below.
     */
    public final String tag = "JPushNotificationManager";

    public void showNotification(Context context, Comic comics) {
        Logger2.debug(tag, "showNotification comics = " + comics);
        if (comics != null) {
            Logger2.debug(tag, "showNotification comics chapters = "
                    + ((comics.chapters != null && !comics.chapters.isEmpty()) ? comics.chapters.get(0).title : "comics is null"));
            // A null comic, a null chapter list or an empty one skips everything, so no event is
            // logged and no notification appears.
            if (comics.chapters != null && comics.chapters.isEmpty() == false) {
                Intent mainIntent = new Intent(context, BrowseActivity.class);

                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                mainIntent.putExtra("comic", comics);
                mainIntent.putExtra("from", "notify");

                // The comic's resid is the request code, and FLAG_UPDATE_CURRENT means a second
                // update for the same resid reuses this PendingIntent with the new comic's extras.
                PendingIntent pi = PendingIntent.getActivity(context, comics.resid, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                LinkedHashMap<String, String> event = new LinkedHashMap<>();
                event.put("content", comics.title);
                event.put("source", "remind");
                Analytics.onEvent("Trace_Alert_MLY", event);

                // For a comic titled X the title is "【X】更新提醒", and the body text is the title of
                // the first chapter in the list.
                String title = "【" + comics.title + "】" + "更新提醒";
                String txt = comics.chapters.get(0).title;

                //更新通知内容
                Notification n = new NotificationCompat.Builder(context)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notifiaction_icon_large))
                        .setSmallIcon(R.drawable.notifiaction_icon_small)
                        .setContentTitle(title)
                        .setContentText(txt)
                        .setContentIntent(pi)
                        .setAutoCancel(true)
                        .build();

                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // resid is also the notification id, so a newer update for the same comic replaces
                // its earlier notification instead of adding another.
                notificationManager.notify(comics.resid, n);
            }
        }
    }

}
