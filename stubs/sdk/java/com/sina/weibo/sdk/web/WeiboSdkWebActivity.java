package com.sina.weibo.sdk.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk, 4.x), which is not served: stands for Weibo's
 * authorisation page. It authorises at once and returns the Weibo user's access_token (one
 * fixed stand-in Weibo user).
 */
public class WeiboSdkWebActivity extends Activity {

    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    /** The stand-in Weibo user. */
    private static final String UID = "stand-in-weibo-user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, "wb-" + UID));
        finish();
    }
}
