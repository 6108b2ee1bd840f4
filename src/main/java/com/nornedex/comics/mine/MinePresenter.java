/*
 * Observes UserManager events as a java.util.Observer and turns them into view updates.
 * avatarMissing records whether no avatar bitmap came back from an upload; while it is false, load
 * results skip showUser so the bitmap just shown is not overwritten. start registers the observer
 * and loads info, and detach clears the user and unregisters.
 */
package com.nornedex.comics.mine;

import android.graphics.Bitmap;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ui.base.BasePresenter;
import com.jalmelio.account.PlatformLoginFactory;

import java.util.Observable;
import java.util.Observer;

public class MinePresenter extends BasePresenter<MineView> implements Observer {

    /**
     * Starts true, so the first load result repaints the whole header.
     */
    private boolean avatarMissing = true;

    @Override
    public void update(Observable observable, Object data) {
        // Every notification is expected to carry an ApiResult, and its code selects the event.
        ApiResult result = (ApiResult) data;
        switch (result.code) {
            case UserManager.EVENT_USER_UPLOAD_SUCCESS: {
                Bitmap avatar = (Bitmap) result.payload;
                // An upload without a bitmap falls back to reloading info. The reload then
                // repaints through the load events, since avatarMissing is true again.
                if (avatar != null) {
                    avatarMissing = false;
                    view.showAvatar(avatar);
                } else {
                    avatarMissing = true;
                    UserManager.getInstance().loadInformation();
                }
            }
            break;
            case UserManager.EVENT_USER_LOAD_SUCCESS: {
                if (avatarMissing) {
                    view.showUser(UserManager.getInstance().getUser());
                }
            }
            break;
            case UserManager.EVENT_USER_LOAD_FAILURE: {
                // On failure it still shows whatever user UserManager holds.
                if (avatarMissing) {
                    view.showUser(UserManager.getInstance().getUser());
                }
            }
            break;
            case UserManager.EVENT_USER_UPDATE_NICKNAME_SUCCESS:
            case UserManager.EVENT_USER_UPDATE_GENDER_SUCCESS:
                view.showUser(UserManager.getInstance().getUser());
                break;
            case UserManager.EVENT_USER_LOGIN_SUCCESS:
                // A new login resets the flag so the following load repaints everything.
                avatarMissing = true;
                UserManager.getInstance().loadInformation();
                break;
            case UserManager.EVENT_USER_LOGOUT_SUCCESS:
                // Logout clears the cached user first; showUser then shows the logged-out header.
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
