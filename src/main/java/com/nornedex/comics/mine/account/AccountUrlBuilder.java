/*
 * Builds the account page URL from a parameter map chosen by login state. Logged-in users supply
 * their stored id, gender and nickname and the device IMEI; guests supply a userId of 0 and blank
 * fields. The same map is passed to SignUtils.signParams, and the result is appended as the sign
 * parameter after the seven query values.
 */
package com.nornedex.comics.mine.account;

import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.utils.SignUtils;
import com.nornedex.comics.utils.system.MobileInformation;
import com.jalmelio.account.PlatformLoginFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class AccountUrlBuilder {

    public static String buildAccountUrl() {
        Map<String,String> params;
        if(PlatformLoginFactory.getAccountService().isLoggedIn())
            params = getLoggedInParams();
        else
            params = getGuestParams();

        // If encoding throws, the partly built string is dropped and this initial value is
        // returned.
        String url = "";
        try {
            // Only nickName is URL-encoded; the other values are appended exactly as stored.
            url = ComicsUrls.getServerUrl() + "?appKey=" + params.get("appKey")
                    + "&userId=" + params.get("userId")
                    + "&sex=" + params.get("sex")
                    + "&time=" +params.get("time")
                    + "&imei=" + params.get("imei")
                    + "&nickName=" + URLEncoder.encode(params.get("nickName"), "utf-8")
                    + "&idfa=" + params.get("idfa")
                    + "&sign=" + SignUtils.signParams(params);

        } catch (UnsupportedEncodingException e) {
        }
        return url;
    }

    public static Map<String, String> getLoggedInParams() {
        // TreeMap keeps the keys in sorted order, so any pass over this map during signing sees
        // them in a fixed order.
        Map<String, String> params = new TreeMap<>();
        params.put("appKey", ComicsUrls.getKeyOne());
        params.put("userId", "" + UserManager.getInstance().getUser().userId);
        params.put("sex", "" + UserManager.getInstance().getUser().gender);
        // Integer division gives whole seconds; for example, 12345 ms becomes 12.
        params.put("time", "" + System.currentTimeMillis() / 1000);
        params.put("imei", MobileInformation.getInstance().getImei());
        params.put("idfa", "");
        params.put("nickName", UserManager.getInstance().getUser().nickname);
        return params;
    }

    public static Map<String, String> getGuestParams() {
        Map<String, String> params = new TreeMap<>();
        params.put("appKey", ComicsUrls.getKeyOne());
        // Guests always sign with a userId of 0 and empty sex, imei, idfa and nickName.
        params.put("userId", "0" );
        params.put("sex", "");
        params.put("time", "" + System.currentTimeMillis() / 1000);
        params.put("imei", "");
        params.put("idfa", "");
        params.put("nickName", "");
        return params;
    }
}
