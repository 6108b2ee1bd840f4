/*
 * Reads the version name and version code of the app's own package from the PackageManager,
 * falling back to an empty name or code 0 when the lookup fails.
 */
package com.nornedex.comics.mine.feedback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersionUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        // Stays null when the package is not found, and both getters turn that into their fallback
        // values.
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info != null ? info.versionCode : 0;
    }
}
