/*
 * Asks the server whether the signed-in account's token is still accepted. If the parsed reply
 * carries a code other than 200, it signs the account out and shows a dialog whose confirm button
 * opens the account screen. checkTokenValidity stores the activity and enqueues the request.
 * Retrofit's callback then hands the response to handleTokenResponse, which decides whether to
 * call showTokenExpiredDialog. The stored activity is the shared state the callback later uses to
 * build the dialog and start the next screen.
 */
package com.nornedex.comics.home;

import android.app.Activity;
import android.content.Intent;

import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.R;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiTokenAuthenticResponse;
import com.nornedex.comics.mine.account.ui.AccountActivity;
import com.nornedex.comics.widget.dialog.UpdateDialog;
import com.jalmelio.account.PlatformLoginFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenExpiryHandler {

    /**
     * Set only by checkTokenValidity, after the login check, so it stays null if no check has run
     * while signed in; showTokenExpiredDialog returns early in that case.
     */
    private Activity activity;

    public void checkTokenValidity(Activity activity) {
        // Signed-out users send no request, and any activity stored by an earlier call stays in
        // place.
        if (!PlatformLoginFactory.getAccountService().isLoggedIn()) return;
        this.activity = activity;
        RetrofitClient.getInstance().create(ApiService2.class)
                .authenticateToken(ComicsUrls.getLoginUrl())
                .enqueue(new Callback<ApiTokenAuthenticResponse>() {
                    @Override
                    public void onResponse(Call<ApiTokenAuthenticResponse> call,
                            Response<ApiTokenAuthenticResponse> response) {
                        handleTokenResponse(response);
                    }

                    @Override
                    public void onFailure(Call<ApiTokenAuthenticResponse> call, Throwable t) {
                    }
                });
    }

    private void handleTokenResponse(Response<ApiTokenAuthenticResponse> response) {
        ApiTokenAuthenticResponse body = response.body();
        // An HTTP error or an empty body is ignored, so only a parsed reply counts; e.g. a body
        // with code 401 shows the dialog, while an HTTP 500 status does nothing.
        if (!response.isSuccessful() || body == null) return;
        if (body.code != 200) {
            showTokenExpiredDialog();
        }
    }

    private void showTokenExpiredDialog() {
        if (activity == null) return;
        // Logout runs before the dialog appears, so the account is signed out even if the user
        // only cancels.
        PlatformLoginFactory.getAccountService().logout();
        new UpdateDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.token_expire_relogin))
                .setContent(activity.getResources().getString(R.string.token_expire_tips))
                .setConfirmText(activity.getResources().getString(R.string.token_expire_confirm))
                .setListener(new UpdateDialog.ButtonListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        activity.startActivity(new Intent(activity, AccountActivity.class));
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                })
                .create()
                .show();
    }
}
