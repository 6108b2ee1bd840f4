/*
 * Receives JPush broadcasts and routes them by action: custom messages are parsed and shown as a
 * comic, notification arrival and open events go to NotificationActionHandler, and rich-push
 * callbacks, connection changes and unknown actions are only logged. Every broadcast first logs
 * the registration ID and a dump of its extras. Any exception inside onReceive is caught and
 * dropped, so a failure silently ends handling of that one broadcast.
 */
package com.nornedex.comics.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.nornedex.comics.jpush.notification.JpushMessageReader;
import com.nornedex.comics.jpush.notification.NotificationActionHandler;
import com.nornedex.comics.jpush.notification.NotificationSender;
import com.nornedex.comics.utils.Logger2;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushCustomMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String id = JPushInterface.getRegistrationID(context);
            Logger2.info("JpushCustomMessageReceiver", "registerId = " + id);

            Bundle bundle = intent.getExtras();
            // formatExtras walks bundle.keySet(), so a broadcast with no extras throws here and
            // the empty catch ends it before any branch runs.
            Logger2.info("JpushCustomMessageReceiver", "[JpushCustomMessageReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Logger2.info("JpushCustomMessageReceiver", "[JpushCustomMessageReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                // Only custom messages reach handleMessage; plain notifications take the
                // NOTIFICATION_RECEIVED branch instead.
                handleMessage(context, bundle);
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Logger2.info("JpushCustomMessageReceiver", "[JpushCustomMessageReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Logger2.info("JpushCustomMessageReceiver", "[JpushCustomMessageReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Logger2.info("JpushCustomMessageReceiver", "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                new NotificationActionHandler().handleBundle(bundle);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Logger2.info("JpushCustomMessageReceiver", "[MyReceiver] 用户点击打开了通知");
                // The open is reported to JPush by message id before the handler acts, so the
                // report is still sent if the handler later throws.
                JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
                new NotificationActionHandler().handleOpen(context, bundle);
            } else {
                Logger2.info("JpushCustomMessageReceiver", "[JpushCustomMessageReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }
    }

    // 打印所有的 intent extra 数据
    private String formatExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Notification id and connection flag are stored as int and boolean, so they need typed
        // getters; every other key is read with getString.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // A missing or empty extra JSON string adds nothing for this key but still lets
                // the loop go on to the remaining keys.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Logger2.warn("JpushCustomMessageReceiver", "This message has no Extra data");
                    continue;
                }
                try {
                    // Each top-level JSON field gets its own line; for example {"a":1,"b":"x"}
                    // adds two lines ending "[a - 1]" and "[b - x]", since optString turns the
                    // number into text.
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        String value = json.optString(myKey);
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + value + "]");
                    }
                } catch (JSONException e) {
                    Logger2.error("JpushCustomMessageReceiver", "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * parse runs before reader.message.message is read and passed to showComic; any exception from
     * these calls goes up to onReceive's catch.
     */
    private void handleMessage(Context context, Bundle bundle) {
        JpushMessageReader reader = new JpushMessageReader();
        reader.parse(bundle);
        new NotificationSender().showComic(context, reader.message.message);
    }
}
