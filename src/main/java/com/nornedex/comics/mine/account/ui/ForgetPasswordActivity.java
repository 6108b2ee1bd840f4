/*
 * Password-reset form where the user enters a phone number, a verification code and a new
 * password, and the completion button sends them to the account service. Input is checked locally
 * first. A request is sent only when all three trimmed values are non-empty. Success shows a toast
 * and closes the screen; failure keeps it open and shows the message the service returned.
 */
package com.nornedex.comics.mine.account.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.nornedex.comics.R;
import com.nornedex.comics.mine.account.view.MxEditTextAccount;
import com.nornedex.comics.mine.account.view.MxEditTextPassword;
import com.nornedex.comics.mine.account.view.MxEditTextVerifyCode;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.widget.MXToolbar;
import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.account.subscriber.VoidSubscriber;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private MxEditTextAccount accountInput;

    private MxEditTextVerifyCode verifyCodeInput;
    private MxEditTextPassword passwordInput;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.account_activity_forget_password);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        findViewById(R.id.mx_account_forget_psw_btn_complete).setOnClickListener(this);
        ((MXToolbar) findViewById(R.id.mx_account_forget_psw_toolbar)).setTitleText("找回密码");

        accountInput = (MxEditTextAccount) findViewById(R.id.mx_account_forget_psw_name);
        verifyCodeInput = (MxEditTextVerifyCode) findViewById(R.id.mx_account_forget_psw_verify_code);
        // The verification-code widget is linked to the account field, so it is tied to the number
        // typed above.
        verifyCodeInput.setAccountInput(accountInput);
        passwordInput = (MxEditTextPassword) findViewById(R.id.mx_account_forget_psw_password);

        accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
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

            case R.id.mx_account_forget_psw_btn_complete:
                submitReset();
                break;
        }
    }

    private void submitReset() {
        // Values are trimmed before they are checked, so input made only of spaces counts as
        // empty.
        String account = accountInput.getText().toString().trim();
        String verifyCode = verifyCodeInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        // Fields are checked in screen order (account, code, password), and only the first empty
        // one is reported.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(this, "请输入手机号~");
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast(this, "请输入验证码~");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, "请输入密码~");
        } else {
            // The service takes its arguments as account, password, code, which is not the order
            // in which they are read above.
            PlatformLoginFactory.getAccountService().resetPassword(account,
                    password, verifyCode, new VoidSubscriber() {
                        @Override
                        protected void onSuccess() {
                            ToastUtils.showToastResId(ForgetPasswordActivity.this,
                                    R.string.account_reset_password_success);
                            closeActivity();
                        }

                        @Override
                        protected void onFailure(int code, String msg) {
                            // A failed reset shows the service's message and keeps the entered
                            // values, so the user can correct them and submit again.
                            ToastUtils.showToast(ForgetPasswordActivity.this, msg);
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is hidden whenever the screen leaves the foreground, using the account
        // field as the reference view.
        hideKeyboard(accountInput);
    }

    @Override
    public void showMessageRes(int resId) {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void hideLoading() {

    }
}
