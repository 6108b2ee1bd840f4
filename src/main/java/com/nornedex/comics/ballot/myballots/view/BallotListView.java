/*
 * Screen states the list presenter switches between: loaded content, a load error, or no network.
 */
package com.nornedex.comics.ballot.myballots.view;

import com.nornedex.comics.ui.base.ViewCallback;

public interface BallotListView extends ViewCallback {

    void showContent();
    void showLoadError();
    void showNoNetwork();
}
