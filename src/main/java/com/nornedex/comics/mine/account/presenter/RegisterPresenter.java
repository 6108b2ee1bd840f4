/*
 * Drives the registration screen. register sends the username, password and authcode to the
 * platform account service. On success it logs in with the same credentials, and that login
 * broadcasts EVENT_USER_LOGIN_SUCCESS through UserManager. loadAccounts fills the view with the
 * supported products, as in the account-switch presenter.
 */
package com.nornedex.comics.mine.account.presenter;

import android.content.Context;
import android.view.View;

import com.nornedex.comics.R;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.mine.account.view2.AccountListView;
import com.nornedex.comics.ui.base.BasePresenter;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.account.service.AccountService;
import com.jalmelio.account.subscriber.DataSubscriber;
import com.jalmelio.account.subscriber.VoidSubscriber;
import com.jalmelio.account.model.Product;

import java.util.List;

public class RegisterPresenter extends BasePresenter<AccountListView> {
    private Context context;
    /**
     * Assigned only in register, so login depends on register having run first on this presenter.
     */
    private AccountService accountService;

    public RegisterPresenter() {
    }

    public RegisterPresenter(Context context) {
        this.context = context;
    }

    public void loadAccounts() {
        PlatformLoginFactory.getAccountService().getSupportProducts(new DataSubscriber<List<Product>>() {
            @Override
            protected void onData(List<Product> data) {
                showAccounts(data);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                // A failed product fetch hides the loading indicator and shows nothing else.
                view.setLoadingVisibility(View.GONE);
            }
        });
    }

    public void showAccounts(List<Product> list) {
        view.setLoadingVisibility(View.VISIBLE);
        view.showAccounts(list);
    }

    /**
     * Unlike the account-switch presenter, the success message here goes through ToastUtils with
     * the stored context, not through the view.
     */
    public void login(String username, String password) {
        accountService.login(username, password, new VoidSubscriber() {
            @Override
            protected void onSuccess() {
                ToastUtils.showToastResId(context, R.string.account_login_success);
                Analytics.onEvent("Trace_Login_Success_mly", "way", "phone");
                UserManager.getInstance().notifyLoginSuccess();
                view.hideLoading();
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                view.showToast(errorMsg);
            }
        });
    }

    /**
     * On success, hideLoading runs right after login is requested, whether or not that login has
     * finished. On failure only the error text is shown.
     */
    public void register(final String username, final String password, String authcode) {
        accountService = PlatformLoginFactory.getAccountService();
        accountService.register(username, password, authcode, new VoidSubscriber() {
            @Override
            protected void onSuccess() {
                ToastUtils.showToastResId(context, R.string.account_register_success);
                login(username, password);
                view.hideLoading();
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                view.showToast(errorMsg);
            }
        });
    }
}
