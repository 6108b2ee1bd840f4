/*
 * Callbacks the tabs presenter calls after a comment is sent or deleted successfully.
 */
package com.nornedex.comics.ballot.myballots.view;

import com.nornedex.comics.ui.base.ViewCallback;

public interface BallotsView extends ViewCallback {
    void onCommentAdded();
    void onCommentDeleted();
}
