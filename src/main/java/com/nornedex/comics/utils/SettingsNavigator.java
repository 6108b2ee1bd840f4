/*
 * Builds intents for the system's per-app settings screens and starts them from the given
 * activity; both screens are addressed by this app's package name.
 */
package com.nornedex.comics.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system settings pages where the user grants what the app asks for.
 */
public class SettingsNavigator {

    /** The app's notification settings; before Android 8 its details page, where they live. */
    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // The app notification settings action exists only from API 26, so older releases get the
        // details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = appDetails(activity);
        }
        // startActivity throws ActivityNotFoundException where no activity handles the intent;
        // nothing here catches it.
        activity.startActivity(intent);
    }

    /** The app's details page, where its permissions are granted. */
    public static void openPermissionSettings(Activity activity) {
        activity.startActivity(appDetails(activity));
    }

    private static Intent appDetails(Activity activity) {
        // The package: URI built from the package name tells the details page which app to show.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
    }
}
