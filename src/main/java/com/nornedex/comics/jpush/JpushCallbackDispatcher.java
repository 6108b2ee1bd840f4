/*
 * Adds push tags to this device through JPushInterface, with the application as context, and logs
 * the results that come back for tag, alias and mobile-number operations. register and
 * dispatchNewVersion both go through dispatchTag. One shared instance lives in a static field.
 */
package com.nornedex.comics.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.utils.Logger2;

import java.util.Collections;

/**
 * 极光Push标签操作与回调分发: each tag (a subscribed comic, the install date, the app version) is
 * added to this device, so that pushes sent to that tag reach it; the sequence comes back with the
 * result in the handle callbacks.
 */
public class JpushCallbackDispatcher {

    private static final String TAG = "JpushCallbackDispatcher";
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final JpushCallbackDispatcher instance = new JpushCallbackDispatcher();

    public static JpushCallbackDispatcher getInstance() {
        return instance;
    }

    /** A subscribed comic: its update notices are pushed to the comic's id as tag. */
    public void register(String comicId, int sequence) {
        dispatchTag(comicId, sequence);
    }

    public void dispatchNewVersion(String version) {
        // Every version tag is sent with sequence 0.
        dispatchTag(version, 0);
    }

    public void dispatchTag(String tag, int sequence) {
        Logger2.info(TAG, "addTags " + tag + ", sequence = " + sequence);
        // Each call sends a one-element set holding only this tag.
        JPushInterface.addTags(ComicsApplication.getInstance(), sequence, Collections.singleton(tag));
    }

    public void handleTagOperatorResult(Context context, JPushMessage message) {
        log("tag", message);
    }

    public void handleCheckTagOperatorResult(Context context, JPushMessage message) {
        log("check tag", message);
    }

    public void handleAliasOperatorResult(Context context, JPushMessage message) {
        log("alias", message);
    }

    public void handleMobileNumberOperatorResult(Context context, JPushMessage message) {
        log("mobile number", message);
    }

    private void log(String operation, JPushMessage message) {
        // An error code of 0 counts as success and is logged as info; any other code is logged as
        // an error together with the whole message.
        if (message.getErrorCode() == 0) {
            Logger2.info(TAG, operation + " done: " + message);
        } else {
            Logger2.error(TAG, operation + " failed: " + message);
        }
    }
}
