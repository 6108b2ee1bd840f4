package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, 4.x), which is not served: registers the app's
 * key with the SDK.
 */
public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo authInfo) {
        WbSdk.authInfo = authInfo;
    }
}
