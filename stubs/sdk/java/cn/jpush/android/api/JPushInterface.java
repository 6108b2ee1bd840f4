package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android, served by no registry), with the
 * members that the app calls. Registration and tags are kept on the device, in the stand-in's own
 * preferences; what JPush's servers push arrives through {@link JPushDelivery}.
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String TAG = "JPushInterface";

    /** Registers this device once (the id is kept) and tells the app's receivers its id. */
    public static void init(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = prefs(app);
        if (prefs.getString("registration_id", null) == null) {
            // The id is made on the device from a random UUID, as its first 18 hex characters, and
            // it never changes once stored. The JPush SDK gets the registration id from its
            // servers instead.
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs.edit().putString("registration_id", id).commit();
            app.sendBroadcast(intentFor(app, ACTION_REGISTRATION_ID).putExtra(EXTRA_REGISTRATION_ID, id));
        }
    }

    /** The id that {@link #init} registered, or "" before it. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    /** JPush's statistics server can't be had: the open is only logged. */
    public static void reportNotificationOpened(Context context, String msgId) {
        Log.i(TAG, "notification opened: " + msgId);
    }

    /**
     * Adds tags to this device; the result reaches the app's JPushMessageReceiver with the
     * sequence given here, as the SDK sends it.
     */
    public static void addTags(Context context, int sequence, Set<String> tags) {
        Context app = context.getApplicationContext();
        Set<String> all = new HashSet<>(prefs(app).getStringSet("tags", new HashSet<String>()));
        all.addAll(tags);
        prefs(app).edit().putStringSet("tags", all).commit();
        app.sendBroadcast(intentFor(app, JPushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra("cn.jpush.android.OPERATION", "tag")
                .putExtra("cn.jpush.android.RESULT", new JPushMessage(sequence, new HashSet<>(tags), 0)));
    }

    /** A broadcast as the SDK sends it: to the app's own package, with the package as category. */
    static Intent intentFor(Context context, String action) {
        return new Intent(action).addCategory(context.getPackageName()).setPackage(context.getPackageName());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
    }
}
