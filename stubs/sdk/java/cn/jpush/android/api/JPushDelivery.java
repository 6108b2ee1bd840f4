package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the JPush stand-in with no counterpart in the SDK's API: it stands for JPush's servers
 * pushing to this device. It hands each push to the app's receivers as the SDK does, a broadcast
 * with the SDK's action and extras: a custom message as MESSAGE_RECEIVED; a notification is shown
 * by the SDK itself, announced as NOTIFICATION_RECEIVED, and opening it broadcasts
 * NOTIFICATION_OPENED.
 */
public final class JPushDelivery {

    private static final AtomicInteger lastId = new AtomicInteger(1000);

    private JPushDelivery() {
    }

    /** A custom message: the SDK shows nothing, the app's receiver gets it. Returns its msg id. */
    public static String deliverMessage(Context context, String title, String message, String extras) {
        Context app = context.getApplicationContext();
        String msgId = String.valueOf(lastId.incrementAndGet());
        app.sendBroadcast(withCommon(app, JPushInterface.intentFor(app, JPushInterface.ACTION_MESSAGE_RECEIVED), msgId, extras)
                .putExtra("cn.jpush.android.TITLE", title)
                .putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra("cn.jpush.android.CONTENT_TYPE", "text"));
        return msgId;
    }

    /** A notification with the given {@code extras} JSON. Returns the id of the notification shown. */
    public static int deliverNotification(Context context, String title, String alert, String extras) {
        Context app = context.getApplicationContext();
        int id = lastId.incrementAndGet();
        String msgId = String.valueOf(id);
        Intent opened = withCommon(app, JPushInterface.intentFor(app, JPushInterface.ACTION_NOTIFICATION_OPENED), msgId, extras)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id)
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title)
                .putExtra("cn.jpush.android.ALERT", alert);
        PendingIntent open = PendingIntent.getBroadcast(app, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("jpush", "JPush", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(app, "jpush");
        } else {
            builder = new Notification.Builder(app);
        }
        int icon = app.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(alert)
                .setContentIntent(open)
                .setAutoCancel(true);
        manager.notify(id, builder.build());

        app.sendBroadcast(new Intent(opened).setAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        return id;
    }

    private static Intent withCommon(Context app, Intent intent, String msgId, String extras) {
        return intent.putExtra(JPushInterface.EXTRA_MSG_ID, msgId)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras)
                .putExtra("cn.jpush.android.APPKEY", appKey(app));
    }

    private static String appKey(Context app) {
        try {
            return app.getPackageManager().getApplicationInfo(app.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).metaData.getString("JPUSH_APPKEY");
        } catch (Exception e) {
            return null;
        }
    }
}
