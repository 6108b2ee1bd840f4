/*
 * Gives BaseListFragment a default BookshelfView. The load callbacks, hideLoading and initView do
 * nothing. Text messages go to the base's refresh message or to toasts, and refresh,
 * onFragmentVisible, onFragmentHidden and onLoadFinished call the base's showContent, showLoading,
 * showError and showEmpty. hideLoadingDelayed hands a message to the fragment's own Handler, which
 * later hides emptyLayout.
 */
package com.nornedex.comics.bookshelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nornedex.comics.ui.base.BaseListFragment;
import com.nornedex.comics.utils.ToastUtils;

public class BaseBookshelfFragment extends BaseListFragment implements BookshelfView {


    @Override
    protected void initData() {
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadSuccess() {

    }

    @Override
    public void onLoadError() {

    }

    @Override
    public void refresh() {
        showContent();
    }

    @Override
    public void showMessage(String message) {
        showRefreshMessage(message);
    }

    /**
     * Unlike showMessageRes below, this resolves the string here and shows it as a refresh message
     * rather than a toast.
     */
    @Override
    public void showMessageResId(int messageId) {
        showRefreshMessage(getResources().getString(messageId));
    }

    @Override
    public void showMessageRes(int messageId) {
        ToastUtils.showToastResId(getActivity(), messageId);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToast(getActivity(), message);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onFragmentVisible() {
        showLoading();
    }

    /**
     * visibility is one of the View constants (VISIBLE, INVISIBLE, GONE) and applies to
     * emptyLayout only.
     */
    @Override
    public void setLoadingVisibility(int visibility) {
        emptyLayout.setVisibility(visibility);
    }

    @Override
    public void onFragmentHidden() {
        showError();

    }

    @Override
    public void setScrollEnabled(boolean enable) {
        refreshLayout.scrollEnabled = enable;
    }

    @Override
    public void onLoadFinished() {
        showEmpty();
    }


    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

    }

    /**
     * delay is in milliseconds: a call with 500 hides emptyLayout about half a second later, on
     * the thread whose looper the handler uses.
     */
    @Override
    public void hideLoadingDelayed(long delay){
        handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, delay);

    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * This is the message code the handler below reacts to; any other what value is ignored.
     */
    private static final int MSG_HIDE_LOADING = 1;
    /**
     * The no-argument constructor binds the handler to the looper of the thread that creates the
     * fragment, so emptyLayout is changed on that thread.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_LOADING:
                    emptyLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    };
}
