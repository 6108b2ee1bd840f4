/*
 * Gathers the query parameters sent with each update check: SDK, app and OS versions, device model
 * and brand, a per-install ID and a device ID. The constructor fills the map once, so callers read
 * it right after creating the object, as BaseStrategy.request does.
 */
package com.jalmelio.sdk.update.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalmelio.sdk.update.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class MobileInfo {

    private Map<String, String> mParamsMap = new HashMap<>();

    public MobileInfo(Context context) {
        initMobileInfo(context);
    }

    private void initMobileInfo(Context context) {

        try {
            // If any lookup below throws, the exception is printed and the map keeps only the
            // entries put before the failure, so it may be partial or empty.
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                mParamsMap.put("sdk_ver_code", context.getString(R.string.sdk_version_code));
                mParamsMap.put("version_code", String.valueOf(pi.versionCode));
                mParamsMap.put("packagename", pi.packageName);
                mParamsMap.put("sys_ver_code", String.valueOf(android.os.Build.VERSION.SDK_INT));
                mParamsMap.put("model", Build.MODEL);
                mParamsMap.put("manufacture", Build.BRAND);
                // The uuid comes from shared preferences, so it stays the same across calls until
                // the app's data is cleared.
                mParamsMap.put("uuid", getUUID(context));

                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                if (imei == null) {
                    // When no device ID is reported, a random value from 0 to Integer.MAX_VALUE -
                    // 1 is sent instead, so it differs on every construction.
                    imei = "" + new Random().nextInt(Integer.MAX_VALUE);
                }
                mParamsMap.put("imei", imei);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Map<String, String> getParamsMap() {
        // Returns the map itself, not a copy, so changes made by a caller show up in later reads.
        return mParamsMap;
    }

    private String getUUID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("mx_update",
                Context.MODE_PRIVATE);
        // The ID is made only when none is stored: a random UUID with its hyphens removed, giving
        // 32 hex characters. commit stores it before the read below returns it.
        if (TextUtils.isEmpty(sharedPreferences.getString("uuid", ""))) {
            SharedPreferences.Editor mEditor = sharedPreferences.edit();
            mEditor.putString("uuid", UUID.randomUUID().toString().replace("-", ""));
            mEditor.commit();
        }
        return sharedPreferences.getString("uuid", "");
    }
}
