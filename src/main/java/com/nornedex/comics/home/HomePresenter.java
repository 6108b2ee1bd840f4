/*
 * Listens to three shared models for ApiResult events and turns them into bottom-bar visibility,
 * the account screen, or a reload of subscriptions and comic lists on the attached HomeView. Two
 * flags record whether the bar was hidden and whether that hide was forced; HomeActivity reads
 * them when back is pressed. requestSync and requestRefresh emit codes that update handles by
 * clearing those flags.
 */
package com.nornedex.comics.home;

import android.content.Context;
import android.view.View;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.Observable;
import java.util.Observer;

public class HomePresenter extends BasePresenter<HomeView> implements Observer {

    private boolean forcedHidden = false;
    private boolean barHidden = false;

    private Context context;

    /**
     * Registers nothing, so an instance made this way receives no events.
     */
    public HomePresenter() {}

    public HomePresenter(Context context) {
        this.context = context;
        registerObservers();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every event delivered here must be a non-null ApiResult, or the cast or the field read
        // throws.
        ApiResult result = (ApiResult) data;
        switch (result.code) {
            case 2006:
                view.openAccount();
                break;
            case 2019:
            // Cases fall through. 2019 or 2023 clears forcedHidden, then, like 4007 and 40010,
            // clears barHidden and shows the bar. 2022 sets forcedHidden, then, like 4009, sets
            // barHidden and hides the bar.
            case 2023:

                forcedHidden = false;
                //fall through
            case 4007:
            case 40010:

                barHidden = false;
                view.setBottomBarVisibility(View.VISIBLE);
                break;
            case 2022:
                forcedHidden = true;
                //fall through
            case 4009:

                barHidden = true;

                view.setBottomBarVisibility(View.GONE);
                break;
            case UserManager.EVENT_USER_LOGIN_SUCCESS:
            case UserManager.EVENT_USER_LOGOUT_SUCCESS:

                refreshAfterLogin();
                break;
            default:
                break;
        }
    }

    private void registerObservers() {
        UserManager.getInstance().addObserver(this);
        SubscribeModel.getInstance().addObserver(this);
        ComicListManager.getInstance().addObserver(this);
    }

    /**
     * 重置并重新加载数据
     */
    private void refreshAfterLogin() {
        SubscribeModel.getInstance().resetUrl();
        SubscribeModel.getInstance().clearSubscriptions();
        SubscribeModel.getInstance().loadSubscriptions(true);
        ComicListManager.getInstance().resetComics();
        ComicListManager.getInstance().loadComics(true);
    }

    public void clearUserData() {
        SubscribeModel.getInstance().clearSubscriptions();
        // deleteObservers drops every observer of each model, not only this presenter.
        SubscribeModel.getInstance().deleteObservers();
        ComicListManager.getInstance().resetComics();
        ComicListManager.getInstance().deleteObservers();
        UserManager.getInstance().clearUser();
        UserManager.getInstance().deleteObservers();
    }

    public void syncIfLoggedIn() {
        // Resumes a deferred subscription action only for a logged-in account that has one
        // pending.
        if (com.jalmelio.account.PlatformLoginFactory.getAccountService().isLoggedIn()) {
            if (SubscribeModel.getInstance().hasPendingComic()) {
                SubscribeModel.getInstance().resumePendingAction();
            }
        }
    }

    public boolean isForcedHidden() {
        return forcedHidden;
    }

    public boolean isBarHidden() {
        return barHidden;
    }

    public void requestSync() {
        SubscribeModel.getInstance().notifyEvent(2023);
    }

    public void requestRefresh() {
        ComicListManager.getInstance().notifyEvent(40010);
    }
}
