/*
 * Callbacks the recommend presenter uses to drive the feed's banner, list and loading states.
 */
package com.nornedex.comics.discover.recommend.view;

import com.nornedex.comics.ui.base.ViewCallback;

public interface RecommendView extends ViewCallback {

    void initBanner();

    void showContent();

    void showNoNetwork();

    void notifyDataChanged();

    void showLoading();
}
