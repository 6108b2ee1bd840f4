/*
 * Phone-and-password login screen. In onCreate a LoginPresenter is created, attached to this view
 * and asked to load a list of products. This activity receives the results as the
 * AccountSwitchView: showAccounts fills the product grid and setLoadingVisibility toggles the
 * bottom product area. The login button checks the trimmed fields and passes them to the
 * presenter, and text links open registration or password reset. The screen closes through
 * hideLoading, or on resume when the account service already reports a logged-in user.
 */
package com.nornedex.comics.mine.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nornedex.comics.R;
import com.nornedex.comics.mine.account.presenter.LoginPresenter;
import com.nornedex.comics.mine.account.view.MxEditTextAccount;
import com.nornedex.comics.mine.account.view.MxEditTextPassword;
import com.nornedex.comics.mine.account.view2.AccountSwitchView;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.widget.MXToolbar;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.account.model.Product;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, AccountSwitchView {

    private MxEditTextAccount accountInput;
    private MxEditTextPassword passwordInput;

    private LoginPresenter loginPresenter;
    private ProductGridAdapter productAdapter;
    private GridView productGrid;
    private LinearLayout bottomProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.account_activity_login);
        super.onCreate(savedInstanceState);

        loginPresenter = new LoginPresenter(this);
        loginPresenter.attachView(this);

        loginPresenter.loadAccounts();
    }

    @Override
    public void initViews() {
        findViewById(R.id.mx_account_login_btn_login).setOnClickListener(this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.mx_account_login_tv_regist), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.mx_account_login_tv_forget_pwd), this);

        MXToolbar toolbar = (MXToolbar) this.findViewById(R.id.mx_account_login_toolbar);
        toolbar.setTitleText("登录");

        accountInput = (MxEditTextAccount) findViewById(R.id.mx_account_login_mxet_phone);
        passwordInput = (MxEditTextPassword) findViewById(R.id.mx_account_login_mxet_password);

        bottomProducts = (LinearLayout) findViewById(R.id.account_login_ll_bottom_products);
        productGrid = (GridView) findViewById(R.id.mx_account_login_grid_product_list);
        productAdapter = new ProductGridAdapter(this);
        productGrid.setAdapter(productAdapter);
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

            case R.id.mx_account_login_btn_login:
                // The password is read before the name, but the name is checked first, so an empty
                // name is reported even when the password is empty as well.
                String password = passwordInput.getText().toString().trim();
                String name = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(this, "请输入手机号~");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(this, "请输入密码~");
                } else {
                    // Only non-empty trimmed values reach the presenter, with the name first and
                    // the password second.
                    loginPresenter.login(name, password);
                }
                break;

            case R.id.mx_account_login_tv_regist:
                startActivityWithAnim(new Intent(this, RegistActivity.class));
                break;

            case R.id.mx_account_login_tv_forget_pwd:
                startActivityWithAnim(new Intent(this, ForgetPasswordActivity.class));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is hidden when the screen leaves the foreground, using the account
        // field as the reference view.
        hideKeyboard(accountInput);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 上次登录如果成功，则关闭此页面
        if (PlatformLoginFactory.getAccountService().isLoggedIn()) {
            closeActivity();
        }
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
        // Hiding the loading state closes this screen, so a hideLoading call ends the login flow.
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
