/*
 * Entry screen for signing in, where buttons open the password login or registration screens or
 * start a QQ or WeChat third-party login. In onCreate the activity registers itself as an observer
 * of the UserManager singleton, and in onDestroy it removes itself. A login-success event
 * delivered to update closes the screen. A successful QQ login reports itself to that same manager
 * and also closes the screen through hideLoading. onResume closes it as well whenever the account
 * service already reports a logged-in user.
 */
package com.nornedex.comics.mine.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.R;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.mine.account.view2.AccountView;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.Logger2;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.account.subscriber.VoidSubscriber;
import com.jalmelio.account.thirdparty.Platform;
import com.jalmelio.account.thirdparty.ThirdPartyLogin;

import java.util.Observable;
import java.util.Observer;

public class AccountActivity extends BaseActivity implements View.OnClickListener, AccountView,
        Observer {

    /**
     * Kept as a field rather than a local so that onActivityResult can hand later results to the
     * same object that started the QQ flow. It stays null until the QQ button is first pressed.
     */
    private ThirdPartyLogin qqAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.account_activity_main);
        super.onCreate(savedInstanceState);

        UserManager.getInstance().addObserver(this);

        Analytics.onEvent("Trace_LoginPage_Enter_mly");
    }

    @Override
    public void initViews() {
        ViewClickHelper.setOnClickListener(findViewById(R.id.mx_account_home_btn_login), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.mx_account_home_btn_registe), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.mx_account_home_ll_login_qq), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.mx_account_home_ll_login_wechat), this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mx_account_home_btn_login:
                startActivityForResultWithAnim(new Intent(this, LoginActivity.class), 0);
                break;
            case R.id.mx_account_home_btn_registe:
                startActivityWithAnim(new Intent(this, RegistActivity.class));
                break;
            case R.id.mx_account_home_ll_login_qq:
                loginWithQQ();
                break;
            case R.id.mx_account_home_ll_login_wechat:
                loginWithWechat();
                break;
        }
    }

    private void loginWithQQ() {
        Analytics.onEvent("Trace_LoginPage_Thirdpart_click_mly", "which", "QQ");

        qqAccount = PlatformLoginFactory.getPlatformLogin(Platform.QQ);
        qqAccount.login(this, new VoidSubscriber() {
            @Override
            protected void onSuccess() {
                // On success the user sees a toast, UserManager is told about the login, and
                // hideLoading closes this screen.
                showMessageRes(R.string.account_login_success);

                Analytics.onEvent("Trace_Login_Success_mly", "way", "QQ");

                UserManager.getInstance().notifyLoginSuccess();

                hideLoading();
            }

            @Override
            protected void onFailure(int code, String msg) {
                // A failure shows the message returned by the login library and leaves the screen
                // open.
                showToast(msg);
            }
        });
    }

    private void loginWithWechat() {
        Analytics.onEvent("Trace_LoginPage_Thirdpart_click_mly", "which", "wexin");

        ThirdPartyLogin wechatAccount = PlatformLoginFactory.getPlatformLogin(
                Platform.WECHAT);
        wechatAccount.login(this, new VoidSubscriber() {
            @Override
            protected void onSuccess() {

            }

            @Override
            protected void onFailure(int code, String msg) {
                // Every WeChat failure shows the same fixed resource message, whatever code and
                // msg are passed in.
                ToastUtils.showToastResId(AccountActivity.this,
                        R.string.account_login_unstall_wx);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so coming back here after a successful sign-in on another
        // screen closes this one too.
        if (PlatformLoginFactory.getAccountService().isLoggedIn()) {
            closeActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Once a QQ login has been started, every activity result is forwarded, including the one
        // for request code 0 from LoginActivity. Before the first QQ attempt the field is null and
        // nothing is forwarded.
        if (qqAccount != null) {
            qqAccount.onActivityResult(requestCode, resultCode, data);
            Logger2.info("hl_comics", "mQQAccount resultCode（）= " + resultCode);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // arg must be an ApiResult, since any other object type fails this cast. Codes other than
        // EVENT_USER_LOGIN_SUCCESS fall through and are ignored.
        ApiResult apiResult = (ApiResult) arg;

        switch (apiResult.code) {
            // user logged in
            case UserManager.EVENT_USER_LOGIN_SUCCESS:
                closeActivity();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        UserManager.getInstance().deleteObserver(this);
    }

    @Override
    public void showMessageRes(int resId) {
        ToastUtils.showToastResId(this, resId);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    /**
     * On this screen, hiding the loading state means leaving it, so any caller of hideLoading ends
     * the activity.
     */
    @Override
    public void hideLoading() {
        closeActivity();
    }
}
