/*
 * Gson payload for the "home_browse" push action. It carries a title used in analytics and opens
 * HomeActivity.
 */
package com.nornedex.comics.jpush.notification;

import android.content.Context;
import android.content.Intent;

import com.nornedex.comics.home.HomeActivity;

import java.io.Serializable;

public class HomeActivePayload implements Serializable{

    public String title;
    public void browseHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // NEW_TASK allows starting from a non-Activity context. CLEAR_TOP finishes any screens
        // above an existing HomeActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
