/*
 * Passes UserManager load results to a LoginView. After observeUser registers it, a load success
 * refreshes the user info, sets loading visibility and shows the account URL; a load failure does
 * the same without the refresh. unobserveUser removes it from the singleton so updates stop.
 */
package com.nornedex.comics.mine.account.presenter;

import android.content.Context;
import android.view.View;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.mine.account.AccountUrlBuilder;
import com.nornedex.comics.mine.account.view2.LoginView;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.Observable;
import java.util.Observer;

public class UserObserverPresenter extends BasePresenter<LoginView> implements Observer {

    private Context context;
    public UserObserverPresenter(){

    }

    public UserObserverPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast relies on every notification carrying an ApiResult, which holds for each
        // notifyObservers call in UserManager. Codes other than the two load codes are ignored.
        ApiResult result = (ApiResult) data;
        switch (result.code) {
            case UserManager.EVENT_USER_LOAD_SUCCESS:
                view.refreshUserInfo();
                view.setLoadingVisibility(View.VISIBLE);
                // The URL is built after refreshUserInfo, so a logged-in URL uses the fields the
                // load just stored.
                view.showError(AccountUrlBuilder.buildAccountUrl());
                break;
            case UserManager.EVENT_USER_LOAD_FAILURE:
                view.setLoadingVisibility(View.VISIBLE);
                view.showError(AccountUrlBuilder.buildAccountUrl());
            default:
                break;
        }
    }

    public void observeUser(){
        UserManager.getInstance().addObserver(this);
    }

    public void unobserveUser(){
        UserManager.getInstance().deleteObserver(this);
    }

}
