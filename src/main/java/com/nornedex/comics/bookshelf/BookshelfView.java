/*
 * Callbacks a bookshelf list page takes for loading states, messages, scrolling and visibility;
 * BaseBookshelfFragment gives each of them a default.
 */
package com.nornedex.comics.bookshelf;

import com.nornedex.comics.ui.base.ViewCallback;

public interface BookshelfView extends ViewCallback {
    void hideLoadingDelayed(long delay);

    void setScrollEnabled(boolean enable);

    void refresh();

    void showMessage(String msg);

    void showMessageResId(int resId);

    void onFragmentVisible();

    void setLoadingVisibility(int visibility);

    void onFragmentHidden();

    void onLoadFinished();

    void onLoadStart();

    void onLoadSuccess();

    void onLoadError();
}
