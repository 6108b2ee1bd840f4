package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ login SDK (com.tencent.tauth), which is not served: stands for QQ's
 * authorisation page. It authorises at once and returns the response that QQ would: the QQ user's
 * access_token and openid (one fixed stand-in QQ user).
 */
public class AuthActivity extends Activity {

    static final String EXTRA_APP_ID = "app_id";
    static final String EXTRA_SCOPE = "scope";
    static final String EXTRA_RESPONSE = "key_response";

    /** The stand-in QQ user. */
    public static final String OPENID = "stand-in-qq-user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject response = new JSONObject()
                    .put("ret", 0)
                    .put("openid", OPENID)
                    .put("access_token", "qq-" + OPENID)
                    .put("expires_in", 7776000);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESPONSE, response.toString()));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
