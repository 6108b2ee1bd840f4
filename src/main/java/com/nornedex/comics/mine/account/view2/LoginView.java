/*
 * Contract UserObserverPresenter drives after user loads; showError receives the account URL.
 */
package com.nornedex.comics.mine.account.view2;

import com.nornedex.comics.ui.base.ViewCallback;

public interface LoginView extends ViewCallback {
    void setLoadingVisibility(int status);
    void showError(String message);
    void refreshUserInfo();
}
