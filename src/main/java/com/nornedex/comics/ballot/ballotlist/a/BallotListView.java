/*
 * Callbacks the ballot list presenter uses to switch the screen among content, empty, error and
 * end states and to refresh or scroll the list.
 */
package com.nornedex.comics.ballot.ballotlist.a;

import com.nornedex.comics.ui.base.ViewCallback;

public interface BallotListView extends ViewCallback {

    void showEmptyView();

    void showVoteSuccess();

    void showErrorView();

    void refreshList();

    void notifyItemChanged(int position);

    void showContentView();

    void showEndView();

    void scrollToPosition(int property, long delay);
}
