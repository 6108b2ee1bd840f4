/*
 * Reports facts about the device: brand and manufacturer checks, a ROM version string read from
 * system properties, a telephony device id padded to 32 characters with a random fallback, and the
 * first non-loopback IPv4 address. getSystemRomVersion looks up the hidden SystemProperties.get
 * method once by reflection, then passes it to getSystemProperty for each key it needs, choosing
 * keys by running the brand checks in a fixed order. The getters catch their own exceptions and
 * return an empty string instead of throwing.
 */
package com.nornedex.comics.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

/**
 * device
 */
public class DeviceUtils {

    public static boolean isMeizu() {
        // Build.BRAND is lowercased and matched as a substring, so any brand containing "meizu"
        // counts.
        return Build.BRAND.toLowerCase().contains("meizu");
    }

    public static boolean isHuawei() {
        // Any brand containing "huawei" matches, but "honor" must be the whole brand after
        // lowercasing.
        return Build.BRAND.toLowerCase().contains("huawei")
                || Build.BRAND.toLowerCase().equals("honor");
    }

    private static boolean isOppo() {
        return Build.BRAND.toLowerCase().contains("oppo");
    }

    private static boolean isVivo() {
        return Build.BRAND.toLowerCase().contains("vivo");
    }

    public static boolean isNubia() {
        // Checks the manufacturer rather than the brand, as a whole-word match after lowercasing.
        return "nubia".equals(Build.MANUFACTURER.toLowerCase());
    }

    public static boolean isSmartisan() {
        return "smartisan".equals(Build.MANUFACTURER.toLowerCase());
    }

    public static boolean isLeTV() {
        // Needs either lowercase "letv" or the exact text "LeMobile", and also SDK level 21 or
        // higher; below 21 a matching manufacturer still gives false.
        return (Build.MANUFACTURER.toLowerCase().equals("letv") || "LeMobile"
                .equals(Build.MANUFACTURER)) && Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isGionee() {
        // Case-insensitive, so "GiONEE" and "gionee" both match.
        return "GiONEE".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    private static boolean isXiaomi() {
        // Exact brand match, unlike the substring checks used for Meizu, Oppo and Vivo.
        return "xiaomi".equals(Build.BRAND.toLowerCase());
    }

    public static String getSystemRomVersion() {
        String rom = "";
        try {
            // SystemProperties is reached by reflection; if the lookup throws, the catch below
            // returns "".
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Class<?>[] parameterTypes = new Class[1];
            parameterTypes[0] = String.class;
            Method method = cls.getMethod("get", parameterTypes);
            // YunOS is detected by a nonempty ro.yunos.version. The value is computed before the
            // chain but used only when no brand branch above it matched.
            boolean isYunos = !TextUtils.isEmpty(getSystemProperty(method, cls, "ro.yunos.version"));
            // Branch order decides ties: a Huawei brand returns the EMUI property even if a YunOS
            // version is also set.
            if (isHuawei()) {
                rom = getSystemProperty(method, cls, "ro.build.version.emui");
            } else if (isXiaomi()) {
                // The two values are joined with a space, so the space is kept even when one
                // property is empty, e.g. "V12 ".
                rom = getSystemProperty(method, cls, "ro.miui.ui.version.name")
                        + " "
                        + getSystemProperty(method, cls,
                        "ro.build.version.incremental");
            } else if (isVivo()) {
                rom = getSystemProperty(method, cls, "ro.vivo.os.build.display.id");
                // Name plus version is used only when the display id comes back exactly empty.
                if ("".equals(rom)) {
                    rom = getSystemProperty(method, cls, "ro.vivo.os.name")
                            + " "
                            + getSystemProperty(method, cls,
                            "ro.vivo.rom.version");
                }
            } else if (isOppo()) {
                rom = getSystemProperty(method, cls,
                        "ro.build.version.opporom");
            } else if (isMeizu()) {
                rom = getSystemProperty(method, cls, "ro.build.display.id");
            } else if (isLeTV()) {
                rom = getSystemProperty(method, cls, "ro.letv.release.version");
            } else if (isGionee()) {
                rom = getSystemProperty(method, cls, "ro.build.display.id");
            } else if (isYunos) {
                String yunos_ver = getSystemProperty(method, cls,
                        "ro.yunos.version");
                rom = "yunos_" + yunos_ver;
            } else if (isNubia()) {
                rom = getSystemProperty(method, cls, "ro.build.nubia.rom.name")
                        + " "
                        + getSystemProperty(method, cls,
                        "ro.build.nubia.rom.code") + " "
                        + getSystemProperty(method, cls, "ro.build.rom.id");
            } else if (isSmartisan()) {
                rom = getSystemProperty(method, cls, "ro.smartisan.version");
            }
        } catch (Exception e) {
            rom = "";
        }
        // A null read in a single-property branch is turned into "", so the caller always gets a
        // string.
        if (rom == null) {
            rom = "";
        }
        return rom;
    }

    /**
     * Invokes the given method with cls as the receiver, which a static method ignores, and key as
     * its only argument. Any failure prints the stack trace and returns "".
     */
    public static String getSystemProperty(Method method, Class<?> cls,
                                           String key) {
        String val = "";
        try {
            val = (String) method.invoke(cls, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Returns null for a null context. Otherwise the id is left-padded with '0' up to 32
     * characters: a 15-digit id gets 17 zeros, and an id of 32 or more characters is returned
     * unchanged because the loop runs zero times.
     */
    public static String getPaddedDeviceId(Context appContext) {
        if (appContext == null)
            return null;
        String deviceId = getDeviceIdOrRandom(appContext);
        int availableLength = deviceId == null ? 0 : deviceId.length();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 32 - availableLength; i++) {
            builder.append('0');
        }
        if (deviceId != null) {
            builder.append(deviceId);
        }
        return builder.toString();
    }

    public static String getDeviceIdOrRandom(Context context) {
        String deviceId = getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            // Random fallback is 15 digits, from 10^14 to 2*10^14-1, so it never has a leading
            // zero, and needs a long. A new random id is made on every call, so it is not stable.
            long questityScale = (long) Math.pow(10, 14);
            deviceId = "" + (questityScale + (long) (new Random().nextDouble() * questityScale));
        }
        return deviceId;
    }

    /**
     * Returns "" if the service lookup or getDeviceId throws; otherwise it returns whatever
     * getDeviceId gives, which may be null.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }
        return deviceId;
    }

    public static String getLocalIpv4Address() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException E) {
            // Do nothing
        } catch (Exception E) {
        }
        return "";
    }

}
