/*
 * Gathers device and app identity once into a lazily created singleton: app version, model, OS
 * release, IMSI, IMEI, MAC, screen size, Android ID, serial number, display density and network
 * status. Field initializers run first, so model and release already exist when the constructor
 * builds the IMEI fallback. getImsiAndImeiAndUniquelyCode fetches the MAC before it decides that
 * fallback. toString serializes the instance fields to JSON with Gson, which leaves out the static
 * TAG and sMe.
 */
package com.nornedex.comics.utils.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.NetworkUtils;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MobileInformation {
    public static final String TAG = MobileInformation.class.getName();

    /**
     * Created on the first getInstance call; the values are read then and not refreshed
     * afterwards.
     */
    private static MobileInformation sMe = null;

    String ver = "";
    String model = Build.MODEL;
    /**
     * Spaces are removed, so a release of "4.4 W" is stored as "4.4W".
     */
    String release = setReplace(Build.VERSION.RELEASE);
    String mfr = Build.MANUFACTURER;
    String androidID;

    /**
     * Default code for a missing IMSI; getImsiAndImeiAndUniquelyCode swaps in none1101 or none1102
     * when reading it throws.
     */
    String imsi = "none1103";
    String imei = "";
    String mac = "";
    String dpi = "";
    String apilevel = String.valueOf(Build.VERSION.SDK_INT);
    /**
     * Read while the singleton is built, so ComicsApplication must already exist at that point.
     */
    String child = ComicsApplication.getInstance().getResources().getString(
            R.string.t_market_theme_manager_child);
    int versionCode = 0;
    String serialno = "";
    float density = 0;
    int conn = 0;

    private MobileInformation() {
        getVersionNameAndCode();
        getImsiAndImeiAndUniquelyCode();
        getDpi();
        getAndroidId();
        serialno = getSerialNumber();
        density = DisplayUtils.getDensity();
        conn = NetworkUtils.getNetworkStatus(ComicsApplication.getInstance()).getValue();
    }

    public static MobileInformation getInstance() {
        // Builds the instance on first use; later calls return the same object.
        if (sMe == null) {
            sMe = new MobileInformation();
        }
        return sMe;
    }

    private void getVersionNameAndCode() {
        PackageManager pm = ComicsApplication.getInstance().getPackageManager();
        try {
            PackageInfo pinfo =
                    pm.getPackageInfo(ComicsApplication.getInstance().getPackageName(),
                            0);
            ver = pinfo.versionName;
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public String getImei() {
        TelephonyManager telephonyManager = (TelephonyManager) ComicsApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // On any failure the stored IMEI is kept; only if none exists does it become a random
            // "rrand" value. The random number and p are
            // concatenated as strings, not added: with p = 10^14, a draw of 42 gives
            // "rrand42100000000000000".
            String deviceId = telephonyManager.getDeviceId();
            // An empty device ID leaves the previously stored imei in place.
            if (!TextUtils.isEmpty(deviceId)) {
                imei = deviceId;
            }
        } catch (Exception e) {
            if (TextUtils.isEmpty(imei)) {
                int p = (int) Math.pow(10, 14);
                imei = "rrand" + new Random().nextInt(p) + p;
            }
        }
        return imei;
    }

    private void getImsiAndImeiAndUniquelyCode() {
        TelephonyManager telephonyManager = (TelephonyManager) ComicsApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The MAC is read first because it feeds the IMEI fallback below.
        mac = getMobileMac(ComicsApplication.getInstance());
        try {
            imsi = telephonyManager.getSubscriberId();
            if (imsi == null || imsi.equals("")) {
                imsi = "none1103";
            }
        } catch (SecurityException e) {
            imsi = "none1101";
        } catch (Exception e) {
            imsi = "none1102";
        }
        try {
            // Any exception leaves imei at its earlier value, which is empty unless it was set
            // before.
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(imei)) {
            if (!TextUtils.isEmpty(mac)) {
                // Example: mac "AA:BB:CC:DD:EE:FF", model "X1" and release "9" give
                // "rmacAA:BB:CC:DD:EE:FFX19".
                imei = "rmac" + mac + model + release;
            } else {
                imei = "imei" + 1;
                if (imei.length() <= 2) {
                    int p = (int) Math.pow(10, 14);
                    imei = "rrand" + (new Random()).nextInt(p) + p;
                }
            }
        }
    }

    private void getDpi() {
        // Width is the shorter side and height the longer, so a 1920 by 1080 landscape screen
        // gives "1080X1920" in either orientation.
        int sw = getDeviceWidth(ComicsApplication.getInstance());
        int sh = getDeviceHeight(ComicsApplication.getInstance());
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(sw));
        sb.append("X");
        sb.append(String.valueOf(sh));
        dpi = sb.toString();
    }

    private void getAndroidId() {
        androidID = Settings.Secure.getString(ComicsApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    private String setReplace(String s) {
        s = s.replace(" ", "");
        return s;
    }

    public static int getDeviceWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.widthPixels > dm.heightPixels) {
            return dm.heightPixels;
        } else {
            return dm.widthPixels;
        }
    }

    public static int getDeviceHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.widthPixels > dm.heightPixels) {
            return dm.widthPixels;
        } else {
            return dm.heightPixels;
        }
    }

    public static String getMobileMac(Context context) {
        String mac = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            // The Wi-Fi manager is queried only when ACCESS_WIFI_STATE is granted; any exception
            // leaves mac empty.
            int permissionCheck = packageManager.checkPermission(
                    "android.permission.ACCESS_WIFI_STATE",
                    context.getPackageName());
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wifiManager.getConnectionInfo();
                mac = wi.getMacAddress();
            }
        } catch (Exception e) {
        }
        // 02:00:00:00:00:00 is the placeholder Android returns when the real address is withheld.
        // It is treated like no address, and the wlan0 interface is read instead.
        if (TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac)) {
            mac = getMacAddr();
        }
        return mac;
    }

    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is used; if none exists the loop ends and a
                // random MAC is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 without a hardware address yields an empty string, not a random one.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X prints a negative byte as its unsigned value, so bytes 0x1A and -1 give
                    // "1A:FF:" before the trailing colon is removed.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Reached when no wlan0 interface exists or the enumeration throws.
        return generateRandomMac();
    }

    private static String generateRandomMac() {
        StringBuilder macStr = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            Random rand = new Random();
            // Each of the six octets is drawn from 0 to 255 and written in hex; the whole string
            // is uppercased at the end.
            macStr.append(Integer.toHexString(rand.nextInt(256)));
            if (i != 5) {
                macStr.append(":");
            }
        }
        return macStr.toString().toUpperCase();
    }

    public static String getSerialNumber() {
        String serial = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class[]{String.class});
            // The hidden SystemProperties.get method is static, so the receiver passed to invoke
            // is ignored. Any reflection failure returns an empty string.
            serial = (String) method.invoke(clazz, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

}
