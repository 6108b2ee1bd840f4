/*
 * Phone registration screen with fields for phone number, verification code and password, a
 * register button, and a link to the user agreement. A RegisterPresenter is created in onCreate to
 * load a list of products and to handle registration requests. It reports back through this
 * activity as the AccountListView: showAccounts fills the product grid and setLoadingVisibility
 * toggles the bottom product area. hideLoading closes the screen, so calling it ends registration.
 */
package com.nornedex.comics.mine.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nornedex.comics.R;
import com.nornedex.comics.mine.account.presenter.RegisterPresenter;
import com.nornedex.comics.mine.account.view.MxEditTextAccount;
import com.nornedex.comics.mine.account.view.MxEditTextPassword;
import com.nornedex.comics.mine.account.view.MxEditTextVerifyCode;
import com.nornedex.comics.mine.account.view2.AccountListView;
import com.nornedex.comics.mine.setting.ui.MineSettingProtocolActivity;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.widget.MXToolbar;
import com.jalmelio.account.model.Product;

import java.util.List;

public class RegistActivity extends BaseActivity implements View.OnClickListener,
        AccountListView {

    private MxEditTextAccount phoneInput;
    private MxEditTextPassword passwordInput;
    private MxEditTextVerifyCode verifyCodeInput;
    private GridView productGrid;
    private LinearLayout bottomProducts;

    private ProductGridAdapter productAdapter;

    private RegisterPresenter registPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.account_activity_register);
        super.onCreate(savedInstanceState);

        registPresenter = new RegisterPresenter(this);
        registPresenter.loadAccounts();
        registPresenter.attachView(this);
    }


    @Override
    public void initViews() {
        findViewById(R.id.mx_account_regist_btn_regist).setOnClickListener(this);
        findViewById(R.id.tv_user_protocol).setOnClickListener(this);
        MXToolbar toolbar = (MXToolbar) this.findViewById(R.id.mx_account_regist_toolbar);
        toolbar.setTitleText("注册");

        phoneInput = (MxEditTextAccount) findViewById(R.id.mx_account_regist_phone);
        passwordInput = (MxEditTextPassword) findViewById(R.id.mx_account_regist_password);
        verifyCodeInput = (MxEditTextVerifyCode) findViewById(R.id.mx_account_regist_verify_code);
        // The verification-code widget is linked to the phone field, as on the password-reset
        // screen.
        verifyCodeInput.setAccountInput(phoneInput);

        productGrid = (GridView) findViewById(R.id.mx_account_regist_grid_product_list);
        bottomProducts = (LinearLayout) findViewById(R.id.mx_account_regist_ll_bottom_products);
        productAdapter = new ProductGridAdapter(this);
        productGrid.setAdapter(productAdapter);

        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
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

            case R.id.mx_account_regist_btn_regist:
                String phone = phoneInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String verifyCode = verifyCodeInput.getText().toString().trim();
                // Fields are checked in screen order (phone, code, password), and only the first
                // empty one is reported, with a toast.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "请输入手机号~");
                } else if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtils.showToast(this, "请输入验证码~");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(this, "请输入密码~");
                } else {
                    // Only non-empty trimmed values are sent, passed as phone, password and then
                    // code.
                    registPresenter.register(phone, password, verifyCode);
                }
                break;
            case R.id.tv_user_protocol:
                // Opens the user agreement screen; the registration form stays below it with its
                // input intact.
                Intent intent = new Intent(this, MineSettingProtocolActivity.class);
                startActivityWithAnim(intent);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is hidden when the screen leaves the foreground, using the phone field
        // as the reference view.
        hideKeyboard(phoneInput);
    }

    @Override
    public void showMessageRes(int resId) {
        ToastUtils.showToastResId(this, resId);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void hideLoading() {
        closeActivity();
    }

    @Override
    public void showAccounts(List<Product> list) {
        // New products are appended to the ones already in the adapter; nothing is replaced.
        productAdapter.addItems(list);
        productAdapter.notifyDataSetChanged();
    }

    @Override
    public void setLoadingVisibility(int visibility) {
        // This visibility value controls the bottom product container, so pass a View constant
        // such as VISIBLE or GONE.
        bottomProducts.setVisibility(visibility);
    }
}
