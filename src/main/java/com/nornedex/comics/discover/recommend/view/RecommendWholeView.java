/*
 * Callbacks the full-list presenter uses to switch screen states and redraw one row or the whole
 * list.
 */
package com.nornedex.comics.discover.recommend.view;

import com.nornedex.comics.ui.base.ViewCallback;

public interface RecommendWholeView extends ViewCallback {

    void updateItem(int position);

    void showContent();

    void showNoNetwork();

    void showLoading();

    void notifyDataChanged();

}
