/*
 * Keeps crash context in the private preferences file "comics.error.preferences": the name of the
 * last resumed activity, written by ActivityTimer on each resume and read by CrashHandler, plus a
 * first-launch time. Writes use commit, so each one finishes before its method returns.
 */
package com.nornedex.comics.utils.crash;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.nornedex.comics.ComicsApplication;

public class LastActivityStore {

    public static void saveLastActivity(Activity activity) {
        SharedPreferences sp = ComicsApplication.getInstance().getSharedPreferences("comics.error.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // getLocalClassName drops the app package prefix, e.g. "ui.MainActivity" for an activity
        // under com.nornedex.comics.ui.
        editor.putString("last_activity", activity.getLocalClassName());
        editor.commit();
    }

    public static String getLastActivity() {
        SharedPreferences sp = ComicsApplication.getInstance().getSharedPreferences("comics.error.preferences", Context.MODE_PRIVATE);
        // "" until an activity has been resumed.
        return sp.getString("last_activity", "");
    }

    public static void saveFirstLaunchTime(Context context) {
        SharedPreferences sp = ComicsApplication.getInstance().getSharedPreferences("comics.error.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Overwritten on every call; the Context argument is not used.
        editor.putLong("first_into_comics", System.currentTimeMillis());
        editor.commit();
    }

    public static long getFirstLaunchTime(Context context) {
        SharedPreferences sp = ComicsApplication.getInstance().getSharedPreferences("comics.error.preferences", Context.MODE_PRIVATE);
        // 0 means the time was never saved.
        return sp.getLong("first_into_comics", 0);
    }
}
