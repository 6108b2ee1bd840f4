/*
 * Declares the three feedback calls every screen implements for its presenter.
 */
package com.nornedex.comics.ui.base;

/**
 * What every screen shows on its presenter's behalf: a message, a toast, the end of loading.
 */
public interface ViewCallback {

    void showMessageRes(int resId);

    void showToast(String message);

    void hideLoading();
}
