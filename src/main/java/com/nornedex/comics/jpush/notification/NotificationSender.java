/*
 * Parses a Comic from JSON with Gson and hands it to JpushNotifier to post a notification. Both
 * the raw JSON and the parsed object are logged.
 */
package com.nornedex.comics.jpush.notification;

import android.content.Context;

import com.google.gson.Gson;
import com.nornedex.comics.jpush.JpushNotifier;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.Logger2;

public class NotificationSender {

    public final String tag = "JPushComicsMessage";

    public void showComic(Context context, String comicsJson) {
        Logger2.debug(tag, "showNotification() comicsJson = " + comicsJson);
        // Malformed JSON makes Gson throw, and nothing here catches it.
        Comic upgradComics = new Gson().fromJson(comicsJson, Comic.class);
        Logger2.debug(tag, "showNotification() upgradComics = " + upgradComics);

        new JpushNotifier().showNotification(context, upgradComics);
    }

}
