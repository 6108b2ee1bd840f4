package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ login SDK (com.tencent.tauth), which is not served. login() opens the
 * stand-in's {@link AuthActivity} for a result, as the SDK opens QQ; the caller hands that result
 * to {@link #onActivityResultData}, which gives the listener the response with an access_token.
 */
public class Tencent {

    /** The SDK's request code for login. */
    public static final int REQUEST_LOGIN = 11101;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(new Intent(activity, AuthActivity.class)
                .putExtra(AuthActivity.EXTRA_APP_ID, appId)
                .putExtra(AuthActivity.EXTRA_SCOPE, scope), REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra(AuthActivity.EXTRA_RESPONSE)));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
        return true;
    }
}
