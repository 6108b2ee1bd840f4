/*
 * Callbacks the comment presenter uses to drive its screen: loading and delete overlays,
 * whole-list or single-row refreshes, the total count, the error view and the login screen.
 */
package com.nornedex.comics.ballot.comment.view;

import com.nornedex.comics.ballot.comment.ui.adapter.CommentAdapter;
import com.nornedex.comics.ui.base.ViewCallback;

public interface CommentView extends ViewCallback {
    void hideLoadingDelayed(long delayMillis);
    void refreshAdapter(CommentAdapter adapter);
    void refreshItem(CommentAdapter adapter, int position);
    void updateTotalCount(int count);
    void showContent();
    void showNoNetwork();
    void showContentView();
    void hideDeleteProgress();
    void goToLogin();
}
