/*
 * Gson payload for the "active_browse" push action. It starts LiveActivity with url and title
 * passed as the "live_url" and "live_title" extras.
 */
package com.nornedex.comics.jpush.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nornedex.comics.jpush.actives.LiveActivity;

import java.io.Serializable;

public class LiveActivePayload implements Serializable{
    public String url;
    public String title;

    public void handleActive(Context context) {
        // Nothing is started when url is null or empty.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, LiveActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("live_url", url);
            intent.putExtra("live_title", title);
            context.startActivity(intent);
        }
    }
}
