/*
 * Drives the account-switch screen. login passes the credentials to the platform account service.
 * On success it shows a message, logs an analytics event and broadcasts the login through
 * UserManager before hiding the loading state. loadAccounts fetches the supported products and
 * hands them to the view.
 */
package com.nornedex.comics.mine.account.presenter;

import android.content.Context;
import android.view.View;

import com.nornedex.comics.R;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.mine.account.view2.AccountSwitchView;
import com.nornedex.comics.ui.base.BasePresenter;
import com.nornedex.comics.utils.statistics.Analytics;
import com.jalmelio.account.PlatformLoginFactory;
import com.jalmelio.account.subscriber.DataSubscriber;
import com.jalmelio.account.subscriber.VoidSubscriber;
import com.jalmelio.account.model.Product;

import java.util.List;

public class LoginPresenter extends BasePresenter<AccountSwitchView>  {
    private Context context;
    public LoginPresenter() {
    }

    public LoginPresenter(Context context) {
        this.context = context;
    }

    /**
     * On failure only the service's error text is shown; hideLoading is called only on the success
     * path.
     */
    public void login(String username, String password) {
        PlatformLoginFactory.getAccountService().login(username, password, new VoidSubscriber() {
            @Override
            protected void onSuccess() {
                view.showMessageRes(R.string.account_login_success);
                Analytics.onEvent("Trace_Login_Success_mly", "way", "phone");
                // Observers receive EVENT_USER_LOGIN_SUCCESS here; reloading the profile is left
                // to them.
                UserManager.getInstance().notifyLoginSuccess();

                view.hideLoading();
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                view.showToast(errorMsg);
            }
        });
    }

    public void loadAccounts() {
        PlatformLoginFactory.getAccountService().getSupportProducts(new DataSubscriber<List<Product>>() {
            @Override
            protected void onData(List<Product> data) {
                showAccounts(data);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                view.setLoadingVisibility(View.GONE);
            }
        });
    }

    /**
     * The view sets its loading indicator to VISIBLE before it receives the list.
     */
    public void showAccounts(List<Product> list) {
        view.setLoadingVisibility(View.VISIBLE);
        view.showAccounts(list);
    }
}
