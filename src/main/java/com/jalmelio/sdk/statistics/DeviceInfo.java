/*
 * Collects the device facts sent with reports; Data and ModelEntity.Base build a new instance per
 * report. Most getters turn a failure or a null into NONE or an empty string, so one missing fact
 * never stops a report.
 */
package com.jalmelio.sdk.statistics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Class: DeviceInfo
 * Note : 设备信息
 */
public class DeviceInfo
{

    public enum NetState
    {
        NONE, WIFI, MOBILE
    }

    /**
     * Read once when the instance is built, so instances must be made after
     * StatisticsConfig.setContext.
     */
    private Context context = StatisticsConfig.getContext();

    public NetState getNetState()
    {
        try
        {
            // Any exception, such as a missing network-state permission, falls through to NONE.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (info != null && info.isConnected())
            {
                // Every connected non-Wi-Fi type, Ethernet included, counts as MOBILE.
                return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.WIFI : NetState.MOBILE;
            }
        }
        catch (Exception ignored)
        {
        }
        return NetState.NONE;
    }

    public String getIPAddress()
    {
        try
        {
            // Returns the first non-loopback IPv4 address in enumeration order, so with Wi-Fi and
            // mobile both up either may win; an IPv6-only device gets an empty string.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                for (InetAddress address : Collections.list(nif.getInetAddresses()))
                {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                    {
                        return address.getHostAddress();
                    }
                }
            }
        }
        catch (Exception ignored)
        {
        }
        return "";
    }

    public String getModel()
    {
        return Build.MODEL;
    }

    public String getImei()
    {
        try
        {
            // Without the phone-state permission or a telephony service this throws, and the catch
            // returns an empty string.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        }
        catch (Exception ignored)
        {
            return "";
        }
    }

    public String getAndroidId()
    {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getDisplay()
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the current orientation, e.g. 1080x1920 in portrait and 1920x1080 after rotating.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 第一次安装启动器偏好设置的值
     */
    public String getInstall()
    {
        // getAll returns the value whatever its stored type, so a boolean true comes back as
        // "true" and a missing key as an empty string.
        Object install = context.getSharedPreferences(StatisticsConfig.getInstallPreferencesPath(),
                Context.MODE_PRIVATE).getAll().get(StatisticsConfig.getInstallPreferencesKey());
        return install == null ? "" : String.valueOf(install);
    }

    public String getManufacturer()
    {
        return Build.MANUFACTURER;
    }

    public String getAndroidSdk()
    {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getLocale()
    {
        return Locale.getDefault().toString();
    }

    public String getRomInfo()
    {
        return StatisticsConfig.getCustomRom();
    }
}
