/*
 * Keeps the login token in a private SharedPreferences file, reached through the Context set by
 * AppConfig.init, so the token outlives the process.
 */
package com.jalmelio.account;

import android.content.Context;

import com.jalmelio.AppConfig;

/**
 * 登录Token的保存
 */
public class TokenStore {

    private static final String PREFS = "jalmelio_account";

    private static final String KEY_TOKEN = "token";

    /**
     * 保存Token, null 为清除
     */
    public static void saveToken(String token) {
        // apply writes in the background; a null value removes the key, so getToken then returns
        // null.
        AppConfig.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getToken() {
        return AppConfig.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_TOKEN, null);
    }
}
