package com.nornedex.comics.mine;

import android.graphics.Bitmap;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ui.base.BasePresenter;
import com.jalmelio.account.PlatformLoginFactory;

import java.util.Observable;
import java.util.Observer;

public class MinePresenter extends BasePresenter<MineView> implements Observer {

    private boolean avatarMissing = true;

    @Override
    public void update(Observable observable, Object data) {
        ApiResult result = (ApiResult) data;
        switch (result.code) {
            case 5001: {
                Bitmap avatar = (Bitmap) result.payload;
                if (avatar != null) {
                    avatarMissing = false;
                    view.showAvatar(avatar);
                } else {
                    avatarMissing = true;
                    UserManager.getInstance().loadInformation();
                }
            }
            break;
            case 5003: {
                if (avatarMissing) {
                    view.showUser(UserManager.getInstance().getUser());
                }
            }
            break;
            case 5004: {
                if (avatarMissing) {
                    view.showUser(UserManager.getInstance().getUser());
                }
            }
            break;
            case 5005:
            case 5007:
                view.showUser(UserManager.getInstance().getUser());
                break;
            case 50010:
                avatarMissing = true;
                UserManager.getInstance().loadInformation();
                break;
            case 50011:
                UserManager.getInstance().clearUser();
                view.showUser(UserManager.getInstance().getUser());
                break;
        }
    }

    public void start() {
        UserManager.getInstance().addObserver(this);
        UserManager.getInstance().loadInformation();
    }

    public void detach() {
        UserManager.getInstance().clearUser();
        UserManager.getInstance().deleteObserver(this);
    }

    public boolean isLoggedIn() {
        return PlatformLoginFactory.getAccountService().isLoggedIn();
    }
}
