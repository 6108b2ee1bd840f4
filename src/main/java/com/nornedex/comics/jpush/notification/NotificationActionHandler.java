/*
 * Reads the "action" and "data" pair from a JPush notification's EXTRA JSON and reacts to it in
 * two stages. handleBundle, for a received notification, only records analytics, and for
 * home_browse also reports an install tag. handleOpen, for a tapped notification, opens the
 * matching screen and records a click. Both stages run parseExtras first, which fills the shared
 * action and data fields that the dispatch methods read.
 */
package com.nornedex.comics.jpush.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.jpush.JpushUtil;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.Logger2;
import com.nornedex.comics.utils.statistics.Analytics;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActionHandler {

	/**
	 * Kept between calls: parseExtras only assigns keys that are present, so a reused handler
	 * keeps an older action when the new EXTRA lacks one.
	 */
	public String action;
	public String data;

    public void handleBundle(Bundle bundle) {
        parseExtras(bundle);
        dispatchAction();
    }

    private void parseExtras(Bundle bundle) {
        try {
            // A malformed EXTRA string throws JSONException, which is caught below and leaves
            // action and data unchanged.
            JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
            Iterator<String> it = jsonObject.keys();

            while (it.hasNext()) {
                String key = it.next();
                if ("action".equals(key)) {
                    action = jsonObject.optString(key);
                }
                if ("data".equals(key)) {
                    // optString returns a nested JSON object as its JSON text, which Gson parses
                    // later.
                    data = jsonObject.optString(key);
                }
            }
        } catch (JSONException e) {
        }
    }

    private void dispatchAction() {
        // Receive stage, analytics only. "active_browse" and unknown actions do nothing here.
        if ("comics_browse".equals(action)) {

            try {
                Comic comic = new Gson().fromJson(data, Comic.class);
                // Gson returns null for null or empty data, so comic.title throws; the catch logs
                // the error and the flow continues.
                trackAlert(comic.title, "push");
            } catch (Exception e) {
                Logger2.error("JpushNotifyPoJo", "onReceive exce = " + e.toString());
            }

        } else if ("home_browse".equals(action)) {
            try {
                HomeActivePayload pushActive = new Gson().fromJson(data, HomeActivePayload.class);
                trackAlert(pushActive.title, "new_user");
            } catch (Exception e) {
                Logger2.error("JpushNotifyPoJo", "onReceive exce = " + e.toString());
            }
            // Sits outside the try, so it runs even when the payload failed to parse.
            new JpushUtil().reportInstallTag();
        }
    }

    private void trackAlert(String title, String source) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // "content" carries the payload title, and "source" separates pushed content ("push") from
        // new-user prompts ("new_user").
        map.put("content", title);

        map.put("source", source);

        Analytics.onEvent("Trace_Alert_MLY", map);
    }

    public void handleOpen(Context context, Bundle bundle) {
        parseExtras(bundle);
        dispatchAction(context);
    }

    private void trackClick(String source) {
        Analytics.onEvent("Trace_Alert_Click_HX", "source", source);
    }

    private void dispatchAction(Context context) {
        // One try covers every branch, so a parse or launch failure is logged and no click event
        // is recorded.
        try {
            if ("comics_browse".equals(action)) {
                // A click is recorded only after the screen has started, so a failure skips the
                // event.
                Comic comic = new Gson().fromJson(data, Comic.class);

                openComic(context, comic);
                trackClick("push");
            } else if ("active_browse".equals(action)) {
                openActive(context);
                trackClick("push");
            } else if ("home_browse".equals(action)) {
                openHome(context);
                trackClick("new_user");
            }
        } catch (Exception e) {
            Logger2.error("JpushNotifyPoJo", "onAction exce = " + e.toString());
        }
    }

    private void openHome(Context context) {
        HomeActivePayload pushActive = new Gson().fromJson(data, HomeActivePayload.class);
        pushActive.browseHome(context);
    }

    private void openActive(Context context) {
        try {
            // Tries Gson first. If no url comes out, it reads "url" and "title" straight from the
            // JSON. A JSONException from that step is dropped, and nothing opens.
            LiveActivePayload pushActive = new Gson().fromJson(data, LiveActivePayload.class);
            if (TextUtils.isEmpty(pushActive.url)) {
                JSONObject json = new JSONObject(data);
                if (pushActive == null) {
                    pushActive = new LiveActivePayload();
                }
                pushActive.url = json.optString("url");
                pushActive.title = json.optString("title");
            }
            pushActive.handleActive(context);
        } catch (JSONException e) {
        }
    }

    public void openComic(Context context, Comic comic) {
        // The source event is logged before the launch. The "from" extra tells the comic screen
        // the request came from a custom notification.
        Analytics.onEvent("Trace_Content_Source_Click_HX", "source", "custom_notify");
        Intent intent = new Intent(context, BrowseCatagolueActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("comic", comic);
        intent.putExtra("from", "custom_notify");
        context.startActivity(intent);
    }
}
